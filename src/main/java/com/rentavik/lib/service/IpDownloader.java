/*
 * Keeps a list of server addresses in memory, backed by an app-private JSON file that counts as
 * fresh for one day after it was last written. getIpList serves the in-memory list while the file
 * is fresh, reloads from the file when memory is empty, and returns an empty list when the file is
 * stale, starting a download in that case. The mInProgress flag prevents overlapping downloads: it
 * is set when a request starts and cleared by saveIPsToFile, which writes the received list and
 * refreshes the file's timestamp.
 */
package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.network.request.RequestManager$RequestDataObject;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class IpDownloader {

    /**
     * Shared instance returned whenever there is nothing to report.
     */
    private static final List EMPTY_ARRAY_LIST = new ArrayList();

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the cache file's lifetime after its last modification.
     */
    private static final long MILLISEC_IN_DAY = 24 * 60 * 60 * 1000L;

    static final LoggerExt LOG = LoggerExt.getInstance();

    static final String TAG = IpDownloader.class.getSimpleName();

    final String mFileName;

    final String mUri;

    /**
     * Volatile so that a value written by one thread is seen by others.
     */
    volatile boolean mInProgress;

    /**
     * Set when the cache file is found on disk or written; it is not cleared if the file later
     * disappears.
     */
    private File mCacheFile;

    /**
     * Null when a null context was passed, which makes reads return empty lists and saves log and
     * skip.
     */
    private Context mContext;

    private final IHostProvider mHostProvider;

    /**
     * In-memory copy of the addresses, filled from the file by readCachedList and cleared by
     * getIpList once the file goes stale.
     */
    private final List mIpList;

    IpDownloader(final Context context, final String fileName, final String uri,
            final IHostProvider hostProvider) {
        mFileName = fileName;
        mUri = uri;
        mHostProvider = hostProvider;
        mIpList = new ArrayList();
        //
        // Back-up application context.
        //
        if (context != null) {
            mContext = context.getApplicationContext();
        } else {
            LOG.logInfo(TAG, "Can't run server list update with null context."); // $NON-NLS$
        }
    }

    private RequestManager$RequestDataObject createRequestTO() {
        // The response is requested as a String, and the callback receives this downloader.
        return new RequestManager$RequestDataObject(mUri, null, "IP list request",
                new IpDownloader$IpListCallback(this), String.class, mHostProvider);
    }

    private boolean loadIpsIfNeed() {
        if (mContext != null) {
            // Zero is kept when no file exists, so the expiration lands one day after the epoch
            // and the cache always counts as stale.
            long lastModifiedTime = 0;
            // Try to read local IP-file
            readCacheFile(mContext);
            if (mCacheFile != null) {
                lastModifiedTime = mCacheFile.lastModified();
            }
            // Calculate the date when IP-cache file becomes stale
            long expirationDate = lastModifiedTime + MILLISEC_IN_DAY;
            // Check is needed to download the IP list
            if (System.currentTimeMillis() > expirationDate) {
                if (!mInProgress) {
                    LOG.logInfo(TAG, "Ip cache file is stale. Downloading actual..."); // $NON-NLS$
                    mInProgress = true;
                    RequestManager.makeIpListRequest(createRequestTO());
                } else {
                    LOG.logDebug(TAG, "Request of default Burslty servers is in progress..."); // $NON-NLS$
                }
                // A stale file yields false whether a new download was started or one is already
                // running.
                return false;
            } else {
                LOG.logInfo(TAG, "Ip cache file is actual. Expiration date is: {0}", new Date( // $NON-NLS$
                        expirationDate));
                return true;
            }
        }
        // Without a context nothing can be checked, so the cache counts as not fresh.
        return false;
    }

    private void readCacheFile(final Context ctx) {
        File file = ctx.getFileStreamPath(mFileName);
        if (file.exists()) {
            // A missing file leaves any earlier value in place.
            mCacheFile = file;
        }
    }

    private List readCachedList() {
        List list = readList();
        if (!list.isEmpty()) {
            LOG.logDebug(TAG, "Retrieved {0} from cache ip file.", list); // $NON-NLS$
            // The addresses are appended to the in-memory list, which is returned itself rather
            // than as a copy.
            mIpList.addAll(list);
        } else {
            // An empty or unreadable file may trigger a download, but the caller still gets the
            // empty in-memory list this time.
            loadIpsIfNeed();
            LOG.logDebug(TAG, "Retrieved {0} because of stale ip file.", EMPTY_ARRAY_LIST); // $NON-NLS$
        }
        return mIpList;
    }

    private List readList() {
        if (mContext == null) {
            LOG.logInfo(TAG, "Can't read list of addresses with null context passed. "
                    + "Call updateList first!"); // $NON-NLS$
            return EMPTY_ARRAY_LIST;
        }
        FileInputStream ins = null;
        InputStreamReader reader = null;
        List result = new ArrayList();
        try {
            ins = mContext.openFileInput(mFileName);
            reader = new InputStreamReader(ins);
            // The whole file is read in chunks of at most 1024 characters and then parsed.
            char[] buffer = new char[1024];
            StringBuilder content = new StringBuilder();
            int count;
            while ((count = reader.read(buffer)) != -1) {
                content.append(buffer, 0, count);
            }
            // The accumulated text is parsed as a JSON array of strings.
            result = Utils.fromJsonToListOfStrings(content.toString());
        } catch (IOException e) {
            LOG.logDebug(
                    TAG,
                    "IP cache file not found. It might has not been created yet. It will be automatically created with new request to Rentavik server."); // $NON-NLS$
            // Any read failure, not only a missing file, ends in the shared empty list.
            result = EMPTY_ARRAY_LIST;
        } finally {
            if (ins != null) {
                Utils.closeStream(ins);
            }
            if (reader != null) {
                Utils.closeStream(reader);
            }
        }
        return result;
    }

    /**
     * Retrieves the list of servers from memory or from the local cache file.
     * 
     * @return retrieved list of servers
     */
    final List getIpList() {
        List result = null;
        LOG.logDebug(TAG, "Retrieving Burslty servers..."); // $NON-NLS$
        // Memory is empty on first use or after a stale check cleared it.
        if (mIpList.isEmpty()) {
            // No hosts in memory. Try to read hosts from local storage
            result = readCachedList();
        } else if (!loadIpsIfNeed()) {
            // A stale or unreadable cache discards the in-memory addresses, so callers do not get
            // expired ones; the freshness check may have started a download.
            mIpList.clear();
            LOG.logDebug(TAG, "Retrieved {0} because of stale ip file.", EMPTY_ARRAY_LIST); // $NON-NLS$
            result = EMPTY_ARRAY_LIST;
        } else {
            // It's not necessary to read cache file! Return in-memory IPs
            LOG.logDebug(TAG, "Retrieved {0} from ip file cache.", mIpList); // $NON-NLS$
            // A copy is returned so callers cannot change the in-memory list.
            result = new ArrayList(mIpList);
        }
        return result;
    }

    /**
     * Stores provided list of servers in local storage right away.
     * 
     * @param content
     *            list of servers to store
     */
    final void saveIPsToFile(final String content) {
        try {
            // An empty string or an empty JSON array is not written, leaving the existing file and
            // its timestamp unchanged.
            if (content.equals("") || content.equals("[]")) { // $NON-NLS$ $NON-NLS$
                LOG.logInfo(TAG, "Can't save ip addresses because of the servers list is empty!"); // $NON-NLS$
            } else if (mContext != null) {
                // MODE_PRIVATE replaces any earlier contents of the file.
                FileOutputStream outs = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
                OutputStreamWriter writer = new OutputStreamWriter(outs);
                writer.write(content);
                writer.flush();
                writer.close();
                // Writing updates the file's modification time, restarting the one-day freshness
                // window. The in-memory list is not updated here; it is refilled from the file on
                // a later call made while memory is empty.
                mCacheFile = mContext.getFileStreamPath(mFileName);
            } else {
                LOG.logInfo(TAG, "Can't save ip addresses with null context passed. "
                        + "Call updateList first!"); // $NON-NLS$
            }
        } catch (IOException e) {
            LOG.logThrowable(TAG, e);
        }
        // Cleared on every path, including skipped or failed writes, so a later stale check can
        // start a new download.
        mInProgress = false;
    }
}
