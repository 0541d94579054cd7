package dk.torlatro.skeleton.pathfinding;

/**
 * One tile of a found path, linked to the next tile towards the goal; the last node has no next.
 * Nodes of released paths wait until recycle puts them back in the pool.
 */
public final class PathNode {
    public int x;
    public int y;
    public PathNode next;
    private static PathNode pool = null;
    private static PathNode released = null;

    static PathNode obtain(int x, int y, PathNode next) {
        PathNode node = pool;
        if (node != null) {
            pool = node.next;
        } else {
            node = new PathNode();
        }
        node.x = x;
        node.y = y;
        node.next = next;
        return node;
    }

    static void release(PathNode path) {
        if (path != null) {
            PathNode last = path;
            while (last.next != null) {
                last = last.next;
            }
            last.next = released;
            released = path;
        }
    }

    /**
     * Returns the nodes of every released path to the pool.
     */
    public static void recycle() {
        while (released != null) {
            PathNode node = released;
            released = node.next;
            node.next = pool;
            pool = node;
        }
    }
}
