/*
 * Sends a one-time download tracking request for the device, using a private file named after the
 * device id to decide whether one is still needed. sendDTRequestIfNeeded initialises shared state,
 * runs call on a worker thread to perform that file check, waits for the answer and, if it is
 * positive, issues the request with a callback. The static context, logger and in-progress flag
 * are shared by all instances.
 */
package com.rentavik.lib.downloadtracker;

import android.content.Context;

import com.rentavik.lib.constants.RentavikProperties;
import com.rentavik.lib.feature.dtracker.IDownloadTracker;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.service.HostsProviderManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * This manager is responsible for sending notification to RentavikServer about each new
 * installation of hosting application. Every new installation of hosting application should be
 * recorded on RentavikServer
 */
public final class DownloadTrackingManager implements IDownloadTracker, Callable<Boolean> {

    /** Class tag. */
    public static final String TAG = DownloadTrackingManager.class.getSimpleName();

    /**
     * Set once a request is issued; while it is true, later calls skip the check and send nothing.
     */
    static volatile boolean sDownloadInProgress;

    static Context sAppContext;

    static LoggerExt sLog;

    /**
     * Existence is tested by opening the file from app-private storage; a FileNotFoundException
     * means absent, and the stream is closed in every case.
     */
    static boolean isFileExist(final String name, final Context context) {
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(name);
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            Utils.closeStream(fis);
        }
    }

    /**
     * Checks were or not request with current deviceId been already sent
     * 
     * @return boolean value
     */
    @Override
    public Boolean call() {
        // Relies on sAppContext having been set by sendDTRequestIfNeeded before this runs.
        final String deviceId = Utils.getDeviceId(sAppContext);
        if (deviceId != null) {
            // A request is needed only when no file named after the device id exists yet.
            return !isFileExist(deviceId, sAppContext);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void sendDTRequestIfNeeded(final Context context) {
        // Stored statically so call, which runs on the executor thread, can use it.
        sAppContext = context.getApplicationContext();
        RentavikProperties.initProperties(context);
        Utils.checkIsUiThread();
        HostsProviderManager.init(context);
        if (sLog == null) {
            sLog = LoggerExt.getInstance();
        }
        final String deviceId = Utils.getDeviceId(context);
        if (deviceId == null) {
            sLog.logError(TAG, "Can not send download tracking request because device id is null");
        }
        // A null device id or a request already in flight means nothing is sent.
        boolean sendRequest = (deviceId != null && !sDownloadInProgress);
        boolean result = false;
        if (sendRequest) {
            ExecutorService executor = null;
            try {
                executor = Executors.newSingleThreadExecutor();
                Future<Boolean> future = executor.submit(this);
                // Blocks the calling thread until the file check finishes.
                result = future.get();
                if (result) {
                    sDownloadInProgress = true;
                    RequestManager.makeDownloadTrackRequest(context, deviceId, TAG,
                            new DownloadTrackingManager$RequestCallback(context, deviceId));
                }
            } catch (Exception e) {
                // failures are ignored, no request is sent
            } finally {
                if (executor != null) {
                    // The executor is created per call and shut down even when the check throws.
                    executor.shutdownNow();
                }
            }
        }
    }
}
