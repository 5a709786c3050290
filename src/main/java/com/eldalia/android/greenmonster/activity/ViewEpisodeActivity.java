/*
 * Shows one episode's details page, starts PlayerActivity for local or cast playback, and places a
 * display ad from the FreeWheel SDK under the details. onCreate binds the views, reads the Episode
 * from the launching intent and wires the play controls; it then fills in the ad settings and, if
 * ads are enabled, calls requestAds, whose completion listener adds the returned slot's view to
 * rootLayout. PlayerActivity reports back through onActivityResult, which keeps a count of
 * potential codec errors in activity-private preferences and picks an error dialog from it. One of
 * those dialogs can start ReportInformationTask, whose success sets a flag that changes later
 * dialog choices.
 */
package com.eldalia.android.greenmonster.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.eldalia.android.greenmonster.API;
import com.eldalia.android.greenmonster.ErrorDialog;
import com.eldalia.android.greenmonster.EurekaManager;
import com.eldalia.android.greenmonster.ImageFetcher;
import com.eldalia.android.greenmonster.IndeterminateDialog;
import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.ShowApplication;
import com.eldalia.android.greenmonster.model.Episode;
import com.eldalia.android.greenmonster.model.VideoTarget;
import com.eldalia.android.greenmonster.util.IOperationResult;
import com.eldalia.android.greenmonster.view.EpisodeBrief;
import com.eldalia.android.greenmonster.view.EpisodeTabs;
import com.eldalia.android.greenmonster.view.Heading;
import com.eldalia.android.greenmonster.view.RemoteImageView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.utils.Logger;

/**
 * The episode is read lazily from the launching intent by getEpisode and cached in _episode, and
 * nearly every method reaches it through that getter, so the intent must carry a parcelable
 * Episode under PARAM_EPISODE.
 */
public class ViewEpisodeActivity extends AbstractChromeCastListActivity {

	/**
	 * Compared with the stored count before it is increased, so the first three potential codec
	 * errors show the plain dialog and the fourth and later ones show one of the report dialogs.
	 */
	static final int LIMIT_POTENTIAL_CODEC_ERRORS = 3;
	/**
	 * Request code that both play paths pass to startActivityForResult; onActivityResult only
	 * checks results that carry it.
	 */
	static final int REQUEST_PLAYER = 1337;

	public static final String PARAM_EPISODE = "episode";
	public static final String PARAM_MINI_LOGO_URL = "mini_logo_url";

	/**
	 * The preferences file and key under which recordQualityPreference stores the chosen quality's
	 * name.
	 */
	public static final String PREFERENCES_PLAYBACK = "playback";
	public static final String PREFERENCE_PLAYBACK_QUALITY = "quality";

	/**
	 * Dialog ids are passed to showDialog and dismissDialog and matched in onCreateDialog, so each
	 * value must be distinct.
	 */
	static final int DIALOG_PLAYER_ERROR = 0;
	static final int DIALOG_POTENTIAL_CODEC_ERROR = 8675309;
	static final int DIALOG_POTENTIAL_CODEC_ERROR_UNSUBMITTED = 1475;
	static final int DIALOG_POTENTIAL_CODEC_ERROR_SUBMITTED = 94107;
	static final int DIALOG_SUBMITTING = 2926599;
	static final int DIALOG_SUBMISSION_ERROR = 95;

	/**
	 * Keys in the activity's own preferences (getPreferences): a running count of potential codec
	 * errors and whether a report has been submitted.
	 */
	static final String PREFERENCE_POTENTIAL_CODEC_ERRORS = "potentialCodecErrors";
	static final String PREFERENCE_SUBMITTED_REPORT = "submittedReport";
	private static final String LOG_TAG = ViewEpisodeActivity.class.getSimpleName();
        private static String fwVideoAssetId = "fw_simple_tutorial_asset";
	public static String TAG = "ads";
	private Heading _heading;
	private Button _small;
	private Button _large;
	private Button _hd;
	private View _spacer1;
	private View _spacer2;
	private Button _play_button;

	private EpisodeBrief _episodeBrief;
	private RemoteImageView _miniLogoImageView;
	private EpisodeTabs _tabs;
	private Episode _episode;
	private IAdContext adContext;
	private IAdManager adManager;
	/**
	 * Container that receives the ad slot's view; for tablets setupFWAdVariables also replaces its
	 * layout params.
	 */
	private RelativeLayout rootLayout;
	/**
	 * Slot found after the ad request completes; it is played in onRequestComplete and stopped in
	 * onDestroy.
	 */
	ISlot nslot = null;
	// freewheel specific variables
	private String customId = "nontemporal-slot-landscape";
	private String siteSectionId = "rev3androidphoneapp";
	private String playerProfile;
	private String serverUrl;
	private IConstants adConstants;
	private List<ISlot> fwPrerollSlots;
	private int networkId;

	// freewheel tablet variables
	int adWidth = 320;
	int adHeight = 50;
	String adCompatSize = "640,100";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.episode_details);
		// Registers the layout's mini controller with the inherited cast manager so it reflects
		// the cast session.
		mMini = (MiniController) findViewById(R.id.miniController1);
		mVideoCastManager.addMiniController(mMini);

		ViewGroup rootView = (ViewGroup) findViewById(R.id.root);

		rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("Root", "onFocusChange view=" + v + " hasFocus=" + hasFocus);
			}
		});

		final String miniLogoUrl = getMiniLogoUrl();

		if (miniLogoUrl != null) {
			try {
				getActionBar().setDisplayUseLogoEnabled(false);
				// loadImage's return value becomes the icon at once, and the listener swaps in the
				// loaded bitmap when it arrives; a failed load only logs.
				getActionBar()
						.setIcon(ImageFetcher.getInstance().loadImage(miniLogoUrl, new ImageFetcher.ImageLoadedListener() {

							@Override
							public void imageLoaded(BitmapDrawable imageDrawable) {
								Log.i(TAG, "Loading bitmap drawable");
								getActionBar().setIcon(imageDrawable);
							}

							@Override
							public void imageFailed() {
								Log.i(TAG, "FAILED");
							}
						}));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		// Inherited flag that turns on the share action, which handleActionBarButtonClicked
		// handles.
		showShareButton = true;

		_episodeBrief = (EpisodeBrief) findViewById(R.id.episode_brief);
		// This is the first call to getEpisode, which reads and caches the episode or calls
		// finish() if the extra is missing.
		_episodeBrief.setEpisode(getEpisode());
		_miniLogoImageView = (RemoteImageView) _episodeBrief.findViewById(R.id.image);

		_tabs = (EpisodeTabs) findViewById(R.id.episode_tabs);
		_tabs.setEpisode(getEpisode());

		Typeface gotham_medium = Typeface.createFromAsset(this.getAssets(), getResources().getString(
				R.string.gotham_medium));

		_play_button = (Button) findViewById(R.id.play);
		_small = (Button) findViewById(R.id.small);
		_large = (Button) findViewById(R.id.large);
		_hd = (Button) findViewById(R.id.hd);
		_hd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickedHD();
			}
		});
		_spacer1 = findViewById(R.id.spacer1);
		_spacer2 = findViewById(R.id.spacer2);

		// One listener serves both the play button and the episode image.
		final View.OnClickListener playVideoClicked = new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(ViewEpisodeActivity.this, PlayerActivity.class);

				String mediaURL;
				Episode.Qualities targetQuality = Episode.Qualities.HLS;
				// Prefers the HLS target; if the episode has none, get returns null, getUrl throws
				// NullPointerException and the catch falls back to the LARGE target.
				try {

					mediaURL = getEpisode().getTargets().get(targetQuality).getUrl();
				} catch (NullPointerException e) {
					mediaURL = getEpisode().getTargets().get(Episode.Qualities.LARGE).getUrl();
				}

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("fingerprint", ShowApplication.getInstance().getFingerprint()));
				// Adds the app fingerprint as a URL-encoded query, giving url?fingerprint=<value>;
				// the '?' is added unconditionally, so the target URL must not already have a
				// query string.
				mediaURL += "?" + URLEncodedUtils.format(params, "utf8");

				Log.d(LOG_TAG, "mediaURL: " + mediaURL);
				// Stored on the application object as the current video URL.
				ShowApplication.getInstance().currentVideoUrl = mediaURL;

				i.putExtra("url", mediaURL);
				i.putExtra("title", getVideoTitle());
				i.putExtra("quality", targetQuality.toString());
				i.putExtra("image_url_medium", getEpisode().getImageUrls().get(Episode.Image.LARGE));
				i.putExtra("image_url_mini", getEpisode().getImageUrls().get(Episode.Image.MINI));
				i.putExtra("show_name", getEpisode().getShow().getName());

				// HLS is recorded as the preferred quality on every play, whichever URL was
				// actually used.
				recordQualityPreference(targetQuality);
				Log.i(LOG_TAG, "starting player activity.");
				Map<Episode.Qualities, VideoTarget> targets = getEpisode().getTargets();
				String videoHDUrl = "";

				// The cast URL prefers HD720P30, else HD; if that key is present with a null
				// value, or HD is absent, the NullPointerException sends it to the LARGE target.
				try {
					if (targets.containsKey(Episode.Qualities.HD720P30))
						videoHDUrl = targets.get(Episode.Qualities.HD720P30).getUrl();
					else {
						videoHDUrl = targets.get(Episode.Qualities.HD).getUrl();
					}
				} catch (NullPointerException e) {
					// no HD target: fall back to the large one
					videoHDUrl = targets.get(Episode.Qualities.LARGE).getUrl();
				}

				// Cast media bundle built from the chosen cast URL, with a blank subtitle and
				// studio and the mini and large images.
				i.putExtra("com.eldalia.android.greenmonster.media",

				Utils.fromMediaInfo(buildMediaInfo(getVideoTitle(), " ", " ", videoHDUrl, getEpisode().getImageUrls()
						.get(Episode.Image.MINI), getEpisode().getImageUrls().get(Episode.Image.LARGE))));
				// The player is told to start local playback only when no cast device is
				// connected.
				i.putExtra("shouldStart", !mVideoCastManager.isConnected());
				Log.i(TAG, "should start: "
						+ String.valueOf(!mVideoCastManager.isConnected()));
				i.putExtra("episode", _episode);
				startActivityForResult(i, REQUEST_PLAYER);

			}

		};
		// The play button may be absent from the layout; then neither the button nor the episode
		// image gets the play listener.
		if (_play_button != null) {
			_play_button.setTypeface(gotham_medium);
			_miniLogoImageView.setOnClickListener(playVideoClicked);
			_play_button.setOnClickListener(playVideoClicked);

			/**
			 * this is purely for debugging
			 */
			XmlResourceParser file = getResources().getXml(R.color.button_fg);
			try {
				ColorStateList list = ColorStateList.createFromXml(this.getResources(), file);
			} catch (XmlPullParserException e) {
				Log.e(LOG_TAG, "XmlPullParserException loading button_fg ColorStateList", e);
			} catch (IOException e) {
				Log.e(LOG_TAG, "IOException loading button_fg ColorStateList", e);
			} finally {
				file.close();
			}

		}

		// Must be assigned before setupFWAdVariables, whose tablet branch sets this view's layout
		// params.
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.rootLayout);

		setupFWAdVariables();

		// Boolean.valueOf is true only for the text "true" in any letter case, so any other value
		// in the enableAds resource skips the ad request.
		if (Boolean.valueOf(getResources().getString(R.string.enableAds))) {
			requestAds();
		}

	}

	/**
	 * Picks the ad server, network and player profile: the production set only when the
	 * fwEnvironment resource equals "production" exactly, and the test set otherwise. Tablets get
	 * their own profile, site section and slot size. The size also depends on orientation, so a
	 * rotation that recreates the activity recomputes it.
	 */
	private void setupFWAdVariables() {

        if(getResources().getString(R.string.fwEnvironment).equals("production")){
            serverUrl = "http://165a7.v.fwmrm.net";
            networkId = 91559;
            playerProfile = "ddn_androidphone_live";
            if(ShowApplication.isTablet)
                playerProfile = "ddn_androidtablet_live";
        }else{
            serverUrl = "http://165a4.v.fwmrm.net";
            networkId = 91556;
            playerProfile = "ddn_androidphone_test";
            if(ShowApplication.isTablet)
                playerProfile = "ddn_androidtablet_test";
        }

        if (ShowApplication.isTablet) {

			siteSectionId = "rev3androidtabletapp";

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape tablets use a 1024 by 90 slot and let rootLayout wrap its content;
				// LinearLayout params imply rootLayout's parent is a LinearLayout.
				adWidth = 1024;
				adHeight = 90;
				Log.i("fwads", " landscape mode : " + adWidth);
				rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				adWidth = 768;
				adHeight = 90;
				// Portrait width is given in dp and converted to pixels, for example 768 dp at
				// density 2.0 gives a 1536 px wide rootLayout.
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources()
						.getDisplayMetrics());
				Log.i("fwads", "scaled width" + width + " portrait mode");
				rootLayout.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// tablet ad slot specification
			adCompatSize = "768,90";
		}

	}

	/**
	 * Math.random is in [0,1), so the result runs from 0 to Integer.MAX_VALUE minus 1 and is never
	 * negative; it is passed as setSiteSection's second argument.
	 */
	private int random() {
		return (int) Math.floor(Math.random() * Integer.MAX_VALUE);
	}

    /**
     * Sets up the ad manager and context in order: server and network first, then a new context
     * with its key value, profile, site section and display slot. The completion listener is
     * attached before submitRequest so the completion event cannot be missed. The context is kept
     * in adContext for onRequestComplete and onResume.
     */
    public void requestAds() {
		//Set log level
		Logger.setLogLevel(2);


		// Instantiate ad manager
		adManager = AdManager.getInstance(getApplicationContext());
		// On failure adContext stays null; onResume checks for null before touching it.
		if (adManager == null) {
			Log.i(TAG,"Failed to initialize AdManager");
			return ;
		}

		// Set server URL
		adManager.setServer(serverUrl);

		// Set network ID
		adManager.setNetwork(networkId);
		
		//Set context
		adContext = adManager.newContext();

		adContext.addKeyValue("_fw_fss", "_fw_search");

		// Get constants
		adConstants = adContext.getConstants();

		// Set profile
		adContext.setProfile(playerProfile, null, null, null);

		// Builds the site section from the base id and the lowercased show name, for example a
		// show named "Foo" on a phone gives rev3androidphoneapp/shows/foo.
		adContext.setSiteSection(siteSectionId + "/shows/" + getEpisode().getShow().getName().toLowerCase(), random(), networkId, adConstants.ID_TYPE_CUSTOM(), -1);

		// Register the non-temporal display slot
		adContext.addSiteSectionNonTemporalSlot(customId, null, adWidth, adHeight, null, false, null, null,0, adCompatSize);

		// Gives the ad context this activity.
		adContext.setActivity(this);
		// Submit ad request
		IEventListener requestCompleteListener = new IEventListener() {

			@Override
			public void run(IEvent event) {
				onRequestComplete(event);
			}

		};

		adContext.addEventListener(adConstants.EVENT_REQUEST_COMPLETE(), requestCompleteListener);
		adContext.submitRequest(10);
	}

	/**
	 * Called by the request listener; looks up the slot registered under customId and, if the
	 * server filled it, shows and plays it.
	 */
	public void onRequestComplete(IEvent event) {


		Log.i(TAG, "onRequestComplete: request completed. site section non-temporal slots: " + adContext.getSiteSectionNonTemporalSlots().size());


        // Null when the response has no slot for customId; then nothing is added.
        nslot = adContext.getSlotByCustomId(customId);
				
				if (nslot != null) {

                    // add the slot to the view and play
                    rootLayout.post(new Runnable() {
                        public void run() {
                            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // The slot view is centred horizontally and wraps its content.
                            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            rootLayout.addView(nslot.getBase(), p);
                            nslot.play();
                        }
                    });

				}

	}

	@Override
	public void handleActionBarButtonClicked() {
		// The episode URL template is filled with the episode id and then placed into the share
		// text, which goes to a plain-text send chooser.
		String url = String.format(getString(R.string.rev3_episode_url), _episode.getId());
		String shareText = String.format(getString(R.string.share_text), url);
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(i, getString(R.string.share_title)));
	}

	/**
	 * Both images are added only when imgUrl is non-null, and bigImageUrl is parsed alongside it
	 * without its own check. The result is a buffered stream described with getMediaType's content
	 * type.
	 */
	private static MediaInfo buildMediaInfo(String title, String subTitle, String studio, String url, String imgUrl,
			String bigImageUrl) {
		MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
		movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
		movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
		movieMetadata.putString(MediaMetadata.KEY_STUDIO, studio);
		if (imgUrl != null) {
			movieMetadata.addImage(new WebImage(Uri.parse(imgUrl)));
			movieMetadata.addImage(new WebImage(Uri.parse(bigImageUrl)));
		}

		return new MediaInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
				.setContentType(getMediaType()).setMetadata(movieMetadata).build();
	}

	private static String getMediaType() {
		return "video/mp4";
	}

	/**
	 * Hides or shows the small and large buttons and both spacers together. The HD button gets the
	 * full lozenge when it stands alone and the right-hand lozenge when it sits beside the others.
	 * setBackground is missing before API 16, so NoSuchMethodError falls back to
	 * setBackgroundDrawable.
	 */
	protected final void showQualityButtons(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		if (!show) {
			_small.setVisibility(visibility);
			_large.setVisibility(visibility);
			_spacer1.setVisibility(visibility);
			_spacer2.setVisibility(visibility);
			try {
				_hd.setBackground(getResources().getDrawable(R.drawable.full_lozenge));
			} catch (NoSuchMethodError e) {
				_hd.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_lozenge));
			}
		} else {
			_small.setVisibility(visibility);
			_large.setVisibility(visibility);
			_spacer1.setVisibility(visibility);
			_spacer2.setVisibility(visibility);
			try {
				_hd.setBackground(getResources().getDrawable(R.drawable.lozenge_right));
			} catch (NoSuchMethodError e) {
				_hd.setBackgroundDrawable(getResources().getDrawable(R.drawable.lozenge_right));
			}
		}
	}

	/**
	 * Plays the HLS target with the fingerprint query added, as the play listener does, but has no
	 * fallback catch. The cast URL prefers HD720P30, else HD. The URL is also sent under a second
	 * "media" extra.
	 */
	private void clickedHD() {
		Intent i = new Intent(this, PlayerActivity.class);

		String mediaURL;
		Episode.Qualities targetQuality = Episode.Qualities.HLS;

		mediaURL = getEpisode().getTargets().get(targetQuality).getUrl();

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("fingerprint", ShowApplication.getInstance().getFingerprint()));
		mediaURL += "?" + URLEncodedUtils.format(params, "utf8");

		ShowApplication.getInstance().currentVideoUrl = mediaURL;
		Log.d(LOG_TAG, "mediaURL: " + mediaURL);

		i.putExtra("url", mediaURL);
		i.putExtra("media", mediaURL);
		i.putExtra("title", getVideoTitle());
		i.putExtra("quality", targetQuality.toString());
		i.putExtra("image_url_medium", getEpisode().getImageUrls().get(Episode.Image.LARGE));
		i.putExtra("image_url_mini", getEpisode().getImageUrls().get(Episode.Image.MINI));
		i.putExtra("show_name", getEpisode().getShow().getName());

		recordQualityPreference(targetQuality);
		Log.i(LOG_TAG, "starting player activity.");

		Episode.Qualities castTargetQuality;
		if (getEpisode().getTargets().containsKey(Episode.Qualities.HD720P30))
			castTargetQuality = Episode.Qualities.HD720P30;
		else {
			castTargetQuality = Episode.Qualities.HD;
		}
		String castMediaURL = getEpisode().getTargets().get(castTargetQuality).getUrl();

		i.putExtra("com.eldalia.android.greenmonster.media",

		Utils.fromMediaInfo(buildMediaInfo(getVideoTitle(), " ", " ", castMediaURL, getEpisode().getImageUrls()
				.get(Episode.Image.MINI), getEpisode().getImageUrls().get(Episode.Image.LARGE))));
		// Here local playback starts when the cast manager reports no device name, not when
		// isConnected is false as in the play listener.
		i.putExtra("shouldStart", mVideoCastManager.getDeviceName() == null);
		i.putExtra("episode", _episode);

		startActivityForResult(i, REQUEST_PLAYER);
	}

	private void recordQualityPreference(Episode.Qualities quality) {
		SharedPreferences preferences = this.getSharedPreferences(PREFERENCES_PLAYBACK, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFERENCE_PLAYBACK_QUALITY, quality.toString());
		// commit writes synchronously, so the preference is saved before the player activity
		// starts.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("TAG", "isTablet: " + ShowApplication.isTablet);
		Episode.Qualities targetQuality;
		if (getEpisode().getTargets().containsKey(Episode.Qualities.HD720P30))
			targetQuality = Episode.Qualities.HD720P30;
		else {
			targetQuality = Episode.Qualities.HD;
		}
		
		String mediaURL = "";
		// If the episode or HD target is missing, the exception is logged and mediaURL keeps its
		// initial value for the comparison below.
		try{
			mediaURL = getEpisode().getTargets().get(targetQuality).getUrl();
			}catch(NullPointerException e){
			Log.i(TAG,"episode or targets was null");
			}

		// Marks the video as new when this episode's HD URL differs from the one em is tracking.
		em._isNewVideo = !TextUtils.equals(mediaURL, em.getCurrentVideoUrl());
		em.param_quality = targetQuality.toString();
		em.param_image_url_medium = getEpisode().getImageUrls().get(Episode.Image.MEDIUM);
		em.param_image_url_mini = getEpisode().getImageUrls().get(Episode.Image.MINI);
		em.param_title = getVideoTitle();
		try{
			em.param_show_name = getEpisode().getShow().getName();
		}catch(NullPointerException e){
			em.param_show_name = "";
		}

		Log.i(TAG, " VIDEO URL" + em.getCurrentVideoUrl());

		// Assumes the layout has a play button; focus starts on it each resume.
		_play_button.requestFocus();

		// In cast mode the quality buttons are hidden exactly as showQualityButtons(false) would
		// hide them.
		if (em.isCastModeEnabled()) {

			_small.setVisibility(View.GONE);
			_large.setVisibility(View.GONE);
			_spacer1.setVisibility(View.GONE);
			_spacer2.setVisibility(View.GONE);
			try {
				_hd.setBackground(getResources().getDrawable(R.drawable.full_lozenge));
			} catch (NoSuchMethodError e) {
				_hd.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_lozenge));
			}

		}

		// While connected to a cast device the ad view is hidden; adContext is null when ads are
		// disabled or the manager failed.
		if (mVideoCastManager.isConnected() && adContext != null) {
			if (adContext.getSlotByCustomId(customId) != null)
				adContext.getSlotByCustomId(customId).getBase().setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the tabs' episode and then stops the ad slot if one was shown.
		_tabs.setEpisode(null);

		if (nslot != null)
			nslot.stop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// In cast mode the result is not examined; only this activity's name is recorded on the
		// manager.
		if (EurekaManager.getInstance().enablCastMode) {
			Log.i(TAG, "EurekaMode on view episode activity onActivityResult");
			EurekaManager.getInstance().selectedActivity = "ViewEpisodeActivity";
		} else {
			Log.i(LOG_TAG, "onActivityResult! resultCode=" + resultCode + " intent=" + data);
			if (requestCode == REQUEST_PLAYER) {
				if (resultCode == Activity.RESULT_OK) {
					Log.d(LOG_TAG, "player activity completed successfully");
				} else if (resultCode == Activity.RESULT_CANCELED && data != null) {
					final boolean isPotentialCodecError = data.getExtras().getBoolean(
							"errorIsPotentialCodecError");
					String errorMessage = null;
					if (isPotentialCodecError) {
						errorMessage = "<potential codec error>";
						SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
						// Example: with a stored count of 2 the count becomes 3 and the plain
						// codec dialog shows; the next error reads 3, so a report dialog appears.
						int potentialCodecErrors = preferences.getInt(PREFERENCE_POTENTIAL_CODEC_ERRORS, 0);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt(PREFERENCE_POTENTIAL_CODEC_ERRORS, potentialCodecErrors + 1);
						editor.commit();

						if (potentialCodecErrors < LIMIT_POTENTIAL_CODEC_ERRORS) {
							showDialog(DIALOG_POTENTIAL_CODEC_ERROR);
						} else {
							// This flag is set only by a successful ReportInformationTask.
							final boolean submittedReport = preferences.getBoolean(PREFERENCE_SUBMITTED_REPORT, false);
							if (submittedReport) {
								showDialog(DIALOG_POTENTIAL_CODEC_ERROR_SUBMITTED);
							} else {
								showDialog(DIALOG_POTENTIAL_CODEC_ERROR_UNSUBMITTED);
							}
						}
					} else {
						// The player's message is only logged; the dialog shows a fixed default
						// text.
						errorMessage = data.getExtras().getString("errorMessage");
						showDialog(DIALOG_PLAYER_ERROR);
					}
					Log.e(LOG_TAG, "player canceled due to error: " + errorMessage);
				} else {
					Log.w(LOG_TAG, "unknown result for player: " + resultCode);
				}
			}
		}

	}

	private String getVideoTitle() {
		return getEpisode().getName();
	}

	/**
	 * finish() does not stop this method, so when the extra is missing the caller still gets null
	 * back.
	 */
	private Episode getEpisode() {
		if (_episode == null) {
			_episode = getIntent().getExtras().getParcelable(PARAM_EPISODE);
			if (_episode == null) {
				finish();
			}
		}
		return _episode;
	}

	private String getMiniLogoUrl() {
		Intent i = getIntent();
		// Null when there is no intent or no logo extra; the action bar icon is then left as it
		// is.
		return i == null ? null : i.getExtras().getString(PARAM_MINI_LOGO_URL);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		ErrorDialog ed;
		switch (id) {
		case DIALOG_PLAYER_ERROR:
			View.OnClickListener quitListener = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_PLAYER_ERROR);
				}
			};
			ed = ErrorDialog.create(this, quitListener, null);
			ed.setMessage(getString(R.string.playback_error_default));
			ed.setQuitText(getString(R.string.alright));
			d = ed;
			break;
		case DIALOG_SUBMISSION_ERROR:
			View.OnClickListener quitListenerOnSubmissionError = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_SUBMISSION_ERROR);
				}
			};
			ed = ErrorDialog.create(this, quitListenerOnSubmissionError, null);
			ed.setMessage(getString(R.string.potential_codec_error_submission_error));
			ed.setQuitText(getString(R.string.alright));
			d = ed;
			break;
		case DIALOG_POTENTIAL_CODEC_ERROR:
			View.OnClickListener quitListenerOnPotentialCodecError = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_POTENTIAL_CODEC_ERROR);
				}
			};

			ed = ErrorDialog.create(this, quitListenerOnPotentialCodecError, null);
			ed.setMessage(getString(R.string.potential_codec_error));
			ed.setQuitText(getString(R.string.alright));
			d = ed;
			break;
		case DIALOG_POTENTIAL_CODEC_ERROR_SUBMITTED:
			View.OnClickListener quitListenerOnAlreadySubmitted = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_POTENTIAL_CODEC_ERROR_SUBMITTED);
				}
			};

			ed = ErrorDialog.create(this, quitListenerOnAlreadySubmitted, null);
			ed.setMessage(getString(R.string.potential_codec_error_submitted));
			ed.setQuitText(getString(R.string.alright));
			d = ed;
			break;
		case DIALOG_POTENTIAL_CODEC_ERROR_UNSUBMITTED:
			View.OnClickListener quitListenerOnUnsubmitted = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_POTENTIAL_CODEC_ERROR_UNSUBMITTED);
				}
			};
			View.OnClickListener retryListenerOnUnsubmitted = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Accepting replaces this dialog with the progress dialog and starts the
					// report upload; the task closes the progress dialog when it finishes.
					dismissDialog(DIALOG_POTENTIAL_CODEC_ERROR_UNSUBMITTED);
					showDialog(DIALOG_SUBMITTING);
					new ReportInformationTask().execute();
				}
			};

			ed = ErrorDialog.create(this, quitListenerOnUnsubmitted, retryListenerOnUnsubmitted);
			ed.setMessage(getString(R.string.potential_codec_error_unsubmitted));
			ed.setTryAgainText(getString(R.string.sure));
			ed.setQuitText(getString(R.string.lets_do_it_later));
			d = ed;
			break;
		case DIALOG_SUBMITTING:
			IndeterminateDialog iDie = IndeterminateDialog.create(this);
			iDie.setMessage("Submitting...");
			d = iDie;
			break;
		}
		return d;

	}

	/**
	 * Sends the report on a background thread; onPostExecute runs on the UI thread and always
	 * closes the progress dialog. Success sets the submitted flag, so later codec errors past the
	 * limit show the submitted dialog; failure shows the submission error dialog.
	 */
	private final class ReportInformationTask extends AsyncTask<Void, Void, IOperationResult> {

		@Override
		protected IOperationResult doInBackground(Void... params) {
			return API.get().reportInformation(ViewEpisodeActivity.this);
		}

		@Override
		protected void onPostExecute(IOperationResult result) {
			if (result.isGood()) {
				SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(PREFERENCE_SUBMITTED_REPORT, true);
				editor.commit();
				dismissDialog(DIALOG_SUBMITTING);
			} else {
				dismissDialog(DIALOG_SUBMITTING);
				showDialog(DIALOG_SUBMISSION_ERROR);
			}
		}

	}

	/**
	 * List item clicks are ignored on this page.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
