/*
 * Caches frame lists by key in a shared list and builds sprites from them. createSprite fetches
 * the list for an id, queues each frame on a new mesh node with the given flag and a fixed 16.0f,
 * then attaches the node to the parent. Name lookups turn the name into an id first.
 */
package dk.torlatro.skeleton.movement;

import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.scene.ParentNode;
import dk.torlatro.skeleton.quest.HandymanMeshNode;

public final class FrameLoader {
    public static ObjectList frameCache = new ObjectList();

    public static HandymanMeshNode createSprite(int animId, ParentNode parent, boolean oneShot) {
        HandymanMeshNode sprite = new HandymanMeshNode();
        int[] frameIds = getFrames(animId);
        for (int i = 0; i < frameIds.length; i++) { sprite.playAnimScaled(frameIds[i], oneShot, 16.0f); }
        sprite.attachTo(parent);
        return sprite;
    }

    /**
     * A key not yet cached is loaded from the data
     * file on this call.
     */
    public static int[] getFrames(int key) {
        // A linear scan, so lookups slow down as more keys are loaded; a key is added only on a
        // miss, so each key appears at most once.
        for (int i = 0; i < frameCache.size(); i++) {
            FrameData cached = (FrameData) frameCache.get(i);
            if (cached.key == key) { return cached.data; }
        }
        FrameData loaded = new FrameData(key);
        frameCache.add(loaded);
        return loaded.data;
    }

    public static int[] getFramesByName(String name) {
        return getFrames(DataReader.idOf(name));
    }
}
