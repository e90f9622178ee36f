/*
 * Robolectric test that toggles the notify preference twice through the settings list and follows
 * the effect on LongRunningService and the notifications. Robolectric only records start and stop
 * requests without running the service, so the test destroys and rebuilds the service itself, as
 * Android would. The first click turns the switch from its default-on state to off; the second
 * turns it back on.
 */
package com.cyrivo.nextalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void switchingNotificationsOffStopsTheServiceAndOnStartsItAgain() {
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Thu 6:45 AM");
		ServiceController<LongRunningService> service =
				Robolectric.buildService(LongRunningService.class).create().startCommand(0, 1);
		ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
		// A weekday alarm gives both the day and the time notification.
		assertEquals(2, nm.size());

		ListView list = Robolectric.buildActivity(SettingsActivity.class).setup().get().getListView();
		// Row 0 is the notify switch, and the title and summary checks confirm this before it is
		// clicked.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(app.getString(R.string.pref_notify), ((TextView) row.findViewById(android.R.id.title)).getText());
		assertEquals(app.getString(R.string.pref_summary), ((TextView) row.findViewById(android.R.id.summary)).getText());

		list.performItemClick(row, 0, 0);
		// Reading with a default of true shows that the click stored an explicit false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(Boot.KEY_PREF_NOTIFY, true));
		assertEquals(LongRunningService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// stopService is only recorded, so destroying by hand runs onDestroy, which is what clears
		// the notifications.
		service.destroy();
		assertEquals(0, nm.size());

		list.performItemClick(row, 0, 0);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LongRunningService.class.getName(), started.getComponent().getClassName());
		// A new service is created and started from the recorded intent, which brings back both
		// notifications.
		Robolectric.buildService(LongRunningService.class, started).create().startCommand(0, 1);
		assertEquals(2, nm.size());
	}
}
