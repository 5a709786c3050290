/*
 * Robolectric tests of ViewEpisodeActivity, opened on the newest episode that the app's API
 * fetches from the content server started by TestServer. episode and open are public and static so
 * PlayerActivityTest can reuse them. Player results are simulated with receiveResult,
 * RESULT_CANCELED and error extras; codecError does this with the potential-codec-error flag. The
 * count of such errors lives in the activity's preferences: the first three show a plain dialog,
 * the fourth asks to send a report, which arrives in ContentServer.REPORTS. tearDown clears the
 * static cast mode flag that one test turns on.
 */
package com.eldalia.android.greenmonster.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.eldalia.android.greenmonster.API;
import com.eldalia.android.greenmonster.EurekaManager;
import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.ShowApplication;
import com.eldalia.android.greenmonster.TestServer;
import com.eldalia.android.greenmonster.TestServer.Items;
import com.eldalia.android.greenmonster.model.Episode;
import com.google.sample.castcompanionlibrary.utils.Utils;

import contentserver.ContentServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The episode screen, opened as the lists open it on an episode loaded from the content server.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewEpisodeActivityTest {
	/**
	 * The newest episode, fetched afresh before each test.
	 */
	private Episode _episode;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		_episode = episode(0);
	}

	@After
	public void tearDown() throws Exception {
		EurekaManager.setCastModeEnabled(false);
	}

	/** The app's newest episodes, as the lists get them: offset 0 is Green Monster 25. */
	public static Episode episode(int offset) {
		// Asks for a page of one episode at the given offset; isGood must hold or the test fails
		// here rather than on an empty list.
		Items<Episode> got = new Items<Episode>();
		assertTrue(API.get().getShowEpisodes(got, offset, 1).isGood());
		return got.get(0);
	}

	/** Opens the episode screen as the lists do. */
	public static Activity open(Episode episode) {
		// The episode goes in as the "episode" parcelable extra, as the lists pass it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewEpisodeActivity.class).putExtra("episode", episode);
		return Robolectric.buildActivity(ViewEpisodeActivity.class, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsEpisodeAndPlaysSharesAndOpensSettings() {
		Activity a = open(_episode);
		assertEquals("Green Monster 25", text(a, R.id.title));
		assertEquals("Episode 25 of Green Monster.", text(a, R.id.summary));

		a.findViewById(R.id.play).performClick();
		Intent player = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		// The play button hands the player media info whose content id is the HD 720p30 video
		// address for episode id 125.
		assertEquals("http://127.0.0.1:8089/videos/125-hd720p30.mp4",
				Utils.toMediaInfo(player.getBundleExtra(PlayerActivity.PARAM_SELECTED_MEDIA)).getContentId());
		// The hd button also opens the player, but with the episode itself as an extra.
		a.findViewById(R.id.hd).performClick();
		Intent hd = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), hd.getComponent().getClassName());
		assertEquals("Green Monster 25", hd.<Episode>getParcelableExtra("episode").getName());

		Menu menu = shadowOf(a).getOptionsMenu();
		assertTrue(menu.findItem(R.id.action_share).isVisible());
		shadowOf(a).clickMenuItem(R.id.action_share);
		// Sharing goes through a chooser that wraps the ACTION_SEND intent carrying the text.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Check out this episode: http://revision3.com/episodes/125", send.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(a).clickMenuItem(R.id.action_settings);
		assertEquals(UserSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The player ends with a potential codec error; returns the dialog the screen shows, if any. */
	private static Dialog codecError(Activity a) {
		a.findViewById(R.id.play).performClick();
		// The result is paired with the intent the play button started, as the system would return
		// it.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED,
				new Intent().putExtra("errorIsPotentialCodecError", true));
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog may be an earlier one already dismissed, so only a showing dialog
		// counts; otherwise null, which the cast mode test relies on.
		return d != null && d.isShowing() ? d : null;
	}

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void codecErrorsShowDialogAndPastLimitSendReport() throws Exception {
		Activity a = open(_episode);
		// The first three codec errors each show the plain message and are dismissed with quit.
		for (int i = 0; i < 3; i++) {
			Dialog d = codecError(a);
			assertEquals(a.getString(R.string.potential_codec_error), message(d));
			d.findViewById(R.id.quit).performClick();
		}
		// The fourth codec error asks to send a report instead.
		Dialog ask = codecError(a);
		assertEquals(a.getString(R.string.potential_codec_error_unsubmitted), message(ask));
		// Earlier tests may already have added reports, so the new one is found by index before
		// rather than at 0.
		int before = ContentServer.REPORTS.size();
		ask.findViewById(R.id.try_again).performClick();
		// Waits both for the report to arrive and for the asking dialog to close.
		TestServer.await(() -> ContentServer.REPORTS.size() > before && !ShadowDialog.getLatestDialog().isShowing());
		Map<String, String> report = ContentServer.REPORTS.get(before);
		assertEquals(Build.MODEL, report.get("model"));
		assertEquals(Build.VERSION.RELEASE, report.get("android_version"));
		assertEquals(ShowApplication.getInstance().getFingerprint(), report.get("fingerprint"));
		// Once a report went through, later codec errors say it was submitted.
		assertEquals(a.getString(R.string.potential_codec_error_submitted), message(codecError(a)));
	}

	@Test
	public void playerErrorAndFailedReportShowTheirDialogs() throws Exception {
		Activity a = open(_episode);
		a.findViewById(R.id.play).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED,
				new Intent().putExtra("errorMessage", "boom"));
		assertEquals(a.getString(R.string.playback_error_default), message(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().findViewById(R.id.quit).performClick();

		// Seeds the count at 3 so the next codec error is the fourth without three dialogs first.
		a.getPreferences(0).edit().putInt(ViewEpisodeActivity.PREFERENCE_POTENTIAL_CODEC_ERRORS, 3).commit();
		Dialog ask = codecError(a);
		// Stopped after the dialog appears but before the tap, so the report sending fails.
		TestServer.stop();
		ask.findViewById(R.id.try_again).performClick();
		TestServer.await(() -> message(ShadowDialog.getLatestDialog())
				.equals(a.getString(R.string.potential_codec_error_submission_error)));
		// A failed report is not counted as submitted: the next codec error asks again.
		assertEquals(a.getString(R.string.potential_codec_error_unsubmitted), message(codecError(a)));
	}

	@Test
	public void castModeHidesQualityButtonsAndIgnoresPlayerErrors() {
		// Set before the screen opens, since the quality buttons are hidden during setup.
		EurekaManager.setCastModeEnabled(true);
		Activity a = open(_episode);
		for (int id : new int[] { R.id.small, R.id.large, R.id.spacer1, R.id.spacer2 }) {
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.hd).getVisibility());
		// In cast mode a player error shows no dialog.
		assertNull(codecError(a));
	}
}
