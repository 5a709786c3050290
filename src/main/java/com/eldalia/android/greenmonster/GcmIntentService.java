package com.eldalia.android.greenmonster;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.eldalia.android.greenmonster.activity.AbstractChromeCastListActivity;
import com.eldalia.android.greenmonster.activity.MainActivity;

/**
 * Handles GCM intents delivered by GCMBroadcastReceiver; completeWakefulIntent must run on every
 * path so the receiver's wake lock is released even when extras are empty or the type is unknown.
 */
public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public static final String TAG = "Push";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        Log.i(TAG,"Got intent!!!");
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Messages with no extras are skipped, but the receiver's wake lock is still released
        // below.
        if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Long l = SystemClock.elapsedRealtime();
                Log.i(TAG, "Completed work @ " + l);

                // Wake the screen briefly, then post notification of received message.
                
            	PowerManager pm = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            	// ACQUIRE_CAUSES_WAKEUP makes the dim lock turn the screen on rather than only keeping
            	// it on.
            	PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "revision3");
            	// The 1500 ms timeout releases the lock by itself if the code below throws before
            	// the explicit release.
            	wakeLock.acquire(1500);
                
            	// getString returns null when the payload has no "message" key, giving a
            	// notification with empty text.
            	sendNotification(extras.getString("message"));
            
                Log.i(TAG, "Received: " + extras.toString());
            	
            	wakeLock.release();
            	
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
    	
    	// The preference defaults to true, so notifications are posted until the user turns them
    	// off.
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		final boolean enablePushNotifications = prefs.getBoolean(AbstractChromeCastListActivity.PARAM_ENABLE_PUSH_NOTIFICATION,true);
	
		Log.i(TAG,"Push notifications enabled? : " + enablePushNotifications);
    	
    	if(enablePushNotifications){
	    	
	        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        Intent i = new Intent();
	        
	        i.putExtra(MainActivity.PARAM_PUSH_NOTIFICATION, "pushed");
	        
	        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        
	        // The target is built as "<package>.MainActivity": the manifest's activity-alias of
	        // that name opens the launcher.
	        i.setComponent(new ComponentName(getApplicationContext().getPackageName(),getApplicationContext().getPackageName() + ".MainActivity"));
	        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and replaces its
	        // extras on each post.
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,i, PendingIntent.FLAG_UPDATE_CURRENT);
	
			// The title is the app label resource; labelRes is 0 when the label is a plain string,
			// and getString(0) would then throw.
			int id = getApplicationContext().getApplicationInfo().labelRes;
	
			NotificationCompat.Builder notificationBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.icon)
			        .setContentTitle(getApplicationContext().getString(id))
			        .setStyle(new NotificationCompat.BigTextStyle()
							.bigText(msg))
					.setAutoCancel(true)
			        .setContentText(msg);
			
			notificationBuilder.setContentIntent(contentIntent);
	        // A fixed NOTIFICATION_ID means each new message replaces the previous notification
	        // instead of stacking.
	        mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    	}
    }
}
