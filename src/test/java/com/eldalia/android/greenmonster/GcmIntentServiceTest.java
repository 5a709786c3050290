/*
 * Checks the push path under Robolectric: each case sends a GCM receive broadcast, runs the
 * service it starts and inspects the posted notification. push drives every case and also asserts
 * that the service stops itself and that the most recently created wake lock is released. text
 * reads the notification under the one fixed id, so a later push's notification replaces an
 * earlier one.
 */
package com.eldalia.android.greenmonster;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.eldalia.android.greenmonster.activity.AbstractChromeCastListActivity;
import com.eldalia.android.greenmonster.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** A pushed message posts a notification whose tap opens the launcher. */
	@Test
	public void messagePostsNotificationOpeningLauncher() throws Exception {
		push(null, "New episode: Green Monster 6");
		Notification n = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertEquals("Revision3", shadowOf(n).getContentTitle());
		assertEquals("New episode: Green Monster 6", text());
		// The PendingIntent's saved intent is what a tap delivers; its extra marks the launch as
		// coming from a push.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("pushed", open.getStringExtra(MainActivity.PARAM_PUSH_NOTIFICATION));
		// A resolved activity whose targetActivity is MainActivity means the intent names an alias
		// that points to it.
		ActivityInfo target = app.getPackageManager().resolveActivity(open, 0).activityInfo;
		assertEquals(MainActivity.class.getName(), target.targetActivity);
	}

	/** None when the setting is off; the receiver's wake lock is released on every path. */
	@Test
	public void settingOffPostsNothing() throws Exception {
		// commit writes synchronously, so the setting is stored before the push.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(AbstractChromeCastListActivity.PARAM_ENABLE_PUSH_NOTIFICATION, false).commit();
		push(null, "New episode");
		assertEquals(0, shadowOf(notifications).size());
	}

	/** The other GCM types: send errors and deletions are told, unknown types are dropped. */
	@Test
	public void otherTypes() throws Exception {
		push("unknown", "x");
		assertEquals(0, shadowOf(notifications).size());
		push(GoogleCloudMessaging.MESSAGE_TYPE_DELETED, "x");
		// The text embeds the intent extras' Bundle, so only the prefix is compared.
		assertTrue(text().startsWith("Deleted messages on server: Bundle["));
		push(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR, "x");
		assertTrue(text().startsWith("Send error: Bundle["));
		// Both notices share one id, so the send error replaced the deletion notice.
		assertEquals(1, shadowOf(notifications).size());
	}

	private String text() {
		return shadowOf(shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID)).getContentText().toString();
	}

	/** Sends the message as GCM does and runs the service the receiver starts, as Android would. */
	private void push(String type, String message) throws Exception {
		// With type null the extra holds null, the plain message case.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", message).putExtra("message_type", type);
		app.sendOrderedBroadcast(gcm, null);
		// Idling runs the receiver, which records a start request instead of running the service.
		shadowOf(Looper.getMainLooper()).idle();
		// Read right after the receiver ran, as the most recently created wake lock.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
		// Waits in real time only: Robolectric's wake lock would time out by its clock, unlike Android's.
		for (int i = 0; i < 400 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			// Up to 400 waits of 50 ms, about 20 s, for the service to stop itself.
			Thread.sleep(50);
		}
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertFalse(lock.isHeld());
	}
}
