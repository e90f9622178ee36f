/*
 * Reads the system's formatted next-alarm string and turns it into up to two ongoing notifications
 * whose small icons show the alarm's day of week and its time. CreateNotification parses the
 * string with a day-and-time pattern, falls back to time only, then maps the results to drawables
 * through GetDayInt and GetTimeInt. It posts under two ids taken from string resource ids, and the
 * day id is the one LongRunningService passes to startForeground, so posting there replaces the
 * service's placeholder. An empty string yields a single "No alarms set" notification. A null
 * string, an unparseable one, or a false pref_notify leaves existing notifications untouched.
 */
package com.cyrivo.nextalarm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
Notifications that will exist:

- day and service notification (day of week icon)
- time notification (time icon)
*/

public class CreateTheNotifications {


	/**
	 * Same key Boot reads; when the value is false (default true), CreateNotification posts and
	 * cancels nothing.
	 */
	public static final String KEY_PREF_NOTIFY = "pref_notify";
	/**
	 * Market link opened from the time notification when isFreeVersion is set.
	 */
	public static final String PRO_URL = "market://details?id=com.cyrivo.nextalarm";

	/**
	 * The integer value of a string resource id serves as the notification id; LongRunningService
	 * uses the same value for its foreground notification, so the two share one slot.
	 */
	private int DAY_AND_SVC_NOTIFICATION = R.string.day_and_svc_notification_id;
	/**
	 * Second slot, filled only when a day was parsed; it is cancelled whenever a single
	 * notification is shown instead.
	 */
	private int TIME_NOTIFICATION = R.string.time_notification_id;


	private Context context;
	/**
	 * Gates the last-alarm bookkeeping, the ticker text and the market link on the time
	 * notification.
	 */
	public boolean isFreeVersion = false;
	
	
	public CreateTheNotifications(Context incontext) {
		context=incontext;
		if (context.getApplicationContext().getPackageName().equals("com.cyrivo.nextalarmfree")) {
			isFreeVersion = false;
		}
		
	}

	
	@SuppressLint("SimpleDateFormat")
	public void CreateNotification (boolean forceUpdate) throws ParseException {
		
		int DoWInt;
		
		boolean hasDay = false;
		boolean dateParsed = false;
		Resources res = context.getResources();
		String SimpleDateFormatString;
		long displayTime_offset;

		// Formatted next-alarm text from system settings; null makes this method do nothing, while
		// an empty string leads to the no-alarm notification.
		String next_alarm = Settings.System.getString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean CurrentNotifyPref = prefs.getBoolean(KEY_PREF_NOTIFY, true);
		
		int myHour = 0;
		int myMin = 0;
		String myTime;
		int timeint;
		int dayofweekint=R.drawable.mo;

		boolean is24HourTime = false;
		boolean rightOrder = false;
		
		boolean displayFreeToastMessage = false;		
		if (!CurrentNotifyPref) {
			//do nothing...
		} else if (next_alarm == null) {
			//nothing to do
		} else if (next_alarm != null) {
			
			// In the free build the ticker text shows only when the alarm string differs from the
			// one saved by the previous call, and not when nothing was saved yet.
			if (isFreeVersion) {
				String keyName = "com.cyrivo.nextalarm.lastalarm";
				String lastalarm = prefs.getString(keyName, "noprevious");
				
				// Saved before the comparison, which uses the value read just above, so the next
				// call compares against this alarm.
				prefs.edit().putString(keyName, next_alarm).commit();
				
				if (next_alarm.equals(lastalarm)) {
					//don't display extra message in the ticker
				} else if (lastalarm.equals("noprevious")) {
					//don't display extra message at first run
				} else {
					displayFreeToastMessage = true;
				}
			}
			
			
			if (!next_alarm.equals("")) {
				
				if (DateFormat.is24HourFormat(context)) {
					is24HourTime = true;
				}
				
				//on these versions the day notification is posted before the time notification
				if (Build.VERSION.SDK_INT != Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
					// Also decides below whether the day notification gets a timestamp one second
					// later than the time notification.
					rightOrder = true;
				}
				
				
				// The pattern follows the device clock setting: e.g. "Tue 19:45" matches "E k:mm",
				// and "Tue 7:45 PM" matches "E h:mm aa".
				if (is24HourTime) {
					SimpleDateFormatString = "E k:mm";
				} else {
					SimpleDateFormatString = "E h:mm aa";
				}
				
				
				
				// The pattern uses the default locale, so day names and AM/PM markers must match
				// it for the parse to succeed.
				SimpleDateFormat formatter = new SimpleDateFormat(SimpleDateFormatString);
				Calendar calendar = Calendar.getInstance();
				formatter.setCalendar(calendar);
				try {
					// Only the hour, minute and day of week are read from the result afterwards;
					// the date parts the pattern lacks are not used.
					calendar.setTime (formatter.parse(next_alarm));
					dateParsed = true;
					hasDay = true;
				} catch (ParseException e) {
					hasDay = false;
				}
				
				// e.g. "19:45" fails the day pattern and is retried here against "k:mm".
				if (!dateParsed) {
					
					//retry without the day of week
					if (is24HourTime) {
						SimpleDateFormatString = "k:mm";
					} else {
						SimpleDateFormatString = "h:mm aa";
					}
					
					formatter = new SimpleDateFormat(SimpleDateFormatString);
					calendar = Calendar.getInstance();
					formatter.setCalendar(calendar);
					try {
						calendar.setTime (formatter.parse(next_alarm));
						dateParsed = true;
						hasDay = false;
					} catch (ParseException e) {
						hasDay = false;
					}
				}
				
				
				
				// If neither pattern matched, the method ends without posting or cancelling
				// anything.
				if (dateParsed) {
					if (hasDay) {
						DoWInt = calendar.get(Calendar.DAY_OF_WEEK);
					} else {
						DoWInt = Calendar.MONDAY; //dummy value, no day was parsed
					}
					
					// HOUR_OF_DAY is 0-23 for both patterns, so "7:05 PM" yields 19 and 5.
					myHour = calendar.get(Calendar.HOUR_OF_DAY);
					myMin = calendar.get(Calendar.MINUTE);
					
					String FinalHour;
					String Min;
					
					// Zero-padding builds a four-digit HHmm key: 19 and 5 become "1905", 7 and 30
					// become "0730".
					if (myHour < 10) {
						FinalHour = "0" + Integer.toString(myHour);
					} else {
						FinalHour = Integer.toString(myHour);
					}
					
					if (myMin < 10) {
						Min = "0" + Integer.toString(myMin);
					} else {
						Min = Integer.toString(myMin);
					}
					
					myTime = FinalHour + Min;
					
					
					// Resolves the drawable named "a" plus that key, e.g. a1905.
					timeint=GetTimeInt(myTime);
					
					// One shared timestamp, so the relative order of the two notifications by time
					// is fixed.
					displayTime_offset = System.currentTimeMillis();
					
					
					// Without a parsed day the Monday icon from the declaration remains, but the
					// day notification is then never posted.
					if (hasDay) {
						dayofweekint=GetDayInt(DoWInt);
					}
					Bitmap bm = BitmapFactory.decodeResource(res,
							R.drawable.alarm48x48c);
					
			    	//create the intent for the settings option
			    	Intent notificationIntent = new Intent(context, SettingsActivity.class);
			    	notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			    	
			    	PendingIntent alarmContentIntent = contentIntent;
			    	// Tapping the day notification opens the first installed clock app found,
			    	// otherwise the settings screen.
			    	Intent alarmActivityIntent = getAlarmActivityIntent(context);
			    	if (alarmActivityIntent!=null) {
			    		alarmActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    		alarmContentIntent = PendingIntent.getActivity(context, 0, alarmActivityIntent, 0);
			    	}
					
			    	NotificationCompat.Builder myDayBuilder = new NotificationCompat.Builder(context)
					.setContentIntent(alarmContentIntent)
					.setSmallIcon(R.drawable.blank48x48)
					.setLargeIcon(bm)
					.setWhen(0)
					.setContentTitle(res.getString(R.string.next_alarm))
					.setContentText(next_alarm);
			    	
			    	
			    	if (isFreeVersion && displayFreeToastMessage) {
			    		myDayBuilder.setTicker(res.getString(R.string.free_ticker_text));
			    	}
					
					
			    	//this is just always on for any notification for this app
			    	myDayBuilder.setOngoing(true);
					myDayBuilder.setPriority(Notification.PRIORITY_MAX);
					
					// Reposting under the same id does not alert again, so repeated calls stay
					// silent.
					myDayBuilder.setOnlyAlertOnce(true);
					NotificationManager myNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					
					// Replaces the blank icon set in the chain above; the icon field is written
					// again on the built notification.
					myDayBuilder.setSmallIcon(dayofweekint);
					
					//bump up the time if it needs to
					if (!rightOrder) {
						// Outside the rightOrder range the day notification is stamped one second
						// after the time notification, which moves its place in any ordering by
						// time.
						myDayBuilder.setWhen(displayTime_offset + 1000);
					}
					
					//sort key for the notification order
					myDayBuilder.setSortKey("a");
					
					Notification n = myDayBuilder.build();
			    	// Icon and time are set on the built object as well as through the builder.
			    	n.icon = dayofweekint;
			    	
			    	if (!rightOrder) {
			    		n.when = displayTime_offset + 1000;
			    	}
					
					// Posting order depends on rightOrder: here the day notification goes first,
					// otherwise it is posted after the time notification below.
					if (rightOrder && hasDay) {
				    	myNotificationManager.notify(DAY_AND_SVC_NOTIFICATION, n);
						Log.d("notification 0", "notification 0");
				    }
					
					NotificationCompat.Builder myTimeBuilder = new NotificationCompat.Builder(context)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.blank48x48)
					.setLargeIcon(bm)
					.setWhen(0)
					.setContentTitle(res.getString(R.string.variable_notif_title))
					.setContentText(res.getString(R.string.variable_notif_text));	
					
					// In the free build tapping the time notification opens the market page
					// instead of settings.
					if (isFreeVersion) {
			    		//clicking this notification opens the pro version in the market
		    			Intent APKIntent = new Intent(Intent.ACTION_VIEW);
		    			APKIntent.setData(Uri.parse(PRO_URL));
		    			APKIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			PendingIntent APKPendingIntent = PendingIntent.getActivity(context, 0, APKIntent, 0);
		    			myTimeBuilder.setContentIntent(APKPendingIntent);
			    	}
					
					myTimeBuilder.setOngoing(true);
					myTimeBuilder.setPriority(Notification.PRIORITY_MAX);
			    	myTimeBuilder.setOnlyAlertOnce(true);
					
					
					
					// timeint is 0 when no drawable matches the HHmm key.
					myTimeBuilder.setSmallIcon(timeint);
					
					// Keeps the unshifted timestamp, one second earlier than the day notification
					// when rightOrder is false.
					myTimeBuilder.setWhen(displayTime_offset);
					
					//sort key for the notification order
					myTimeBuilder.setSortKey("b");
					
					Notification m = myTimeBuilder.build();
					m.icon = timeint;
					m.when = displayTime_offset;
					
					// With a day, the time goes to TIME_NOTIFICATION and the day to
					// DAY_AND_SVC_NOTIFICATION, in the order rightOrder picks.
					if (hasDay) {
						myNotificationManager.notify(TIME_NOTIFICATION, m);
						Log.d("notification 1", "notification 1");	
						if (!rightOrder)
						{
							myNotificationManager.notify(DAY_AND_SVC_NOTIFICATION, n);
							Log.d("notification 3", "notification 3");
						}
					} else {
						//without a day only the time notification is shown
						myNotificationManager.cancel(TIME_NOTIFICATION);
						// The time notification takes over the shared slot, replacing the day or
						// placeholder notification, so one icon remains.
						myNotificationManager.notify(DAY_AND_SVC_NOTIFICATION, m);
						Log.d("notification 3", "notification 2");
					}
				}
			} else {
    			// Empty alarm string: a single no-alarm notification in the shared slot.
    			Bitmap bm = BitmapFactory.decodeResource(res,
                        R.drawable.alarm48x48c);
    			
    			//create the intent for the settings option
    			Intent notificationIntent = new Intent(context, SettingsActivity.class);
    			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
    
            	NotificationCompat.Builder myNoBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.blank48x48)
                .setContentIntent(contentIntent)
                .setWhen(0)
                        //show something indicating no alarm is set
                        .setLargeIcon(bm)
                        .setContentTitle("Next Alarm")
                        .setContentText("No alarms set");
            	
		    	myNoBuilder.setOngoing(true);
				myNoBuilder.setPriority(Notification.PRIORITY_MAX);
		    	myNoBuilder.setOnlyAlertOnce(true);

		    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    
				myNoBuilder.setSmallIcon(R.drawable.noalarm);
				
				
				Notification n = myNoBuilder.build();
				n.icon = R.drawable.noalarm;
				
				// Same version test as rightOrder, but here it moves the timestamp one second
				// ahead, the opposite of the parsed case; otherwise the time stays 0 from setWhen.
				if (Build.VERSION.SDK_INT != Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
					n.when = System.currentTimeMillis() + 1000;
				}
				
				// Cancels any leftover time notification so only the no-alarm icon remains.
				mNotificationManager.cancel(TIME_NOTIFICATION);
				mNotificationManager.notify(DAY_AND_SVC_NOTIFICATION, n);
				Log.d("notification 4", "notification 4");
			}
		}
		

	}
	
	
	//finds the first known clock app that is installed
	Intent getAlarmActivityIntent(Context context) {
	    // Returns a launcher intent for the first row whose activity exists, or null when none
	    // does; the caller adds NEW_TASK again before wrapping it.
	    PackageManager packageManager = context.getPackageManager();
	    Intent alarmIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	    // Column 0 is only a label; columns 1 and 2 give package and activity class, tried in row
	    // order, so earlier rows win when several are installed.
	    String[][] clocks =
	    	{	//htc opens the "World Clock" app
	    		{"HTC", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
	    		{"Motorola", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
	    		{"Sony Ericsson", "com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm"},
	    		{"Samsung", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
	    		{"Standard", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
	    		{"4.1.2 alarm", "com.google.android.deskclock", "com.android.deskclock.AlarmClock"},
	    		{"Froyo", "com.google.android.deskclock", "com.android.deskclock.DeskClock"}
	    	};

	    boolean foundClock=false;
	    for(int i=0; i < clocks.length; i++) {
	        String packageName = clocks[i][1];
	        String className = clocks[i][2];
	        try {
	            ComponentName cn = new ComponentName(packageName, className);
	            // Throws NameNotFoundException when the component is absent, which moves on to the
	            // next row; the returned info itself is discarded.
	            packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
	            alarmIntent.setComponent(cn);
	            foundClock=true;
	            break;
	        } catch (PackageManager.NameNotFoundException e) {
	            // keep trying the next one in the list, until we're out of options
	        }
	    }

	    if (foundClock) {
	        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    } else {
	        // no clock app at all
	        alarmIntent = null;
	    }

	    return alarmIntent;
	}
	
	
	/**
	 * Maps a Calendar DAY_OF_WEEK value (SUNDAY=1 to SATURDAY=7) to its icon; any other value
	 * falls back to the Monday icon.
	 */
	public int GetDayInt(int DoWInt) {
		int dayofweekint=R.drawable.mo;
		
		if (DoWInt == Calendar.MONDAY) {
			dayofweekint=R.drawable.mo;
		} else if (DoWInt == Calendar.TUESDAY) {
			dayofweekint=R.drawable.tu;
		} else if (DoWInt == Calendar.WEDNESDAY) {
			dayofweekint=R.drawable.we;
		} else if (DoWInt == Calendar.THURSDAY) {
			dayofweekint=R.drawable.th;
		} else if (DoWInt == Calendar.FRIDAY) {
			dayofweekint=R.drawable.fr;
		} else if (DoWInt == Calendar.SATURDAY) {
			dayofweekint=R.drawable.sa;
		} else if (DoWInt == Calendar.SUNDAY) {
			dayofweekint=R.drawable.su;
		}
		
		return dayofweekint;
		
	}
	
	
	/**
	 * Looks up a drawable by name in this package: "0730" resolves a0730, and getIdentifier
	 * returns 0 when no such drawable exists.
	 */
	public int GetTimeInt(String time) {
        int timeint = context.getResources().getIdentifier("a"+time, "drawable", context.getPackageName());
		return timeint;
	}
	
}
