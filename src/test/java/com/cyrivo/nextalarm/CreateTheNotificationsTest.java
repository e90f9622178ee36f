/*
 * Robolectric tests for CreateTheNotifications. Each case writes the system's formatted next-alarm
 * text and its 12/24-hour setting, builds the notifications with the first-run flag set, and
 * inspects what the shadow notification manager holds. Icons are checked by resource entry name: a
 * weekday becomes a two-letter icon, and a time becomes "a" plus four digits in 24-hour form. The
 * cases cover the two-notification layout, a time without a weekday, the no-alarm state,
 * unreadable text, the switch turned off, and the activity each notification opens when tapped.
 */
package com.cyrivo.nextalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class CreateTheNotificationsTest {

	/**
	 * String resource ids double as notification ids; the day id also carries the time-only and
	 * no-alarm notifications.
	 */
	private static final int DAY = R.string.day_and_svc_notification_id;
	private static final int TIME = R.string.time_notification_id;

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));

	private void show(String alarm, String hours) throws Exception {
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, alarm);
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, hours);
		// Called directly rather than through the observer, so the assertions read exactly what
		// this call left behind.
		new CreateTheNotifications(app).CreateNotification(true);
	}

	private String icon(int id) {
		return app.getResources().getResourceEntryName(nm.getNotification(id).icon);
	}

	private String tapTarget(int id) {
		return shadowOf(nm.getNotification(id).contentIntent).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void twelveHourAlarmWithWeekday() throws Exception {
		// 7:05 PM under the 12-hour setting becomes 19:05, giving icon a1905.
		show("Mon 7:05 PM", "12");

		assertEquals("mo", icon(DAY));
		assertEquals("a1905", icon(TIME));
	}

	@Test
	public void alarmWithoutWeekdayShowsOnlyTheTimeUnderTheDayId() throws Exception {
		show("7:05", "24");

		assertEquals(1, nm.size());
		assertEquals("a0705", icon(DAY));
		assertNull(nm.getNotification(TIME));
	}

	@Test
	public void noAlarmShowsNoAlarmsSetAndRemovesTheTime() throws Exception {
		// The first call posts both notifications, so the second call must also cancel the time
		// one for the count to drop to 1.
		show("Tue 7:05", "24");
		show("", "24");

		assertEquals(1, nm.size());
		assertEquals("noalarm", icon(DAY));
		assertEquals("No alarms set", nm.getNotification(DAY).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void postsNothingForUnreadableTextOrWhenSwitchedOff() throws Exception {
		// Text with no readable time posts nothing, and no exception escapes from the call.
		show("soon", "24");
		assertEquals(0, nm.size());

		// The stored false persists, so the next show sees notifications switched off.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Boot.KEY_PREF_NOTIFY, false).commit();
		show("Tue 7:05", "24");
		assertEquals(0, nm.size());
	}

	@Test
	public void dayTapOpensTheFirstListedClockElseSettingsAndTimeTapOpensSettings() throws Exception {
		// With no clock activity installed, tapping either notification opens settings.
		show("Tue 7:05", "24");
		assertEquals(SettingsActivity.class.getName(), tapTarget(DAY));
		assertEquals(SettingsActivity.class.getName(), tapTarget(TIME));

		// AlarmClock is added second yet is the expected target, so the choice does not follow the
		// order in which activities were added.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.google.android.deskclock", "com.android.deskclock.DeskClock"));
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock"));
		show("Tue 7:05", "24");
		assertEquals("com.android.deskclock.AlarmClock", tapTarget(DAY));
	}
}
