/*
 * Holds a shared list of timelines. unregister removes the first entry that is the same object as
 * the given timeline and leaves the list unchanged if none matches.
 */
package dk.torlatro.engine.scene;

public final class TimelineRegistry {
    static ObjectList timelines;

    public static void unregister(Timeline timeline) {
        int index = 0;
        while (index < timelines.size()) {
            Timeline tl = (Timeline)timelines.get(index);
            if (tl == timeline) {
                TimelineRegistry.timelines.removeAt(index);
                break;
            }
            ++index;
        }
    }
}
