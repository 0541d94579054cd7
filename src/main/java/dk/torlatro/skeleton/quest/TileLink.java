/*
 * A map actor joining two territories: it occupies three path tiles in a row or column centred on
 * its own tile, shows one of two secondary animations according to its state, and can carry a
 * separate effect actor. QuestLinks drives it by comparing ensureLayer() with the lower state of
 * the two territories, calling setState when they differ, and calling startEffect once both
 * territories are ready. State 2 removes the tiles and the effect for good, after which
 * startEffect only repaints scripts.
 */
package dk.torlatro.skeleton.quest;

import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.scene.MultiActor;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.skeleton.building.Territory;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.script.ScriptManager;

public final class TileLink extends MultiActor {

    /**
     * Separate effect actor, null while none is shown; releaseEffect detaches and disposes it.
     */
    private Actor effect;
    /**
     * Last value passed to setState and returned by ensureLayer; it stays -1 only until the
     * constructor calls setState(0).
     */
    private int state = -1;
    public boolean vertical;
    /**
     * Entries become null once state 2 has run, and the array itself is null after dispose.
     */
    private BlockTile[] tiles;
    public Territory from;
    public Territory to;

    /**
     * X and Y are tile coordinates. Example: a vertical link at (4, 7) blocks tiles (4,6), (4,7)
     * and (4,8) and is placed at world (144, -240, 2), rotated 90 degrees.
     */
    public TileLink(Territory t1, Territory t2, int X, int Y, boolean vertical) {
        int t;
        int idx;
        BlockTile block;

        this.vertical = vertical;
        // Path blocks placed on the three tiles covered by the link.
        tiles = new BlockTile[3];
        if (vertical) {
            // Vertical links cover the tile and its neighbours above and below.
            idx = 0;
            for (t = Y - 1; t <= Y + 1; t++) {
                block = new BlockTile(X, t);
                GameMap.placeSlot(X, t, block);
                tiles[idx] = block;
                idx++;
            }
        } else {
            // Horizontal links cover the tile and its neighbours to the left and right.
            idx = 0;
            for (t = X - 1; t <= X + 1; t++) {
                block = new BlockTile(t, Y);
                GameMap.placeSlot(t, Y, block);
                tiles[idx] = block;
                idx++;
            }
        }

        from = t1;
        to = t2;
        playAnim(10, true);
        playAnim(9, true);
        setState(0);
        attachTo(StateInGame.renderer);
        setPosition(X * 32 + 16, -Y * 32 - 16, 2.0F);
        setRotation(new Vector3(0.0F, 0.0F, vertical ? 90.0F : 0.0F));
    }

    /**
     * Removes any tiles still present, the effect and both territory references before the base
     * dispose; the null checks let it run after state 2 has already removed the tiles.
     */
    @Override
    public final void dispose() {
        int i;

        for (i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
                GameMap.removeSlot(tiles[i]);
                tiles[i].unlink();
                tiles[i] = null;
            }
        }
        tiles = null;
        releaseEffect();
        from = null;
        to = null;
        super.dispose();
    }

    /**
     * States 0 and 1 show secondary animation 0 or 1; state 2 hides both and frees the tiles and
     * the effect. Any other value only changes the stored state.
     */
    public final void setState(int state) {
        int i;

        switch (state) {
            case 0:
                playSecondary(0, true);
                playSecondary(1, false);
                update();
                break;
            case 1:
                playSecondary(0, false);
                playSecondary(1, true);
                update();
                break;
            case 2:
                playSecondary(0, false);
                playSecondary(1, false);
                update();
                releaseEffect();
                for (i = 0; i < tiles.length; i++) {
                    GameMap.removeSlot(tiles[i]);
                    tiles[i].unlink();
                    tiles[i] = null;
                }
                break;
        }
        this.state = state;
    }

    public final int ensureLayer() {
        return state;
    }

    public final void releaseEffect() {
        if (effect != null) {
            effect.detach();
            effect.dispose();
            effect = null;
            ScriptManager.paintAll();
        }
    }

    /**
     * An old effect is released first, so repeated calls leave a single effect; it sits 32 right
     * and 16 down of the link at z 32, above the link's z of 2.
     */
    public final void startEffect() {
        if (state != 2) {
            releaseEffect();
            effect = new Actor();
            effect.playAnim(742, false);
            effect.attachTo(StateInGame.renderer);
            effect.playFrame(195);
            Vector3 p = getPosition();
            effect.setPosition(p.x + 32.0F, p.y - 16.0F, 32.0F);
        } else {
            ScriptManager.paintAll();
        }
    }
}
