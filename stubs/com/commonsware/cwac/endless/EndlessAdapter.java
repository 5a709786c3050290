// Stand-in for CommonsWare's cwac-endless EndlessAdapter (not served by any registry), written from
// the app's subclasses: the episode lists and grids and EpisodeComments.
package com.commonsware.cwac.endless;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.commonsware.cwac.adapter.AdapterWrapper;

/**
 * Wraps a ListAdapter and adds one pending row at its end while more data may come. Showing that
 * row runs cacheInBackground() once off the main thread; then, on the main thread,
 * appendCachedData(), rebindPendingView() for the pending row's position and a data-change notice.
 * A false from cacheInBackground(), or an exception, ends the pending row. Other rows come from
 * createView().
 */
public abstract class EndlessAdapter extends AdapterWrapper {
	private static final String LOG_TAG = "EndlessAdapter";

	private boolean _keepOnAppending = true;
	private View _pendingView = null;
	private int _pendingPosition = -1;

	public EndlessAdapter(ListAdapter wrapped) {
		super(wrapped);
	}

	/** The view shown in the pending row while the next data loads. */
	protected abstract View getPendingView(ViewGroup parent);

	/**
	 * Loads more data, off the main thread. Returns true if still more may come after this.
	 */
	protected abstract boolean cacheInBackground() throws Exception;

	/** Adds what cacheInBackground() loaded to the wrapped adapter; on the main thread. */
	protected abstract void appendCachedData();

	/** Turns the pending view, shown at position, into an ordinary row once the data is in. */
	protected abstract void rebindPendingView(int position, View pendingView);

	/** Makes the view for every row but the pending one; by default the wrapped adapter's. */
	protected View createView(int position, View convertView, ViewGroup parent) {
		return getWrappedAdapter().getView(position, convertView, parent);
	}

	@Override
	public int getCount() {
		return _keepOnAppending ? super.getCount() + 1 : super.getCount();
	}

	@Override
	public int getItemViewType(int position) {
		// Rows past the wrapped data (the pending row) are never recycled.
		if (position >= getWrappedAdapter().getCount()) {
			return IGNORE_ITEM_VIEW_TYPE;
		}
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (_keepOnAppending && position == getWrappedAdapter().getCount()) {
			if (_pendingView == null) {
				_pendingView = getPendingView(parent);
				_pendingPosition = position;
				new AppendTask().execute();
			}
			return _pendingView;
		}
		return createView(position, convertView, parent);
	}

	/**
	 * Runs cacheInBackground() off the main thread, then appends and rebinds on the main thread.
	 */
	private class AppendTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return cacheInBackground();
			} catch (Exception e) {
				Log.e(LOG_TAG, "cacheInBackground failed; no more rows will be appended", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean keepOnAppending) {
			_keepOnAppending = keepOnAppending;
			appendCachedData();
			rebindPendingView(_pendingPosition, _pendingView);
			_pendingView = null;
			notifyDataSetChanged();
		}
	}
}
