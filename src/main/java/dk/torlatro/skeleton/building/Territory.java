/*
 * Models a map territory that starts locked behind an unlock quest held in slot and becomes
 * buildable once unlocked. Its data comes from readFrom, which reads a fixed int record, and from
 * loadUnlockData, which applies costs sent by the server. buildVisuals and buildDecorations create
 * actors inside the bounds given by setBounds, so setBounds must run first. updateState2 derives
 * state from the quest and the territory's activity and calls unlock on the change to 1. unlock,
 * dispose and clearSprites release the actors, lists and mesh handle that the build methods
 * create.
 */
package dk.torlatro.skeleton.building;

import com.ea.nimble.tracking.SynergyConstants;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.graphics.mesh.MeshBuilder;
import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.scene.MaterialNode;
import dk.torlatro.engine.scene.ModelCache;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.scene.ParentNode;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.attractions.Scenery;
import dk.torlatro.skeleton.attractions.Stall;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.CameraController;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.skeleton.quest.QuestLinks;
import dk.torlatro.skeleton.quest.QuestManager;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.server.CreateThemeSlotAction;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.IntBox;
import dk.torlatro.skeleton.dynamicimages.TextUtil;
import dk.torlatro.skeleton.dynamicimages.Vector2;

public final class Territory extends Obstacle
{
	/**
	 * Shared by all territories; activate increments it only when alive was false before the call.
	 */
	public static int updateCount = 0;
	/**
	 * Depth used for the background actor in both buildVisuals and releaseIdle.
	 */
	public static float lightZ    = -5F;
	
	/**
	 * Placeholder actors made by buildDecorations; both unlock and dispose detach and dispose
	 * them.
	 */
	private ObjectList decorations; // List<Actor>
	/**
	 * Created lazily by addMapObject, so it stays null until the first scenery is added, and
	 * buildVisuals then skips all clutter.
	 */
	private ObjectList mapObjects; // List<Scenery>
	/**
	 * Tickets charged by unlockEarly and put into the locked-territory dialog in draw.
	 */
	protected int creditCost;
	/**
	 * A positive value starts a quest for it in readFrom and loadUnlockData, and blocks the
	 * immediate unlock in loadUnlockData.
	 */
	public int paidCost;
	/**
	 * A null or verified quest means the territory is open in draw and onSelect; unlock always
	 * sets it to null.
	 */
	public Quest slot;
	
	/**
	 * Written by updateState2 and unlock, each of which calls QuestLinks.updateLinksFor after
	 * changing it.
	 */
	public int state = 0;
	/**
	 * Bounds start inverted, so contains is false for every cell until setBounds runs; they are in
	 * grid units.
	 */
	public float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
	public float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
	
	/**
	 * Path tiles baked into the highlight mesh; adding one sets dirty so rebuildHighlight redraws.
	 */
	private ObjectList overlays = new ObjectList(); // List<PathTile>

	/**
	 * Owned obstacles; dispose disposes each one. areChildrenReady compares their count with
	 * loadedChildren.
	 */
	private ObjectList children = new ObjectList(); // List<Obstacle>
	public boolean dirty = false;
	public int loadedChildren = 0;
	
	public Actor highlight = null;
	/**
	 * Mesh handle behind highlight; -1 means none is held.
	 */
	public int highlightHandle = -1;
	
	private Actor backgroundSprite = null;
	/**
	 * Texture-offset node that updateState2 scrolls for theme type 420.
	 */
	private MaterialNode scrollOverlay = null;
	
	/**
	 * Both lists are null until buildVisuals creates them, and isLoaded tests both.
	 */
	private ObjectList unitSprites = null; // List<Actor>
	private ObjectList placedObjects = null; // List<TrashBuilding>
	
	/**
	 * Reads GameConfig.lastError as ';'-separated entries. Each entry sets the costs of the
	 * territory with that id, starts a quest when paidCost is positive, and unlocks with mode 0,
	 * so nothing is sent to the server, when the entry allows it. An entry with fewer than four
	 * fields logs the whole string and is skipped. A non-numeric field makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public static void loadUnlockData()
	{
		// Format per entry:
		//       territoryId,creditCost,paidCost,isAvailable;

		String[] entries = TextUtil.split( GameConfig.lastError, ";" );

		for( int i = 0; i < entries.length; i++ )
		{
			String[] fields = TextUtil.split( entries[ i ], "," );

			if( fields.length >= 4 )
			{
				int territoryId = Integer.parseInt( fields[ 0 ] );
				int creditCost  = Integer.parseInt( fields[ 1 ] );
				int paidCost    = Integer.parseInt( fields[ 2 ] );
				// A paid cost blocks availability. For example, "7,20,0,1" gives true, while
				// "7,20,5,1" gives false.
				boolean isAvailable = Integer.parseInt( fields[ 3 ] ) != 0 && paidCost <= 0;

				Territory found = GameMap.findThemeSlotById( territoryId );

				found.creditCost = creditCost;
				if (paidCost > 0)
					found.slot = QuestManager.startQuest(paidCost, false);
				found.paidCost = paidCost;

				// With paidCost zero or less this method does not set slot, so the unlock happens
				// only if readFrom already left a quest in slot.
				if( isAvailable && found.slot != null && found.paidCost <= 0)
				{
					found.unlock( 0 );
					found.slot = null;
				}
			}
			else
				Logger.log( "Error: territoryUnlockData from server invalid: " + GameConfig.lastError );
		}
	}
	
	private static boolean isLowGraphics()
	{
		// Low graphics means the device tier is 1 or less.
		return Logger.getLevel() <= 1;
	}
	
	/**
	 * True when colorIndex is one of the three listed tiles and is not already replacementId. For
	 * example, (663, 664) gives true and (664, 664) gives false, so a tile is never replaced by
	 * itself.
	 */
	private static boolean isAltTile(int colorIndex, int replacementId)
	{
		boolean result = false;
		final int[] tiles = new int[] 
			{ 
				424,
				663,
				664
			};
		
		if (colorIndex != replacementId)
		{
			for (int i = 0; i < tiles.length; ++i)
				if (colorIndex == tiles[i])
				{
					result = true;
					break;
				}
		}
		
		return result;
	}
	
	/**
	 * Plain membership test on three tile ids, with no replacement exclusion.
	 */
	private static boolean isBlockedTile(int colorIndex)
	{
		boolean result = false;
		final int[] tiles = new int[]
			{
				657,
				656,
				655
			};
		
		for (int i = 0; i < tiles.length; ++i)
			if (colorIndex == tiles[i])
			{
				result = true;
				break;
			}
		
		return result;
	}
	
	/**
	 * State is recomputed only in in-game state 1 or while quests flush. Active and idle wins over
	 * an open quest, so it gives 2 even if slot is unverified. On a change to 1, unlock(1) runs
	 * before the assignment; it sets state to 1 and reports to the server itself.
	 */
	public void updateState2()
	{
		int newState = -1;
		
		if (StateInGame.getCurrentState() == 1 || StateInGame.questsFlushing == true)
		{
			if (isActive() && isIdle())
				newState = 2;
			else if (slot != null && !slot.isVerified())
				newState = 0;
			else
				newState = 1;

			if (newState != state)
			{
				if (newState == 1)
					unlock(1);
				
				state = newState;
				QuestLinks.updateLinksFor(this);
			}
		}
		
		// Scroll the texture offset of the overlay, wrapping into [0, 1]
		if (isLowGraphics() && scrollOverlay != null && owner != null && owner.config.typeId == 420)
		{
			// Offsets fall by elapsed seconds times a rate, with clampedDelta treated as
			// milliseconds by the division. For example, 100 ms lowers u by 0.007; a result of
			// -0.003 then wraps to 0.997.
			float du = scrollOverlay.x - ((float)Main.clampedDelta/1000F) * 0.07F;
			float dv = scrollOverlay.y - ((float)Main.clampedDelta/1000F) * 0.05F;

			if (du > 1F)
				du -= 1F;
			if (dv > 1F)
				dv -= 1F;

			if (du < 0F)
				du += 1F;
			
			if (dv < 0F)
				dv += 1F;
				
			scrollOverlay.setOffset(du, dv);
		}
	}
	
	public int getState()
	{
		return state;
	}

	/**
	 * updateState2 sets state 0 while the unlock quest is open, 2 once the zone is alive and idle,
	 * else 1.
	 */
	public boolean isReady()
	{
		return state == 1;
	}

	public boolean isFinished()
	{
		return state == 2;
	}

	// Unlocked: buildings can stand only in an unlocked territory.
	public boolean isAvailable()
	{
		return state != 0;
	}
	
	/**
	 * With the quest open it plays a sound, stops a script and pans the camera to the territory
	 * centre. For example, gridX 10 and sizeX 5 give x = (10 + 2) * 32 = 384, and y is negated
	 * because world y points down. Otherwise it opens a dialog with creditCost filled into the
	 * first placeholder.
	 */
	public void draw()
	{
		if ( slot == null || slot.isVerified() )
		{
			SoundPlayer.play( 81 );
			ScriptManager.stop( -1627144749 );
			
			StateInGame.engine.moveTo( (float)( ( gridX + (sizeX >> 1) ) * 32 ), (float) ( -( gridY + (sizeY >> 1) ) * 32 )
				, 0F, CameraController.zoom, true );
		}
		else
		{			
			String dialogText = GameUtils.replaceFirstPlaceholder( StringTable.lookup( 786493 ), String.valueOf( creditCost ) );
			DialogManager.createDefaultDialog(dialogText, StringTable.lookup(786492), this, 20, 0, true, true );
		}
	}
	
	/**
	 * Compares the tickets against creditCost. A shortfall opens a notice holding the missing
	 * amount, for example 30 tickets against a cost of 50 gives 20. Otherwise it deducts the cost,
	 * reports the spend, and calls unlock(2), which sends an overridable unlock to the server,
	 * then pans the camera.
	 */
	public void unlockEarly()
	{
		if (LevelManager.getTickets( true ) < creditCost)
		{
			DialogManager.createNoticeDialog(
					StringTable.lookup(786487),
					StringTable.lookup(786434),
					new IntBox(creditCost - LevelManager.getTickets( true )),
					0, true, 86 );
		}
		else
		{
			SoundPlayer.play(127);
			LevelManager.addTicketsDefault( -creditCost );
			PMiPSP.EventSpentPaidCredits(creditCost, "Unlocked Territory Early", LevelManager.getLevel());
			unlock(2);
			
			StateInGame.engine.moveTo( (float)( ( gridX + (sizeX >> 1) ) * 32 ), (float) ( -( gridY + (sizeY >> 1) ) * 32 )
				, 0F, CameraController.zoom, true );
		}
	}

	@Override
	public int readFrom( int[] book, int offset )
	{
		id = book[ offset++ ];
		gridX = book[ offset++ ];
		gridY = book[ offset++ ];
		sizeX = book[ offset++ ];
		sizeY = book[ offset++ ];
		alive = book[ offset++ ] == 1;
		creditCost = book[ offset++ ];
		paidCost = book[ offset++ ];
		int questId = book[ offset++ ];
		owner = null;
		
		if (questId == -1)
		{
			if (paidCost != -1)
				slot = QuestManager.startQuest(paidCost, false);
			else
				slot = QuestManager.copyQuest(QuestManager.findQuestById(63));
		}
		else
			slot = QuestManager.findQuestById(questId);
		
		return offset;
	}
	
	/**
	 * True only between buildVisuals and clearSprites, since clearSprites nulls unitSprites;
	 * dispose nulls placedObjects.
	 */
	public boolean isLoaded()
	{
		return (unitSprites != null && placedObjects != null);
	}
	
	public ObjectList getOverlays()
	{
		return overlays;
	}
	
	/**
	 * Casts owner, so owner must be a TerritoryBuilding when it is set.
	 */
	public void markComplete()
	{
		if (owner != null)
			((TerritoryBuilding)owner).ready = true;
	}
	
	/**
	 * Maps the owner's theme type to a sound, and unknown types get 88. Without an owner the -1
	 * sentinel plays nothing. Types 407 and 420 share 45, the same value as the initial default.
	 */
	public void playSoundForType()
	{
		int soundId = 45;
		
		if (owner != null)
		{
			if (owner != null && owner.config.typeId == 377)
				soundId = 101;
			else if (owner != null && owner.config.typeId == 382)
				soundId = 98;
			else if (owner != null && owner.config.typeId == 402)
				soundId = 100;
			else if (owner != null && owner.config.typeId == 392)
				soundId = 89;
			else if (owner != null && owner.config.typeId == 387)
				soundId = 99;
			else if (owner != null && owner.config.typeId == 397)
				soundId = 95;
			else if (owner != null && owner.config.typeId == 407)
				soundId = 45;
			else if (owner != null && owner.config.typeId == 412)
				soundId = 44;
			else if (owner != null && owner.config.typeId == 417)
				soundId = 43;
			else if (owner != null && owner.config.typeId == 420)
				soundId = 45;
			else 
				soundId = 88;
		}
		else
			soundId = -1;

		if (soundId != -1)
			SoundPlayer.play(soundId);
	}
	
	@Override
	public void dispose()
	{
		// After dispose, overlays and children are null, so addOverlay, addChild and
		// areChildrenReady must not be called. The scenery and placed-object lists are only
		// cleared here; their objects are not disposed.
		if (decorations != null)
		{
			for (int i = 0; i < decorations.size(); ++i)
			{
				Actor unit = (Actor)decorations.get(i);
				unit.detach();
				unit.dispose();
			}
			decorations.clear();
			decorations = null;
		}
		
		if (mapObjects != null)
		{
			mapObjects.clear();
			mapObjects = null;
		}
		
		if (placedObjects != null)
		{
			placedObjects.clear();
			placedObjects = null;
		}
		
		if(overlays != null)
		{
			for (int i = 0; i < overlays.size(); ++i)
			{
				((PathTile)overlays.get(i)).unlink();
			}
			overlays.clear();
			overlays = null;
		}
		
		if (children != null)
		{
			for (int i = 0; i < children.size(); ++i)
			{
				((Obstacle)children.get(i)).dispose();
			}
			children.clear();
			children = null;
		}
		
		slot = null;
		
		if (owner != null)
			owner.unlink();
		owner = null;
		
		// The handle is released here together with the actor. The next block covers a handle left
		// without an actor.
		if (highlight != null)
		{
			highlight.detach();
			highlight.dispose();
			highlight = null;
			MeshBuilder.release(highlightHandle);
			highlightHandle = -1;
		}
		
		if (highlightHandle != -1)
		{
			MeshBuilder.release(highlightHandle);
			highlightHandle = -1;
		}
		
		if (backgroundSprite != null)
		{
			backgroundSprite.detach();
			backgroundSprite.dispose();
			backgroundSprite = null;
		}

		if (scrollOverlay != null)
		{
			scrollOverlay.dispose();
			scrollOverlay = null;
		}
	}
	
	/**
	 * The max edges are inclusive: x 10 with width 20 gives minX 10 and maxX 30, and contains(30,
	 * y) is true.
	 */
	public void setBounds( int x, int y, int width, int height )
	{
		minX = x;
		minY = y;
		maxX = x + width;
		maxY = y + height;
	}
	
	/**
	 * Both lists are created even when nothing else is built, that is with no owner and
	 * templateIndex of 0 or less, so isLoaded turns true either way. The theme is the first branch
	 * whose template index or owner type matches. For example, templateIndex 2 with an owner of
	 * type 382 takes the 377 branch.
	 */
	public void buildVisuals(int templateIndex, boolean doMinimal)
	{
		unitSprites = new ObjectList();
		placedObjects = new ObjectList();
		
		if (owner != null || templateIndex > 0)
		{
			int idleAnimId;
			boolean hasFrame;
			int frameIndex;
			int altTileId;
			
			int[] tileSet01; // Model ids, indexed by scenery type
			int[] tileSet02; // Animation ids, indexed by scenery type (-1: none)
			if (templateIndex == 2 || (owner != null && owner.config.typeId == 377))
			{
				tileSet01 = GameMap.tileSet05;
				tileSet02 = GameMap.tileSet06;
				hasFrame  = true;
				frameIndex = -1;
				altTileId = 664;
				idleAnimId = 430;
			}
			else if (templateIndex == 3 || (owner != null && owner.config.typeId == 382))
			{
				tileSet01 = GameMap.tileSet09;
				tileSet02 = GameMap.tileSet10;
				hasFrame = false;
				frameIndex = -1;
				altTileId = 663;
				idleAnimId = 432;
			}
			else if (templateIndex == 4 || (owner != null && owner.config.typeId == 402))
			{
				tileSet01 = GameMap.tileSet13;
				tileSet02 = GameMap.tileSet14;
				hasFrame = false;
				frameIndex = -1;
				altTileId = 663;
				idleAnimId = 434;
			}
			else if (templateIndex == 5 || (owner != null && owner.config.typeId == 392))
			{
				tileSet01 = GameMap.tileSet17;
				tileSet02 = GameMap.tileSet18;
				hasFrame = true;
				frameIndex = -1;
				altTileId = 664;
				idleAnimId = 433;
			}
			else if (templateIndex == 6 || (owner != null && owner.config.typeId == 387))
			{
				tileSet01 = GameMap.tileSet21;
				tileSet02 = GameMap.tileSet22;
				hasFrame = true;
				frameIndex = -1;
				altTileId = 664;
				idleAnimId = 431;
			}
			else if (templateIndex == 7 || (owner != null && owner.config.typeId == 397))
			{
				tileSet01 = GameMap.tileSet25;
				tileSet02 = GameMap.tileSet26;
				hasFrame = true;
				frameIndex = -1;
				altTileId = 664;
				idleAnimId = 435;
			}
			else if (templateIndex == 8 || (owner != null && owner.config.typeId == 407))
			{
				tileSet01 = GameMap.tileSet29;
				tileSet02 = GameMap.tileSet30;
				hasFrame = true;
				frameIndex = -1;
				altTileId = 663;
				idleAnimId = 436;
			}
			else if (templateIndex == 9 || (owner != null && owner.config.typeId == 412))
			{
				tileSet01 = GameMap.tileSet33;
				tileSet02 = GameMap.tileSet34;
				hasFrame = true;
				frameIndex = -1;
				altTileId = 663;
				idleAnimId = 438;
			}
			else if (templateIndex == 10 || (owner != null && owner.config.typeId == 417))
			{
				tileSet01 = GameMap.tileSet37;
				tileSet02 = GameMap.tileSet38;
				hasFrame = true;
				frameIndex = -1;
				altTileId = 663;
				idleAnimId = 437;
			}
			else if( templateIndex == 11 || ( owner != null && owner.config.typeId == 420 ) )
			{
				tileSet01 = GameMap.tileSet41;
				tileSet02 = GameMap.tileSet42;
				hasFrame = true;
				frameIndex = 28;
				altTileId = 424;
				idleAnimId = 439;
			}
			else
			{
				tileSet01 = GameMap.tileSet01;
				tileSet02 = GameMap.tileSet02;
				hasFrame = false;
				frameIndex = -1;
				altTileId = 663;
				idleAnimId = 429;
			}
			
			// Draw clutter (trees, houses, other details)
			if (tileSet01 != null && mapObjects != null)
			{
				for (int i = 0; i < mapObjects.size(); ++i)
				{
					Scenery info = (Scenery)mapObjects.get(i);
					
					// Type 4 scenery becomes a TrashBuilding unless doMinimal is set. It uses the
					// tile-set entries at typeId and typeId + 1, claims every map cell of its
					// footprint, and joins both the staff list and placedObjects.
					if (info.typeId == 4)
					{
						if (!doMinimal)
						{
							TrashBuilding sprite = new TrashBuilding();
							int trashBinTypeId = info.typeId;

							sprite.setup( info, info.startX, info.startY, this, tileSet01[ trashBinTypeId ], tileSet02[ trashBinTypeId ], tileSet01[ trashBinTypeId + 1 ], tileSet02[ trashBinTypeId + 1 ] );

							Vector2 size = sprite.getBounds();
							for (int x = 0; x < size.x; ++x)
								for (int y = 0; y < size.y; ++y)
									GameMap.placeSlot( sprite.tileX + x, sprite.tileY + y, sprite );

							StateInGame.staff.add(sprite);
							placedObjects.add(sprite);
						}
					}
					else
					{
						// Other scenery is centred on its footprint. For example, startX 3 with
						// sizeX 2 gives 3 * 32 + 32 = 128. An animation id of -1 turns animation
						// off, and flipped scenery turns 90 degrees about z.
						Actor unit = new Actor();
						boolean dontAnimate = (tileSet02[info.typeId] != -1) ? false : true;
						unit.playAnim(tileSet01[info.typeId], dontAnimate);
						unit.attachTo(StateInGame.renderer);
						unit.setPosition((float)(info.startX * 32 + ((info.sizeX * 32) >> 1)), -(info.startY * 32 + ((info.sizeY * 32) >> 1)), 0F);
						
						if (isLowGraphics() && tileSet02[info.typeId] != -1)
							unit.playFrameRange(tileSet02[info.typeId], 0, true);
						
						if (info.flipped)
							unit.setRotation(0F, 0F, 90F);
						
						unitSprites.add(unit);
					}
				}
			}
			
			// Centre of the territory in world units
			float x   = (minX + ((maxX - minX) / 2F)) * 32F;
			float y   = (minY + ((maxY - minY) / 2F)) * 32F;
			
			backgroundSprite    = new Actor();
			backgroundSprite.playAnim(idleAnimId, true);
			backgroundSprite.attachTo(StateInGame.renderer);
			backgroundSprite.setPosition(x, -y, lightZ);
			
			// The node is always created. It is attached and reset only when the background model
			// has the UV-animation child.
			scrollOverlay = new MaterialNode(null);
			ParentNode root = backgroundSprite.group.findChild(Actor.uvAnimIds[0]);
			if (root != null)
			{
				scrollOverlay.setParent(root);
				scrollOverlay.setOffset(0, 0);
				dk.torlatro.skeleton.quest.building.Building.resetUvOffsets(root);
			}
			
			// Re-skin the path tiles inside the territory bounds
			for (int i = (int)minX; i <= (int)maxX; ++i)
			{
				for (int j = (int)minY; j <= (int)maxY; ++j)
				{
					// Only cells with occupancy bit 2 hold a path sprite, so the cast below
					// expects one.
					if (!GameMap.hasOccupancyBit(i, j, 2L))
						continue;

					MultiTileSprite sprite = (MultiTileSprite)GameMap.findSlot(i, j, 2, false);

					// The cases are checked in order. Alternate tiles are rebuilt with this
					// theme's alternate id at the tile centre, z 0.1. Blocked tiles are detached
					// for type 420 and reattached if hidden for other owner types. Themes without
					// a frame revert alternate tiles to 663.
					if (isAltTile(sprite.colorIndex, altTileId))
					{
						sprite.getAnimation().detach();
						sprite.getAnimation().dispose();
						sprite.setAnimation(new Actor());
						sprite.getAnimation().play(altTileId);
						sprite.colorIndex = altTileId;
						sprite.getAnimation().attachTo(StateInGame.renderer);
						sprite.getAnimation().setPosition(sprite.tileX * 32 + ((sprite.owner.sizeX * 32) >> 1), -(sprite.tileY * 32 + ((sprite.owner.sizeY * 32) >> 1)), 0.1F);
						
						// On low graphics a theme with frameIndex set shows that frame.
						if (isLowGraphics() && frameIndex != -1)
							sprite.getAnimation().playFrame(frameIndex);
					}
					else if (owner != null && owner.config.typeId == 420 && isBlockedTile(sprite.colorIndex))
					{
						if (sprite.getAnimation().getParentNode() != null)
							sprite.getAnimation().detach();
					}
					else if (owner != null && owner.config.typeId != 420 && isBlockedTile(sprite.colorIndex))
					{
						if (sprite.getAnimation().getParentNode() == null)
							sprite.getAnimation().attachTo(StateInGame.renderer);
					}
					else if (!hasFrame && isAltTile(sprite.colorIndex, 663))
					{
						sprite.getAnimation().detach();
						sprite.getAnimation().dispose();
						sprite.setAnimation(new Actor());
						sprite.getAnimation().play(663);
						sprite.colorIndex = 663;
						sprite.getAnimation().attachTo(StateInGame.renderer);
						sprite.getAnimation().setPosition(sprite.tileX * 32 + ((sprite.owner.sizeX * 32) >> 1), -(sprite.tileY * 32 + ((sprite.owner.sizeY * 32) >> 1)), 0.1F);
					}
				}
			}
			
			// Marks the territory so the next rebuildHighlight rebuilds the mesh.
			dirty = true;
		}
	}
	
	public void addMapObject(Scenery info)
	{
		if (mapObjects == null)
			mapObjects = new ObjectList();
		
		mapObjects.add(info);
	}
	
	/**
	 * A null piece is ignored and leaves dirty unchanged.
	 */
	public void addOverlay(PathTile piece)
	{
		if (piece != null)
		{
			overlays.add(piece);
			dirty = true;
		}
	}
	
	public void addChild(Obstacle child)
	{
		children.add(child);
	}
	
	@Override
	public boolean acceptsType(int typeId)
	{
		// Accepts its own type id, 29, which getType also returns, on top of the parent's types.
		return typeId == 29 || super.acceptsType(typeId);
	}
	
	public boolean contains(int gridX, int gridY)
	{
		return (gridX >= minX && gridX <= maxX && gridY >= minY && gridY <= maxY);
	}
	
	@Override
	public int getType()
	{
		return 29;
	}
	
	/**
	 * Unlocks and activates the territory. Mode 0 is used while loading a game;
	 * any other mode also reports the unlock to the server.
	 */
	public void unlock(int mode)
	{
		// The quest is marked ready only while it is unverified and no new game is running. slot
		// is cleared in every case, and the territory is activated before its decorations are
		// removed.
		if (slot != null && !slot.isVerified() && !StateInGame.newGame)
		{
			slot.markReady();
		}
		slot = null;
		
		activate();
		
		if (decorations != null)
		{
			for (int i = 0; i < decorations.size(); ++i)
			{
				Actor unit = (Actor)decorations.get(i);
				unit.detach();
				unit.dispose();
			}
			decorations.clear();
		}
		
		// Mode 0 activates this territory's inactive ride slots, but only when an owner exists. If
		// any changed, it sends the whole slot array to the server and logs the count, then clears
		// the anim sprite.
		if (mode == 0)
		{
			state = 1;
			QuestLinks.updateLinksFor(this);
			
			// Activate the slots of this territory that are still inactive
			if (owner != null)
			{
				int unlocked = 0;
				
				Obstacle[] buildings = GameMap.findRideSlotsByType(this.getId());
				for (int k = 0; k < buildings.length; ++k)
				{
					if (!buildings[k].isActive())
					{
						buildings[k].activate();
						unlocked += 1;
					}
				}
				if (unlocked > 0)
				{
					ThemeParkSoap client = NetworkMessageManager.getAuthState();
					NetworkMessageManager.getSessionId();
					
					Obstacle[] all = buildings;
					client.buildStringArrayRequest(all);
					
					GameLog.log(new LogEvent(8192L,
						"Force enabled " + unlocked + " slots in territory with ID:" + this.getId()
						+ " when loading game"));
				}
				
				this.clearAnimSprite();
			}
		}
		else
		{
			state = 1;
			QuestLinks.updateLinksFor(this);
			
			// During a new game nothing is sent. Otherwise a dialog opens unless quests are
			// flushing, and only mode 2, used by unlockEarly, marks the queued "UnlockThemeSlot"
			// request as overridable.
			if (!StateInGame.newGame)
			{
				if (!StateInGame.questsFlushing)
					DialogManager.createPlainDialog(true);
				
				ThemeParkSoap client = NetworkMessageManager.getAuthState();
				String authToken = NetworkMessageManager.getSessionId();
				int unlockId = this.getId();
				boolean isOverridable = (mode == 2);
				
				AsyncTask2 task = new AsyncTask2();					
				CreateThemeSlotAction action = new CreateThemeSlotAction(client, authToken, "" + unlockId, isOverridable);
				task.setJob(action);
				NetworkMessageManager.enqueue("UnlockThemeSlot", task, action);
				
				QuestManager.updateAll();
				PMiPSP.EventCustom(1444,
						SynergyConstants.EVT_KEYTYPE_ENUMERATION.value, "" + LevelManager.countActiveItems(),
						SynergyConstants.EVT_KEYTYPE_USER_LEVEL_DATA.value,
						GameUtils.twoDigits(LevelManager.getLevel()));
				
				ScriptManager.stop(37984174);
			}
		}
	}
	
	/**
	 * Does nothing unless dirty or forced. It frees the old actor and handle before creating a new
	 * mesh, then renders every overlay tile between begin and end with a texture picked by owner
	 * type. With no owner it uses 343, the same as type 397. The new actor sits at z -1, and dirty
	 * is cleared.
	 */
	public void rebuildHighlight(boolean doForce)
	{
		if (dirty || doForce)
		{
			if (highlight != null)
			{
				// Clean up before rebuilding
				highlight.detach();
				highlight.dispose();
				highlight = null;
				
				MeshBuilder.release(highlightHandle);
				highlightHandle = -1;
			}
			
			highlightHandle = MeshBuilder.create();
			MeshBuilder.begin(highlightHandle);
			
			ObjectList list = overlays;
			int texIndex = (owner != null)
				? (owner != null && owner.config.typeId == 377)
					? ModelCache.load(335).ids[0] :
					  (owner != null && owner.config.typeId == 382)
						? ModelCache.load(337).ids[0] :
							(owner != null && owner.config.typeId == 402)
								? ModelCache.load(338).ids[0] :
									(owner != null && owner.config.typeId == 392)
										? ModelCache.load(333).ids[0] : 
											(owner != null && owner.config.typeId == 387)
												? ModelCache.load(336).ids[0] :
													(owner != null && owner.config.typeId == 397)
														? ModelCache.load(343).ids[0] :
															(owner != null && owner.config.typeId == 407)
																? ModelCache.load(339).ids[0] :
																	(owner != null && owner.config.typeId == 412)
																	? ModelCache.load(340).ids[0] :
																		(owner != null && owner.config.typeId == 417)
																			? ModelCache.load(341).ids[0] :
																				(owner != null && owner.config.typeId == 420)
																					? ModelCache.load(342).ids[0] :
																						ModelCache.load(334).ids[0]
				: ModelCache.load(343).ids[0]; // List: 333 .. 343
			for (int i = 0; i < list.size(); ++i)
				((PathTile)list.get(i)).render(texIndex);
			
			MeshBuilder.end();
			
			highlight = new Actor();
			highlight.spawn(highlightHandle, texIndex, false);
			highlight.attachTo(StateInGame.renderer);
			highlight.setPosition(0F, 0F, -1F);
			dirty = false;
		}
	}
	
	/**
	 * unitSprites must be non-null, so this may run only after buildVisuals. placedObjects is
	 * kept, so isLoaded turns false afterwards.
	 */
	public void clearSprites( boolean useMaterials )
	{
		for (int i = 0; i < unitSprites.size(); ++i)
		{
			Actor unit = (Actor)unitSprites.get(i);
			unit.detach();
			unit.dispose();
		}
		unitSprites.clear();
		unitSprites = null;
		
		if (backgroundSprite != null)
		{
			backgroundSprite.detach();
			backgroundSprite.dispose();
			backgroundSprite = null;
		}
		
		if (scrollOverlay != null)
		{
			scrollOverlay.dispose();
			scrollOverlay = null;
		}
	}
	
	@Override
	public void activate()
	{
		// The counter moves only on a change from not alive, before the parent's activate runs.
		if (!alive)
			updateCount += 1;
		
		super.activate();
	}
	
	/**
	 * Returns the log2 of the owner's level and assumes the owner's config is a Stall; without an
	 * owner it returns -1.
	 */
	@Override
	public int getAnimLength()
	{
		return (owner != null)
			? GameConfig.log2(((Stall)owner.config).level) : -1;
	}
	
	/**
	 * Creates the default background, 429, the same as the fallback theme, at the territory
	 * centre, and only if none exists.
	 */
	public void releaseIdle()
	{
		if (backgroundSprite == null)
		{
			float x   = (minX + ((maxX - minX) / 2F)) * 32F;
			float y   = (minY + ((maxY - minY) / 2F)) * 32F;
			
			this.backgroundSprite = new Actor();
			this.backgroundSprite.playAnim(429, true);
			this.backgroundSprite.attachTo(StateInGame.renderer);
			this.backgroundSprite.setPosition(x, -y, lightZ);
		}
	}
	
	/**
	 * Also true when no children exist and none were counted.
	 */
	public boolean areChildrenReady()
	{
		return (loadedChildren == children.size());
	}
	
	public void refresh()
	{
		if (alive)
			activate();
		else
			showIdle();
	}
	
	/**
	 * The list is always created, but placeholders are built only while not alive. They form a
	 * grid every 18 tiles, inset 4.5 tiles from each edge. For example, minX 0 and maxX 40 give
	 * columns at 4.5 and 22.5, and the 4.5 column sits at 4.5 * 32 + 288 = 432.
	 */
	public void buildDecorations()
	{
		decorations = new ObjectList();
		if (!alive)
		{
			for (float j = minX + 4.5F; j < maxX - 4.5F; j += 18F)
			{
				for (float k = minY + 4.5F; k < maxY - 4.5F; k += 18F)
				{
					Actor unit = new Actor();
					unit.loadAnimation(665, true, 0F, 1);
					unit.attachTo(StateInGame.renderer);
					unit.setPosition(j * 32F + 288F, -(k * 32F + 288F), 0F);
					decorations.add(unit);
				}
			}
		}
	}

	/**
	 * Ignored while idle or finished. An open or missing quest goes to draw; otherwise the quest's
	 * dialog opens.
	 */
	public void onSelect()
	{
		if ( isIdle() || state == 2 )
			return;

		if ( slot == null || slot.isVerified() )
			draw();
		else
			DialogManager.createIndexedDialog( slot, 0, StringTable.lookup( 786492 ), this, 19, 0, true );				
	}
}
