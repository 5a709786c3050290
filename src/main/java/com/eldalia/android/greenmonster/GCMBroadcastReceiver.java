package com.eldalia.android.greenmonster;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM intents and hands each one, with its extras, to GcmIntentService while holding a
 * wake lock; the service releases it with completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The received intent keeps its action and extras: GcmIntentService reads the message
		// type from it.
		ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		// setComponent returns the same intent, so its action and extras go unchanged to
		// GcmIntentService. startWakefulService holds the wake lock until the service completes.
		startWakefulService(context, intent.setComponent(service));
		// Sets the result code of the ordered broadcast.
		setResultCode(Activity.RESULT_OK);
	}
}
