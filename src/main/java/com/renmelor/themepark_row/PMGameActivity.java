/*
 * Game activity that runs the base PMActivity handling for each lifecycle callback and then
 * forwards the same event to ApplicationLifecycle, but only while the inherited shouldStartSyncing
 * flag is set. super is always called first, so the base activity has finished its own work before
 * the forwarded call runs. The flag is checked again in each callback, so ApplicationLifecycle
 * receives only the events that occur while it is true.
 */
package com.renmelor.themepark_row;

import android.content.Intent;
import android.os.Bundle;

import com.ea.nimble.ApplicationLifecycle;

import dk.torlatro.android.PMActivity;
import dk.torlatro.skeleton.ipsp.PMiPSP;

public class PMGameActivity extends PMActivity{
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The forwarded call gets the same request code, result code and data that the base class
		// just handled.
		if(shouldStartSyncing)
			ApplicationLifecycle.onActivityResult(requestCode, resultCode, data, this);
	}
	
	@Override
	public void onBackPressed() {
		// With syncing on, a back press reaches super only when ApplicationLifecycle returns
		// true; otherwise the press is consumed. With syncing off it always reaches super.
		if(shouldStartSyncing)
		{
			if(ApplicationLifecycle.onBackPressed() == true)
			{
					super.onBackPressed();
			}
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(shouldStartSyncing)
		{
			// ApplicationLifecycle is told of the creation before the PMiPSP connectivity check is
			// called.
			ApplicationLifecycle.onActivityCreate(savedInstanceState, this);
			PMiPSP.CheckIfConnectedToInternet();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(shouldStartSyncing)
		{
			ApplicationLifecycle.onActivityDestroy(this);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(shouldStartSyncing)
		{
			ApplicationLifecycle.onActivityPause(this);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(shouldStartSyncing)
		{
			ApplicationLifecycle.onActivityRestart(this);
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Receives the same bundle that the base class restored from.
		if(shouldStartSyncing)
			ApplicationLifecycle.onActivityRestoreInstanceState(savedInstanceState, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(shouldStartSyncing)
		{
			ApplicationLifecycle.onActivityResume(this);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(shouldStartSyncing)
		{
			// Runs after super, so the bundle already holds whatever the base class wrote into it.
			ApplicationLifecycle.onActivitySaveInstanceState(outState, this);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(shouldStartSyncing)
		{
			ApplicationLifecycle.onActivityStart(this);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(shouldStartSyncing)
		{
			ApplicationLifecycle.onActivityStop(this);
		}
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(shouldStartSyncing)
		{
			// Focus changes go through the same flag check as the other lifecycle events.
			ApplicationLifecycle.onActivityWindowFocusChanged(hasFocus, this);
		}
	}
}
