/*
 * Restarts the expansion-file download service when this broadcast arrives, passing on the
 * received intent, so an interrupted download can go on; a failed lookup of its own package is
 * only printed.
 */
package com.renmelor.themepark_row;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class PMAADAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Start the downloader service if a download is still required
        try
        {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
                    intent,
                    PMDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }
}
