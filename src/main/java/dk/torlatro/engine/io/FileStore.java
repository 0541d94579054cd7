package dk.torlatro.engine.io;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's private files (Context.openFileInput/openFileOutput), each one read and written whole.
 */
public final class FileStore {
    /** The application context; the activity sets it when it starts, next to DataReader.source. */
    public static Context context;

    public static boolean exists(String name) {
        return context.getFileStreamPath(name).exists();
    }

    /** The whole file, or null when it cannot be read. */
    public static byte[] read(String name) {
        try {
            return readAll(context.openFileInput(name));
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    /** Replaces the file with the first length bytes of data; a failed write is dropped. */
    public static void write(byte[] data, int length, String name) {
        try {
            OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                out.write(data, 0, length);
            } finally {
                out.close();
            }
        } catch (IOException e) {
        }
    }

    public static void write(byte[] data, String name) {
        write(data, data.length, name);
    }
}
