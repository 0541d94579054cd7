package dk.torlatro.engine.data;

import dk.torlatro.engine.io.FileStore;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Reads the game's data pack, "0.bfc". The pack is big-endian: int count, then count entries of
 * (int id, int offset, int length), offsets counted from the start of the pack, then the data.
 * Resources are addressed by int id; a named resource's id is idOf(name).
 * One resource at a time is open for the sequential reads.
 */
public final class DataReader {
    /** Opens a named asset; the activity that owns the assets (or the expansion file) sets it. */
    public interface Source {
        InputStream openReadAsset(String filename) throws IOException;
    }

    public static final String PACK_NAME = "0.bfc";

    public static Source source;
    public static boolean enabled = true;

    private static ByteBuffer pack;
    private static final HashMap<Integer, int[]> entries = new HashMap<Integer, int[]>();
    private static ByteBuffer current;

    public static int idOf(String name) {
        return name.hashCode();
    }

    public static synchronized void load() {
        if (pack != null) {
            return;
        }
        try {
            pack = ByteBuffer.wrap(FileStore.readAll(source.openReadAsset(PACK_NAME)));
        } catch (IOException e) {
            throw new RuntimeException("Unable to read " + PACK_NAME, e);
        }
        int count = pack.getInt(0);
        for (int i = 0; i < count; i++) {
            int at = 4 + i * 12;
            entries.put(pack.getInt(at), new int[] { pack.getInt(at + 4), pack.getInt(at + 8) });
        }
    }

    public static synchronized void release() {
        pack = null;
        current = null;
        entries.clear();
    }

    private static ByteBuffer slice(int id) {
        if (pack == null) {
            load();
        }
        int[] e = entries.get(id);
        if (e == null) {
            return null;
        }
        ByteBuffer b = pack.duplicate();
        b.position(e[0]);
        b.limit(e[0] + e[1]);
        return b.slice();
    }

    /** Opens a resource for the sequential reads; false when the pack has no such resource. */
    public static boolean open(int id) {
        current = slice(id);
        return current != null;
    }

    public static void close() {
        current = null;
    }

    public static int readByte() {
        return current.get() & 0xFF;
    }

    public static int readShort() {
        return current.getShort();
    }

    public static int readInt() {
        return current.getInt();
    }

    public static float readFloat() {
        return current.getFloat();
    }

    public static int readUnsigned() {
        return current.getShort() & 0xFFFF;
    }

    public static int readSigned() {
        return current.getShort();
    }

    /** The whole resource as ints, or null when it is missing. */
    public static int[] readIntArray(int id) {
        ByteBuffer b = slice(id);
        if (b == null) {
            return null;
        }
        int[] out = new int[b.remaining() / 4];
        b.asIntBuffer().get(out);
        return out;
    }

    public static int[] readIntArray(String name) {
        return readIntArray(idOf(name));
    }

    public static short[] readShorts(int id) {
        ByteBuffer b = slice(id);
        if (b == null) {
            return null;
        }
        short[] out = new short[b.remaining() / 2];
        b.asShortBuffer().get(out);
        return out;
    }

    public static byte[] readResource(int id) {
        ByteBuffer b = slice(id);
        if (b == null) {
            return null;
        }
        byte[] out = new byte[b.remaining()];
        b.get(out);
        return out;
    }
}
