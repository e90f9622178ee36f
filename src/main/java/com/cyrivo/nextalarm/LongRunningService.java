/*
 * Foreground service that keeps the alarm notifications posted. onCreate calls startForeground
 * with a "No alarms set" placeholder under the id CreateTheNotifications uses for its day
 * notification, then redraws through CreateNotification, which replaces that placeholder. Each
 * start command redraws again, and the first one registers a SettingsContentObserver on
 * Settings.System. onDestroy unregisters that observer and cancels this app's notifications.
 */
package com.cyrivo.nextalarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import java.text.ParseException;

public class LongRunningService extends Service {
	NotificationManager mNM;
	private int DAY_AND_SVC_NOTIFICATION = R.string.day_and_svc_notification_id;
	
	/**
	 * Cleared after the first start command; the observer is created only on that first call, so
	 * it is always constructed with true.
	 */
	public boolean firstTimeRun = true;
	SettingsContentObserver mySettingsContentObserver;
	
	public static void myStartService(Context ctx) {
		ctx.startService(new Intent(ctx, LongRunningService.class));
	}
    
    @Override
    public void onCreate() {
    	Context context = getApplicationContext();
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        
        
        //initialize the blank notification
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.alarm48x48c);

    	//create the intent for the settings option
    	Intent notificationIntent = new Intent(context, SettingsActivity.class);
    	notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
    	
    	NotificationCompat.Builder myBuilder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.blank48x48)
        .setContentIntent(contentIntent)
        .setLargeIcon(bm)
        .setWhen(0)
        .setContentTitle("No alarms set")
        .setContentText("");
    	
    	myBuilder.setOngoing(true);
		myBuilder.setPriority(Notification.PRIORITY_MAX);
    	myBuilder.setOnlyAlertOnce(true);
    	
    	myBuilder.setSmallIcon(R.drawable.noalarm);
		
    	Notification n = myBuilder.build();
    	n.icon = R.drawable.noalarm;
    	// One millisecond ahead of now rather than the 0 set on the builder.
    	n.when = System.currentTimeMillis()+1;
		
    	// The foreground id equals DAY_AND_SVC_NOTIFICATION in CreateTheNotifications, so its
    	// notify calls replace this placeholder instead of adding a second entry.
    	startForeground(DAY_AND_SVC_NOTIFICATION, n);
    	
    	
    	try {
			// Both parse attempts catch their ParseException inside CreateNotification, so this
			// handler only covers the declared exception.
			new CreateTheNotifications(getApplicationContext()).CreateNotification(true);
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	
    	
    }
	
    /**
     * Hands bound in-process clients the service instance itself.
     */
    public class LocalBinder extends Binder {
    	LongRunningService getService() {
            return LongRunningService.this;
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
        // The observer is registered on the first start command only, so the one in the field
        // that onDestroy unregisters is the only one.
        if (mySettingsContentObserver == null) {
            mySettingsContentObserver = new SettingsContentObserver(new Handler(), getApplicationContext(), firstTimeRun);
            getApplicationContext().getContentResolver().registerContentObserver(
             Settings.System.CONTENT_URI, true,
             mySettingsContentObserver );
        }
		
        
        firstTimeRun = false;

        
    	try {
			new CreateTheNotifications(getApplicationContext()).CreateNotification(true);
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	
        
        // After the process is killed, the system recreates the service and calls this again
        // with a null intent.
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
    	// Unregisters the single observer registered by onStartCommand.
    	getApplicationContext().getContentResolver().unregisterContentObserver(mySettingsContentObserver);
    	
    	// Removes the day and time notifications along with the foreground one.
    	mNM.cancelAll();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    
    private final IBinder mBinder = new LocalBinder();
    
}
