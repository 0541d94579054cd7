/*
 * Reads sets of strings from a data stream picked by an int id, then serves them by table and
 * index through lookup. A failed open leaves strings null, so any lookup after that throws a
 * NullPointerException.
 */
package dk.torlatro.util;

import dk.torlatro.engine.data.DataReader;

public final class StringTable {
  public static String[][] strings;
  private static short tableId = -1;

  public static void load(int hash) {
    if (!DataReader.open(hash)) {
      strings = null;
      return;
    }
    // The header is a flag byte (1 means one byte per char, otherwise two), then a table count,
    // then one int per table that is skipped.
    int charFlag = DataReader.readByte();
    int tableCount = DataReader.readByte();
    for (int t = 0; t < tableCount; t++)
      DataReader.readInt();
    strings = new String[tableCount][];
    int[][] lengths = new int[tableCount][];
    for (int t = 0; t < tableCount; t++) {
      int count = DataReader.readShort();
      lengths[t] = new int[count];
      strings[t] = new String[count];
      // Each entry is a length short followed by an unused short; the characters for all entries
      // come after them.
      for (int i = 0; i < count; i++) {
        lengths[t][i] = DataReader.readShort();
        DataReader.readShort();
      }
      for (int i = 0; i < count; i++) {
        char[] buf = new char[lengths[t][i]];
        if (charFlag == 1) {
          for (int c = 0; c < lengths[t][i]; c++)
            buf[c] = (char) DataReader.readByte();
        } else {
          for (int c = 0; c < lengths[t][i]; c++)
            buf[c] = (char) DataReader.readShort();
        }
        strings[t][i] = new String(buf);
      }
    }
    // close stream
    DataReader.close();
  }

  /** Look up string by packed key: (table<<16 | index) */
  public static String lookup(int packed) {
    // For example, 0x00020005 gives table 2, string 5.
    int t = packed >> 16;
    int s = packed & 0xFFFF;
    return strings[t][s];
  }
}
