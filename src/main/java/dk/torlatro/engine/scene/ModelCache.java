package dk.torlatro.engine.scene;

import dk.torlatro.engine.data.DataReader;

public final class ModelCache
{
    // The pack's "modelParts" table gives the resource of each model index.
    static int[] parts = DataReader.readIntArray("modelParts");
    public static ModelData[] cache = new ModelData[parts.length];

    /**
     * Each model is loaded once and then reused. parts and cache must cover idx.
     */
    public static ModelData load(int idx) {
        if(cache[idx] == null) {
            cache[idx] = new ModelData(parts[idx]);
        }
        return cache[idx];
    }
}
