/*
 * Road piece on a map tile whose sprite frame is picked from a four-bit mask of links to adjacent
 * road tiles. createAt builds a tile only on a cell without occupancy bit 0x10000. It first asks
 * each in-bounds neighbour road to link back, then places itself and picks its own frame. A
 * neighbour that links also recomputes its frame, and an Actor is created only when the flag
 * argument is true.
 */
package dk.torlatro.skeleton.building;

import dk.torlatro.engine.scene.Actor;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.movement.TiledEntity;
import dk.torlatro.skeleton.quest.GameMap;

public final class RoadTile extends TiledEntity {
	/**
	 * Indexed by frameIndex, which updateFrame keeps within 0..16, so each of the 17 entries can
	 * be used.
	 */
	private static final int roadFrames[] = { 359, 359, 360, 359, 359, 360, 360, 361, 362, 363, 364, 365, 366, 365,
			365, 366, 366 };

	private Actor sprite;
	public int frameIndex;
	public int connectionMask;

	public RoadTile() {
		super(0, 0);
		sprite = null;
		frameIndex = 0;
		connectionMask = 0;
	}

	private RoadTile(int i, int j) {
		super(i, j);
		sprite = null;
		frameIndex = 0;
		connectionMask = 0;
	}

	/**
	 * Returns null when the cell is occupied. k == 8 selects the offset frame set. A link bit is
	 * set only for a neighbour whose frame changed, e.g. a lone road to the left whose mask goes
	 * from 0 to 4.
	 */
	public static RoadTile createAt(int i, int j, int k, boolean flag) {
		RoadTile roadtile = null;
		if (!GameMap.hasOccupancyBit(i, j, 0x10000L)) {
			roadtile = new RoadTile(i, j);
			// connection bits: 1 left, 4 right, 2 up, 8 down
			int l = 0;
			l |= ((connectNeighbour(i - 1, j, 4, flag)) ? 1 : 0);
			l |= ((connectNeighbour(i + 1, j, 1, flag)) ? 4 : 0);
			l |= ((connectNeighbour(i, j - 1, 8, flag)) ? 2 : 0);
			l |= ((connectNeighbour(i, j + 1, 2, flag)) ? 8 : 0);
			GameMap.placeSlot(i, j, roadtile);
			roadtile.onTimeStep(l);
			roadtile.updateFrame(k, flag);
		}
		return roadtile;
	}

	private void updateFrame(int i, boolean flag) {
		// The mask 0x8000000f keeps the four link bits plus the sign bit, so a zero or negative
		// mask, or one with three or four links, matches no case and leaves frameIndex unchanged.
		int j = connectionMask & 0x8000000f;
		int k = 0;
		// The offset of 10 applies only to single links and straight pieces; corners 3, 6, 9 and
		// 12 ignore it. Example: left plus right (5) with i == 8 gives frame 12, sprite id 366.
		if (i == 8)
			k = 10;
		switch (j) {
		case 1:
			frameIndex = 5 + k;
			break;

		case 2:
			frameIndex = 3 + k;
			break;

		case 3:
			frameIndex = 10;
			break;

		case 4:
			frameIndex = 6 + k;
			break;

		case 5:
			frameIndex = 2 + k;
			break;

		case 6:
			frameIndex = 9;
			break;

		case 8:
			frameIndex = 4 + k;
			break;

		case 9:
			frameIndex = 8;
			break;

		case 10:
			frameIndex = 1 + k;
			break;

		case 12:
			frameIndex = 7;
			break;
		}

		// The previous sprite is disposed first, so one tile keeps one sprite; it is centred on
		// the 32-pixel tile with y negated, e.g. tile (2,3) gives (80, -112).
		if (flag) {
			if (sprite != null) {
				sprite.detach();
				sprite.dispose();
				sprite = null;
			}
			sprite = new Actor();
			sprite.playAnim(roadFrames[frameIndex], true);
			sprite.attachTo(StateInGame.renderer);
			sprite.setPosition(tileX * 32 + 16F, -(tileY * 32 + 16), 0.0F);
		}
	}

	/**
	 * k is the neighbour's bit facing the new tile, and the neighbour keeps its frame group (frame
	 * 11 or above passes 8). If its frame does not change, onTick clears the bit again and false
	 * is returned, so no link forms; out-of-bounds cells also return false.
	 */
	private static boolean connectNeighbour(int i, int j, int k, boolean flag) {
		if (i < 0 || i >= GameMap.mapWidth) {
		} else if (j < 0 || j >= GameMap.mapHeight) {
		} else {
			TiledEntity tiledentity = GameMap.getSlot(i, j, 17);

			if (tiledentity != null) {
				RoadTile roadtile = (RoadTile) tiledentity;
				roadtile.onTimeStep(k);
				int l = roadtile.frameIndex;

				if (l < 11)
					roadtile.updateFrame(1, flag);
				else
					roadtile.updateFrame(8, flag);

				if (l != roadtile.frameIndex)
					return true;
				roadtile.onTick(k);
			}
		}
		return false;
	}

	@Override
	public final void unlink() {

		if (sprite != null) {
			sprite.detach();
			sprite.dispose();
			sprite = null;
		}
		super.unlink();
	}

	@Override
	public final boolean acceptsType(int i) {

		if (i == 17)
			return true;
		else
			return super.acceptsType(i);
	}

	@Override
	public final int getType() {

		return 17;
	}

	@Override
	public final void onTimeStep(int i) {

		connectionMask |= i;
	}

	@Override
	public final void onTick(int i) {

		connectionMask &= ~i;
	}

	@Override
	public final int computeTileBase(int i) {
		return super.computeTileBase(i);
	}
}
