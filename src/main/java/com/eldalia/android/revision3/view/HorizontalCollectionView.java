package com.eldalia.android.revision3.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.eldalia.android.greenmonster.util.SimpleDynamics;

import java.util.LinkedList;

/**
 * Lays its adapter's views out side by side in cells of one width, that of the first view made
 * (a view whose layout width is MATCH_PARENT gets a square cell as tall as this view), and scrolls
 * them with touch drags and flings driven by a SimpleDynamics. When snappy, a scroll ends with an
 * item at the left edge. A tap on an item goes to the item click listener (unless the item view
 * handles the click itself), and the selected item is the one at the left edge.
 */
public class HorizontalCollectionView extends AdapterView<ListAdapter> {
	/** Delay between two animation frames, in milliseconds. */
	private static final int FRAME_DELAY_MILLIS = 16;
	/** Below this speed, in pixels per second, a snappy view heads for the nearest item. */
	private static final float SNAP_VELOCITY = 400f;
	/** The movement stops below this speed (pixels per second) ... */
	private static final float REST_VELOCITY = 10f;
	/** ... and this distance (pixels) from where it must end. */
	private static final float REST_DISTANCE = 0.5f;

	private ListAdapter _adapter = null;
	private final DataSetObserver _observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only marks the items stale. The next layout recycles every item view and measures
			// the cell width again.
			_dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			_dataChanged = true;
			requestLayout();
		}
	};
	/** Item views taken off the strip, handed back to the adapter as convert views. */
	private final LinkedList<View> _recycled = new LinkedList<View>();
	/**
	 * Set when the adapter, its data or this view's size changes. layoutItems then rebuilds all
	 * item views and the cell width.
	 */
	private boolean _dataChanged = false;

	private SimpleDynamics _dynamics = null;
	private boolean _snappy = false;
	private boolean _snapping = false;
	private boolean _animating = false;
	private final Runnable _animation = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	/** Scroll offset in pixels: 0 shows the first item at the left edge. */
	private float _position = 0;
	/**
	 * Cell width in pixels, taken from the first view made after a rebuild. 0 means not yet known;
	 * once set it is at least 1, so dividing by it is sound.
	 */
	private int _itemWidth = 0;
	/** Adapter position of the first child view. */
	private int _firstPosition = 0;
	private int _selectedPosition = INVALID_POSITION;

	private final int _touchSlop;
	private VelocityTracker _velocityTracker = null;
	/**
	 * Down time of the touch in progress, so onTouchEvent can tell whether onInterceptTouchEvent
	 * has already started it.
	 */
	private long _touchDownTime = -1;
	private float _touchStartX;
	private float _touchStartPosition;
	private boolean _dragging = false;

	public HorizontalCollectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return _adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (_adapter != null) {
			_adapter.unregisterDataSetObserver(_observer);
		}
		_adapter = adapter;
		if (_adapter != null) {
			_adapter.registerDataSetObserver(_observer);
		}
		// Views made by the old adapter are neither kept nor offered as convert views.
		removeAllViewsInLayout();
		_recycled.clear();
		_firstPosition = 0;
		_position = 0;
		_dataChanged = true;
		requestLayout();
	}

	/**
	 * Whether a scroll ends with an item at the left edge.
	 */
	public void setSnappy(boolean snappy) {
		_snappy = snappy;
	}

	/**
	 * The physics of flings; without it a drag stops where the finger leaves.
	 */
	public void setDynamics(SimpleDynamics dynamics) {
		_dynamics = dynamics;
	}

	@Override
	public View getSelectedView() {
		int index = _selectedPosition - _firstPosition;
		return (_selectedPosition != INVALID_POSITION && index >= 0 && index < getChildCount()) ? getChildAt(index) : null;
	}

	/**
	 * Scrolls the item at position to the left edge.
	 */
	@Override
	public void setSelection(int position) {
		removeCallbacks(_animation);
		_animating = false;
		// Before the first layout the width is 0, so this gives 0. The position is clamped at the
		// next layout.
		_position = position * _itemWidth;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			// the cell size follows this view's height, so the items are made again
			_dataChanged = true;
		}
		layoutItems();
	}

	/**
	 * Adds the item views that come into sight, removes those that leave it, and places them all
	 * at the current scroll position.
	 */
	private void layoutItems() {
		int count = (_adapter == null ? 0 : _adapter.getCount());
		if (_dataChanged) {
			_dataChanged = false;
			_itemWidth = 0;
			recycleAll();
		}
		// With no items or no size nothing is shown, and the selection becomes INVALID_POSITION.
		if (count == 0 || getWidth() == 0 || getHeight() == 0) {
			recycleAll();
			updateSelection(count);
			return;
		}

		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		if (_itemWidth == 0) {
			// After a rebuild the first view is made at the old first position, clamped to a
			// shrunk count. It sets _itemWidth before anything below divides by it.
			_firstPosition = Math.min(_firstPosition, count - 1);
			addItemView(makeView(_firstPosition, contentWidth), 0);
		}
		// During a fling the dynamics may carry the strip past an end and pull it back, so the
		// position is clamped only when still.
		if (!_animating) {
			_position = Math.max(0, Math.min(_position, getMaxPosition(count)));
		}

		// These are the items overlapping the content area. With width 100, content 250 and
		// position 130: first = 1, last = floor(379 / 100) = 3.
		int first = Math.max(0, (int) Math.floor(_position / _itemWidth));
		int last = Math.min(count - 1, (int) Math.floor((_position + contentWidth - 1) / _itemWidth));
		// Drops views that left on the left, then those that left on the right. If none remain,
		// the strip restarts at first.
		while (getChildCount() > 0 && _firstPosition < first) {
			recycle(getChildAt(0));
			_firstPosition++;
		}
		while (getChildCount() > 0 && _firstPosition + getChildCount() - 1 > last) {
			recycle(getChildAt(getChildCount() - 1));
		}
		if (getChildCount() == 0) {
			_firstPosition = first;
		}
		// first exceeds last when a fling carries the strip past the end; then no view is added.
		while (_firstPosition > first && first <= last) {
			_firstPosition--;
			addItemView(makeView(_firstPosition, contentWidth), 0);
		}
		while (_firstPosition + getChildCount() - 1 < last) {
			addItemView(makeView(_firstPosition + getChildCount(), contentWidth), -1);
		}

		// Child i sits at (firstPosition + i) * itemWidth, shifted by the scroll. With padding 8,
		// position 130 and width 100, item 1 is at 8 - 130 + 100 = -22.
		int offset = getPaddingLeft() - Math.round(_position);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childLeft = offset + (_firstPosition + i) * _itemWidth;
			child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
		}
		invalidate();
		updateSelection(count);
	}

	/**
	 * Gets the item view at position from the adapter and measures it to fill this view's height.
	 * The first view measured sets the cell width.
	 */
	private View makeView(int position, int contentWidth) {
		// Convert views are reused only with a single view type, since the recycle list does not
		// record types.
		View convertView = (_adapter.getViewTypeCount() == 1 ? _recycled.poll() : null);
		View child = _adapter.getView(position, convertView, this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
			child.setLayoutParams(lp);
		}

		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int widthSpec;
		// A fixed width is kept, and MATCH_PARENT gives a square as wide as the content height.
		// Otherwise the view may take up to the content width.
		if (lp.width >= 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		} else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
			widthSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		if (_itemWidth == 0) {
			// At least 1, so a view measured 0 wide cannot cause a division by zero in layout or
			// selection.
			_itemWidth = Math.max(1, child.getMeasuredWidth());
		}
		return child;
	}

	private void addItemView(View child, int index) {
		// Adding with addViewInLayout during layout does not request another layout.
		addViewInLayout(child, index, child.getLayoutParams(), true);
	}

	private void recycle(View child) {
		removeViewInLayout(child);
		// convert views are handed back only when all items are of one type
		if (_adapter != null && _adapter.getViewTypeCount() == 1) {
			_recycled.add(child);
		}
	}

	private void recycleAll() {
		while (getChildCount() > 0) {
			recycle(getChildAt(0));
		}
	}

	private float getMaxPosition(int count) {
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// This is the offset that puts the last item at the right edge, and 0 when all items fit.
		// For 10 items of 100 in 250, it is 750.
		return Math.max(0, count * _itemWidth - contentWidth);
	}

	/**
	 * Tells the item selected listener when the item at the left edge changes.
	 */
	private void updateSelection(int count) {
		int selected = INVALID_POSITION;
		if (count > 0 && _itemWidth > 0) {
			// The nearest item by rounding: position 150 with width 100 selects item 2.
			selected = Math.max(0, Math.min(count - 1, Math.round(_position / _itemWidth)));
		}
		if (selected == _selectedPosition) {
			return;
		}
		_selectedPosition = selected;

		OnItemSelectedListener listener = getOnItemSelectedListener();
		if (listener != null) {
			if (selected == INVALID_POSITION) {
				listener.onNothingSelected(this);
			} else {
				listener.onItemSelected(this, getSelectedView(), selected, _adapter.getItemId(selected));
			}
		}
	}

	/**
	 * Moves the strip and the item views on it.
	 */
	private void scrollToPosition(float position) {
		_position = position;
		layoutItems();
	}

	//  Touch /////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			// a touch that stops a moving strip is not a tap on the item under it
			return _dragging;
		case MotionEvent.ACTION_MOVE:
			// Relies on ACTION_DOWN having obtained the tracker in startTouch.
			_velocityTracker.addMovement(ev);
			return startDragIfMoved(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// onInterceptTouchEvent has started the touch already, unless the event came here
			// directly
			if (ev.getDownTime() != _touchDownTime) {
				startTouch(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			_velocityTracker.addMovement(ev);
			if (_dragging || startDragIfMoved(ev)) {
				// The strip follows the finger from where the drag began: a finger moving 40 px
				// left scrolls 40 px right.
				float position = _touchStartPosition - (ev.getX() - _touchStartX);
				int count = (_adapter == null ? 0 : _adapter.getCount());
				scrollToPosition(Math.max(0, Math.min(position, getMaxPosition(count))));
			}
			break;
		case MotionEvent.ACTION_UP:
			_velocityTracker.addMovement(ev);
			if (_dragging) {
				// Units of 1000 give pixels per second, as fling and SNAP_VELOCITY expect.
				_velocityTracker.computeCurrentVelocity(1000);
				// the strip moves against the finger
				fling(-_velocityTracker.getXVelocity());
			} else {
				tap(ev.getX());
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (_dragging) {
				// A cancelled drag settles with no velocity, so a snappy strip still ends on an
				// item.
				fling(0);
			}
			endTouch();
			break;
		}
		return true;
	}

	private void startTouch(MotionEvent ev) {
		_touchDownTime = ev.getDownTime();
		// catching a moving strip makes this touch a drag from the start
		_dragging = _animating;
		// Catching the strip stops it where it is.
		removeCallbacks(_animation);
		_animating = false;
		_touchStartX = ev.getX();
		_touchStartPosition = _position;
		if (_velocityTracker == null) {
			_velocityTracker = VelocityTracker.obtain();
		} else {
			_velocityTracker.clear();
		}
		_velocityTracker.addMovement(ev);
	}

	/**
	 * Turns the touch into a drag once the finger has moved further than the touch slop.
	 */
	private boolean startDragIfMoved(MotionEvent ev) {
		if (!_dragging && Math.abs(ev.getX() - _touchStartX) > _touchSlop) {
			_dragging = true;
			// the drag starts from here, so the strip does not jump by the slop
			_touchStartX = ev.getX();
			_touchStartPosition = _position;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the rest of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return _dragging;
	}

	private void endTouch() {
		_dragging = false;
		if (_velocityTracker != null) {
			_velocityTracker.recycle();
			_velocityTracker = null;
		}
	}

	/**
	 * Reports a click on the item under x.
	 */
	private void tap(float x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// x and the child bounds are both in this view's coordinates. A tap in the padding or
			// past the last item reports nothing.
			if (x >= child.getLeft() && x < child.getRight()) {
				int position = _firstPosition + i;
				// A tap on a disabled item is consumed without a click.
				if (_adapter.isEnabled(position)) {
					performItemClick(child, position, _adapter.getItemId(position));
				}
				return;
			}
		}
	}

	//  Flinging //////////////////////////////////////////////////////////////////////////////////

	/**
	 * Lets the strip move on at velocity (pixels per second) until the dynamics bring it to rest
	 * within the ends, or, when snappy, at the nearest item.
	 */
	private void fling(float velocity) {
		// Without dynamics the strip stays where the drag left it, and _animating stays false.
		if (_dynamics == null) {
			return;
		}
		int count = (_adapter == null ? 0 : _adapter.getCount());
		_dynamics.setState(_position, velocity, AnimationUtils.currentAnimationTimeMillis());
		_dynamics.setMinPosition(0);
		_dynamics.setMaxPosition(getMaxPosition(count));
		_snapping = false;
		_animating = true;
		post(_animation);
	}

	private void step() {
		_dynamics.update(AnimationUtils.currentAnimationTimeMillis());
		// Snapping is set up once per fling, when the speed first falls below SNAP_VELOCITY.
		if (_snappy && !_snapping && _itemWidth > 0 && Math.abs(_dynamics.getVelocity()) < SNAP_VELOCITY) {
			// the dynamics pull a position outside their bounds back to them, so bounds closed on
			// one item draw the strip to it
			int count = (_adapter == null ? 0 : _adapter.getCount());
			// The nearest item boundary: position 260 with width 100 gives 300, kept within the
			// ends.
			float target = Math.round(_dynamics.getPosition() / _itemWidth) * _itemWidth;
			target = Math.max(0, Math.min(target, getMaxPosition(count)));
			_dynamics.setMinPosition(target);
			_dynamics.setMaxPosition(target);
			_snapping = true;
		}

		// _animating is cleared before the last move, so that final layout clamps the position
		// within the ends.
		if (_dynamics.isAtRest(REST_VELOCITY, REST_DISTANCE)) {
			_animating = false;
		} else {
			postDelayed(_animation, FRAME_DELAY_MILLIS);
		}
		scrollToPosition(_dynamics.getPosition());
	}
}
