/*
 * Gives a cast-aware list activity a grid-based API similar to ListActivity's. setGridAdapter
 * keeps the adapter and passes it to _grid, and the selection getters and setters forward to
 * _grid, so they need it to be non-null. Taps that reach _onClickListener are sent on to
 * onGridItemClick, which by default only logs. The base class's own onItemClick also only logs.
 */
package com.eldalia.android.greenmonster;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.eldalia.android.greenmonster.activity.AbstractChromeCastListActivity;

public class GridActivity extends AbstractChromeCastListActivity {

    private Handler _handler = new Handler();
    private boolean _finishedStart = false;

    protected GridView _grid;
    protected ListAdapter _adapter;

    /**
     * Tells the grid that it can take focus by calling focusableViewAvailable on the grid itself.
     */
    private Runnable requestFocus = new Runnable() {
        @Override
        public void run() {
            _grid.focusableViewAvailable(_grid);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
    }

    /**
     * The default only logs; override this to react to grid taps routed through _onClickListener.
     */
    protected void onGridItemClick(final GridView g, final View v, final int position, final long id) {

        Log.i("EurekaActivity", "onGridItemClick");

    }

    @Override
    protected void onRestoreInstanceState(final Bundle state) {
        ensureGrid();
        super.onRestoreInstanceState(state);
    }

    private void ensureGrid() {
        if (_grid != null) {
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes any pending requestFocus so it cannot run against the grid after the activity is
        // destroyed.
        _handler.removeCallbacks(requestFocus);
        super.onDestroy();
    }

    public void setGridAdapter(final ListAdapter adapter) {
        // Locks on the activity so that the stored adapter and the grid's adapter change together
        // with respect to other code that locks on it.
        synchronized (this) {
            ensureGrid();
            _adapter = adapter;
            _grid.setAdapter(adapter);
        }
    }

    public void setSelection(final int position) {
        _grid.setSelection(position);
    }

    public int getSelectedItemPosition() {
        return _grid.getSelectedItemPosition();
    }

    public long getSelectedItemId() {
        return _grid.getSelectedItemId();
    }

    public GridView getGridView() {
        ensureGrid();
        return _grid;
    }

    /**
     * Get the ListAdapter associated with this activity's grid.
     */
    public ListAdapter getListAdapter() {
        // Returns the last adapter passed to setGridAdapter, or null if none has been set.
        return _adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("EurekaActivity", "clicked from list adapter view");
    }

    /**
     * Casts parent to GridView, so attaching this listener to any other AdapterView causes a
     * ClassCastException on click.
     */
    protected AdapterView.OnItemClickListener _onClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onGridItemClick((GridView) parent, v, position, id);
        }
    };

	/**
	 * Left empty, so action-bar button clicks have no effect in this activity.
	 */
	@Override
	public void handleActionBarButtonClicked() {
		
	}

}
