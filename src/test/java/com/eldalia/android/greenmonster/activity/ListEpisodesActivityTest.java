package com.eldalia.android.greenmonster.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eldalia.android.greenmonster.API;
import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.TestServer;
import com.eldalia.android.greenmonster.TestServer.Items;
import com.eldalia.android.greenmonster.model.Episode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone list of the app's show (25 episodes, 10 a page), started as MainActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class ListEpisodesActivityTest {
	private ListEpisodesActivity _activity;
	private ListView _list;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		_activity = Robolectric.buildActivity(ListEpisodesActivity.class, firstPage(10)).setup().get();
		_list = _activity.getListView();
	}

	@Test
	public void loadsPagesWhenShownToTheEndUpToTheTotalAndOpensATappedEpisode() throws Exception {
		assertEquals(1 + 10 + 1, _list.getAdapter().getCount()); // heading, first page, pending row
		showToEnd(_list);
		TestServer.await(() -> _list.getAdapter().getCount() == 1 + 20 + 1);
		TestServer.await(() -> lastTitle(showToEnd(_list)).equals("Green Monster 1"));
		assertEquals(1 + 25, _list.getAdapter().getCount()); // no pending row left
		for (int i = 1; i <= 25; i++) {
			assertEquals("Green Monster " + (26 - i), ((Episode) _list.getAdapter().getItem(i)).getName());
		}
		_list.performItemClick(_list.getChildAt(21), 21, _list.getItemIdAtPosition(21));
		Intent episode = shadowOf(_activity).getNextStartedActivity();
		assertEquals(ViewEpisodeActivity.class.getName(), episode.getComponent().getClassName());
		assertEquals("Green Monster 5", ((Episode) episode.getParcelableExtra("episode")).getName());
	}

	@Test
	public void failedPageOffersOnlyQuit() throws Exception {
		TestServer.stop();
		showToEnd(_list);
		TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.try_again).getVisibility());
		Button quit = (Button) dialog.findViewById(R.id.quit);
		assertEquals(_activity.getString(R.string.get_me_out_of_here), quit.getText().toString());
		quit.performClick();
		assertTrue(_activity.isFinishing());
	}

	/** Opened with no extras at all, the list loads the show itself and opens a tapped episode. */
	@Test
	public void withoutExtrasLoadsTheShowAndOpensATappedEpisode() throws Exception {
		ListEpisodesActivity activity = Robolectric.buildActivity(ListEpisodesActivity.class).setup().get();
		ListView list = showToEnd(activity.getListView());
		TestServer.await(() -> list.getAdapter().getCount() > 1 + 1); // more than heading and pending row
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent episode = shadowOf(activity).getNextStartedActivity();
		assertEquals("Green Monster 25", ((Episode) episode.getParcelableExtra("episode")).getName());
	}

	/** The extras MainActivity passes: the first page of the show and its total. */
	static Intent firstPage(int size) {
		Items<Episode> page = new Items<Episode>();
		assertTrue(API.get().getShowEpisodes(page, 0, size).isGood());
		return new Intent().putExtra("episodes", page.toArray(new Parcelable[0])).putExtra("total", page._total);
	}

	/** What the last row shown reads: an episode's name, or nothing while it is the pending row. */
	static String lastTitle(ViewGroup view) {
		return ((TextView) view.getChildAt(view.getChildCount() - 1).findViewById(R.id.title)).getText().toString();
	}

	/** Lays the view out tall enough for every row, as Android does when the user scrolls to its end. */
	static <T extends View> T showToEnd(T view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1000, 100000);
		return view;
	}
}
