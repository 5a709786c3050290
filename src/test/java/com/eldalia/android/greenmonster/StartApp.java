package com.eldalia.android.greenmonster;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eldalia.android.greenmonster.activity.MainActivity;
import com.eldalia.android.revision3.activity.ListShowsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start commands: each brings up the stand-in content server, opens a launcher screen
 * under Robolectric against it and prints what the screen shows once it has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Before
	public void server() throws Exception {
		TestServer.start();
	}

	@After
	public void stopServer() {
		TestServer.stop();
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View root = activity.findViewById(R.id.root);
		// The launcher has loaded once its splash view has left the root.
		TestServer.await(() -> root.findViewById(R.id.splash) == null);
		System.out.println("== " + activity.getTitle() + " ==");
		print(root);
	}

	/** The network's shows, as the launcher opens them on a phone. */
	@Test
	public void shows() throws Exception {
		ListShowsActivity activity = Robolectric.buildActivity(ListShowsActivity.class).setup().get();
		final ListView list = activity.findViewById(android.R.id.list);
		// the loading row, which has no title, is gone
		TestServer.await(() -> list.getChildCount() > 0
				&& list.getChildAt(list.getChildCount() - 1).findViewById(R.id.title) != null);
		System.out.println("== " + activity.getActionBar().getTitle() + " ==");
		print(list);
	}

	private static void print(View view) {
		// Hidden views and everything under them are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextViews with empty text print nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
