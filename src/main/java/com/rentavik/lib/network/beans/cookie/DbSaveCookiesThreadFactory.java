package com.rentavik.lib.network.beans.cookie;

import java.util.concurrent.ThreadFactory;

/**
 * Factory which creates threads that are used to stores cookies to the database.
 *
 */
final class DbSaveCookiesThreadFactory implements ThreadFactory {

    /**
     * Creates thread for running db save process.
     *
     * @param r
     *            process that should be run on new thread.
     */
    public Thread newThread(final Runnable r) {
        // The name makes these threads easy to spot. Daemon status and priority are inherited from
        // the thread that calls newThread.
        Thread result = new Thread(r);
        result.setName("db save cookies thread");
        return result;
    }

}
