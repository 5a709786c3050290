package com.eldalia.android.greenmonster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.eldalia.android.greenmonster.API;
import com.eldalia.android.greenmonster.TestServer;
import com.eldalia.android.greenmonster.TestServer.Items;

import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** A promo (with its show and episode) and a comment from the catalogue come back from a Parcel with what the app shows of them. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

	@Test
	public void modelsSurviveParcelRoundTrips() throws Exception {
		TestServer.start();
		Items<Promo> promos = new Items<Promo>();
		Items<Comment> comments = new Items<Comment>();
		assertTrue(API.get().getPromos(promos).isGood());
		assertTrue(API.get().getComments(comments, "thread-123", null, 1).isGood());
		// a promo holds its show (with categories) and its episode (with the show, segments, targets and date)
		Promo promo = promos.get(0);
		// Comparing the rendered strings rather than the objects makes a failure show which field
		// came back different.
		assertEquals(promo(promo), promo(copy(promo, Promo.CREATOR)));
		Comment comment = comments.get(0);
		assertEquals(comment(comment), comment(copy(comment, Comment.CREATOR)));
	}

	/** Writes the item to a Parcel and reads it back with its CREATOR, which must read the whole parcel. */
	private static <T extends Parcelable> T copy(T item, Parcelable.Creator<T> creator) {
		// Parcel.obtain() takes a parcel from a shared pool, so it must go back through recycle()
		// on every path.
		Parcel parcel = Parcel.obtain();
		try {
			item.writeToParcel(parcel, 0);
			// Writing leaves the position at the end. Without this rewind the CREATOR would read
			// from the end and get nothing.
			parcel.setDataPosition(0);
			T copy = creator.createFromParcel(parcel);
			// If the CREATOR reads fewer values than writeToParcel wrote, the position stops short
			// of dataSize. That catches fields written and read in a different order or number.
			assertEquals("parcel read to its end", parcel.dataSize(), parcel.dataPosition());
			return copy;
		} finally {
			// Recycling in finally returns the parcel even when the read or the assertion throws.
			parcel.recycle();
		}
	}

	private static String promo(Promo p) {
		// Image maps are copied into a TreeMap so their order is sorted by key and doesn't depend
		// on the map the model returns.
		return p.getId() + "|" + p.getName() + "|" + p.getDescription() + "|" + new TreeMap<>(p.getImageUrls()) + "|" + show(p.getShow())
				+ "|" + episode(p.getEpisode());
	}

	private static String comment(Comment c) {
		// getTime() compares the posted instant in milliseconds, independent of the Date's zone.
		return c.getId() + "|" + c.getUser() + "|" + c.getAvatarUrl() + "|" + c.getPosted().getTime() + "|" + c.getContent();
	}

	private static String show(Show s) {
		StringBuilder out = new StringBuilder(s.getId() + "|" + s.getName() + "|" + s.getSlug() + "|" + s.getTagline() + "|"
				+ s.getDescription() + "|" + new TreeMap<>(s.getImageUrls()));
		for (Category c : s.getCategories()) {
			out.append("|" + c.getId() + c.getSlug() + c.getName());
		}
		return out.toString();
	}

	private static String episode(Episode e) {
		StringBuilder out = new StringBuilder(show(e.getShow()) + "|" + e.getId() + "|" + e.get_video_id() + "|" + e.getName() + "|"
				+ e.getNumber() + "|" + e.getSummary() + "|" + e.getDuration() + "|" + e.getPublished().getTime() + "|"
				+ new TreeMap<>(e.getImageUrls()) + "|" + e.getThreadIdent());
		new TreeMap<>(e.getTargets()).forEach((q, t) -> out.append("|" + q + "=" + t.getUrl() + "@" + t.getBitrate()));
		for (Segment s : e.getSegments()) {
			out.append("|" + s.getTimecode() + s.getName() + s.getSummary());
		}
		return out.toString();
	}
}
