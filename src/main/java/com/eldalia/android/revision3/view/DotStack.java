/*
 * Shows a count as a horizontal row of dots, where the dots are the children of a layout inflated
 * into this view and the first count of them are made visible. setCount stores the count and shows
 * that many dots from the left, or from the right once setRightSided(true) was called. The side is
 * read only inside setCount, so set it first.
 */
package com.eldalia.android.revision3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.eldalia.android.revision3.R;

public class DotStack extends LinearLayout {
	private LinearLayout _stack;
	private int _dotCount = 0;
	private boolean _rightSided = false;
	
	public DotStack(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		LayoutInflater li =
		(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.widget_dot_stack, this, true);
		
		// Must be looked up after inflating, because setCount reads this layout's children.
		_stack = (LinearLayout) this.findViewById(R.id.stack);
		
		this.setClickable(true);
		this.setFocusable(true);
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		// 5dp each side for the padding
		int paddingLR = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
		this.setPadding(paddingLR, 0, paddingLR, 0);
	}
	
	public void setCount(int count) {
		_dotCount = count;
		_stack.setVisibility(View.VISIBLE);
		Log.i("DotStack", ((_rightSided) ? "rightSided" : "leftSided") + " with childCount " + _stack.getChildCount() + " setCount(" + count + ")");
		if (_rightSided) {
			// from right to left
			for(int i = _stack.getChildCount() - 1; i >= 0; i--) {
				// pos counts from the right end: with 5 children, count 2 shows children 4 and 3.
				int pos = (_stack.getChildCount() - 1) - i;
				int visibility = (pos < count) ? View.VISIBLE : View.INVISIBLE;
				_stack.getChildAt(i).setVisibility(visibility);
			}
		} else {
			// from left to right
			for(int i = 0; i < _stack.getChildCount(); i++) {
				// INVISIBLE keeps each hidden dot's space, so the row keeps its width.
				int visibility = (i < count) ? View.VISIBLE : View.INVISIBLE;
				_stack.getChildAt(i).setVisibility(visibility);
			}
		}
	}
	
	public int getCount() {
		return _dotCount;
	}
	
	/**
	 * Existing dots are not redrawn until the next setCount.
	 */
	public void setRightSided(boolean rightSided) {
		_rightSided = rightSided;
	}
}
