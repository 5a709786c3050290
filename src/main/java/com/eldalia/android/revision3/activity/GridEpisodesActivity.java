/*
 * Shows a scrolling grid of episodes for one show, or the latest or featured episodes, chosen by
 * the "mode" intent extra. It pages through the episodes 12 at a time with an endless adapter
 * wrapped by a thumbnail adapter. onCreate builds the heading and, when ads are enabled, sizes the
 * root layout and asks the ad SDK for a banner slot that onRequestComplete adds to the view.
 * onStart fills the shared _episodes list from the previous instance or the intent, then binds the
 * adapter. Pages are fetched off the UI thread into a staging list, then appended on the UI thread
 * to the ArrayAdapter that wraps _episodes. A failed fetch raises an error dialog that lets the
 * user leave.
 */
package com.eldalia.android.revision3.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.flurry.android.FlurryAgent;
import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.eldalia.android.greenmonster.API;
import com.eldalia.android.greenmonster.ErrorDialog;
import com.eldalia.android.greenmonster.GridActivity;
import com.eldalia.android.greenmonster.ShowApplication;
import com.eldalia.android.greenmonster.Util;
import com.eldalia.android.greenmonster.activity.ViewEpisodeActivity;
import com.eldalia.android.greenmonster.model.Episode;
import com.eldalia.android.greenmonster.model.Show;
import com.eldalia.android.greenmonster.util.IOperationResult;
import com.eldalia.android.greenmonster.util.IPaginatedProgressListener;
import com.eldalia.android.greenmonster.view.Heading;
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

public class GridEpisodesActivity extends GridActivity {

	private static final String LOG_TAG=GridEpisodesActivity.class.getSimpleName();

	/**
	 * Episodes asked for per fetch; the offset of each fetch is the current size of _episodes.
	 */
	public static final int PAGE_SIZE=12;
	public static final float TITLE_SIZE_DIP=17.0f;
	public static final float SHORT_TITLE_SIZE_DIP=15.0f;
	public static final String PARAM_MODE="mode";
	public static final String PARAM_SHOW = "show";
	public static final String PARAM_EPISODES = "episodes";
	public static final String PARAM_TOTAL = "total";
	public static final String PARAM_MINI_LOGO_URL="mini_logo_url";

	private List<Episode> _episodes=null;
	private ThumbnailAdapter _thumbnailAdapter=null;
	/**
	 * Total episode count. It stays -1 while unknown, which stops paging. It is set from the
	 * intent extras or from the fetch listener's setTotal, and read by the paging check.
	 */
	volatile private int _total=-1;
	/**
	 * Guards reads of the _episodes size in cacheInBackground.
	 */
	final private Object _lock=new Object();
	/**
	 * Last clicked grid position; -1 means none, so onResume leaves the selection alone.
	 */
	private int _scrollIndex=-1;
	
	public enum Mode implements Parcelable {
		LATEST,
		FEATURED,
		BY_SHOW;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Written as the constant name, which createFromParcel turns back with valueOf. A name
			// unknown to the reader throws IllegalArgumentException.
			dest.writeString(this.toString());
		}
		
		public static final Parcelable.Creator<Mode>
			CREATOR=new Parcelable.Creator<Mode>() {

					@Override
					public Mode[] newArray(int size) {
						return new Mode[size];
					}

					@Override
					public Mode createFromParcel(Parcel source) {
						return Mode.valueOf(source.readString());
					}
				
				};
	}

	// Fields for ads
	private List<ISlot> fwPrerollSlots;
    private IAdManager adManager;
    private IAdContext adContext;
  
    private int adWidth;
	private int adHeight;
	private int networkId;
    private String serverUrl;
    private String playerProfile;
    /**
     * Same custom id is used to declare the slot in requestAds and to look it up in
     * onRequestComplete.
     */
    private String customId="nontemporal-slot-landscape";
    /**
     * Prefix of the site section path built in requestAds.
     */
    private String siteSectionId="rev3androidtabletapp";
    private RelativeLayout rootLayout;
    private static String fwVideoAssetId = "fw_simple_tutorial_asset";
    
    private IConstants adConstants; 
    ISlot nslot;

	@Override
	protected void onCreate(Bundle icicle) {
		
		//before anything else kicks off, we'll get the UI and the Ad stuff working
		super.onCreate(icicle);
		setContentView(R.layout.grid_episodes);
		
		// Only the exact string "production" picks the first server, network and profile; any
		// other value picks the second set. These must be set before requestAds reads them.
		if (getResources().getString(R.string.fwEnvironment).equals("production")) {
			serverUrl = "http://165a7.v.fwmrm.net"; // production server
			networkId = 91559;
			playerProfile = "ddn_androidtablet_live";
		} else {
			serverUrl = "http://165a4.v.fwmrm.net"; // integration server
			networkId = 91556;
			playerProfile = "ddn_androidtablet_test";
		}       
        
        
		
		// setContentView above must run first, or these lookups find no views.
		_grid=(GridView)findViewById(R.id.grid);
		_grid.setOnItemClickListener(_onClickListener);
		
		Heading heading=(Heading)findViewById(R.id.heading);

		// If getMode returns null, none of these branches match and the heading keeps no title.
		if(this.getMode()==Mode.BY_SHOW)
		{
			heading.setTitle(this.getResources().getString(R.string.episodes).toUpperCase());
		}
		else if(this.getMode()==Mode.FEATURED)
		{
			heading.setTitle(this.getResources().getString(R.string.featured_episodes).toUpperCase());
		}
		else if(this.getMode()==Mode.LATEST)
		{
			heading.setTitle(this.getResources().getString(R.string.latest_episodes).toUpperCase());
		}

		String miniLogoUrl=this.getMiniLogoUrl();
		if(miniLogoUrl!=null)
		{
			heading.setImage(miniLogoUrl);
		}
		
		// Registers the mini controller view from this layout with the cast manager.
		mMini = (MiniController) findViewById(R.id.miniController1);
		mVideoCastManager.addMiniController(mMini);
		
		rootLayout = (RelativeLayout) ((ViewGroup) findViewById(R.id.root)).findViewById(R.id.rootLayout);
		
		
		
		
		
		// Request for ads
		if (Boolean.valueOf(getResources().getString(R.string.enableAds))) {
		// Reached only when the enableAds string is "true", ignoring case, as Boolean.valueOf
		// requires; anything else skips ads. In landscape the root keeps wrap_content. In portrait
		// the width is 768 dip in pixels; at density 2.0 that is 1536 px.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			adWidth = 1024;
			adHeight = 90;
			Log.i("fwads", " landscape mode : " + adWidth);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rootLayout.setLayoutParams(lp);
			
		} else {
	        adWidth = 768;
			adHeight = 90;
			// scale width by pixel density
			int width= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
			Log.i("fwads", "scaled width" + width + " portrait mode");
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			rootLayout.setLayoutParams(lp);

		}
			// Runs after adWidth and adHeight are set, since the slot request uses them.
			requestAds();
		
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Opens an analytics session that onStop closes.
		FlurryAgent.onStartSession(this, this.getResources().getString(R.string.flurry_key));		
		
		// Sources in order: a list this instance already holds, whatever the previous instance
		// retained, then the episodes array passed in the intent.
		_episodes=_episodes!=null?_episodes:
						(List<Episode>)this.getLastNonConfigurationInstance();
		
		if(_episodes==null)
		{
			Parcelable[] episodes=this.getPassedInEpisodes();
			if(episodes!=null && episodes.length>0)
			{
				_episodes=new ArrayList<Episode>();
				
				for(Parcelable episode: episodes)
				{
					_episodes.add((Episode)episode);
				}
				
				// The total is taken from the intent only together with passed-in episodes;
				// otherwise it stays -1 until a fetch reports one.
				_total=this.getTotal();
			}
			
		}
		
		if(_episodes==null || _episodes.size()==0)
		{
			// Guarantees a non-null list, because the EpisodesAdapter built below wraps _episodes
			// at construction.
			_episodes=_episodes!=null?_episodes:new ArrayList<Episode>();
		}
		
		// Built once per activity instance, so returning from onStop reuses the same adapter and
		// its loaded pages.
		if(_thumbnailAdapter==null) {
			_thumbnailAdapter=
				new ThumbnailAdapter(this, new EpisodesAdapter(),
														((ShowApplication)this.getApplication()).getCache(),
														ThreePartCellWrapper.IMAGE_IDS);
		}
		this.setGridAdapter(_thumbnailAdapter);
	}

	private int random()
	{
		// Gives a non-negative int below Integer.MAX_VALUE, passed to setSiteSection.
		return (int) Math.floor(Math.random() * Integer.MAX_VALUE);
	}
	
	/**
	 * Sets up the ad context, declares the banner slot, registers the completion listener and then
	 * submits. Returns early, with no request, when AdManager.getInstance gives null.
	 */
	public void requestAds() {
		
		Logger.setLogLevel(2);
		
        adManager = AdManager.getInstance(getApplicationContext());
        if (adManager == null) {
            Log.i("EurekaActivity", "Failed to initialize AdManager");    
            return;   
        } 
        
        adManager.setServer(serverUrl);
        adManager.setNetwork(networkId);
        adContext = adManager.newContext();
        adContext.addKeyValue("_fw_fss", "_fw_search");
       

        adConstants = adContext.getConstants();
        
        adContext.setProfile(playerProfile, null, null, null);
        
        // With a show named "Foo" the section is "rev3androidtabletapp/shows/foo"; without a show
        // it ends in "/shows/".
        adContext.setSiteSection(siteSectionId+"/shows/"+(getShow()==null?"":getShow().getName().toLowerCase()), random(), networkId, adConstants.ID_TYPE_CUSTOM(), 0);
        
        // add site section non temporal slot for overlay
        adContext.addSiteSectionNonTemporalSlot(customId, null, adWidth, adHeight, null, false, null, null, 0, "768,90");

		// Determine which activity the ad slot belongs to so that it can be added to that activity's view hierarchy.
		adContext.setActivity(this);
		
		// Register an event listener for the request complete event.
		// The listener may be used to retrieve data associated with the ad response.
		IEventListener requestCompleteListener = new IEventListener() {
			public void run(IEvent event) {
				onRequestComplete(event);
			}
		};
		// Registered before submitRequest so the completion event is not missed.
		adContext.addEventListener(adConstants.EVENT_REQUEST_COMPLETE(), requestCompleteListener);

		// Make a request for ads with a timeout value in seconds.
        adContext.submitRequest(10.0);
    }

	// Called when a adContext.submitRequest has completed.
	// Shows the non-temporal slot with the custom id, if one was returned.
	public void onRequestComplete(IEvent e) {
		Log.i("EurekaActivity", "onRequestComplete: request completed. site section non-temporal slots: "+adContext.getSiteSectionNonTemporalSlots().size());
		// Null when the response carried no slot for customId, and then nothing is shown.
		nslot = adContext.getSlotByCustomId(customId);

		if (nslot != null) {
			// Posting to rootLayout runs the view insertion on the UI thread, whatever thread
			// delivered the event.
			rootLayout.post(new Runnable() {

				@Override
				public void run() {
					RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					p.addRule(RelativeLayout.CENTER_HORIZONTAL);
					rootLayout.addView(nslot.getBase(), p);
					nslot.play();
				}
			});
			
		}
	}


	
	
	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Restores the grid to the episode last opened from it.
		if(_scrollIndex>=0)
		{
			getGridView().setSelection(_scrollIndex);
		}
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// nslot is set only after a completed ad request returned the slot.
		if (nslot!=null) {
			nslot.stop();
		}
		_thumbnailAdapter.close();
}

	@Override
	protected void onGridItemClick(GridView l, View v, int position, long id) {
		super.onGridItemClick(l, v, position, id);

		// Recorded before the bounds check, so a click on the loading cell also moves the restore
		// position.
		_scrollIndex=position;
		
		// Positions at or past the list size belong to the pending loading cell and open nothing.
		if (position<_episodes.size()) {
			Episode selectedEpisode=_episodes.get(position);
			
			Intent i=new Intent();
			i.setClass(this, ViewEpisodeActivity.class);
			i.putExtra("episode", selectedEpisode);
			i.putExtra(GridEpisodesActivity.PARAM_MINI_LOGO_URL,
										 getMiniLogoUrl());
			
			this.startActivity(i);
		}
	}

	/**
	 * Each of these getters expects the intent to carry an extras bundle.
	 */
	private Parcelable[] getPassedInEpisodes() {
		Parcelable[] result=null;
		
		Intent i=this.getIntent();
		
		if(i!=null) {
			result=i.getExtras().getParcelableArray(PARAM_EPISODES);
		}
	
		return result;
	}

	private int getTotal() {
		int result=-1;
		
		Intent i=this.getIntent();
		
		if(i!=null) {
			// Bundle.getInt gives 0 when the key is absent, which ends paging as if the total were
			// zero.
			result=i.getExtras().getInt(PARAM_TOTAL);
		}
	
		return result;
	}
	
	private Show getShow() {
		Show result=null;
		
		Intent i=this.getIntent();
		
		if(i!=null) {
			result=(Show)i.getExtras().getParcelable(PARAM_SHOW);
		}
	
		return result;
	}

	private Mode getMode() {
		// BY_SHOW is kept only when there is no intent; an intent without a "mode" extra yields
		// null.
		Mode result=Mode.BY_SHOW;
		
		Intent i=this.getIntent();
		
		if(i!=null) {
			result=(Mode)i.getExtras().getParcelable(PARAM_MODE);
		}
	
		return result;
	}

	private String getMiniLogoUrl() {
		String result=null;
		
		Intent i=this.getIntent();
		
		if(i!=null) {
			result=i.getExtras().getString(PARAM_MINI_LOGO_URL);
		}
	
		return result;
	}

	private final class EpisodeEntryWrapper extends ThreePartCellWrapper {
		private EpisodeEntryWrapper(View base) {
			super(base);
		}

		/**
		 * Switches the cell from its loading state to content. It picks the small image on large
		 * and xlarge screens and the mini image otherwise. BY_SHOW cells show only the episode
		 * name at 17 dip; other modes show show name and number at 15 dip plus a date and name
		 * subtitle.
		 */
		private void populateFrom(Episode episode) {
			getLoading().setVisibility(View.GONE);
			getMain().setVisibility(View.VISIBLE);

			int size=GridEpisodesActivity.this.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
			if(size==Configuration.SCREENLAYOUT_SIZE_LARGE
				|| size==Configuration.SCREENLAYOUT_SIZE_XLARGE)
			{
				getShadow().setAsyncImageUrl(episode.getImageUrls().get(Episode.Image.SMALL));
			}
			else
			{
				getShadow().setAsyncImageUrl(episode.getImageUrls().get(Episode.Image.MINI));
			}
			
			if(GridEpisodesActivity.this.getMode()==Mode.BY_SHOW)
			{
				getTitle().setText(episode.getName());
				getTitle().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
																TITLE_SIZE_DIP);
			}
			else
			{
				// A NullPointerException from a missing show or format string falls back to the
				// plain episode name.
				try {
				getTitle().setText(
										String.format(GridEpisodesActivity.this.
																		getString(R.string.episodes_title_format),
																	 episode.getShow().getName(),
																	 episode.getNumber()));
				} catch (NullPointerException e) {
					Log.i("TAG", "episode or episode title format was null");
					getTitle().setText(episode.getName());
				}
				getTitle().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
																SHORT_TITLE_SIZE_DIP);

				getSubtitle().setText(String.format(GridEpisodesActivity.this.
											getString(R.string.episode_description_format),
										Util.SHORT_DATE_ONLY.format(episode.getPublished()),
										episode.getName()));
			}
		}
	}

	/**
	 * Only logs; opening an episode is handled in onGridItemClick.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("EurekaActivity", "Grid item click on item click");
		
	}
	
	
	
	/**
	 * Endless adapter over an ArrayAdapter that wraps the activity's _episodes list.
	 * cacheInBackground fetches one page off the UI thread into _loadingEpisodes. appendCachedData
	 * then moves that page into the wrapped adapter and reports any error.
	 */
	private class EpisodesAdapter extends EndlessAdapter {


		/**
		 * Staging list for the page being fetched; every access holds _loadingLock.
		 */
		private List<Episode> _loadingEpisodes=new ArrayList<Episode>();
		private Object _loadingLock=new Object();
		/**
		 * Set by a failed fetch and cleared by appendCachedData, so each failure shows the dialog
		 * once.
		 */
		private boolean _isError=false;
		private Object _errorLock=new Object();
		
		public EpisodesAdapter() {
			// The ArrayAdapter is built on _episodes itself, so each add() grows that list; size
			// checks and fetch offsets rely on this.
			super(new ArrayAdapter<Episode>(GridEpisodesActivity.this,
																			 R.layout.cell_episode,
																			 R.id.title,
																			 _episodes));
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			// Builds the loading cell shown at the end of the grid while a page is fetched.
			View row=GridEpisodesActivity.this.getLayoutInflater()
																		.inflate(R.layout.cell_episode, null);
			EpisodeEntryWrapper wrapper=new EpisodeEntryWrapper(row);
			row.setTag(wrapper);			

			wrapper.getMain().setVisibility(View.GONE);
			wrapper.getLoading().setVisibility(View.VISIBLE);
			wrapper.getLoadingText().setText(String.format(GridEpisodesActivity.this.getString(R.string.loading_with_params),
																									GridEpisodesActivity.this.getString(R.string.episodes)));
			
			Log.d(this.getClass().getSimpleName(), "getPendingView()");
			
			return row;
		}

		@Override
		protected void rebindPendingView(int position, View row) {
			// Rows without an EpisodeEntryWrapper tag are skipped with a log.
			if (row==null
						|| row.getTag()==null
						|| !(row.getTag() instanceof EpisodeEntryWrapper)) {
				Log.e(this.getClass().getSimpleName(),
							"rebindPendingView() for "+row+" --> tag is not right");
				return;
			}

			GridEpisodesActivity.this.getGridView().requestFocus();
			
			EpisodeEntryWrapper wrapper=(EpisodeEntryWrapper)row.getTag();

			// In range, the row gets episode data and the thumbnail adapter starts its image
			// loads. Out of range, only the loading indicator is hidden.
			if (position<_episodes.size()) {
				Episode episode=(Episode)this.getItem(position);
				wrapper.populateFrom(episode);

				Log.d(this.getClass().getSimpleName(),
							"rebindPendingView --> position(" + position + ") < _episodes.size()("+_episodes.size()+") so processing view "+row);
				_thumbnailAdapter.processView(row);
			} else {
				Log.e(this.getClass().getSimpleName(),
							"rebindPendingView --> asked for episode at invalid position "+position);
				wrapper.getLoading().setVisibility(View.GONE);
			}
		}

		@Override
		protected boolean cacheInBackground() {
			boolean result=false;
			
			// Collects each episode the API publishes into the staging list and records the total
			// it reports.
			IPaginatedProgressListener<Episode> listener=new IPaginatedProgressListener<Episode>() {

				@Override
				public void publishProgress(Episode progress) {
					synchronized(_loadingLock) {
						_loadingEpisodes.add(progress);
					}
				}

				@Override
				public void setTotal(int total) {
					_total=total;
				}
			};
			
			IOperationResult pageResult;
			int episodesSize;
			
			// Snapshot of the list size taken once and used as the offset of this page; with 24
			// shown the page starts at 24.
			synchronized(_lock) {
				episodesSize=_episodes.size();
			}
			
			int loadingEpisodesSize;
			
			synchronized(_loadingLock) {
				loadingEpisodesSize=_loadingEpisodes.size();
				pageResult=null;
			}

			try {
				// If the mode matches none of these branches, pageResult stays null and the fetch
				// counts as failed.
				if(Mode.BY_SHOW==GridEpisodesActivity.this.getMode()) {
					pageResult=API.get().getEpisodesByShow(listener,
																																								GridEpisodesActivity.this.getShow(),
																																								episodesSize,
																																								PAGE_SIZE);
				} else if(Mode.LATEST==GridEpisodesActivity.this.getMode()) {
					pageResult=API.get().getLatestEpisodes(listener,
																																							episodesSize,
																																							PAGE_SIZE);
				} else if(Mode.FEATURED==GridEpisodesActivity.this.getMode()) {
					pageResult=API.get().getFeaturedEpisodes(listener,
																																						episodesSize,
																																						PAGE_SIZE);
				}
			} catch (OutOfMemoryError e) {
				Log.i("EurekaActivity", "out of memory for handling drawable");
			}
			
			result= pageResult!=null && pageResult.isGood();

			if(!result) {
				synchronized(_errorLock) {
					_isError=true;
				}
			}
			
			// True asks EndlessAdapter for another page. With 12 shown, 12 loading and a total of
			// 30, 24 < 30 keeps paging. While the total is still -1, or after a failed fetch, this
			// returns false and paging stops.
			return result && (episodesSize+loadingEpisodesSize < _total);
		}

		/**
		 * Runs on the UI thread after cacheInBackground. Staged episodes are added in order, the
		 * grid is notified, and the staging list is cleared. A pending error shows the network
		 * dialog unless the activity is finishing or has no window.
		 */
		@Override
		protected void appendCachedData() {
			synchronized(_loadingLock) {
				@SuppressWarnings("unchecked")
				ArrayAdapter<Episode> a=(ArrayAdapter<Episode>)getWrappedAdapter();
		
				for (Episode episode : _loadingEpisodes) {
					a.add(episode);
				}

				a.notifyDataSetChanged();
				_loadingEpisodes.clear();
			}
			
			synchronized(_errorLock) {
				if(_isError) {
					_isError=false;
					if(GridEpisodesActivity.this.isFinishing()
																				|| GridEpisodesActivity.this.getWindow()==null) {
						return;
					}
            
					showDialog(DIALOG_NETWORK_ERROR);
				}
			}
		}

		@Override
		protected View createView(int position, View convertView,
															ViewGroup parent) {
			// A recycled row keeps the EpisodeEntryWrapper from its tag; only new rows are
			// inflated and tagged.
			View row=convertView;
			
			if (row==null) {
				row=GridEpisodesActivity.this.getLayoutInflater()
																			.inflate(R.layout.cell_episode, null);
				row.setTag(new EpisodeEntryWrapper(row));
			}
			
			EpisodeEntryWrapper wrapper=(EpisodeEntryWrapper)row.getTag();
			
			if (position<_episodes.size()) {
				Episode episode=(Episode)this.getItem(position);
				wrapper.populateFrom(episode);
			} else {
				Log.e(LOG_TAG,
							"createView --> asked for episode at invalid position "+position);
			}
			
			return row;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		
		@Override
		public boolean isEnabled(int position) {
			// Only real episodes are clickable; the trailing loading cell is disabled.
			return (position < _episodes.size());
		}
	}
	/**
	 * Dialog id shared by appendCachedData and onCreateDialog.
	 */
	static final int DIALOG_NETWORK_ERROR=0;
	 
    
    /**
     * For DIALOG_NETWORK_ERROR builds an error dialog whose quit button dismisses it and finishes
     * the activity. Any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog result=null;

        switch (id) {
        case DIALOG_NETWORK_ERROR:
            View.OnClickListener quitListener=new View.OnClickListener() {
              public void onClick(View v) {
                    dismissDialog(DIALOG_NETWORK_ERROR);
                    GridEpisodesActivity.this.finish();
                }
            };
            
            ErrorDialog ed=ErrorDialog.create(this, quitListener, null);

            ed.setQuitText(getString(R.string.get_me_out_of_here));
            
            result=ed;
            
            break;
        }
        
        return(result);
    }
}
