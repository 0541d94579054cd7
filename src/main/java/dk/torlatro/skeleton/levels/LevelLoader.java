/*
 * Rebuilds the whole park in a fixed order from one ParkData snapshot through a single static
 * entry point. Catalogue definitions, licences and unlocks go into PartManager first, because the
 * attraction pass looks each saved object's entity id up there and skips objects with no part.
 * Ride slots are activated before placement, while theme slots are unlocked only after plots
 * exist, and their path overlays are pooled into one list that later seeds random positions for
 * handymen and, in a new game, puke tiles. New and resumed games then diverge: the first seed
 * progress and litter, the second restore staff assignments, quests and the advisor and friend
 * list screens.
 */
package dk.torlatro.skeleton.levels;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.LoadingScreen;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.StringCompare;
import dk.torlatro.skeleton.building.Collector;
import dk.torlatro.skeleton.building.Handyman;
import dk.torlatro.skeleton.building.Obstacle;
import dk.torlatro.skeleton.building.PathTile;
import dk.torlatro.skeleton.building.PukeTile;
import dk.torlatro.skeleton.building.PuzzleBoard;
import dk.torlatro.skeleton.building.Ride;
import dk.torlatro.skeleton.building.Shop;
import dk.torlatro.skeleton.building.StaffBuilding;
import dk.torlatro.skeleton.building.Territory;
import dk.torlatro.skeleton.building.TerritoryBuilding;
import dk.torlatro.skeleton.d.c.screens.AdvisorListScreen;
import dk.torlatro.skeleton.d.c.screens.AdvisorScreen;
import dk.torlatro.skeleton.d.c.screens.FriendListScreen;
import dk.torlatro.skeleton.d.c.screens.ProgressScreen;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.TextUtil;
import dk.torlatro.skeleton.attractions.Group;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.gameplay.OverlayView;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.HandymanSettings;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.QuestManager;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.script.TutorialScript;
import dk.torlatro.skeleton.server.BuildingData;
import dk.torlatro.skeleton.server.FlagRecord;
import dk.torlatro.skeleton.server.GameObjectState;
import dk.torlatro.skeleton.server.ParkData;
import dk.torlatro.skeleton.server.RangeRecord;

public final class LevelLoader {
    /**
     * Restores the level from saved park data: ride slots, scripts, entity
     * definitions and unlocks, slots, theme statues, attractions, paths,
     * guests, staff and quest state.
     * @param skipMarketplace when true the puzzle board is not loaded; forced to true when the level has no XP level
     * @return the possibly updated skip flag
     */
    public static boolean loadLevel(ParkData data, boolean skipMarketplace) {
        // Pools path tiles from theme-slot overlays; every handyman and puke tile below picks a
        // random entry from it by index.
        ObjectList southPaths = new ObjectList();
        GameUtils.postEvent("MapData.LoadLevel Started");

        // Rebuild ride slot grid state
        if (data.xpLevel == -1) {
            // A level without an XP level never loads the puzzle board, and the flag is returned
            // so the caller sees the change.
            skipMarketplace = true;
        }
        GameMap.loadRideSlots(!skipMarketplace);
        GameUtils.postEvent("\tLoadLevel: RideSlots loaded");

        // Restore script variables
        if (data.scriptVariables != null) {
            // Copies by the saved array's length, so persistentVars must be at least that long or
            // the copy throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < data.scriptVariables.length; i++) {
                byte[] vars = TutorialScript.persistentVars;
                byte[] source = data.scriptVariables;
                vars[i] = source[i];
            }
        }

        // Restore running scripts
        if (data.savedScripts != null) {
            for (int i = 0; i < data.savedScripts.length; i++) {
                TutorialScript record = new TutorialScript();
                record.loadState(data.savedScripts[i]);
                ScriptManager.addScript(record);
            }
        }
        GameUtils.postEvent("\tLoadLevel: Scripts");

        // Apply PartManager definitions by entity type
        if (data.entities != null) {
            for (int i = 0; i < data.entities.length; i++) {
                BuildingData part = data.entities[i];
                // Each definition is routed by comparing its typeId with the codes the building
                // classes return; the first match wins and any other typeId is ignored. Sorting
                // runs once after all updates, and only when entities were present.
                if (part.typeId == Ride.typeId()) {
                    PartManager.updateRoom(part);
                } else if (part.typeId == Shop.getBaseFootprint()) {
                    PartManager.updateFixture(part);
                } else if (part.typeId == OverlayView.getDefaultLayer()) {
                    PartManager.updatePlant(part);
                } else if (part.typeId == TerritoryBuilding.isUpgrading()) {
                    PartManager.updateDoor(part);
                } else if (part.typeId == StaffBuilding.getBaseFootprint()) {
                    PartManager.updateWall(part);
                } else if (part.typeId == Collector.getLevelCap()) {
                    PartManager.updateJob(part);
                }
            }
            PartManager.sortParts(false);
        }
        GameUtils.postEvent("\tLoadLevel: Entity definitions from server");

        if (data.entityLicenses != null) {
            for (int i = 0; i < data.entityLicenses.length; i++) {
                PartManager.hidePart(data.entityLicenses[i].entityId);
            }
        }
        GameUtils.postEvent("\tLoadLevel: Entity unlocks from server");

        if (data.oneTimePurchases != null) {
            for (int i = 0; i < data.oneTimePurchases.length; i++) {
                PartManager.setUnlocked(data.oneTimePurchases[i].entityId);
            }
        }

        if (data.attractionVoucherNames != null) {
            for (int i = 0; i < data.attractionVoucherNames.length; i++) {
                PartManager.placeByName(data.attractionVoucherNames[i]);
            }
        }

        Territory.loadUnlockData();

        // Activate ride slots for flags that are not enabled
        for (int i = 0; i < data.slotLicenses.length; i++) {
            FlagRecord flag = data.slotLicenses[i];
            if (!flag.isEnabled) {
                Obstacle slot = GameMap.findRideSlotById(flag.count);
                if (slot != null) {
                    slot.activate();
                }
            }
        }
        GameUtils.postEvent("\tLoadLevel: Slot unlocks");

        // Advances the loading bar one step and calls Main.onIdle between heavy phases.
        LoadingScreen.setProgress(LoadingScreen.getProgress() + 1.0f);
        Main.onIdle();

        // Restore theme statues
        for (int i = 0; i < data.themeStatues.length; i++) {
            RangeRecord placement = data.themeStatues[i];
            TerritoryBuilding plot = new TerritoryBuilding();
            plot.restoreState(placement);
        }
        GameUtils.postEvent("\tLoadLevel: ThemeStatues");

        // Restore placed attractions/plots
        for (int i = 0; i < data.gameObjects.length; i++) {
            GameObjectState state = data.gameObjects[i];
            // Types 3, 4 and 14 are restored only when PartManager knows the entity id, so objects
            // whose definition did not load are dropped; the cast requires that part to be an
            // attractions Ride when found. Type 27 theme plots need no definition, and other
            // instance types are skipped.
            switch (state.instanceType) {
                case 3:
                    if ((dk.torlatro.skeleton.attractions.Ride) PartManager.findPart(state.entityId) != null) {
                        Ride ride = new Ride();
                        ride.loadState(state);
                    }
                    break;
                case 4:
                    if ((dk.torlatro.skeleton.attractions.Ride) PartManager.findPart(state.entityId) != null) {
                        Shop shop = new Shop();
                        shop.loadState(state);
                    }
                    break;
                case 14:
                    if ((dk.torlatro.skeleton.attractions.Ride) PartManager.findPart(state.entityId) != null) {
                        StaffBuilding staff = new StaffBuilding();
                        staff.loadState(state);
                    }
                    break;
                case 27:
                    TerritoryBuilding themePlot = new TerritoryBuilding();
                    themePlot.loadState(state);
                    break;
            }
        }
        LoadingScreen.setProgress(LoadingScreen.getProgress() + 1.0f);
        Main.onIdle();
        GameUtils.postEvent("\tLoadLevel: Attractions");

        // Activate theme slots after plots exist
        for (int i = 0; i < data.slotLicenses.length; i++) {
            FlagRecord flag = data.slotLicenses[i];
            if (flag.isEnabled) {
                Territory slot = GameMap.findThemeSlotById(flag.count);
                if (slot != null) {
                    slot.unlock(0);
                }
            }
        }

        // Merge overlays from enabled theme slots for walker paths
        for (int i = 0; i < data.slotLicenses.length; i++) {
            FlagRecord flag = data.slotLicenses[i];
            if (flag.isEnabled) {
                Territory slot = GameMap.findThemeSlotById(flag.count);
                if (slot != null && slot.getOverlays() != null) {
                    southPaths.addAll(slot.getOverlays());
                }
            }
        }
        GameUtils.postEvent("\tLoadLevel: ThemeSlots + Paths merging");

        // Restore level control state
        LevelManager.loadFromSave(data);
        GameUtils.postEvent("\tLoadLevel: Control Loaded");

        // The puzzle board is built from parkOfficeString and the theme state cleared only when
        // the marketplace is not skipped.
        if (!skipMarketplace) {
            GameMap.activeBuild = new PuzzleBoard();
            GameMap.activeBuild.load(data.parkOfficeString);
            GameMap.clearThemeState();
            GameUtils.postEvent("\tLoadLevel: Clouds added");
        }

        // Add the paths of the first theme slot
        southPaths.addAll(GameMap.firstThemeSlot(0).getOverlays());
        GameUtils.postEvent("\tLoadLevel: More paths merging");

        // Spawn handyman guests on paths
        for (int i = 0; i < Math.min(HandymanSettings.workingHandymen, StateInGame.guests.length); ++i) {
            PathTile plot = (PathTile) southPaths.get(GameUtils.randomInt(0, southPaths.size() - 1));
            if (StateInGame.guests[i] == null) {
                StateInGame.guests[i] = new Handyman();
            }
            StateInGame.guests[i].placeAt(plot.tileX * 32, plot.tileY * 32);
        }
        GameUtils.postEvent("\tLoadLevel: Guests added");

        if (StateInGame.newGame) {
            // Spawn puke tiles scaled by the rides whose footprint has flag bit 1 set
            int flaggedRides = 0;
            // Counts rides whose config attributes have the lowest bit set; each config must be a
            // Group or the cast fails.
            for (int i = 0; i < StateInGame.getRideCount(); ++i) {
                if ((((Group) StateInGame.getRide(i).config).attributes & 1) != 0) {
                    flaggedRides++;
                }
            }
            // Bounds run from half to five times the flagged count: 4 flagged rides give bounds 2
            // and 20, and the shift rounds down so 3 gives 1 and 15.
            int spawnCount = GameUtils.randomInt(flaggedRides >> 1, flaggedRides * 5);
            for (int i = 0; i < spawnCount; i++) {
                PathTile plot = (PathTile) southPaths.get(GameUtils.randomInt(0, southPaths.size() - 1));
                new PukeTile(plot.tileX, plot.tileY, 1);
            }
            LevelManager.consumeItems(3, 0);
            // Defaults to 5 and is overridden by the entry for this session in playerName.
            ProgressScreen.count = 5;

            // playerName holds entries separated by ';', each as token,count; the first entry
            // whose token equals sessionToken supplies the count after trimming. A matching entry
            // without a numeric second field makes parseInt or the array index throw.
            String[] players = TextUtil.split(GameConfig.playerName, ";");
            for (int i = 0; i < players.length; ++i) {
                String[] values = TextUtil.split(players[i], ",");
                if (values[0].equals(GameConfig.sessionToken)) {
                    ProgressScreen.count = Integer.parseInt(values[1].trim());
                    break;
                }
            }
        }

        if (!StateInGame.newGame) {
            if (data.staffMembers != null) {
                for (int i = 0; i < data.staffMembers.length; ++i) {
                    // An assignment of "-1" marks an empty staff slot and is passed on as null;
                    // any other assignment is passed as given.
                    if (StringCompare.compareNullSafe(data.staffMembers[i].assignment, "-1") == 0) {
                        AdvisorScreen.updateSlot(data.staffMembers[i].slot, null, true);
                    } else {
                        AdvisorScreen.updateSlot(data.staffMembers[i].slot, data.staffMembers[i].assignment, true);
                    }
                }
            }
            GameUtils.postEvent("\tLoadLevel: Staff added");

            for (int i = 0; i < data.quests.length; i++) {
                for (int j = 0; j < data.quests.length; j++) {
                }
            }
            // Quest state is applied only for a resumed game, after staff slots are set.
            QuestManager.applyQuestUpdates(data.quests);
            GameUtils.postEvent("\tLoadLevel: Quests loaded");

            // Views 10 and 6 are cast to the advisor and friend list screens; each list is rebuilt
            // or reloaded before its items are marked or refreshed.
            AdvisorListScreen advisorList = (AdvisorListScreen) ScreenManager.getView(10);
            advisorList.rebuildList();
            advisorList.markSelectedItems();

            FriendListScreen friendList = (FriendListScreen) ScreenManager.getView(6);
            friendList.reloadFriends();
            friendList.refreshItems();
        }

        return skipMarketplace;
    }
}
