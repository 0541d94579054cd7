/*
 * Persists cookies through a database helper and serves back only unexpired ones. Writes and the
 * expiry cleanup each run in one transaction bracketed by beginTransaction and commit. If the
 * helper cannot be built, the storage stays unusable and every operation becomes a no-op or
 * returns an empty list.
 */
package com.rentavik.lib.network.beans.cookie;

import android.content.Context;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class SQLiteCookieStorage implements ICookieStorage {

    /** Class tag. */
    static final String TAG = SQLiteCookieStorage.class.getSimpleName();

    /** Logger. */
    static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Null when construction failed; only touched while mUsableState is true.
     */
    private SQLiteCookieStorage$CookiePersistanceManager mCookieDatabase;

    /**
     * Becomes true only when the database helper was built, and is set only in the constructor.
     */
    private volatile boolean mUsableState;

    public SQLiteCookieStorage(final Context applicationContext) {
        try {
            mCookieDatabase = new SQLiteCookieStorage$CookiePersistanceManager(applicationContext);
            mUsableState = true;
            LOG.logDebug(TAG, "Initialization completed."); //$NON-NLS$
        } catch (Throwable e) {
            LOG.logWarning(TAG, "Exception during initialization sql database.");
            LOG.logThrowable(TAG, e);
            mCookieDatabase = null;
        }
    }

    /**
     * Clears all the cookies.
     */
    public void clear() {
        if (mUsableState) {
            mCookieDatabase.beginTransaction();
            mCookieDatabase.deleteAll();
            mCookieDatabase.commit();
        }
    }

    /**
     * Removes the specified cookie.
     * 
     * @param name
     *            name of the cookie to remove
     */
    public void deleteCookie(final String name) {
        if (name != null && mUsableState) {
            mCookieDatabase.beginTransaction();
            mCookieDatabase.deleteCookie(name);
            mCookieDatabase.commit();
        }
    }

    /**
     * Retrieves only valid cookies.
     * 
     * @return collection of cookies wrapped in {@link CookieHolderWrapper}
     */
    public Collection getValidCookies() {
        if (!mUsableState) {
            return Collections.emptyList();
        }
        List result;

        List savedCookies = mCookieDatabase.getSavedCookies();
        // When nothing is stored, no transaction is opened.
        if (savedCookies == null || savedCookies.isEmpty()) {
            return Collections.emptyList();
        } else {
            result = new ArrayList();
        }

        Long expirationTime;

        // One timestamp is used for the whole pass so every cookie is judged against the same
        // moment.
        long currentTime = System.currentTimeMillis();
        mCookieDatabase.beginTransaction();
        for (Object next : savedCookies) {
            CookieTO to = (CookieTO) next;
            expirationTime = to.getExpirationTime();
            //
            // If cookie has expired, delete from database and continue with next one.
            //
            if (expirationTime < currentTime) {
                // Deletions happen inside the transaction opened above, so reading also removes
                // expired rows.
                mCookieDatabase.deleteCookie(to.getName());
                LOG.logDebug(TAG, "Cookie expired: {0}. Expiration time: {1}", next, new Date(
                        expirationTime));
            } else {
                //
                // If cookie is still valid, add to outbound list.
                //
                result.add(new CookieHolderWrapper((CookieHolder) Utils.fromJson(to.getCookieContent(),
                        CookieHolder.class), to.getExpirationTime().longValue()));
            }
        }
        mCookieDatabase.commit();
        // If every cookie had expired, the shared empty list is returned instead of the empty
        // working list.
        if (result.size() > 0) {
            return result;
        }
        return Collections.emptyList();
    }

    /**
     * Goes through valid cookies from collection and updated the old ones and adds not encountered
     * earlier.
     * 
     * @param cookies
     *            list of cookies to be updated in storage
     */
    public void processCookies(final Collection cookies) {
        if (cookies == null) {
            // Null input is rejected outright, while an empty collection is silently ignored.
            throw new IllegalArgumentException("Cannot process null-referenced list of cookies."); //$NON-NLS$
        }
        if (mUsableState && !cookies.isEmpty()) {
            boolean isExist;
            Long expirationTime;
            CookieHolder holder;
            final long time = System.currentTimeMillis();
            mCookieDatabase.beginTransaction();
            for (Iterator i = cookies.iterator(); i.hasNext();) {
                holder = (CookieHolder) i.next();
                if (holder != null) {
                    isExist = mCookieDatabase.exists(holder.getName());
                    // Max age is in seconds and is converted to an absolute time in milliseconds;
                    // the 1000L literal makes the product long. E.g. max age 3600 at time T gives
                    // T + 3,600,000. A negative max age yields a time already past, which the next
                    // getValidCookies deletes.
                    expirationTime = time + holder.getMaxage().intValue() * 1000L;
                    // The existence check decides between insert and update: the second argument
                    // is true only for a cookie not yet stored.
                    mCookieDatabase.saveOrUpdateCookie(holder, !isExist, expirationTime);
                    if (isExist) {
                        LOG.logDebug(TAG, "Cookie updated: {0}. Expiration time: {1}", holder,
                                new Date(expirationTime));
                    } else {
                        LOG.logDebug(TAG, "New cookie added: {0}. Expiration time: {1}", holder,
                                new Date(expirationTime));
                    }
                }
            }
            mCookieDatabase.commit();
        }
    }
}
