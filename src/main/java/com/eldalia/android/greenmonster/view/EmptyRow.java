/*
 * A list row that shows one line of text, such as an empty-list message, in the regular font
 * loaded from the app's assets. Both constructors run init, so setText can be called on any
 * instance as soon as it is built.
 */
package com.eldalia.android.greenmonster.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;

public class EmptyRow extends FrameLayout {
    private TextView _text;
    
    public EmptyRow(Context context) {
        super(context);
        init(context);
    }
    
    public EmptyRow(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context);
    }
    
    private void init(Context context) {
        // inflate our layout into this root
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root with attach set to true makes the row_empty views children of
        // this FrameLayout, so findViewById below finds the text view.
        inflater.inflate(R.layout.row_empty, this, true);
        
        // pull references to all the important stuff
        _text = (TextView)findViewById(R.id.text);
        
        // set the fonts
        Typeface regular = Typeface.createFromAsset(context.getAssets(), getResources().getString(R.string.myriad_pro_regular));
        _text.setTypeface(regular);
    }
    
    public void setText(String text) {
        _text.setText(text);
    }
}
