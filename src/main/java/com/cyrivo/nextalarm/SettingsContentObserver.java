/*
 * Rebuilds the notifications through CreateTheNotifications on every change this observer is told
 * about, passing the firstTimeRun flag fixed at construction. A ParseException from the rebuild is
 * printed and dropped, so one unreadable value does not stop later callbacks.
 */
package com.cyrivo.nextalarm;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import java.text.ParseException;

/**
 * Rebuilds the notifications whenever a system setting changes, such as the next alarm.
 */
public class SettingsContentObserver extends ContentObserver {
	private Context context;
	private boolean firstTimeRun;

	public SettingsContentObserver(Handler handler, Context incontext, boolean infirstTimeRun) {
		super(handler);
		context = incontext;
		firstTimeRun = infirstTimeRun;
	}

	@Override
	public void onChange(boolean selfChange) {
		try {
			// A new builder is made for each change, and firstTimeRun keeps the constructor's
			// value on every call.
			new CreateTheNotifications(context).CreateNotification(firstTimeRun);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
