package com.eldalia.android.revision3.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.eldalia.android.greenmonster.API;
import com.eldalia.android.greenmonster.TestServer;
import com.eldalia.android.greenmonster.TestServer.Items;
import com.eldalia.android.greenmonster.model.Episode;
import com.eldalia.android.greenmonster.model.Show;
import com.eldalia.android.revision3.R;
import com.eldalia.android.revision3.Revision3Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The revision3 show lists (current and archived) and the episode screens they
 * open (the tapped show's episodes, paged; latest and featured).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowListsTest {
	/**
	 * The order the current shows appear in, for both list and grid.
	 */
	private static final List<String> CURRENT = Arrays.asList("Green Monster", "Bench Notes", "Circuit Hour");

	@Before
	public void server() throws Exception {
		TestServer.start();
	}

	/** Phone: the launcher finds the list, not the grid; current shows, the bar's title beside the cast button; a tap opens that show's episode list, which pages; archived, latest, featured. */
	@Test
	public void listShowsOpenTheTappedShowsEpisodes() throws Exception {
		List<String> launchers = new ArrayList<String>();
		// Collects every activity with the launcher filter in the default configuration.
		for (ResolveInfo found : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
			launchers.add(found.activityInfo.name);
		}
		assertTrue(launchers.contains(ListShowsActivity.class.getName()));
		assertFalse(launchers.contains(GridShowsActivity.class.getName()));
		ListShowsActivity shows = Robolectric.buildActivity(ListShowsActivity.class).setup().get();
		AbsListView list = shows.findViewById(android.R.id.list);
		TestServer.await(() -> titles(list).equals(CURRENT));
		ArrayList<View> barTitles = new ArrayList<View>();
		// Matching with FIND_VIEWS_WITH_TEXT ignores case. A width above 0 means the title was
		// given room beside the cast button.
		shows.getWindow().getDecorView().findViewsWithText(barTitles, "SHOWS", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(barTitles.get(0).getWidth() > 0);
		// Row 0 is Green Monster, the first of CURRENT.
		list.getChildAt(0).findViewById(R.id.main).performClick();
		assertEquals("GREEN MONSTER EPISODES", barTitle(assertAllEpisodesOfGreenMonster(shows, ListEpisodesActivity.class)));

		assertEquals(Arrays.asList("Old Reel"), titles(list(start(ListShowsActivity.class, ListShowsActivity.Mode.ARCHIVED))));
		Activity latest = start(ListEpisodesActivity.class, ListEpisodesActivity.Mode.LATEST);
		assertEquals("LATEST EPISODES", barTitle(latest));
		assertEquals(Arrays.asList("Bench Notes 5", "Circuit Hour 4", "Green Monster 25"), titles(list(latest)).subList(0, 3));
		Activity featured = start(ListEpisodesActivity.class, ListEpisodesActivity.Mode.FEATURED);
		assertEquals("FEATURED EPISODES", barTitle(featured));
		// Featured differs from latest in the third row: Green Monster 24, not 25.
		assertEquals(Arrays.asList("Bench Notes 5", "Circuit Hour 4", "Green Monster 24"), titles(list(featured)).subList(0, 3));
	}

	private static String barTitle(Activity screen) {
		return screen.getActionBar().getTitle().toString();
	}

	/** Large screen: the launcher's entry is the grid; the same through the grids. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void gridShowsOpenTheTappedShowsEpisodes() throws Exception {
		// Under xlarge-land these resources swap, so the grid is the entry and the list is not.
		assertFalse(RuntimeEnvironment.getApplication().getResources().getBoolean(R.bool.show_list_enabled));
		assertTrue(RuntimeEnvironment.getApplication().getResources().getBoolean(R.bool.show_grid_enabled));
		GridShowsActivity shows = Robolectric.buildActivity(GridShowsActivity.class).setup().get();
		AbsListView grid = shows.findViewById(R.id.grid);
		TestServer.await(() -> titles(grid).equals(CURRENT));
		// The grid's click handler gets the adapter's id for position 0.
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		assertAllEpisodesOfGreenMonster(shows, GridEpisodesActivity.class);

		assertEquals(Arrays.asList("Old Reel"), titles(list(start(GridShowsActivity.class, GridShowsActivity.Mode.ARCHIVED))));
		assertEquals(Arrays.asList("Bench Notes #5", "Circuit Hour #4", "Green Monster #25"),
				titles(list(start(GridEpisodesActivity.class, GridEpisodesActivity.Mode.LATEST))).subList(0, 3));
		assertEquals(Arrays.asList("Bench Notes #5", "Circuit Hour #4", "Green Monster #24"),
				titles(list(start(GridEpisodesActivity.class, GridEpisodesActivity.Mode.FEATURED))).subList(0, 3));
	}

	/** With the service down the list offers try again, the grid quit; either loads the shows when tried again. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void serviceDownShowsTheErrorDialog() throws Exception {
		TestServer.stop();
		ListShowsActivity shows = Robolectric.buildActivity(ListShowsActivity.class).setup().get();
		TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
		TestServer.start();
		// The server is up again before try again is pressed, so the retry loads the shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.try_again).performClick();
		TestServer.await(() -> titles(list(shows)).equals(CURRENT));

		TestServer.stop();
		ActivityController<GridShowsActivity> grid = Robolectric.buildActivity(GridShowsActivity.class).setup();
		// The list's dialog may still be the latest one, so this waits for a dialog owned by the
		// grid.
		TestServer.await(() -> ShadowDialog.getLatestDialog().getOwnerActivity() == grid.get());
		Dialog error = ShadowDialog.getLatestDialog();
		// The grid's dialog offers only quit.
		assertEquals(View.GONE, error.findViewById(R.id.try_again).getVisibility());
		// back on the screen once the service is up again, the shows load behind the dialog
		TestServer.start();
		// Coming back through restart and resume reloads the shows while the dialog is still up.
		grid.pause().stop().restart().resume();
		TestServer.await(() -> titles(list(grid.get())).equals(CURRENT));
		error.findViewById(R.id.quit).performClick();
		assertTrue(grid.get().isFinishing());
	}

	/** Shows coming in: the list is told of each; back on the grid before they came: one load, each show once. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void showsComingInAreToldToTheListAndLoadedOnce() throws Exception {
		// Created and started but never resumed, so the list has not been laid out.
		AbsListView list = list(Robolectric.buildActivity(ListShowsActivity.class).create().start().get());
		// The load has finished in the background. Its results are posted to the main looper but
		// not run yet.
		awaitTasks();
		// Posted tasks run one at a time, stopping once at least two shows are in.
		while (list.getAdapter().getCount() < 2) { // the first show is in, the others still to come
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// the list has been told, else its next layout without a measure throws
		assertEquals(list.getAdapter().getCount(), list.getCount());

		ActivityController<GridShowsActivity> grid = Robolectric.buildActivity(GridShowsActivity.class).create().start();
		// The grid goes through stop and restart before its first load is done.
		grid.stop().restart().resume().visible();
		awaitTasks();
		TestServer.await(() -> !titles(list(grid.get())).isEmpty());
		// 3 rows: one load, each show once, not doubled by a second load.
		assertEquals(CURRENT.size(), list(grid.get()).getCount());
	}

	/** A page of episodes that fails shows the error and ends the paging rather than asking again and again. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void failedPageEndsThePaging() throws Exception {
		Items<Episode> first = new Items<Episode>();
		// Page 0 of size 1 gives one episode. _total is the full count, so the screen expects more
		// pages.
		assertTrue(API.get().getLatestEpisodes(first, 0, 1).isGood());
		TestServer.stop();
		Intent latest = new Intent().putExtra("mode", (Parcelable) GridEpisodesActivity.Mode.LATEST)
				.putExtra("episodes", first.toArray(new Episode[0])).putExtra("total", first._total);
		AbsListView grid = list(Robolectric.buildActivity(GridEpisodesActivity.class, latest).setup().get());
		TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
		// Still 1: the failed page added no rows and was not requested again.
		assertEquals(1, grid.getCount());
	}

	/** The application's handler hands an uncaught exception on to the default handler before it. */
	@Test
	public void applicationHandlerChainsToThePreviousDefault() throws Exception {
		RuntimeException boom = new RuntimeException("boom");
		// RuntimeException compares by identity, so the very exception must arrive, once.
		assertEquals(Arrays.asList(boom), TestServer.crashOnWorker(Revision3Application::new, boom));
	}

	/** Waits until the background tasks started so far are done; what they post waits on the main looper. */
	private static void awaitTasks() throws Exception {
		// SERIAL_EXECUTOR runs tasks one at a time in order. This task finishes only after those
		// queued before it, and get() blocks until then.
		FutureTask<Void> done = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get();
	}

	/** Opens the started episode screen and scrolls it to its end until all 25 episodes are in; returns the screen. */
	private static Activity assertAllEpisodesOfGreenMonster(Activity shows, Class<? extends Activity> screen) throws Exception {
		Intent next = shadowOf(shows).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals("Green Monster", next.<Show>getParcelableExtra("show").getName());
		Activity episodes = Robolectric.buildActivity(screen, next).setup().get();
		AbsListView list = list(episodes);
		TestServer.await(() -> {
			// Each try scrolls a full height, loading the next page until all 25 are in.
			list.scrollListBy(list.getHeight());
			// "Green Monster 1" is the last row, so it being shown means the end was reached.
			return list.getCount() == 25 && titles(list).contains("Green Monster 1");
		});
		return episodes;
	}

	/** Starts the screen in the given mode and waits for its first rows. */
	private static Activity start(Class<? extends Activity> screen, Parcelable mode) throws Exception {
		Activity started = Robolectric.buildActivity(screen, new Intent().putExtra("mode", mode)).setup().get();
		TestServer.await(() -> !titles(list(started)).isEmpty());
		return started;
	}

	private static AbsListView list(Activity screen) {
		AbsListView grid = screen.findViewById(R.id.grid);
		// Grid screens use R.id.grid and list screens use android.R.id.list.
		return grid != null ? grid : screen.findViewById(android.R.id.list);
	}

	private static List<String> titles(AbsListView list) {
		List<String> titles = new ArrayList<String>();
		// Only laid-out children count, not all of the adapter's items.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.title);
			// Rows without a title view, or with a hidden one, are left out.
			if (title != null && title.isShown()) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}
}
