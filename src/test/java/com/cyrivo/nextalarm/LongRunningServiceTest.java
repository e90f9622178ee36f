/*
 * Robolectric tests for LongRunningService. One case checks that creating the service alone puts
 * it in the foreground under the day id, showing the no-alarm notification. The other drives the
 * service through start commands and alarm changes, checks that the notifications follow each
 * change, and then checks that destroy removes them and that later changes are ignored. A write to
 * the system setting reaches the service only after the main looper runs, which setNextAlarm does
 * after each write.
 */
package com.cyrivo.nextalarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LongRunningServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));

	private void setNextAlarm(String alarm) {
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, alarm);
		// Idling delivers the content-change callback queued by the write; without it the
		// service's observer would not have run before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String icon(int id) {
		return app.getResources().getResourceEntryName(nm.getNotification(id).icon);
	}

	@Test
	public void goesForegroundWithNoAlarmsSetUnderTheDayId() {
		LongRunningService service = Robolectric.buildService(LongRunningService.class).create().get();

		assertEquals(R.string.day_and_svc_notification_id, shadowOf(service).getLastForegroundNotificationId());
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals("No alarms set", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("noalarm", icon(R.string.day_and_svc_notification_id));
	}

	@Test
	public void followsTheNextAlarmUntilDestroyed() {
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		setNextAlarm("");
		ServiceController<LongRunningService> service =
				Robolectric.buildService(LongRunningService.class).create().startCommand(0, 1).startCommand(0, 2);
		assertEquals("No alarms set", nm.getNotification(R.string.day_and_svc_notification_id)
				.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Thursday 6:45 in 24-hour mode gives the icons th and a0645.
		setNextAlarm("Thu 6:45");
		assertEquals("th", icon(R.string.day_and_svc_notification_id));
		assertEquals("a0645", icon(R.string.time_notification_id));

		// After destroy no notifications remain, and the alarm change that follows posts nothing,
		// so the observer no longer reacts.
		service.destroy();
		assertEquals(0, nm.size());
		setNextAlarm("Fri 8:00");
		assertEquals(0, nm.size());
	}
}
