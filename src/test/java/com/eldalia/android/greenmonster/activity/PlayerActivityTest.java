package com.eldalia.android.greenmonster.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.TestServer;
import com.eldalia.android.greenmonster.model.Episode;
import com.eldalia.android.greenmonster.view.FWVideoView;
import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	private Episode _episode;
	private ActivityController<PlayerActivity> _controller;
	private PlayerActivity _player;
	private FWVideoView _video;
	private SeekBar _seekbar;
	private Activity _screen;

	/** The app's newest episode, read from the service by the app's API. */
	@Before
	public void loadEpisode() throws Exception {
		TestServer.start();
		_episode = ViewEpisodeActivityTest.episode(0);
	}

	/** Ends the screen, so its timers stop and the crash handler it set is put back. */
	@After
	public void close() {
		if (_controller != null)
			_controller.pause().stop().destroy();
	}

	/** The intent of ViewEpisodeActivity's play button; the episode screen is kept in _screen. */
	private Intent playIntent() {
		_screen = ViewEpisodeActivityTest.open(_episode);
		_screen.findViewById(R.id.play).performClick();
		return shadowOf(_screen).getNextStartedActivity();
	}

	/** Opens the player, lets its video view's MediaPlayer prepare the stream, and waits for the main content. */
	private void open(Intent intent) throws Exception {
		_controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		_player = _controller.get();
		_video = _player.findViewById(R.id.videoView1);
		_seekbar = _player.findViewById(R.id.seekbar);
		String uri = shadowOf(_video).getVideoURIString();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri),
				new ShadowMediaPlayer.MediaInfo(_episode.getDuration() * 1000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(uri);
		mp.prepare();
		assertFalse(_video.isPlaying());
		shadowOf(_video).getOnPreparedListener().onPrepared(mp);
		TestServer.await(() -> _video.isPlaying());
	}

	@Test
	public void playsTheStreamAfterTheAdRequestWithPlayPauseAndSeekBar() throws Exception {
		open(playIntent());
		assertEquals(_episode.getTargets().get(Episode.Qualities.HD720P30).getUrl(),
				shadowOf(_video).getVideoURIString());
		assertEquals(_episode.getName(), ((TextView) _player.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, _player.findViewById(R.id.bottom_panel).getVisibility());
		View playPause = _player.findViewById(R.id.state_button);
		assertEquals(R.drawable.button_pause, shadowOf(playPause.getBackground()).getCreatedFromResId());
		playPause.performClick();
		assertFalse(_video.isPlaying());
		assertEquals(R.drawable.button_play, shadowOf(playPause.getBackground()).getCreatedFromResId());
		playPause.performClick();
		assertTrue(_video.isPlaying());

		_video.seekTo(125400); // Robolectric's VideoView: playback has reached 2:05 of the newest episode's 22:30
		TestServer.await(() -> _seekbar.getProgress() == 125);
		assertEquals(_episode.getDuration(), _seekbar.getMax());
		assertEquals("02:05/22:30", ((TextView) _player.findViewById(R.id.progress)).getText().toString());
		assertFalse(_player.isFinishing());
		_video.seekTo(_episode.getDuration() * 1000 - 500);
		TestServer.await(() -> _player.isFinishing());
	}

	/** A player error closes the player with its message; the episode screen shows its playback-error dialog. */
	@Test
	public void playerErrorClosesWithItsMessageForTheEpisodeScreen() throws Exception {
		Intent intent = playIntent();
		open(intent);
		shadowOf(_video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertTrue(_player.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(_player).getResultCode());
		Intent result = shadowOf(_player).getResultIntent();
		assertEquals(_player.getString(R.string.video_error_server_unaccessible), result.getStringExtra(PlayerActivity.ERROR_MESSAGE));
		shadowOf(_screen).receiveResult(intent, Activity.RESULT_CANCELED, result);
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals(_screen.getString(R.string.playback_error_default), message.getText().toString());
	}

	/** A segment (EpisodeSegments' startIndex and endIndex, in seconds: here 95-410 s) plays from its start and closes at its end. */
	@Test
	public void segmentPlaysFromStartIndexAndClosesAtEndIndex() throws Exception {
		open(playIntent().putExtra(PlayerActivity.PARAM_START_INDEX, 95).putExtra(PlayerActivity.PARAM_END_INDEX, 410));
		TestServer.await(() -> _seekbar.getProgress() == 95);
		_video.seekTo(409000);
		TestServer.await(() -> _seekbar.getProgress() == 409);
		assertFalse(_player.isFinishing());
		_video.seekTo(410000);
		TestServer.await(() -> _player.isFinishing());
	}

	/** The same video reopened resumes at the position its last run saved. */
	@Test
	public void sameVideoReopenedResumesAtItsSavedPosition() throws Exception {
		Intent intent = playIntent();
		open(intent);
		_video.seekTo(125400);
		TestServer.await(() -> _seekbar.getProgress() == 125);
		_controller.pause().stop().destroy();
		open(intent);
		assertEquals(125400, _video.getCurrentPosition());
	}

	/** Play tapped before the stream is prepared (duration still 0): the seekbar tick leaves the player open. */
	@Test
	public void playTappedBeforePreparedKeepsThePlayerOpen() throws Exception {
		_controller = Robolectric.buildActivity(PlayerActivity.class, playIntent().putExtra("shouldStart", false)).setup();
		_player = _controller.get();
		_player.findViewById(R.id.state_button).performClick();
		TextView progress = _player.findViewById(R.id.progress);
		TestServer.await(() -> "00:00/00:00".equals(progress.getText().toString()));
		assertFalse(_player.isFinishing());
	}

	/** A crash closes the player with its message; only a main-thread crash goes on to the handler set before. */
	@Test
	public void crashClosesWithItsMessageAndAMainThreadCrashGoesOnToThePreviousHandler() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passed = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
		try {
			open(playIntent());
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			handler.uncaughtException(new Thread(), new IllegalStateException("worker"));
			assertTrue(_player.isFinishing() && passed.isEmpty());
			assertEquals("uncaught exception: java.lang.IllegalStateException: worker",
					shadowOf(_player).getResultIntent().getStringExtra(PlayerActivity.ERROR_MESSAGE));
			Throwable main = new IllegalStateException("main");
			handler.uncaughtException(Looper.getMainLooper().getThread(), main);
			assertEquals(List.of(main), passed);
		} finally {
			close();
			_controller = null;
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
