/*
 * Shows a splash screen for a random 3.5 to 5.5 seconds while the first page of episodes loads in
 * the background, then reveals the main contents with the newest episode as a promo. checkSplash
 * is where three paths meet: onResume, a delayed handler runnable and the load task's
 * onPostExecute all call it. It acts only once the load has ended and the delay has passed;
 * success removes the splash, failure shows a network error dialog whose retry button runs
 * onResume again. Start time, delay, loaded episodes and total survive a configuration change
 * through ConfigurationHolder, which onRetainNonConfigurationInstance returns and onCreate reads
 * back.
 */
package com.eldalia.android.greenmonster.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.flurry.android.FlurryAgent;
import com.nullwire.trace.ExceptionHandler;
import com.eldalia.android.greenmonster.API;
import com.eldalia.android.greenmonster.ErrorDialog;
import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.model.Episode;
import com.eldalia.android.greenmonster.util.IOperationResult;
import com.eldalia.android.greenmonster.util.IPaginatedProgressListener;
import com.eldalia.android.greenmonster.view.LatestEpisodePromo;
import com.eldalia.android.greenmonster.view.LoadingPulse;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends Activity {
	static final int DIALOG_NETWORK_ERROR = 0;
	/**
	 * Nanoseconds per millisecond, used to turn System.nanoTime into milliseconds.
	 */
	static final int NS_PER_MS = 1000000;
	static final int SPOOF_DELAY_BASE_MS = 3500;
	/**
	 * The delay is SPOOF_DELAY_BASE_MS plus nextInt(2000), which is 0 to 1999, so it ranges from
	 * 3500 to 5499 ms.
	 */
	static final int SPOOF_DELAY_POTENTIAL_EXTRA_MS = 2000;

	private static final String LOG_TAG = MainActivity.class.getSimpleName();
	public static String PARAM_PUSH_NOTIFICATION = "push_notification";

	private LoadingPulse _pulse;
	private LatestEpisodePromo _lePromo;
	private FrameLayout _root;
	private ViewGroup _contents;

	/**
	 * Boxed so null can stand for no start time; spoofTimeFinished returns false while it is null.
	 */
	private Long _createTimestamp = null;
	private int _spoofTime = -1;
	private List<Episode> _episodes = null;
	private int _totalEpisodes = 0;
	/**
	 * True once a load has ended, whether or not it worked; _episodesLoaded below is set only on
	 * success.
	 */
	private boolean _episodesLoadComplete = false;
	private boolean _episodesLoaded = false;
	private boolean _showingDialog = false;
	private Handler _handler = new Handler();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ExceptionHandler.register(this,
				"http://media-host.example/api/logAndroidException");

		setContentView(R.layout.main);

		ConfigurationHolder holder = (ConfigurationHolder) getLastNonConfigurationInstance();
		// A fresh start draws a new delay; after a rotation the old timestamp and delay are
		// restored, so the splash deadline is still counted from the first creation.
		if(holder == null || holder.getCreateTimestamp() == null)
		{
			// nanoTime is monotonic and does not jump with wall clock changes; for example a start
			// at 10,000 ms with a 4,200 ms delay finishes at 14,200 ms.
			_createTimestamp = System.nanoTime() / NS_PER_MS;
			
			_spoofTime = SPOOF_DELAY_BASE_MS + (new Random()).nextInt(SPOOF_DELAY_POTENTIAL_EXTRA_MS);
		}
		else
		{
			_handler = holder.getHandler();
			_createTimestamp = holder.getCreateTimestamp();
			_spoofTime = holder.getSpoofTime();
			// Null when the previous instance had not finished loading; onResume then starts a new
			// load.
			_episodes = holder.getEpisodes();
			_totalEpisodes = holder.getTotalEpisodes();
		}
		

		DisplayMetrics m = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(m);
		Log.i(LOG_TAG,
				"density: " + m.density + " densityDpi: " + m.densityDpi
						+ " scaledDensity: " + m.scaledDensity
						+ " widthPixels: " + m.widthPixels + " heightPixels: "
						+ m.heightPixels + " xdpi: " + m.xdpi + " ydpi: "
						+ m.ydpi);

		_root = (FrameLayout) findViewById(R.id.root);
		_contents = (ViewGroup) findViewById(R.id.contents);

		_pulse = (LoadingPulse) findViewById(R.id.loading_pulse);
		_pulse.start();

		_lePromo = (LatestEpisodePromo) findViewById(R.id.latest_episode);
		_lePromo.getTarget().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing to open when the load returned no episodes.
				if (_lePromo.getEpisode() == null) {
					return;
				}
				Intent i = new Intent(MainActivity.this,
						ViewEpisodeActivity.class);
				i.putExtra("episode",
						_lePromo.getEpisode());
				startActivity(i);
			}
		});
		_lePromo.requestFocus();
		_lePromo.setNextFocusDownId(R.id.button_episodes);

		Typeface gotham_medium = Typeface.createFromAsset(getAssets(),
				getResources().getString(R.string.gotham_medium));
		Button seeAllEpisodesButton = (Button) findViewById(R.id.button_episodes);
		seeAllEpisodesButton.setTypeface(gotham_medium);
		seeAllEpisodesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i;
				// The mask keeps only the screen size bits of screenLayout; large and xlarge
				// screens get the grid, all others the list.
				int screenSize = MainActivity.this.getResources()
						.getConfiguration().screenLayout
						& Configuration.SCREENLAYOUT_SIZE_MASK;
				if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE
						|| screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
					i = new Intent(MainActivity.this,
							GridEpisodesActivity.class);
					// Both branches pass the episodes loaded so far as an array plus the total set
					// by the load task's listener.
					i.putExtra("episodes",
							_episodes.toArray(new Episode[_episodes
									.size()]));
					i.putExtra("total",
							_totalEpisodes);
				} else {
					i = new Intent(MainActivity.this,
							ListEpisodesActivity.class);
					i.putExtra("episodes",
							_episodes.toArray(new Episode[_episodes
									.size()]));
					i.putExtra("total", _totalEpisodes);
				}
				startActivity(i);
			}
		});
		seeAllEpisodesButton.setNextFocusUpId(R.id.latest_episode);

		Log.d(LOG_TAG, "onCreate: getLastNonConfigurationInstance = " + holder);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The session begins in onStart and ends in onStop, so each visible period of the activity
		// is one session.
		FlurryAgent.onStartSession(this,
				getResources().getString(R.string.flurry_key));
		Log.w(LOG_TAG, "viewDebug!!  \n");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Compares milliseconds elapsed since _createTimestamp with _spoofTime; for example 14,199 -
	 * 10,000 = 4,199 against 4,200 gives false, 4,200 gives true.
	 */
	private boolean spoofTimeFinished() {
		boolean result = false;
		long milliTime = System.nanoTime() / NS_PER_MS;
		if (_createTimestamp == null) {
			Log.v(LOG_TAG,
					"spoofTimeFinished ? _createTimestamp == null so FALSE");
		} else {
			long diff = milliTime - _createTimestamp;
			result = diff >= _spoofTime;

			Log.v(LOG_TAG, "spoofTimeFinished ? (" + milliTime + " - "
					+ _createTimestamp + " = " + diff + ") >= " + _spoofTime
					+ " so " + result);
		}

		return result;
	}

	/**
	 * Does nothing until both the load has ended and the delay has passed, so whichever of the two
	 * finishes last triggers the result.
	 */
	private void checkSplash() {
		if (_episodesLoadComplete && spoofTimeFinished()) {
			if (_episodesLoaded) {
				// Clears an error dialog left from a failed attempt whose retry then succeeded.
				if (_showingDialog) {
					dismissDialog(DIALOG_NETWORK_ERROR);
				}

				View splash = _root.findViewById(R.id.splash);
				// The splash is removed only once; later calls find null here and only refresh the
				// promo.
				if (splash != null) {
					_root.removeView(splash);
					_contents.setVisibility(View.VISIBLE);
					_lePromo.requestFocus();
				}
				
				// An empty successful result leaves the promo without an episode.
				if (!_episodes.isEmpty()) {
					_lePromo.setEpisode(_episodes.get(0));
				}
			} else {
				// Showing a dialog on a finishing activity or one without a window would fail, so
				// the error is skipped in that case.
				if (!isFinishing() && getWindow() != null) {
					_showingDialog = true;
					showDialog(DIALOG_NETWORK_ERROR);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		boolean spoofTimeFinished = spoofTimeFinished();
		Log.i(LOG_TAG, "spoofTimeFinished: " + spoofTimeFinished);

		// Nothing held yet, or an earlier load left the list empty: start over from an empty list.
		// A list restored from ConfigurationHolder instead counts as a finished, successful load.
		if (_episodes == null || _episodes.size() == 0) {
			_episodes = new ArrayList<Episode>();
			Log.w(LOG_TAG, " >> calling execute on LoadEpisodesTask "
					+ System.currentTimeMillis());
			(new LoadEpisodesTask()).execute();
		} else {
			_episodesLoadComplete = true;
			_episodesLoaded = true;

			checkSplash();
		}
		
		// The check is posted after the full _spoofTime rather than the time still left, so it
		// always runs after the deadline has passed.
		if (!spoofTimeFinished) {
			Log.w(LOG_TAG, "posting delay to handler "
					+ System.currentTimeMillis() + "       _spoofTime="
					+ _spoofTime);
			_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d(LOG_TAG, "finished spoof time  "
							+ System.currentTimeMillis());
					checkSplash();
				}
			}, _spoofTime);
		}
	}

	/**
	 * Fetches one page of episodes on a worker thread, passing each episode to the UI thread as
	 * progress, and reports the outcome to checkSplash when done.
	 */
	private final class LoadEpisodesTask extends
			AsyncTaskEx<Void, Episode, IOperationResult> {

		@Override
		protected IOperationResult doInBackground(Void... params) {
			IPaginatedProgressListener<Episode> listener = new IPaginatedProgressListener<Episode>() {
				@Override
				public void publishProgress(Episode progress) {
					// Routes each episode through publishProgress so the add to _episodes happens
					// in onProgressUpdate on the UI thread, not on the worker.
					LoadEpisodesTask.this.publishProgress(progress);
				}

				public void setTotal(int total) {
					// Written straight from the worker thread, not through publishProgress.
					_totalEpisodes = total;
				}
			};

			// Ten episodes per page, twelve on large and xlarge screens, matching the grid layout
			// chosen for those sizes.
			int page_size = 10;
			int screenSize = MainActivity.this.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK;
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE
					|| screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
				page_size = 12;

			// The offset is the list's current size; onResume has just replaced the list with an
			// empty one, so the first page starts at 0.
			return API.get().getShowEpisodes(listener, _episodes.size(),
					page_size);
		}

		@Override
		protected void onProgressUpdate(Episode... values) {
			// Only the first value is read, because the listener publishes one episode per call.
			_episodes.add(values[0]);
		}

		@Override
		protected void onPostExecute(final IOperationResult result) {
			_episodesLoadComplete = true;
			// A bad result leaves _episodesLoaded false, so checkSplash shows the network error
			// dialog.
			if (result.isGood()) {
				_episodesLoaded = true;
			} else {
				Log.e(LOG_TAG, "episode load resulted badly");
			}

			Log.d(LOG_TAG, "finished episode load " + System.currentTimeMillis());

			checkSplash();
		}
	}

	/**
	 * Carries the handler, episodes, start time, delay and total from the old instance to the new
	 * one across a configuration change; its fields are set only in the constructor.
	 */
	private static class ConfigurationHolder {
		private Handler _handler;
		private List<Episode> _episodes;
		private Long _createTimestamp;
		private int _spoofTime;
		private int _totalEpisodes;

		public Handler getHandler() {
			return _handler;
		}
		public List<Episode> getEpisodes() {
			return _episodes;
		}
		public Long getCreateTimestamp() {
			return _createTimestamp;
		}
		public int getSpoofTime() {
			return _spoofTime;
		}
		public int getTotalEpisodes() {
			return _totalEpisodes;
		}
		public ConfigurationHolder(Handler handler, List<Episode> episodes, Long createTimestamp, int spoofTime, int totalEpisodes) {
			_handler = handler;
			_episodes = episodes;
			_createTimestamp = createTimestamp;
			_spoofTime = spoofTime;
			_totalEpisodes = totalEpisodes;
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Log.d(LOG_TAG, "retaining non configuration instance: " + _episodes);
		// Episodes of a load still running are not handed on, so the new instance loads them again.
		return new ConfigurationHolder(_handler, _episodesLoaded ? _episodes : null, _createTimestamp, _spoofTime, _totalEpisodes);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;

		switch (id) {
		case DIALOG_NETWORK_ERROR:
			// Retry clears the flag, dismisses the dialog and calls onResume directly, which
			// reloads if the list is empty and posts a new delayed check if the deadline has not
			// passed.
			View.OnClickListener tryAgainListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_showingDialog = false;
					dismissDialog(DIALOG_NETWORK_ERROR);

					onResume();
				}
			};
			View.OnClickListener quitListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_showingDialog = false;
					dismissDialog(DIALOG_NETWORK_ERROR);
					finish();
				}
			};
			// Quit is passed first and retry second; the activity reuses this dialog for later
			// showDialog calls with the same id.
			result = ErrorDialog.create(this, quitListener, tryAgainListener);
			break;
		default:
			break;
		}

		return result;
	}
}
