// Stand-in for Jason Fry's SwipeView (uk.co.jasonfry.android.tools.ui; not served by any registry),
// written from its one caller, PromoSwipeView, which inflates it from a layout.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal pager: a HorizontalScrollView whose one child, a horizontal LinearLayout, holds
 * pages of the page width. On release of a touch it snaps to the nearest page. The listener is
 * told of each change of the current page.
 */
public class SwipeView extends HorizontalScrollView {
	/** Told when the current page changes. */
	public interface OnPageChangedListener {
		void onPageChanged(int oldPage, int newPage);
	}

	private final LinearLayout _childContainer;
	private int _pageWidth;
	private int _currentPage = 0;
	private OnPageChangedListener _onPageChangedListener = null;

	public SwipeView(Context context) {
		this(context, null);
	}

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_pageWidth = context.getResources().getDisplayMetrics().widthPixels;
		setHorizontalScrollBarEnabled(false);
		_childContainer = new LinearLayout(context);
		_childContainer.setOrientation(LinearLayout.HORIZONTAL);
		super.addView(_childContainer, new HorizontalScrollView.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The LinearLayout that holds the pages. */
	public LinearLayout getChildContainer() {
		return _childContainer;
	}

	/** Sets the width of every page, those added before included. */
	public void setPageWidth(int pageWidth) {
		_pageWidth = pageWidth;
		for (int i = 0; i < _childContainer.getChildCount(); i++) {
			_childContainer.getChildAt(i).getLayoutParams().width = pageWidth;
		}
		_childContainer.requestLayout();
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		_onPageChangedListener = listener;
	}

	/** Adds page as a page of the page width, at index among the pages. */
	@Override
	public void addView(View page, int index) {
		_childContainer.addView(page, index, new LinearLayout.LayoutParams(_pageWidth,
			ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public int getPageCount() {
		return _childContainer.getChildCount();
	}

	public int getCurrentPage() {
		return _currentPage;
	}

	/** Scrolls smoothly to page, kept within the pages there are. */
	public void smoothScrollToPage(int page) {
		int target = setCurrentPage(page);
		smoothScrollTo(target * _pageWidth, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (_pageWidth > 0) {
				smoothScrollToPage((getScrollX() + _pageWidth / 2) / _pageWidth);
			}
			return true;
		}
		return handled;
	}

	/** Makes page, kept within range, the current page, telling the listener of a change. */
	private int setCurrentPage(int page) {
		int newPage = Math.max(0, Math.min(page, getPageCount() - 1));
		int oldPage = _currentPage;
		_currentPage = newPage;
		if (newPage != oldPage && _onPageChangedListener != null) {
			_onPageChangedListener.onPageChanged(oldPage, newPage);
		}
		return newPage;
	}
}
