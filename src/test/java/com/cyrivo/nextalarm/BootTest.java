/*
 * Robolectric tests for the Boot receiver: each case delivers a broadcast and reads which service,
 * if any, was started next. The boot case expects the service to start when the notify preference
 * is unset or true, and not when it is false. The package-replaced case expects only this app's
 * own package name to trigger it. Preferences persist within a test, so the order of the setNotify
 * calls matters.
 */
package com.cyrivo.nextalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the class name of the next started service, or null when none was started;
	 * getNextStartedService takes the entry off its queue, so each call sees only what this
	 * broadcast caused.
	 */
	private String serviceStartedBy(Intent broadcast) {
		if (broadcast.getData() == null) {
			app.sendBroadcast(broadcast);
			// Runs the queued delivery on the main looper so the receiver has finished before the
			// check below.
			shadowOf(Looper.getMainLooper()).idle();
		} else {
			// Robolectric registers manifest receivers by their actions alone, so no intent with
			// data reaches them: deliver it as Android does for the "package" filter.
			new Boot().onReceive(app, broadcast);
		}
		Intent started = shadowOf(app).getNextStartedService();
		return started == null ? null : started.getComponent().getClassName();
	}

	private void setNotify(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Boot.KEY_PREF_NOTIFY, on).commit();
	}

	@Test
	public void bootStartsTheServiceUnlessNotificationsAreOff() {
		// On the first send the preference has never been written, and the test expects that case
		// to count as on.
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(LongRunningService.class.getName(), serviceStartedBy(boot));
		setNotify(true);
		assertEquals(LongRunningService.class.getName(), serviceStartedBy(boot));
		setNotify(false);
		assertNull(serviceStartedBy(boot));
	}

	@Test
	public void packageReplacedStartsTheServiceOnlyForThisApp() {
		assertNull(serviceStartedBy(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other"))));
		assertEquals(LongRunningService.class.getName(), serviceStartedBy(
				new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()))));
	}
}
