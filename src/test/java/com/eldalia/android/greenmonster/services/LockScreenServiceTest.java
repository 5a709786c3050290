/*
 * Starts LockScreenService and checks that it holds a km and has registered its receiver for both
 * screen-on and screen-off. It then sends screen-off in cast mode and passes if nothing throws.
 */
package com.eldalia.android.greenmonster.services;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.eldalia.android.greenmonster.EurekaManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {

	/** With no cast device the service watches the screen going on and off, and takes it quietly in cast mode. */
	@Test
	public void watchesScreenWithNoDevice() {
		Application app = RuntimeEnvironment.getApplication();
		// create runs before startCommand (flags 0, start id 1), and the receiver is registered
		// once both have run.
		LockScreenService service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1).get();
		assertNotNull(service.km);
		for (String action : new String[] {Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF}) {
			assertTrue(shadowOf(app).getReceiversForIntent(new Intent(action)).contains(service.mReceiver));
		}
		EurekaManager.setCastModeEnabled(true);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Cast mode is set through a static call, so it is turned back off here so it does not carry
	 * into later tests.
	 */
	@After
	public void castModeOff() {
		EurekaManager.setCastModeEnabled(false);
	}
}
