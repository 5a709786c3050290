/*
 * Animated three-dot loading indicator with a text label. start posts a Runnable on a Handler, and
 * each doUpdate advances a four-step counter, restyles the dots and posts the next step 800 ms
 * later while not paused. stop sets the pause flag and removes pending posts, which ends the
 * chain. The counter is kept across a stop, so a restart continues from the step where it stopped.
 */
package com.eldalia.android.greenmonster.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;

public class LoadingPulse extends LinearLayout {
    private static Typeface __font;
    /**
     * Builds the label font once from the asset path in gotham_medium and caches it statically, so
     * every instance shares it.
     */
    public static Typeface getFont(Context context) {
        if (__font == null) {
            __font = Typeface.createFromAsset(context.getAssets(),
                    context.getResources().getString(R.string.gotham_medium));
        }
        return __font;
    }
    
    public LoadingPulse(Context context) {
        super(context);
        init(context);
    }
    
    public LoadingPulse(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private View _first;
    private View _second;
    private View _third;
    private TextView _text;
    
    private void init(Context context) {
	    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.widget_loading_pulse, this, true);
	    
	    _first = findViewById(R.id.first);
	    _second = findViewById(R.id.second);
	    _third = findViewById(R.id.third);
	    _text = (TextView)findViewById(R.id.text);
	    
	    if (!isInEditMode()) {
		    _text.setTypeface(getFont(context));
	    }
    }
    
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the view, and every step runs there.
     */
    private final Handler _handler = new Handler();
    private final long INTERVAL_MS = 800;
    /**
     * Starts paused so that the first start call is the one that begins the chain.
     */
    private boolean _isPaused = true;
    private int _currentUpdate = 0;
    
    public void start() {
        // The flag guard stops a second start from posting a parallel chain, which would step the
        // dots twice per interval. The first step lands 800 ms after start.
        if (_isPaused) {
	        _isPaused = false;
	        _handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                doUpdate();
	            }
	        }, INTERVAL_MS);
        }
    }
    
    /**
     * Sets the flag and drops the already-posted update, so the chain ends at once and a later
     * start begins a single new one.
     */
    public void stop() {
        _isPaused = true;
        _handler.removeCallbacksAndMessages(null);
    }
    
    private void doUpdate() {
        // The counter runs 1, 2, 3, 0. From 0 it lights the first dot, then the second, then the
        // third, and on reaching 4 it wraps to 0 and dims all three, so one cycle takes four
        // steps, or 3.2 s.
        _currentUpdate++;
        if (_currentUpdate >= 4) {
            _currentUpdate = 0;
        }
        if (_currentUpdate == 0) {
            turnOff(_first);
            turnOff(_second);
            turnOff(_third);
        } else if (_currentUpdate == 1) {
            turnOn(_first);
        } else if (_currentUpdate == 2) {
            turnOn(_second);
        } else if (_currentUpdate == 3) {
            turnOn(_third);
        }
        
        // Re-posting only while unpaused lets stop end the chain even if a step is already
        // running.
        if (!_isPaused) {
            _handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doUpdate();
                }
            }, INTERVAL_MS);
        }
    }
    
    private void turnOn(View view) {
        view.setBackgroundResource(R.drawable.dot_themed);
    }
    
    private void turnOff(View view) {
        view.setBackgroundResource(R.drawable.dot_unthemed);
    }
}
