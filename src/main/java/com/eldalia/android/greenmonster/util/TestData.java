/*
 * Builds three fixed sample model objects, a promo, a show and an episode, once, when the class is
 * first loaded, by parsing embedded JSON text through the app's parsers. Each block follows the
 * same steps: tokenize the text, require that the first value is a JSON object, hand it to the
 * matching parser, and publish the result in a public static field. A JSONException is logged and
 * leaves that field null rather than stopping class loading. The show is parsed before the episode
 * because the episode parser receives that parsed show as its second argument.
 */
package com.eldalia.android.greenmonster.util;

import android.util.Log;

import com.eldalia.android.greenmonster.model.Episode;
import com.eldalia.android.greenmonster.model.Promo;
import com.eldalia.android.greenmonster.model.Show;
import com.eldalia.android.greenmonster.model.parsing.EpisodeParser;
import com.eldalia.android.greenmonster.model.parsing.PromoParser;
import com.eldalia.android.greenmonster.model.parsing.ShowParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds only static state, all filled by the static initializer, so the first access to any of the
 * three fields triggers all three parses in order.
 */
public class TestData {

	/**
	 * Promo built from the first sample, or null if that parse raised a JSONException. It is not
	 * final, so any code can reassign it after loading.
	 */
	public static Promo TEST_PROMO;
	/**
	 * Show built from the standalone show sample, or null on a JSONException; the same object is
	 * handed to the episode parser below.
	 */
	public static Show TEST_SHOW;
	/**
	 * Episode built from the third sample together with the parsed show, or null on a
	 * JSONException.
	 */
	public static Episode TEST_EPISODE;

	static {
		// Promo sample: a top-level object whose nested "show" and "episode" objects carry their
		// own images, media renditions with bitrates and timed segments, so PromoParser is
		// exercised on nested models as well as its own fields.
		String json = "{\"id\":\"879\",\"name\":\"Augmented Reality Roundup: Junaio GLUE\",\"description\":\"News on PayPal vs. OpenCamp, & Sony's latest PS3 news! Spoiler: it's white, slim and sexy!\",\"images\":{\"large\":\"http://videos.vidnet.example/vidnet/images/promos/879-geekbeat_06.jpg\"},\"show\":{\"id\":\"66\",\"slug\":\"geekbeattv\",\"name\":\"GeekBeat.TV\",\"tagline\":\"Hotness in gadgets, tech, and on the web\",\"summary\":\"GeekBeat.TV presents the day's hottest stories, tips, trends, and news all in one place. It's the next can't-miss show for anyone looking to keep their finger on the pulse of the wired world.\",\"images\":{\"large\":\"http://videos.vidnet.example/vidnet/images/shows/geekbeattv/geekbeattv_yahoo_large.png\",\"small\":\"http://videos.vidnet.example/vidnet/images/shows/geekbeattv/geekbeattv_yahoo_small.png\",\"logo\":\"http://videos.vidnet.example/vidnet/images/shows/geekbeattv/geekbeattv.jpg\",\"logo_100\":\"http://videos.vidnet.example/vidnet/images/shows/geekbeattv/geekbeattv_100x100.jpg\",\"leaf\":\"http://videos.vidnet.example/vidnet/images/shows/geekbeattv/geekbeattv_leaf.png\"},\"categories\":[]},\"episode\":{\"id\":\"6329\",\"show_id\":\"66\",\"number\":\"6\",\"slug\":\"geekbeattv/2010-07-06\",\"name\":\"Augmented Reality Roundup, New PS3 Announcements, PayPal Harasses OpenCamp, Stop Motion iPhone 4 Teardown\",\"summary\":\"There's a lot going on in augmented reality, and we've got the news. New announcements from Sony about the PS3 system. Why is PayPal harassing Open Camp?. And a stop motion teardown of an iPhone 4.\",\"duration\":\"342\",\"published\":\"1969-12-31T16:00:00-08:00\",\"images\":{\"mini\":\"http://videos.vidnet.example/vidnet/images/shows/geekbeattv/0006/geekbeattv--0006--2010-07-06--mini.thumb.jpg\",\"small\":\"http://videos.vidnet.example/vidnet/images/shows/geekbeattv/0006/geekbeattv--0006--2010-07-06--small.thumb.jpg\",\"medium\":\"http://videos.vidnet.example/vidnet/images/shows/geekbeattv/0006/geekbeattv--0006--2010-07-06--medium.thumb.jpg\",\"large\":\"http://videos.vidnet.example/vidnet/images/shows/geekbeattv/0006/geekbeattv--0006--2010-07-06--large.thumb.jpg\"},\"media\":{\"hd720p30\":{\"url\":\"http://www.podtrac.com/pts/redirect.mp4/videos.vidnet.example/vidnet/web/geekbeattv/0006/geekbeattv--0006--2010-07-06--hd720p30.h264.mp4\",\"bitrate\":1869},\"hd\":{\"url\":\"http://www.podtrac.com/pts/redirect.mp4/videos.vidnet.example/vidnet/web/geekbeattv/0006/geekbeattv--0006--2010-07-06--hd.h264.mp4\",\"bitrate\":1535},\"large\":{\"url\":\"http://www.podtrac.com/pts/redirect.mp4/videos.vidnet.example/vidnet/web/geekbeattv/0006/geekbeattv--0006--2010-07-06--large.h264.mp4\",\"bitrate\":1199},\"small\":{\"url\":\"http://www.podtrac.com/pts/redirect.mp4/videos.vidnet.example/vidnet/web/geekbeattv/0006/geekbeattv--0006--2010-07-06--small.h264.mp4\",\"bitrate\":318}},\"segments\":[{\"name\":\"Augmented Reality Roundup\",\"timecode\":\"23\",\"summary\":\"Junaio brings more augmented reality to your iPhone, while BMW plans to build AR into their cars' GPS units, and Qualcomm sponsors a $200,000 augmented reality developer contest.\"},{\"name\":\"New PS3 Announcements\",\"timecode\":\"66\",\"summary\":\"A white PS3 Slim has been announced with a 160GB hard drive and Sony has a release date for their PS3 Surround Sound System.\"},{\"name\":\"PayPal Harasses OpenCamp\",\"timecode\":\"113\",\"summary\":\"Is PayPal getting too big to care about their customers? Given the grilling, harassment and account lockdown that OpenCamp has experienced, the answer is looking like yes.\"},{\"name\":\"Stop Motion iPhone 4 Teardown\",\"timecode\":\"244\",\"summary\":\"Sit back and enjoy this stop motion look at the guts of an iPhone 4. Everything you wanted to know but didn't dare do to your own!\"}],\"show\":{\"id\":\"66\",\"slug\":\"geekbeattv\",\"name\":\"GeekBeat.TV\"}}}";
		// nextValue reads a single value from the start of the text and picks its type from the
		// first non-blank character; here '{' yields a JSONObject.
		JSONTokener tokener = new JSONTokener(json);
		// Starts as null so the finally block publishes null when parsing fails before the
		// assignment.
		Promo promo = null;
		try {
			// Throws JSONException on malformed text, which the catch below handles.
			Object value = tokener.nextValue();
			if (value instanceof JSONObject) {
				JSONObject item = (JSONObject) value;
				promo = PromoParser.parse(item);
			} else {
				// A top-level array or primitive is turned into a JSONException so it takes the
				// same logging path as malformed text.
				throw new JSONException("invalid JSON object");
			}
		} catch (JSONException jex) {
			// The exception is logged and swallowed. A RuntimeException from the parser is not
			// caught here and would escape the static initializer, though the finally block still
			// runs first.
			Log.e("TEST_PROMO", "%%%%% BAD TEST PROMO", jex);
		} finally {
			// Runs on success and failure alike, so the field is assigned exactly once: the parsed
			// promo or null.
			TEST_PROMO = promo;
		}

		// Show sample: a standalone show whose categories array holds one entry, unlike the
		// promo's nested show whose categories array is empty, and whose image keys differ from
		// that nested show's.
		json = "{\"id\":\"61\",\"slug\":\"foodmob\",\"name\":\"Food Mob\",\"tagline\":\"Social Cooking Community\",\"summary\":\"Chef Dara Quill brings you a new kind of culinary show for a new kind of chef (aka: those looking to learn their way around the kitchen). The show invigorates a robust online community where viewers are sharing, suggesting, and learning from each other's cooking.\",\"images\":{\"nav\":\"http://videos.vidnet.example/vidnet/images/shows/foodmob/foodmob_iphone_nav.png\",\"logo\":\"http://videos.vidnet.example/vidnet/images/shows/foodmob/foodmob.jpg\",\"logo_100\":\"http://videos.vidnet.example/vidnet/images/shows/foodmob/foodmob_100x100.jpg\",\"leaf\":\"http://videos.vidnet.example/vidnet/images/shows/foodmob/foodmob_leaf.png\"},\"categories\":[{\"id\":\"19\",\"slug\":\"how-to\",\"name\":\"How-To\"}]}";
		// A fresh tokener is needed because the previous one has already consumed its text.
		tokener = new JSONTokener(json);
		// Null until the parse succeeds, so a failure publishes null and also passes null to the
		// episode parse.
		Show show = null;
		try {
			Object value = tokener.nextValue();
			if (value instanceof JSONObject) {
				JSONObject item = (JSONObject) value;
				// This local is reused below as the episode's show, which is why this block must
				// run before the episode block.
				show = ShowParser.parse(item);
			} else {
				throw new JSONException("invalid JSON object");
			}
		} catch (JSONException jex) {
			Log.e("TEST_SHOW", "%%%%% BAD TEST SHOW", jex);
		} finally {
			// Published whether or not parsing succeeded.
			TEST_SHOW = show;
		}

		// Episode sample whose "show_id" value, "61", matches the standalone show's "id"; its
		// segments carry increasing timecodes 0, 181 and 1042, all below its duration of 1437.
		json = "{\"id\":\"3251\",\"show_id\":\"61\",\"number\":\"12\",\"slug\":\"foodmob/veggiestuffedpotatoes\",\"name\":\"Veggie Stuffed Potatoes\",\"summary\":\"Finally on Foodmob we decided it was time to take the plunge and go with a Vegetarian dish to keep all our veggie fans happy but meat fans shouldn't worry because we have added a little optional bacon to keep you all happy! You have to taste one of these stuffed potatoes to realize just how good they actually are and they work perfectly as either an appetizer or starter! ::: :::Finally on Foodmob we decided it was time to take the plunge and go with a Vegetarian dish to keep all our veggie fans happy but meat fans shouldn't worry because we have added a little optional bacon to keep you all happy! You have to taste one of these stuffed potatoes to realize just how good they actually are and they work perfectly as either an appetizer or starter! \",\"duration\":\"1437\",\"published\":\"2010-07-07T22:00:00-07:00\",\"images\":{\"mini\":\"http://videos.vidnet.example/vidnet/images/shows/foodmob/0012/foodmob--0012--veggiestuffedpotatoes--mini.thumb.jpg\",\"small\":\"http://videos.vidnet.example/vidnet/images/shows/foodmob/0012/foodmob--0012--veggiestuffedpotatoes--small.thumb.jpg\",\"medium\":\"http://videos.vidnet.example/vidnet/images/shows/foodmob/0012/foodmob--0012--veggiestuffedpotatoes--medium.thumb.jpg\",\"large\":\"http://videos.vidnet.example/vidnet/images/shows/foodmob/0012/foodmob--0012--veggiestuffedpotatoes--large.thumb.jpg\"},\"media\":{\"hd720p30\":{\"url\":\"http://www.podtrac.com/pts/redirect.mp4/videos.vidnet.example/vidnet/web/foodmob/0012/foodmob--0012--veggiestuffedpotatoes--hd720p30.h264.mp4\",\"bitrate\":1826},\"hd\":{\"url\":\"http://www.podtrac.com/pts/redirect.mp4/videos.vidnet.example/vidnet/web/foodmob/0012/foodmob--0012--veggiestuffedpotatoes--hd.h264.mp4\",\"bitrate\":1494},\"large\":{\"url\":\"http://www.podtrac.com/pts/redirect.mp4/videos.vidnet.example/vidnet/web/foodmob/0012/foodmob--0012--veggiestuffedpotatoes--large.h264.mp4\",\"bitrate\":1212},\"small\":{\"url\":\"http://www.podtrac.com/pts/redirect.mp4/videos.vidnet.example/vidnet/web/foodmob/0012/foodmob--0012--veggiestuffedpotatoes--small.h264.mp4\",\"bitrate\":319}},\"segments\":[{\"name\":\"Last Week's Recipes\",\"timecode\":\"0\",\"summary\":\"We are getting more and more pics, tweets, emails and comments everyday. Before we delved into this week's recipe, we went through some of our favorites from the last week. Check out this segment to see if your pic was featured!  Here's some of our favorite tweets and photos, more next week! Thanks again to everyone who interacted with us and participated. We wanna see even more next week.\"},{\"name\":\"New potatoes stuffed with blue cheese, walnuts, spinach and pears.\",\"timecode\":\"181\",\"summary\":\"Dara shows you how to make this amazing dish in Holm's kitchen!\"},{\"name\":\"Dara cooks for the crowd\",\"timecode\":\"1042\",\"summary\":\"This week we are over in San Fransisco cooking for the lucky first 4 fans who have joined the line for the Vidnet 5 year party. Dara cooks them a BBQ treat and meets some of the passionate Vidnet fans.\"}],\"show\":{\"id\":\"61\",\"slug\":\"foodmob\",\"name\":\"Food Mob\"}}";
		tokener = new JSONTokener(json);
		Episode episode = null;
		try {
			Object value = tokener.nextValue();
			if (value instanceof JSONObject) {
				JSONObject item = (JSONObject) value;
				// Passes the show from the previous block as it stands, including null when that
				// parse failed.
				episode = EpisodeParser.parse(item, show);
			} else {
				throw new JSONException("invalid JSON object");
			}
		} catch (JSONException jex) {
			// Logged under its own tag so a failure here can be told apart from the promo and show
			// failures.
			Log.e("TEST_EPISODE", "%%%%% BAD TEST EPISODE", jex);
		} finally {
			// Published whether or not parsing succeeded, leaving TEST_EPISODE null after a
			// JSONException.
			TEST_EPISODE = episode;
		}
	}
}
