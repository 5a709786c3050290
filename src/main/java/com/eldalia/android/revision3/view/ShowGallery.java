/*
 * A horizontally scrolling strip of show logos, fed by an adapter over the _shows list.
 * reloadIfEmpty makes the strip visible and, when it holds no shows and no load is running,
 * fetches the current shows in the background. Each show is appended as it arrives, and the
 * adapter is notified when the load ends. On failure the list is cleared and the strip hidden.
 * Taps on an item or a logo wrapper pass the matching show to the select listener.
 */
package com.eldalia.android.revision3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.eldalia.android.greenmonster.API;
import com.eldalia.android.greenmonster.model.Show;
import com.eldalia.android.greenmonster.util.IOperationResult;
import com.eldalia.android.greenmonster.util.IProgressListener;
import com.eldalia.android.greenmonster.util.SimpleDynamics;
import com.eldalia.android.greenmonster.view.RemoteImageView;
import com.eldalia.android.revision3.R;

import java.util.ArrayList;
import java.util.List;

public class ShowGallery extends HorizontalCollectionView {

  /**
   * Padding in pixels on each side of a logo inside its wrapper.
   */
  public static final int IMAGE_PADDING = 10;

  private static final String LOG_TAG = ShowGallery.class.getSimpleName();

  /**
   * No-op fallbacks like this one let the view call its listeners without null checks; the setters
   * below use them when given null.
   */
  private static final OnLoadedListener DEFAULT_ON_LOADED_LISTENER = new OnLoadedListener() {
    @Override
    public void onLoaded() {
      // Do nothing
    }

    @Override
    public void loadFailed() {
      // Do nothing
    }

  };

  public interface OnLoadedListener {
    public void onLoaded();
    public void loadFailed();
  }

  private static final OnShowSelectListener DEFAULT_ON_SHOW_SELECT_LISTENER = new OnShowSelectListener() {

    @Override
    public void onShowSelect(Show selected) {
      // Do nothing
    }
  };

  public interface OnShowSelectListener {
    public void onShowSelect(Show selected);
  }

  /**
   * One gallery item: a focusable, clickable frame with a button background and a remote image
   * filling it. It records the adapter position of the show it last displayed, starting at -1, and
   * its click listener reads that position.
   */
  class ShowGalleryWrapper extends FrameLayout {
    private RemoteImageView _image = null;
    private int _position = -1;

    public ShowGalleryWrapper(Context context, int position, long id) {
      super(context);
      init(context);
    }

    private void init(Context context) {
      this.setFocusable(true);
      this.setClickable(true);
      this.setBackgroundResource(R.drawable.unstyled_button_bg);
      this.setPadding(IMAGE_PADDING, IMAGE_PADDING, IMAGE_PADDING, IMAGE_PADDING);

      _image = new RemoteImageView(getContext(), true);

      FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.MATCH_PARENT);
      flp.gravity = Gravity.CENTER;
      addView(_image, flp);
    }

    public void setShow(Show show) {
      String showImageUrl = show.getImageUrls().get(Show.Image.LOGO_200);

      // The image gets a new URL only when it differs from the current one, so a reused wrapper
      // already showing the same logo keeps it, and the repeat is logged as a warning.
      if (!showImageUrl.equals(this.getUrl())) {
        _image.setUrl(showImageUrl);
      } else {
        Log.w(LOG_TAG, "unexpected request to setShow()--> imageUrl (" + showImageUrl + ") does not equal _image.getUrl() = " + _image.getUrl());
      }
    }

    public void setPosition(int pos) {
      _position = pos;
    }

    public int getPosition() {
      return _position;
    }

    public String getUrl() {
      return _image.getUrl();
    }
  }

  private List<Show> _shows;
  private boolean _loading = false;
  private OnLoadedListener _onLoadedListener = DEFAULT_ON_LOADED_LISTENER;
  private OnShowSelectListener _onShowSelectListener = DEFAULT_ON_SHOW_SELECT_LISTENER;

  public ShowGallery(Context context, AttributeSet attributes) {
    super(context, attributes);

    _shows = new ArrayList<Show>();

    init(context);
  }

  public void setOnLoadedListener(OnLoadedListener onLoadedListener) {
    if (onLoadedListener != null) {
      this._onLoadedListener = onLoadedListener;
    } else {
      this._onLoadedListener = DEFAULT_ON_LOADED_LISTENER;
    }
  }

  public void setOnShowSelectListener(OnShowSelectListener onShowSelectListener) {
    if (onShowSelectListener != null) {
      this._onShowSelectListener = onShowSelectListener;
    } else {
      this._onShowSelectListener = DEFAULT_ON_SHOW_SELECT_LISTENER;
    }
  }

  private void init(Context context) {
    this.setBackgroundDrawable(context.getResources()
						   .getDrawable(R.drawable.show_gallery_bg_tiled));
    this.setAdapter(new ShowImageAdapter(getContext()));
    this.setFocusable(true);
    this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Log.d(LOG_TAG, "onItemClick: position=" + position);
        // the placeholder item shown while empty has no show behind it
        if (position >= 0 && position < _shows.size()) {
          ShowGallery.this._onShowSelectListener.onShowSelect(_shows.get(position));
        }
      }
    });
    this.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Selection changes are only logged.
        Log.i(LOG_TAG, "onItemSelected: position="+position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        Log.d(LOG_TAG, "onNothingSelected");
      }
    });
    this.setSnappy(true);
    this.setDynamics(new SimpleDynamics(0.9f, 0.2f));
  }

  /**
   * The adapter is built on _shows, but getView, getItem and getCount read the outer field
   * directly, so they use whatever list setShows last stored.
   */
  private class ShowImageAdapter extends ArrayAdapter<Show> {

    public ShowImageAdapter(Context context) {
      super(context, 0, _shows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Show show = null;

      // With no shows, the placeholder at position 0 gets a null show, so the wrapper is returned
      // without a show or a new position.
      if (_shows.size() > 0) {
        show = _shows.get(position);
      }

      ShowGalleryWrapper wrapper;

      // A view handed back for reuse is kept when it is a wrapper; only otherwise is a new wrapper
      // built and given a click listener.
      if (convertView instanceof ShowGalleryWrapper) {
        wrapper = (ShowGalleryWrapper)convertView;
      } else {
        final ShowGalleryWrapper newWrapper = new ShowGalleryWrapper(getContext(), position, getItemId(position));
        newWrapper.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
            										  	   LayoutParams.MATCH_PARENT));
        newWrapper.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Log.d(LOG_TAG, "onWrapperClick: position=" + newWrapper.getPosition());
            // The position is read at click time rather than captured, so a reused wrapper reports
            // the show it displays now.
            int pos = newWrapper.getPosition();
            // a wrapper without a show keeps position -1
            if (pos >= 0 && pos < _shows.size()) {
              ShowGallery.this._onShowSelectListener.onShowSelect(_shows.get(pos));
            }
          }
        });
        wrapper = newWrapper;
      }

      if (show != null) {
        wrapper.setShow(show);
        wrapper.setPosition(position);
      }

      return wrapper;
    }

    @Override
    public Show getItem(int position) {
      return _shows.get(position);
    }

    @Override
    public int getCount() {
      // At least one item is reported, so an empty list still shows one placeholder: 3 shows give
      // 3, none gives 1.
      return ShowGallery.this._shows.size() > 0 ? ShowGallery.this._shows.size() : 1;
    }
  }

  public boolean reloadIfEmpty() {
    // Visibility is restored on every call, even when no load starts, undoing the INVISIBLE set by
    // showsFailed.
    this.setVisibility(View.VISIBLE);

    // Returns true only when it starts a load; _loading blocks a second load until onPostExecute.
    if (!_loading && _shows.isEmpty()) {
      _loading = true;
      new LoadShowsTask().execute();
      return true;
    }

    return false;
  }

  private final class LoadShowsTask extends AsyncTaskEx<Void, Show, IOperationResult> {

    @Override
    protected IOperationResult doInBackground(Void... params) {
      return API.get().getCurrentShows(new IProgressListener<Show>() {

        public void publishProgress(Show update) {
          LoadShowsTask.this.publishProgress(update);
        }
      });
    }

    @Override
    protected void onProgressUpdate(Show... values) {
      // Shows arrive one at a time on the UI thread and are only added to the list; the adapter
      // hears of them in showsLoaded.
      _shows.add(values[0]);
    }

    @Override
    protected void onPostExecute(IOperationResult result) {
      _loading = false;
      if (result.isGood()) {
        showsLoaded();
      } else {
        showsFailed();
      }
    }
  }

  /**
   * Runs on the UI thread after a good load: the adapter's observers are told the list changed,
   * focus is allowed again and the loaded listener is called.
   */
  private void showsLoaded() {
    ((ArrayAdapter<Show>)this.getAdapter()).notifyDataSetChanged();
    this.setFocusable(true);
    Log.w(LOG_TAG, "showsLoaded... isFocusable(): " + this.isFocusable());
    _onLoadedListener.onLoaded();
  }

  private void showsFailed() {
    // INVISIBLE keeps the space in the layout, while a later reloadIfEmpty shows the strip again
    // and loads all shows, as those that came before the failure are dropped.
    this.setVisibility(View.INVISIBLE);
    _shows.clear();
    ((ArrayAdapter<Show>)this.getAdapter()).notifyDataSetChanged();
    _onLoadedListener.loadFailed();
  }

  public List<Show> getShows() {
    return _shows;
  }

  public void setShows(List<Show> shows) {
    // The reference is kept, not copied, and the adapter's observers are notified of the new
    // contents.
    _shows = shows;
    ((ArrayAdapter<Show>)this.getAdapter()).notifyDataSetChanged();
  }
}
