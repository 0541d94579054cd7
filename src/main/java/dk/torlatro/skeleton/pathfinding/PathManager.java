package dk.torlatro.skeleton.pathfinding;

import dk.torlatro.skeleton.quest.GameMap;

/**
 * Finds paths over the GameMap tile grid. Walkable tiles are those holding a slot of one of the
 * types given to addTileType; in free mode (setMode(true)) every tile of the map is walkable, which
 * is how a unit standing off the paths walks back to the nearest one. A search runs when it is
 * started, and its result stays under the returned id until release.
 */
public final class PathManager {
    private static final int MAX_SEARCHES = 64;
    private static final int[] STEP_X = { 0, 1, 0, -1 };
    private static final int[] STEP_Y = { -1, 0, 1, 0 };
    private static int[] tileTypes = new int[8];
    private static int tileTypeCount = 0;
    private static boolean freeMode = false;
    private static PathNode[] results = new PathNode[MAX_SEARCHES];
    private static boolean[] inUse = new boolean[MAX_SEARCHES];
    private static int[] cameFrom = new int[0];
    private static int[] distance = new int[0];
    private static int[] queue = new int[0];

    public static void clearSettings() {
        tileTypeCount = 0;
        freeMode = false;
    }

    public static void addTileType(int type) {
        if (tileTypeCount < tileTypes.length) {
            tileTypes[tileTypeCount++] = type;
        }
    }

    public static void setMode(boolean free) {
        freeMode = free;
    }

    /**
     * Searches the shortest path from (x1, y1) to (x2, y2), in tiles. maxDistance limits its length
     * in tiles (0 means no limit); with includeStart the first node is the start tile. Returns the
     * search id, or -1 when every search slot is taken. When no path exists the id is returned
     * already released, so isValid answers false for it.
     */
    public static int startSearch(int x1, int y1, int x2, int y2, float maxDistance, boolean includeStart) {
        int id = -1;
        for (int i = 0; i < MAX_SEARCHES; i++) {
            if (!inUse[i]) {
                id = i;
                break;
            }
        }
        if (id != -1) {
            results[id] = search(x1, y1, x2, y2, (int) maxDistance, includeStart);
            inUse[id] = results[id] != null;
        }
        return id;
    }

    public static boolean isValid(int id) {
        return id >= 0 && id < MAX_SEARCHES && inUse[id];
    }

    public static PathNode getResult(int id) {
        return isValid(id) ? results[id] : null;
    }

    public static void release(int id) {
        if (isValid(id)) {
            PathNode.release(results[id]);
            results[id] = null;
            inUse[id] = false;
        }
    }

    private static boolean isWalkable(int x, int y) {
        if (x < 0 || x >= GameMap.mapWidth || y < 0 || y >= GameMap.mapHeight) {
            return false;
        }
        if (freeMode) {
            return true;
        }
        for (int i = 0; i < tileTypeCount; i++) {
            if (GameMap.getSlot(x, y, tileTypes[i]) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Breadth-first search from the start tile, which itself need not be walkable. Returns the node
     * chain from start to goal, or null.
     */
    private static PathNode search(int x1, int y1, int x2, int y2, int maxDistance, boolean includeStart) {
        int width = GameMap.mapWidth;
        int size = width * GameMap.mapHeight;
        if (x1 < 0 || x1 >= width || y1 < 0 || y1 >= GameMap.mapHeight || !isWalkable(x2, y2)) {
            return null;
        }
        if (cameFrom.length < size) {
            cameFrom = new int[size];
            distance = new int[size];
            queue = new int[size];
        }
        for (int i = 0; i < size; i++) {
            cameFrom[i] = -2;
        }
        int start = y1 * width + x1;
        int goal = y2 * width + x2;
        int head = 0;
        int tail = 0;
        cameFrom[start] = -1;
        distance[start] = 0;
        queue[tail++] = start;
        while (head < tail && cameFrom[goal] == -2) {
            int tile = queue[head++];
            if (maxDistance > 0 && distance[tile] >= maxDistance) {
                continue;
            }
            for (int d = 0; d < 4; d++) {
                int nx = tile % width + STEP_X[d];
                int ny = tile / width + STEP_Y[d];
                if (isWalkable(nx, ny) && cameFrom[ny * width + nx] == -2) {
                    int next = ny * width + nx;
                    cameFrom[next] = tile;
                    distance[next] = distance[tile] + 1;
                    queue[tail++] = next;
                }
            }
        }
        if (cameFrom[goal] == -2) {
            return null;
        }
        PathNode path = null;
        for (int tile = goal; tile != -1; tile = cameFrom[tile]) {
            if (tile != start || includeStart || path == null) {
                path = PathNode.obtain(tile % width, tile / width, path);
            }
        }
        return path;
    }
}
