/*
 * Loads one key's length-prefixed int list through DataReader when constructed, opening before the
 * reads and closing after, and keeps the key with it.
 */
package dk.torlatro.skeleton.movement;

import dk.torlatro.engine.data.DataReader;

public final class FrameData {
    public int key;
    public int[] data;

    public FrameData(int k) { load(k); }

    private void load(int k) {
        this.key = k;
        DataReader.open(k);
        int n = DataReader.readInt();
        this.data = new int[n];
        for (int j = 0; j < n; j++) { this.data[j] = DataReader.readInt(); }
        DataReader.close();
    }
}
