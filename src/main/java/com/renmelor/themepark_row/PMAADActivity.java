/*
 * Keeps the game from starting until its expansion file has been downloaded and CRC-checked. On
 * launch it jumps straight to PMGameActivity when a stored flag says the running version was
 * verified; otherwise it asks the user to confirm and then drives the downloader service. Download
 * progress and state arrive through the IDownloaderClient callbacks via the stub created in
 * onCreate, connected in onResume and disconnected in onStop, while the buttons send pause,
 * continue and abort requests back through mRemoteService. Once the service reports completion, or
 * no download is needed, verifyDownload recomputes every entry's CRC32 on a background task and
 * either records success and launches the game or deletes the file and offers a retry.
 * Confirmation and verification are kept in private preferences keyed to the running version code,
 * so a new version code resets them.
 */
package com.renmelor.themepark_row;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import dk.torlatro.android.PMActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.CRC32;

public class PMAADActivity extends Activity implements
IDownloaderClient
{
    public static String LOG_TAG = "PMAADActivity";

    /**
     * Last downloader state seen; it starts at 0, onDownloadStateChanged ignores a repeat of the
     * same value, and the OK and pause buttons branch on it.
     */
    int mState;

    /**
     * Weight of each new speed sample in the moving average of verification speed; with 0.005, a
     * 100 bytes/ms average and a 200 bytes/ms sample give 0.005*200 + 0.995*100 = 100.5.
     */
    private static final float SMOOTHING_FACTOR = 0.005f;

    /**
     * Name of the private preferences file; each of the three keys below holds the version code
     * for which that step was done.
     */
    private static final String PREF_KEY = "PMAADActivity";
    private static final String DOWNLOAD_ATTEMPTED = "download_attempted";
    private static final String DOWNLOAD_VERIFIED = "download_verified";
    private static final String DOWNLOAD_CONFIRMED = "download_confirmed";

    TextView mProgressText;
    TextView mProgressTextSmall;

    TextView mMessageText;

    ProgressBar mProgressBar;

    Button mPause, mOK, mCancel;

    /**
     * Set in onDestroy; the verification loop checks it after each chunk and stops with
     * VERIFICATION_CANCELLED.
     */
    boolean mCancelValidation;

    /**
     * Client side of the downloader connection; it stays null when onCreate finds the download
     * already verified, which is why onResume and onStop check it.
     */
    private IStub mDownloaderClientStub;

    /**
     * Proxy to the download service, null until onServiceConnected, so the button handlers check
     * it before use.
     */
    IDownloaderService mRemoteService;

    View mMessageView, mProgressView;

    /**
     * Set when a CRC check fails, turning the OK button into a restart of this activity.
     */
    boolean verificationFailed;

    /**
     * True from onPreExecute to onPostExecute; it blocks a second verification and the back key.
     */
    boolean isVerifying;

    boolean finishOnCancel;

    /**
     * Tracks which of the message and progress panels is visible, so showMessage and hideMessage
     * change visibility only on a real switch.
     */
    boolean mShowingMessage;

    /**
     * Set in onDestroy so late verification results neither start another check nor touch the UI.
     */
    boolean activityFinished;

    /**
     * Result codes returned by the verification task and switched on in onPostExecute.
     */
    private static final int VERIFICATION_SUCCESS = 0;
    private static final int VERIFICATION_FAILED = 1;
    private static final int VERIFICATION_CANCELLED = 2;

    /**
     * Counts as attempted only when the stored value equals the running version code; the default
     * 0 fails that match for any positive version code.
     */
    public static boolean hasAttemptedDownload(Context context)
    {
        Log.v(LOG_TAG, "Has attempted download");
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return settings.getInt(DOWNLOAD_ATTEMPTED, 0) == PMActivity.instance.getVersionCode();
    }

    public static boolean hasVerifiedDownload(Context context)
    {
        // Any exception, including one from reading the version code, is reported as not verified,
        // so the activity falls back to the download path.
        try
        {
            SharedPreferences settings = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
            
            return settings.getInt(DOWNLOAD_VERIFIED, 0) == PMActivity.instance.getVersionCode();
        } catch (Exception e)
        {
            return false;
        }
        
    }

    public static boolean hasConfirmedDownload(Context context)
    {
        // Failure to read the flag counts as not confirmed, which makes onCreate ask the user
        // again.
        try
        {
            SharedPreferences settings = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
            return settings.getInt(DOWNLOAD_CONFIRMED, 0) == PMActivity.instance.getVersionCode();
        } catch( Exception e )
        {
            return false;
        }
    }

    public static void setDownloadAttempted(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor outeditor = settings.edit();
        outeditor.putInt(DOWNLOAD_ATTEMPTED, PMActivity.instance.getVersionCode());
        // commit writes synchronously, so a read right after this call already sees the new value.
        outeditor.commit();
    }

    public static void setDownloadVerified(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor outeditor = settings.edit();
        outeditor.putInt(DOWNLOAD_VERIFIED, PMActivity.instance.getVersionCode());
        outeditor.commit();
    }

    public static void setDownloadConfirmed(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor outeditor = settings.edit();
        outeditor.putInt(DOWNLOAD_CONFIRMED, PMActivity.instance.getVersionCode());
        outeditor.commit();
    }

    public static void clearDownloadVerified(Context context)
    {
        Log.v(LOG_TAG, "Clear download verified");
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor outeditor = settings.edit();
        // Removing the key makes hasVerifiedDownload read the default 0, which forces verification
        // on the next launch.
        outeditor.remove(DOWNLOAD_VERIFIED);
        outeditor.commit();
    }

    /**
     * Expansion files live under <external storage>/Android/obb/<package name>/.
     */
    private static final String EXP_PATH = "/Android/obb/";

    /**
     * Deletes every file in the expansion folder whose name does not start with the current main
     * file name; with version 12 it keeps main.12.<package>.obb and removes, for example,
     * main.11.<package>.obb and any patch file.
     */
    private void deleteOldExpansionFiles()
    {
        File filedir = new File(Environment.getExternalStorageDirectory()
                .toString() + EXP_PATH + getPackageName());

        String mainFileName = "main." + PMActivity.instance.getVersionCode() + "." + getPackageName() + ".obb";

        File[] expansionFiles = filedir.listFiles();
        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // deleted.
        if (expansionFiles != null)
        {
            for (File expFile : expansionFiles)
            {
                String fileName = expFile.getName();
                if (!fileName.startsWith(mainFileName))
                {
                    Log.v(LOG_TAG, "Deleting existing file: " + fileName);
                    expFile.delete();
                }
            }
        }
    }

    /**
     * Builds the expected main file path for versionCode, so 12 gives
     * <external>/Android/obb/<package>/main.12.<package>.obb. It returns null when external
     * storage is not mounted, the folder is missing or versionCode is not positive, and it does
     * not check that the file itself exists.
     */
    public static File getMainFile(Context context, int versionCode)
    {
        String packageName = context.getPackageName();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // Build the full path to the app's expansion files
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + EXP_PATH + packageName);

            // Check that expansion file path exists
            if (expPath.exists())
            {
                if (versionCode > 0)
                {
                    // Build the Expansion file names
                    String main = expPath + File.separator + "main." + versionCode
                            + "." + packageName + ".obb";

                    // Get the Expansion file paths
                    File mainFile = new File(main);
                    return mainFile;
                }
            }
        }

        return null;
    }

    /**
     * Inflates the downloader layout and wires the three buttons; it must run before any callback
     * touches the views, which is why onCreate calls it before anything else can reach them.
     */
    private void setupUI()
    {
        setContentView(R.layout.game_downloader_ui);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressText = (TextView) findViewById(R.id.progressAsFraction);
        mProgressTextSmall = (TextView) findViewById(R.id.progressAsPercentage);

        mMessageText = (TextView) findViewById(R.id.messsageText);
        mMessageView = findViewById(R.id.messsageView);

        mProgressView = findViewById(R.id.progressView);

        mPause = (Button) findViewById(R.id.paintBucket1);
        mOK = (Button) findViewById(R.id.okRetry);
        mCancel = (Button) findViewById(R.id.cancelExit);
        mOK.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The first press only records consent and falls through to startDownload; later
                // presses retry in a way that depends on the current situation.
                if (!hasConfirmedDownload(PMAADActivity.this))
                {
                    setDownloadConfirmed(PMAADActivity.this);
                } else
                {
                    // After a failed CRC check the whole activity restarts, which re-runs onCreate
                    // and, since consent is stored, startDownload.
                    if (verificationFailed)
                    {
                        finish();
                        startActivity(new Intent(PMAADActivity.this,
                                PMAADActivity.class));
                        return;
                    } else if (mRemoteService != null)
                    {
                        // In states 8 and 9 the flag 1 is passed to the service before it is asked
                        // to continue.
                        if (mState == 9
                                || mState == 8)
                        {
                            mRemoteService.setDownloadFlags(1);
                        }
                        mRemoteService.requestContinueDownload();
                        return;
                    }
                }
                // Reached on first consent, or when the service is not connected yet.
                startDownload();
            }
        });

        mPause.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (mRemoteService != null)
                {
                    // State 7 is the one in which onDownloadStateChanged relabels this button to
                    // resume, so a press here continues; in any other state the press pauses.
                    if (7 == mState)
                    {
                        mRemoteService.requestContinueDownload();
                        mPause.setText(R.string.text_button_pause);
                    } else
                    {
                        mRemoteService.requestPauseDownload();
                    }
                }
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (mRemoteService != null)
                {
                    // Abort is sent only if the service is bound; the activity finishes either
                    // way.
                    mRemoteService.requestAbortDownload();
                }
                finish();
            }
        });
    }

    /**
     * Clears stale expansion files, then asks the downloader library whether a download is needed;
     * if none is, the file already present goes straight to verification.
     */
    final void startDownload()
    {
        deleteOldExpansionFiles();
        try
        {
            // Build an Intent to start this activity from the Notification
            Intent notifierIntent = new Intent(this, PMAADActivity.class);
            // The pending intent lets the service's notification bring this activity back;
            // CLEAR_TOP removes activities above an existing instance instead of stacking a new
            // one.
            notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    notifierIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Start the download service (if required)
            int startResult = DownloaderClientMarshaller
                    .startDownloadServiceIfRequired(this,
                            pendingIntent,
                            PMDownloaderService.class);

            // A non-zero result means a download is needed
            if (startResult != 0)
            {

                // Nothing more happens here; progress and state reach this activity later through
                // the stub callbacks.
                Log.v(LOG_TAG, "Should start downloading!");

            } else
            {
                // Files are already present, verify them
                Log.v(LOG_TAG, "No download required!");
                verifyDownload();
            }

        } catch (PackageManager.NameNotFoundException e)
        {
            // Without its own package info nothing is started, and the UI stays as it was.
            Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
            e.printStackTrace();
        }
    }
    

    /**
     * Switches from the message panel back to the progress panel; it does nothing if no message is
     * showing.
     */
    public void hideMessage()
    {
        if (mShowingMessage)
        {
            mMessageView.setVisibility(View.GONE);

            mProgressView.setVisibility(View.VISIBLE);

            mShowingMessage = false;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Disable back handler during verification
        if (!isVerifying)
            super.onBackPressed();
    }

    /* Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("PMAADActivity", "onCreateCalled.");

        getIntent();
        // The title removal must be requested before setupUI calls setContentView, otherwise the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, 
                             WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        
        setupUI();

        // A version that is already verified goes straight to the game without creating the
        // downloader stub.
        if (hasVerifiedDownload(this))
        {
            startActivity(new Intent(this, PMGameActivity.class));
            finish();
        } else
        {
            // The stub must exist before onResume so it can connect to PMDownloaderService and
            // receive callbacks.
            mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
                    PMDownloaderService.class);

            if (hasConfirmedDownload(this))
            {
                startDownload();
            } else
            {
                // The first run for this version asks for consent; the size is formatted with two
                // decimals in the US locale, giving 208.21MB whatever the device locale.
                showMessage(
                        getString(R.string.text_download_question,
                                String.format(Locale.US, "%.2f", 208.21048736572266) + "MB"),
                        R.string.text_continue,
                        R.string.text_button_cancel);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.v(LOG_TAG, "onDestroy()");
        // Both flags stop a running verification and keep its result from restarting the game or
        // touching the views.
        mCancelValidation = true;
        activityFinished = true;
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress)
    {
        // Both values are shifted right by 8, which divides them by 256, so byte counts fit the
        // int range of the bar; 300,000,000 bytes becomes 1,171,875.
        mProgressBar.setMax((int) (progress.mOverallTotal >> 8));
        mProgressBar.setProgress((int) (progress.mOverallProgress >> 8));
        mProgressTextSmall.setText(Helpers.getDownloadProgressPercent(
                progress.mOverallProgress,
                progress.mOverallTotal));
    }

    @Override
    public void onDownloadStateChanged(int newState)
    {
        // Repeated reports of the same state are ignored, so the views and follow-up actions run
        // once per change.
        if (mState != newState)
        {
            mState = newState;

            mProgressText.setText(Helpers
                    .getDownloaderStringResourceIDFromState(newState));

            // The bar stays indeterminate unless a case below has a known amount to show.
            boolean indeterminate = true;
            switch (newState)
            {
                case 1:
                    hideMessage();
                    break;
                case 2:
                case 3:
                    hideMessage();
                    break;
                case 4:
                    hideMessage();
                    indeterminate = false;
                    break;
                case 5:
                {
                    // In state 5 the bar is filled and verification starts after 100 ms; the early
                    // return skips the indeterminate update below, since verification sets up the
                    // bar itself.
                    mProgressBar.setMax(1);
                    mProgressBar.setProgress(1);
                    hideMessage();
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            verifyDownload();
                        }
                    }, 100);
                    return;
                }
                case 7:
                    // The pause button becomes resume; its click handler checks for this same
                    // state.
                    mPause.setText(R.string.text_button_resume);
                    hideMessage();
                    indeterminate = false;
                    break;
                case 8:
                case 9:
                    // In states 8 and 9, pressing OK on this message makes the OK handler set
                    // download flag 1 and continue.
                    showMessage(
                            getString(2131099732),
                            2131099727,
                            R.string.text_button_cancel);
                    indeterminate = false;
                    break;
                case 12:
                case 14:
                    // These states show the library's text for the state and offer retry, which
                    // the OK handler turns into a continue request to the service.
                    showMessage(
                            getString(Helpers
                                    .getDownloaderStringResourceIDFromState(newState)),
                            R.string.text_button_retry,
                            R.string.text_button_cancel);
                    indeterminate = false;
                    break;
                case 15:
                case 16:
                case 19:
                    showMessage(
                            getString(Helpers
                                    .getDownloaderStringResourceIDFromState(newState)),
                            R.string.text_button_retry,
                            R.string.text_button_cancel);
                    indeterminate = false;
                    break;
                case 18:
                    // State 18 finishes the activity only when finishOnCancel is set; otherwise
                    // the screen stays as it is.
                    if (finishOnCancel)
                    {
                        finish();
                    }
                    return;
                default:
                    hideMessage();
                    break;
            }
            mProgressBar.setIndeterminate(indeterminate);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The default handling runs first; a long press of the menu key is then reported as
        // consumed.
        boolean ret = super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            if (event.isLongPress())
            {
                return true;
            }
        }

        return ret;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d("PMAADActivity", "onPauseCalled.");
    }

    @Override
    protected void onResume()
    {
        // Connecting here and disconnecting in onStop ties the service callbacks to the time the
        // activity is visible.
        if (mDownloaderClientStub != null)
        {
            mDownloaderClientStub.connect(this);
        }
        super.onResume();
        Log.d("PMAADActivity", "onResumeCalled.");
    }

    @Override
    public void onServiceConnected(Messenger m)
    {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Hands the service this client's messenger so state and progress updates are sent here.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
        Log.v(LOG_TAG, "onServiceConnected!");
    }

    @Override
    protected void onStop()
    {
        if (mDownloaderClientStub != null)
        {
            mDownloaderClientStub.disconnect(this);
        }
        Log.v(LOG_TAG, "onStop()");
        super.onStop();
    }

    public void showMessage(String message, int okText, int cancelText)
    {
        // The panels are swapped only on the first call; later calls just replace the text and
        // button labels.
        if (!mShowingMessage)
        {
            mMessageView.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);

            mShowingMessage = true;
        }
        mMessageText.setText(message);
        mOK.setText(okText);
        mCancel.setText(cancelText);
    }

    public void verifyDownload()
    {
        // Skips when the activity is gone or a check is running; isVerifying is set in
        // onPreExecute on the main thread, before the background work begins.
        if (!activityFinished && !isVerifying)
        {
            new AsyncTask<Object, DownloadProgressInfo, Integer>()
                    
            {
                @Override
                protected Integer doInBackground(
                        Object... params)
                {
                    // Resolves the main expansion file name for the running version and then its
                    // full path on storage.
                    String fileName = Helpers.getExpansionAPKFileName(
                            PMAADActivity.this,
                            true,
                            PMActivity.instance.getVersionCode());

                    fileName = Helpers.generateSaveFileName(PMAADActivity.this, fileName);

                    ZipResourceFile zrf;
                    // Entries are read in chunks of 256 KiB.
                    byte[] buf = new byte[1024 * 256];
                    long totalBytes = 0;

                    File file = new File(fileName);

                    // A missing file counts as a failure, which leads to the delete attempt and
                    // the retry message.
                    if (!file.exists())
                    {
                        return VERIFICATION_FAILED;
                    }

                    try
                    {
                        zrf = new ZipResourceFile(fileName);
                        ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();

                        // Calculate at first how much...
                        for (ZipResourceFile.ZipEntryRO entry : entries)
                        {
                            totalBytes += entry.mUncompressedLength;
                        }

                        // Speed is in bytes per millisecond, because times come from uptimeMillis.
                        float averageVerifySpeed = 0;
                        long bytesRemaining = totalBytes;
                        for (ZipResourceFile.ZipEntryRO entry : entries)
                        {
                            // Entries whose stored CRC is -1 are skipped.
                            if (-1 != entry.mCRC32)
                            {
                                long length = entry.mUncompressedLength;
                                CRC32 crc = new CRC32();
                                DataInputStream dis = null;
                                try
                                {
                                    dis = new DataInputStream(
                                            zrf.getInputStream(entry.mFileName));

                                    long startTime = SystemClock.uptimeMillis();
                                    while (length > 0)
                                    {
                                        // Reads min(length, 256 KiB); a 600,000-byte entry is read
                                        // as 262,144, 262,144 and 75,712 bytes.
                                        int seek = (int) (length > buf.length ? buf.length
                                                : length);

                                        dis.readFully(buf, 0, seek);
                                        crc.update(buf, 0, seek);
                                        length -= seek;

                                        long currentTime = SystemClock.uptimeMillis();
                                        long timePassed = currentTime
                                                - startTime;
                                        // A chunk read within the same millisecond gives no speed
                                        // sample and no progress update.
                                        if (timePassed > 0)
                                        {
                                            float currentSpeedSample = (float) seek
                                                    / timePassed;
                                            // The first sample seeds the average; after that each
                                            // sample is smoothed in with SMOOTHING_FACTOR.
                                            if (0 != averageVerifySpeed)
                                            {
                                                averageVerifySpeed = SMOOTHING_FACTOR
                                                        * currentSpeedSample
                                                        + (1 - SMOOTHING_FACTOR)
                                                        * averageVerifySpeed;
                                            } else
                                            {
                                                averageVerifySpeed = currentSpeedSample;
                                            }
                                            bytesRemaining -= seek;
                                            // Remaining time in ms: 1,000,000 bytes left at 100
                                            // bytes/ms gives 10,000.
                                            long timeRemaining = (long) (bytesRemaining / averageVerifySpeed);
                                            DownloadProgressInfo dpi = new DownloadProgressInfo(
                                                    totalBytes,
                                                    totalBytes - bytesRemaining,
                                                    timeRemaining,
                                                    averageVerifySpeed);
                                            // publishProgress delivers this to onProgressUpdate on
                                            // the main thread.
                                            publishProgress(dpi);
                                        }

                                        // Checked once per chunk, so a cancel from onDestroy takes
                                        // effect within one chunk.
                                        if (mCancelValidation)
                                        {
                                            return VERIFICATION_CANCELLED;
                                        }
                                        
                                        // Each speed sample covers only the latest chunk, not the
                                        // time since the entry started.
                                        startTime = currentTime;
                                    }

                                    // A single mismatch fails the whole file.
                                    if (crc.getValue() != entry.mCRC32)
                                    {
                                        Log.e("LVLDL",
                                                "CRC does not match for entry: "
                                                        + entry.mFileName);
                                        Log.e("LVLDL",
                                                "In file: "
                                                        + entry.getZipFileName());
                                        return VERIFICATION_FAILED;
                                    }

                                } finally
                                {
                                    // Closes the entry stream on every exit, including the cancel
                                    // and mismatch returns.
                                    if (null != dis)
                                    {
                                        dis.close();
                                    }
                                }
                            }
                        }
                        // The final update shows the bar full with zero time left.
                        publishProgress(new DownloadProgressInfo(totalBytes,
                                totalBytes, 0, averageVerifySpeed));
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        // Any read or zip error counts as a failed verification.
                        return VERIFICATION_FAILED;
                    }

                    return VERIFICATION_SUCCESS;
                }

                protected void onPostExecute(Integer result)
                {
                    // Cleared first so that a later verifyDownload call can run again.
                    isVerifying = false;
                    
                    switch (result)
                    {
                        case VERIFICATION_SUCCESS:
                            Log.v(LOG_TAG, "Verification success...");
                            // Stored before the game starts, so the next launch goes straight to
                            // the game.
                            setDownloadVerified(PMAADActivity.this);
                            if (!activityFinished)
                            {
                                // After a 1 s delay the activity finishes and PMGameActivity
                                // starts.
                                new Handler().postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        finish();
                                        startActivity(new Intent(
                                                PMAADActivity.this,
                                                PMGameActivity.class));
                                    }
                                }, 1000);
                            } else
                            {
                                return;
                            }

                            break;
                        case VERIFICATION_CANCELLED:
                            Log.v(LOG_TAG, "Verification cancelled...");
                            // Brings back the pause button that onPreExecute hid.
                            mPause.setVisibility(View.VISIBLE);
                            break;
                        case VERIFICATION_FAILED:
                        {
                            Log.v(LOG_TAG, "Verification failed...");

                            File mainFile = getMainFile(
                                    PMAADActivity.this,
                                    PMActivity.instance
                                    .getVersionCode());
                            
                            if (mainFile != null)
                            {
                                Log.v(LOG_TAG, "Delete main file...");
                                // Once the main file is deleted, the next startDownload has to
                                // fetch it again.
                                mainFile.delete();
                            }

                            if (!activityFinished)
                            {
                                // With this set, the retry button restarts the activity.
                                verificationFailed = true;
                                showMessage(
                                        getString(R.string.text_validation_failed),
                                        R.string.text_button_retry,
                                        R.string.text_button_cancel);
                                mPause.setVisibility(View.VISIBLE);
                            } else
                            {
                                return;
                            }

                            break;
                        }
                    }
                    super.onPostExecute(result);
                }

                @Override
                protected void onPreExecute()
                {
                    // Resets the bar to 0 of 1 until the first progress update replaces its range.
                    mProgressText
                    .setText(R.string.text_verification_progress);
                    mProgressBar.setMax(1);
                    mProgressBar.setProgress(0);
                    mProgressBar.setIndeterminate(false);
                    mPause.setVisibility(View.GONE);
                    isVerifying = true;

                    super.onPreExecute();
                }

                @Override
                protected void onProgressUpdate(
                        DownloadProgressInfo... values)
                {
                    super.onProgressUpdate(values);
                    // Progress values are drawn through the same method the downloader callbacks
                    // use.
                    for( DownloadProgressInfo s : values )
                    {
                        onDownloadProgress(s);
                    }
                }
            }.execute(new Object());
        }
    }
}
