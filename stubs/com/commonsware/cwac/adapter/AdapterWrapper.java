// Stand-in for CommonsWare's cwac-adapter AdapterWrapper (not served by any registry): the common
// base of the EndlessAdapter and ThumbnailAdapter stand-ins. The app does not use it directly.
package com.commonsware.cwac.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * A ListAdapter that hands every call on to the adapter it wraps, and tells its own observers
 * whenever the wrapped adapter's data changes.
 */
public class AdapterWrapper extends BaseAdapter {
	private final ListAdapter _wrapped;

	public AdapterWrapper(ListAdapter wrapped) {
		_wrapped = wrapped;
		_wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/** The adapter this one wraps. */
	protected ListAdapter getWrappedAdapter() {
		return _wrapped;
	}

	@Override
	public int getCount() {
		return _wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return _wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return _wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return _wrapped.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return _wrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return _wrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return _wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return _wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return _wrapped.getView(position, convertView, parent);
	}
}
