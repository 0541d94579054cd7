/*
 * On any broadcast it receives, logs at verbose level and sets the shared static
 * PMActivity.shuttingDown flag, without checking the intent's action.
 */
package com.renmelor.themepark_row;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import dk.torlatro.android.PMActivity;

public class PMShutdownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.v(PMActivity.LOG_TAG, "PMShutdownReceiver, shutting down!");
		PMActivity.shuttingDown = true;
	}

}
