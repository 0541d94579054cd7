/*
 * Loads the three music files into MusicPlayer and plays them one after another in a loop. update
 * starts the next track whenever playback is wanted, the current track has stopped and focus is
 * held. The flag named paused is the one that means playback is wanted: resumePlayback sets it and
 * pausePlayback clears it. focusLevel is 0 or 1 and gates every play call, and release unloads the
 * tracks and turns the focus callbacks into no-ops.
 */
package dk.torlatro.skeleton;

import dk.torlatro.engine.audio.MusicPlayer;

import java.util.Arrays;

public final class MusicManager {
    public static String[] trackFiles = {
        "audio_music_track_1.mp3",
        "audio_music_track_2.mp3",
        "audio_music_track_3.mp3"
    };

    public static int[] trackHandles;
    
    static boolean paused;
    static boolean locked;
    static int focusLevel;
    static boolean enabled;
    /**
     * Index into trackHandles, not trackFiles, or -1 before the first track starts.
     */
    static int currentTrack;
    static int volume;

    public static void init() {
        MusicPlayer.init();
        
        // A track that fails to load (-1) is left out, so every handle names a loaded slot.
        int[] handles = new int[trackFiles.length];
        int count = 0;
        for (int i = 0; i < trackFiles.length; i++) {
            int handle = MusicPlayer.load(trackFiles[i]);
            if (handle != -1) {
                handles[count++] = handle;
            }
        }
        // copyOf trims to the loaded count, so one failed file leaves two handles.
        trackHandles = Arrays.copyOf(handles, count);
        
        currentTrack = -1;
        volume = 32768;
        paused = false;
        focusLevel = 0;
        enabled = true;
    }

    /**
     * The new level reaches a playing track at once; otherwise it is kept and applied when update
     * starts the next track.
     */
    public static void setVolume(int level) {
        if (level != volume) {
            volume = level;
            
            if (currentTrack != -1 && MusicPlayer.isPlaying(trackHandles[currentTrack])) {
                MusicPlayer.setVolume(trackHandles[currentTrack], level);
            }
        }
    }

    public static void release() {
        for (int i = 0; i < trackHandles.length; i++) {
            MusicPlayer.unload(trackHandles[i]);
        }
        
        trackHandles = null;
        enabled = false;
    }

    public static void update() {
        boolean needsNextTrack = false;

        if (hasFocus()) {
            if (paused && !locked) {
                // With no track loaded the length is 0 and nothing is chosen, so the modulo below
                // never divides by zero.
                if (trackHandles.length > 0) {
                    if (currentTrack == -1 || (hasFocus() && currentTrack != -1 && !MusicPlayer.isPlaying(trackHandles[currentTrack]))) {
                        needsNextTrack = true;
                    }
                }
                
                if (needsNextTrack) {
                    if (currentTrack != -1) {
                        MusicPlayer.pause(trackHandles[currentTrack]);
                    }
                    
                    if (!locked) {
                        // Wraps around: with three handles, track 2 is followed by 0, and -1
                        // starts at 0.
                        currentTrack = (currentTrack + 1) % trackHandles.length;
                        MusicPlayer.setVolume(trackHandles[currentTrack], volume);
                        
                        if (hasFocus()) {
                            MusicPlayer.play(trackHandles[currentTrack]);
                        }
                    }
                }
            } else {
                // When playback is not wanted or is locked, a track that is still sounding is
                // paused.
                if (currentTrack != -1 && MusicPlayer.isPlaying(trackHandles[currentTrack])) {
                    MusicPlayer.pause(trackHandles[currentTrack]);
                }
            }
        }
    }

    public static void resumePlayback() {
        if (!paused) {
            if (currentTrack != -1 && !locked && hasFocus()) {
                MusicPlayer.play(trackHandles[currentTrack]);
            }
            
            paused = true;
        }
    }

    public static void pausePlayback() {
        if (paused) {
            if (currentTrack != -1 && hasFocus()) {
                MusicPlayer.pause(trackHandles[currentTrack]);
            }
            
            paused = false;
        }
    }

    /**
     * Reports the wanted state, not whether MusicPlayer is actually sounding.
     */
    public static boolean isPlaying() {
        return paused && !locked;
    }

    public static void onFocusLost() {
        if (enabled) {
            if (focusLevel == 0 && !locked && paused && currentTrack != -1) {
                MusicPlayer.pause(trackHandles[currentTrack]);
            }
            
            // Only steps from 0 to 1, and onFocusGained only from 1 to 0, so repeated losses need
            // just one gain to restore focus.
            if (focusLevel == 0) {
                focusLevel++;
            }
            
            GameLog.log(new LogEvent(65536L, "MusicMgr.onMusicLostFocus focusLevel:" + focusLevel, true));
        }
    }

    public static void onFocusGained() {
        if (enabled) {
            if (focusLevel == 1) {
                focusLevel--;
            }
            
            GameLog.log(new LogEvent(65536L, "MusicMgr.onMusicGainedFocus focusLevel:" + focusLevel, true));
            
            if (focusLevel == 0 && !locked && paused && currentTrack != -1) {
                MusicPlayer.play(trackHandles[currentTrack]);
            }
        }
    }

    private static boolean hasFocus() {
        return focusLevel == 0;
    }
}
