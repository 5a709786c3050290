/*
 * Shows an episode's HTML summary as styled, scrollable text with tappable links. The layout is
 * inflated into this scroll view once at construction, and setEpisode re-renders the text only
 * when a different episode instance arrives.
 */
package com.eldalia.android.greenmonster.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.ShowApplication;
import com.eldalia.android.greenmonster.model.Episode;

public class EpisodeSummary extends ScrollView {
    public EpisodeSummary(Context context) {
        super(context);
        init(context);
    }
    
    public EpisodeSummary(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context);
    }
    
    private TextView _summary;
    
    /**
     * Runs from both constructors. The font lookup goes through the application singleton, so it
     * is skipped when the layout editor renders the view.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.episode_summary, this, true);
        
        _summary = (TextView)findViewById(R.id.summary);
        
        if (!isInEditMode()) {
	        Typeface normal = ShowApplication.getInstance().getFont(R.string.myriad_pro_regular);
	        _summary.setTypeface(normal);
        }
        _summary.setMovementMethod(LinkMovementMethod.getInstance());
        
        // Neither the scroll view nor the text view takes focus, so key navigation passes over the
        // summary.
        setFocusable(false);
        _summary.setFocusable(false);
    }
    
    private Episode _episode;
    
    public void setEpisode(Episode episode) {
        // Compared by reference, so passing the same instance again does nothing and edits made to
        // that object are not re-rendered.
        if (_episode != episode) {
            _episode = episode;
            update();
        }
    }
    
    private void update() {
        // Html.fromHtml turns the summary markup into styled text, and the movement method set in
        // init makes its links respond to taps.
        _summary.setText(Html.fromHtml(_episode.getSummary()));
    }
}
