package com.eldalia.android.greenmonster;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldalia.android.greenmonster.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: brings up the stand-in content server, opens the launcher screen
 * under Robolectric against it and prints what the screen shows once the splash is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer server = ContentServer.start(8089, new File("stubs/contentserver/data"));
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			View root = activity.findViewById(R.id.root);
			for (int i = 0; i < 200 && root.findViewById(R.id.splash) != null; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			}
			System.out.println("== " + activity.getTitle() + " ==");
			print(root);
		} finally {
			server.stop(0);
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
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
