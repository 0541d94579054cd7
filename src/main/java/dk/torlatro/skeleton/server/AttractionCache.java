package dk.torlatro.skeleton.server;

import dk.torlatro.engine.json.JsonParser;

/**
 * Caches attraction indexes parsed from server responses and resolves their names.
 */
public final class AttractionCache {
    /**
     * reset() must run first: until then these are null, and load or resolve throw
     * NullPointerException.
     */
    static int[] attractionIndexes = null;
    static String[] attractionNames = null;
    static int attractionCount = 0;

    /**
     * Resets the attraction cache.
     */
    public static void reset() {
        attractionNames = new String[10];
        attractionIndexes = new int[10];
        attractionCount = 0;
    }

    /**
     * Loads attraction indexes from JSON parser.
     * @param parser JsonParser from server response.
     */
    public static void loadAttractionIndexes(JsonParser parser) {
        if (parser == null) return;

        // After resolve trims the array to its count, the next load grows it here before adding.
        if (attractionCount == attractionIndexes.length) {
            int[] grown;
            System.arraycopy(attractionIndexes, 0, grown = new int[attractionIndexes.length * 2 + 1], 0, attractionIndexes.length);
            attractionIndexes = grown;
        }

        while (parser.next()) {
            if (parser.getKey().equals("attractionIndex")) {
                // Values go through Integer.parseInt, so a non-numeric attractionIndex throws
                // NumberFormatException.
                attractionIndexes[attractionCount++] = Integer.parseInt(parser.getValue());
            }
        }
    }

    /**
     * Resolves attraction names from cached indexes.
     * @param buildings Building data array.
     * @return Array of attraction names.
     */
    public static String[] resolveAttractionNames(BuildingData[] buildings) {
        // Trims to the count: 3 entries in a capacity of 10 leave an array of length 3.
        if (attractionCount < attractionIndexes.length) {
            int[] trimmed;
            System.arraycopy(attractionIndexes, 0, trimmed = new int[attractionCount], 0, attractionCount);
            attractionIndexes = trimmed;
        }

        attractionNames = new String[attractionIndexes.length];

        for (int i = 0; i < attractionIndexes.length; ++i) {
            for (int j = 0; j < buildings.length; ++j) {
                // The first building with a matching index wins; indexes with no match leave a
                // null name.
                if (buildings[j].index == attractionIndexes[i]) {
                    attractionNames[i] = buildings[j].label;
                    break;
                }
            }
        }

        return attractionNames;
    }
}
