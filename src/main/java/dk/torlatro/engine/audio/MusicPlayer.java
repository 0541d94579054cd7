/*
 * Keeps up to eight MediaPlayer slots for music loaded from asset file descriptors, and later
 * calls address a track by the slot number that load returns. init must run first; until it
 * allocates the arrays, most calls only log, setVolume does nothing and isPlaying returns false.
 * pauseAll records in wasPlaying which slots were playing and pauses them, and resumeAll restarts
 * only those slots; both also pass focus changes to MusicManager. All logging goes through
 * logMessage, which adds a "PMMusic: " prefix.
 */
package dk.torlatro.engine.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import dk.torlatro.android.PMActivity;
import dk.torlatro.skeleton.MusicManager;
import dk.torlatro.skeleton.quest.Logger;

import java.io.IOException;

public final class MusicPlayer {
    /**
     * Enables the extra per-slot log lines in play, pauseAll and unload.
     */
    private static boolean verbose = true;
    /**
     * Null until init. After init it has eight entries, and a null entry marks a free slot.
     */
    static MediaPlayer[] players = null;
    /**
     * Runs parallel to players: pauseAll fills it and resumeAll reads it.
     */
    static boolean[] wasPlaying = null;
    /**
     * When this is true, messages logged with goHigh set also flush the Logger.
     */
    private static boolean debug = false;

    /**
     * Returns a slot index from 0 to 7. It returns -1 when init has not run, when all eight slots
     * are taken, or when the asset could not be opened.
     */
    public static int load(String filename) {
        return MusicPlayer.loadSound(filename, 0);
    }

    private static int loadSound(String filename, int id) {
        MusicPlayer.logMessage(true, "load...");
        if (players != null) {
            // Only the first free slot is tried, because the loop returns from inside that branch
            // whether or not loading succeeds.
            for (int slot = 0; slot < 8; slot++) {
                if (players[slot] == null) {
                    // Keeps only the text after the last '/', so "music/Theme.ogg" becomes
                    // "Theme.ogg", which is then lowercased for the asset lookup. A name with no
                    // '/' gives lastIndexOf -1, so the whole name is kept.
                    String alias = filename.substring(filename.lastIndexOf('/') + 1, filename.length());
                    MusicPlayer.logMessage(false, filename + " : " + alias);
                    AssetFileDescriptor fd = null;
                    try {
                        fd = PMActivity.instance.getAssetFileDescriptor(alias.toLowerCase());
                        players[slot] = new MediaPlayer();
                        // On error the player is reset; with no data source left its prepare fails
                        // and is only logged, so the slot stays silent. Returning false means the
                        // error is not reported as handled.
                        players[slot].setOnErrorListener(new MediaPlayer.OnErrorListener(){

                            @Override
                            public final boolean onError(MediaPlayer mp, int what, int extra) {
                                MusicPlayer.logError("media player error what: " + what + "  extra: " + extra);
                                mp.reset();
                                try {
                                    mp.prepare();
                                }
                                catch (IOException e) {
                                    MusicPlayer.logError("Could not prepare media player");
                                }
                                catch (IllegalStateException e) {
                                    MusicPlayer.logError("Could not prepare media player");
                                }
                                return false;
                            }
                        });
                        // The start offset and length limit the player to this entry inside the
                        // asset file.
                        players[slot].setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    }
                    catch (IllegalStateException e) {
                        MusicPlayer.logMessage(false, "IllegalStateException: " + e.getMessage());
                        // Each setup failure releases the half-built player and leaves the slot
                        // null, so the check below returns -1.
                        MusicPlayer.releaseSlot(slot);
                    }
                    catch (IOException e) {
                        MusicPlayer.logMessage(false, "IOException: " + e.getMessage());
                        MusicPlayer.releaseSlot(slot);
                    }
                    catch (IllegalArgumentException e) {
                        MusicPlayer.logMessage(false, "IllegalArgumentException: " + e.getMessage());
                        MusicPlayer.releaseSlot(slot);
                    }
                    catch (SecurityException e) {
                        MusicPlayer.logMessage(false, "SecurityException: " + e.getMessage());
                        MusicPlayer.releaseSlot(slot);
                    }
                    finally {
                        // fd stays null when the lookup threw before assignment. Otherwise the
                        // descriptor is closed whether or not setup succeeded.
                        if (fd != null) {
                            try {
                                fd.close();
                            }
                            catch (IOException e) {
                                MusicPlayer.logMessage(false, "IOException: " + e.getMessage());
                            }
                        }
                    }
                    // The slot stays null when the descriptor lookup or the data source setup
                    // fails. Only that case returns -1.
                    if (players[slot] != null) {
                        try {
                            // A prepare IOException is only logged, and the slot is still
                            // returned.
                            players[slot].prepare();
                        }
                        catch (IOException e) {
                            MusicPlayer.logMessage(false, "Could not prepare media player");
                        }
                        // Looping is off, so a track plays once per start.
                        players[slot].setLooping(false);
                        return slot;
                    }
                    MusicPlayer.logMessage(false, "Failed to load sound");
                    return -1;
                }
            }
            // All eight slots are occupied.
            return -1;
        }
        MusicPlayer.logMessage(false, "load...ignored - not initialised.");
        return -1;
    }

    public static void init() {
        MusicPlayer.logMessage(false, "init");
        players = new MediaPlayer[8];
        wasPlaying = new boolean[8];
    }

    public static void play(int id) {
        MusicPlayer.logMessage(true, "play...");
        if (players == null) {
            MusicPlayer.logMessage(false, "play ignored - not initialised");
        } else {
            if (verbose) {
                MusicPlayer.logMessage(false, "play: " + id);
            }
            // id must be a slot that load returned and that is still loaded.
            players[id].start();
        }
    }

    public static void setVolume(int channel, int volume) {
        if (players != null) {
            // Divides by 65536 and clamps to the range 0 to 1: 32768 gives 0.5, 65536 or more
            // gives 1.0, and negative values give 0. The same level goes to both channels.
            float vol = Math.min(Math.max((float)volume / 65536.0f, 0.0f), 1.0f);
            if (verbose) {
            }
            players[channel].setVolume(vol, vol);
        }
    }

    private static void logMessage(boolean goHigh, String message) {
        Logger.log("PMMusic: " + message);
        if (debug && goHigh) {
            Logger.flush();
        }
    }

    private static void releaseSlot(int slot) {
        if (players[slot] != null) {
            players[slot].release();
            players[slot] = null;
        }
    }

    public static void pauseAll() {
        MusicPlayer.logMessage(true, "pause From PMGLSURFACE");
        // MusicManager is told about the focus change even when init has not run.
        MusicManager.onFocusLost();
        MusicPlayer.logMessage(true, "pauseFromGame...");
        if (players == null) {
            MusicPlayer.logMessage(false, "pause ignored - not initialised");
        } else {
            int i = 0;
            while (i < 8) {
                if (players[i] != null) {
                    // The flag is rewritten for every loaded slot, so a slot that was stopped gets
                    // false and a later resumeAll leaves it alone.
                    wasPlaying[i] = MusicPlayer.isPlaying(i);
                    if (wasPlaying[i]) {
                        if (verbose) {
                            MusicPlayer.logMessage(false, " pause: " + i);
                        }
                        players[i].pause();
                    }
                }
                ++i;
            }
        }
    }

    public static void pause(int channel) {
        MusicPlayer.logMessage(true, "pause...");
        if (players == null) {
            MusicPlayer.logMessage(false, "pause ignored - not initialised");
        } else if (players[channel].isPlaying()) {
            players[channel].pause();
            MusicPlayer.logMessage(false, "paused");
        } else {
            MusicPlayer.logMessage(false, "pause called but nothing was playing");
        }
    }

    public static void logError(String message) {
        MusicPlayer.logMessage(false, message);
    }

    public static void resumeAll() {
        MusicPlayer.logMessage(true, "resume From PMGLSURFACE");
        MusicManager.onFocusGained();
        MusicPlayer.logMessage(true, "resumeFromGame...");
        if (players == null) {
            MusicPlayer.logMessage(false, "resume ignored - not initialised");
        } else {
            int i = 0;
            while (i < 8) {
                // Restarts only slots that are still loaded and were playing at the last pauseAll.
                if (players[i] != null && wasPlaying[i]) {
                    players[i].start();
                    MusicPlayer.logMessage(false, "resumed: " + i);
                }
                ++i;
            }
        }
    }

    public static boolean isPlaying(int channel) {
        if (players == null) {
            return false;
        }
        // channel must be a loaded slot.
        return players[channel].isPlaying();
    }

    public static void unload(int channel) {
        MusicPlayer.logMessage(true, "unload...");
        if (players == null) {
            MusicPlayer.logMessage(false, "unload ignored - not initialised");
        } else if (players[channel] != null) {
            if (verbose) {
                MusicPlayer.logMessage(false, "unload: " + channel);
            }
            players[channel].release();
            // Setting the entry to null frees the slot for the next load.
            players[channel] = null;
        }
    }

}
