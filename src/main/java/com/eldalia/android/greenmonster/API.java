package com.eldalia.android.greenmonster;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.eldalia.android.greenmonster.model.Comment;
import com.eldalia.android.greenmonster.model.Episode;
import com.eldalia.android.greenmonster.model.Promo;
import com.eldalia.android.greenmonster.model.Show;
import com.eldalia.android.greenmonster.model.parsing.CommentParser;
import com.eldalia.android.greenmonster.model.parsing.EpisodeParser;
import com.eldalia.android.greenmonster.model.parsing.PromoParser;
import com.eldalia.android.greenmonster.model.parsing.ShowParser;
import com.eldalia.android.greenmonster.util.ICursoredProgressListener;
import com.eldalia.android.greenmonster.util.IOperationResult;
import com.eldalia.android.greenmonster.util.IPaginatedProgressListener;
import com.eldalia.android.greenmonster.util.IProgressListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's client of its content service, whose address is the api_base_url resource. Each call
 * is a blocking HTTP request, so it must run off the main thread. Items go to the listener as soon
 * as each is parsed; the result is good only when the service answered and the answer parsed.
 */
public class API {
	private static final String LOG_TAG = "API";
	/**
	 * Milliseconds (15000 = 15 s), used for the connect timeout and again for each read, so a slow
	 * answer that keeps trickling in can take longer than 15 s overall.
	 */
	private static final int TIMEOUT = 15000;
	private static final API INSTANCE = new API();

	/**
	 * The only outcomes these calls return. BAD covers a transport or parse failure and also a
	 * report the service declined.
	 */
	private enum Result implements IOperationResult {
		GOOD, BAD;

		@Override
		public boolean isGood() {
			return this == GOOD;
		}
	}

	public static API get() {
		return INSTANCE;
	}

	private API() {
	}

	/**
	 * Loads a page of the app's own show (the show_id resource), newest first.
	 */
	public IOperationResult getShowEpisodes(IPaginatedProgressListener<Episode> listener, int offset, int limit) {
		// The app's own show id comes from resources, so each build of the app points at its own
		// show.
		int showId = ShowApplication.getInstance().getResources().getInteger(R.integer.show_id);
		return getEpisodes(listener, "show_id", String.valueOf(showId), offset, limit);
	}

	public IOperationResult getEpisodesByShow(IPaginatedProgressListener<Episode> listener, Show show, int offset, int limit) {
		return getEpisodes(listener, "show_id", String.valueOf(show.getId()), offset, limit);
	}

	public IOperationResult getLatestEpisodes(IPaginatedProgressListener<Episode> listener, int offset, int limit) {
		return getEpisodes(listener, "type", "latest", offset, limit);
	}

	public IOperationResult getFeaturedEpisodes(IPaginatedProgressListener<Episode> listener, int offset, int limit) {
		return getEpisodes(listener, "type", "featured", offset, limit);
	}

	public IOperationResult getCurrentShows(IProgressListener<Show> listener) {
		return getShows(listener, "current");
	}

	public IOperationResult getArchivedShows(IProgressListener<Show> listener) {
		return getShows(listener, "archived");
	}

	public IOperationResult getPromos(IProgressListener<Promo> listener) {
		try {
			JSONArray promos = fetch(uri("promos"), null).getJSONArray("promos");
			// Items published before a later entry fails to parse stay with the listener, even
			// though the call then returns BAD.
			for (int i = 0; i < promos.length(); i++) {
				listener.publishProgress(PromoParser.parse(promos.getJSONObject(i)));
			}
			return Result.GOOD;
		} catch (IOException | JSONException e) {
			return failed("promos", e);
		}
	}

	/**
	 * Loads one page of a comment thread: the first page when cursor is null. The listener gets
	 * the next page's cursor (null on the last page) and, for an empty first page, notifyEmpty.
	 */
	public IOperationResult getComments(ICursoredProgressListener<Comment> listener, String threadIdent, String cursor, int pageSize) {
		Uri.Builder uri = uri("comments").appendQueryParameter("thread", threadIdent)
				.appendQueryParameter("limit", String.valueOf(pageSize));
		if (cursor != null) {
			uri.appendQueryParameter("cursor", cursor);
		}
		try {
			// Both the cursor and the response are read before anything reaches the listener, so
			// an answer missing either one leaves the listener untouched.
			JSONObject answer = fetch(uri, null);
			JSONObject next = answer.getJSONObject("cursor");
			JSONArray posts = answer.getJSONArray("response");
			listener.setCursor(next.getBoolean("hasNext") ? next.getString("next") : null);
			// Only the first page (no cursor passed in) can report empty; an empty later page
			// simply publishes nothing.
			if (cursor == null && posts.length() == 0) {
				listener.notifyEmpty();
			}
			CommentParser.parse(listener, posts);
			return Result.GOOD;
		} catch (IOException | JSONException e) {
			return failed("comments", e);
		}
	}

	/**
	 * Sends the device's and the app's description to the service.
	 */
	public IOperationResult reportInformation(Context context) {
		try {
			String version = Util.getVersionName(context.getPackageManager(), context.getPackageName());
			// This builder only produces the URL-encoded form body, e.g.
			// "model=...&android_version=...". A space in a value becomes %20.
			String form = new Uri.Builder()
					.appendQueryParameter("model", Build.MODEL)
					.appendQueryParameter("android_version", Build.VERSION.RELEASE)
					.appendQueryParameter("fingerprint", ShowApplication.getInstance().getFingerprint())
					.appendQueryParameter("app_version", version)
					.build().getEncodedQuery();
			// A 200 answer with success false still gives BAD. A missing "success" key throws
			// JSONException and is logged like any other failure.
			return fetch(uri("report"), form).getBoolean("success") ? Result.GOOD : Result.BAD;
		} catch (IOException | JSONException e) {
			return failed("report", e);
		}
	}

	private IOperationResult getShows(IProgressListener<Show> listener, String type) {
		try {
			JSONArray shows = fetch(uri("shows").appendQueryParameter("type", type), null).getJSONArray("shows");
			for (int i = 0; i < shows.length(); i++) {
				listener.publishProgress(ShowParser.parse(shows.getJSONObject(i)));
			}
			return Result.GOOD;
		} catch (IOException | JSONException e) {
			return failed("shows " + type, e);
		}
	}

	/**
	 * Loads a page of episodes selected by one query parameter. The answer names the shows of its
	 * episodes, and each episode is parsed with its show.
	 */
	private IOperationResult getEpisodes(IPaginatedProgressListener<Episode> listener, String key, String value, int offset, int limit) {
		Uri.Builder uri = uri("episodes").appendQueryParameter(key, value)
				.appendQueryParameter("offset", String.valueOf(offset))
				.appendQueryParameter("limit", String.valueOf(limit));
		try {
			JSONObject answer = fetch(uri, null);
			// Episodes refer to their show by id. An episode whose id is not among "shows" is
			// parsed with a null show, and a repeated show id keeps the last one parsed.
			Map<Integer, Show> shows = new HashMap<Integer, Show>();
			JSONArray showNodes = answer.getJSONArray("shows");
			for (int i = 0; i < showNodes.length(); i++) {
				Show show = ShowParser.parse(showNodes.getJSONObject(i));
				shows.put(show.getId(), show);
			}
			// The total reaches the listener after all shows have parsed and before the first
			// episode is published.
			listener.setTotal(answer.getInt("total"));
			JSONArray episodes = answer.getJSONArray("episodes");
			for (int i = 0; i < episodes.length(); i++) {
				JSONObject node = episodes.getJSONObject(i);
				listener.publishProgress(EpisodeParser.parse(node, shows.get(EpisodeParser.getShowId(node))));
			}
			return Result.GOOD;
		} catch (IOException | JSONException e) {
			return failed("episodes " + key + "=" + value, e);
		}
	}

	private Uri.Builder uri(String path) {
		// The base URL is read on every call. appendPath adds "path" as one encoded segment after
		// whatever path the base already has.
		String base = ShowApplication.getInstance().getString(R.string.api_base_url);
		return Uri.parse(base).buildUpon().appendPath(path);
	}

	/**
	 * Requests the uri, as a form POST when form is not null, and reads the answer's JSON object.
	 */
	private JSONObject fetch(Uri.Builder uri, String form) throws IOException, JSONException {
		// openConnection does not connect yet, so the timeouts set below still apply.
		HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (form != null) {
				// Enabling output turns the request into a POST. The body is the form encoded as
				// UTF-8.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request. Any status other than 200, including other 2xx
			// codes, becomes an IOException and so BAD.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
			}
			return new JSONObject(Util.convertStreamToString(connection.getInputStream()));
		} finally {
			// The connection is closed on every path, including the exceptions thrown above.
			connection.disconnect();
		}
	}

	/**
	 * Logs the failure and swallows the exception; callers see only BAD.
	 */
	private static IOperationResult failed(String what, Exception e) {
		Log.e(LOG_TAG, "loading " + what + " failed: " + e);
		return Result.BAD;
	}
}
