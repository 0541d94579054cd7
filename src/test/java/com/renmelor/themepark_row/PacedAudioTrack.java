package com.renmelor.themepark_row;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Every test's audio track (robolectric.properties): a write takes the buffer's play time at the
 * mixer's 22050 Hz stereo, as the device's blocking write does (Robolectric's returns at once and
 * the playback thread would spin a core), and keeps the loudest sample written (Robolectric leaves
 * the short writes empty).
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
  static volatile int peak;
  /** The writes of silence so far. */
  static volatile int silent;

  @Implementation
  protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
    int loudest = 0;
    for (int i = offset; i < offset + size; i++) {
      loudest = Math.max(loudest, Math.abs(data[i]));
    }
    if (loudest > peak) {
      peak = loudest;
    }
    if (loudest == 0) {
      silent++;
    }
    try {
      Thread.sleep(size * 1000L / 2 / 22050);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return size;
  }

  /** Waits (10 s at most) until two buffers of silence are written: the sounds started so far are out. */
  static void quiet() throws InterruptedException {
    int from = silent;
    for (int i = 0; i < 1000 && silent < from + 2; i++) {
      Thread.sleep(10);
    }
  }
}
