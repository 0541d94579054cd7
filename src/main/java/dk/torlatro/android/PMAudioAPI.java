package dk.torlatro.android;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The sound effect mixer. Samples come from the audio pack named at Initialize, which has the
 * layout of the data pack (int count, then count x (int id, int offset, int length) with offsets
 * from the pack start, then the data); each entry is signed 16-bit big-endian mono PCM at
 * 22050 Hz, the mixer's rate. A sound missing from the pack (no audio pack is shipped) plays as
 * its placeholder, a tenth of a second of plain tone at ten hertz per sound id (sound 0 is silent).
 * <p>
 * The game thread's calls are collected into a batch; End closes it, Update applies it to the
 * channels and Begin opens the next one. UpdateAsync mixes the channels into the playback buffer
 * on the playback thread. Play returns a handle; GetState of a handle is 3 while its start waits
 * in a batch, 0 while it plays once, 4 while it loops, 1 once stopped and 2 once it has ended.
 */
public class PMAudioAPI
{
    private static final int CHANNELS = 16;
    private static final int FULL_VOLUME = 256;
    private static final int RATE = 22050;

    private static final Object lock = new Object();
    private static byte[] pack;
    private static final HashMap<Integer, int[]> entries = new HashMap<Integer, int[]>();
    private static final HashMap<Integer, short[]> samples = new HashMap<Integer, short[]>();

    private static final int[] handles = new int[CHANNELS];
    private static final short[] sounds = new short[CHANNELS];
    private static final short[][] data = new short[CHANNELS][];
    private static final int[] positions = new int[CHANNELS];
    private static final int[] loops = new int[CHANNELS];
    private static final int[] volumes = new int[CHANNELS];
    private static final int[] states = new int[CHANNELS];
    private static int nextHandle = 1;

    /** Commands not yet applied: {kind, handle or channel, sound, value}. */
    private static List<int[]> pending = new ArrayList<int[]>();
    private static List<int[]> closed = new ArrayList<int[]>();
    private static final HashMap<Integer, Integer> stoppedHandles = new HashMap<Integer, Integer>();

    private static final int PLAY = 0, STOP = 1, STOP_ALL_OF = 2, STOP_ALL = 3, VOLUME = 4;

    public static void Initialize(String packName, int bufferBytes)
    {
        synchronized(lock)
        {
            entries.clear();
            samples.clear();
            pack = null;
            try
            {
                InputStream in = PMActivity.instance.openReadAsset(packName);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for(int n; (n = in.read(chunk)) > 0;)
                {
                    out.write(chunk, 0, n);
                }
                in.close();
                pack = out.toByteArray();
                DataInputStream table = new DataInputStream(new java.io.ByteArrayInputStream(pack));
                int count = table.readInt();
                for(int i = 0; i < count; i++)
                {
                    int id = table.readInt();
                    entries.put(id, new int[] { table.readInt(), table.readInt() });
                }
            }
            catch(IOException e)
            {
                // No audio pack: every sound plays as the placeholder.
            }
            catch(RuntimeException e)
            {
            }
        }
    }

    /** Decodes a sound from the pack. False when the pack lacks it (the placeholder is used). */
    public static boolean Load(short sound)
    {
        synchronized(lock)
        {
            int[] entry = entries.get((int) sound);
            boolean inPack = entry != null && pack != null && entry[0] + entry[1] <= pack.length;
            if(samples.containsKey((int) sound))
            {
                return inPack;
            }
            if(!inPack)
            {
                samples.put((int) sound, placeholder(sound));
                return false;
            }
            short[] pcm = new short[entry[1] >> 1];
            for(int i = 0, p = entry[0]; i < pcm.length; i++, p += 2)
            {
                pcm[i] = (short) ((pack[p] << 8) | (pack[p + 1] & 0xFF));
            }
            samples.put((int) sound, pcm);
            return true;
        }
    }

    /** The placeholder of a missing sound: 2205 samples of a sine at 10 Hz per sound id. */
    private static short[] placeholder(int sound)
    {
        short[] pcm = new short[RATE / 10];
        for(int i = 0; i < pcm.length; i++)
        {
            pcm[i] = (short) (8192 * Math.sin(2 * Math.PI * 10 * sound * i / RATE));
        }
        return pcm;
    }

    public static void Unload(short sound)
    {
        synchronized(lock)
        {
            samples.remove((int) sound);
        }
    }

    /** Queues a sound; loops is the number of repeats, -1 repeats until stopped. */
    public static int Play(short sound, int loopCount)
    {
        Load(sound);
        synchronized(lock)
        {
            int handle = nextHandle++;
            pending.add(new int[] { PLAY, handle, sound, loopCount });
            return handle;
        }
    }

    /** Volume from 0 to 256 (full). */
    public static boolean SetVolume(int handle, int volume)
    {
        synchronized(lock)
        {
            pending.add(new int[] { VOLUME, handle, 0, volume });
            return GetState(handle) != 2;
        }
    }

    public static boolean Stop(int handle)
    {
        synchronized(lock)
        {
            pending.add(new int[] { STOP, handle, 0, 0 });
            int state = GetState(handle);
            return state == 0 || state == 3 || state == 4;
        }
    }

    public static boolean StopAllOf(short sound)
    {
        synchronized(lock)
        {
            boolean playing = IsPlayingAnyOf(sound);
            pending.add(new int[] { STOP_ALL_OF, 0, sound, 0 });
            return playing;
        }
    }

    public static void StopAll()
    {
        synchronized(lock)
        {
            pending.add(new int[] { STOP_ALL, 0, 0, 0 });
        }
    }

    public static int GetState(int handle)
    {
        synchronized(lock)
        {
            for(int c = 0; c < CHANNELS; c++)
            {
                if(handles[c] == handle && states[c] >= 0)
                {
                    return states[c];
                }
            }
            if(stoppedHandles.containsKey(handle))
            {
                return stoppedHandles.get(handle);
            }
            if(queued(closed, handle) || queued(pending, handle))
            {
                return 3;
            }
            return 2;
        }
    }

    private static boolean queued(List<int[]> batch, int handle)
    {
        for(int[] command : batch)
        {
            if(command[0] == PLAY && command[1] == handle)
            {
                return true;
            }
        }
        return false;
    }

    public static boolean IsPlayingAnyOf(short sound)
    {
        synchronized(lock)
        {
            for(int c = 0; c < CHANNELS; c++)
            {
                if(handles[c] != 0 && sounds[c] == sound && (states[c] == 0 || states[c] == 4))
                {
                    return true;
                }
            }
            for(List<int[]> batch : new List[] { closed, pending })
            {
                for(int[] command : batch)
                {
                    if(command[0] == PLAY && command[2] == sound)
                    {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /** Opens the next batch; calls made from here on wait for the next End. */
    public static boolean Begin()
    {
        return true;
    }

    /** Closes the current batch. */
    public static void End()
    {
        synchronized(lock)
        {
            closed.addAll(pending);
            pending = new ArrayList<int[]>();
        }
    }

    /** Applies the closed batch to the channels. */
    public static void Update()
    {
        synchronized(lock)
        {
            for(int[] command : closed)
            {
                apply(command);
            }
            closed = new ArrayList<int[]>();
        }
    }

    private static void apply(int[] command)
    {
        switch(command[0])
        {
            case PLAY:
                int free = -1;
                for(int c = 0; c < CHANNELS && free < 0; c++)
                {
                    if(handles[c] == 0)
                    {
                        free = c;
                    }
                }
                if(free < 0)
                {
                    stoppedHandles.put(command[1], 1);
                    return;
                }
                handles[free] = command[1];
                sounds[free] = (short) command[2];
                short[] pcm = samples.get(command[2]);
                data[free] = pcm != null ? pcm : placeholder(command[2]);
                positions[free] = 0;
                loops[free] = command[3];
                volumes[free] = FULL_VOLUME;
                states[free] = command[3] == 0 ? 0 : 4;
                return;
            case STOP:
                for(int c = 0; c < CHANNELS; c++)
                {
                    if(handles[c] == command[1])
                    {
                        release(c, 1);
                    }
                }
                return;
            case STOP_ALL_OF:
                for(int c = 0; c < CHANNELS; c++)
                {
                    if(handles[c] != 0 && sounds[c] == command[2])
                    {
                        release(c, 1);
                    }
                }
                return;
            case STOP_ALL:
                for(int c = 0; c < CHANNELS; c++)
                {
                    if(handles[c] != 0)
                    {
                        release(c, 1);
                    }
                }
                return;
            default:
                for(int c = 0; c < CHANNELS; c++)
                {
                    if(handles[c] == command[1])
                    {
                        volumes[c] = Math.max(0, Math.min(FULL_VOLUME, command[3]));
                    }
                }
        }
    }

    /** Frees a channel, remembering how its sound ended (1 stopped, 2 ended). */
    private static void release(int channel, int state)
    {
        if(stoppedHandles.size() > 1024)
        {
            // Handles this old read as ended.
            stoppedHandles.clear();
        }
        stoppedHandles.put(handles[channel], state);
        handles[channel] = 0;
        data[channel] = null;
        states[channel] = -1;
    }

    /** Mixes the playing channels into interleaved 16-bit stereo. */
    public static void UpdateAsync(short[] buffer)
    {
        int frames = buffer.length >> 1;
        int[] mix = new int[frames];
        synchronized(lock)
        {
            for(int c = 0; c < CHANNELS; c++)
            {
                if(handles[c] == 0)
                {
                    continue;
                }
                short[] pcm = data[c];
                for(int f = 0; f < frames && handles[c] != 0; f++)
                {
                    if(positions[c] >= pcm.length)
                    {
                        if(loops[c] == 0)
                        {
                            release(c, 2);
                            break;
                        }
                        if(loops[c] > 0)
                        {
                            loops[c]--;
                        }
                        positions[c] = 0;
                        if(pcm.length == 0)
                        {
                            break;
                        }
                    }
                    mix[f] += pcm[positions[c]++] * volumes[c] >> 8;
                }
            }
        }
        for(int f = 0; f < frames; f++)
        {
            short sample = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mix[f]));
            buffer[f << 1] = sample;
            buffer[(f << 1) + 1] = sample;
        }
    }

    public static void Destroy()
    {
        synchronized(lock)
        {
            for(int c = 0; c < CHANNELS; c++)
            {
                handles[c] = 0;
                data[c] = null;
                states[c] = -1;
            }
            pending.clear();
            closed.clear();
            stoppedHandles.clear();
            samples.clear();
            entries.clear();
            pack = null;
        }
    }
}
