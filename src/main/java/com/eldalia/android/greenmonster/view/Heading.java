/*
 * Title bar with an optional small remote logo before the title and an optional action button.
 * Whether a logo URL is given decides which of the two views carries the left padding. Both text
 * views get the app font outside the layout editor, and the button is shown only while a click
 * listener is set.
 */
package com.eldalia.android.greenmonster.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.ShowApplication;

public class Heading extends LinearLayout {
    public Heading(Context context) {
        super(context);
        init(context);
    }
    
    public Heading(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context);
    }
    
    private RemoteImageView _miniLogo;
    private TextView _title;
    /**
     * Bound to the layout's share view. Its visibility and listener are driven only by
     * setActionButton.
     */
    private Button _actionButton = null;
    
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_heading, this, true);
        
        _miniLogo = (RemoteImageView)findViewById(R.id.mini_logo);
        _miniLogo.setPreserveAspect(true);
        _title = (TextView)findViewById(R.id.title);
        _actionButton = (Button)findViewById(R.id.share);
        if (!isInEditMode()) {
	        Typeface gotham_medium = ShowApplication.getInstance().getFont(R.string.gotham_medium);
	        _title.setTypeface(gotham_medium);
	        _actionButton.setTypeface(gotham_medium);
        }
        // Starts with the logo hidden and the title carrying the left padding until an image URL
        // is set.
        setImage(null);
    }
    
    public void setTitle(String title) {
        _title.setText(title);
    }
    
    public void setImage(String image) {
        // With an image, the logo carries heading_paddingleft and the title gets heading_spacing
        // as the gap after it. Without one, the logo is gone and the title alone takes
        // heading_paddingleft. Top, right and bottom padding are reset to zero in both cases.
        if (image != null) {
            _miniLogo.setUrl(image);
            _miniLogo.setVisibility(VISIBLE);
            _miniLogo.setPadding(paddingLeft(), 0, 0, 0);
            _title.setPadding(spacing(), 0, 0, 0);
        } else {
            _miniLogo.setVisibility(GONE);
            _miniLogo.setPadding(0, 0, 0, 0);
            _title.setPadding(paddingLeft(), 0, 0, 0);
        }
    }
    
    private int spacing() {
        Resources r = getContext().getResources();
        // getDimension returns pixels for the current screen as a float, and the cast truncates
        // it, e.g. 10.7 px becomes 10.
        return (int)r.getDimension(R.dimen.heading_spacing);
    }
    
    private int paddingLeft() {
        Resources r = getContext().getResources();
        return (int)r.getDimension(R.dimen.heading_paddingleft);
    }
    
    public void clearActionButton() {
    	setActionButton(null);
    }
    
    public void setActionButton(View.OnClickListener onClickListener) {
    	// A null listener hides the button and drops any earlier listener, which is what
    	// clearActionButton relies on.
    	if (onClickListener != null) {
    		_actionButton.setVisibility(VISIBLE);
    		_actionButton.setOnClickListener(onClickListener);
    	} else {
    		_actionButton.setVisibility(GONE);
    		_actionButton.setOnClickListener(null);
    	}
    }
    
    public void killActionButtonFocus() {
    	_actionButton.clearFocus();
    }
}
