/*
 * Wraps the native PMAudioAPI for sound effects and streams its mixed 16-bit stereo output into
 * one AudioTrack, all through static state. init must run first: it sizes the shared sample
 * buffer, creates the track, initializes PMAudioAPI and starts a PlaybackThread. That thread keeps
 * calling fillBuffer, which mixes into the buffer and writes it to the track. pauseAll and
 * resumeAll first park or release that thread and then pause or resume the track, and destroy
 * stops the thread before it releases the track.
 */
package dk.torlatro.engine.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;

import dk.torlatro.android.PMAudioAPI;
import dk.torlatro.android.PMOS;
import dk.torlatro.skeleton.Dimens;

public final class AudioManager {
    private static short[] buffer;
    private static AudioTrack track;
    /**
     * When this is false, play returns -1 without calling PMAudioAPI; no other method checks it.
     */
    private static boolean enabled = true;
    /**
     * The first fillBuffer after init sets this and destroy clears it, so track.play is called
     * from fillBuffer only once per track.
     */
    private static boolean started = false;
    public static PlaybackThread thread;

    public static int play(int sfxId, int loops) {
        if (!enabled) return -1;
        return PMAudioAPI.Play((short)sfxId, loops);
    }

    public static void pauseAll() {
        if (thread != null) {
            // The thread is parked before the track is paused, so no fillBuffer write runs during
            // the pause.
            thread.pauseAndWait();
        }
        if (track != null) {
            track.pause();
        }
    }

    public static boolean load(int sfxId) {
        return PMAudioAPI.Load((short)sfxId);
    }

    public static void resumeAll() {
        if (thread != null) {
            thread.resumeAndWait();
        }
        if (track != null) {
            track.play();
        }
    }

    public static void unload(int sfxId) {
        PMAudioAPI.Unload((short)sfxId);
    }

    public static boolean setVolume(int channel, int volume) {
        return PMAudioAPI.SetVolume(channel, volume);
    }

    public static boolean init() {
        // Below API level 5 the older stereo constant is used instead.
        int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        if (PMOS.API_LEVEL < 5) {
            channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        }
        int sampleRate = 22050;
        // The result is in bytes.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize counts bytes and each sample is a 16-bit short, so halving gives the
        // sample count: 4096 bytes gives 2048 shorts.
        buffer = new short[minBufferSize >> 1];
        // In stream mode audio is pushed through write().
        track = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
        PMAudioAPI.Initialize(Dimens.audioPackName, minBufferSize);
        thread = new PlaybackThread();
        thread.start();
        return true;
    }

    public static boolean stop(int sfxId) {
        return PMAudioAPI.Stop(sfxId);
    }

    public static void destroy() {
        // The thread must stop before the track is released, or a running fillBuffer could write
        // to a released track.
        thread.stopAndWait();
        track.release();
        track = null;
        started = false;
        PMAudioAPI.Destroy();
    }

    public static boolean stopAllOf(int sfxId) {
        return PMAudioAPI.StopAllOf((short)sfxId);
    }

    public static int getState(int channel) {
        return PMAudioAPI.GetState(channel);
    }

    public static boolean update() {
        PMAudioAPI.End();
        PMAudioAPI.Update();
        return PMAudioAPI.Begin();
    }

    /**
     * Runs on the PlaybackThread and requires init to have set buffer and track.
     */
    public static void fillBuffer() {
        PMAudioAPI.UpdateAsync(buffer);
        track.write(buffer, 0, buffer.length);
        // Playback starts once, after the first buffer is queued.
        if (!started && track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.play();
            started = true;
        }
    }

    public static boolean isPlayingAnyOf(int sfxId) {
        return PMAudioAPI.IsPlayingAnyOf((short)sfxId);
    }

    public static void stopAll() {
        PMAudioAPI.StopAll();
    }
}
