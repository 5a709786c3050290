/*
 * A radio button styled as a tab: it sizes its text by screen category, loads a custom asset font,
 * centers its text, and colors it from the tab_fg color list.
 */
package com.eldalia.android.greenmonster.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RadioButton;

import com.eldalia.android.greenmonster.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class Tab extends RadioButton {
	private static final String LOG_TAG = Tab.class.getSimpleName();

	public Tab(Context context) {
		super(context);
		init(context);
	}
	
	public Tab(Context context, AttributeSet attrs) {
		// Passing 0 as the default style attribute means the theme's default radio button style is
		// not applied.
		super(context, attrs, 0);
		init(context);
	}
	
	private void init(Context context) {
		// Pick a text size based on the screen's category.
		int layoutSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// The 12 dip default covers small, normal and undefined screen sizes; only large and
		// xlarge screens get 26.
		float textSize = 12;
		if (layoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE
			|| layoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			textSize = 26;
		}
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tab_bg));
		// Edit mode is the layout preview, where the asset font is not loaded, so the preview
		// keeps the default typeface.
		if (! this.isInEditMode()) {
			Typeface tf = Typeface.createFromAsset(context.getAssets(),
					context.getResources().getString(R.string.myriad_pro_semibold));
			setTypeface(tf);
		}
		setGravity(Gravity.CENTER);
		ColorStateList textColor = null;
		// If parsing fails, the error is only logged and textColor stays null when it reaches
		// setTextColor.
		XmlResourceParser parser = getResources().getXml(R.color.tab_fg);
    	try {
			textColor = ColorStateList.createFromXml(getResources(), parser);
		} catch (XmlPullParserException e) {
			Log.e(LOG_TAG, "XmlPullParserException loading tab_fg ColorStateList", e);
		} catch (IOException e) {
			Log.e(LOG_TAG, "IOException loading tab_fg ColorStateList", e);
		} finally {
			// The parser is closed in every case, whether parsing succeeds or throws.
			parser.close();
		}
		
		setTextColor(textColor);
		setFocusable(true);
		setClickable(true);
	}
}
