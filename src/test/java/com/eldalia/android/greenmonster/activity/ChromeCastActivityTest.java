/*
 * Robolectric tests of ChromeCastActivity, each building the screen through open, which turns
 * Wi-Fi on or off in the application's WifiManager and passes a fixed local video address as the
 * "url" extra. The tests share static state: EurekaManager's title, cast mode flag and position,
 * and the cast manager that ShowApplication hands out. castModeOff clears the cast mode flag after
 * every test so one test's setting cannot leak into the next. The crash test puts the previous
 * default handler back itself.
 */
package com.eldalia.android.greenmonster.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.eldalia.android.greenmonster.EurekaManager;
import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.ShowApplication;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChromeCastActivityTest {
	/**
	 * The same string goes in as the "url" extra and is expected back from
	 * EurekaManager.getCurrentVideoUrl, so both uses must stay identical.
	 */
	private static final String URL = "http://127.0.0.1:8089/videos/106-hd720p30.mp4";

	/** With Wi-Fi and no cast device the cast screen shows the episode, its cast button and controls. */
	@Test
	public void showsEpisodeWithNoDevice() {
		// Set before the screen is built, since the title assertion below expects the screen to
		// read it during setup.
		EurekaManager.param_title = "Green Monster 6";
		// Cast mode starts off so that the later assertTrue can only pass if the "EurekaPlay"
		// broadcast turned it on.
		EurekaManager.setCastModeEnabled(false);
		ChromeCastActivity activity = open(true).get();
		assertFalse(activity.isFinishing());
		assertEquals("Green Monster 6", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fling_button).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_panel).getVisibility());
		assertEquals(URL, EurekaManager.getCurrentVideoUrl());
		activity.sendBroadcast(new Intent("EurekaPlay"));
		// The broadcast's receiver runs from the main looper's queue; idling it delivers the
		// broadcast before the flag is checked.
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(EurekaManager.isCastModeEnabled());
		TextView playPause = (TextView) activity.findViewById(R.id.cast_mode_fling_text);
		activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
		// Compound drawables come as left, top, right, bottom, so index 1 is the icon above the
		// label; after the play key it must be the pause icon.
		assertEquals(R.drawable.hover_pause, shadowOf(playPause.getCompoundDrawables()[1]).getCreatedFromResId());
	}

	/**
	 * Runs after every test, including failed ones, because the cast mode flag is static and would
	 * otherwise carry over.
	 */
	@After
	public void castModeOff() {
		EurekaManager.setCastModeEnabled(false);
	}

	/** Without Wi-Fi the cast screen closes and the cast position goes back to the start. */
	@Test
	public void closesWithoutWifi() {
		// A nonzero position is set first so the reset to 0 is observable; the delta of 0 demands
		// exactly 0.0.
		EurekaManager.setCurrentPosition(120.0);
		assertTrue(open(false).get().isFinishing());
		assertEquals(0.0, EurekaManager.getLastCurrentPosition(), 0);
	}

	/** A crash is logged, then handed on to the handler that was the default before the screen. */
	@Test
	public void crashGoesOnToThePreviousHandler() {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] got = new Throwable[1];
		// Installed before the screen opens, so this recording lambda is the handler the screen
		// keeps as the previous one.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> got[0] = e);
		open(true);
		RuntimeException crash = new RuntimeException("boom");
		// After open, the default handler is whatever the screen installed; calling it directly
		// stands in for a real crash.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		// Restored before the assertion so a failing check still leaves the original handler in
		// place.
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertSame(crash, got[0]);
	}

	/** A paused cast screen takes its consumer back from the cast manager and no longer counts as shown. */
	@Test
	public void pauseGivesBackCastConsumerAndUiCount() {
		VideoCastManager cast = ShowApplication.getVideoCastManager(RuntimeEnvironment.getApplication());
		// _uiCounter and _consumers are private to the cast manager, so they are read by
		// reflection.
		int shown = ReflectionHelpers.getField(cast, "_uiCounter");
		// Copied into a new set so the snapshot does not change if the manager alters its own set
		// in place.
		Set<Object> consumers = new HashSet<Object>(ReflectionHelpers.<Set<Object>>getField(cast, "_consumers"));
		// setup runs create, start and resume, then pause; equal counts afterwards mean pause
		// undid what resume added.
		open(true).pause();
		assertEquals(shown, (int) ReflectionHelpers.getField(cast, "_uiCounter"));
		assertEquals(consumers, ReflectionHelpers.getField(cast, "_consumers"));
	}

	/**
	 * Returns the controller rather than the activity so callers can drive further lifecycle steps
	 * such as pause.
	 */
	private static ActivityController<ChromeCastActivity> open(boolean wifi) {
		Context app = RuntimeEnvironment.getApplication();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifi);
		Intent intent = new Intent(app, ChromeCastActivity.class).putExtra("url", URL);
		return Robolectric.buildActivity(ChromeCastActivity.class, intent).setup();
	}
}
