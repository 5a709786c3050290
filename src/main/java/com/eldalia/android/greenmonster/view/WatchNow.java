/*
 * Inflates the widget_watch_now layout into this frame and sets the Gotham Medium asset font on
 * its watch_now_text label.
 */
package com.eldalia.android.greenmonster.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;

public class WatchNow extends FrameLayout {

	public WatchNow(Context context) {
		super(context);
		init(context);
	}
	
	public WatchNow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.widget_watch_now, this, true);
        // The asset path comes from a string resource, and a new Typeface is created for each
        // instance.
        Typeface gotham_medium = Typeface.createFromAsset(context.getAssets(),
        		getResources().getString(R.string.gotham_medium));

        TextView watch_now = (TextView) findViewById(R.id.watch_now_text);
        // If the inflated layout has no such label, the font is simply not applied.
        if (watch_now != null) {
        	watch_now.setTypeface(gotham_medium);
        }
	}

}
