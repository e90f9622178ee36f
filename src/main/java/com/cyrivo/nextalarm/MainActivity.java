/*
 * Launcher screen that starts LongRunningService, draws the alarm notifications itself right away,
 * and offers a menu entry that opens SettingsActivity.
 */
package com.cyrivo.nextalarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.text.ParseException;

public class MainActivity extends Activity {

	SettingsContentObserver mSettingsContentObserver;
    public CreateTheNotifications mynotifications;    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//start the service that keeps the notifications up
    	getApplicationContext().startService(new Intent(getApplicationContext(), LongRunningService.class));
    	
    	// Drawn here as well as by the service's start command; both post under the same ids, so
    	// the calls update the same two notifications.
    	mynotifications = new CreateTheNotifications(getApplicationContext());
    	try {
			mynotifications.CreateNotification(true);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the settings item is handled here; any other item goes to the default handling.
		if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
