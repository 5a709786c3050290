/*
 * Shows episodes in a list with a fixed heading row, fetching further pages as the user scrolls to
 * the end. onStart picks the starting list from the field, the retained instance or the launch
 * intent's extras, then wraps an EndlessAdapter, built on an ArrayAdapter backed by that same
 * list, in a ThumbnailAdapter. cacheInBackground fetches the page at offset _episodes.size() into
 * a buffer, and appendCachedData moves it into the adapter, growing _episodes, and shows an error
 * dialog after a failure. onRetainNonConfigurationInstance hands the list over across
 * configuration changes, and tapping a row opens ViewEpisodeActivity with the episode and the mini
 * logo URL.
 */
package com.eldalia.android.greenmonster.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.flurry.android.FlurryAgent;
import com.eldalia.android.greenmonster.API;
import com.eldalia.android.greenmonster.ErrorDialog;
import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.ShowApplication;
import com.eldalia.android.greenmonster.model.Episode;
import com.eldalia.android.greenmonster.util.IOperationResult;
import com.eldalia.android.greenmonster.util.IPaginatedProgressListener;
import com.eldalia.android.greenmonster.view.Heading;
import com.eldalia.android.greenmonster.view.wrappers.ThreePartCellWrapper;

import java.util.ArrayList;
import java.util.List;

public class ListEpisodesActivity extends ListActivity {

    private static final String LOG_TAG = ListEpisodesActivity.class.getSimpleName();

    /** Parcelable so the mode can be passed in an intent */
    public enum Mode implements Parcelable {
        LATEST,
        FEATURED,
        BY_SHOW;

        /**
         * Recreates a Mode from its name written to a Parcel
         */
        public static final Parcelable.Creator<Mode> CREATOR = new Parcelable.Creator<Mode>() {
            @Override
            public Mode[] newArray(int size) {
                return new Mode[size];
            }

            @Override
            public Mode createFromParcel(Parcel source) {
                // The string is the constant name written by writeToParcel; a name that matches no
                // constant makes valueOf throw IllegalArgumentException.
                return Mode.valueOf(source.readString());
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Enum toString is not overridden, so the constant's name is written here.
            dest.writeString(this.toString());
        }
    }

    // page size for retrieving more episodes
    public static final int PAGE_SIZE = 10;
    public static final float TITLE_SIZE_DIP = 17;
    public static final float SHORT_TITLE_SIZE_DIP = 15;

    public static final String PARAM_MODE = "mode";
    public static final String PARAM_EPISODES = "episodes";
    public static final String PARAM_MINI_LOGO_URL = "mini_logo_url";
    public static final String PARAM_TOTAL = "total";
    public static final String PARAM_SHOW = "show";

    /**
     * Shared with the ArrayAdapter in EpisodesAdapter, so adding to that adapter grows this list;
     * its size is the next page offset.
     */
    private List<Episode> _episodes = null;
    private ThumbnailAdapter _thumbnailAdapter = null;
    /**
     * Server total count, or -1 until known; written by the background progress listener, so it is
     * volatile.
     */
    private volatile int _total = -1;
    private final Object _lock = new Object();

    /**
     * Last tapped list position and that row's top offset in pixels, reapplied in onResume so the
     * list returns to the same place.
     */
    private int _scrollIndex = -1;
    private int _scrollTop = -1;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Request the episodes list layout
        setContentView(R.layout.list_episodes);

        // ListActivity requires this layout to contain a ListView with the android.R.id.list id.
        ListView list = (ListView) findViewById(android.R.id.list);

        // Setup the header
        Heading heading = new Heading(this);
        heading.setTitle(getResources().getString(R.string.episodes).toUpperCase());
        // The header is not selectable, so list position 0 never reaches onListItemClick and
        // episode positions start at 1.
        list.addHeaderView(heading, null, false);
    }
    @SuppressWarnings("unchecked")
    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));

        // The field wins after a stop and restart; otherwise the list handed over by
        // onRetainNonConfigurationInstance is used, or null.
        _episodes = _episodes != null ? _episodes : (List<Episode>) getLastNonConfigurationInstance();

        if (_episodes == null) {
            Parcelable[] parcels = getPassedInEpisodes();
            // An empty extra array counts as no extra, so loading starts at offset 0.
            if (parcels != null && parcels.length > 0) {
                _episodes = new ArrayList<Episode>();
                for (Parcelable parcel: parcels) {
                    _episodes.add((Episode) parcel);
                }
                // Set only together with passed-in episodes, since their count is compared against
                // this total.
                _total = getTotal();
            }
        }

        // If episodes are still not set up, create a new empty array
        if (_episodes == null || _episodes.size() == 0) {
            // An empty list is kept, as the adapter wraps it; _episodes is never null from here on.
            _episodes = _episodes != null ? _episodes : new ArrayList<Episode>();
        }

        // Created only once, so later onStart calls keep the same adapter over the same list.
        if (_thumbnailAdapter == null) {
            _thumbnailAdapter = new ThumbnailAdapter(this,
                new EpisodesAdapter(), ((ShowApplication) this.getApplication()).getCache(),
                ThreePartCellWrapper.IMAGE_IDS);
        }

        setListAdapter(_thumbnailAdapter);
    }
    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }
    @Override
    protected void onResume() {
        super.onResume();

        if (_scrollIndex >= 0) {
            // Restores both the row and its pixel offset from the top, so the tapped row appears
            // where it was.
            getListView().setSelectionFromTop(_scrollIndex, _scrollTop);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // onStart always runs before onDestroy, so the adapter exists here.
        _thumbnailAdapter.close();
    }

    //  Activity Callbacks ////////////////////////////////////////////////////////////////////////
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Passes the loaded episodes to the next instance after a configuration change, so onStart
        // there can skip reloading them.
        return _episodes;
    }
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        _scrollIndex = position;
        // The row's top edge is saved with its position for setSelectionFromTop in onResume.
        _scrollTop = v.getTop();

        // Check to see that we are the last item not selected
        if (position < _episodes.size() + 1) {
            // Get the selected episode
            Episode selectedEpisode = _episodes.get(position - 1);

            // Pass int he episode and show the episode activity
            Intent i = new Intent();
            // The list position counts the header row, so episode index is position - 1; for
            // example, with 10 episodes, position 10 opens index 9, and position 11, the loading
            // row, fails the check and does nothing.
            i.setClass(this, ViewEpisodeActivity.class);
            i.putExtra("episode", selectedEpisode);
            // Passes on the mini logo URL this activity received, or null if it had none.
            i.putExtra("mini_logo_url", getMiniLogoUrl());
            startActivity(i);
        }
    }

    //  Private Methods ///////////////////////////////////////////////////////////////////////////
    private Parcelable[] getPassedInEpisodes() {
        Intent i =  getIntent();

        return (i == null) ? null : i.getParcelableArrayExtra(PARAM_EPISODES);
    }
    private int getTotal() {
        Intent i =  getIntent();

        // A missing total key gives 0 from getInt, which makes each fetch count as the last page.
        return (i == null) ? -1 : i.getExtras().getInt(PARAM_TOTAL);
    }
    private String getMiniLogoUrl() {
        Intent i =  getIntent();

        // Read on each tap and forwarded with the chosen episode.
        return (i == null) ? null : i.getStringExtra(PARAM_MINI_LOGO_URL);
    }

    //  Dialogs ///////////////////////////////////////////////////////////////////////////////////
    static final int DIALOG_NETWORK_ERROR = 0;
    /**
     * This id is the one appendCachedData shows after a failed fetch.
     */
    @SuppressWarnings("unused")
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        switch (id) {
            case DIALOG_NETWORK_ERROR: {
                // Quitting closes the dialog and finishes the activity.
                View.OnClickListener quitListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(DIALOG_NETWORK_ERROR);
                        finish();
                    }
                };
                // No retry handler is given, so only the quit action is wired.
                ErrorDialog ed = ErrorDialog.create(this, quitListener, null); // event handler
                                                                               // for retry button
                ed.setQuitText(getString(R.string.get_me_out_of_here));
                result = ed;
                break;
            }

        }

        // Unknown ids give null.
        return result;
    }

    //  Utilities /////////////////////////////////////////////////////////////////////////////////
    private final class EpisodeEntryWrapper extends ThreePartCellWrapper {
        private EpisodeEntryWrapper(View baseView) {
            super(baseView);
        }

        /**
         * Hides the loading box, shows the content box, sets the MINI image URL and sets the title
         * size in dp so it scales with screen density.
         */
        private void populateFrom(Episode episode) {
            // Update the progress elements
            getLoading().setVisibility(View.GONE);
            getMain().setVisibility(View.VISIBLE);

            String imageUrl = episode.getImageUrls().get(Episode.Image.MINI);
            // getShadow is not null-checked here, so this row layout must contain the shadow image
            // view.
            getShadow().setAsyncImageUrl(imageUrl);

            // Use dp instead of pixels
            getTitle().setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_SIZE_DIP);
            getTitle().setText(episode.getName());
        }
    }
    /**
     * Adds a loading row after the last episode; when it appears, the next page is fetched in the
     * background and appended on the main thread.
     */
    private class EpisodesAdapter extends EndlessAdapter {
        /**
         * Episodes of the current fetch; filled by the listener off the main thread and drained by
         * appendCachedData, both under _loadingLock.
         */
        private List<Episode> _loadingEpisodes = new ArrayList<Episode>();
        private Object _loadingLock = new Object();

        /**
         * Set after a failed fetch and read by appendCachedData to show the error dialog.
         */
        private boolean _isError = false;
        private Object _errorLock = new Object();

        public EpisodesAdapter() {
            // The ArrayAdapter wraps _episodes directly, so the activity's list and the adapter
            // stay in step.
            super(new ArrayAdapter<Episode>(ListEpisodesActivity.this, R.layout.row_episode, R.id.title, ListEpisodesActivity.this._episodes));
        }

        /**
         * Builds the loading row: content box hidden, loading box shown with a formatted message,
         * wrapper stored as the tag for rebindPendingView.
         */
        @Override
        protected View getPendingView(ViewGroup parent) {
            // Grab an inflator
            LayoutInflater inflater = getLayoutInflater();

            // Inflate the episode cell layout
            View row = inflater.inflate(R.layout.row_episode, null);

            // Create the wrapper, set the tag for the row
            final EpisodeEntryWrapper wrapper = new EpisodeEntryWrapper(row);
            row.setTag(wrapper);

            // Episode box
            wrapper.getMain().setVisibility(View.GONE);
            wrapper.getLoading().setVisibility(View.VISIBLE);
            wrapper.getLoadingText().setText(String.format(getString(R.string.loading_with_params),
                getString(R.string.episodes)));

            Log.d(getClass().getSimpleName(), "getPendingView()");

            return row;
        }
        @Override
        protected void rebindPendingView(int position, View row) {
            // Only a row tagged with an EpisodeEntryWrapper can be filled; anything else is logged
            // and skipped.
            if (row == null || row.getTag() == null || !(row.getTag() instanceof EpisodeEntryWrapper)) {
                Log.e(getClass().getSimpleName(), "rebindPendingView() for " + row + " --> tag is not right");
                return;
            }

            // Returns focus to the list, which the loading row may have held.
            getListView().requestFocus();

            EpisodeEntryWrapper wrapper = (EpisodeEntryWrapper) row.getTag();
            // Positions here are adapter positions without the header, so they compare directly
            // with _episodes.size().
            if (position < _episodes.size()) {

                Episode episode = (Episode) getItem(position);
                wrapper.populateFrom(episode);

                // Process it
                Log.d(getClass().getSimpleName(), "rebindPendingView --> position("
                    + position + ") < _episodes.size()(" + _episodes.size()
                    + ") so processing view " + row);
                // The row was not built by the ThumbnailAdapter's getView, so its images are
                // queued explicitly.
                _thumbnailAdapter.processView(row);
            }
            else {
                Log.e(getClass().getSimpleName(), "rebindPendingView --> asked for episode at invalid position "
                    + position);
                // No episode exists at this position, so the loading box is hidden rather than
                // left spinning.
                wrapper.getLoading().setVisibility(View.GONE);
            }
        }
        /**
         * Fetches one page and returns true while more pages remain, keeping the loading row at
         * the end.
         */
        @Override
        protected boolean cacheInBackground() {
            // Collects episodes and the server total as getShowEpisodes reports them.
            IPaginatedProgressListener<Episode> listener = new IPaginatedProgressListener<Episode>() {
                @Override
                public void publishProgress(Episode value) {
                    // Make sure we synchronize while adding
                    synchronized (_loadingLock) {
                        _loadingEpisodes.add(value);
                    }
                }
                @Override
                public void setTotal(int total) {
                    _total = total;
                }
            };

            // Get offset
            int offset;
            // The list size is the number of episodes already appended, which is the offset for
            // the next page.
            synchronized (_lock) {
                offset = _episodes.size();
            }

            // Get the loading list size
            int loadingSize;
            synchronized (_loadingLock) {
                loadingSize = _loadingEpisodes.size();
            }

            // Get the next 10 videos
            IOperationResult result =
                API.get().getShowEpisodes(listener, offset, PAGE_SIZE);

            // Keep track of error condition
            if (result == null || !result.isGood()) {
                synchronized (_errorLock) {
                    _isError = true;
                }
            }

            // For example, with _total 25, offset 20 and nothing buffered, 20 >= 25 is false and
            // another page is requested; while _total is -1, any offset counts as the last page.
            boolean isLastPage = (offset + loadingSize) >= _total;
            // A failed request ends loading too, so the error is not requested and shown again.
            return (!isLastPage && result != null && result.isGood());
        }
        /**
         * Runs on the main thread after cacheInBackground, moving the buffered page into the
         * adapter and then reporting errors.
         */
        @Override
        protected void appendCachedData() {
            // Synchronize while getting wrapped adapter
            synchronized (_loadingLock) {
                @SuppressWarnings("unchecked")
                ArrayAdapter<Episode> episodesAdapter = (ArrayAdapter<Episode>) getWrappedAdapter();
                for (Episode episode: _loadingEpisodes) {
                    episodesAdapter.add(episode);
                }
                // Clearing under the same lock keeps an episode published during the copy from
                // being lost or added twice.
                episodesAdapter.notifyDataSetChanged();
                _loadingEpisodes.clear();
            }

            // Check the error flag
            synchronized (_errorLock) {
                // Display an error if one occurred
                if (_isError && !isFinishing() && getWindow() != null) {
                    // A dialog needs a live window, so it is skipped while finishing or when there
                    // is no window.
                    showDialog(DIALOG_NETWORK_ERROR);
                }
            }
        }

        /**
         * Reuses convertView with its tagged wrapper, or inflates a new row and tags it.
         */
        @Override
        protected View createView(int position, View convertView, ViewGroup parent) {
            // Start with the convert view
            View row = convertView;

            // If convert view is null, we need to create it
            if (row == null) {
                // Grab an inflator
                LayoutInflater inflater = getLayoutInflater();

                // Inflate the episode cell layout
                row = inflater.inflate(R.layout.row_episode, null);

                // Create the wrapper, set the tag for the row
                EpisodeEntryWrapper wrapper = new EpisodeEntryWrapper(row);
                row.setTag(wrapper);
            }

            // Get the tag
            EpisodeEntryWrapper wrapper = (EpisodeEntryWrapper) row.getTag();
            // A position past the list is only logged, and the row keeps its previous content.
            if (position < _episodes.size()) {

                Episode episode = (Episode) getItem(position);
                wrapper.populateFrom(episode);
            }
            else {
                Log.e(LOG_TAG, "createView --> asked for episode at invalid position " + position);
            }

            return row;
        }

        /**
         * The loading row is not clickable, so not all items are enabled.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
        /**
         * Only episode rows are enabled; the loading row at _episodes.size() is not.
         */
        @Override
        public boolean isEnabled(int position) {
            return position < _episodes.size();
        }
    }
}
