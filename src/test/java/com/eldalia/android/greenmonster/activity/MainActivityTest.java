/*
 * Robolectric tests of MainActivity against the content server that TestServer starts before each
 * test. shown builds the screen, checks the splash is visible, waits until the splash view is
 * removed after loading, then checks the contents are visible. assertAllEpisodes taps the
 * all-episodes button and checks the extras handed on: a newest-first page whose size depends on
 * screen size, and the show's total of 25. errorDialog waits for the dialog shown when the service
 * cannot be reached; the service-down tests stop TestServer before building the screen.
 */
package com.eldalia.android.greenmonster.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.TestServer;
import com.eldalia.android.greenmonster.model.Episode;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: the splash gives way to the newest episode of the app's show (show 1 has 25). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Each test starts with the server up; tests that need it down stop it themselves.
	 */
	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@Test
	public void showsNewestEpisodeAndOpensItAndAllEpisodes() throws Exception {
		MainActivity activity = shown();
		assertEquals("Green Monster 25", ((TextView) activity.findViewById(R.id.episode_title)).getText().toString());
		activity.findViewById(R.id.target).performClick();
		Intent episode = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewEpisodeActivity.class.getName(), episode.getComponent().getClassName());
		// 125 is the id the content server gives episode 25.
		assertEquals(125, ((Episode) episode.getParcelableExtra("episode")).getId());
		// On the default screen size the list screen gets a 10-episode first page.
		assertAllEpisodes(activity, ListEpisodesActivity.class, 10);
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenLoadsTwelveAndOpensTheGrid() throws Exception {
		// With the "large" qualifier the grid is opened instead, with a 12-episode first page.
		assertAllEpisodes(shown(), GridEpisodesActivity.class, 12);
	}

	@Test
	public void serviceDownOffersTryAgainThatReloads() throws Exception {
		// Stopped before the screen is built so its first load fails and the error dialog appears.
		TestServer.stop();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dialog = errorDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.quit).getVisibility());
		// Restarted before tapping try again, so the reload succeeds and the splash is removed.
		TestServer.start();
		dialog.findViewById(R.id.try_again).performClick();
		TestServer.await(() -> activity.findViewById(R.id.splash) == null);
		assertFalse(dialog.isShowing());
		assertEquals("Green Monster 25", ((TextView) activity.findViewById(R.id.episode_title)).getText().toString());
	}

	@Test
	public void serviceDownQuitFinishes() throws Exception {
		TestServer.stop();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		errorDialog().findViewById(R.id.quit).performClick();
		assertTrue(activity.isFinishing());
	}

	/** After a rotation the all-episodes screen still gets the show's total. */
	@Test
	public void rotationKeepsTheTotal() throws Exception {
		// Waits for the first load to finish so the rotation happens after the total is known.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TestServer.await(() -> main.get().findViewById(R.id.splash) == null);
		// recreate destroys and rebuilds the activity as a rotation does; the rebuilt screen must
		// still pass 10 episodes and the total of 25.
		assertAllEpisodes(main.recreate().get(), ListEpisodesActivity.class, 10);
	}

	/** A show with no episodes yet: the splash still goes, and the empty promo opens nothing. */
	@Test
	public void noEpisodesShowsAnEmptyPromo() throws Exception {
		// TestServer is stopped to free the port the replacement server binds.
		TestServer.stop();
		File data = Files.createTempDirectory("empty").toFile();
		// A catalogue with an empty episodes array: the show exists but has nothing to list.
		Files.write(new File(data, "catalogue.json").toPath(), "{\"episodes\":[]}".getBytes());
		HttpServer empty = ContentServer.start(ContentServer.DEFAULT_PORT, data);
		try {
			MainActivity activity = shown();
			activity.findViewById(R.id.target).performClick();
			// With no episode to open, tapping the promo starts no activity.
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			// Stopped in finally so the port is free for the next test's TestServer.start even if
			// an assertion failed.
			empty.stop(0);
		}
	}

	private static MainActivity shown() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Checked straight after setup, before loading finishes, so the splash is seen while the
		// load is still pending.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
		TestServer.await(() -> activity.findViewById(R.id.splash) == null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.contents).getVisibility());
		return activity;
	}

	private static Dialog errorDialog() throws Exception {
		TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// This dialog offers try again, unlike the list screen's failed-page dialog, which hides
		// it.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.try_again).getVisibility());
		return dialog;
	}

	private static void assertAllEpisodes(MainActivity activity, Class<?> screen, int loaded) {
		activity.findViewById(R.id.button_episodes).performClick();
		Intent all = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), all.getComponent().getClassName());
		Parcelable[] episodes = all.getParcelableArrayExtra("episodes");
		assertEquals(loaded, episodes.length);
		assertEquals("Green Monster 25", ((Episode) episodes[0]).getName());
		// For 10 loaded the last is episode 16 (26 - 10); for 12 it is episode 14.
		assertEquals("Green Monster " + (26 - loaded), ((Episode) episodes[loaded - 1]).getName());
		// A default of 0 means a missing total extra fails against 25.
		assertEquals(25, all.getIntExtra("total", 0));
	}
}
