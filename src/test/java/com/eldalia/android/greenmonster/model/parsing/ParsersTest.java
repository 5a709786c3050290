/*
 * Each test parses a fixed JSON fixture with ShowParser, EpisodeParser, PromoParser or
 * CommentParser, checks the fields read, then uses without to remove one required key at a time
 * and expects JSONException. The fixtures are written with single quotes, which org.json accepts.
 * SHOW and EPISODE are also pasted into the promo fixture, so the promo parser sees the same
 * nested show and episode. Maps are copied into TreeMaps before being turned into strings, so the
 * expected text does not depend on the map's own iteration order.
 */
package com.eldalia.android.greenmonster.model.parsing;

import com.eldalia.android.greenmonster.model.Comment;
import com.eldalia.android.greenmonster.model.Episode;
import com.eldalia.android.greenmonster.model.Promo;
import com.eldalia.android.greenmonster.model.Show;
import com.eldalia.android.greenmonster.util.ICursoredProgressListener;

import java.time.Instant;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The parsers' rules: required keys throw, unknown keys are ignored, the HLS entry, dates, unapproved comments. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	/**
	 * 'extra' and the category's 'more' are keys the parser has to skip. As the image assertion
	 * shows, 'logo_100' is read as LOGO and the plain 'logo' value appears nowhere.
	 */
	static final String SHOW = "{'id':2,'name':'Bench Notes','slug':'bench','tagline':'Build it','summary':'Projects.','extra':{'x':1},"
			+ "'images':{'logo':'L','logo_100':'L100','logo_200':'L200','mini':'M','small':'S'},"
			+ "'categories':[{'id':4,'slug':'diy','name':'DIY','more':1}]}";
	/**
	 * Holds a number given as a string, a published time with an offset, an unknown image key
	 * ('huge'), a plain-string 'smil' entry and a 'mobile' quality with no bitrate. The mobile
	 * quality does not show up among the parsed targets.
	 */
	static final String EPISODE = "{'id':101,'video_id':5101,'show_id':2,'name':'Ep','number':'7','summary':'Sum','duration':630,"
			+ "'thread_ident':'t-101','published':'2010-07-07T22:00:00-07:00','featured':true,"
			+ "'images':{'mini':'i1','large':'i4','huge':'x'},"
			+ "'media':{'smil':'hls.m3u8','hd':{'url':'hd.mp4','bitrate':1800},'small':{'url':'s.mp4','bitrate':320},'mobile':{'url':'m.mp4'}},"
			+ "'segments':[{'name':'Open','timecode':0,'summary':'a'},{'name':'Mail','timecode':410,'summary':'b'}]}";

	@Test
	public void showParserReadsShowAndCategoriesAndNeedsEveryKey() throws Exception {
		Show show = ShowParser.parse(new JSONObject(SHOW));
		assertEquals("2 Bench Notes bench Build it Projects.", show.getId() + " " + show.getName() + " " + show.getSlug()
				+ " " + show.getTagline() + " " + show.getDescription());
		// The TreeMap sorts by the keys' natural order, which is the order the expected string is
		// written in.
		assertEquals("{LOGO=L100, LOGO_200=L200, MINI_LOGO=M, SMALL_LOGO=S}", new TreeMap<>(show.getImageUrls()).toString());
		assertEquals("4 diy DIY", show.getCategories().get(0).getId() + " " + show.getCategories().get(0).getSlug()
				+ " " + show.getCategories().get(0).getName());
		// Paths go through nested objects and arrays. For example, "categories/0/slug" removes the
		// slug from the first category.
		for (String key : new String[] { "id", "tagline", "summary", "images/logo_100", "images/small", "categories", "categories/0/slug" }) {
			assertThrows(key, JSONException.class, () -> ShowParser.parse(without(SHOW, key)));
		}
	}

	@Test
	public void episodeParserReadsHlsTargetsSegmentsAndDate() throws Exception {
		Show show = new Show();
		// The Show is passed in rather than parsed, and the episode keeps that same instance.
		Episode episode = EpisodeParser.parse(new JSONObject(EPISODE), show);
		assertSame(show, episode.getShow());
		// The show id can be read straight from the episode JSON, without a Show.
		assertEquals(Integer.valueOf(2), EpisodeParser.getShowId(new JSONObject(EPISODE)));
		assertEquals("101 5101 Ep 7 Sum 630 t-101", episode.getId() + " " + episode.get_video_id() + " " + episode.getName() + " "
				+ episode.getNumber() + " " + episode.getSummary() + " " + episode.getDuration() + " " + episode.getThreadIdent());
		// -07:00 at 22:00 is 05:00 UTC the next day
		assertEquals(Instant.parse("2010-07-08T05:00:00Z"), episode.getPublished().toInstant());
		// unknown image and quality keys are left out; the HLS entry is the plain "smil" string, bitrate 0
		assertEquals("{MINI=i1, LARGE=i4}", new TreeMap<>(episode.getImageUrls()).toString());
		StringBuilder targets = new StringBuilder();
		// Each entry is followed by a space, so the expected string ends with one.
		new TreeMap<>(episode.getTargets()).forEach((q, t) -> targets.append(q + "=" + t.getUrl() + "@" + t.getBitrate() + " "));
		assertEquals("HD=hd.mp4@1800 SMALL=s.mp4@320 HLS=hls.m3u8@0 ", targets.toString());
		assertEquals(2, episode.getSegments().size());
		assertEquals("Mail 410 b", episode.getSegments().get(1).getName() + " " + episode.getSegments().get(1).getTimecode()
				+ " " + episode.getSegments().get(1).getSummary());
		// Removing 'bitrate' from hd throws, while the mobile entry, which has no bitrate, is left
		// out without a throw. The bitrate is therefore required only for the qualities the parser
		// keeps.
		for (String key : new String[] { "id", "number", "published", "images", "media", "media/hd/bitrate", "media/small/url", "segments/1/timecode" }) {
			assertThrows(key, JSONException.class, () -> EpisodeParser.parse(without(EPISODE, key), show));
		}
		// A date with no 'T' and no zone is rejected, and the failure comes out as JSONException
		// rather than as a date-parsing exception.
		JSONObject badDate = new JSONObject(EPISODE).put("published", "2010-07-07 22:00");
		assertThrows(JSONException.class, () -> EpisodeParser.parse(badDate, show));
	}

	@Test
	public void promoParserLinksItsEpisodeToItsShow() throws Exception {
		String promo = "{'id':1,'name':'New','description':'D','images':{'real':'r','large':'l'},'show':" + SHOW + ",'episode':" + EPISODE + "}";
		Promo parsed = PromoParser.parse(new JSONObject(promo));
		assertEquals("1 New D", parsed.getId() + " " + parsed.getName() + " " + parsed.getDescription());
		assertEquals("{REAL=r, LARGE=l}", new TreeMap<>(parsed.getImageUrls()).toString());
		assertEquals("Bench Notes", parsed.getShow().getName());
		// The promo's episode points at the promo's own parsed show, not at a second copy.
		assertSame(parsed.getShow(), parsed.getEpisode().getShow());
		for (String key : new String[] { "description", "images/large", "show/slug", "episode/media" }) {
			assertThrows(key, JSONException.class, () -> PromoParser.parse(without(promo, key)));
		}
	}

	@Test
	public void commentParserLeavesOutUnapprovedPosts() throws Exception {
		final List<Comment> published = new ArrayList<Comment>();
		// Collects whatever the parser publishes. The cursor and empty notices play no part in
		// these checks.
		ICursoredProgressListener<Comment> listener = new ICursoredProgressListener<Comment>() {
			public void publishProgress(Comment comment) { published.add(comment); }
			public void setCursor(String cursor) { }
			public void notifyEmpty() { }
		};
		// c2 is not approved, so only c1 and c3 are expected, in their original order.
		CommentParser.parse(listener, new JSONArray("[" + post("c1", true) + "," + post("c2", false) + "," + post("c3", true) + "]"));
		assertEquals(2, published.size());
		Comment first = published.get(0);
		// The avatar comes from author.avatar.cache. The content has its entity decoded and its
		// tag removed, so "Hi &amp; <b>bye</b>" becomes "Hi & bye".
		assertEquals("c1 ben a.png Hi & bye", first.getId() + " " + first.getUser() + " " + first.getAvatarUrl() + " " + first.getContent());
		assertEquals("c3", published.get(1).getId());
		// createdAt has no zone: it is read in the device's zone
		assertEquals(new GregorianCalendar(2014, 5, 19, 12, 1, 0).getTime(), first.getPosted());
		for (String key : new String[] { "isApproved", "author", "createdAt" }) {
			assertThrows(key, JSONException.class, () -> CommentParser.parse(listener, new JSONArray().put(without(post("c", true), key))));
		}
		JSONObject badDate = new JSONObject(post("c", true)).put("createdAt", "19 June");
		assertThrows(JSONException.class, () -> CommentParser.parse(listener, new JSONArray().put(badDate)));
	}

	/**
	 * Builds one comment post with the given id and approval flag. The message holds escaped HTML
	 * for the decoding check.
	 */
	private static String post(String id, boolean approved) {
		return "{'id':'" + id + "','isApproved':" + approved + ",'parent':null,'likes':3,'author':{'name':'ben','avatar':{'cache':'a.png'}},"
				+ "'createdAt':'2014-06-19T12:01:00','message':'Hi &amp; <b>bye</b>'}";
	}

	/** The JSON with the key at the slash-separated path removed. */
	private static JSONObject without(String json, String path) throws JSONException {
		// Walks every path segment except the last. A segment indexes an array when the current
		// node is a JSONArray, and names a key otherwise. The last segment is removed from the
		// object reached. A single-segment path such as "id" skips the loop and removes the key
		// from the root. The root is returned, so the caller gets the whole document minus that
		// one key.
		JSONObject root = new JSONObject(json);
		Object node = root;
		String[] keys = path.split("/");
		for (int i = 0; i < keys.length - 1; i++) {
			node = node instanceof JSONArray ? ((JSONArray) node).get(Integer.parseInt(keys[i])) : ((JSONObject) node).get(keys[i]);
		}
		((JSONObject) node).remove(keys[keys.length - 1]);
		return root;
	}
}
