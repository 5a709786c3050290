package com.eldalia.android.greenmonster.view;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.TestServer;
import com.eldalia.android.greenmonster.model.Comment;
import com.eldalia.android.greenmonster.model.Episode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.eldalia.android.greenmonster.activity.ViewEpisodeActivityTest.episode;
import static com.eldalia.android.greenmonster.activity.ViewEpisodeActivityTest.open;
import static org.junit.Assert.assertEquals;

/**
 * The comments tab of the episode screen: Green Monster 25's thread has 17 posts, the 4th not
 * approved; Green Monster 24's has none.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeCommentsTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	/** Opens the episode screen on its comments tab; returns the comments list. */
	private static ListView comments(Episode episode) {
		Activity a = open(episode);
		a.findViewById(R.id.tab_comments).performClick();
		return (ListView) a.findViewById(R.id.widget_comments).findViewById(android.R.id.list);
	}

	/** A comment ends with the blank lines of its HTML paragraph: texts are trimmed. */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString().trim();
	}

	@Test
	public void pagesOfCommentsLeaveOutTheUnapprovedOne() throws Exception {
		ListView list = comments(episode(0));
		// 15 rows: the first page's 14 approved comments plus one row after them.
		TestServer.await(() -> list.getCount() == 15 && list.getChildCount() > 0);
		assertEquals("ben", text(list.getChildAt(0), R.id.title));
		assertEquals("Comment number 1 on this episode.", text(list.getChildAt(0), R.id.content));

		// the user scrolls down to the end of the first page
		TestServer.await(() -> {
			list.scrollListBy(list.getHeight());
			// 16 is all of the thread: 17 posts less the unapproved 4th.
			return list.getCount() == 16;
		});
		List<String> got = new ArrayList<String>();
		List<String> want = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The cast holds only if every adapter row is a Comment, so no extra row is left at
			// the end.
			got.add(((Comment) adapter.getItem(i)).getContent().trim());
		}
		for (int n = 1; n <= 17; n++) {
			if (n != 4) {
				want.add("Comment number " + n + " on this episode.");
			}
		}
		assertEquals(want, got);
	}

	/** Set to another episode, the tab shows that one's comments; a later page that fails leaves them above its message. */
	@Test
	public void anotherEpisodeShowsItsCommentsAndAFailedPageKeepsThem() throws Exception {
		Episode latest = episode(0);
		ListView list = comments(episode(1));
		// The empty thread shows a single row holding the message.
		TestServer.await(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.message).isShown());
		((EpisodeComments) list.getParent()).setEpisode(latest);
		TestServer.await(() -> list.getCount() == 15 && list.getChildCount() > 1);
		assertEquals("ben", text(list.getChildAt(0), R.id.title));

		// With the server stopped after the first page, the next page's request fails.
		TestServer.stop();
		TestServer.await(() -> {
			list.scrollListBy(list.getHeight());
			return list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message).isShown();
		});
		assertEquals(15, list.getCount()); // the first page's 14 comments and the message
		assertEquals(list.getContext().getString(R.string.comments_error), text(list.getChildAt(list.getChildCount() - 1), R.id.message));
	}

	@Test
	public void emptyThreadAndServiceDownShowTheirMessage() throws Exception {
		ListView list = comments(episode(1));
		TestServer.await(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.message).isShown());
		// The same message view carries both the empty-thread text and the error text.
		assertEquals(list.getContext().getString(R.string.no_comments_available), text(list.getChildAt(0), R.id.message));

		Episode latest = episode(0);
		TestServer.stop();
		// Opened after the stop, the first page itself fails, so only the error row shows.
		ListView failed = comments(latest);
		TestServer.await(() -> failed.getChildCount() == 1 && failed.getChildAt(0).findViewById(R.id.message).isShown());
		assertEquals(list.getContext().getString(R.string.comments_error), text(failed.getChildAt(0), R.id.message));
	}
}
