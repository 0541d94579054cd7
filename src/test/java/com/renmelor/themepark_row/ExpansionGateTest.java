/*
 * Robolectric drives the expansion-file gate here: the download screen, the downloader service and
 * the two receivers. Before each test, external storage is marked mounted and async tasks run
 * inline, so a click's background work finishes by the next idle of the paused main looper.
 * writeObb builds a zip in memory and puts it at the path from getMainFile, giving tests either a
 * matching file or one with a damaged stored entry. The verified flag outlives a screen instance,
 * so a test that reopens the screen clears it first.
 */
package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The expansion-file gate: consent, download (refused as unlicensed), verification, receivers. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionGateTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * DATA goes into a stored, uncompressed entry, so its bytes appear verbatim in the zip, where
   * the corrupting search finds them.
   */
  private static final byte[] DATA = "pack data stored in the expansion file".getBytes();

  @Before
  public void launchedGame() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Running every AsyncTask on the calling thread leaves only main-looper posts pending, which
    // idle() then settles.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // PMGameActivity sets the instance before it hands over to the download screen
    PMActivity.instance = Robolectric.buildActivity(PMGameActivity.class).get();
  }

  @After
  public void notShuttingDown() {
    // The shutdown test sets this static flag to true, and without this reset it would carry into
    // every later test in the same process.
    PMActivity.shuttingDown = false;
  }

  private static void idle() {
    // Runs the looper's tasks that are due now without moving the clock; delayed posts need
    // idleFor.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String text(PMAADActivity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /** Writes the main obb where the game looks for it; corrupt flips a byte of the stored entry. */
  private File writeObb(boolean corrupt) throws Exception {
    // FileOutputStream fails when the parent folder is missing, so the obb folder is created
    // first.
    new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName()).mkdirs();
    File obb = PMAADActivity.getMainFile(app, PMActivity.instance.getVersionCode());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      ZipEntry stored = new ZipEntry("0.bfc");
      stored.setMethod(ZipEntry.STORED);
      // ZipOutputStream throws for a STORED entry whose size and CRC are not set before
      // putNextEntry.
      stored.setSize(DATA.length);
      CRC32 crc = new CRC32();
      crc.update(DATA);
      stored.setCrc(crc.getValue());
      zip.putNextEntry(stored);
      zip.write(DATA);
      // This entry keeps the default DEFLATED method, so its 300000 zero bytes compress to very
      // little.
      zip.putNextEntry(new ZipEntry("audio_music_track_1.mp3"));
      zip.write(new byte[300000]);
    }
    byte[] file = bytes.toByteArray();
    if (corrupt) {
      // ISO-8859-1 maps each byte to one char, so the string index is the byte index. The first
      // match is the stored data, since no entry name contains that text, and flipping its low bit
      // breaks the CRC set above.
      file[new String(file, "ISO-8859-1").indexOf("pack data")] ^= 1;
    }
    try (FileOutputStream out = new FileOutputStream(obb)) {
      out.write(file);
    }
    return obb;
  }

  @Test
  public void consentThenDownloadIsRefusedAsUnlicensed() {
    PMAADActivity a = Robolectric.buildActivity(PMAADActivity.class).setup().get();
    idle();
    assertEquals(a.getString(R.string.text_download_question, "208.21MB"), text(a, R.id.messsageText));
    assertEquals(a.getString(R.string.text_continue), text(a, R.id.okRetry));
    assertEquals(View.VISIBLE, a.findViewById(R.id.messsageView).getVisibility());

    a.findViewById(R.id.okRetry).performClick();
    // getNextStartedService removes the intent it returns, so the later check sees only the start
    // caused by Retry.
    Intent start = shadowOf(app).getNextStartedService();
    assertEquals(PMDownloaderService.class.getName(), start.getComponent().getClassName());
    // the service runs, is refused by the licence check, stops itself and is destroyed
    Robolectric.buildService(PMDownloaderService.class, start).create().startCommand(0, 1).destroy();
    idle();

    assertEquals(a.getString(R.string.state_failed_unlicensed), text(a, R.id.messsageText));
    assertEquals(View.VISIBLE, a.findViewById(R.id.messsageView).getVisibility());
    assertEquals(a.getString(R.string.text_button_retry), text(a, R.id.okRetry));
    assertEquals(a.getString(R.string.text_button_cancel), text(a, R.id.cancelExit));
    // Retry asks the service to try again
    a.findViewById(R.id.okRetry).performClick();
    idle();
    assertEquals(PMDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void presentObbIsVerifiedEntryByEntry() throws Exception {
    writeObb(false);
    PMAADActivity a = Robolectric.buildActivity(PMAADActivity.class).setup().get();
    idle();
    a.findViewById(R.id.okRetry).performClick();
    idle();
    // Advancing the clock one second runs delayed posts, such as the launch of the game activity.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(PMGameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    assertTrue(PMAADActivity.hasVerifiedDownload(app));

    // consent was given above, so the screen checks the file as soon as it opens
    File obb = writeObb(true);
    // Clearing the flag makes the next screen verify the damaged file instead of trusting the
    // earlier success.
    PMAADActivity.clearDownloadVerified(app);
    a = Robolectric.buildActivity(PMAADActivity.class).setup().get();
    idle();
    assertEquals(a.getString(R.string.text_validation_failed), text(a, R.id.messsageText));
    assertEquals(a.getString(R.string.text_button_retry), text(a, R.id.okRetry));
    assertFalse(PMAADActivity.hasVerifiedDownload(app));
    // the bad file is deleted so that the next attempt downloads it again, and Retry starts over
    assertFalse(obb.exists());
    a.findViewById(R.id.okRetry).performClick();
    // Retry after a failed check reopens the gate screen rather than starting the service.
    assertEquals(PMAADActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void shutdownBroadcastMarksShuttingDown() {
    app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
    idle();
    assertTrue(PMActivity.shuttingDown);
  }

  @Test
  public void alarmRestartsTheDownloadOnlyWhileTheObbIsMissing() throws Exception {
    new PMAADAlarmReceiver().onReceive(app, new Intent());
    assertEquals(PMDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

    writeObb(false);
    new PMAADAlarmReceiver().onReceive(app, new Intent());
    // getNextStartedService returns null when nothing was started, so the alarm with the file
    // present started nothing.
    assertNull(shadowOf(app).getNextStartedService());
  }
}
