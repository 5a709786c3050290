/*
 * Shows an episode's watched progress as a single centred line of text, in a TextView that init
 * creates and adds in code.
 */
package com.eldalia.android.greenmonster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EpisodeProgressView extends LinearLayout {
    private TextView _text;
    
    public EpisodeProgressView(Context context) {
        super(context);
        init(context);
    }

    public EpisodeProgressView(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context);
    }
    
    private void init(Context context) {
        addStatusText(context);
    }
    
    private void addStatusText(Context context) {
        _text = new TextView(context);
        LayoutParams l = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        l.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        addView(_text, 0, l);
    }
    
    public void setProgress(int progress) {
        // Zero reads "Unwatched", and any other value is printed as given, so 40 reads "40%
        // Watched"; nothing limits it to the range 0–100.
        _text.setText(progress == 0 ? "Unwatched" : String.valueOf(progress) + "% Watched");
    }
}
