/*
 * Plays one episode in a full-screen video view, can run preroll ads through the FreeWheel SDK
 * first, and can hand playback off to a Cast device. onCreate reads the media bundle, start and
 * end indices and the auto-start flag from the intent, sets the video URI, and seeks to the
 * position saved in the ShowApplication instance. When the video is prepared, the ad chain runs
 * (submitAdRequest, then handleAdManagerRequestComplete, then playNextPreroll once per slot, then
 * playMainVideo), or, with ads off, the video starts at once. A repeating one-second timer keeps
 * the seek bar and the app-wide saved position current, and closes the screen near the end. A
 * one-shot five-second timer hides the controls. Cast callbacks switch the PlaybackLocation
 * between LOCAL and REMOTE, and a connect during local playback passes the video to the cast
 * controller screen and finishes this one.
 */
package com.eldalia.android.greenmonster.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.eldalia.android.greenmonster.EurekaManager;
import com.eldalia.android.greenmonster.ImageFetcher;
import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.ShowApplication;
import com.eldalia.android.greenmonster.Util;
import com.eldalia.android.greenmonster.model.Episode;
import com.eldalia.android.greenmonster.view.FWVideoView;
import com.eldalia.android.greenmonster.view.TappableSurfaceView;

import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

/**
 * The activity result is set to RESULT_OK in onCreate, and replaced by RESULT_CANCELED with an
 * ERROR_MESSAGE extra when playback fails or an uncaught exception ends the screen.
 */
public class PlayerActivity extends AbstractChromeCastListActivity implements AudioManager.OnAudioFocusChangeListener {

	/**
	 * Drives the play button in updatePlayButton: PAUSED and IDLE show the play icon, PLAYING
	 * shows pause, and BUFFERING shows the spinner. IDLE is set on error or completion, and
	 * togglePlayback restarts from zero in that state.
	 */
	public enum PlaybackState {
		PLAYING, PAUSED, BUFFERING, IDLE
	}

	/**
	 * LOCAL plays in the video view. REMOTE means a cast session: controller auto-hide is off and
	 * cover art replaces the video.
	 */
	public enum PlaybackLocation {
		LOCAL, REMOTE
	}

	private static final String TAG = "EurekaActivity";
	private static final int DEFAULT_START_INDEX = 0;
	/**
	 * Same value as END_INDEX_UNSPECIFIED, so a missing end index turns off the segment-end check
	 * in updateSeekbar.
	 */
	private static final int DEFAULT_END_INDEX = -1;
	/**
	 * Both index extras are read as whole seconds.
	 */
	public static final String PARAM_START_INDEX = "startIndex";
	public static final String PARAM_END_INDEX = "endIndex";
	public static final String PARAM_MEDIA_URL = "url";
	/**
	 * Bundle key for the media description, which Utils.toMediaInfo turns into a MediaInfo whose
	 * content id is the playback URL.
	 */
	public static final String PARAM_SELECTED_MEDIA = "com.eldalia.android.greenmonster.media";
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_CHROMECAST_POSITION = "chromecast_name";
	public static final String PARAM_FROM_NOTIFICATION = "from_notification";
	public static final String PARAM_QUALITY = "quality";

	/**
	 * These three keys, with PARAM_TITLE, are copied into the cast payload by prepareCustomData.
	 */
	public static final String PARAM_SHOW_NAME = "show_name";
	public static final String PARAM_IMAGE_URL_MINI = "image_url_mini";
	public static final String PARAM_IMAGE_URL_MEDIUM = "image_url_medium";

	public static final int END_INDEX_UNSPECIFIED = -1;
	/**
	 * Result-intent key filled by logError and by the uncaught-exception handler.
	 */
	public static final String ERROR_MESSAGE = "errorMessage";
	public static final String ERROR_IS_POTENTIAL_CODEC_ERROR = "errorIsPotentialCodecError";

	/**
	 * Built in onCreate as package name, slash, version name; it stays "package/" when the version
	 * lookup fails.
	 */
	private static String USERAGENT;
	public static final int SCREEN_CHECK_FREQ_MSEC = 1000;
	public static final int IDLE_TIME_MSEC = 3000;
	/**
	 * Key step for the seek bar, in its own units, which updateSeekbar keeps in seconds, so one
	 * key press moves 5 seconds.
	 */
	public static final int PROGRESS_INCREMENT = 5;

	/**
	 * Filled lazily from the intent's "episode" parcelable by getEpisode.
	 */
	public Episode _episode;
	private Runnable _clockTickRunnable;

	private EurekaManager em;

	private TappableSurfaceView _surface;
	private RelativeLayout _root;
	private View _bottomPanel;
	private TextView _progress;
	private SeekBar _seekbar;
	private TextView _title;
	private ImageView _video_placeholder;
	
	private TextView _ad_textView;
	
	private MediaPlayer _player;
	private Episode.Qualities _quality;
	private AudioManager am;
	private ProgressBar  _loading;
	private double _currentPosition =0.0D;
	boolean _buffering = false;

	/**
	 * Segment bounds in seconds; the start is applied once in onCreate, and the end is checked on
	 * every seek bar update.
	 */
	private int _startIndex = DEFAULT_START_INDEX;
	private int _endIndex = DEFAULT_END_INDEX;

	private long _lastActionTime = 0L;
	private boolean _isSeeking = false;
	/**
	 * Guards every audio-focus action on _player, so a player that is not yet prepared is never
	 * stopped, paused or started.
	 */
	private boolean _prepared = false;
	private boolean _isPaused = false;
	private boolean _started = false;
	private boolean _surfaceAvailable = false;
	/**
	 * True only when the focus request in onCreate was granted, so onDestroy abandons focus only
	 * in that case.
	 */
	private boolean _hasAudioFocus = false;
	/**
	 * Result payload. The cast hand-off paths also pass it with RESULT_OK, carrying whatever
	 * message an earlier error left.
	 */
	private Intent _errorIntent = null;
	/**
	 * Saved in onCreate so the custom handler and onDestroy can put the previous default handler
	 * back.
	 */
	private Thread.UncaughtExceptionHandler _originalUncaughtExceptionHandler = null;
	
	private static final String LOG_TAG = PlayerActivity.class.getSimpleName();

	/**
	 * Created in setupCastListener, registered in onResume and removed in onPause, so cast events
	 * only arrive while the screen is in the foreground.
	 */
	private VideoCastConsumerImpl mCastConsumer;
	private VideoCastManager  mCastManager;
	/**
	 * Repeating seek bar timer. A cancelled Timer cannot be rescheduled, so restartTrickplayTimer
	 * makes a new one each time.
	 */
	private Timer mSeekbarTimer;
	/**
	 * One-shot timer that hides the controls five seconds after it is started.
	 */
	private Timer mControllersTimer;
	private MediaInfo mSelectedMedia;
	@SuppressWarnings("unused")
	protected MediaInfo mRemoteMediaInformation;
	@SuppressWarnings("unused")
	private Point mDisplaySize;
	/**
	 * Set false by HideControllersTask; a touch on the video reshows the controls only while it is
	 * false.
	 */
	protected boolean mControllersVisible;

	protected Bundle mMediaWrapper;
	/**
	 * Set only in onCreate when the intent has extras, then changed by togglePlayback, play, the
	 * cast callbacks and the player listeners.
	 */
	private PlaybackState mPlaybackState;
	private ImageView mPlayPause;
	private PlaybackLocation mLocation;
	private boolean mShouldStartPlayback;
	private TextView mTitleView;
	@SuppressWarnings("unused")
	private final float mAspectRatio = 72f / 128;
	/**
	 * Length in milliseconds, taken from the player in onPrepared; it stays 0 until then.
	 */
	protected int mDuration;
	
	private FWVideoView mVideoView;	
	/**
	 * Surface that submitAdRequest registers with the ad context as its video display.
	 */
	private SurfaceView holderView = null;
	/**
	 * Last seek target in milliseconds, from the seek bar's seconds times 1000.
	 */
	private int seekTo;
	/**
	 * Read from a string resource in onCreate; it decides in onPrepared whether ads are requested
	 * before the main video.
	 */
	protected boolean enableAds;
	
	
	/**
	 * Static fields, so they are shared by every instance. Once onCreate switches the site section
	 * to the tablet value, it keeps that value for the life of the process.
	 */
	private static String fwSiteSectionId = "rev3androidphoneapp";
	/**
	 * Replaced with the episode's video id on each ad request.
	 */
	private static String fwVideoAssetId = "fw_simple_tutorial_asset";
	private static String fwProfile;
	private static String _video_url;
	private IAdManager fwAdm = null;
	private IAdContext fwContext = null;
	private IConstants fwConstants = null;
	private ISlot completedSlot;
	private List<ISlot> fwPrerollSlots;
	String fwAdsURL;
	int fwNetworkId;
	/**
	 * Cast payload built by prepareCustomData just before each hand-off.
	 */
	private JSONObject customData;

	public PlayerActivity(){
		
	} 
	
	/**
	 * Math.random() is below 1, so the result lies in 0 to Integer.MAX_VALUE - 1; for example, 0.5
	 * gives 1073741823. The values go to the ad context's site-section and video-asset calls.
	 */
	private int random() {
	    return (int)Math.floor(Math.random() * Integer.MAX_VALUE);
	}
	
	/**
	 * Runs from onPrepared when ads are on. It configures the shared ad manager with the server
	 * and network chosen in onCreate, then builds a fresh context. The site section path joins the
	 * base id with the lowercased show name, so a show named "Foo Bar" gives base + "/shows/foo
	 * bar". The episode id and duration describe the video asset.
	 */
	private void submitAdRequest() {
		fwAdm = AdManager.getInstance(getApplicationContext());
		fwAdm.setServer(fwAdsURL);
		fwAdm.setNetwork(fwNetworkId);

		fwContext = fwAdm.newContext();
		
		fwContext.addKeyValue("_fw_fss", "_fw_search");
		
		fwConstants = fwContext.getConstants();
		Log.i(TAG, fwSiteSectionId + "/" + getEpisode().getShow().getSlug());
		fwContext.setSiteSection(fwSiteSectionId + "/shows/" + getEpisode().getShow().getName().toLowerCase(), random(), fwNetworkId, fwConstants.ID_TYPE_CUSTOM(), 0);
		fwContext.setProfile(fwProfile,null, null, null);
		fwVideoAssetId = String.valueOf(getEpisode().get_video_id());
		fwContext.setVideoAsset(fwVideoAssetId, getEpisode().getDuration(),null, fwConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED(), random(), 0, fwConstants.ID_TYPE_CUSTOM(), 0, fwConstants.VIDEO_ASSET_DURATION_TYPE_EXACT());
		// Attaches the context to this activity. The lifecycle methods then forward their states
		// to it through setActivityState.
		fwContext.setActivity(this);
		fwContext.registerVideoDisplay(holderView);
		fwContext.addEventListener(fwConstants.EVENT_REQUEST_COMPLETE(), new IEventListener() {
			
			@Override
			public void run(IEvent e) {
				String eType = e.getType();
				// The success flag is read as text. Boolean.valueOf is true only for "true",
				// ignoring case, so any other value takes the fallback to main content.
				String eSuccess = e.getData().get(fwConstants.INFO_KEY_SUCCESS()).toString();
				if (fwConstants != null) {
					if (fwConstants.EVENT_REQUEST_COMPLETE().equals(eType) && Boolean.valueOf(eSuccess)) { 
						Log.d(TAG, "Request completed successfully");
						Log.d(TAG, "Ads booked in placement 307877 are expected to return.");
						handleAdManagerRequestComplete();
					} else {
						playMainVideo();
						Log.d(TAG, "Request failed. Playing main content.");
						playMainVideo();
					}

				}

			}
		});
		
		// The outcome arrives later through the request-complete listener. Both outcomes end in
		// methods that post their view work to the main looper.
		fwContext.submitRequest(2.0);

	}
	
	/**
	 * Reads the parcelable once and caches it, so later ad requests reuse the same Episode.
	 */
	private Episode getEpisode() {
		if (_episode == null) {
			_episode = getIntent().getExtras().getParcelable("episode");
		}
		return _episode;
	}
	
	/**
	 * Like onStart, onResume, onPause and onStop, it forwards the state only once an ad request
	 * has created the context.
	 */
	@Override
	protected void onRestart() {
	    super.onRestart();
	    if (fwContext != null)
			fwContext.setActivityState(fwConstants.ACTIVITY_STATE_RESTART());
	}
	
	/**
	 * Runs after a successful ad request. It hands the context to the video view, takes the list
	 * of preroll slots, and listens for slot ends so that each preroll that ends starts the next.
	 * It then hides the main video on the main thread and starts the chain; an empty list goes
	 * straight to main content.
	 */
	private void handleAdManagerRequestComplete() {
		mVideoView.setFWContext(fwContext);
		fwPrerollSlots = fwContext.getSlotsByTimePositionClass(fwConstants.TIME_POSITION_CLASS_PREROLL());
		fwContext.addEventListener(fwConstants.EVENT_SLOT_ENDED(), new IEventListener() {

			@Override
			public void run(IEvent e) {
				// Kept in a field so onDestroy and a switch to portrait can stop the last slot
				// that ended.
				String completedSlotID = (String) e.getData().get(fwConstants.INFO_KEY_CUSTOM_ID());
				completedSlot = fwContext.getSlotByCustomId(completedSlotID);
				Log.d(TAG, "Completed playing slot: " + completedSlotID);
				// Only preroll slots continue the chain. Other slot classes ending here do not
				// start the next preroll. The event need not arrive on the main thread, and
				// playNextPreroll touches views and makes a Handler, so it is posted to the main
				// looper.
				if (fwConstants.TIME_POSITION_CLASS_PREROLL().equals(completedSlot.getTimePositionClass())) {
					new Handler(getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							playNextPreroll();
						}
					});
				}

			}
		});
		// Posted because this method runs inside an ad event listener, while the view changes and
		// the Handler in playNextPreroll need the main thread.
		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				mVideoView.setVisibility(View.GONE);
				Log.i(TAG, "Playing next pre roll Player activity in main Looper");
				playNextPreroll();
				
			}
		});
		
	}
	
	/*
	 * Helper method to play Prerolls one at a time. Removes slots
	 * from the list of prerolls and plays them. 
	 */
	private void playNextPreroll() {		
		// A null list means no ad response was processed, so main content plays at once. Otherwise
		// each call takes the head of the list, so the slots play once each, in order, until the
		// list is empty.
		if (fwPrerollSlots != null) {
			Log.i(TAG, "FW size:" + fwPrerollSlots.size());
			
			if (fwPrerollSlots.size() > 0) {
				_ad_textView.setVisibility(View.VISIBLE);
				Log.i(TAG, "Removing slot to make room for next slot");
				final ISlot nextSlot = fwPrerollSlots.remove(0);
				// The first label shows the whole seconds of the slot; a 30.7 s slot reads
				// "Advertisement - 30s".
				_ad_textView.setText("Advertisement - " + (int)Math.floor(nextSlot.getTotalDuration())  + "s");
				Log.d(TAG, "Playing preroll slot: " + nextSlot.getCustomId() + "duration: " + nextSlot.getTotalDuration());
				final DecimalFormat decimalFormat = new DecimalFormat("#.#");
				// Bound to the calling thread's looper; both callers reach this method on the main
				// thread.
				final Handler handler = new Handler();
				final Runnable r = new Runnable() {
 							@Override
							public void run() {
 								Log.i(TAG, "playheadtime" + nextSlot.getPlayheadTime());
 								// Countdown from whole seconds: a 30.7 s slot at a playhead of
 								// 12.4 s gives 30 - 12 = 18, shown as "18s". The tick stops
 								// reposting once the value reaches 0 or below.
 								double timeRemaining = Math.floor(nextSlot.getTotalDuration()) - Math.floor(nextSlot.getPlayheadTime());
								_ad_textView.setText("Advertisement - " + decimalFormat.format(timeRemaining) + "s   ");
								if (timeRemaining > 0) {
									handler.postDelayed(this, 1000);
								}
								
							}
					};
					// The first tick runs as soon as the main looper is free, then one follows
					// each second.
					handler.postDelayed(r, 0);
				
				// When this slot ends, the slot-ended listener posts the next call of this method.
				nextSlot.play();				
				
			} else { // play main Video as all prerolls have been played
				Log.d(TAG, "Finished all prerolls. Starting main content.");
				_ad_textView.setVisibility(View.GONE);
				playMainVideo();
			}			
		} else {
			playMainVideo();
		}
	}
	
	/*
	 * Helper method to run on Ui thread and play main video
	 */
	public void playMainVideo(){
		// Posting to the main looper lets ad listeners call this from any thread. It reveals the
		// panel and video, starts playback, shows the pause icon, and starts the hide and seek bar
		// timers.
		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				_bottomPanel.setVisibility(View.VISIBLE);
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.start();
				mPlayPause.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_pause));
				startControllersTimer();
				restartTrickplayTimer();
			}
		});
		
	}

	/**
	 * The order matters: the layout and loadViews must run before setupControlsCallbacks and
	 * setVideoURI use the views, and the saved-position reset must run before the position is
	 * read.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        try {
            setContentView(R.layout.player);
        } catch (InflateException e) {
            Log.i("TAG", "inflating view error");
        } catch (OutOfMemoryError e) {
        	 Log.i("TAG", " ran out of memory to load a drawable");
        } catch (RuntimeException e) {
       	 	Log.i("TAG", " runtime exception loading view");
        } 
		// For example, a version name of "2.1" gives "<package>/2.1"; when the lookup fails, the
		// version part stays empty.
		String packageName = getPackageName();
		String versionName = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e(LOG_TAG, "Unable to query PackageInfo for name " + packageName);
		}
		USERAGENT = packageName + "/" + versionName;
		Log.d(LOG_TAG, "Setting eureka user agent to " + USERAGENT);
		
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Request audio focus.
        int audioRequestResult = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // This activity is the focus listener, so later focus changes reach onAudioFocusChange.
        if (audioRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            _hasAudioFocus = true;
            Log.d(LOG_TAG, "AudioFocus successfully granted");
        } else {
            Log.w(LOG_TAG, "unable to get audiofocus (result="+ audioRequestResult +")!");
        }
        	
		Log.i(LOG_TAG, "onCreate");

		_originalUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Any uncaught exception on any thread ends this screen with RESULT_CANCELED and the
		// message in the result. The previous default handler is then restored so later crashes
		// behave normally, and a crash of the main thread goes on to it, as its dead looper would
		// otherwise leave a frozen screen.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// The five lines of '%' before and after frame the stack trace in the log.
				for (int i = 0; i < 5; i++) {
					Log.e(LOG_TAG, "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
				}
				Log.e(LOG_TAG, " %%%%%% BLOOEY %%%%%%% ", ex);
				for (int i = 0; i < 5; i++) {
					Log.e(LOG_TAG, "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
				}
				_errorIntent = new Intent();
				_errorIntent.putExtra(ERROR_MESSAGE, "uncaught exception: " + ex.toString());
				// The result is set before finish so the caller receives RESULT_CANCELED with the
				// message.
				setResult(RESULT_CANCELED, _errorIntent);
				finish();
				Thread.setDefaultUncaughtExceptionHandler(_originalUncaughtExceptionHandler);
				if (_originalUncaughtExceptionHandler != null && thread == Looper.getMainLooper().getThread())
					_originalUncaughtExceptionHandler.uncaughtException(thread, ex);
			}
		});

		// Sort out the quality
		if (em.param_quality == null) {
			em.param_quality = Episode.Qualities.HD720P30.toString();
		}
		// valueOf throws IllegalArgumentException if the stored text is not the exact name of a
		// Qualities constant.
		this._quality = Episode.Qualities.valueOf(em.param_quality);

		// Load all the views...
		this._root = (RelativeLayout) this.findViewById(R.id.root);
		// These views are found here, but mVideoView, holderView and the cover-art view come from
		// loadViews below.
		this._bottomPanel = this.findViewById(R.id.bottom_panel);
		this._seekbar = (SeekBar) this.findViewById(R.id.seekbar);
		this._seekbar.setKeyProgressIncrement(PROGRESS_INCREMENT);
		this.mPlayPause = (ImageView) findViewById(R.id.state_button);

		final Typeface gothamBold = Typeface.createFromAsset(this.getAssets(), this.getResources().getString(R.string.gotham_bold));
		this._title = (TextView) this.findViewById(R.id.title);
		this._title.setTypeface(gothamBold);
		
		this._ad_textView = (TextView) this.findViewById(R.id.ad_textView);
		this._ad_textView.setTypeface(gothamBold);
 
		this._progress = (TextView) this.findViewById(R.id.progress);
		this._progress.setTypeface(gothamBold);
		this._loading = (ProgressBar) this.findViewById(R.id.loading);

		// Default result for a normal close; error paths overwrite it with RESULT_CANCELED.
		this.setResult(RESULT_OK);
		loadViews();
		
		mCastManager = ShowApplication.getVideoCastManager(this);
		setupControlsCallbacks();
		setupMiniController();
		// The consumer is only created here; onResume registers it.
		setupCastListener();

		// Without extras, no media is set and mPlaybackState and mLocation stay unset.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String title = getIntent().getExtras().getString("title");
			this._title.setText(title);
			mMediaWrapper = extras.getBundle(PARAM_SELECTED_MEDIA);

			mSelectedMedia = Utils.toMediaInfo(mMediaWrapper);
			mShouldStartPlayback = extras.getBoolean("shouldStart");
			// start from the beginning when a different video is opened, and record which URL the
			// stored position belongs to, for the next isNewVideo check
			if (isNewVideo()) {
				ShowApplication.getInstance().startPosition = 0;
				ShowApplication.getInstance().currentVideoUrl = mSelectedMedia.getContentId();
			}
			// Saved positions are in milliseconds, since the seek bar task stores
			// getCurrentPosition() here.
			int startPosition = ShowApplication.getInstance().startPosition;
			Log.i("test", "starting from this position: " + ShowApplication.getInstance().startPosition);
			Log.i(TAG, "Playing this video: " + mSelectedMedia.getContentId());
			this.mVideoView.setVideoURI(Uri.parse(mSelectedMedia.getContentId()));
			// A segment plays from its start index to its end index, in seconds.
			_startIndex = extras.getInt(PARAM_START_INDEX, DEFAULT_START_INDEX);
			_endIndex = extras.getInt(PARAM_END_INDEX, DEFAULT_END_INDEX);
			// The start index is in seconds, so an index of 90 seeks to 90000 ms.
			if (_startIndex > 0)
				this.mVideoView.seekTo(_startIndex * 1000);
			Log.i(TAG, "Setting url of the VideoView to: " + mSelectedMedia.getContentId());
			if (mShouldStartPlayback) {
				Log.i(TAG, "start playing video");
				mPlaybackState = PlaybackState.PLAYING;
				updatePlaybackLocation(PlaybackLocation.LOCAL);
				updatePlayButton(mPlaybackState);
				// After the reset above, only the same video reopened keeps a saved position, and
				// resumes there.
				if (startPosition > 0 && !isNewVideo()) {
					Log.i(TAG, "Seeking to: " + startPosition);
					this.mVideoView.seekTo(startPosition);
				}
				Log.i("FlurryAgent", this.getResources().getString(R.string.flurry_video_started));
				FlurryAgent.logEvent(this.getResources().getString(R.string.flurry_video_started));
				startControllersTimer();
			} else {
				Log.i(TAG, "need to click start to start the video");
				mPlaybackState = PlaybackState.PAUSED;
				// When not auto-starting, an existing cast connection selects REMOTE, which shows
				// cover art instead of the video.
				if (mCastManager.isConnected()) {
					updatePlaybackLocation(PlaybackLocation.REMOTE);
				} else {
					updatePlaybackLocation(PlaybackLocation.LOCAL);
				}
				updatePlayButton(mPlaybackState);
			}

		}
		
		// Boolean.valueOf is true only for the text "true", ignoring case, so any other resource
		// value turns ads off.
		enableAds = Boolean.valueOf(getString(R.string.enableAds));
		// The environment string selects the ad server, network and profile. Tablets then override
		// the profile and the static site section.
		if (getResources().getString(R.string.fwEnvironment).equals("production")) {
			Log.i("AdConfig", "production environment");
			fwAdsURL = "http://165a7.v.fwmrm.net";
			fwNetworkId = 91559;
			fwProfile = "ddn_androidphone_live";
			if (ShowApplication.isTablet) {
				fwProfile = "ddn_androidtablet_live";
				  fwSiteSectionId = "rev3androidtabletapp";
			}
			
		} else {
			fwAdsURL = "http://165a4.v.fwmrm.net";
			fwNetworkId = 91556;
			fwProfile = "ddn_androidphone_test";
			if (ShowApplication.isTablet) {
				fwProfile = "ddn_androidtablet_test";
				fwSiteSectionId = "rev3androidtabletapp";
			}
		}
		
		Log.i(TAG, "Enable Ads:" + enableAds);
		
	}
    
    /**
     * The Flurry session starts here, and the ad context, if any, is told the activity started.
     */
    @Override
    protected void onStart() {
    	
    	super.onStart();
    	FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    	FlurryAgent.setLogEnabled(true);
    	FlurryAgent.setLogEvents(true);
    	FlurryAgent.setLogLevel(Log.VERBOSE);
    	
    	if (fwContext != null) 
    		fwContext.setActivityState(fwConstants.ACTIVITY_STATE_START());
    }

	/**
	 * TextUtils.equals treats two nulls as equal. Reopening the same URL gives false, so the saved
	 * position is kept and the video resumes there.
	 */
	private boolean isNewVideo() {
		return !TextUtils.equals(mSelectedMedia.getContentId(), ShowApplication.getInstance().currentVideoUrl);
	}

	@Override
    public void handleActionBarButtonClicked() {

    }

    private void setupCastListener() {
        mCastConsumer = new VideoCastConsumerImpl() {

            // If the video is playing when a cast app connects, it pauses here and the cast screen
            // takes over at the seek bar's second, which loadRemoteMedia turns into milliseconds
            // (42 becomes 42000). This screen then closes. Otherwise the location just becomes
            // REMOTE and cover art shows.
            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
                if (mSelectedMedia != null) {
                    Log.d(TAG, "onApplicationLaunched() is reached");
                    if (mPlaybackState == PlaybackState.PLAYING) {
                    	mVideoView.pause();
                    	try {
                			loadRemoteMedia(_seekbar.getProgress(), true);
                			Log.i(TAG, "calling load media so going to new activity");
                			setResult(RESULT_OK, _errorIntent);
							finish();
                		} catch (Exception e) {
                			Log.i(TAG, "Exception loading the media:   " + e.getMessage());
                		}
                        return;
                    } else {
                        updatePlaybackLocation(PlaybackLocation.REMOTE);
                    }
                }
            }

            // The app disconnecting returns to local playback, which hides the cover art when the
            // state is PLAYING or BUFFERING.
            @Override
            public void onApplicationDisconnected(int errorCode) {
                Log.d(TAG, "onApplicationDisconnected() is reached with errorCode: " + errorCode);
                updatePlaybackLocation(PlaybackLocation.LOCAL);
            }
            


			// Only the fields change here; the play button and cover art are not updated by this
			// callback.
			@Override
            public void onDisconnected() {
                Log.d(TAG, "onDisconnected() is reached");
                mPlaybackState = PlaybackState.PAUSED;
                mLocation = PlaybackLocation.LOCAL;
            }

            // Errors from the cast manager are ignored, so the last metadata read stays in place.
            @Override
            public void onRemoteMediaPlayerMetadataUpdated() {
                try {
                    mRemoteMediaInformation = mCastManager.getRemoteMediaInformation();
                } catch (Exception e) {
                    // silent
                }
            }
			
			@Override
			public void onFailed(int resourceId, int statusCode) {
				Log.i(TAG, "Failed to connect");
				
			}
			
			@Override
			public void onConnectionSuspended(int cause) {
				Log.i(TAG, "onConnectionSuspended");
				
			}
			
			@Override
			public void onConnectivityRecovered() {
				Log.i(TAG, "on connectivty recovered");
				
			}
        };
    }

	private void setupMiniController() {
	}

	/**
	 * LOCAL with PLAYING or BUFFERING hides the cover art and starts the hide timer; other LOCAL
	 * states stop that timer. REMOTE stops it, shows the media's image at index 1 as cover art,
	 * and shows the controls.
	 */
	private void updatePlaybackLocation(PlaybackLocation location) {
		mLocation = location;
		if (location == PlaybackLocation.LOCAL) {
			if (mPlaybackState == PlaybackState.PLAYING || mPlaybackState == PlaybackState.BUFFERING) {
				setCoverArtStatus(null);
				startControllersTimer();
			} else {
				stopControllersTimer();
			}
			getActionBar().setTitle("");
		} else {
			stopControllersTimer();
			setCoverArtStatus(Utils.getImageUrl(mSelectedMedia, 1));
			updateControlersVisibility(true);
		}
	}

	/**
	 * Takes a position in milliseconds. LOCAL seeks and starts the view. REMOTE shows buffering
	 * and asks the cast manager to play, falling back to PAUSED if that throws. Both paths restart
	 * the seek bar timer.
	 */
	private void play(int position) {
		startControllersTimer();
		switch (mLocation) {
		case LOCAL:
			Log.i(TAG, "seeking to" + position);
			mVideoView.seekTo(position);
			mVideoView.start();
			break;
		case REMOTE:
			mPlaybackState = PlaybackState.BUFFERING;
			updatePlayButton(mPlaybackState);
			try {
				mCastManager.play(position);
			} catch (Exception e) {
				Log.e(TAG, "play() Failed to play on the cast device", e);
				mPlaybackState = PlaybackState.PAUSED;
				updatePlayButton(mPlaybackState);
			}
			break;
		default:
			break;
		}
		restartTrickplayTimer();
	}

	/**
	 * PAUSED resumes locally, or for REMOTE hands off from position 0 and finishes. PLAYING pauses
	 * the local view. IDLE restarts from 0. The play icon is refreshed last, except when the
	 * remote hand-off throws and the method returns early.
	 */
	private void togglePlayback() {
		stopControllersTimer();
		switch (mPlaybackState) {
		case PAUSED:
			switch (mLocation) {
			case LOCAL:
				mVideoView.start();
				mPlaybackState = PlaybackState.PLAYING;
				startControllersTimer();
				restartTrickplayTimer();
				updatePlaybackLocation(PlaybackLocation.LOCAL);
				break;
			case REMOTE:
				try {
					mCastManager.checkConnectivity();
					Log.i(TAG, "REMOTE toggle play back");
					loadRemoteMedia(0, true);
					setResult(RESULT_OK, _errorIntent);
					// Hands off first, then closes this screen with RESULT_OK.
					finish();
				} catch (Exception e) {
					return;
				}

				break;
			default:
				break;
			}
			break;

		case PLAYING:
			mPlaybackState = PlaybackState.PAUSED;
			mVideoView.pause();
			// Pausing is logged as the video-ended event.
			FlurryAgent.logEvent(this.getResources().getString(R.string.flurry_video_ended));
			break;

		case IDLE:
			mVideoView.seekTo(0);
			mVideoView.start();
			mPlaybackState = PlaybackState.PLAYING;
			restartTrickplayTimer();
			break;
		default:
			break;
		}
		updatePlayButton(mPlaybackState);
	}

	/**
	 * Takes whole seconds and passes milliseconds: a position of 42 becomes 42000. The cast
	 * controller gets the original media bundle plus the custom payload.
	 */
	private void loadRemoteMedia(int position, boolean autoPlay) {
		Log.i(TAG, "loadRemoteMedia called");
		customData = prepareCustomData();
		FlurryAgent.logEvent("Streaming a Chromecast video");
		mCastManager.startCastControllerActivity(this, mMediaWrapper, position * 1000, autoPlay, customData);
	}
	
	/**
	 * Builds {"payload": {...}} with the device's ANDROID_ID, images, show, title, start position,
	 * and device model. A JSONException ends filling early; the nested payload is attached last,
	 * so in that case an empty object is returned.
	 */
	private JSONObject prepareCustomData() {
		JSONObject json = new JSONObject();
		JSONObject payload = new JSONObject();
		try {
			String uid = Settings.Secure.getString(
                    getBaseContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
			payload.put("deviceId",uid);
			Log.i("TAG", "unique device id: " + uid );
			payload.put("poster", getIntent().getExtras().getString(PARAM_IMAGE_URL_MEDIUM));
			payload.put("thumb", getIntent().getExtras().getString(PARAM_IMAGE_URL_MINI));
			payload.put("show", getIntent().getExtras().getString(PARAM_SHOW_NAME));
			payload.put("title", getIntent().getExtras().getString(PARAM_TITLE));
			Log.i("test", "start position: " + ShowApplication.getInstance().startPosition);
			// Saved positions are milliseconds and the payload takes whole seconds: 125400 becomes
			// 125, and 0 stays 0.
			int startPosition = (ShowApplication.getInstance().startPosition == 0) ? 0 : ShowApplication.getInstance().startPosition / 1000;
			payload.put("position", startPosition);
			payload.put("deviceName", android.os.Build.MODEL);
			json.putOpt("payload", payload);
		} catch (JSONException e) {
			
		}
		
		return json;
	}

	/**
	 * A non-null URL shows the placeholder with the fetcher's returned drawable, which the
	 * listener replaces once the image finishes loading. It then hides the video. Null reverses
	 * this.
	 */
	private void setCoverArtStatus(String url) {
		
		if (url != null) {
			Log.i(TAG, "Setting cover art status: url :" + url);			
			_video_placeholder.setVisibility(View.VISIBLE);
			try {
				_video_placeholder.setBackgroundDrawable(ImageFetcher.getInstance().loadImage(url, new ImageFetcher.ImageLoadedListener() {
					
					@Override
					public void imageLoaded(BitmapDrawable imageDrawable) {
						_video_placeholder.setBackgroundDrawable(imageDrawable);
					}

					@Override
					public void imageFailed() {
						Log.i("test", "image failed to load");
						
					}
} ));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// Showing cover art also pauses local playback through togglePlayback, so it stops
			// when the video is hidden; a paused or idle video stays as it is.
			if (mPlaybackState == PlaybackState.PLAYING)
				togglePlayback();
			mVideoView.setVisibility(View.INVISIBLE);
			
		} else {
			_video_placeholder.setVisibility(View.GONE);
			mVideoView.setVisibility(View.VISIBLE);
		

		}
	}

	/**
	 * Runs on the Timer's thread and passes the work to mHandler rather than running it there.
	 */
	private class UpdateSeekbarTask extends TimerTask {

		@Override
		public void run() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					
					// Only local playback is tracked. Storing the millisecond position app-wide
					// lets the same video resume there when reopened, and updateSeekbar may close
					// the screen.
					if (mLocation == PlaybackLocation.LOCAL) {
						int currentPos = mVideoView.getCurrentPosition(); 
						Log.i("test", "Current Position:" + currentPos + " duration: " + mVideoView.getDuration());
						ShowApplication.getInstance().startPosition = currentPos;
						updateSeekbar(currentPos, mDuration);
					}
				}
			});
		}
	}

	private void stopTrickplayTimer() {
		Log.d(TAG, "Stopped TrickPlay Timer");
		if (mSeekbarTimer != null) {
			mSeekbarTimer.cancel();
		}
	}

	/**
	 * Cancelling first leaves only one repeating task running. The first tick comes after 100 ms,
	 * then one follows every 1000 ms.
	 */
	private void restartTrickplayTimer() {
		stopTrickplayTimer();
		mSeekbarTimer = new Timer();
		mSeekbarTimer.scheduleAtFixedRate(new UpdateSeekbarTask(), 100, 1000);
		Log.d(TAG, "Restarted TrickPlay Timer");
	}

	private void stopControllersTimer() {
		if (mControllersTimer != null) {
			mControllersTimer.cancel();
		}
	}

	/**
	 * Each call cancels the pending hide, so any activity pushes hiding five seconds further.
	 * During a cast session no hide is scheduled, and the controls stay up.
	 */
	private void startControllersTimer() {
		if (mControllersTimer != null) {
			mControllersTimer.cancel();
		}
		if (mLocation == PlaybackLocation.REMOTE) {
			return;
		}
		mControllersTimer = new Timer();
		mControllersTimer.schedule(new HideControllersTask(), 5000);
	}

	// should be called from the main thread
	private void updateControlersVisibility(boolean show) {
		// true shows the action bar and bottom panel; false hides both.
		if (show) {
			getActionBar().show();
			_bottomPanel.setVisibility(View.VISIBLE);
		} else {
				getActionBar().hide();
			_bottomPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs mVideoView, _seekbar and mPlayPause assigned first, which onCreate does before calling
	 * it.
	 */
	private void setupControlsCallbacks() {

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			// A timeout is recognised through the extra code and a dead media server through the
			// main code; anything else counts as unknown. Playback stops, the state becomes IDLE,
			// and logError closes the screen with RESULT_CANCELED.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "OnErrorListener.onError(): VideoView encountered an error, what: " + what + ", extra: " + extra);
				String msg = "";
				if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
					msg = getString(R.string.video_error_media_load_timeout);
				} else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
					msg = getString(R.string.video_error_server_unaccessible);
				} else {
					msg = getString(R.string.video_error_unknown_error);
				}
				mVideoView.stopPlayback();				
				mPlaybackState = PlaybackState.IDLE;
				logError(msg);
				return false;			
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// The seek bar maximum is set in milliseconds here, until the first updateSeekbar sets
			// it in seconds. Removing the listener keeps the ad request or auto-start to the first
			// preparation.
			public void onPrepared(MediaPlayer mp) {

				Log.d(TAG, "onPrepared is reached");
				mDuration = mp.getDuration();
				
				_seekbar.setMax(mDuration);
				mVideoView.setOnPreparedListener(null);
				
				if (enableAds)
					submitAdRequest();
				else
					mVideoView.start();
					
				
				// After each seek, the bar and time text move to the new position without waiting
				// for the next timer tick.
				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						updateSeekbar((int)Math.ceil(mp.getCurrentPosition()), mDuration);						
					}
				});
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// Clearing the saved position makes the next open start at 0. IDLE makes the play
			// button restart from 0.
			public void onCompletion(MediaPlayer mp) {
				stopTrickplayTimer();
				ShowApplication.getInstance().startPosition = 0;
				mPlaybackState = PlaybackState.IDLE; 
				updatePlayButton(PlaybackState.IDLE);
			}
		});

		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			// Returns false so the touch is not consumed by this listener. Every touch restarts
			// the five-second hide delay.
			public boolean onTouch(View v, MotionEvent event) {
				if (!mControllersVisible) {
					updateControlersVisibility(true);
				}
				startControllersTimer();
				return false;
			}
		});
		
		_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// The bar holds seconds, so progress 42 seeks to 42000 ms. While playing, play() also
			// restarts the timers; otherwise only the seek happens, and the seek bar timer stays
			// stopped from the start of the drag.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.i(TAG, "seek bar progress on searching" + seekBar.getProgress());
				if (mPlaybackState == PlaybackState.PLAYING) {
					play(seekBar.getProgress() * 1000);
				} else {
					mVideoView.seekTo(seekBar.getProgress() * 1000);
				}
				seekTo = seekBar.getProgress() * 1000;
				
				startControllersTimer();
			}

			// Stopping the timer keeps its ticks from moving the thumb during the drag. Pausing
			// and stopping the hide timer keep the controls in place.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				stopTrickplayTimer();
                mVideoView.pause();
                stopControllersTimer();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		
		mPlayPause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				togglePlayback();
			}
		});
	}
	

	/**
	 * Skip keys shift the position by ±20000 ms or ±5000 ms, clamped to 0 and the duration. For
	 * example, rewind at 3000 ms gives -17000, clamped to 0. Every key then reaches the final
	 * part, where REMOTE turns the volume keys into cast volume steps.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
				int interval = 0;
		
				if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
					interval = 20000;
				else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
					interval = 5000;
				else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND)
					interval = -20000;
				else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
					interval = -5000;
		
				if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
					|| keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
					|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
		
					int targetTime = mVideoView.getCurrentPosition() + interval;
					if (targetTime < 0)
						targetTime = 0;
					else if (targetTime > mVideoView.getDuration()) targetTime = mVideoView.getDuration();
		
					mVideoView.seekTo(targetTime);
				} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
					/* Close video on stop. */
					finish();
				} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
					/* Show panel */
					_bottomPanel.setVisibility(View.VISIBLE);
				} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
					if (!mVideoView.isPlaying()) {
						try {
							mVideoView.start();
						} catch (Throwable t) {
							logError("exception while trying to pause: " + t.toString());
						}
					}
				} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
					if (mVideoView.isPlaying()) {
						try {
							mVideoView.pause();
						} catch (Throwable t) {
							logError("exception while trying to pause: " + t.toString());
						}
					}
				}
					boolean handled;
					if (mLocation == PlaybackLocation.LOCAL) {
						handled = super.onKeyDown(keyCode, event);
					} else {
						// we need to adjust the volume on the cast device
						if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
							// Steps of 0.05 are passed to the cast manager's volume increment.
							onVolumeChange(0.05);
							handled = true;
						} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
							onVolumeChange(-0.05);
							handled = true;
						} else {
							return super.onKeyDown(keyCode, event);
						}
					}
		
					return handled;
				}

	/**
	 * Cast manager errors are logged and not passed on.
	 */
	private void onVolumeChange(double volumeIncrement) {

		if (mCastManager != null) {
			try {
				mCastManager.incrementVolume(volumeIncrement);
			} catch (Exception e) {
				Log.e(TAG, "onVolumeChange() Failed to change volume", e);
			}
		}
	}

	/**
	 * Takes milliseconds and works in whole seconds by integer division: 61999 ms shows as 61. The
	 * text shows position and duration separated by a slash.
	 */
	private void updateSeekbar(int position, int duration) {
		int position_secs = position/1000;
		int duration_secs = duration/1000;
		_seekbar.setProgress(position_secs);
		_seekbar.setMax(duration_secs);

		String progress = Util.secondsToShortDurationString(position_secs, true, false) + "/"
				+ Util.secondsToShortDurationString(duration_secs, true, false);
		_progress.setText(progress);
		
	 	// Closes the player once playback reaches the last second, or a segment's end index. With a
	 	// 300 s video, 299 s is enough; before the video is prepared the duration is still 0, which
	 	// ends nothing. The app-wide URL and position are cleared so the next open starts from zero.
	 	if ((duration > 0 && position_secs >= duration_secs - 1) || (_endIndex != END_INDEX_UNSPECIFIED && position_secs >= _endIndex)) {
			ShowApplication.getInstance().currentVideoUrl = "";
			ShowApplication.getInstance().startPosition = 0;
			finish();
		} 
	}
	
	/**
	 * PLAYING, PAUSED and IDLE hide the spinner and show the button with the matching icon;
	 * BUFFERING swaps the button for the spinner.
	 */
	private void updatePlayButton(PlaybackState state) {
		switch (state) {
		case PLAYING:
			_loading.setVisibility(View.INVISIBLE);
			mPlayPause.setVisibility(View.VISIBLE);
			mPlayPause.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_pause));
			break;
			
		case BUFFERING:
			mPlayPause.setVisibility(View.INVISIBLE);
			_loading.setVisibility(View.VISIBLE);
			break;
			
		case PAUSED:
		case IDLE:
			_loading.setVisibility(View.INVISIBLE);
			mPlayPause.setVisibility(View.VISIBLE);
			mPlayPause.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_play));
			break;
		default:
			break;
		}
	}

	/**
	 * Both branches refresh mDisplaySize from the current display; the visible branch also reads
	 * the media metadata.
	 */
	private void updateMetadata(boolean visible) {
		if (!visible) {
			mDisplaySize = Utils.getDisplaySize(this);
		} else {
			if (mSelectedMedia != null) {
				mSelectedMedia.getMetadata();
			}
			mDisplaySize = Utils.getDisplaySize(this);
		}
	}

	/**
	 * Looks up the video, ad-display and cover-art views. It also looks up the seek bar and
	 * spinner again, which replaces the references onCreate found.
	 */
	private void loadViews() {
	       mVideoView = (FWVideoView) findViewById(R.id.videoView1);
	       holderView = (SurfaceView) findViewById(R.id.holderView1);
			_seekbar = (SeekBar) findViewById(R.id.seekbar);
			_loading = (ProgressBar) findViewById(R.id.loading);
			_video_placeholder = (ImageView) findViewById(R.id.video_placeholder);
			mDisplaySize = Utils.getDisplaySize(this);
	}
	
	/**
	 * The cast consumer and UI counter are registered before super.onResume. With ads on, the
	 * bottom panel stays hidden until playMainVideo shows it.
	 */
	@Override
	protected void onResume() {
		mCastManager = ShowApplication.getVideoCastManager(this);
		mCastManager.addVideoCastConsumer(mCastConsumer);
		mCastManager.incrementUiCounter();
		super.onResume();
		
		_isPaused = false;
		if (!enableAds) 
			_bottomPanel.setVisibility(View.VISIBLE);
		else
			_bottomPanel.setVisibility(View.INVISIBLE);

		if (fwContext != null) 
			fwContext.setActivityState(fwConstants.ACTIVITY_STATE_RESUME());
		
		
	}
	
	/**
	 * For local playback, both timers stop and the video pauses, shown as PAUSED. In every case
	 * the cast consumer and UI counter are released, matching onResume.
	 */
	@Override
    protected void onPause() {
        super.onPause();
        if (mLocation == PlaybackLocation.LOCAL) {
            if (mSeekbarTimer != null) {
                mSeekbarTimer.cancel();
                mSeekbarTimer.purge();
                mSeekbarTimer = null;
            }
            if (mControllersTimer != null) {
                mControllersTimer.cancel();
            }
            mVideoView.pause();
            mPlaybackState = PlaybackState.PAUSED;
            updatePlayButton(PlaybackState.PAUSED);
        }
        mCastManager.removeVideoCastConsumer(mCastConsumer);
        mCastManager.decrementUiCounter();
        
        if (fwContext != null) 
			fwContext.setActivityState(fwConstants.ACTIVITY_STATE_PAUSE());
        
        _isPaused = true;
        
    }



	/**
	 * After telling the ad context, a playing _player is stopped. Errors from stopping are
	 * recorded through logError without finishing, and an IllegalStateException from isPlaying is
	 * only logged.
	 */
	@Override
    protected void onStop() {
        
        super.onStop();
        if (fwContext != null) 
			fwContext.setActivityState(fwConstants.ACTIVITY_STATE_STOP());
        Log.i(LOG_TAG, "onStop");
        

        try {
			if (this._player != null && this._player.isPlaying()) {
			    Log.i(LOG_TAG, "       --> so calling stop on player");
			    try {
			        this._player.stop();
			    } catch (Throwable t) {
			        this.logError("error stopping player: " + t.toString(), false);
			    }
			}
		} catch (IllegalStateException e) {
			Log.i(TAG, "illegal state of video player. isPlaying is null");
		}
    }

    /**
     * Finishes at once. The two-argument form can set the CANCELED result and message without
     * closing the screen.
     */
    private void logError(String error) {
        logError(error, true);
    }
    private void logError(String error, boolean finishNow) {
        this._errorIntent = new Intent();
        this._errorIntent.putExtra(ERROR_MESSAGE, error);
        setResult(RESULT_CANCELED, _errorIntent);
        if (finishNow)
            this.finish();
    }

    /**
     * Focus is abandoned only if it was granted. The previous exception handler is restored, and
     * both timers and the last ended ad slot are stopped.
     */
    @Override
    protected void onDestroy() {
        if (this._hasAudioFocus) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(this);
        }
        
    	Log.i(LOG_TAG, "onDestroy");
    	if (this._player != null) {
    		Log.i(LOG_TAG, "      --> so releasing player");
            this._player.release();
            this._player = null;
        }
        
        Thread.setDefaultUncaughtExceptionHandler(this._originalUncaughtExceptionHandler);
        Log.d(TAG, "onDestroy() is called");
        if (mCastManager != null) {
            mCastConsumer = null;
        }
        stopControllersTimer();
        stopTrickplayTimer();
        if (completedSlot != null) {
        	completedSlot.stop();
        }
        super.onDestroy();
    }

    /**
     * The text form of the change is only for the log. Each action needs a prepared, non-null
     * _player: full loss stops it, transient loss pauses it while playing, and gain starts it when
     * not playing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    	String descr;
    	if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
    		descr = "AUDIOFOCUS_GAIN";
    	else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
    		descr = "AUDIOFOCUS_LOSS";
    	else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
    		descr = "AUDIOFOCUS_LOSS_TRANSIENT";
    	else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
    		descr = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
    	else
    		descr = "unknown("+focusChange+")";

        Log.i(LOG_TAG, "onAudioFocusChange: "+ descr);
        // if the focus is lost completely, we should stop playback.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (this._player != null && this._prepared) {
                try {
                    this._player.stop();
                } catch (Throwable t) {
                    Log.e(LOG_TAG, "unexpected exception when stopping video on audio focus loss: " + t);
                }
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
        	// pause on a transient loss
        	if (this._player != null && this._prepared && this._player.isPlaying()) {
        		
        		try {            			
        			this._player.pause();
        		} catch (Throwable t) {
        			Log.e(LOG_TAG, "unexpected exception when pausing video on transient audio focus loss: " + t);
        		}
        	}

        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
        	Log.i(TAG, "Audio increased");

        	// resume playback
        	if (this._player != null && this._prepared) {
        		if (!this._player.isPlaying()) {
        			try {
        				this._player.start();
        			} catch (Throwable t) {
        				Log.e(LOG_TAG, "unexpected exception when playing video on audio focus gain: " + t);
        			}
        		}
        	}
        
        }
        
    }
    
	/**
	 * Fits the surface to the screen width and keeps the video's aspect: 1280x720 on a
	 * 1080-pixel-wide screen gives a height of 0.5625 × 1080 = 607.5, cut to 607.
	 */
	private void sizeScreenAppropriately() {
		if (this._player != null) {
            try {
                int width = this._player.getVideoWidth();
                int height = this._player.getVideoHeight();
                Log.w(LOG_TAG, "attempting to size screen to: " + width + "x" + height);
                int screen_width = this.getWindowManager().getDefaultDisplay().getWidth();
                Log.w(LOG_TAG, "screen width is " + screen_width);
                ViewGroup.LayoutParams lp = _surface.getLayoutParams();
                lp.width = screen_width;
                lp.height = (int)(((float)height / width) * screen_width);
                _surface.setLayoutParams(lp);

            } catch (Throwable e) {
                Log.e(LOG_TAG, "exception handled while trying to size screen appropriately");
            }
        }

	}

	/**
	 * Landscape switches to full screen with dimmed system bars. Portrait leaves full screen,
	 * shows the system bars, and stops the last ended ad slot if there is one.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
			updateMetadata(false);
			
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
			updateMetadata(true);
			if (this.completedSlot != null)
				completedSlot.stop();
		}
	}

	/**
	 * Resets the last-action time and hides the bottom panel.
	 */
	private void clearPanels() {
		this._lastActionTime = 0L;
		this._bottomPanel.setVisibility(View.GONE);
	}

	/**
	 * Scheduled once by startControllersTimer. It posts to mHandler, then hides the controls and
	 * records them as hidden, so the next touch shows them again.
	 */
	private class HideControllersTask extends TimerTask {

		@Override
		public void run() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					updateControlersVisibility(false);
					mControllersVisible = false;
				}
			});

		}
	}

	/**
	 * Item clicks are ignored on this screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}



}
