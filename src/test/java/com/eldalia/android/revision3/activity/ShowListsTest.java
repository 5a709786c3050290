package com.eldalia.android.revision3.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.eldalia.android.greenmonster.TestServer;
import com.eldalia.android.greenmonster.model.Show;
import com.eldalia.android.revision3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7 job 7: the revision3 show lists (current and archived) and the episode screens they
 * open (the tapped show's episodes, paged; latest and featured).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowListsTest {
	private static final List<String> CURRENT = Arrays.asList("Green Monster", "Bench Notes", "Circuit Hour");

	@Before
	public void server() throws Exception {
		TestServer.start();
	}

	/** Phone: current shows; a tap opens that show's episode list, which pages; archived, latest, featured. */
	@Test
	public void listShowsOpenTheTappedShowsEpisodes() throws Exception {
		ListShowsActivity shows = Robolectric.buildActivity(ListShowsActivity.class).setup().get();
		AbsListView list = shows.findViewById(android.R.id.list);
		TestServer.await(() -> titles(list).equals(CURRENT));
		list.getChildAt(0).findViewById(R.id.main).performClick();
		assertAllEpisodesOfGreenMonster(shows, ListEpisodesActivity.class);

		assertEquals(Arrays.asList("Old Reel"), start(ListShowsActivity.class, ListShowsActivity.Mode.ARCHIVED));
		assertEquals(Arrays.asList("Bench Notes 5", "Circuit Hour 4", "Green Monster 25"),
				start(ListEpisodesActivity.class, ListEpisodesActivity.Mode.LATEST).subList(0, 3));
		assertEquals(Arrays.asList("Bench Notes 5", "Circuit Hour 4", "Green Monster 24"),
				start(ListEpisodesActivity.class, ListEpisodesActivity.Mode.FEATURED).subList(0, 3));
	}

	/** Large screen: the same through the grids. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void gridShowsOpenTheTappedShowsEpisodes() throws Exception {
		GridShowsActivity shows = Robolectric.buildActivity(GridShowsActivity.class).setup().get();
		AbsListView grid = shows.findViewById(R.id.grid);
		TestServer.await(() -> titles(grid).equals(CURRENT));
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		assertAllEpisodesOfGreenMonster(shows, GridEpisodesActivity.class);

		assertEquals(Arrays.asList("Old Reel"), start(GridShowsActivity.class, GridShowsActivity.Mode.ARCHIVED));
		assertEquals(Arrays.asList("Bench Notes #5", "Circuit Hour #4", "Green Monster #25"),
				start(GridEpisodesActivity.class, GridEpisodesActivity.Mode.LATEST).subList(0, 3));
		assertEquals(Arrays.asList("Bench Notes #5", "Circuit Hour #4", "Green Monster #24"),
				start(GridEpisodesActivity.class, GridEpisodesActivity.Mode.FEATURED).subList(0, 3));
	}

	/** With the service down the list offers try again, the grid quit; either loads the shows when tried again. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void serviceDownShowsTheErrorDialog() throws Exception {
		TestServer.stop();
		ListShowsActivity shows = Robolectric.buildActivity(ListShowsActivity.class).setup().get();
		TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
		TestServer.start();
		ShadowDialog.getLatestDialog().findViewById(R.id.try_again).performClick();
		TestServer.await(() -> titles(list(shows)).equals(CURRENT));

		TestServer.stop();
		ActivityController<GridShowsActivity> grid = Robolectric.buildActivity(GridShowsActivity.class).setup();
		TestServer.await(() -> ShadowDialog.getLatestDialog().getOwnerActivity() == grid.get());
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, error.findViewById(R.id.try_again).getVisibility());
		// back on the screen once the service is up again, the shows load behind the dialog
		TestServer.start();
		grid.pause().stop().restart().resume();
		TestServer.await(() -> titles(list(grid.get())).equals(CURRENT));
		error.findViewById(R.id.quit).performClick();
		assertTrue(grid.get().isFinishing());
	}

	/** Opens the started episode screen and scrolls it to its end until all 25 episodes are in. */
	private static void assertAllEpisodesOfGreenMonster(Activity shows, Class<? extends Activity> screen) throws Exception {
		Intent next = shadowOf(shows).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals("Green Monster", next.<Show>getParcelableExtra("show").getName());
		AbsListView list = list(Robolectric.buildActivity(screen, next).setup().get());
		TestServer.await(() -> {
			list.scrollListBy(list.getHeight());
			return list.getCount() == 25 && titles(list).contains("Green Monster 1");
		});
	}

	/** Starts the screen in the given mode and waits for its first rows. */
	private static List<String> start(Class<? extends Activity> screen, Parcelable mode) throws Exception {
		AbsListView list = list(Robolectric.buildActivity(screen, new Intent().putExtra("mode", mode)).setup().get());
		TestServer.await(() -> !titles(list).isEmpty());
		return titles(list);
	}

	private static AbsListView list(Activity screen) {
		AbsListView grid = screen.findViewById(R.id.grid);
		return grid != null ? grid : screen.findViewById(android.R.id.list);
	}

	private static List<String> titles(AbsListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.title);
			if (title != null && title.isShown()) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}
}
