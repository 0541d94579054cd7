package com.rentavik.lib.network.beans.cookie;

import android.content.Context;

/**
 * This is initializer which inits {@link CookieManager}.
 */
final class CookieStorageInitializer implements Runnable {

    final Context applicationContext;

    /**
     * Creates initializer for storage.
     *
     * @param context
     *            any context used by application.
     */
    CookieStorageInitializer(final Context context) {
        applicationContext = context;
    }

    public void run() {
        CookieManager.LOG.logDebug(CookieManager.TAG, "Starting CookieManager initialization process..."); //$NON-NLS$
        // Both storages are assigned before sIsReady and LATCH.countDown(), so threads released by
        // the latch see them set. The memory storage is seeded with the SQLite storage's valid
        // cookies, which also purges expired rows. If the database failed to open, it starts
        // empty.
        CookieManager.sSQLiteCookieStorage = new SQLiteCookieStorage(applicationContext);
        CookieManager.sMemoryCookieStorage = new MemoryCookieStorage(
                CookieManager.sSQLiteCookieStorage.getValidCookies());
        CookieManager.sIsReady = true;
        CookieManager.LATCH.countDown();
        CookieManager.LOG.logDebug(CookieManager.TAG, "CookieManager initialization process has finished."); //$NON-NLS$
    }

}
