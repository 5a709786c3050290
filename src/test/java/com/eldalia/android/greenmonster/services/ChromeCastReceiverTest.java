/*
 * Sends a play media-button press through the app's registered receivers with cast mode off. It
 * then checks that the ChromeCastReceiver picked up no device, left cast mode off, and started no
 * activity or service.
 */
package com.eldalia.android.greenmonster.services;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.eldalia.android.greenmonster.EurekaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChromeCastReceiverTest {

	/** A media button reaches the receiver, which with no cast device changes nothing and sends nothing. */
	@Test
	public void mediaButtonWithNoDevice() {
		Application app = RuntimeEnvironment.getApplication();
		Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
		ChromeCastReceiver receiver = null;
		// Finds the ChromeCastReceiver among every receiver matching the intent, keeping the last
		// match.
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(press)) {
			receiver = r instanceof ChromeCastReceiver ? (ChromeCastReceiver) r : receiver;
		}
		EurekaManager.setCastModeEnabled(false);
		app.sendOrderedBroadcast(press, null);
		// Idles the main looper so the ordered broadcast is delivered before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(receiver.mDevice);
		assertFalse(EurekaManager.isCastModeEnabled());
		// The only broadcast recorded is the test's own, so the receiver sent none.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
