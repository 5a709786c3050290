package com.eldalia.android.greenmonster;

import com.eldalia.android.greenmonster.TestServer.Items;
import com.eldalia.android.greenmonster.model.Comment;
import com.eldalia.android.greenmonster.model.Episode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** API's answers: items with the total or the next cursor, and a bad result, not an exception, when the service fails. */
@RunWith(RobolectricTestRunner.class)
public class APITest {

	@Test
	public void pagesCarryTheTotalAndTheNextCursor() throws Exception {
		TestServer.start();
		Items<Episode> episodes = new Items<Episode>();
		// Asks for at most 10 episodes from the 20th on, which is the last, partial page of 25.
		assertTrue(API.get().getShowEpisodes(episodes, 20, 10).isGood());
		// the app's show has 25 episodes, newest first: the last page holds 105 down to 101, each with its show
		assertEquals(25, episodes._total);
		assertEquals("105 101 Green Monster", episodes.get(0).getId() + " " + episodes.get(4).getId() + " " + episodes.get(4).getShow().getName());

		Items<Comment> first = new Items<Comment>(), last = new Items<Comment>(), none = new Items<Comment>();
		assertTrue(API.get().getComments(first, "thread-125", null, 10).isGood());
		// Pages take 10 posts before unapproved ones are dropped. Posts 1-10 less the 4th give 9
		// and posts 11-17 give 7, with no cursor after.
		assertTrue(API.get().getComments(last, "thread-125", first._cursor, 10).isGood());
		assertTrue(API.get().getComments(none, "thread-124", null, 10).isGood());
		// 17 posts, the 4th unapproved
		assertEquals("9 thread-125-10 then 7 thread-125-17 null", first.size() + " " + first.get(8).getId() + " then "
				+ last.size() + " " + last.get(6).getId() + " " + last._cursor);
		assertFalse(first._empty || last._empty);
		// A thread without posts hands back a null cursor and reports itself empty.
		assertEquals("0 true null", none.size() + " " + none._empty + " " + none._cursor);
	}

	@Test
	public void failuresAreBadResults() throws Exception {
		TestServer.start();
		Items<Comment> comments = new Items<Comment>();
		// the service answers HTTP 400 to a cursor it never gave
		assertFalse(API.get().getComments(comments, "thread-125", "no-such-cursor!", 10).isGood());
		// From here every call fails on the connection. None throws and no listener is called, so
		// the cursor stays "unset".
		TestServer.stop();
		Items<Episode> episodes = new Items<Episode>();
		Items<Object> others = new Items<Object>();
		assertFalse(API.get().getComments(comments, "thread-125", null, 10).isGood());
		assertFalse(API.get().getShowEpisodes(episodes, 0, 10).isGood());
		assertFalse(API.get().getLatestEpisodes(episodes, 0, 10).isGood());
		assertFalse(API.get().getCurrentShows(others::publishProgress).isGood());
		assertFalse(API.get().getPromos(others::publishProgress).isGood());
		assertFalse(API.get().reportInformation(RuntimeEnvironment.getApplication()).isGood());
		assertEquals("0 0 0 unset", comments.size() + " " + episodes.size() + " " + others.size() + " " + comments._cursor);
	}
}
