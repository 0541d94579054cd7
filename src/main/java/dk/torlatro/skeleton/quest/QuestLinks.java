package dk.torlatro.skeleton.quest;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.building.Territory;

public final class QuestLinks {

    // Registry of all tile links on the map.
    public static ObjectList linkList;

    // Starts the effect on every link whose two territories are both ready.
    public static void updateAllLinks() {
        TileLink link;

        // Links already in state 2 get no effect actor. startEffect only repaints for them.
        for (int i = 0; i < linkList.size(); i++) {
            link = (TileLink) linkList.get(i);
            if (link.from.isReady() && link.to.isReady()) {
                link.startEffect();
            }
        }
    }

    // Updates only the links that touch the given territory.
    public static void updateLinksFor(Territory t) {
        TileLink link;

        for (int i = 0; i < linkList.size(); i++) {
            link = (TileLink) linkList.get(i);
            // Matches by id, so any territory object with the same id selects the link.
            if (link.from.getId() == t.getId() || link.to.getId() == t.getId()) {
                updateLink(link, false);
            }
        }
    }

    // A link is only as unlocked as the less developed endpoint it connects.
    public static void updateLink(TileLink link, boolean forcePlay) {
        int a, b, st;

        a = link.from.getState();
        b = link.to.getState();
        // Example: endpoints in states 2 and 1 give the link state 1.
        st = a;
        if (st > b) {
            st = b;
        }
        // setState is only called on a change, so the state 2 teardown of path blocks runs once.
        if (st != link.ensureLayer()) {
            link.setState(st);
        }
    }
}
