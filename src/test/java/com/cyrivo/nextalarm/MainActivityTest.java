/*
 * Robolectric tests for MainActivity. Launching it with a Tuesday 7:05 alarm in 24-hour mode must
 * start LongRunningService and leave two notifications: the day one shows icon tu and the raw
 * alarm text, and the time one shows a0705. These are expected right after setup, without the
 * service ever being built, so they come from the launch itself. The other case selects the
 * settings menu item and expects SettingsActivity to open.
 */
package com.cyrivo.nextalarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launchStartsTheServiceAndShowsDayAndTime() {
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Tue 7:05");
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");

		Robolectric.buildActivity(MainActivity.class).setup();

		assertEquals(LongRunningService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		assertEquals(2, shadowOf(nm).size());
		Notification day = shadowOf(nm).getNotification(R.string.day_and_svc_notification_id);
		assertEquals("tu", app.getResources().getResourceEntryName(day.icon));
		assertEquals("Tue 7:05", day.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Notification time = shadowOf(nm).getNotification(R.string.time_notification_id);
		assertEquals("a0705", app.getResources().getResourceEntryName(time.icon));
	}

	@Test
	public void settingsMenuItemOpensSettings() {
		// setup runs the activity through create, start and resume, so its options handler can be
		// called directly.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));

		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
