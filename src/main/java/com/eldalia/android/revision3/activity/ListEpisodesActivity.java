/*
 * Shows a paged list of episodes for one show, the featured set or the latest set, chosen by the
 * mode extra, with a banner ad slot and a cast mini controller. The first episodes come from a
 * previous instance or the intent extras. Later pages of PAGE_SIZE are fetched in the background
 * by EpisodesAdapter, an EndlessAdapter wrapped in a ThumbnailAdapter that loads row images. The
 * ArrayAdapter inside is backed directly by _episodes, so appended pages grow that list, and the
 * size checks in the adapter, the click handler and isEnabled all read the same state.
 */
package com.eldalia.android.revision3.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.flurry.android.FlurryAgent;
import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.eldalia.android.greenmonster.API;
import com.eldalia.android.greenmonster.ErrorDialog;
import com.eldalia.android.greenmonster.ImageFetcher;
import com.eldalia.android.greenmonster.ShowApplication;
import com.eldalia.android.greenmonster.activity.AbstractChromeCastListActivity;
import com.eldalia.android.greenmonster.activity.ViewEpisodeActivity;
import com.eldalia.android.greenmonster.model.Episode;
import com.eldalia.android.greenmonster.model.Show;
import com.eldalia.android.greenmonster.util.IOperationResult;
import com.eldalia.android.greenmonster.util.IPaginatedProgressListener;
import com.eldalia.android.greenmonster.view.wrappers.ThreePartCellWrapper;
import com.eldalia.android.revision3.R;

import java.net.MalformedURLException;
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

public class ListEpisodesActivity extends AbstractChromeCastListActivity {
	/**
	 * Intent extra keys read by the getters near the end of the class; PARAM_MINI_LOGO_URL is also
	 * passed on to ViewEpisodeActivity.
	 */
	public static final String PARAM_EPISODES = "episodes";
	public static final String PARAM_TOTAL = "total";
	public static final String PARAM_SHOW = "show";
	public static final String PARAM_MODE = "mode";
	public static final String PARAM_MINI_LOGO_URL = "mini_logo_url";

	public static final float TITLE_SIZE_DIP = 17.0f;
	public static final float SHORT_TITLE_SIZE_DIP = 15.0f;
	public static final int PAGE_SIZE = 10;

	private static final String LOG_TAG = ListEpisodesActivity.class.getSimpleName();

	static final int DIALOG_NETWORK_ERROR = 0 ;

    private IAdManager adManager;
    private IAdContext adContext;
    private IConstants adConstants;
    private int networkId;
    private String serverUrl;
    private static String fwVideoAssetId = "fw_simple_tutorial_asset";
    private String playerProfile;
    private List<ISlot> fwPrerollSlots;
    ISlot nslot;
    private String customId = "nontemporal-slot-landscape";
    private String siteSectionId = "rev3androidphoneapp";
    private RelativeLayout rootLayout;
    private ListView list;
    
	private List<Episode> _episodes = null;
	private ThumbnailAdapter _thumbnailAdapter = null;
	/**
	 * Stays -1 until the intent or the API reports a count. While it is -1, cacheInBackground's
	 * comparison is false, so no further page is requested. It is volatile because setTotal writes
	 * it on the background loading thread.
	 */
	private volatile int _total = -1;
	private final Object _lock = new Object();
	/**
	 * -1 means no row has been tapped yet; onItemClick sets both values and onResume restores
	 * them.
	 */
	private int _scrollIndex = -1;
	private int _scrollTop = -1;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

        setContentView(R.layout.list_episodes);
        
        // The resource string picks between two ad server, network and profile sets; any value
        // other than "production" falls through to the test set.
        if ((getResources().getString(R.string.fwEnvironment)).equals("production")) {
            Log.i("fwads", "running production ads");
            serverUrl = "http://165a7.v.fwmrm.net";
            networkId = 91559;
            playerProfile = "ddn_androidphone_live";
        } else {
            Log.i("fwads", "running test ads");
            serverUrl = "http://165a4.v.fwmrm.net";
            networkId = 91556;
            playerProfile = "ddn_androidphone_test";
        }
        
        list = (ListView) findViewById(android.R.id.list);

		String title;
		// A missing mode extra yields null, which matches none of the three branches and gives the
		// plain upper-cased "episodes" title.
		if (getMode() == Mode.BY_SHOW) {
			title = getShow().getName().toUpperCase() + " " + getResources().getString(R.string.episodes).toUpperCase();
		} else if (getMode() == Mode.FEATURED) {
			title = getResources().getString(R.string.featured_episodes).toUpperCase();
		} else if (getMode() == Mode.LATEST) {
			title = getResources().getString(R.string.latest_episodes).toUpperCase();
		} else {
			title = getResources().getString(R.string.episodes).toUpperCase();
		}

		String miniLogoUrl = getMiniLogoUrl();
		
		mMini = (MiniController)findViewById(R.id.miniController1);
        mVideoCastManager.addMiniController(mMini);
        
		SpannableString spannable = new SpannableString(title);
		spannable.setSpan(
				new TypefaceSpan(getString(R.string.gotham_medium)), 0, spannable.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(spannable);

		// The home icon stays hidden until the logo arrives, and is then shown with the loaded
		// drawable. If the load fails, it stays hidden.
		if (miniLogoUrl != null) {
            try {
            	getActionBar().setDisplayUseLogoEnabled(false);
            	getActionBar().setDisplayShowHomeEnabled(false);

            	ImageFetcher.getInstance().loadImage(miniLogoUrl, new ImageFetcher.ImageLoadedListener() {
                    @Override
                    public void imageLoaded(BitmapDrawable imageDrawable) {
                        Log.i("EurekaActivity", "Loading bitmap drawable");
                        ListEpisodesActivity.this.getActionBar().setDisplayShowHomeEnabled(true);
                        ListEpisodesActivity.this.getActionBar().setIcon(imageDrawable);
                    }

                    @Override
                    public void imageFailed() {
                        Log.i("EurekaActivity", "FAILED");
                    }
                });
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        ViewGroup rootView = (ViewGroup) findViewById(R.id.root);
        list.setOnItemClickListener(this);
        
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rootLayout);

        // Boolean.valueOf returns true only for a case-insensitive "true", so any other resource
        // value leaves ads off.
        if (Boolean.valueOf(getResources().getString(R.string.enableAds))) {
        	requestAds();
        }
	}
	
	/**
	 * Math.random is in [0,1), so the floored product runs from 0 to Integer.MAX_VALUE - 1 and is
	 * never negative; each ad request gets a fresh value.
	 */
	private int random() {
        return (int)(Math.floor(Math.random() * Integer.MAX_VALUE));
    }
	
	/**
	 * Server and network must be set on the manager before newContext. Every context setting and
	 * the completion listener are in place before submitRequest, so the completion event has a
	 * receiver. For a show named "Tech News", the site section becomes siteSectionId +
	 * "/shows/tech news"; with no show it ends in "/shows/".
	 */
	public void requestAds() {
        Logger.setLogLevel(2);
        // create AdManager
        adManager = AdManager.getInstance(getApplicationContext());
        if (adManager == null) {
            Log.i("EurekaActivity", "Failed to initialize AdManager");
        } else {
            adManager.setServer(serverUrl);
            adManager.setNetwork(networkId);

            // create AdContext
            adContext = adManager.newContext();
            adContext.addKeyValue("_fw_fss", "_fw_search");
            adConstants = adContext.getConstants();
            adContext.setProfile(playerProfile, null, null, null);
            adContext.setSiteSection(siteSectionId + "/shows/" + (ListEpisodesActivity.this.getShow() == null ? "" : ListEpisodesActivity.this.getShow().getName().toLowerCase()), 
            		random(), networkId, adConstants.ID_TYPE_CUSTOM(), 0);
            
            adContext.addSiteSectionNonTemporalSlot(customId, null, 320, 50, null, false, null, null, 0, "640,100");

            adContext.setActivity(this);

            IEventListener myRequestCompleteListener = new IEventListener() {
                @Override
                public void run(IEvent e) {
                    ListEpisodesActivity.this.onRequestComplete(e);
                }
            };
            adContext.addEventListener(adConstants.EVENT_REQUEST_COMPLETE(), myRequestCompleteListener);

            adContext.submitRequest(10.0);
        }
	}
	
	/**
	 * Looks up the non-temporal slot registered in requestAds by customId. Adding its view is
	 * posted to rootLayout so the view work runs on the UI thread, whatever thread delivers the
	 * event. The slot is stored in nslot so onDestroy can stop it.
	 */
	public void onRequestComplete(IEvent e) {
        Log.i("EurekaActivity", "onRequestComplete: request completed. site section non-temporal slots: " + adContext.getSiteSectionNonTemporalSlots().size());

        nslot = adContext.getSlotByCustomId(customId);
        if (nslot != null) {
        	rootLayout.post(new Runnable() {
        		@Override 
        		public void run()
        		{
        			RelativeLayout.LayoutParams slotParams = new RelativeLayout.LayoutParams(
        					RelativeLayout.LayoutParams.WRAP_CONTENT,
        					RelativeLayout.LayoutParams.WRAP_CONTENT);
        			slotParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        			rootLayout.addView(nslot.getBase(), slotParams);
        			nslot.play();
        		}
        	});
        }
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
		
		// Episodes are chosen in order: those this instance already holds (onStart runs again
		// after onStop), then the list handed over by onRetainCustomNonConfigurationInstance, then
		// the intent's parcelable array. _total is taken from the intent only in the last case.
		_episodes = _episodes != null ? _episodes : (List<Episode>)getLastCustomNonConfigurationInstance();
		if (_episodes == null) {
			Parcelable[] episodes = getPassedInEpisodes();
			if (episodes != null && episodes.length > 0) {
				_episodes = new ArrayList<Episode>();
				for (Parcelable episode : episodes) {
					_episodes.add((Episode)episode);
				}
				_total = getTotal();
			}
		}

		// Only a null list is replaced here; an empty list is kept. Either way, EpisodesAdapter
		// starts with nothing and fetches the first page itself.
		if (_episodes == null || _episodes.size() == 0) {
			_episodes = _episodes != null ? _episodes : new ArrayList<Episode>();
		}

		// The adapter is built once and captures the current _episodes reference, so _episodes
		// must be settled above before this runs.
		if (_thumbnailAdapter == null) {
			_thumbnailAdapter = new ThumbnailAdapter(this, new EpisodesAdapter(),
					((ShowApplication)getApplication()).getCache(),
					ThreePartCellWrapper.IMAGE_IDS);
		}
		list.setAdapter(_thumbnailAdapter);
	}

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// Puts back the row and pixel offset recorded in onItemClick, so returning from an episode
    	// shows the list where it was left.
    	if (_scrollIndex >= 0) {
    		list.setSelectionFromTop(_scrollIndex, _scrollTop);
    	}
    }

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	_thumbnailAdapter.close();
        if (nslot != null)
        {
        	nslot.stop();
        }
    }
    
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// This hands a copy of the loaded episodes to the next instance after a configuration
		// change, so they are not fetched again; a page this instance still loads stays out of it.
		return new ArrayList<Episode>(_episodes);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id)
	{
		// The scroll position is saved even for the trailing loading row. Only indexes below
		// _episodes.size() open an episode, so the pending row does nothing.
		_scrollIndex = index;
		_scrollTop = view.getTop();
		if (index < _episodes.size()) {
			Episode episode = _episodes.get(index);
			Intent i = new Intent();
			i.setClass(this, ViewEpisodeActivity.class);
			i.putExtra("episode", episode);
			i.putExtra(PARAM_MINI_LOGO_URL, getMiniLogoUrl());
			startActivity(i);
		}
	}
	
	/**
	 * Parcels as its constant name and is read back with valueOf, so renaming a constant breaks
	 * parcels written with the old name, because valueOf throws on an unknown name.
	 */
	public enum Mode implements Parcelable {
		LATEST,
		FEATURED,
		BY_SHOW;
		
		public static final Parcelable.Creator<Mode> CREATOR = new Parcelable.Creator<Mode>() {
			@Override
			public Mode[] newArray(int size) {
				return new Mode[size];
			}

			@Override
			public Mode createFromParcel(Parcel source) {
				return Mode.valueOf(source.readString());
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(toString());
		}
	}

	@Override
	public void handleActionBarButtonClicked() {}
	
	private Parcelable[] getPassedInEpisodes() {
		Intent intent = getIntent();
		// Null when the activity has no intent or the extra is absent, which sends onStart to its
		// other sources.
		return intent == null ? null : intent.getExtras().getParcelableArray(PARAM_EPISODES);
	}
	
	private int getTotal() {
		Intent intent = getIntent();
		return intent == null ? -1 : intent.getExtras().getInt(PARAM_TOTAL);
	}

	private Show getShow() {
		Intent intent = getIntent();
		return intent == null ? null : (Show)intent.getExtras().getParcelable(PARAM_SHOW);
	}

	private Mode getMode() {
		Intent intent = getIntent();
		// A null intent defaults to BY_SHOW, but a missing extra yields null. Callers compare with
		// == and treat null as none of the modes.
		return intent == null ? Mode.BY_SHOW : (Mode)intent.getExtras().getParcelable(PARAM_MODE);
	}

	private String getMiniLogoUrl() {
		Intent intent = getIntent();
		return intent == null ? null : intent.getExtras().getString(PARAM_MINI_LOGO_URL);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NETWORK_ERROR:
			View.OnClickListener quitClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_NETWORK_ERROR);
					ListEpisodesActivity.this.finish();
				}

			};
			ErrorDialog ed = null;
			try {
				ed = ErrorDialog.create(this, quitClick, null);
			}
			catch(InflateException e) {
				Log.i("TAG", "most likely ran out of memory to decode an asset on the dialog");
			}
			if (ed != null) {
				ed.setQuitText(getString(R.string.get_me_out_of_here));
			}
			dialog = ed;
			break;
		}
		return dialog;
	}

	private final class EpisodeEntryWrapper extends ThreePartCellWrapper {
		private EpisodeEntryWrapper(View base) {
			super(base);
		}

		/**
		 * Switches the row from its loading state to content. In BY_SHOW mode, the title uses the
		 * larger size and the subtitle is left untouched, since every episode belongs to the same
		 * show. In the other modes, a smaller title sits above the show's name, or an empty
		 * subtitle when the name is missing.
		 */
		private void populateFrom(Episode episode) {
			getLoading().setVisibility(View.GONE);
			getMain().setVisibility(View.VISIBLE);

			getShadow().setAsyncImageUrl(episode.getImageUrls().get(Episode.Image.MINI));

			if (getMode() == Mode.BY_SHOW) {
				getTitle().setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_SIZE_DIP);
				getTitle().setText(episode.getName());
			} else {
				getTitle().setTextSize(TypedValue.COMPLEX_UNIT_DIP, SHORT_TITLE_SIZE_DIP);
				if (episode != null && episode.getShow() != null && episode.getShow().getName() != null) {
					getSubtitle().setText(episode.getShow().getName());
				} else {
					getSubtitle().setText("");
				}
				getTitle().setText(episode.getName());
			}
		}
	}
	
	private class EpisodesAdapter extends EndlessAdapter
	{
		/**
		 * Episodes reported by the API during cacheInBackground wait here until appendCachedData
		 * moves them into the list; _loadingLock guards the list across the two threads.
		 */
		private List<Episode> _loadingEpisodes;
		private Object _loadingLock;
		/**
		 * Set on the background thread when a page fails and read on the UI thread in
		 * appendCachedData, hence _errorLock.
		 */
		private boolean _isError;
		private Object _errorLock;

		/**
		 * The ArrayAdapter is given _episodes itself, so adapter.add in appendCachedData grows the
		 * activity's list.
		 */
		public EpisodesAdapter(){
			super(new ArrayAdapter<Episode>(ListEpisodesActivity.this,
					R.layout.row_episode,
					R.id.title,
					_episodes));
			_loadingEpisodes = new ArrayList<Episode>();
			_loadingLock = new Object();
			_isError = false;
			_errorLock = new Object();
		}

		@Override
		protected View getPendingView(ViewGroup parent){
			// Builds the trailing row shown while a page loads: content hidden, loading indicator
			// and "loading episodes" text visible.
			View row = getLayoutInflater().inflate(R.layout.row_episode, null);
			EpisodeEntryWrapper wrapper = new EpisodeEntryWrapper(row);
			row.setTag(wrapper);
			wrapper.getMain().setVisibility(View.GONE);
			wrapper.getLoading().setVisibility(View.VISIBLE);
			wrapper.getLoadingText().setText(String.format(getString(R.string.loading_with_params), getString(R.string.episodes)));
			Log.d(getClass().getSimpleName(), "getPendingView()");
			return row;
		} 

		@Override
		protected void rebindPendingView(int position, View row)
		{
			// Rows without an EpisodeEntryWrapper tag are logged and left as they are.
			if (row != null && row.getTag() != null && row.getTag() instanceof EpisodeEntryWrapper)
			{
				list.requestFocus();
				EpisodeEntryWrapper wrapper = (EpisodeEntryWrapper)row.getTag();
				// A position past the loaded episodes means nothing arrived for the pending row,
				// so its loading indicator is hidden instead of filled in.
				if (position < _episodes.size()) {
					Episode episode = (Episode)getItem(position);
					wrapper.populateFrom(episode);
					Log.d(getClass().getSimpleName(), "rebindPendingView --> position(" + position + ") < _episodes.size()(" + _episodes.size() + ") so processing view " + row);
					_thumbnailAdapter.processView(row);
				}
				else
				{
					Log.e(getClass().getSimpleName(), "rebindPendingView --> asked for episode at invalid position " + position);
					wrapper.getLoading().setVisibility(View.GONE);
				}
			}
			else
			{
				Log.e(getClass().getSimpleName(), "rebindPendingView() for " + row + " --> tag is not right");
			}
		}

		@Override
		protected boolean cacheInBackground() {
			IPaginatedProgressListener<Episode> progressListener = new IPaginatedProgressListener<Episode>() {

				@Override
				public void publishProgress(Episode object) {
					synchronized (_loadingLock) {
						_loadingEpisodes.add(object);
					}

				}

				@Override
				public void setTotal(int total) {
					_total = total;
				}

			};

			// The offset is the count already in the list, so with 20 loaded the request asks for
			// items 20 to 29.
			int offset;
			int limit = PAGE_SIZE;
			synchronized (_lock) {
				offset = _episodes.size();
			}
			
			int loadingOffset;
			IOperationResult result = null;

			synchronized (_loadingLock) {
				// Counted before the request, so it holds only episodes fetched earlier but not
				// yet appended, not this page.
				loadingOffset = _loadingEpisodes.size();
			}
			try {
				if (Mode.BY_SHOW == getMode()) {
					result = API.get().getEpisodesByShow(progressListener, getShow(), offset, limit);
				}
				else if (Mode.LATEST == getMode()) {
					result = API.get().getLatestEpisodes(progressListener, offset, limit);
				}
				else if (Mode.FEATURED == getMode()) {
					result = API.get().getFeaturedEpisodes(progressListener, offset, limit);
				}
			}
			catch(OutOfMemoryError e) {
				Log.i("TAG", "out of memory error");
			}
			if (result == null || !result.isGood()) {
				synchronized (_errorLock) {
					_isError = true;
				}
			}
			
			// return false if no more pages to display or the page failed
			return result != null && result.isGood() && (offset + loadingOffset) < _total;
		}

		@Override
		protected void appendCachedData() {
			// Runs on the UI thread after cacheInBackground. The buffered page is moved under
			// _loadingLock so publishProgress cannot add to it while it is copied and cleared.
			synchronized (_loadingLock)
			{
				@SuppressWarnings("unchecked")
				ArrayAdapter<Episode> adapter = (ArrayAdapter<Episode>)getWrappedAdapter();

				for(Episode object : _loadingEpisodes) {
					adapter.add(object);
				}
				adapter.notifyDataSetChanged();
				_loadingEpisodes.clear();
			}
			synchronized (_errorLock) {
				// The flag is cleared before the dialog is shown, so one failure produces one
				// dialog. The dialog is skipped when the activity is finishing or has no window.
				if (_isError) {
					_isError = false;
					try{
						if (!isFinishing() && getWindow() != null) {
							showDialog(DIALOG_NETWORK_ERROR);
						}
					}
					catch(InflateException e) {
						Log.i("TAG", "inflater exception");
					}
					catch(NullPointerException e) {
						Log.i("TAG", "null pointer exception");
					}
				}
			}
		}

		@Override
		protected View createView(int position, View row, ViewGroup parent)
		{
			// Recycled rows keep their wrapper as the tag, so only fresh rows are inflated and
			// tagged.
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.row_episode, null);
				row.setTag(new EpisodeEntryWrapper(row));
			}
			EpisodeEntryWrapper wrapper = (EpisodeEntryWrapper)row.getTag();
			if (position < _episodes.size())
			{
				Episode episode = (Episode)getItem(position);
				wrapper.populateFrom(episode);
			}
			else
			{
				Log.e(LOG_TAG, "createView --> asked for episode at invalid position " + position);
			}
			return row;
		}

		@Override
		public boolean isEnabled(int position)
		{
			// Rows at or beyond the loaded count, such as the pending row, are not clickable; this
			// is why areAllItemsEnabled returns false.
			return position < _episodes.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
	}	
}
