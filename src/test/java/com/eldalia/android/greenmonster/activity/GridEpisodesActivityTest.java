/*
 * Robolectric tests of GridEpisodesActivity under the "large" qualifier, loading pages from the
 * local TestServer. They reuse ListEpisodesActivityTest's helpers: firstPage builds the extras
 * MainActivity would pass, showToEnd lays the grid out tall enough to reveal the pending cell that
 * triggers the next page, and lastTitle reads the last cell shown. Page loads run in the
 * background, so the tests poll with TestServer.await.
 */
package com.eldalia.android.greenmonster.activity;

import android.content.Intent;
import android.widget.GridView;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.TestServer;
import com.eldalia.android.greenmonster.model.Episode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.eldalia.android.greenmonster.activity.ListEpisodesActivityTest.firstPage;
import static com.eldalia.android.greenmonster.activity.ListEpisodesActivityTest.lastTitle;
import static com.eldalia.android.greenmonster.activity.ListEpisodesActivityTest.showToEnd;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The large-screen grid of the app's show (25 episodes, 12 a page), started as MainActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class GridEpisodesActivityTest {

	/**
	 * Counts go 12 + 1, then 24 + 1, then 25 with no pending cell once the total is reached;
	 * episodes run newest first, so position i holds "Green Monster " + (25 - i).
	 */
	@Test
	public void loadsPagesWhenShownToTheEndUpToTheTotalAndOpensATappedEpisode() throws Exception {
		TestServer.start();
		// The 12-episode first page matches the grid's page size on large screens.
		GridEpisodesActivity activity = Robolectric.buildActivity(GridEpisodesActivity.class, firstPage(12)).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.grid);
		assertEquals(12 + 1, grid.getAdapter().getCount()); // first page, pending cell
		showToEnd(grid);
		TestServer.await(() -> grid.getAdapter().getCount() == 24 + 1);
		// The grid is laid out again so the new pending cell becomes visible and asks for the last
		// page; the wait ends when the last cell reads episode 1.
		TestServer.await(() -> lastTitle(showToEnd(grid)).equals("Green Monster 1"));
		assertEquals(25, grid.getAdapter().getCount()); // no pending cell left
		for (int i = 0; i < 25; i++) {
			assertEquals("Green Monster " + (25 - i), ((Episode) grid.getAdapter().getItem(i)).getName());
		}
		// Position 20 holds episode 25 - 20 = 5, which the started intent must carry.
		grid.performItemClick(grid.getChildAt(20), 20, grid.getItemIdAtPosition(20));
		Intent episode = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewEpisodeActivity.class.getName(), episode.getComponent().getClassName());
		assertEquals("Green Monster 5", ((Episode) episode.getParcelableExtra("episode")).getName());
	}

	/** Opened with no extras at all, the grid loads the show's first page itself. */
	@Test
	public void withoutExtrasLoadsTheShow() throws Exception {
		TestServer.start();
		GridEpisodesActivity activity = Robolectric.buildActivity(GridEpisodesActivity.class).setup().get();
		GridView grid = showToEnd((GridView) activity.findViewById(R.id.grid));
		// A count above 1 means at least one episode has arrived beyond the pending cell.
		TestServer.await(() -> grid.getAdapter().getCount() > 1); // more than the pending cell
		assertEquals("Green Monster 25", ((Episode) grid.getAdapter().getItem(0)).getName());
	}
}
