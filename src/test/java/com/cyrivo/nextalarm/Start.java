/*
 * Drives the whole app inside Robolectric from system properties and prints every active
 * notification with its id, title, text and icon entry name. Missing properties fall back to an
 * empty alarm and the 12-hour setting.
 */
package com.cyrivo.nextalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, run by the README's command: sets the device's next alarm (-Dalarm) and its 12/24-hour
 * setting (-Dhours), launches the app as Android would and prints the notifications it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, System.getProperty("alarm", ""));
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, System.getProperty("hours", "12"));

		Robolectric.buildActivity(MainActivity.class).setup();
		// Robolectric only records the start requested by MainActivity, so the recorded intent is
		// used to create and start the service here; if the activity started none, no service is
		// built.
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			Robolectric.buildService(LongRunningService.class, service).create().startCommand(0, 1);
		}

		// Only notifications still posted after the service has run are listed.
		for (StatusBarNotification s : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
			Notification n = s.getNotification();
			System.out.println("notification " + s.getId()
					+ " | title: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " | text: " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
					+ " | icon: " + app.getResources().getResourceEntryName(n.icon));
		}
	}
}
