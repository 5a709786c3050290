/*
 * Pairs a radio-button tab strip with a view animator that holds summary, segments and comments
 * panes, and hands one episode to all three. setupTabs maps each tab's radio id to its pane's
 * child index inside the animator. Checking a tab flips the animator to that index and sets
 * whether the content area may take focus. setEpisode stores the episode and pushes it to the
 * panes.
 */
package com.eldalia.android.greenmonster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ViewAnimator;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.model.Episode;

import java.util.HashMap;
import java.util.Map;

public class EpisodeTabs extends LinearLayout {
    public EpisodeTabs(Context context) {
        super(context);
        init(context);
    }
    
    public EpisodeTabs(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context);
    }
    
    private ViewAnimator _tabContent;
    private EpisodeSummary _episodeSummary;
    private EpisodeSegments _episodeSegments;
    private EpisodeComments _episodeComments;
    
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_episode_tabs, this, true);
        
        // Starts focusable; each later tab switch sets this again for the pane being shown.
        _tabContent = (ViewAnimator)findViewById(R.id.tab_content);
        _tabContent.setFocusable(true);
        _episodeSummary = (EpisodeSummary)findViewById(R.id.widget_summary);
        _episodeSegments = (EpisodeSegments)findViewById(R.id.widget_segments);
        _episodeComments = (EpisodeComments)findViewById(R.id.widget_comments);
        // Must run after the three pane fields are found, because it looks up their child indexes
        // in the animator.
        setupTabs();
        
        // Both focus listeners only log focus changes, one for this layout and one for the tab
        // group.
        setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("EpisodeTabs", "onFocusChange view="+v+" hasFocus="+hasFocus);
			}
		});
        
        RadioGroup group = (RadioGroup)this.findViewById(R.id.tabs);
        group.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("RadioGroup", "onFocusChange view="+v+" hasFocus="+hasFocus);
			}
		});
    }
    
    /**
     * Maps a tab's radio button id to the child index of its pane in _tabContent, rebuilt from
     * scratch in setupTabs.
     */
    private final Map<Integer, Integer> _contentMap =
        new HashMap<Integer, Integer>();
    
    private void setupTabs() {
        _contentMap.clear();
        // Indexes come from the inflated layout's child order, e.g. if the summary pane is the
        // animator's first child, tab_summary maps to 0.
        _contentMap.put(R.id.tab_summary, _tabContent.indexOfChild(_episodeSummary));
        _contentMap.put(R.id.tab_segments, _tabContent.indexOfChild(_episodeSegments));
        _contentMap.put(R.id.tab_comments, _tabContent.indexOfChild(_episodeComments));
        
        RadioGroup tabs = (RadioGroup)findViewById(R.id.tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int targetContentIndex = _contentMap.get(checkedId);
                // Switching only when the index differs avoids redisplaying the pane that is
                // already shown.
                if (_tabContent.getDisplayedChild() != targetContentIndex) {
                	_tabContent.setDisplayedChild(targetContentIndex);
                	// The summary pane falls through with false, while the segments and comments
                	// panes report through canFocus whether the content area should accept focus.
                	boolean focusable = false;
                	if (targetContentIndex == _tabContent.indexOfChild(_episodeSegments)) {
                		focusable = _episodeSegments.canFocus();
                	} else if (targetContentIndex == _tabContent.indexOfChild(_episodeComments)) {
                		focusable = _episodeComments.canFocus();
                	}
                	_tabContent.setFocusable(focusable);
                }
            }
        });
    }
    
    private Episode _episode;
    
    public void setEpisode(Episode episode) {
        _episode = episode;
        update();
    }
    
    private void update() {
    	// The comments pane gets null before the new episode, so it sees two setEpisode calls even
    	// when the same episode is set again. With a null episode it is left cleared, while
    	// summary and segments keep the previous one.
    	if (_episodeComments != null) {
    		_episodeComments.setEpisode(null);
    	}
    	
        if (_episode != null) {
            _episodeSummary.setEpisode(_episode);
            _episodeSegments.setEpisode(_episode);
            _episodeComments.setEpisode(_episode);
        }
    }
}
