package com.eldalia.android.revision3.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldalia.android.greenmonster.API;
import com.eldalia.android.greenmonster.TestServer;
import com.eldalia.android.greenmonster.TestServer.Items;
import com.eldalia.android.greenmonster.model.Promo;
import com.eldalia.android.greenmonster.model.Show;
import com.eldalia.android.greenmonster.view.AspectRatioImageView;
import com.eldalia.android.greenmonster.view.RemoteImageView;
import com.eldalia.android.revision3.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.jasonfry.android.tools.ui.SwipeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The promo pager and the show gallery, each built as a layout would build it,
 * in an activity, loading from the service.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoAndGalleryTest {
	/**
	 * Callbacks are recorded in the order they arrive, and the tests compare whole lists, so an
	 * extra or reordered callback fails them.
	 */
	private final List<String> _seen = new ArrayList<String>();
	private PromoSwipeView _promos;
	private ShowGallery _gallery;

	@Before
	public void setUp() throws Exception {
		// The service is up before the views are built; serviceDownThenReload stops it itself.
		TestServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		_promos = new PromoSwipeView(activity, Robolectric.buildAttributeSet().build());
		_promos.setOnLoadedListener(new PromoSwipeView.OnLoadedListener() {
			public void onLoaded() { _seen.add("promos loaded"); }
			public void loadFailed() { _seen.add("promos failed"); }
		});
		_promos.setOnActivateListener((Promo promo) -> _seen.add(promo.getName()));
		// A fixed 800 by 300 box, so the pager's laid-out width can be checked as 800.
		root.addView(_promos, new LinearLayout.LayoutParams(800, 300));
		_gallery = new ShowGallery(activity, Robolectric.buildAttributeSet().build());
		_gallery.setOnLoadedListener(new ShowGallery.OnLoadedListener() {
			public void onLoaded() { _seen.add("shows loaded"); }
			public void loadFailed() { _seen.add("shows failed"); }
		});
		_gallery.setOnShowSelectListener((Show show) -> _seen.add(show.getName()));
		root.addView(_gallery, new LinearLayout.LayoutParams(800, 160));
		activity.setContentView(root);
	}

	/** The promos fill the pages; a tap on the right dots and then the timer flip them, the dots following. */
	@Test
	public void promoPagerShowsThePromosAndFlips() throws Exception {
		// True because nothing has loaded yet; the load finishes later, so the test waits for the
		// listener.
		assertTrue(_promos.reloadIfEmpty());
		TestServer.await(() -> _seen.contains("promos loaded"));
		assertEquals(Arrays.asList("New this week", "Build along", "Inside the radio"), promoTexts());
		assertDots(0, 2);
		// the pager spans the view's whole width, the dots over its edges
		assertEquals(800, _promos.findViewById(R.id.swipeview).getWidth());

		_promos.findViewById(R.id.right_stack).performClick();
		// One left and one right means the middle page of three is current.
		assertDots(1, 1);
		// every 8 s the timer flips, to the left first, and turns at either end
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8500));
		assertDots(0, 2);
		// 17 s more reaches the 16 s and 24 s flips, which turn at the left end: page 0 goes to 1,
		// then to 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17000));
		assertDots(2, 0);

		pages().getChildAt(2).findViewById(R.id.button).performClick();
		assertEquals(Arrays.asList("promos loaded", "Inside the radio"), _seen);
		// promos set later replace the pages
		_promos.setPromos(new ArrayList<Promo>(_promos.getPromos().subList(1, 3)));
		assertEquals(Arrays.asList("Build along", "Inside the radio"), promoTexts());
	}

	/** The current shows' logos in a row; a tap on one reaches the listener with its show; shows set later replace them. */
	@Test
	public void showGalleryShowsTheCurrentShowsAndReportsATap() throws Exception {
		assertTrue(_gallery.reloadIfEmpty());
		TestServer.await(() -> _seen.contains("shows loaded") && _gallery.getChildCount() == 3);
		assertEquals(Arrays.asList("show-green.png", "show-blue.png", "show-orange.png"), logos());
		tapShow(1);
		assertEquals(Arrays.asList("shows loaded", "Bench Notes"), _seen);

		Items<Show> archived = new Items<Show>();
		// A direct call to the service; isGood must hold, or the gallery would be given an empty
		// list.
		assertTrue(API.get().getArchivedShows(archived).isGood());
		_gallery.setShows(archived);
		// The new tiles appear only after a wait, so the test polls until a single child is left.
		TestServer.await(() -> _gallery.getChildCount() == 1);
		assertEquals(Arrays.asList("show-grey.png"), logos());
		assertEquals("Old Reel", ((Show) _gallery.getItemAtPosition(0)).getName());
		tapShow(0);
		assertEquals(Arrays.asList("shows loaded", "Bench Notes", "Old Reel"), _seen);
	}

	private void tapShow(int child) {
		View tile = _gallery.getChildAt(child);
		// Taps the middle of the tile: x is halfway between its edges, and y 80 is half the
		// gallery's 160 height.
		float x = (tile.getLeft() + tile.getRight()) / 2f;
		long now = SystemClock.uptimeMillis();
		_gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 80, 0));
		// Up comes 50 ms after down at the same spot, so this counts as a tap; idling then runs
		// the click the gallery posts.
		_gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 80, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** With the service down both report the failure, the gallery hides; a later reload fills them. */
	@Test
	public void serviceDownThenReload() throws Exception {
		TestServer.stop();
		_promos.reloadIfEmpty();
		_gallery.reloadIfEmpty();
		// Two entries mean both have failed; the order of the two failures is not fixed, hence
		// containsAll.
		TestServer.await(() -> _seen.size() == 2);
		assertTrue(_seen.containsAll(Arrays.asList("promos failed", "shows failed")));
		assertEquals(View.INVISIBLE, _gallery.getVisibility());

		TestServer.start();
		assertTrue(_promos.reloadIfEmpty());
		assertTrue(_gallery.reloadIfEmpty());
		// The gallery shows again as soon as the reload starts, before any data arrives.
		assertEquals(View.VISIBLE, _gallery.getVisibility());
		// Four entries are the two failures plus the two loads.
		TestServer.await(() -> _seen.size() == 4 && _gallery.getChildCount() == 3);
		assertEquals(3, promoTexts().size());
		assertEquals(3, logos().size());
	}

	/** A shadowed tile image set to keep its aspect still shows its error child; a kept aspect in a vertical scroller sizes by the width. */
	@Test
	public void imagesShowTheirErrorAndKeepTheirRatioInAScroller() {
		RemoteImageView image = new RemoteImageView(_gallery.getContext(), true);
		image.setPreserveAspect(true);
		image.setUrl(null);
		assertSame(image.getChildAt(image.getChildCount() - 1), image.getCurrentView()); // the error image, added last

		AspectRatioImageView ratio = new AspectRatioImageView(_gallery.getContext());
		ratio.setRatioComponents(16, 9);
		// Width fixed at 320 with the height left open, so the height follows the ratio: 320 × 9 /
		// 16 = 180.
		ratio.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals("320x180", ratio.getMeasuredWidth() + "x" + ratio.getMeasuredHeight());
	}

	private ViewGroup pages() {
		return ((SwipeView) _promos.findViewById(R.id.swipeview)).getChildContainer();
	}

	private List<String> promoTexts() {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < pages().getChildCount(); i++) {
			texts.add(((TextView) pages().getChildAt(i).findViewById(R.id.text)).getText().toString());
		}
		return texts;
	}

	/** The logo file of each show tile. */
	private List<String> logos() {
		List<String> logos = new ArrayList<String>();
		for (int i = 0; i < _gallery.getChildCount(); i++) {
			String url = ((ShowGallery.ShowGalleryWrapper) _gallery.getChildAt(i)).getUrl();
			// Keeps the part after the last '/', or the whole URL if it has none.
			logos.add(url.substring(url.lastIndexOf('/') + 1));
		}
		return logos;
	}

	/** Checks the dots shown left and right of the pager. */
	private void assertDots(int left, int right) {
		// Both counts go into one string, so a failure shows left and right together.
		assertEquals(left + " left, " + right + " right",
				visibleDots(R.id.left_stack) + " left, " + visibleDots(R.id.right_stack) + " right");
	}

	private int visibleDots(int stack) {
		ViewGroup dots = _promos.findViewById(stack).findViewById(R.id.stack);
		int count = 0;
		for (int i = 0; i < dots.getChildCount(); i++) {
			// A dot counts only if its stack is shown (it and every ancestor visible) and the dot
			// itself is VISIBLE.
			count += dots.isShown() && dots.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return count;
	}
}
