/*
 * Queues short reward animations and pays each reward when its animation ends. spawnEffect
 * projects a 3D point to the screen, picks a sprite and a destination anchor (header, footer or
 * prompt position from ScreenManager) by kind, and queues an entry that lasts 500 ms. update()
 * first pays out and removes every entry whose elapsed time has reached its duration: kind 2 adds
 * cash, kind 1 adds XP, kind 3 adds tickets, each with sound 128. It then advances the remaining
 * entries by the frame delta, so an entry is paid on the frame after it reaches its end.
 */
package dk.torlatro.skeleton.dailybonus;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.quest.LevelManager;

public final class EffectQueue {

    public static ObjectList queue;

    /**
     * n, n2 and n3 are the world point where the effect starts; value is the amount paid out, and
     * instanceId is kept as tag. A kind other than 1 to 3 leaves sprite and anchor at their
     * defaults and is paid nothing in update().
     */
    public static void spawnEffect(final float n, final float n2, final float n3, final int kind, final int value, final int instanceId, final int n4) {
        final EffectEntry effectEntry = new EffectEntry();
        switch (kind) {
            case 2: {
                effectEntry.spriteId = 1419;
                final Vector2 headerBounds = ScreenManager.getHeaderBounds();
                effectEntry.anchorX = headerBounds.x;
                effectEntry.anchorY = headerBounds.y;
                break;
            }
            case 1: {
                effectEntry.spriteId = 1420;
                final Vector2 footerBounds = ScreenManager.getFooterBounds();
                effectEntry.anchorX = footerBounds.x;
                effectEntry.anchorY = footerBounds.y;
                break;
            }
            case 3: {
                effectEntry.spriteId = 1421;
                final Vector2 promptBounds = ScreenManager.getPromptBounds();
                effectEntry.anchorX = promptBounds.x;
                effectEntry.anchorY = promptBounds.y;
                break;
            }
        }
        final Vector2 projectPoint = GameUtils.projectPoint(n, n2, n3);
        effectEntry.x = projectPoint.x;
        effectEntry.y = projectPoint.y;
        effectEntry.elapsed = 0;
        effectEntry.kind = kind;
        effectEntry.value = value;
        // Every effect lasts 500 ms, whatever its kind.
        effectEntry.duration = 500;
        effectEntry.tag = instanceId;
        EffectQueue.queue.add(effectEntry);
    }

    public static void update() {
        if (EffectQueue.queue != null) {
            int n = 0;
            for (int i = 0; i < EffectQueue.queue.size(); ++i) {
                final EffectEntry effectEntry = (EffectEntry) EffectQueue.queue.get(i);
                if (effectEntry.elapsed >= effectEntry.duration) {
                    SoundPlayer.play(128);
                    switch (effectEntry.kind) {
                        case 2: {
                            LevelManager.addCashDefault((long) effectEntry.value, false);
                            break;
                        }
                        case 1: {
                            LevelManager.addXpDefault(effectEntry.value);
                            break;
                        }
                        case 3: {
                            LevelManager.addTickets(effectEntry.value, false);
                            break;
                        }
                    }
                    // Stepping i back after removeAt makes the entry that slid into slot i get
                    // checked as well.
                    EffectQueue.queue.removeAt(i);
                    --i;
                }
            }
            while (n < EffectQueue.queue.size()) {
                final EffectEntry effectEntry2 = (EffectEntry) EffectQueue.queue.get(n);
                // The delta is truncated to int on each add. Clamping to duration means an entry
                // that overshoots still meets the elapsed >= duration test on the next update.
                effectEntry2.elapsed = (int) (effectEntry2.elapsed + Main.effectiveDelta);
                if (effectEntry2.elapsed > effectEntry2.duration) {
                    effectEntry2.elapsed = effectEntry2.duration;
                }
                ++n;
            }
        }
    }
}
