/*
 * Drives a wandering park unit whose status lives in the flags2 bit set. While it walks, checkTile
 * lets it attach to an adjacent ride or shop, and update accumulates idle time; past idleThreshold
 * it sets FLAG_SEEKING and requests a path to the tile of GameMap.mapCursor. When that path ends,
 * stop puts it in one of the cursor group's two queues with FLAG_WORKING, and findPath then walks
 * it toward the cursor tile at up to 32 units per call until it arrives and leaves the queue.
 */
package dk.torlatro.skeleton.building;

import dk.torlatro.engine.app.AppFlags;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.scene.Mesh;
import dk.torlatro.engine.scene.MaterialNode;
import dk.torlatro.engine.scene.GroupNode;
import dk.torlatro.engine.scene.Actor;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.movement.MovingUnit;
import dk.torlatro.skeleton.movement.TiledEntity;
import dk.torlatro.skeleton.attractions.Group;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.HandymanMeshNode;
import dk.torlatro.skeleton.quest.HandymanSettings;
import dk.torlatro.skeleton.quest.Particle;
import dk.torlatro.skeleton.quest.ParticleManager;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;

public final class Handyman extends MovingUnit {
	public float scale2;
	public short flags2;
	/**
	 * Pairs of floats; registerOffsets turns each pair into one pool mesh, and placeAt picks a
	 * pool index bounded by the pair count.
	 */
	private static float[] offsets;
	public static int FLAG_ARRIVED;
	public static int FLAG_SEEKING;
	public static int FLAG_RESTING;
	public static int FLAG_BLOCKED;
	public static int FLAG_WORKING;
	public static int FLAG_DONE;
	public static int FLAG_CALLING;
	public static int FLAG_LEAVING;
	/**
	 * One bit per shopIndex of tier 2 shops, set by markOccupied; checkTile refuses a tier 2 shop
	 * whose bit is set.
	 */
	private int heldMask;
	private byte assignedId;
	/**
	 * Countdown armed by takeJob or pickRandomAction, where -1 means disarmed; findPath decrements
	 * it on qualifying tiles and sets FLAG_CALLING when it reaches 0.
	 */
	private byte actionsLeft;
	private byte animIndex;
	public int idleElapsed;
	public int idleThreshold;
	public byte pendingState;
	private static int[] idleActionIds;
	public int actionDelay;
	public int pendingAction;
	
	public static void registerOffsets() {
		int count = 0;
		for(int i = 0; i < offsets.length / 2; i++) {
			Mesh.create(-1, offsets[count++], offsets[count++]);
		}
	}
	
	public static void clearRegistry() {
		Mesh.clearPool();
	}
	
	public static int staticTypeId() {
		return 7;
	}
	
	public Handyman() {
		pendingState = -1;
		actionDelay = 0;
		pendingAction = -1;
		
	}
	
	@Override
	public final int checkTile(int req, MovingUnit caller) {
		if(req == 0)
			return 0;
		
		int tx = (int)(currentPos.x * 0.03125F);
		int ty = (int)(currentPos.y * 0.03125F);
		// Positions are scaled by 1/32 to tiles; bits 4 to 7 of req flag sides to check for rides
		// and bits 8 to 11 sides for shops, with side bit i meaning direction 1 << i. For example,
		// req 0x120 checks a ride at direction 2 and a shop at direction 1.
		int rideSides = (req & 240) >> 4;
		int shopSides = (req & 3840) >> 8;
		TiledEntity item;
		for(int i = 0; i < 4; i++) {
			if(((1 << i) & rideSides) != 0) {
				Vector2 r = GameMap.directionOffset(1 << i);
				item = GameMap.findSlot((int)r.x + tx, (int)r.y + ty, Ride.typeId(), false);
				if(item != null) {
					Ride ride = (Ride)item;
					// A ride already recorded by takeJob is skipped; any other completed,
					// available ride takes the caller and the scan ends with -1.
					boolean match = assignedId == ride.getId();
					if(!match && ride.isCompleted() && ride.isAvailable()) {
						ride.attachChild((Handyman)caller);
						return -1;
					}
					
				}
			}
			if(((1 << i) & shopSides) != 0) {
				Vector2 r = GameMap.directionOffset(1 << i);
				item = GameMap.findSlot((int)r.x + tx, (int)r.y + ty, Shop.getBaseFootprint(), false);
				if(item != null) {
					Shop shop = (Shop)item;
					// Tier 2 and 3 shops end the scan with 0 when they cannot take the unit,
					// unlike other tiers, which fall through to the remaining sides.
					switch(shop.tier) {
						case 2:
							if((heldMask & (1 << shop.shopIndex)) == 0) {
								if(shop.hasFreeSlot()) {
									shop.attachChild(this);
									// A successful attach returns the side's direction bit, or -1
									// when the shop's config id is 618.
									return shop.config.id == 618 ? -1 : (1 << i);
								}
								flags2 &= ~FLAG_BLOCKED;
							} else {
								flags2 |= FLAG_BLOCKED;
							}
							return 0;
							
						case 3:
							if(shop.hasFreeSlot()) {
								shop.attachChild(this);
								return shop.config.id == 618 ? -1 : (1 << i);
							}
							return 0;
							
						default:
							if(shop.hasFreeSlot()) {
								shop.attachChild(this);
								return shop.config.id == 618 ? -1 : (1 << i);
							}
							break;
					}
				}
			}
		}
		
		return 0;
	}
	
	@Override
	public final void dispose() {
		super.dispose();
		flags2 = 0;
		StateInGame.removeGuest(this);
	}
	
	@Override
	public final void placeAt(int x, int y) {
		// Random pool mesh index from 0 up to the pair count minus one; the lines after it reset
		// per-placement status, and actionsLeft -1 leaves the countdown disarmed.
		animIndex = (byte) GameUtils.randomInt(0, (offsets.length >> 1) - 1);
		flags2 = 0;
		heldMask = 0;
		assignedId = -1;
		actionsLeft = -1;
		idleElapsed = 0;
		super.setFrameSetByName("walkAnim2");
		super.placeAt(x, y);
		if(AppFlags.debug) {
			// The threshold is compared against idleElapsed, the sum of Main.effectiveDelta. Debug only
			// lowers the minimum.
			idleThreshold = GameUtils.randomInt(60, 1800) * 1000;
		} else {
			// Outside debug builds the threshold spans 600 to 1800 times 1000, e.g. a draw of 600
			// needs 600000 of summed effectiveDelta.
			idleThreshold = GameUtils.randomInt(600, 1800) * 1000;
		}
		
		// Draws above 6 shrink the unit by one to three tenths, e.g. randomInt(1, 3) returning 2
		// gives scale 0.8.
		if(GameUtils.randomInt(0, 10) > 6) {
			scale2 = 1.0F - GameUtils.randomInt(1, 3) * 0.1F;
			getSprite().setScale(scale2, scale2, scale2);
		} else {
			scale2 = 1.0F;
		}
		
		// guestCount is incremented here once per placement and decremented in findPath when a
		// working handyman finishes.
		HandymanSettings.guestCount++;
	}
	
	@Override
	public final void setFrameSet(int value, boolean b1, boolean b2) {
		// Acts only on a change of frame set, and the base always receives true as its second
		// argument; with b2, a new MaterialNode under the skeleton group becomes a modifier of the
		// pool mesh at animIndex.
		if(frameSetId != value) {
			super.setFrameSet(value, true, b2);
			GroupNode skel = getSprite().group;
			if(b2) {
				MaterialNode node = new MaterialNode(null);
				node.setParent(skel);
				Mesh anim = Mesh.getFromPool(animIndex);
				anim.attachModifier(node);
			}
		}
	}
	
	public final void takeJob(Ride obj) {
		// Clears FLAG_ARRIVED and FLAG_RESTING so the unit moves and animates again, and records
		// the ride so checkTile skips it.
		flags2 = (short) (flags2 & ~(FLAG_ARRIVED));
		assignedId = (byte) obj.getId();
		flags2 = (short) (flags2 & ~(FLAG_RESTING));
		Group grp = (Group)obj.config;
		// Rides whose group has attribute bit 1 arm the countdown with 0 to 5 when randomInt(0, 2)
		// returns 0.
		if((grp.attributes & 1) != 0 && GameUtils.randomInt(0, 2) == 0) {
			actionsLeft = (byte)GameUtils.randomInt(0, 5);
		}
	}
	
	public final void markOccupied(Shop shop) {
		switch(shop.tier) {
			case 2:
				heldMask |= 1 << shop.shopIndex;
				break;
		}
	}
	
	@Override
	public final void setFrameSetByName(String name) {
		super.setFrameSetByName(name);
	}
	
	@Override
	public final boolean acceptsType(int type) {
		return type == Handyman.staticTypeId() || super.acceptsType(type);
	}
	
	@Override
	public final int getType() {
		return Handyman.staticTypeId();
	}
	
	@Override
	public final void setFrameSetIfDifferent(int value) {
		if(frameSetId != value)
			setFrameSet(value, true, true);
	}
	
	@Override
	public final void findPath(int ex, int ey) {
		int cty;
		// A working unit ignores ex and ey and is steered by its queue position. sign is position
		// plus one; the items queue faces direction 1 and extraItems faces direction 4, and
		// active2 swaps both.
		if((flags2 & FLAG_WORKING) != 0) {
			GroupSprite grp = GameMap.mapCursor;
			int idx1 = grp.items.indexOf(this);
			int idx2 = grp.extraItems.indexOf(this);
			int margin;
			int sign;
			if(idx1 != -1) {
				sign = idx1 + 1;
				if(grp.active2) {
					margin = 1;
					setDirection(4);
				} else {
					margin = -1;
					setDirection(1);
				}
			} else if(idx2 != -1) {
				sign = idx2 + 1;
				if(grp.active2) {
					margin = -1;
					setDirection(1);
				} else {
					margin = 1;
					setDirection(4);
				}
			} else {
				margin = 0;
				sign = 0;
			}
			
			if(!grp.active2) {
				currentPos.set(getAnchor());
				// Target x is the cursor tile plus margin times sign half tiles; e.g. with tileX
				// 10 and first place in items, the target is 320 - 16 = 304, so from x 350 delta
				// is -46.
				float delta = (grp.tileX * 32) + ((margin * sign) * 16) - currentPos.x;
				
				if(delta > 0.0f)
					cty = 1;
				else
					if(delta < 0.0f)
						cty = -1;
					else
						cty = margin;
				
				// Moves at most one tile per call, so a delta of -46 yields step -32 and target x
				// 318.
				float step = Math.min(Math.abs(delta), 32.0f) * cty;
				
				// Within one unit of the slot, the unit turns by neighborBits and sets
				// FLAG_ARRIVED, which isBusy reports and which stops its frame stepping in update.
				if(GameUtils.isWithin(delta, 1.0f)) {
					setDirection(GameMap.neighborBits[direction]);
					flags2 |= FLAG_ARRIVED;
					targetPos.set(getAnchor());
				} else {
					targetPos.set(step + currentPos.x, grp.tileY * 32);
				}
			} else {
				currentPos.set(getAnchor());
				float delta = (grp.tileX * 32)  - currentPos.x;
				
				if(delta > 0.0f)
					cty = 1;
				else
					if(delta < 0.0f)
						cty = -1;
					else
						cty = margin;
				
				float step = Math.min(Math.abs(delta), 32.0f) * cty;
				
				// Reaching the cursor tile leaves the queue and balances the guestCount increment
				// from placeAt. Once both queues are empty, the sequence finishes and active2
				// resets.
				if(GameUtils.isWithin(delta, 1.0f)) {
					flags &= ~4;
					StateInGame.park.guestCount--;
					flags2 |= FLAG_DONE;
					
					if(idx1 != -1) {
						grp.items.removeAt(idx1);
					} else if(idx2 != -1) {
						grp.extraItems.removeAt(idx2);
					}
					
					if(grp.items.size() == 0 && grp.extraItems.size() == 0) {
						SequenceController.triggerFinish();
						grp.active2 = false;
					}
				} else {
					targetPos.set(step + currentPos.x, grp.tileY * 32);
				}
			}
			
			if(getSprite() != null) {
				// Faces the sprite by direction through setRotation's third argument: 1 is -90, 4 is
				// 90, 8 is 0, 2 is 180. Other values leave it unchanged.
				switch(direction) {
					case 1:
						getSprite().setRotation(0.0f, 0.0f, -90.0f);
						break;
						
					case 4:
						getSprite().setRotation(0.0f, 0.0f, 90.0f);
						break;
					
					case 8:
						getSprite().setRotation(0.0f, 0.0f, 0.0f);
						break;
					
					case 2:
						getSprite().setRotation(0.0f, 0.0f, 180.0f);
						break;
				}
			}
		} else if((flags2 & FLAG_RESTING) != 0) {
			progress = 1.0f;
		} else {
			super.findPath(ex, ey);
			// On a tile with a type 1 slot, an armed countdown ticks. At 0 it plays sound 109 or
			// 103 at (ex, -ey) and sets FLAG_CALLING, and the decrement then leaves -1, which
			// disarms it; e.g. actionsLeft 2 fires on the third such call.
			if((GameMap.findSlotAtWorld(ex, ey, 1) != null) && (actionsLeft != -1)) {
				if(actionsLeft == 0) {
					if(GameUtils.randomInt(0, 1) == 0) {
						SoundPlayer.playAt(true, 109, ex, -ey, 0.0f);
					} else {
						SoundPlayer.playAt(true, 103, ex, -ey, 0.0f);
					}
					flags2 |= FLAG_CALLING;
				}
				actionsLeft--;
			}
		}
	}
	
	@Override
	public final void setFrame(int value) {
		super.setFrame(value);
		HandymanMeshNode node = (HandymanMeshNode)getSprite();
		node.setVisible(false);
		node.setMeshIndex(frame);
	}
	
	public final void pickIdleAction(int p1, int p2) {
		if(idleActionIds.length > 0) {
			// Chooses one of idleActionIds and a delay of 500 to 5000; update plays the sound once
			// actionDelay drops to zero or below.
			pendingAction = idleActionIds[GameUtils.randomInt(0, idleActionIds.length - 1)];
			actionDelay = GameUtils.randomInt(500, 5000);
		}
	}
	
	@Override
	public final void stop() {
		super.stop();
		flags &= ~1;
		if((flags2 & FLAG_SEEKING) != 0) {
			GroupSprite grp = GameMap.mapCursor;
			short flags3 = flags2;
			flags3 = (short) (flags3 & ~(FLAG_RESTING));
			int side;
			int count;
			if(GameUtils.randomInt(0, 1) == 0) {
				grp.items.add(this);
				count = grp.items.size();
				side = -1;
				setDirection(1);
			} else {
				grp.extraItems.add(this);
				count = grp.extraItems.size();
				side = 1;
				setDirection(4);
			}
			
			flags2 |= FLAG_WORKING;
			currentPos.set(getAnchor());
			// The offset is 16 for the first unit in a queue and capped at 32 after that, e.g. the
			// third in extraItems gets tileX*32 + 32.
			side *= Math.min(count * 16, 32.0f);
			targetPos.set((grp.tileX * 32) + side, grp.tileY * 32);
		}
	}
	
	@Override
	public final void update() {
		if((flags2 & FLAG_LEAVING) != 0) {
			Actor sprite = getSprite();
			boolean found = false;
			for(int i = 0; i < ParticleManager.particles.size(); i++) {
				Particle particle = (Particle) ParticleManager.particles.get(i);
				if(particle.getType() == 5) {
					if(particle.getNode() == sprite) {
						found = true;
						break;
					}
				}
			}
			
			if(!found) {
				Vector3 pos = getSprite().getPosition();
				// Once no type 5 particle remains on this sprite, the unit snaps to the sprite's
				// position with y negated and stops by setting both positions to the anchor. If it
				// was the followed unit, it also releases the camera.
				moveTo(pos.x, -pos.y);
				currentPos.set(anchor);
				targetPos.set(anchor);
				flags2 = (short) (flags2 & ~(FLAG_LEAVING));
				if(activeHandyman == this) {
					StateInGame.engine.cancelDrag();
					activeSound = null;
					fadeTime = 0;
					activeHandyman = null;
				}
				return;
			}
			
			// Only the unit held in activeHandyman keeps the camera following it; the follow ends
			// once fadeTime reaches 1000.
			if(activeHandyman == this) {
				fadeTime += Main.effectiveDelta;
				StateInGame.engine.requestMove(getSprite().getPosition());
				if(fadeTime >= 1000) {
					StateInGame.engine.cancelDrag();
					activeSound = null;
					fadeTime = 0;
					activeHandyman = null;
				}
			}
		} else {
			super.update();
			
			if(isReady()) {
				idleElapsed += (int) Main.effectiveDelta;
				
				if(actionDelay > 0) {
					actionDelay -= Main.effectiveDelta;
					if(actionDelay <= 0) {		
						int tmp = pendingAction;
						getSprite().getPosition();
						SoundPlayer.playAt(true, tmp, getSprite().transform);
						actionDelay = 0;
						pendingAction = -1;
					}
				}
				
				// Frames advance only while neither FLAG_RESTING nor FLAG_ARRIVED is set; scale
				// accumulates effectiveDelta / 1000 and steps the frame once it exceeds 0.005 /
				// moveSpeed, then restarts at 0.
				if(!isWaiting() && !isBusy()) {
					scale += Main.effectiveDelta / 1000.0f;
					if((getSprite().getParentNode() == null && scale == 1.0f) || getSprite().getParentNode() != null) {
						if(scale > (0.005f / moveSpeed)) {
							setFrame(frame + 1);
							scale = 0.0f;
						}
					}
				}
				
				if((flags2 & FLAG_CALLING) != 0) {
					TiledEntity stl = GameMap.findSlotAtWorld((int)anchor.x, (int)anchor.y, 1);
					
					// On a type 1 slot, calling ends once the sprite frame is non-zero: it
					// restores walkAnim2 and sprays the type 11 tile there, or creates one. Off
					// such a slot calling just cancels; otherwise progress is held at 0.
					if(stl != null && getSprite().getFrame() != 0) {
						flags2 = (short) (flags2 & ~(FLAG_CALLING));
						getSprite().finish();
						super.setFrameSetByName("walkAnim2");
						TiledEntity stl3 = GameMap.getSlot(stl.tileX, stl.tileY, 11);
						if(stl3 != null) {
							PukeTile puke = (PukeTile)stl3;
							puke.spray(direction);
						} else {
							new PukeTile(stl.tileX, stl.tileY, direction);
						}
					} else if(stl == null) {						
						flags2 = (short) (flags2 & ~(FLAG_CALLING));
						getSprite().finish();
						super.setFrameSetByName("walkAnim2");
					} else {
						progress = 0.0f;
					}
				}

				// FLAG_SEEKING is set before the path request, so the check fires once per seek,
				// and resting or arrived units never start one.
				if(idleElapsed >= idleThreshold && (flags2 & FLAG_SEEKING) == 0 && (flags2 & FLAG_RESTING) == 0 && (flags2 & FLAG_ARRIVED) == 0) {
					flags2 |= FLAG_SEEKING;
					requestPath((int)(anchor.x * 0.03125F), (int)(anchor.y * 0.03125F), GameMap.mapCursor.tileX, GameMap.mapCursor.tileY);
				}
			}
		}
	}
	
	public final void pickRandomAction() {
		actionsLeft = (byte) GameUtils.randomInt(0, 5);
	}
	
	@Override
	public final boolean isBusy() {
		return (flags2 & FLAG_ARRIVED) != 0;
	}
	
	@Override
	public final boolean isWaiting() {
		return (flags2 & FLAG_RESTING) != 0;
	}
	
	static {
		offsets = new float[] { 0.00f, 0.0f,
		  								0.125f, 0.0f,
		  								0.25f, 0.0f,
		  								0.375f, 0.0f,
		  								0.50f, 0.0f,
		  								0.625f, 0.0f,
		  								0.75f, 0.0f,
		  								0.875f, 0.0f,
		  								0.00f, 0.25f,
		  								0.125f, 0.25f };
		
		idleActionIds = new int[] { 3, 14, 13, 5, 8, 7, 2, 1, 20, 31, 30, 33, 32 };
		FLAG_ARRIVED = 0x01;
		FLAG_SEEKING = 0x02;
		FLAG_RESTING = 0x08;
		FLAG_BLOCKED = 0x10;
		FLAG_WORKING = 0x20;
		FLAG_DONE = 0x40;
		FLAG_CALLING = 0x80;
		FLAG_LEAVING = 0x100;
		fadeTime = 0;
		activeHandyman = null;
	}
	
	private static int fadeTime;
	private static Vector3 activeSound;
	private static Handyman activeHandyman;
}
