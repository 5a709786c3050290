/*
 * Promo card for one episode, showing a large image, its title and a stats line of publish date
 * and duration. The inner frame is made clickable and focusable, and callers reach it through
 * getTarget to handle taps. setEpisode stores the episode and fills the views.
 */
package com.eldalia.android.greenmonster.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.Util;
import com.eldalia.android.greenmonster.model.Episode;

public class LatestEpisodePromo extends LinearLayout {
    private static Typeface __font;
    /**
     * Builds the typeface from the asset path named by the gotham_medium string on the first call
     * and keeps it in a static field for every later call. The first caller's context supplies the
     * assets.
     */
    public static Typeface getFont(Context context) {
        if (__font == null) {
            __font = Typeface.createFromAsset(context.getAssets(),
                    context.getResources().getString(R.string.gotham_medium));
        }
        return __font;
    }
    
    private RemoteImageView _image;
    private TextView _stats;
    private TextView _title;
    private FrameLayout _target;
    
    public LatestEpisodePromo(Context context) {
        super(context);
        init(context);
    }
    
    public LatestEpisodePromo(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context);
    }
    
    public View getTarget() {
        return _target;
    }
    
    private void init(Context context) {
    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_latest_episode_promo, this, true);
		
    	_image = (RemoteImageView)findViewById(R.id.image);
		_image.setPreserveAspect(true);
		_image.setImageRatioComponents(16, 9);
		requestLayout();
		
		TextView the_latest = (TextView)findViewById(R.id.the_latest);
		_stats = (TextView)findViewById(R.id.episode_stats);
		_title = (TextView)findViewById(R.id.episode_title);
		
		// Outside the layout editor, the three text views get the font, which is created here
		// directly from the assets.
		if (!isInEditMode()) {
		    Typeface gotham_medium = Typeface.createFromAsset(
				    context.getAssets(),
				    context.getResources().getString(R.string.gotham_medium)
	            );
		    the_latest.setTypeface(gotham_medium);
		    _stats.setTypeface(gotham_medium);
		    _title.setTypeface(gotham_medium);
		}
		
		// Made clickable and focusable so the card can receive taps and key focus through this
		// frame.
		_target = (FrameLayout)findViewById(R.id.target);
		_target.setClickable(true);
		_target.setFocusable(true);
    }
    
    private void update() {
    	// A null episode leaves the previously shown image and texts in place.
    	if (_episode != null) {
    		_image.setUrl(_episode.getImageUrls().get(Episode.Image.LARGE));
    		_title.setText(_episode.getName());
    		// The format string takes the short publish date as its first argument and the
    		// duration string as its second.
    		_stats.setText(
    			String.format(
    				getResources().getString(R.string.latest_episode_promo_title),
    				Util.SHORT_DATE_ONLY.format(
    						_episode.getPublished()
    				),
    				Util.secondsToShortDurationString(
    						_episode.getDuration(),
    						true,
    						false
    				)
    			)
    		);
    	}
    }
	
	private Episode _episode;
	
	public void setEpisode(Episode episode) {
		_episode = episode;
		update();
	}

    /**
     * Returns the last value passed to setEpisode, null included.
     */
    public Episode getEpisode() {
        return _episode;
    }
}
