/*
 * Shows a grid of shows that is filled from one of three sources: the list this instance already
 * holds, the object kept across a configuration change, or a Parcelable array in the launching
 * intent. When none of these has any shows, a background load appends each show as it arrives. The
 * list _shows is shared with ShowsAdapter. While _showLoadingCell is set, the adapter counts one
 * extra trailing loading cell. When the load ends, that cell is hidden, or on failure the list is
 * emptied and an error dialog offered. When ads are enabled, onCreate sizes the layout by
 * orientation and requests a non-temporal ad slot, which onRequestComplete adds to the layout and
 * plays.
 */
package com.eldalia.android.revision3.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.flurry.android.FlurryAgent;
import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.eldalia.android.greenmonster.API;
import com.eldalia.android.greenmonster.ErrorDialog;
import com.eldalia.android.greenmonster.GridActivity;
import com.eldalia.android.greenmonster.ShowApplication;
import com.eldalia.android.greenmonster.model.Show;
import com.eldalia.android.greenmonster.util.IOperationResult;
import com.eldalia.android.greenmonster.util.IProgressListener;
import com.eldalia.android.greenmonster.view.Heading;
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

public class GridShowsActivity extends GridActivity {
    private static final String LOG_TAG = GridShowsActivity.class.getSimpleName();
    public static final String PARAM_MODE = "mode";
    public static final String PARAM_SHOWS = "shows";
    public static final float TITLE_SIZE_DIP = 17f;
    public static final float SHORT_TITLE_SIZE_DIP = 15f;
    /**
     * Id passed to showDialog and matched in onCreateDialog to build the network error dialog.
     */
    static final int DIALOG_NETWORK_ERROR = 0;
    public static final int PAGE_SIZE = 12;
    private static String fwVideoAssetId = "fw_simple_tutorial_asset";
    
	/**
	 * Size of the requested ad slot, set by orientation in onCreate before requestAds reads it.
	 */
	private int adWidth;
	private int adHeight;
	/**
	 * These three are chosen in onCreate from the fwEnvironment resource and must be set before
	 * requestAds runs.
	 */
	private String serverUrl;
	private int networkId;
	private String playerProfile;
	/**
	 * Container in the activity's layout that receives the ad slot's view.
	 */
	private RelativeLayout rootLayout;
	
	/**
	 * The slot is registered under this id in requestAds and looked up by it in onRequestComplete,
	 * so both uses must match.
	 */
	private String customId = "nontemporal-slot-landscape";
	/**
	 * Prefix of the site section path; requestAds appends "/shows/".
	 */
	private String siteSectionId = "rev3androidtabletapp";
	
    /**
     * Which list of shows to load. It is parcelled as the constant's name, so createFromParcel
     * rebuilds it with valueOf; for example ARCHIVED is written and read back as "ARCHIVED".
     */
    public static enum Mode implements Parcelable {
        CURRENT,
        ARCHIVED;
        
        public static final Parcelable.Creator<Mode> CREATOR = new Parcelable.Creator<Mode>() {
            public Mode[] newArray(int size) {
                return new Mode[size];
            }

            public Mode createFromParcel(Parcel in) {
                return Mode.valueOf(in.readString());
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
     * getCount and isEnabled read this field, while getItem reads the list handed to the
     * ArrayAdapter constructor, so the two agree only while this field keeps pointing at that same
     * list.
     */
    private List<Show> _shows = null;
    private ThumbnailAdapter _thumbnailAdapter = null;
    /**
     * Adds one loading cell after the shows in the adapter's count.
     */
    private boolean _showLoadingCell = true;
    /**
     * True from the moment LoadShowsTask is executed until its onPostExecute runs.
     */
    private boolean _loading = false;
    private Heading _heading;
    /**
     * Position of the last tapped cell; -1 means none, and onResume then leaves the selection
     * alone.
     */
    private int _scrollIndex = -1;
	private IAdManager adManager;
	private IAdContext adContext;
	private IConstants adConstants;
	private List<ISlot> fwPrerollSlots;

    @Override
    protected void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        setContentView(R.layout.grid_shows);

        // Only the exact string "production" picks the live server, network and profile; any other
        // value picks the test set.
        if (getResources().getString(R.string.fwEnvironment).equals("production")){
        	serverUrl = "http://165a7.v.fwmrm.net";
        	networkId = 91559;
        	playerProfile = "ddn_androidtablet_live";
    	}else{
        	serverUrl = "http://165a4.v.fwmrm.net";
        	networkId = 91556;
        	playerProfile = "ddn_androidtablet_test";
    	}
        
        _grid = (GridView)findViewById(R.id.grid);
        _grid.setOnItemClickListener(_onClickListener);
        _heading = (Heading) findViewById(R.id.heading);
        _heading.setTitle(getResources().getString(R.string.shows).toUpperCase());
        
        // The mini controller and the cast manager come from the superclass.
        mMini = (MiniController) findViewById(R.id.miniController1);
        mVideoCastManager.addMiniController(mMini);
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        rootLayout = (RelativeLayout) root.findViewById(R.id.rootShowsLayout);

        // Boolean.valueOf is true only for "true", ignoring case; any other value leaves ads off,
        // and requestAds is never called.
        if (Boolean.valueOf(getResources().getString(R.string.enableAds))){
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            	adWidth = 1024;
            	adHeight = 90;
            	
            	Log.i("fwads", " landscape mode : " + adWidth);
            	
            	// In landscape the layout wraps its content; in portrait its width is fixed to the
            	// ad width converted from dip to pixels, so 768 dip at density 2.0 gives 1536 px.
            	rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }else{
            	adWidth = 768;
            	adHeight = 90;
            	
            	int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
            	Log.i("fwads", "scaled width" + width + " portrait mode");
            	
            	
            	rootLayout.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            	
            }
            // Called after the size is set, because the slot is registered with adWidth and
            // adHeight.
            requestAds();

        }
    }
	
	/**
	 * Math.random is below 1, so the result lies from 0 to Integer.MAX_VALUE minus 1; it is passed
	 * to setSiteSection on each request.
	 */
	private int random() {
		return (int)Math.floor(Math.random()*Integer.MAX_VALUE);
	}
	
	/**
	 * If no ad manager is returned, it returns before any context or listener exists, so
	 * onRequestComplete never runs. Otherwise the completion listener is added before
	 * submitRequest so that the result is not missed.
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
		// With the defaults the site section becomes "rev3androidtabletapp/shows/".
		adContext.setSiteSection(siteSectionId + "/shows/", random(), 
				networkId, adConstants.ID_TYPE_CUSTOM(), 0);
		// The slot uses the orientation's size, for example 1024 by 90 in landscape.
		adContext.addSiteSectionNonTemporalSlot(customId, null, adWidth, adHeight, null, false, null, null,  0,	"768,90");
		adContext.setActivity(this);
		
		IEventListener requestCompleteListener = new IEventListener() {
			@Override
			public void run(IEvent event) {
				onRequestComplete(event);
			}
		};
		
		// add event listener
		adContext.addEventListener(adConstants.EVENT_REQUEST_COMPLETE(), requestCompleteListener);
    	adContext.submitRequest(10);
    }
	
	/**
	 * Kept so that onDestroy can stop the slot that was played.
	 */
	ISlot nslot;
	/**
	 * If no slot has customId, nothing is shown. Posting to rootLayout runs the addView and play
	 * on the UI thread, whichever thread delivers the event.
	 */
	public void onRequestComplete(IEvent event) {
		Log.i("EurekaActivity", "onRequestComplete: request completed. site section non-temporal slots: " + adContext.getSiteSectionNonTemporalSlots().size());
		 nslot = adContext.getSlotByCustomId(customId);
		 if(nslot != null){
			 rootLayout.post(new Runnable() {
			    public void run() {
					// attach base view to the site section, centered horizontally
					RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					p.addRule(RelativeLayout.CENTER_HORIZONTAL);
					rootLayout.addView(nslot.getBase(), p);
					nslot.play();
					
			    }
			});
		 }
	}
	
    /**
     * Shows are taken from this instance first, then from the retained object, then from the
     * intent; a load starts only if all of these are empty.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
        // use the shows that were returned last time or the ones that were passed via onCreate
        _shows = (_shows != null) ? _shows :
                 (List<Show>)getLastNonConfigurationInstance();


        // An empty passed-in array is treated the same as none.
        if (_shows == null){
            Parcelable [] shows = getPassedInShows();
            if ((shows != null) && (shows.length > 0)){
                _shows = new ArrayList<Show>();
                for (Parcelable show : shows){
                    _shows.add((Show) show);
                }
            }
        }

        // With no shows at all, the empty list (new the first time) is kept and loading starts; the loading cell
        // stays visible until the task reports back.
        if ((_shows == null) || (_shows.size() == 0)){
            _shows = (_shows != null) ? _shows : new ArrayList<Show>();
            _showLoadingCell = true;
            // A load still running when the screen comes back fills the same list; a second one
            // would add every show twice.
            if (!_loading){
                _loading = true;
                Log.d(LOG_TAG, " >> calling execute on LoadShowsTask " + System.currentTimeMillis());
                new LoadShowsTask().execute();
            }
        }else{
            _showLoadingCell = false;
        }

        // Built once per instance. It wraps ShowsAdapter with the application's cache and the cell
        // image ids so that thumbnails are fetched for each cell.
        if (_thumbnailAdapter == null){
            _thumbnailAdapter = new ThumbnailAdapter(this,
                                                     new ShowsAdapter(),
                                                     ((ShowApplication)getApplication()).getCache(),
                                                     ThreePartCellWrapper.IMAGE_IDS);
        }

        setGridAdapter(_thumbnailAdapter);
    }
    /**
     * Clearing the flag before the refresh makes getCount drop the loading cell.
     */
    private void showsLoaded(){
        _showLoadingCell = false;
        refreshData();
    }

    /**
     * Besides redrawing, it gives the grid focus once loading ends.
     */
    private void refreshData(){
        ((ThumbnailAdapter)getListAdapter()).notifyDataSetChanged();
        this.getGridView().requestFocus();
    }

    /**
     * The dialog is skipped when the activity is finishing or has no window.
     */
    private void showsFailed(){
        // Shows published before the failure are dropped, so coming back loads them all.
        _shows.clear();
        ((ThumbnailAdapter)getListAdapter()).notifyDataSetChanged();
        if (!isFinishing() && (getWindow() != null)){
            showDialog(DIALOG_NETWORK_ERROR);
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
        if (_scrollIndex >= 0){
            // go put us back where we were
            getGridView().setSelection(_scrollIndex);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The slot exists only if ads were requested and the request found it.
        if(nslot != null) nslot.stop();
        _thumbnailAdapter.close();
    }

    /**
     * The position is stored even for taps beyond the list. Only real shows open
     * GridEpisodesActivity, which gets the BY_SHOW mode, the show and its small logo URL.
     */
    @Override
    protected void onGridItemClick(GridView l, View v, int position, long id) {
        super.onGridItemClick(l, v, position, id);
        _scrollIndex = position; // keep track of where we were in the grid before

        if (position < _shows.size()){
            Show selectedShow = _shows.get(position);
            Intent i = new Intent();
            i.setClass(this, GridEpisodesActivity.class);
            i.putExtra("mode", (Parcelable) GridEpisodesActivity.Mode.BY_SHOW);
            i.putExtra("show", selectedShow);
            i.putExtra("mini_logo_url", selectedShow.getImageUrls().get(Show.Image.SMALL_LOGO));
            startActivity(i);
        }
    }

    /**
     * Returns null when there is no intent, no extras or no PARAM_SHOWS entry.
     */
    private Parcelable [] getPassedInShows(){
        Parcelable [] result = null;
        Intent i = getIntent();
        if (i != null && i.getExtras() != null){
            result = i.getExtras().getParcelableArray(PARAM_SHOWS);
        }
        return result;
    }

    /**
     * CURRENT is used when the intent has no extras; otherwise it is whatever getParcelable
     * returns for PARAM_MODE.
     */
    private Mode getMode(){
        Mode result = Mode.CURRENT;
        Intent i = getIntent();
        if (i != null && i.getExtras() != null){
            result = (Mode)i.getExtras().getParcelable(PARAM_MODE);
        }
        return result;
    }

    /**
     * Only DIALOG_NETWORK_ERROR builds a dialog; any other id gives null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog result = null;

        switch (id){
            case DIALOG_NETWORK_ERROR:
                // the quit button closes the dialog and finishes the activity
                View.OnClickListener quitListener = new View.OnClickListener(){
                                                                public void onClick(View v) {
                                                                    dismissDialog(DIALOG_NETWORK_ERROR);
                                                                    GridShowsActivity.this.finish();
                                                                }};
                ErrorDialog ed = ErrorDialog.create(this, quitListener, null);
                ed.setQuitText(getString(R.string.get_me_out_of_here));
                result = ed;
                break;

            default:
                break;
        }

        return result;
    }
    
    /**
     * The Mode type parameter is not read, since doInBackground asks getMode. Progress values are
     * single shows, and the result reports success or failure.
     */
    private final class LoadShowsTask extends AsyncTaskEx<Mode, Show, IOperationResult> {
        @Override
        protected IOperationResult doInBackground(Mode... params) {
            // Bridges each show the API reports to publishProgress, which hands it to
            // onProgressUpdate on the UI thread.
            IProgressListener<Show> listener = 
                new IProgressListener<Show>(){
                    public void publishProgress(Show value) {
                        LoadShowsTask.this.publishProgress(value);
                    }
                };
            // ARCHIVED loads archived shows; any other mode loads current ones.
            return getMode() == Mode.ARCHIVED ? API.get().getArchivedShows(listener) :
                                                API.get().getCurrentShows(listener);
        }
        
        @Override
        protected void onProgressUpdate(Show... values){
            // Runs on the UI thread, so each show is added to the list shared with the adapter as
            // it arrives, and the grid is told of it.
            _shows.add(values[0]);
            ((ThumbnailAdapter)getListAdapter()).notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(IOperationResult result){
            // Cleared first so that a later onStart with an empty list can start a new load.
            _loading = false;
            if (result.isGood()){
                showsLoaded();
            }else{
                showsFailed();
            }
        }
    }
    
    /**
     * Holder for a show cell's views, stored in the cell's tag for reuse.
     */
    private final class ShowEntryWrapper extends ThreePartCellWrapper{

        private ShowEntryWrapper(View v){
            super(v);
        }

        private void populateFrom(Show show){

            // The 200 logo is shown in each cell.
            String imageUrl = show.getImageUrls().get(Show.Image.LOGO_200);

            // set image url for image download
            getShadow().setAsyncImageUrl(imageUrl);

            // set title
            getTitle().setText(show.getName());

            // set body text
            getSubtitle().setText(show.getTagline());
        }

    }

    private final class ShowsAdapter extends ArrayAdapter<Show> {
        public ShowsAdapter(){
            super(GridShowsActivity.this, 0, _shows);
        }

        @Override
        public int getCount() {
            // For example, 5 shows while loading gives 6 cells, the sixth being the loading cell.
            return GridShowsActivity.this._shows.size() + (GridShowsActivity.this._showLoadingCell ? 1 : 0);
        }

        @Override
        public boolean areAllItemsEnabled(){
            return false;
        }

        @Override
        public boolean isEnabled(int position){
            // Only show cells are enabled; with 5 shows, position 5, the loading cell, is
            // disabled.
            return ((GridShowsActivity.this._shows.size() > 0) &&
                    (position < GridShowsActivity.this._shows.size()));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = -1;
            View view = convertView;
            Activity activity = (Activity)getContext();
            LayoutInflater inflater = activity.getLayoutInflater();

            // A recycled view is reused only when its id equals the layout resource wanted;
            // otherwise a new one is inflated and tagged.
            if (view != null){
                type = view.getId();
            }

            final Object holder = view != null ? view.getTag() : null;

            if (position < GridShowsActivity.this._shows.size()){
                final int resource = R.layout.cell_show;
                final ShowEntryWrapper wrapper;
                if ((view == null) || (type != resource)){
                    view = inflater.inflate(resource, null);
                    wrapper = new ShowEntryWrapper(view);
                    view.setTag(wrapper);
                }else{
                    wrapper = (ShowEntryWrapper) holder;
                }
                // getItem reads the list given to the ArrayAdapter constructor, which is _shows.
                Show show = getItem(position);
                wrapper.populateFrom(show);
            }else if ((position == GridShowsActivity.this._shows.size())
                     && (GridShowsActivity.this._showLoadingCell)){
                if (GridShowsActivity.this._showLoadingCell){
                    LoadingCellWrapper wrapper;
                    final int resource = R.layout.row_loading;
                    if ((view == null) || (type != resource)){
                        view = inflater.inflate(resource, null);
                        wrapper = new LoadingCellWrapper(view);
                        view.setTag(wrapper);
                    }else{
                        wrapper = (LoadingCellWrapper)holder;
                    }
                    // The loading text is the loading_with_params format filled with the shows
                    // string.
                    wrapper.getText().setText(String.format(getString(R.string.loading_with_params),
                                                            getString(R.string.shows)));
                }
            }else{
                // Any other position logs the state and returns convertView as given.
                Log.e(LOG_TAG, "asked for unknown row! position=" + position + ", _shows.size()=" + GridShowsActivity.this._shows.size() + ", _showLoadingCell=" + GridShowsActivity.this._showLoadingCell); 
            }

            // Return the completed view to render on screen
            return view;
        }
         
    }
}
