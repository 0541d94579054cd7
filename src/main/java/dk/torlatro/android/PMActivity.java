package dk.torlatro.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.crashlytics.android.CrashlyticsListener;
import com.renmelor.themepark_row.PMAADActivity;

import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.io.FileStore;
import dk.torlatro.render.GameSurface;
import dk.torlatro.android.playhaven.PlayHavenManager;
import dk.torlatro.android.playhaven.SessionTimer;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.MusicManager;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.timing.FrameClock;
import dk.torlatro.timing.FrameThrottle;
import dk.torlatro.util.StringTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/*
 * PMActivity.java
 *
 * Provides central system for an android activity.
 */
public class PMActivity extends Activity implements CrashlyticsListener, DataReader.Source
{

    public static String LOG_TAG = "RFLib";
    /**
     * Are we shutting down?
     */
    public static boolean shuttingDown = false;

    /**
     * Should syncing start? Set by onCreate depending on TryOpenZipResources.
     * Valid after onCreate ONLY.
     */
    public static boolean shouldStartSyncing = false;

    /**
     * Shared accelerometer listener.
     */
    public static final PMAccelerometerListener AccelerometerListener = new PMAccelerometerListener();

    /**
     * Landscape bit of the configuration orientation.
     */
    static final int orientationMask = 2;

    /**
     * Singleton instance of the activity.
     */
    public static PMActivity instance;

    /**
     * Handler instance created by this activity.
     */
    public Handler mHandler = new Handler();
    /**
     * GL surface view used to render.
     */
    public PMGLSurface mGLSurfaceView;
    /**
     * Container for views which cover the GL surface.
     */
    public RelativeLayout mCanvas;
    /**
     * Number of views currently in container.
     */
    int mViewCount = 0;
    /**
     * List of lifecyclehooks to call events on.
     */
    private static List lifeCycleHooks;

    /**
     * Do we have a hardware keyboard exposed?
     */
    private boolean hardKeyboard = false;

    /**
     * True if the process should be killed in onDestroy.
     */
    static boolean killOnDestroy;

    /**
     * Has the ticker been shown?
     */
    private boolean mTickerShown = false;

    /**
     * The ticker instance
     */
    ProgressBar mTicker;

    /**
     * Dialog shown while waiting for a network connection.
     */
    Dialog mNetworkDialog;

    /**
     * Set once the warning dialog has been raised in onResume; cleared on exit.
     */
    private static boolean clockWarningShown = false;

    /**
     * Array of requests for pause. if any of these are non-null, the game will continue to be paused.
     */
    private String pauseRequests[] = new String[5];

    public static void WaitForNetworkConnection()
    {
        // Posting to the main looper lets this be called from any thread. The dialog is built on
        // the UI thread against the current instance.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                final String messageTitle = "No Wi-Fi Connection";
                final String messageBody = "This game requires an internet connection for the first launch. Please connect to the internet to proceed.";

                PMAlertDialogBuilder builder = new PMAlertDialogBuilder(instance);
                builder.setTitle(messageTitle);
                builder.setMessage(messageBody);
                builder.setPositiveButton("Options", new ConnectionListener());
                builder.deploy(LOG_TAG + ":networkcheck");
            }
        });
    }

    /**
     * Exits by setting kill_on_destroy flag and calling finish.
     */
    public static void exit()
    {
        // Clearing clockWarningShown stops the warning dialog from being raised again by a later onResume.
        clockWarningShown = false;

        instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Setting killOnDestroy makes onDestroy end the process, and makes any later
                // onCreate finish immediately.
                PMActivity.killOnDestroy = true;
                PMActivity.instance.finish();
            }
        });
    }

    /**
     * Get current screen group.
     * 
     * @return screen group
     */
    public static int getScreenSize()
    {
        DisplayMetrics d = new DisplayMetrics();

        instance.getWindowManager().getDefaultDisplay().getMetrics(d);

        // With the landscape bit set, width goes first. Otherwise the sides are swapped, so
        // selectScreen always gets the sides in landscape order whatever the current orientation.
        if((instance.getResources().getConfiguration().orientation & orientationMask) == orientationMask)
        {
            return PMScreenSelector.selectScreen(d.widthPixels, d.heightPixels);
        }
        else
        {
            return PMScreenSelector.selectScreen(d.heightPixels, d.widthPixels);
        }
    }

    public static boolean hardKeyboardExposed()
    {
        return instance.hardKeyboard;
    }

    /**
     * Determine if hardware keyboard is hidden
     * 
     * @param config
     * @return
     */
    private static boolean hardKeyboardHidden(Configuration config)
    {
        return (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES);
    }

    /**
     * Remove most recent view
     */
    final void internalPopView()
    {
        // mViewCount includes the GL view counted in createViews. It is decremented first, so it
        // indexes the topmost child. Popping with a count of 0 gives index -1.
        mViewCount--;
        mCanvas.removeViewAt(mViewCount);
    }

    /**
     * Add view to bottom of view stack
     * 
     * @param view
     */
    private void internalPrependView(View view)
    {
        // Index 0 places the view beneath everything, including the GL surface, which makeGLView
        // also inserts at index 0.
        mCanvas.addView(view, 0);
        mViewCount++;
    }

    /**
     * Add view to top of view stack
     * 
     * @param view
     */
    final void internalPushView(View view)
    {
        mCanvas.addView(view);
        view.bringToFront();
        mViewCount++;
    }

    /**
     * Determine if app is in the paused state.
     * 
     * @return true if in paused state
     */
    public static boolean isGamePaused()
    {
        return instance.mGLSurfaceView.isPaused();
    }

    /**
     * Determine if android device is online or not.
     * 
     * @return
     */
    public static boolean isOnline()
    {
        // A null service or no active network both count as offline.
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null)
        {
            return false;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork == null)
        {
            return false;
        }

        // A connection still being set up already counts as online.
        return activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Determine if a hardware keyboard or navigation is exposed, using the version wrapper from API 5 on.
     * 
     * @param config
     * @return
     */
    public static boolean keyboardExtended(Configuration config)
    {
        // Below API 5 only the keyboard is checked. From API 5, a true result means either the
        // keyboard or navigation is exposed.
        if(PMOS.API_LEVEL < 5) //ONLY API's less than 5 use this one!
        {
            return !hardKeyboardHidden(config);
        }
        else //We use the API 5 routine
        {
            if(hardKeyboardHidden(config) && PMVersionWrap.navigationHidden(config))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * Remove most recent view from view stack.
     */
    public static void popView()
    {
        instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                instance.internalPopView();
            }
        });
    }

    /**
     * Remove specific view from view stack, if found.
     * 
     * @param view
     */
    public static void popView(final View view)
    {
        instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Removes by identity and decrements mViewCount. Nothing happens if the view
                // is not a child of mCanvas.
                if(instance.mCanvas.indexOfChild(view) >= 0)
                {
                    instance.mCanvas.removeView(view);
                    instance.mViewCount--;
                }
            }
        });
    }

    /**
     * Bring GL surface view to top.
     */
    public static void pushGLView()
    {
        instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                instance.mGLSurfaceView.bringToFront();
            }
        });
    }

    /**
     * Push new view onto top of view stack.
     * 
     * @param view
     */
    public static void pushView(final View view)
    {
        instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                instance.internalPushView(view);
            }
        });
    }

    /**
     * Request that the game be paused. Multiple requests can be active at once.
     * 
     * @param reference string to refer to request by
     */
    public static void requestPause(String reference)
    {
        String[] refs = instance.pauseRequests;
        //First, look for the same string on file, ignore multiple pause requests from same source.
        for(int x = 0; x < refs.length; ++x)
        {
            // The reference must be non-null. A reference already on file returns at once, so the
            // hooks see one onPause per distinct reference.
            if(reference.equals(refs[x]))
            {
                return;
            }
        }
        for(int x = 0; x < refs.length; ++x)
        {
            // Only the first free slot is taken. When all five slots hold other references, the
            // request is dropped and the game is not paused.
            if(refs[x] == null)
            {
                refs[x] = reference;
                // setPaused runs on the calling thread, while the hooks run later on the UI
                // thread.
                instance.mGLSurfaceView.setPaused(true);

                instance.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if(lifeCycleHooks != null)
                        {
                            for(LifeCycleHook hook : (List<LifeCycleHook>) lifeCycleHooks)
                            {
                                hook.onPause();
                            }
                        }
                    }
                });

                return;
            }
        }
    }

    /**
     * Remove a pause request by the specific reference. If this is the last request, unpause the game.
     * 
     * @param reference
     */
    public static void requestUnpause(String reference)
    {
        String[] refs = instance.pauseRequests;
        //First, look for the same string on file, remove it.
        for(int x = 0; x < refs.length; ++x)
        {
            if(reference.equals(refs[x]))
            {
                // Every slot holding this reference is cleared. A reference that was never
                // requested clears nothing, but the game still unpauses when no slots are left.
                refs[x] = null;
            }
        }
        //If we have another referrer, bail out.
        for(int x = 0; x < refs.length; ++x)
        {
            if(refs[x] != null)
            {
                return;
            }
        }

        // Reached only when all slots are null, which is also the case when no pause was ever
        // requested.
        instance.mGLSurfaceView.setPaused(false);

        instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(lifeCycleHooks != null)
                {
                    for(LifeCycleHook hook : (List<LifeCycleHook>) lifeCycleHooks)
                    {
                        hook.onResume();
                    }
                }
            }
        });
    }

    public static void setHook(LifeCycleHook hook)
    {
        // The hook list is static and shared by every activity instance. It is created on first
        // use, which is why each dispatch checks it for null.
        if(lifeCycleHooks == null)
        {
            lifeCycleHooks = new ArrayList();
        }
        // A hook already in the list, by equals, is not added twice.
        if(!lifeCycleHooks.contains(hook))
        {
            lifeCycleHooks.add(hook);
        }
    }

    /**
     * Check if the resources are bundled in the assets or available in the expansion file.
     * 
     * @return
     */
    public boolean TryOpenZipResources(boolean resuming)
    {
        Log.v(LOG_TAG, "TryOpenZipResources, fromResume: " + resuming);

        try
        {
            String[] list = getAssets().list("");
            boolean contains = false;

            for(String value : list)
            {
                // When "0.bfc" sits at the asset root, expansionFile stays null, and every
                // resource read then comes from the APK assets.
                if(value.equals("0.bfc"))
                {
                    contains = true;
                    break;
                }
            }

            if(!contains)
            {
                String appStatus = Environment.getExternalStorageState();
                Log.v(LOG_TAG, "Environment.getExternalStorageState() == " + appStatus);
                // A read-only mount is enough, because the expansion file is only read.
                boolean ready = Environment.MEDIA_MOUNTED.equals(appStatus) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(appStatus);

                if(!ready)
                {
                    Log.v(LOG_TAG, "sdcard is not mounted, cannot load expansion file.");
                    finish();
                    return false;
                }

                // The version code is passed as both the main and the patch version. It is 0 when
                // the package info cannot be read.
                expansionFile = APKExpansionSupport.getAPKExpansionZipFile(this, getVersionCode(), getVersionCode());

                if(expansionFile == null)
                {
                    Log.v(LOG_TAG, "expansionFile was null");
                    if(resuming)
                    {
                        return false;
                    }
                }

                //Hand over to the download activity if the file is missing or its download was not verified.
                if(expansionFile == null
                        || ((PMAADActivity.hasAttemptedDownload(this)) && !(PMAADActivity.hasVerifiedDownload(this))))
                {
                    if(expansionFile == null)
                    {
                        // A missing file clears any earlier verification, so the next launch goes
                        // back through the download check.
                        PMAADActivity.clearDownloadVerified(this);
                    }
                    PMAADActivity.setDownloadAttempted(this);

                    startActivity(new Intent(this, PMAADActivity.class));

                    finish();

                    return false;
                }
            }

            return true;
        }
        catch(Exception ex)
        {
            // Any failure, including an IOException from listing the assets, is rethrown unchecked
            // and is not reported as a false result.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void crashlyticsDidDetectCrashDuringPreviousExecution()
    {
    }

    /**
     * Create and add child views 
     */
    protected void createViews()
    {
        mCanvas = new RelativeLayout(this);
        mCanvas.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mCanvas.setGravity(Gravity.CENTER);

        makeGLView(false);
        // The GL view is added directly by makeGLView, so it is counted here to keep mViewCount
        // matching the children below the ticker.
        mViewCount++;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTicker = new ProgressBar(this);
        mTicker.setLayoutParams(params);

        // The ticker is added on top of the GL view before the layout becomes the content view.
        instance.showTicker();

        setContentView(mCanvas);
    }
    private ZipResourceFile expansionFile;

    /**
     * Open a resource from the expansion file if one is loaded, else from the assets.
     *
     * @param filename of resource
     * @return descriptor for resource
     * @throws IOException
     */
    public synchronized AssetFileDescriptor getAssetFileDescriptor(String filename) throws IOException
    {
        // Once an expansion file is open, every lookup goes to it, with no fallback to the assets.
        if(expansionFile != null)
        {
            return expansionFile.getAssetFileDescriptor(filename);
        }
        return getAssets().openFd(filename);
    }

    /**
     * Get memory allocation limit for VM. Returns 16 below API level 5.
     * 
     * @return memory limit in megabytes
     */
    public int getMemoryClass()
    {
        // Below API 5, 16 MB is assumed.
        if(PMOS.API_LEVEL < 5)
        {
            return 16;
        }
        else
        {
            return PMVersionAPI5.getMemoryClass();
        }
    }

    /**
     * Get a storage location to save permanent data which is longlived. Attempts to be friendly on Android API's 8 and above.
     * 
     * @return Absolute File reference to get path from.
     */
    public File getSDCardPath()
    {
        File myPath;
        if(PMOS.API_LEVEL >= 8)
        {
            // From API 8 the platform app-specific directory is used. This can be null when
            // external storage is unavailable.
            myPath = PMVersionAPI8.getExternalFilesDir(null);
        }
        else
        {
            String SD_CARD_STRING_ANDROID_DATA = "/Android/data/";
            String SD_CARD_STRING_FILES = "/files";
            String packageName = instance.getPackageName();
            File path = Environment.getExternalStorageDirectory();
            // Builds the same Android/data/<package>/files path by hand. Constructing a File does
            // not create the directory.
            myPath = new File(path.getAbsolutePath() + SD_CARD_STRING_ANDROID_DATA + packageName + SD_CARD_STRING_FILES);

        }
        return myPath;
    }

    /**
     * Get this apps version code, as defined in the manifest on build.
     * 
     * @return version code
     */
    public int getVersionCode()
    {
        // Stays 0 when the package info cannot be read.
        int versionCode = 0;
        try
        {
            String pkName = this.getPackageName();
            versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(LOG_TAG, "Cannot read value in manifest. Expected android:versionCode");
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Get this apps version name, as defined in the manifest on build.
     * 
     * @return version name
     */
    public String getVersionName()
    {
        // Stays null when the package info cannot be read.
        String versionName = null;
        try
        {
            // ---get the package info---
            String pkName = this.getPackageName();
            versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(LOG_TAG, "Cannot read value in manifest. Expected android:versionName");
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Hide the spinner icon.
     * 
     */
    public void hideTicker()
    {
        // The flag guards against removing the ticker twice.
        if(mTickerShown)
        {
            mCanvas.removeView(mTicker);
            mTickerShown = false;
        }
    }

    /**
     * Determine if orientation is matched to the present build for this platform.
     * 
     * @return true if orientation is matching build.
     */
    public boolean isOrientationOK()
    {
        // The landscape orientation value is 2, so the mask test is true only in landscape.
        return (getResources().getConfiguration().orientation & orientationMask) == orientationMask;
    }

    /**
     * Determine if spinner is being displayed.
     * 
     * @return true if spinner is on.
     */
    public boolean isTickerShown()
    {
        return mTickerShown;
    }

    /**
     * Make the version specific GL view instance you need.
     * 
     * @param replace existing view.
     */
    public void makeGLView(boolean replace)
    {
        // With replace set, the old surface is paused before removal. Without it, an existing
        // surface stays in mCanvas, and the field is overwritten by the new one.
        if(mGLSurfaceView != null && replace)
        {
            mGLSurfaceView.onPause();
            mCanvas.removeView(mGLSurfaceView);
        }

        // Groups 0 to 1 map to normal, 2 to 3 to large, and 4 to 6 to xlarge. Any higher value
        // throws. Every branch builds the same GameSurface, and only the static Dimens values
        // differ, so a call replaces them for the whole process.
        int screen_class = getScreenSize();

        if(screen_class <= 1)
        {
            Dimens.audioPackName = "audio_normal.pac";
            Dimens.headPackName = "head_normal.bfc";
            Dimens.textScale = 0.5f;
            Dimens.spriteScale = 0.5f;
            Dimens.rowHeight = 52;
            Dimens.screenWidth = 480;
            Dimens.screenHeight = 320;
            Dimens.tileWidth = 80;
            Dimens.tileHeight = 64;
            Dimens.tileSpacing = 80;
            Dimens.tileHeightAlt = 64;
            Dimens.iconSizeA = 23;
            Dimens.iconSizeB = 23;
            Dimens.panelWidthA = 152;
            Dimens.panelHeightA = 112;
            Dimens.panelWidthB = 144;
            Dimens.panelHeightB = 128;
            Dimens.slotSize = 32;
            Dimens.slotMargin = 16;
            Dimens.boardWidth = 96;
            Dimens.boardHeight = 96;
            Dimens.listRowHeight = 52;
            Dimens.borderSize = 4;
            Dimens.padA = 16;
            Dimens.padB = 16;
            Dimens.padC = 16;
            Dimens.padD = 16;
            Dimens.padE = 16;
            Dimens.padF = 16;
            Dimens.padG = 16;
            Dimens.padH = 16;
            Dimens.glyphSizeA = 32;
            Dimens.glyphSizeB = 32;
            Dimens.glyphSizeC = 32;
            Dimens.glyphSizeD = 32;
            Dimens.gridWidth = 96;
            Dimens.gridHeight = 128;
            Dimens.gridSpacing = 96;
            Dimens.labelHeightA = 31;
            Dimens.labelHeightB = 31;
            Dimens.labelHeightC = 31;
            Dimens.labelHeightD = 31;
            Dimens.thumbSizeA = 32;
            Dimens.thumbSizeB = 32;
            Dimens.buttonWidthA = 89;
            Dimens.buttonWidthB = 88;
            Dimens.bannerWidthA = 220;
            Dimens.bannerWidthB = 220;
            Dimens.ratingWidth = 65;
            Dimens.ratingHeight = 21;
            Dimens.cellSizeA = 32;
            Dimens.frameWidth = 176;
            Dimens.cellSizeB = 32;
            Dimens.miniSizeA = 21;
            Dimens.miniSizeB = 21;
            Dimens.cellSizeC = 32;
            Dimens.keyHeightA = 25;
            Dimens.keyPadA = 16;
            Dimens.keyPadB = 16;
            Dimens.barHeightA = 24;
            Dimens.barHeightB = 24;
            Dimens.cellSizeD = 32;
            Dimens.keyHeightB = 25;
            Dimens.keyHeightC = 28;
            Dimens.keyHeightD = 28;
            Dimens.popupWidthA = 54;
            Dimens.popupHeightA = 33;
            Dimens.popupHeightB = 34;
            Dimens.popupWidthB = 63;
            Dimens.popupWidthC = 72;
            Dimens.popupHeightC = 50;
            Dimens.mapWidth = 432;
            Dimens.mapHeight = 38;
            Dimens.mapSpacing = 32;
            Dimens.menuWidthA = 175;
            Dimens.menuWidthB = 270;
            Dimens.menuHeightA = 114;
            Dimens.menuHeightB = 114;
            Dimens.menuWidthC = 136;
            Dimens.fontHeightA = 22;
            Dimens.fontHeightB = 22;
            Dimens.fontHeightC = 19;
            Dimens.fontHeightD = 56;
            Dimens.fontHeightE = 143;
            Dimens.textHeightA = 31;
            Dimens.textHeightB = 65;
            Dimens.textHeightC = 50;
            Dimens.textWidthA = 100;
            Dimens.textHeightD = 78;
            Dimens.iconPadA = 37;
            Dimens.iconPadB = 13;
            Dimens.iconPadC = 14;
            Dimens.bubbleSizeA = 45;
            Dimens.bubbleSizeB = 45;
            Dimens.bubbleWidth = 55;
            Dimens.bubbleHeight = 38;
            Dimens.tableWidth = 300;
            Dimens.tableHeight = 414;
            Dimens.iconOffsetA = 23;
            Dimens.iconOffsetB = 23;
            Dimens.panelWidthC = 93;
            Dimens.panelWidthD = 99;
            Dimens.rowOffset = 31;
            Dimens.timerLimit = 1259;
            Dimens.cursorSize = 32;
            Dimens.cursorPad = 9;
            mGLSurfaceView = new GameSurface(this);
            Log.v(LOG_TAG, "ScreenGroup: normal");
        }
        else if(screen_class <= 3)
        {
            Dimens.audioPackName = "audio_large.pac";
            Dimens.headPackName = "head_large.bfc";
            Dimens.textScale = 0.75f;
            Dimens.spriteScale = 1.0f;
            Dimens.rowHeight = 82;
            Dimens.screenWidth = 800;
            Dimens.screenHeight = 480;
            Dimens.tileWidth = 125;
            Dimens.tileHeight = 100;
            Dimens.tileSpacing = 125;
            Dimens.tileHeightAlt = 100;
            Dimens.iconSizeA = 36;
            Dimens.iconSizeB = 36;
            Dimens.panelWidthA = 228;
            Dimens.panelHeightA = 168;
            Dimens.panelWidthB = 216;
            Dimens.panelHeightB = 199;
            Dimens.slotSize = 50;
            Dimens.slotMargin = 25;
            Dimens.boardWidth = 150;
            Dimens.boardHeight = 150;
            Dimens.listRowHeight = 81;
            Dimens.borderSize = 6;
            Dimens.padA = 25;
            Dimens.padB = 25;
            Dimens.padC = 25;
            Dimens.padD = 25;
            Dimens.padE = 25;
            Dimens.padF = 25;
            Dimens.padG = 25;
            Dimens.padH = 25;
            Dimens.glyphSizeA = 50;
            Dimens.glyphSizeB = 50;
            Dimens.glyphSizeC = 50;
            Dimens.glyphSizeD = 50;
            Dimens.gridWidth = 150;
            Dimens.gridHeight = 199;
            Dimens.gridSpacing = 150;
            Dimens.labelHeightA = 57;
            Dimens.labelHeightB = 57;
            Dimens.labelHeightC = 57;
            Dimens.labelHeightD = 57;
            Dimens.thumbSizeA = 50;
            Dimens.thumbSizeB = 50;
            Dimens.buttonWidthA = 140;
            Dimens.buttonWidthB = 137;
            Dimens.bannerWidthA = 343;
            Dimens.bannerWidthB = 344;
            Dimens.ratingWidth = 102;
            Dimens.ratingHeight = 30;
            Dimens.cellSizeA = 50;
            Dimens.frameWidth = 275;
            Dimens.cellSizeB = 50;
            Dimens.miniSizeA = 34;
            Dimens.miniSizeB = 34;
            Dimens.cellSizeC = 50;
            Dimens.keyHeightA = 40;
            Dimens.keyPadA = 25;
            Dimens.keyPadB = 25;
            Dimens.barHeightA = 37;
            Dimens.barHeightB = 37;
            Dimens.cellSizeD = 50;
            Dimens.keyHeightB = 38;
            Dimens.keyHeightC = 46;
            Dimens.keyHeightD = 46;
            Dimens.popupWidthA = 83;
            Dimens.popupHeightA = 51;
            Dimens.popupHeightB = 53;
            Dimens.popupWidthB = 99;
            Dimens.popupWidthC = 111;
            Dimens.popupHeightC = 77;
            Dimens.mapWidth = 674;
            Dimens.mapHeight = 57;
            Dimens.mapSpacing = 57;
            Dimens.menuWidthA = 273;
            Dimens.menuWidthB = 409;
            Dimens.menuHeightA = 178;
            Dimens.menuHeightB = 178;
            Dimens.menuWidthC = 226;
            Dimens.fontHeightA = 37;
            Dimens.fontHeightB = 36;
            Dimens.fontHeightC = 32;
            Dimens.fontHeightD = 93;
            Dimens.fontHeightE = 237;
            Dimens.textHeightA = 52;
            Dimens.textHeightB = 100;
            Dimens.textHeightC = 78;
            Dimens.textWidthA = 196;
            Dimens.textHeightD = 153;
            Dimens.iconPadA = 58;
            Dimens.iconPadB = 20;
            Dimens.iconPadC = 23;
            Dimens.bubbleSizeA = 70;
            Dimens.bubbleSizeB = 70;
            Dimens.bubbleWidth = 86;
            Dimens.bubbleHeight = 58;
            Dimens.tableWidth = 450;
            Dimens.tableHeight = 620;
            Dimens.iconOffsetA = 36;
            Dimens.iconOffsetB = 35;
            Dimens.panelWidthC = 154;
            Dimens.panelWidthD = 164;
            Dimens.rowOffset = 49;
            Dimens.timerLimit = 1259;
            Dimens.cursorSize = 63;
            Dimens.cursorPad = 18;
            mGLSurfaceView = new GameSurface(this);
            Log.v(LOG_TAG, "ScreenGroup: large");
        }
        else if(screen_class <= 6)
        {
            Dimens.audioPackName = "audio_xlarge.pac";
            Dimens.headPackName = "head_xlarge.bfc";
            Dimens.textScale = 1.00f;
            Dimens.spriteScale = 1.0f;
            Dimens.rowHeight = 105;
            Dimens.screenWidth = 1024;
            Dimens.screenHeight = 720;
            Dimens.tileWidth = 160;
            Dimens.tileHeight = 128;
            Dimens.tileSpacing = 160;
            Dimens.tileHeightAlt = 128;
            Dimens.iconSizeA = 46;
            Dimens.iconSizeB = 46;
            Dimens.panelWidthA = 438;
            Dimens.panelHeightA = 328;
            Dimens.panelWidthB = 421;
            Dimens.panelHeightB = 255;
            Dimens.slotSize = 64;
            Dimens.slotMargin = 32;
            Dimens.boardWidth = 192;
            Dimens.boardHeight = 192;
            Dimens.listRowHeight = 105;
            Dimens.borderSize = 8;
            Dimens.padA = 32;
            Dimens.padB = 32;
            Dimens.padC = 32;
            Dimens.padD = 32;
            Dimens.padE = 32;
            Dimens.padF = 32;
            Dimens.padG = 32;
            Dimens.padH = 32;
            Dimens.glyphSizeA = 64;
            Dimens.glyphSizeB = 64;
            Dimens.glyphSizeC = 64;
            Dimens.glyphSizeD = 64;
            Dimens.gridWidth = 192;
            Dimens.gridHeight = 255;
            Dimens.gridSpacing = 192;
            Dimens.labelHeightA = 75;
            Dimens.labelHeightB = 75;
            Dimens.labelHeightC = 75;
            Dimens.labelHeightD = 75;
            Dimens.thumbSizeA = 62;
            Dimens.thumbSizeB = 62;
            Dimens.buttonWidthA = 179;
            Dimens.buttonWidthB = 176;
            Dimens.bannerWidthA = 440;
            Dimens.bannerWidthB = 441;
            Dimens.ratingWidth = 131;
            Dimens.ratingHeight = 36;
            Dimens.cellSizeA = 64;
            Dimens.frameWidth = 352;
            Dimens.cellSizeB = 64;
            Dimens.miniSizeA = 43;
            Dimens.miniSizeB = 43;
            Dimens.cellSizeC = 64;
            Dimens.keyHeightA = 51;
            Dimens.keyPadA = 32;
            Dimens.keyPadB = 32;
            Dimens.barHeightA = 48;
            Dimens.barHeightB = 48;
            Dimens.cellSizeD = 64;
            Dimens.keyHeightB = 49;
            Dimens.keyHeightC = 57;
            Dimens.keyHeightD = 57;
            Dimens.popupWidthA = 107;
            Dimens.popupHeightA = 66;
            Dimens.popupHeightB = 68;
            Dimens.popupWidthB = 127;
            Dimens.popupWidthC = 143;
            Dimens.popupHeightC = 99;
            Dimens.mapWidth = 864;
            Dimens.mapHeight = 75;
            Dimens.mapSpacing = 75;
            Dimens.menuWidthA = 350;
            Dimens.menuWidthB = 526;
            Dimens.menuHeightA = 228;
            Dimens.menuHeightB = 228;
            Dimens.menuWidthC = 340;
            Dimens.fontHeightA = 55;
            Dimens.fontHeightB = 54;
            Dimens.fontHeightC = 48;
            Dimens.fontHeightD = 140;
            Dimens.fontHeightE = 358;
            Dimens.textHeightA = 77;
            Dimens.textHeightB = 130;
            Dimens.textHeightC = 100;
            Dimens.textWidthA = 251;
            Dimens.textHeightD = 196;
            Dimens.iconPadA = 74;
            Dimens.iconPadB = 26;
            Dimens.iconPadC = 29;
            Dimens.bubbleSizeA = 90;
            Dimens.bubbleSizeB = 90;
            Dimens.bubbleWidth = 110;
            Dimens.bubbleHeight = 76;
            Dimens.tableWidth = 660;
            Dimens.tableHeight = 910;
            Dimens.iconOffsetA = 46;
            Dimens.iconOffsetB = 46;
            Dimens.panelWidthC = 212;
            Dimens.panelWidthD = 232;
            Dimens.rowOffset = 63;
            Dimens.timerLimit = 1259;
            Dimens.cursorSize = 63;
            Dimens.cursorPad = 18;
            mGLSurfaceView = new GameSurface(this);
            Log.v(LOG_TAG, "ScreenGroup: xlarge");
        }
        else
        {
            throw new RuntimeException("Unable to find suitable screen group for screen size.");
        }

        mGLSurfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mGLSurfaceView.requestFocus();
        mGLSurfaceView.setFocusableInTouchMode(true);
        mGLSurfaceView.setId(1337);
        // Index 0 keeps the surface below any views already pushed onto mCanvas.
        mCanvas.addView(mGLSurfaceView, 0);
    }

    /**
     * Forward activity results to the GL view and PlayHavenManager.
     * 
     * @param requestCode
     * @param resultCode
     * @param data
      @see Activity.onActivityResult(int requestCode, int resultCode, Intent data);
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        mGLSurfaceView.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to PlayHavenManager, whatever the request code.
        PlayHavenManager.onDisplayResult(requestCode, data);
    }

    /**
     * Signal that the back key has been pressed.
      @see Activity.onBackPressed();
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Listen for configuration changes, like reorienting the device.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The keyboard flag is refreshed before the hooks run, so hooks calling
        // hardKeyboardExposed see the new state.
        hardKeyboard = keyboardExtended(this.getResources().getConfiguration());

        if(lifeCycleHooks != null)
        {
            for(LifeCycleHook hook : (List<LifeCycleHook>) lifeCycleHooks)
            {
                hook.onConfigurationChanged();
            }
        }
    }

    /**
     * Construct this activity unless it was killed before or is shutting down.
     * 
     * @param savedInstanceState saved activity state
      @see Activity.onCreate(Bundle savedInstanceState);
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.v(LOG_TAG, "onCreate: " + savedInstanceState);

        // The API level must be known before any of the version checks that follow.
        PMOS.determineAPI();

        // Once exit() or shutdown has begun, a new activity only finishes itself. The static
        // instance keeps pointing at the previous activity.
        if(killOnDestroy || shuttingDown)
        {
            super.onCreate(savedInstanceState);

            Log.w(LOG_TAG, "onCreate called after we already System.exit(0)");
            this.finish();
        }
        else
        {
            // The instance is set before super.onCreate and before any other setup, because
            // setParameters, TryOpenZipResources and makeGLView (through getScreenSize) all read
            // the static instance.
            instance = this;
            DataReader.source = this;
            FileStore.context = getApplicationContext();

            super.onCreate(savedInstanceState);

            PlayHavenManager.configure(this);

            Log.v(LOG_TAG, "orientation: " + getResources().getConfiguration().orientation);
            // This calls requestWindowFeature, which Android only accepts before setContentView.
            // It must therefore stay ahead of createViews.
            setParameters();

            // On failure the activity is already finishing or handing over to PMAADActivity. No
            // views are built, and mGLSurfaceView stays null.
            if(!this.TryOpenZipResources(false))
            {
                // The flag is set only on this branch. When onCreate finishes early because of a
                // kill or shutdown, it keeps its earlier value.
                shouldStartSyncing = false;
                return;
            }
            shouldStartSyncing = true;

            hardKeyboard = keyboardExtended(this.getResources().getConfiguration());

            createViews();
        }
    }

    /**
     * Respond to activity destruction by potentially exiting the Activity and JVM process.
      @see Activity.onDestroy();
     */
    @Override
    public void onDestroy()
    {
        // The hooks are told before super.onDestroy and before any process kill.
        if(lifeCycleHooks != null)
        {
            for(LifeCycleHook hook : (List<LifeCycleHook>) lifeCycleHooks)
            {
                hook.onDestroy();
            }
        }

        super.onDestroy();

        Log.w(LOG_TAG, "onDestroy()");

        // System.exit ends the process here, so PMiPSP.shutdownJNI is reached only on a normal
        // destroy.
        if(killOnDestroy)
        {
            Log.w(LOG_TAG, "killing process.");
            System.exit(0);
        }

        PMiPSP.shutdownJNI();
    }

    /**
     * Key down events pass straight to the superclass.
     * 
     * @param keyCode of received key event
     * @param event received
     * @return true if event was handled
      @see Activity.onKeyDown(int keyCode, KeyEvent event);
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Respond to key press being released.
     * 
     * @param keyCode of key-up event
     * @param event
     * @return true if event was handled
      @see Activity.onKeyUp(int keyCode, KeyEvent event);
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Respond to device under memory pressure by warning the hooks.
      @see Activity.onLowMemory();
     */
    @Override
    public void onLowMemory()
    {
        if(lifeCycleHooks != null)
        {
            for(LifeCycleHook hook : (List<LifeCycleHook>) lifeCycleHooks)
            {
                hook.onMemoryWarning();
            }
        }
    }

    /**
     * Hook for handling updates to activity intent.
     * 
     * @param intent
      @see Activity.onNewIntent(Intent intent);
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        if(lifeCycleHooks != null)
        {
            for(LifeCycleHook hook : (List<LifeCycleHook>) lifeCycleHooks)
            {
                hook.onNewIntent(intent);
            }
        }
    }

    /**
     * Pause the GL view, accelerometer and hooks.
      @see Activity.onPause();
     */
    @Override
    public void onPause()
    {
        super.onPause();

        // Nothing is paused when onCreate bailed out before creating the surface.
        if(mGLSurfaceView != null)
        {
            mGLSurfaceView.onPause();
            AccelerometerListener.pause();

            if(lifeCycleHooks != null)
            {
                for(LifeCycleHook hook : (List<LifeCycleHook>) lifeCycleHooks)
                {
                    hook.onPause();
                }
            }

            // On shutdown the surface additionally gets onActivityDestroy, after the hooks have
            // been paused.
            if(mGLSurfaceView != null && shuttingDown)
            {
                mGLSurfaceView.onActivityDestroy();
            }
        }
    }

    /**
     * Resume the GL view, accelerometer and hooks once the resources are available.
      @see Activity.onResume();
     */
    @Override
    public void onResume()
    {
        super.onResume();

        PlayHavenManager.sendOpenRequest();

        //Bail if there's no GL
        if(mGLSurfaceView == null)
        {
            return;
        }

        //Raise the warning dialog if the clock check fails or the warning was raised before.
        if(FrameClock.now() < FrameThrottle.lastFrameTime || clockWarningShown)
        {
            DialogManager.createDefaultDialog(StringTable.lookup(3014656), StringTable.lookup(786549),
                    Integer.valueOf(2), 2,

                    2, false, true);
            MusicManager.onFocusLost();
            clockWarningShown = true;
        }

        // A false result here returns before the view, the screen-on flag, the accelerometer and
        // the hooks are resumed. When resuming, a missing expansion file returns false without
        // starting PMAADActivity again.
        if(!TryOpenZipResources(true))
        {
            return;
        }

        // The screen-on flag is set again on every resume, in addition to setParameters.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(PMOS.API_LEVEL >= 14 && mCanvas != null)
        {
            // The low-profile system UI is reapplied on resume and start, because the system can
            // restore normal visibility while the activity is in the background.
            PMVersionAPI14.setSystemUiVisibilityLowProfile(mCanvas);
        }

        mGLSurfaceView.onResume();

        // Treated as a return from a PlayHavenManager popup when the dismiss time is set and less
        // than 5000 ms old. For example, dismissed at 100000 and resumed at 103000 gives 103000 -
        // 5000 = 98000, which is below 100000, so SessionTimer is not restarted.
        boolean handle_return = (PlayHavenManager.lastDismissTime != 0)
                && (PlayHavenManager.lastDismissTime > System.currentTimeMillis() - 5000);

        if(!handle_return)
        {
            Log.i(LOG_TAG, "Not returning from a PH content popup.");
            SessionTimer.start();
        }

        AccelerometerListener.resume();

        if(lifeCycleHooks != null)
        {
            for(LifeCycleHook hook : (List<LifeCycleHook>) lifeCycleHooks)
            {
                hook.onResume();
            }
        }
    }

    /**
     * Hook for starting of activity.
      @see Activity.onStart();
     */
    @Override
    public void onStart()
    {
        super.onStart();

        Log.v(LOG_TAG, "onStart()");

        if(PMOS.API_LEVEL >= 14 && mCanvas != null)
        {
            PMVersionAPI14.setSystemUiVisibilityLowProfile(mCanvas);
        }

        if(lifeCycleHooks != null)
        {
            for(LifeCycleHook hook : (List<LifeCycleHook>) lifeCycleHooks)
            {
                hook.onStart();
            }
        }
    }

    /**
     * Hook for stopping the activity.
      @see Activity.onStop();
     */
    @Override
    public void onStop()
    {
        super.onStop();
        Log.v(LOG_TAG, "onStop()");

        if(lifeCycleHooks != null)
        {
            for(LifeCycleHook hook : (List<LifeCycleHook>) lifeCycleHooks)
            {
                hook.onStop();
            }
        }
    }

    /**
     * Handle change to application focus.
     * 
     * @param hasFocus - does this activity have focus?
      @see Activity.onWindowFocusChanged(boolean hasFocus);
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // The color flags are backed up on losing focus and restored on regaining it, in both
        // cases before super and the GL view see the change.
        if(hasFocus)
        {
            LevelManager.restoreVolumes();
        }
        else
        {
            LevelManager.muteVolumes();
        }

        super.onWindowFocusChanged(hasFocus);

        if(mGLSurfaceView != null)
        {
            mGLSurfaceView.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Open a resource from the expansion file if one is loaded, else from the assets.
     *
     * @param filename of resource
     * @return connection to resource
     * @throws IOException
     */
    public synchronized InputStream openReadAsset(final String filename) throws IOException
    {
        // As with getAssetFileDescriptor, an open expansion file takes every lookup, and the
        // assets are used only when none is open.
        if(expansionFile != null)
        {
            return expansionFile.getInputStream(filename);
        }
        return getAssets().open(filename);
    }

    /**
     * Queue event on GL thread
     * 
     * @param run
     */
    public void queueEventOnGL(Runnable run)
    {
        // The runnable runs later on the GL thread, not on the caller's thread.
        mGLSurfaceView.queueEvent(run);
    }

    /**
     * Initial setup of activity features. Sets flags and persistent features, then decides if activity is okay in the current orientation, and returns this decision.
     * 
     * @return true if the orientation matches the build.
     */
    protected boolean setParameters()
    {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Landscape is forced here, which getScreenSize and isOrientationOK rely on through the
        // landscape bit.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        return isOrientationOK();
    }

    /**
     * Show spinner
     * 
     */
    public void showTicker()
    {
        // The flag guards against adding the ticker twice, which would fail because a view can
        // have only one parent.
        if(!mTickerShown)
        {
            mCanvas.addView(mTicker);
            mTickerShown = true;
        }
    }
}
