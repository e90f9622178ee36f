/*
 * Starts LongRunningService after the device finishes booting or after this app's own package is
 * replaced, but only while the pref_notify preference is true (true when unset).
 */
package com.cyrivo.nextalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Boot extends BroadcastReceiver {


	public static final String KEY_PREF_NOTIFY = "pref_notify";
	

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean restarting = false;

		// PACKAGE_REPLACED arrives for any replaced package; the scheme-specific part of its data
		// URI is the package name, so only this app's own replacement counts.
		if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			if (intent.getData().getSchemeSpecificPart().equals(
					context.getPackageName())) {
				restarting = true;
			}
		}
		
		if (action.equals("android.intent.action.BOOT_COMPLETED") || restarting) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			boolean CurrentNotifyPref = prefs.getBoolean(KEY_PREF_NOTIFY, true);
			if (CurrentNotifyPref) {
				LongRunningService.myStartService(context);
			} 
		}
	}
}
