/*
 * Robolectric tests of LockScreenActivity with no cast device present: its window flags and status
 * text, and that destroying the screen stops the status polling thread. That thread is found by
 * taking the set of live threads before setup and picking a new thread whose stack mentions
 * "statusRunner".
 */
package com.eldalia.android.greenmonster.activity;

import android.view.WindowManager;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

	/** With no cast device the lock screen opens over the keyguard and shows its status. */
	@Test
	public void showsOverKeyguardWithNoDevice() {
		LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		assertFalse(activity.isFinishing());
		int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		// Masking with the two flags checks only those bits, so any other window flags the screen
		// sets do not matter.
		assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
		assertEquals("Hello", ((TextView) activity.findViewById(R.id.statusText)).getText().toString());
	}

	/** Closing the lock screen ends the status polling thread it started. */
	@Test
	public void destroyEndsPolling() throws Exception {
		// Snapshot of live threads before setup, so only threads the screen starts count as
		// candidates.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<LockScreenActivity> screen = Robolectric.buildActivity(LockScreenActivity.class).setup();
		Thread polling = null;
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			// The thread is recognised by a frame containing "statusRunner" in its stack rather
			// than by its name.
			if (!before.contains(t.getKey()) && Arrays.toString(t.getValue()).contains("statusRunner")) {
				polling = t.getKey();
			}
		}
		screen.destroy();
		// Waits up to 3 seconds for the thread to end after destroy; if no polling thread was
		// found, polling is null and the test fails here.
		polling.join(3000);
		assertFalse(polling.isAlive());
	}
}
