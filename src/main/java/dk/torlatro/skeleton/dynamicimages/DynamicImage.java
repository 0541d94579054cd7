/*
 * Keeps one draw slot filled from a cached PNG in the file store, from an embedded fallback
 * resource, or from a newer copy fetched from the server. Construction reads the cached file's
 * stored timestamp. loadCached draws from the cache or the fallback. checkForUpdate sends a
 * request, and repeated processState calls then poll that request and any follow-up request or URL
 * download. When the server's version is newer than the local timestamp, store writes the new
 * bytes and version back to the file store and the slot. The state field records which step is
 * pending or how the cycle ended.
 */
package dk.torlatro.skeleton.dynamicimages;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.engine.net.UrlTaskFactory;
import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.io.FileStore;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.net.UrlTask;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.server.ImageInfo;

public final class DynamicImage {

    /**
     * STATE_IDLE is the only state before the first check. The next three are in-flight states
     * that isBusy reports. The last four are end states set by processState.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_QUERYING_IMAGEDATA = 1;
    public static final int STATE_QUERYING_IMAGEURL = 2;
    public static final int STATE_DOWNLOADING_IMAGE = 3;
    public static final int STATE_DONE_QUERY_FAILED = 4;
    public static final int STATE_DONE_QUERY_NOUPDATE = 5;
    public static final int STATE_DONE_UPDATE_FAILED = 6;
    public static final int STATE_DONE_UPDATE_SUCCESS = 7;
    private String imageName;
    private int slot;
    private boolean ready;
    private UrlTask download;
    private AsyncTask2 query;
    private int state;
    private String sizeClass;
    private String locale;
    /**
     * A value of -1 means no cached file was found and 0 means the file exists without a timestamp
     * file. Either value is lower than any non-negative server version, so the first query always
     * starts an update.
     */
    private long localTimestamp = -1;
    /**
     * This holds the server version from the moment a URL download starts until store saves it as
     * localTimestamp when the download succeeds.
     */
    private long remoteTimestamp;
    /**
     * A value of -1 means there is no embedded resource, so loadCached can only succeed from the
     * cache.
     */
    private int fallbackId;
    private int source;
    public static final int IMAGE_SOURCE_NONE = 0;
    public static final int IMAGE_SOURCE_EMBEDDED = 1;
    public static final int IMAGE_SOURCE_DOWNLOADED = 2;
    /**
     * This is indexed by the size step chosen in the first constructor, from 0 for the smallest to
     * 2 for the largest.
     */
    private static String[] SCREEN_SUFFIXES = {
        "android_normal",
        "android_large",
        "android_xlarge"
    };

    public DynamicImage(int slot, int fallbackId, String imageName) {
        int sizeIndex = 0;

        // The size step comes from the canvas height. For example, a height of 600 gives step 1,
        // which is "android_large".
        if (Canvas2.height >= 720) {
            sizeIndex = 2;
        } else if (Canvas2.height >= 480) {
            sizeIndex = 1;
        } else {
            sizeIndex = 0;
        }

        // Each level from Logger.getLevel() lowers the step further, by up to three. For example,
        // height 800 gives step 2, and a level of 2 drops it to 0.
        if (Logger.getLevel() >= 3) {
            sizeIndex = sizeIndex - 3;
        } else if (Logger.getLevel() >= 2) {
            sizeIndex = sizeIndex - 2;
        } else if (Logger.getLevel() > 0) {
            sizeIndex--;
        }

        // This clamp keeps the index at 0 or above, so subtracting three from a step of 2 still
        // picks "android_normal".
        sizeIndex = Math.max(sizeIndex, 0);

        init(slot, fallbackId, imageName, SCREEN_SUFFIXES[sizeIndex], GameConfig.getCurrentLanguage());
    }

    /**
     * The second argument is ignored and the fallback is fixed at -1, so an image built this way
     * shows nothing from loadCached until it has been downloaded once.
     */
    public DynamicImage(int slot, int unusedId, String imageName, String sizeClass, String locale) {
        init(slot, -1, imageName, sizeClass, locale);
    }

    private void init(int slot, int fallbackId, String imageName, String sizeClass, String locale) {
        this.state = STATE_IDLE;
        this.source = IMAGE_SOURCE_NONE;
        this.slot = slot;
        this.fallbackId = fallbackId;
        this.imageName = imageName;
        this.sizeClass = sizeClass;
        this.locale = locale;
        localTimestamp = -1;

        // The timestamp is only looked for when the image file itself exists, so a stray timestamp
        // file on its own leaves localTimestamp at -1.
        if (FileStore.exists(getFileName()) == true) {
            // we have the image!
            String timestampKey = getTimestampKey();
            if (FileStore.exists(timestampKey) == true) {
                byte[] ts = FileStore.read(timestampKey);
                String tsString = new String(ts);
                // Long.parseLong throws NumberFormatException if the stored text is not a decimal
                // long, and in that case construction fails.
                localTimestamp = Long.parseLong(tsString);
            } else {
                // we dont have a timestamp - weird
                localTimestamp = 0;
            }
        }
        this.ready = true;
    }

    private void log(String text) {
        GameLog.log(new LogEvent(1048576L, imageName + ": " + text, true));
    }

    /**
     * The bytes are saved under getFileName and the version is saved as decimal text under
     * getTimestampKey, which is the pair that init reads back. The slot is then redrawn, and
     * source is marked as downloaded.
     */
    private void store(byte[] b, long newTimestamp, boolean log) {
        // Storing the image on file
        FileStore.write(b, b.length, getFileName());

        // Storing the timestamp for the file on file
        localTimestamp = newTimestamp;
        String timestampKey = getTimestampKey();
        String timestampString = "" + localTimestamp;
        byte[] timestampBytes = timestampString.getBytes();
        FileStore.write(timestampBytes, timestampBytes.length, getTimestampKey());

        log("SavedTimestamp:" + localTimestamp + " to " + getTimestampKey());

        Draw.setImage(slot, b);
        source = IMAGE_SOURCE_DOWNLOADED;
    }

    private String getTimestampKey() {
        return getFileName() + ".timestamp";
    }

    /**
     * For example, image "banner" with size "android_large" and locale "en" is stored as
     * "banner_android_large_en.png", and its timestamp is stored as
     * "banner_android_large_en.png.timestamp".
     */
    private String getFileName() {
        return imageName + "_" + sizeClass + "_" + locale + ".png";
    }

    /**
     * This drops the task references but leaves state unchanged. processState should therefore not
     * run afterwards while an in-flight state is still set, because it would then dereference the
     * null task.
     */
    public final void release() {
        query = null;
        download = null;
    }

    public final boolean isBusy() {
        return state == STATE_QUERYING_IMAGEDATA || state == STATE_QUERYING_IMAGEURL || state == STATE_DOWNLOADING_IMAGE;
    }

    /**
     * The end states are not busy, so calling this after a finished cycle starts a new query and
     * overwrites the result state.
     */
    public final void checkForUpdate() {
        if (isBusy() == false) {
            state = STATE_QUERYING_IMAGEDATA;
            query = NetworkMessageManager.getAuthState().sendRequest(true, imageName, sizeClass, locale);
            query.start();
            log("Checking for update");
        }
    }

    public final int getSlot() {
        return this.slot;
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Each call advances at most one step and is meant to be polled until an end state is reached.
     * It returns true when a query branch ends the cycle or when a URL download fails.
     */
    public final boolean processState() {

        boolean ret = false;

        if (ready == true) {
            switch (state) {
                case STATE_QUERYING_IMAGEDATA:
                case STATE_QUERYING_IMAGEURL:
                    if (query.isFinished()) {
                        if (query.isSuccessful() == true) {
                            String q = query.result;

                            ImageInfo info = new ImageInfo();
                            // Only the "ImageData" object is read. Keys it does not recognise are
                            // ignored, and "version" must be a decimal long or Long.parseLong
                            // throws.
                            JsonParser root = JsonParser.find(new JsonParser(q), "ImageData");
                            if (root != null) {
                                JsonParser file = root.children();
                                while (file.next()) {
                                    String name = file.getKey();
                                    if (name.equals("imageId") == true) {
                                        info.imageId = file.getValue();
                                    } else if (name.equals("imageName") == true) {
                                        info.imageName = file.getValue();
                                    } else if (name.equals("locale") == true) {
                                        info.locale = file.getValue();
                                    } else if (name.equals("device") == true) {
                                        info.device = file.getValue();
                                    } else if (name.equals("imageData") == true) {
                                        info.imageData = file.getValue();
                                    } else if (name.equals("imageLink") == true) {
                                        info.imageLink = file.getValue();
                                    } else if (name.equals("version") == true) {
                                        info.version = Long.parseLong(file.getValue());
                                    }
                                }
                            } else {
                                // A reply without an "ImageData" object shows a dialog and makes
                                // info null, which the next block turns into
                                // STATE_DONE_QUERY_FAILED.
                                DialogManager.createDefaultDialog("Dynamic Image Download failed", StringTable.lookup(786502), null, 0, -1, false, true);
                                Logger.error("Dynamic Image Download failed");
                                info = null;
                            }

                            // process json
                            if (info == null) {
                                // Request failed!
                                state = STATE_DONE_QUERY_FAILED;
                                log("STATE_DONE_QUERY_FAILED - corrupted or no data on server. Server response:" + query.result);
                                query = null;
                                ret = true;
                            } else {
                                query = null;

                                if (state == STATE_QUERYING_IMAGEDATA) {

                                    // The comparison is strict, so equal versions count as up to
                                    // date. For example, server 5 against local 5 gives NOUPDATE,
                                    // while server 5 against local -1, meaning no cached file,
                                    // starts an update.
                                    if (info.version > localTimestamp) {

                                        // the version on the server is newer than our version! Lets update!
                                        if (info.imageLink != null) {
                                            // A link in the reply means the image bytes are
                                            // fetched from that trimmed URL, and the version is
                                            // held in remoteTimestamp until the download finishes.
                                            String startUpdateUrl = info.imageLink.trim();
                                            long newTimestamp = info.version;
                                            // start image with timestamp update.
                                            state = STATE_DOWNLOADING_IMAGE;
                                            download = UrlTaskFactory.create(startUpdateUrl);
                                            download.start();
                                            remoteTimestamp = newTimestamp;
                                            log("Force start update from image URL:" + startUpdateUrl + " with timestamp:" + newTimestamp + " (local timestamp:" + localTimestamp + ")");
                                        } else {
                                            // we need to download from mayhem.
                                            String startQueryName = imageName;
                                            state = STATE_QUERYING_IMAGEURL;
                                            // Without a link, the same request is sent again and
                                            // the state becomes QUERYING_IMAGEURL. The next reply
                                            // is then handled by the else branch below, which
                                            // decodes imageData.
                                            query = NetworkMessageManager.getAuthState().sendRequest(true, startQueryName, sizeClass, locale);
                                            query.start();
                                            log("Force start update from mayhem for image:" + startQueryName);
                                        }
                                    } else {
                                        // we have latest image online version is same as local
                                        state = STATE_DONE_QUERY_NOUPDATE;
                                        log("STATE_DONE_QUERY_NOUPDATE - we have the latest file Timestamps online-" + info.version + " local:" + localTimestamp);
                                        ret = true;
                                    }
                                } else { // downloading from mayhem
                                    // This is reached only in QUERYING_IMAGEURL: the Base64
                                    // imageData is decoded and stored together with the version
                                    // from this reply.
                                    store(Base64.decode(info.imageData, true), info.version, false);
                                    state = STATE_DONE_UPDATE_SUCCESS;
                                    log("STATE_DONE_UPDATE_SUCCESS - image updated");
                                    ret = true;
                                }
                            }
                        } else {
                            log("WARNING: Dynamic Image request failed! for image:" + imageName);

                            // A failed first query means the check itself failed. A failed second
                            // query means the update failed.
                            if (state == STATE_QUERYING_IMAGEDATA) {
                                state = STATE_DONE_QUERY_FAILED;
                                log("STATE_DONE_QUERY_FAILED");
                            } else {
                                state = STATE_DONE_UPDATE_FAILED;
                                log("STATE_DONE_UPDATE_FAILED");
                            }
                            ret = true;
                        }
                    }
                    break;
                case STATE_DOWNLOADING_IMAGE:
                    if (download.isFinished()) {
                        if (download.isSuccessful()) {
                            // The version saved here is the one captured when the download
                            // started, not one read from the downloaded data.
                            store(download.data, remoteTimestamp, false);
                            state = STATE_DONE_UPDATE_SUCCESS;
                            log("STATE_DONE_UPDATE_SUCCESS");
                        } else {
                            log("WARNING: Dynamic Image download from URL failed! For image: " + imageName + " with error Code:" + download.getErrorCode() + " message:" + download.getErrorMessage());
                            state = STATE_DONE_UPDATE_FAILED;
                            log("STATE_DONE_UPDATE_FAILED updating from imageURL");
                            ret = true;
                        }
                        // The task is cleared whenever it finishes, whether it succeeded or
                        // failed.
                        download = null;
                    }
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * The cached file takes priority, and the embedded resource is used only when no cache exists
     * and fallbackId is set. If neither applies, it returns false and leaves source unchanged.
     */
    public final boolean loadCached() {

        boolean succes = false;

        if (FileStore.exists(getFileName())) {
            byte[] buf = FileStore.read(getFileName());

            Draw.setImage(slot, buf);

            source = IMAGE_SOURCE_DOWNLOADED;
            succes = true;
        }

        if (!succes) {
            if (fallbackId != -1) {
                Draw.setImage(slot, DataReader.readResource(fallbackId));
                source = IMAGE_SOURCE_EMBEDDED;
                succes = true;
            }
        }
        return succes;
    }

    /**
     * This is true only for the two failure states. NOUPDATE and UPDATE_SUCCESS are not counted
     * here.
     */
    public final boolean isFinished() {
        return state == STATE_DONE_QUERY_FAILED || state == STATE_DONE_UPDATE_FAILED;
    }

    public final String getImageName() {
        return imageName;
    }

    public final int getSource() {
        return source;
    }
}
