package dk.torlatro.engine.io;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a record file among the app's private files (see FileStore): big-endian shorts and
 * strings (modified UTF-8 with a length, as DataInputStream.readUTF reads them) over out.
 */
public final class RecordWriter {
    public final DataOutputStream out;

    private RecordWriter(DataOutputStream out) {
        this.out = out;
    }

    /** Creates or replaces the file; null when it cannot be opened. */
    public static RecordWriter open(String name) {
        try {
            return new RecordWriter(new DataOutputStream(FileStore.context.openFileOutput(name, Context.MODE_PRIVATE)));
        } catch (IOException e) {
            return null;
        }
    }

    public void writeShort(short value) {
        try {
            out.writeShort(value);
        } catch (IOException e) {
        }
    }

    public void writeString(String value) {
        try {
            out.writeUTF(value);
        } catch (IOException e) {
        }
    }
}
