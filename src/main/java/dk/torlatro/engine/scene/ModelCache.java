package dk.torlatro.engine.scene;

public final class ModelCache
{
    static int[] parts;
    public static ModelData[] cache;

    /**
     * Each model is loaded once and then reused. parts and cache must be set up and cover idx.
     */
    public static ModelData load(int idx) {
        if(cache[idx] == null) {
            cache[idx] = new ModelData(parts[idx]);
        }
        return cache[idx];
    }
}
