/*
 * Opens Green Monster 25's episode screen on its segments tab and taps segment rows. Each tap's
 * started PlayerActivity intent is read back from the shadow to check the start and end times, the
 * episode, the autostart flag and the stream URL. The stream depends on the quality last chosen:
 * the play button's choice, or the "quality" value in the "playback" preferences.
 */
package com.eldalia.android.greenmonster.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.TestServer;
import com.eldalia.android.greenmonster.activity.PlayerActivity;
import com.eldalia.android.greenmonster.model.Episode;
import com.google.sample.castcompanionlibrary.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.eldalia.android.greenmonster.activity.ViewEpisodeActivityTest.episode;
import static com.eldalia.android.greenmonster.activity.ViewEpisodeActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The segments tab of the episode screen on Green Monster 25: segments at 0, 95 and 410 s.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // all three segment rows in sight
public class EpisodeSegmentsTest {
	/**
	 * Base of every stream URL for episode 125; each quality adds its own suffix.
	 */
	private static final String VIDEOS = "http://127.0.0.1:8089/videos/125";
	private Activity _activity;
	private ListView _list;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		_activity = open(episode(0));
		_activity.findViewById(R.id.tab_segments).performClick();
		_list = (ListView) _activity.findViewById(R.id.widget_segments).findViewById(android.R.id.list);
		// Waits until all three rows are laid out, since tapping needs the child views.
		TestServer.await(() -> _list.getChildCount() == 3);
	}

	/** Taps the segment row at position; returns what it starts. */
	private Intent tap(int position) {
		// The position doubles as the row id.
		_list.performItemClick(_list.getChildAt(position), position, position);
		// Reading the next started activity also consumes it, so each tap returns its own intent.
		return shadowOf(_activity).getNextStartedActivity();
	}

	private static String stream(Intent player) {
		// Turns the bundled media back into MediaInfo, whose content id is the stream URL.
		return Utils.toMediaInfo(player.getBundleExtra(PlayerActivity.PARAM_SELECTED_MEDIA)).getContentId();
	}

	@Test
	public void tapPlaysTheEpisodeFromTheSegmentsTimecode() {
		Intent player = tap(1);
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		// Segment 1 starts at 95 s and ends where segment 2 begins, at 410 s.
		assertEquals(95, player.getIntExtra("startIndex", 0));
		assertEquals(410, player.getIntExtra("endIndex", 0));
		assertTrue(stream(player).startsWith(VIDEOS + "-large.mp4?fingerprint="));
		assertEquals(125, ((Episode) player.getParcelableExtra("episode")).getId());
		assertTrue(player.getBooleanExtra("shouldStart", false));
		// The last segment has no next timecode, so its end is -1.
		assertEquals(-1, tap(2).getIntExtra("endIndex", 0));
	}

	@Test
	public void segmentPlaysTheQualityLastChosen() {
		_activity.findViewById(R.id.play).performClick();
		// Consumes the play button's intent so that the tap's intent comes next.
		shadowOf(_activity).getNextStartedActivity();
		assertTrue(stream(tap(0)).startsWith(VIDEOS + ".m3u8?"));

		// commit writes synchronously, so the next tap already sees ULTRA.
		_activity.getSharedPreferences("playback", 0).edit().putString("quality", "ULTRA").commit();
		assertTrue(stream(tap(0)).startsWith(VIDEOS + "-large.mp4?"));
	}
}
