/*
 * Converts each file in a source folder into a byte array and writes them all into one indexed
 * pack. main lists and sorts the files, gets each id from id, and converts content with resource,
 * which uses number for tokens and writeStrings for string tables. Results go into a TreeMap keyed
 * by id, so the index and the data both come out in ascending id order. A duplicate id aborts the
 * run before the output file is written.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * Builds the data pack read by dk.torlatro.engine.data.DataReader from the readable sources in a
 * folder: java tools/Packer.java src/main/pack target/assets/0.bfc
 * Each file <name>.<kind> is one resource; its id is <name> when that is an integer, else
 * name.hashCode() (DataReader.idOf). Kinds: .ints, .shorts, .data, .strings; any other is copied.
 * The pack is big-endian: int count, count x (int id, int offset, int length), then the data.
 */
public class Packer {
    public static void main(String[] args) throws IOException {
        File[] files = new File(args[0]).listFiles(File::isFile);
        Arrays.sort(files);
        TreeMap<Integer, byte[]> resources = new TreeMap<Integer, byte[]>();
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // A name without a dot is used whole and gets kind "", so its bytes are copied;
            // "12.ints" gives id 12, "intro.strings" gives "intro".hashCode().
            int id = id(dot < 0 ? name : name.substring(0, dot));
            // put returns the previous value, so a non-null result means two files map to one id,
            // for example "7.ints" and "07.data".
            if (resources.put(id, resource(dot < 0 ? "" : name.substring(dot + 1), file)) != null) {
                throw new IOException("Two resources with id " + id + ": " + name);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(resources.size());
        // The first data byte follows the header of a 4-byte count plus 12 bytes per entry; with 3
        // resources the first offset is 40.
        int offset = 4 + 12 * resources.size();
        // keySet and values both iterate in ascending id order, so the offsets written here match
        // the order of the data written below.
        for (Integer id : resources.keySet()) {
            out.writeInt(id);
            out.writeInt(offset);
            out.writeInt(resources.get(id).length);
            offset += resources.get(id).length;
        }
        for (byte[] data : resources.values()) {
            out.write(data);
        }
        File pack = new File(args[1]);
        // getAbsoluteFile gives a bare file name a parent folder to create.
        pack.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(pack.toPath(), bytes.toByteArray());
        System.out.println("Packer: " + resources.size() + " resources, " + bytes.size() + " bytes in " + pack);
    }

    static int id(String name) {
        try {
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            // Non-integer names fall back to hashCode, which can be negative.
            return name.hashCode();
        }
    }

    /** A decimal or 0x-hex number, or @name for the id of name. */
    static long number(String token) {
        if (token.startsWith("@")) {
            return id(token.substring(1));
        }
        // The sign is removed before the hex check, so "-0x10" gives -16.
        boolean negative = token.startsWith("-");
        String digits = negative ? token.substring(1) : token;
        // The prefix check ignores case, so "0XFF" gives 255.
        long value = digits.toLowerCase().startsWith("0x") ? Long.parseLong(digits.substring(2), 16) : Long.parseLong(digits);
        return negative ? -value : value;
    }

    static byte[] resource(String kind, File file) throws IOException {
        if (!kind.equals("ints") && !kind.equals("shorts") && !kind.equals("data") && !kind.equals("strings")) {
            return Files.readAllBytes(file.toPath());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        TreeMap<Integer, TreeMap<Integer, String>> tables = new TreeMap<Integer, TreeMap<Integer, String>>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            // Everything from the first '#' to the end of the line is dropped, including a '#'
            // inside string text.
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            if (kind.equals("strings")) {
                int equals = line.indexOf('=');
                // Text after the first '=' is the value; "2.5 = Hello" puts "Hello" at index 5 of
                // table 2.
                String[] key = line.substring(0, equals).trim().split("\\.");
                tables.computeIfAbsent(Integer.parseInt(key[0]), t -> new TreeMap<Integer, String>())
                    .put(Integer.parseInt(key[1]), line.substring(equals + 1).trim());
                continue;
            }
            for (String token : line.split("\\s+")) {
                if (kind.equals("shorts")) {
                    // The casts keep only the low bits, so in a .shorts file 0x1FFFF is written as
                    // 0xFFFF.
                    out.writeShort((int) number(token));
                } else if (kind.equals("ints")) {
                    out.writeInt((int) number(token));
                } else if (token.startsWith("b:")) {
                    out.writeByte((int) number(token.substring(2)));
                } else if (token.startsWith("s:")) {
                    out.writeShort((int) number(token.substring(2)));
                } else if (token.startsWith("f:")) {
                    out.writeFloat(Float.parseFloat(token.substring(2)));
                } else {
                    out.writeInt((int) number(token.startsWith("i:") ? token.substring(2) : token));
                }
            }
        }
        if (kind.equals("strings")) {
            writeStrings(out, tables);
        }
        return bytes.toByteArray();
    }

    /**
     * StringTable's layout: byte charFlag (1 = a byte per char, else a short), byte tableCount,
     * tableCount ints (unused), then per table: short count, count x (short length, short 0), and
     * the chars of each string. Missing tables and indices are empty.
     */
    static void writeStrings(DataOutputStream out, TreeMap<Integer, TreeMap<Integer, String>> tables) throws IOException {
        // The count is the highest table key plus one, so keys 0 and 3 give 4 tables, with 1 and 2
        // written empty.
        int tableCount = tables.isEmpty() ? 0 : tables.lastKey() + 1;
        boolean wide = false;
        for (TreeMap<Integer, String> table : tables.values()) {
            for (String text : table.values()) {
                // A single char above 255 in any table makes every string in the pack two bytes
                // per char.
                wide |= text.chars().anyMatch(c -> c > 255);
            }
        }
        out.writeByte(wide ? 2 : 1);
        out.writeByte(tableCount);
        for (int t = 0; t < tableCount; t++) {
            out.writeInt(0);
        }
        for (int t = 0; t < tableCount; t++) {
            TreeMap<Integer, String> table = tables.getOrDefault(t, new TreeMap<Integer, String>());
            int count = table.isEmpty() ? 0 : table.lastKey() + 1;
            out.writeShort(count);
            for (int i = 0; i < count; i++) {
                // The length counts chars, not bytes.
                out.writeShort(table.getOrDefault(i, "").length());
                out.writeShort(0);
            }
            for (int i = 0; i < count; i++) {
                for (char c : table.getOrDefault(i, "").toCharArray()) {
                    if (wide) {
                        out.writeShort(c);
                    } else {
                        // writeByte keeps the low 8 bits, which hold the whole char because no
                        // char here is above 255.
                        out.writeByte(c);
                    }
                }
            }
        }
    }
}
