package dk.torlatro.skeleton.building;

import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.movement.TiledEntity;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.ParticleManager;
import dk.torlatro.skeleton.server.CleanupRequest;

/**
 * Tile of type 11 holding up to four sprites, each in the slot neighborIndexA gives.
 */
public final class PukeTile extends TiledEntity {

    public int blockedSides;

    public byte amount;

    private int ageTicks = 0;

    private Actor[] sprites;

    public PukeTile() {
        super(0, 0);
        sprites = new Actor[4];
        dirty = true;
    }

    /**
     * spray runs before placeSlot. amount starts at 0, so it is 1 after construction. The tile is
     * dirty before placeSlot, which queues it so that it ages out (it was marked after and never
     * aged).
     */
    public PukeTile(int tx, int ty, int nDir) {
        super(tx, ty);
        amount = 0;
        sprites = new Actor[4];
        spray(nDir);
        dirty = true;
        GameMap.placeSlot(tx, ty, this);
    }

    // Removes itself once it has aged out: the mess is cleaned up.
    @Override
    public final void onAdded() {
        // Adds Main.effectiveDelta on each call and removes its own type-11 slot once the total
        // reaches 60000.
        ageTicks = (int)(ageTicks + Main.effectiveDelta);
        if (ageTicks >= 60000) {
            GameMap.removeSlotAt(tileX, tileY, 11, true);
            // In the player's own park the clean-up pays the server's puke clean-up reward, as
            // emptying a trash can pays its own, and the server is told.
            if (!StateInGame.newGame) {
                Vector3 at = new Vector3(tileX * 32 + 16.0f, -(tileY * 32 + 16), 0.0f);
                if (GameConfig.pukeCleanUpRewardXp > 0) {
                    ParticleManager.spawn(at, Math.min(GameConfig.pukeCleanUpRewardXp, GameConfig.maxParticles), 1, GameConfig.pukeCleanUpRewardXp);
                }
                if (GameConfig.pukeCleanUpRewardCash > 0) {
                    ParticleManager.spawn(at, Math.min(GameConfig.pukeCleanUpRewardCash, GameConfig.maxParticles), 2, GameConfig.pukeCleanUpRewardCash);
                }
                AsyncTask2 task = new AsyncTask2();
                CleanupRequest job = new CleanupRequest(NetworkMessageManager.getAuthState());
                task.setJob(job);
                NetworkMessageManager.enqueue("CleanedUpPuke", task, job, true);
            }
        }
    }

    @Override
    public final boolean acceptsType(int nType) {
        return nType == 11 || super.acceptsType(nType);
    }

    @Override
    public final int getType() {
        return 11;
    }

    public static int getCapacity() {
        return 11;
    }

    @Override
    public final void unlink() {
        super.unlink();
        // Sprites are nulled after disposal, so a second unlink leaves them alone.
        for (int nI = 0; nI < 4; nI++) {
            if (sprites[nI] != null) {
                sprites[nI].detach();
                sprites[nI].dispose();
                sprites[nI] = null;
            }
        }
    }

    /**
     * Position of the first sprite present, or null when there is none.
     */
    public final Vector3 getTransform() {
        for (int nI = 0; nI < 4; nI++) {
            if (sprites[nI] != null) {
                return sprites[nI].getPosition();
            }
        }
        return null;
    }

    @Override
    public final int computeTileBase(int pBase) {
        Canvas2.drawString(2, pBase, "Puke:", 0);
        int nY = DebugFont.lineHeights[12] + pBase;
        Canvas2.drawString(2, nY, "amount -> " + amount, 0);
        return nY + DebugFont.lineHeights[12];
    }

    public final void spray(int nDir) {
        amount++;
        // Only sides in nDir that are not in blockedSides get a sprite.
        for (int nI = 0; nI < 4; nI++) {
            if ((1 << nI & nDir) != 0 && (blockedSides & 1 << nI) == 0) {
                float nAngle = 0;
                // The angle depends on the current side bit: 4 gives 90, 2 gives 180, 1 gives 270,
                // and anything else 0.
                switch (1 << nI) {
                    case 4:
                        nAngle = 90;
                        break;
                    case 2:
                        nAngle = 180;
                        break;
                    case 1:
                        nAngle = 270;
                        break;
                }
                int nJ = GameMap.neighborIndexA[1 << nI];
                // A slot that already holds a sprite is skipped, and the remaining sides are
                // still sprayed.
                if (sprites[nJ] == null) {
                    sprites[nJ] = new Actor();
                    sprites[nJ].playAnimScaled(367, true, (float)16);
                    sprites[nJ].attachTo(StateInGame.renderer);
                    sprites[nJ].setPosition(tileX * 32 + 16.0f, -(tileY * 32 + 16), 0.02f);
                    sprites[nJ].setRotation(0.0f, 0.0f, (float)nAngle);
                } else {
                    continue;
                }
            }
        }
    }

}
