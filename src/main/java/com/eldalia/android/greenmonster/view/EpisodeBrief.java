/*
 * Shows a compact summary of one episode: a remote image with a shadow, its name and its running
 * time. The constructors inflate the layout and set the fonts. setEpisode stores the episode and
 * refills all three views at once through update, which picks the larger image only on large
 * screens.
 */
package com.eldalia.android.greenmonster.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.ShowApplication;
import com.eldalia.android.greenmonster.Util;
import com.eldalia.android.greenmonster.model.Episode;

public class EpisodeBrief extends LinearLayout {
    private RemoteImageView _image;
    private TextView _title;
    private TextView _runningTime;
    
    private Episode _episode;
    
    public EpisodeBrief(Context context) {
        super(context);
        init(context);
    }

    public EpisodeBrief(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context);
    }
    
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_episode_brief, this, true);
        
        _image = (RemoteImageView)findViewById(R.id.image);
        _image.setUseShadow(true);
        _title = (TextView)findViewById(R.id.title);
        _runningTime = (TextView)findViewById(R.id.running_time);
        
        // Fonts are looked up only outside edit mode, so layout editor previews never call into
        // the application singleton.
        if (!this.isInEditMode()) {
            Typeface semiBold = ShowApplication.getInstance().getFont(R.string.myriad_pro_semibold);
            Typeface normal = ShowApplication.getInstance().getFont(R.string.myriad_pro_regular);
            _title.setTypeface(semiBold);
            _runningTime.setTypeface(normal);
        }
    }
    
    /**
     * The episode must be non-null, because update reads its image URLs, name and duration
     * straight away.
     */
    public void setEpisode(Episode episode) {
        _episode = episode;
        update();
    }
    
    private void update() {
        // what size is our screen
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // we want to use large images on large screen devices
        // mobile-size screens will use smaller images to save every byte
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Masking screenLayout keeps only the size class, so SMALL, NORMAL or UNDEFINED
            // screens take the MINI image instead.
            _image.setUrl(_episode.getImageUrls().get(Episode.Image.MEDIUM));
        } else {
            _image.setUrl(_episode.getImageUrls().get(Episode.Image.MINI));
        }
        _title.setText(_episode.getName());
        // The short duration string becomes the argument of the running_time_format resource
        // string.
        _runningTime.setText(String.format(getResources().getString(R.string.running_time_format), Util.secondsToShortDurationString(_episode.getDuration(), true, false)));
    }
}
