/*
 * Shows a list of shows, fed either from shows passed in the launching intent, from a list kept
 * across a configuration change, or by a background load that adds each show as it arrives.
 * `_shows` is the backing list of `ShowsAdapter`, which is wrapped by a `ThumbnailAdapter`, so
 * adding to the list and calling `refreshData` redraws the rows. While loading, the adapter
 * appends one disabled loading row, and a failed load clears the list and offers a retry dialog.
 * Tapping a show opens its episode list. When ads are enabled, `onCreate` sets the ad server
 * settings before requesting a banner, which is added to the root layout once the request
 * completes.
 */
package com.eldalia.android.revision3.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.flurry.android.FlurryAgent;
import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.eldalia.android.greenmonster.API;
import com.eldalia.android.greenmonster.ErrorDialog;
import com.eldalia.android.greenmonster.ShowApplication;
import com.eldalia.android.greenmonster.activity.AbstractChromeCastListActivity;
import com.eldalia.android.greenmonster.model.Show;
import com.eldalia.android.greenmonster.util.IOperationResult;
import com.eldalia.android.greenmonster.util.IProgressListener;
import com.eldalia.android.greenmonster.view.wrappers.LoadingCellWrapper;
import com.eldalia.android.greenmonster.view.wrappers.ThreePartCellWrapper;
import com.eldalia.android.revision3.R;

import java.util.ArrayList;
import java.util.List;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.utils.Logger;

public class ListShowsActivity extends AbstractChromeCastListActivity {

	private static final String LOG_TAG = ListShowsActivity.class.getSimpleName();

	public static final String PARAM_MODE = "mode";
	public static final String PARAM_SHOWS = "shows";

	static final int DIALOG_NETWORK_ERROR = 0;

	/**
	 * Shared with `ShowsAdapter` as its backing list. It is filled one show at a time by
	 * `LoadShowsTask`, emptied by `showsFailed` and returned for retention across configuration
	 * changes.
	 */
	private List<Show> _shows = null;
	private ThumbnailAdapter _thumbnailAdapter = null;
	/**
	 * When true, the adapter reports one extra row after the shows and draws it as the loading
	 * cell.
	 */
	private boolean _showLoadingCell = true;
	/**
	 * Set just before a `LoadShowsTask` starts and cleared in its `onPostExecute`, so at most one
	 * load runs from `onStart`.
	 */
	private boolean _loading = false;

	/**
	 * Recorded on item click and restored in `onResume`. A value of -1 means no row was clicked
	 * yet, so nothing is restored.
	 */
	private int _scrollIndex = -1;
	private int _scrollTop = -1;

	private ListView list;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.list_shows);

		// Any environment value other than "production" selects the second server, network and
		// profile. These fields must be set here, before `requestAds` runs at the end of
		// `onCreate`.
		if(getResources().getString(R.string.fwEnvironment).equals("production"))
		{
			serverUrl = "http://165a7.v.fwmrm.net";
			networkId = 91559;
			playerProfile = "ddn_androidphone_live";
		}
		else
		{
			serverUrl = "http://165a4.v.fwmrm.net";
			networkId = 91556;
			playerProfile = "ddn_androidphone_test";
		}
		Log.i("EurekaActivity", serverUrl);

		list = (ListView) findViewById(android.R.id.list);
		list.setItemsCanFocus(true);

		int titleResId = getMode() == Mode.CURRENT ? R.string.shows
				: R.string.archived_shows;

		// The title is upper-cased and the typeface span covers the whole text, from 0 to its
		// length.
		SpannableString title = new SpannableString(getResources().getString(titleResId).toUpperCase());
		title.setSpan(new TypefaceSpan(getString(R.string.gotham_medium)), 0, title.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(title);

		mMini = (MiniController) findViewById(R.id.miniController1);
		mVideoCastManager.addMiniController(mMini);

		list.setOnItemClickListener(this);

		ViewGroup container = (ViewGroup) findViewById(R.id.root);
		// `rootLayout` must be assigned before `requestAds`, because `onRequestComplete` adds the
		// ad view to it.
		rootLayout = (RelativeLayout) container.findViewById(R.id.rootShowsLayout);

		// `Boolean.valueOf` yields true only for "true" in any case, so any other resource value
		// leaves ads off.
		if (Boolean.valueOf(getResources().getString(R.string.enableAds))) requestAds();
	}

	/**
	 * Returns a value from 0 to `Integer.MAX_VALUE` - 1; for example, a random 0.5 gives
	 * floor(1073741823.5) = 1073741823. It is used as the random number passed with the site
	 * section.
	 */
	private int random()
	{
		return (int)Math.floor(Integer.MAX_VALUE * Math.random());
	}

	public void requestAds()
	{
		Logger.setLogLevel(2);
		// A null manager is only logged, and no ad request is made.
		adManager = AdManager.getInstance(getApplicationContext());
		if (null == adManager)
		{
			Log.i("EurekaActivity", "Failed to initialize AdManager");
		}
		else
		{
			adManager.setServer(serverUrl);
			adManager.setNetwork(networkId);
			adContext = adManager.newContext();

            adContext.addKeyValue("_fw_fss", "_fw_search");

            adConstants = adContext.getConstants();

            // Set profile
            adContext.setProfile(playerProfile, null, null, null);

            // Set site section
            adContext.setSiteSection(siteSectionId + "/shows/", random(), networkId, adConstants.ID_TYPE_CUSTOM(), 0);

            // Add and set site section non-temporal slots
            adContext.addSiteSectionNonTemporalSlot(this.customId, null, 320,50, null, false,  null, null, 0, "640,100");

            adContext.setActivity(this);
            // The completion listener is registered before the request is submitted, so the
            // completion event has a handler when it fires.
            IEventListener requestCompleteListener = new IEventListener() {
                public void run(IEvent event) {
                    onRequestComplete(event);
                }
            };
            adContext.addEventListener(adConstants.EVENT_REQUEST_COMPLETE(), requestCompleteListener);
            // Submit request
            adContext.submitRequest(10.0);
		}
	}

    /**
     * Looks up the slot by the same `customId` that was registered as the non-temporal slot. With
     * no such slot nothing is shown. The view change is posted to `rootLayout`, so it runs on the
     * UI thread whichever thread delivers the event, and the slot view is added wrap-content,
     * centered horizontally, then played.
     */
    public void onRequestComplete(IEvent e)
    {
        Log.i("EurekaActivity", "onRequestComplete: request completed. site section non-temporal slots: " + ((adContext.getSiteSectionNonTemporalSlots().size())));
        nslot = adContext.getSlotByCustomId(customId);
        if (null != nslot)
        {
            rootLayout.post(new Runnable()
            {
                public void run()
                {
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    p.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    rootLayout.addView(nslot.getBase(), p);
                    nslot.play();
                }
            });
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getResources().getString(
				R.string.flurry_key));

		// The current field wins, then the retained instance, then the shows passed in the intent.
		_shows = _shows != null ? _shows : (List<Show>) getLastNonConfigurationInstance();

		if(_shows == null) {
			Parcelable[] parcelables = getPassedInShows();

			// An empty passed-in array is treated like none, which leads to a load.
			if(parcelables != null && parcelables.length > 0) {
				_shows = new ArrayList<Show>();
				for(Parcelable p : parcelables)
					_shows.add((Show)p);
			}
		}

		// For example, a retained but empty list still triggers a load, and that same list object
		// is reused.
		boolean loadData = _shows == null || _shows.size() == 0;
		if(loadData) {
			// The existing list object is kept because an adapter created earlier already holds it
			// as its backing list.
			_shows = _shows != null ? _shows : new ArrayList<Show>();
			_showLoadingCell = true;

			// A load still running when the screen comes back fills the same list; a second one
			// would add every show twice.
			if (!_loading) {
				_loading = true;
				Log.d(LOG_TAG, " >> calling execute on LoadShowsTask " + System.currentTimeMillis());
				new LoadShowsTask().execute();
			}
		} else {
			_showLoadingCell = false;
		}

		// Built once and only after `_shows` is non-null, since `ShowsAdapter` takes `_shows` as
		// its backing list at construction.
		if (_thumbnailAdapter == null) {
			_thumbnailAdapter = new ThumbnailAdapter(this, new ShowsAdapter(),
					((ShowApplication) getApplication()).getCache(),
					ThreePartCellWrapper.IMAGE_IDS);
		}

		list.setAdapter(_thumbnailAdapter);
	}

	@Override
	public void handleActionBarButtonClicked() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (_scrollIndex >= 0) {
			list.setSelectionFromTop(_scrollIndex, _scrollTop);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Stops the ad slot only if an ad request completed with a matching slot.
		_thumbnailAdapter.close();
		if(nslot != null) nslot.stop();
	}

	@Override
	public Object getLastCustomNonConfigurationInstance() {
		return _shows;
	}

	/**
	 * Dropping the loading cell lowers the adapter count by one before the refresh.
	 */
	private void showsLoaded() {

		_showLoadingCell = false;
		refreshData();
	}

	private void showsFailed() {

		// Shows published before the failure are dropped, so trying again loads them all.
		_shows.clear();
		refreshData();
		// The dialog is shown only while the activity is not finishing and still has a window.
		if (!isFinishing() && getWindow() != null) {
			showDialog(DIALOG_NETWORK_ERROR);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only `DIALOG_NETWORK_ERROR` builds a dialog; other ids return null.
		Dialog result = null;

		switch (id) {
		case DIALOG_NETWORK_ERROR:
			View.OnClickListener tryAgainListener = new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(DIALOG_NETWORK_ERROR);
					// Retrying re-runs `onStart`. Because `showsFailed` emptied `_shows` and
					// `onPostExecute` already cleared `_loading`, this starts a fresh load.
					onStart();
				}
			};

			View.OnClickListener quitListener = new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(DIALOG_NETWORK_ERROR);
					finish();
				}
			};

			ErrorDialog ed = ErrorDialog.create(this, quitListener, tryAgainListener);
			ed.setQuitText(getString(R.string.nevermind));

			result = ed;
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * Notifies the adapter currently set on the list, so rows redraw after `_shows` or
	 * `_showLoadingCell` changes.
	 */
	private void refreshData() {
		try {
			((ThumbnailAdapter)list.getAdapter()).notifyDataSetChanged();
		} catch (ClassCastException e) {
			Log.i("TAG", "commonsware thumbnail adapter");
		}
	}

	/**
	 * The clicked position and the row's top offset are saved for `onResume`. Positions past the
	 * shows, such as the loading row, open nothing. The episode screen receives the `BY_SHOW`
	 * mode, the show and its small logo URL.
	 */
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		_scrollIndex = position;
		_scrollTop = v.getTop();
		if(position < _shows.size()) {
			Object selected = _shows.get(position);
			if (selected instanceof Show) {
				Intent intent = new Intent();
				intent.setClass(this, ListEpisodesActivity.class);
				intent.putExtra("mode", (Parcelable) ListEpisodesActivity.Mode.BY_SHOW);
				intent.putExtra("show", _shows.get(position));
				intent.putExtra("mini_logo_url", _shows.get(position).getImageUrls().get(Show.Image.SMALL_LOGO));

				startActivity(intent);
			}
		}
	}

	/**
	 * A missing intent, missing extras or missing mode extra all fall back to `CURRENT`.
	 */
	private Mode getMode() {
		Intent intent = getIntent();
		if (intent == null) {
			return Mode.CURRENT;
		}

		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return Mode.CURRENT;
		}
		return bundle.getParcelable(PARAM_MODE) == null ? Mode.CURRENT
				: (Mode) bundle.getParcelable(PARAM_MODE);
	}

	private Parcelable[] getPassedInShows() {
		Intent intent = getIntent();

		// Returns null when there is no intent or no extras, and otherwise whatever array the
		// `PARAM_SHOWS` extra holds.
		return intent == null || intent.getExtras() == null ? null : intent.getExtras().getParcelableArray(
				PARAM_SHOWS);
	}

	/**
	 * Parcels as the constant's name. `createFromParcel` maps the name back with `valueOf`, so the
	 * written string must match a constant.
	 */
	public enum Mode implements Parcelable {

		CURRENT, ARCHIVED;

		public static final Parcelable.Creator<Mode> CREATOR = new Parcelable.Creator<Mode>() {
			public Mode[] newArray(int size) {
				return (new Mode[size]);
			}

			public Mode createFromParcel(Parcel parcel) {
				return Mode.valueOf(parcel.readString());
			}
		};

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(toString());
		}
	}

	/**
	 * `doInBackground` ignores its parameters and reads the mode from the intent. The progress
	 * listener forwards each show to `publishProgress`, which hands it to `onProgressUpdate`,
	 * where the list is changed and redrawn.
	 */
	private final class LoadShowsTask extends
			AsyncTaskEx<ListShowsActivity.Mode, Show, IOperationResult> {

		@Override
		protected IOperationResult doInBackground(Mode... params) {

			IProgressListener<Show> progressListener = new IProgressListener<Show>() {

				public void publishProgress(Show show) {
					LoadShowsTask.this.publishProgress(show);
				}
			};

			if (getMode() == Mode.ARCHIVED) {
				return API.get().getArchivedShows(progressListener);
			}

			return API.get().getCurrentShows(progressListener);
		}

		@Override
		protected void onProgressUpdate(Show... values) {
			// Each publish carries a single show, so only the first value is read.
			_shows.add(values[0]);
			refreshData();
		}

		@Override
		protected void onPostExecute(IOperationResult result) {
			// Cleared before branching, so the retry started from the failure dialog is not
			// blocked by the guard in `onStart`.
			_loading = false;
			if (result.isGood()) {
				showsLoaded();
			} else {
				showsFailed();
			}
		}
	}

	/**
	 * Makes the row's main view focusable and clickable. Its clicks are forwarded to
	 * `list.performItemClick` with the position and id captured when the wrapper was built, which
	 * ends in `onItemClick`.
	 */
	private final class ShowEntryWrapper extends ThreePartCellWrapper {

		private int _position;
		private long _id;

		private ShowEntryWrapper(View base, final int position, final long id) {
			super(base);

			_position = position;
			_id = id;

			View main = base.findViewById(R.id.main);
			main.setFocusable(true);
			main.setClickable(true);

			main.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					list.performItemClick(v, _position, _id);
				}
			});
		}

		/**
		 * Fills the row with the show's logo URL, for asynchronous loading, plus its name and
		 * tagline.
		 */
		private void populateFrom(Show show) {

			getShadow().setAsyncImageUrl(show.getImageUrls().get(Show.Image.LOGO));
			getTitle().setText(show.getName());
			getSubtitle().setText(show.getTagline());
		}
	}

	private final class ShowsAdapter extends ArrayAdapter<Show> {

		public ShowsAdapter() {
			super(ListShowsActivity.this, 0, _shows);
		}

		@Override
		public int getCount() {
			// For example, 3 shows while loading gives a count of 4, and the fourth row is the
			// loading cell.
			return _shows.size() + (_showLoadingCell ? 1 : 0);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only rows that hold a show are enabled; the loading row and an empty list have none
			// enabled.
			return _shows.size() > 0 && position < _shows.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			Activity activity = (Activity) getContext();
			LayoutInflater inflater = activity.getLayoutInflater();
			View rowView = convertView;
			int rowViewId = -1;

			// A recycled view is reused only when its view id equals the layout resource id.
			// Otherwise a new row is inflated and its wrapper is stored in the tag.
			if (rowView != null)
			{
				rowViewId = rowView.getId();
			}

			if (position < _shows.size())
			{
				int layoutResourceId = R.layout.row_show;
				ShowEntryWrapper wrapper = null;

				if (rowView == null || rowViewId != layoutResourceId)
				{
					rowView = inflater.inflate(layoutResourceId, null);
					wrapper = new ShowEntryWrapper(rowView, position,
							getItemId(position));
					rowView.setTag(wrapper);
				}
				else {
					wrapper = (ShowEntryWrapper) rowView.getTag();
				}

				Show show = getItem(position);
				wrapper.populateFrom(show);
			}
			else if (position == _shows.size() && _showLoadingCell)
			{
				if (_showLoadingCell)
				{
					int layoutResourceId = R.layout.row_loading;
					LoadingCellWrapper wrapper = null;

					if (rowView == null || rowViewId != layoutResourceId) {
						rowView = inflater.inflate(layoutResourceId, null);
						wrapper = new LoadingCellWrapper(rowView);
						rowView.setTag(wrapper);
					}
					else {
						wrapper = (LoadingCellWrapper) rowView.getTag();
					}

					// The loading text is the loading format string filled with the "shows"
					// string.
					wrapper.getText().setText(String.format(getString(R.string.loading_with_params), getString(R.string.shows)));
				}
			}

			else
				Log.e(LOG_TAG, "asked for unknown row! position="
						+ position + ", _shows.size()=" + _shows.size()
						+ ", _showLoadingCell=" + _showLoadingCell);

			return rowView;
		}
	}

	/**
	 * Used both to register the non-temporal slot and to find it again in `onRequestComplete`.
	 */
	private String customId = "nontemporal-slot-landscape";
	private String siteSectionId = "rev3androidphoneapp";

	private String serverUrl;
	private int networkId;
	private String playerProfile;

	private RelativeLayout rootLayout;
	private IAdContext adContext;
	private IAdManager adManager;
	private IConstants adConstants;
	private List<ISlot> fwPrerollSlots;
	private static String fwVideoAssetId = "fw_simple_tutorial_asset";
	/**
	 * Set when an ad request completes, and stopped in `onDestroy` if present.
	 */
	ISlot nslot;

}
