/*
 * Holds the catalog of buildable parts in static arrays, fills a tabbed build menu from them and
 * carries out the purchases chosen there. load decodes one packed integer table into rooms,
 * fixtures, light parts, doors, plants, walls and three jobs, and the update methods later
 * overwrite entries with server BuildingData matched by id. refresh pauses the game on its first
 * call, re-evaluates availability, re-sorts the display arrays and fills the menu for the current
 * game state. runMenuAction then turns the menu result into a placement, a plant purchase or a job
 * hire, and reset closes the menu and resumes the game. Type codes select a table: 1 rooms, 2
 * fixtures, 4 walls, 5 doors, 6 plants, 9 jobs. All state is static, so load must run before any
 * lookup, and unload followed by load rebuilds everything.
 */
package dk.torlatro.skeleton.dailybonus;

import com.ea.nimble.tracking.SynergyConstants;

import dk.torlatro.android.playhaven.PlayHavenManager;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.attractions.Carousel;
import dk.torlatro.skeleton.attractions.Coaster;
import dk.torlatro.skeleton.attractions.Group;
import dk.torlatro.skeleton.attractions.Guest;
import dk.torlatro.skeleton.attractions.Path;
import dk.torlatro.skeleton.attractions.Ride;
import dk.torlatro.skeleton.attractions.Shop;
import dk.torlatro.skeleton.attractions.Stall;
import dk.torlatro.skeleton.attractions.Vendor;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.IntBox;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.HandymanManager;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.skeleton.quest.QuestManager;
import dk.torlatro.skeleton.building.CounterSet;
import dk.torlatro.skeleton.building.Obstacle;
import dk.torlatro.skeleton.building.PuzzleBoard;
import dk.torlatro.skeleton.building.StaffBuilding;
import dk.torlatro.skeleton.building.TerritoryBuilding;
import dk.torlatro.skeleton.d.c.screens.ControlPanel;
import dk.torlatro.skeleton.d.c.dialogs.HighScoreScreen;
import dk.torlatro.skeleton.gameplay.OverlayView;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.script.TutorialScript;
import dk.torlatro.skeleton.server.BuildingData;
import dk.torlatro.skeleton.server.OneTimePurchaseJob;
import dk.torlatro.skeleton.server.QAwardEntityLicenseAction;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.widget.AlertDialog2;
import dk.torlatro.skeleton.widget.ArrowIndicator;
import dk.torlatro.skeleton.widget.Widget;

public final class PartManager
{
    /**
     * Base tables, one per type, kept in the order of the data table. The type-code lookups return
     * indices into these, and sortParts leaves them in data order so those indices stay valid.
     */
    public static Group[] rooms;
    public static Carousel[] fixtures;
    public static Shop[] lightParts;
    public static Stall[] doors;
    public static Vendor[] plants;
	public static Coaster[] walls;
    /**
     * Rooms followed by fixtures, holding the same objects as the base tables; sortParts reorders
     * this array by sortOrder for the ride menu.
     */
    public static Ride[] allParts;
    /**
     * Display arrays holding the same objects as their base tables. sortParts reorders them, so an
     * index here does not match an index in the base table.
     */
    public static Shop[] lightPartsAll;
    public static Stall[] doorsAll;
    public static Vendor[] plantsAll;
	public static Coaster[] wallsAll;
	/**
	 * Created by load with six tabs and disposed by unload. runMenuAction reads rows 0 rooms, 1
	 * fixtures, 2 doors, 3 plants, 4 walls and 5 jobs.
	 */
	public static BuildMenu menu;
	/**
	 * Exactly three entries after load. indexOfName reaches them with type code 9, but lookupIndex
	 * and findById never search them.
	 */
	private static Path[] jobs;
	/**
	 * Set by load and unload so that the next refresh recomputes the starting selection, then
	 * cleared by that refresh.
	 */
	private static boolean needsReload;
	/**
	 * Five selection slots; refresh writes only slots 0 and 2.
	 */
	private static int[] selection={0,0,0,0,0};
	/**
	 * Floor index used twice: refresh lists only plants whose count equals it, and a plant
	 * purchase places its wing slot on this floor. unload puts it back to -1.
	 */
	public static int selectedFloor=-1;
	/**
	 * Cursor into the packed table during load, advanced once for every value consumed, including
	 * the skipped ones.
	 */
	private static int readPos=0;
	/**
	 * Set after each successful placement or plant purchase in runMenuAction; this class never
	 * resets it.
	 */
	public static boolean purchasedAny=false;
	private static boolean refreshPending=false;
	private static boolean opened=false;
	private static boolean busy=false;
	private static boolean inventoryLoaded=false;
	private static int pendingAction=-1;
	/**
	 * While true, runMenuAction puts the menu in cancel mode, ignores the buy result and shows the
	 * locked notice for the info result. reset clears it.
	 */
	public static boolean locked=false;
	/**
	 * A job id, not an index. openJob uses it ahead of the menu selection and then resets it to
	 * -1.
	 */
	public static int queuedIndex=-1;
	/**
	 * Set by every successful job hire, whether paid or covered by a voucher.
	 */
	public static boolean closedWithPurchase=false;

	/**
	 * Linear search of jobs by id. Returns -1 when nothing matches; openJob and updateJob pass the
	 * result on as an array index.
	 */
	public static int indexOfJob(int idCode)
	{
		for (int i=0; i<jobs.length; i++)
		{
			if (jobs[i].id==idCode)
			{
				return i;
			}
		}
		return -1;
	}

    /**
     * Maps a type code and an id to an index in that type's base table. Codes 1, 2, 4, 5 and 6 are
     * searched. Any other code, including 9 for jobs, returns -1, as does an id with no match.
     */
    private static int indexOfPart(int type, int idCode)
    {
        int i;
        switch (type)
        {
            case 6:
            {
                for (i=0; i<plants.length; i++)
                {
                    if (plants[i].id==idCode)
                    {
                        return i;
                    }
                }
            }
            // Each case breaks after its loop, so a miss in one table never falls through into the
            // next table's search.
            break;
            case 5:
            {
                for (i=0; i<doors.length; i++)
                {
                    if (doors[i].id==idCode)
                    {
                        return i;
                    }
                }
            }
            break;
            case 2:
            {
                for (i=0; i<fixtures.length; i++)
                {
                    if (fixtures[i].id==idCode)
                    {
                        return i;
                    }
                }
            }
            break;
            case 1:
            {
                for (i=0; i<rooms.length; i++)
                {
                    if (rooms[i].id==idCode)
                    {
                        return i;
                    }
                }
            }
            break;
			case 4:
			{
				for (i=0; i<walls.length; i++)
				{
					if (walls[i].id==idCode)
					{
						return i;
					}
				}
			}
        }
        return -1;
    }

	/**
	 * Like indexOfPart, but it compares object identity rather than ids, so it finds only the
	 * exact instance held in the base table. An unsupported code returns -1.
	 */
	public static int indexOfItem(int type, Guest part)
	{
		int i;
		if (type==2)
		{
			for (i=0; i<fixtures.length; i++)
			{
				if (fixtures[i] == part)
				{
					return i;
				}
			}
		}
		else if (type == 1)
		{
			for (i = 0; i < rooms.length; i++)
			{
				if (rooms[i]==part)
				{
					return i;
				}
			}
			return -1;
		}
		else if (type == 5)
		{
			for (i = 0; i < doors.length; i++)
			{
				if (doors[i]==part)
				{
					return i;
				}
			}
			return -1;
		}
		else if (type == 6)
		{
			for (i = 0; i < plants.length; i++)
			{
				if (plants[i]==part)
				{
					return i;
				}
			}
			return -1;
		}
		else if (type == 4)
		{
			for (i = 0; i < walls.length; i++)
			{
				if (walls[i] == part)
				{
					return i;
				}
			}
		}
		return -1;

	}

	/**
	 * Matches labels in the chosen table and returns the first hit, so a repeated label later in
	 * the same table is never reached. Code 9 searches jobs; an unknown code or no match returns
	 * -1.
	 */
	public static int indexOfName(int type, String name)
	{
		int i;
		switch (type)
		{
			case 1:
			{
				for (i = 0; i < rooms.length; i++)
				{
					if (rooms[i].label.equals(name))
					{
						return i;
					}
				}
			}break;
			case 5:
			{
				for (i = 0; i < doors.length; i++)
				{
					if (doors[i].label.equals(name))
					{
						return i;
					}
				}
			}break;
			case 6:

			{
				for (i = 0; i < plants.length; i++)
				{
					if (plants[i].label.equals(name))
					{
						return i;
					}
				}
			}break;
			case 2:
			{
				for (i = 0; i < fixtures.length; i++)
				{
					if (fixtures[i].label.equals(name))
					{
						return i;
					}
				}
			}break;
			case 4:
			{
				for (i = 0; i < walls.length; i++)
				{
					if (walls[i].label.equals(name))
					{
						return i;
					}
				}
			}break;
			case 9:
			{
				for (i = 0; i < jobs.length; i++)
				{
					if (jobs[i].label.equals(name))
					{
						return i;
					}
				}
			}break;
		}
		return -1;
	}

	/**
	 * Computes an availability value and may purchase the part as a side effect. Any value other
	 * than -1 is returned unchanged, so only parts that updateAllStates has just set to -1 are
	 * re-evaluated. Each purchase branch returns 0, which is the value purchase writes.
	 */
	private static int stateOf(Guest part)
	{
		int value=0;
		if (part.availability!=-1)
		{
			value=part.availability;
		}
		else if (part.questId==0&&part.cost==0&&part.getCashPrice()==0&&part.getTicketPrice()!=0)
		{
			// A part with no quest, no cost and no cash price but a nonzero ticket price is
			// unlocked without an alert. Example: questId 0, cost 0, cash 0, tickets 5 gives a
			// server unlock message and a returned 0.
			purchase(part, false, false);
		}
		else if (part.quest==null)
		{
			value=part.availability;
		}
		else if (part.quest.isVerified())
		{
			if (part.quest.isAvailable())
			{
				// A verified quest always unlocks the part, and the alert is shown only when the
				// quest is also available.
				purchase(part, false, true);
			}
			else
			{
				purchase(part, false, false);
			}
		}
		else
		{
			// An unverified quest yields 1, while a part without a quest keeps -1 from the branch
			// above.
			value=1;
		}
		return value;
	}

	/**
	 * coords is a pair of type code and index, as built by lookupIndex. An unknown code gives
	 * null, and coords[1] must lie within the chosen table.
	 */
	private static Guest partAt(int[] coords)
	{
		Guest part;
        switch (coords[0])
        {
            case 6:
            {
                part=plants[coords[1]];
            }
            break;
            case 5:
            {
                part=doors[coords[1]];
            }
            break;
            case 2:
            {
                part=fixtures[coords[1]];
            }
            break;
            case 1:
            {
                part=rooms[coords[1]];
            }
            break;
			case 4:
			{
				part=walls[coords[1]];
			}
			break;
			case 9:
			{
				part=jobs[coords[1]];
			}break;
            default:
            {
                part=null;
            }
			break;
        }
		return part;
	}

	/**
	 * Marks a part owned by setting its availability to 0. A null part, or one already at 0, skips
	 * every effect except the menu refresh, so repeated calls send no further server messages.
	 * Returns the queued unlock dialog, or null when none was shown.
	 */
	public static AlertDialog2 purchase(Guest part, boolean isSilent, boolean showAlert)
	{
		HighScoreScreen screen=null;
		if (part!=null&&part.availability!=0)
		{
			// Written before anything else. updateAllStates skips parts at 0, so this also stops
			// stateOf from re-evaluating the part later.
			part.availability=0;
			if (!isSilent)
			{
				ThemeParkSoap state=NetworkMessageManager.getAuthState();
				String name=part.label;
				// The count sent with the label comes from inventoryCount, so walls and jobs send
				// "-1".
				String amount=""+inventoryCount(part.getType());
				AsyncTask2 task=new AsyncTask2();
				QAwardEntityLicenseAction action=new QAwardEntityLicenseAction(state, name, amount);
				task.setJob(action);
				NetworkMessageManager.enqueue("UnlockEntities", task, action);
			}
			// The alert is skipped during the tutorial, while quests are flushing and for hidden
			// parts, even when showAlert is true.
			if (showAlert&&!TutorialScript.tutorialEnabled&&!StateInGame.questsFlushing&&part.visible)
			{
				GameUtils.replaceFirstPlaceholder(StringTable.lookup(786499), StringTable.lookup(part.nameId));
				screen=new HighScoreScreen(
					part.level,
					false,
					StringTable.lookup(part.nameId),
					StringTable.lookup(part.descId),
					0,
					true
				);
				DialogManager.enqueueDialog(screen);
			}
			// Only the listed typeIds emit the custom analytics event, which carries the part's
			// localized name.
			switch (part.typeId)
			{
				case 519:
				case 520:
				case 521:
				case 522:
				case 523:
				case 602:
				case 603:
				{
					PMiPSP.EventCustom(
							1544, SynergyConstants.EVT_KEYTYPE_ENUMERATION.value,
							"0", SynergyConstants.EVT_KEYTYPE_USER_LEVEL_DATA.value,
							StringTable.lookup(part.nameId));
				}
				break;
			}
		}
		// Runs even when nothing changed, so an open menu always reflects availability after the
		// call.
		if (isMenuActive())
		{
			menu.refresh();
		}
		return screen;
	}

	/**
	 * Asks the server for the available handymen, then copies each job's rank into the rest
	 * tracker's secondary array at the same index. That array needs at least as many entries as
	 * jobs, which is three.
	 */
	public static void syncJobsToInventory()
	{
		ThemeParkSoap state=NetworkMessageManager.getAuthState();
		String sid=NetworkMessageManager.getSessionId();
		String mayhem=PMiPSP.GetMayhemID();
		state.getAvailableHandyman(sid, mayhem);
		CounterSet rest=HandymanManager.getRestTracker();
		if (jobs.length>0)
		{
			for (int i=0; i<jobs.length; i++)
			{
				rest.secondary[i]=jobs[i].rank;
			}
		}
	}

	/**
	 * Overwrites a room's fields from server data matched by id; an unknown id is ignored. counter
	 * restarts at 0 instead of taking the server value, while updateFixture copies it.
	 */
	public static void updateRoom(BuildingData state)
	{
		int r=indexOfPart(1, state.id);
		if (r!=-1)
		{
			rooms[r].label=state.label;
			rooms[r].iconId=state.iconId;
			rooms[r].setCashPrice(state.cashPrice);
			rooms[r].setTicketPrice(state.ticketPrice);
			rooms[r].variant=state.variant;
			rooms[r].index=state.index;
			rooms[r].cost=state.cost;
			rooms[r].buildSkipCost=state.buildSkipCost;
			rooms[r].parkRank=state.parkRank;
			rooms[r].shiftDuration=state.shiftDuration;
			rooms[r].sellPrice=state.sellPrice;
			rooms[r].questId=state.questId;
			rooms[r].upgradeSkipCost=state.upgradeSkipCost;
			rooms[r].capacity=state.capacity;
			rooms[r].queueLimit=state.queueLimit;
			rooms[r].model.x=state.model.x;
			rooms[r].model.y=state.model.y;
			rooms[r].stage=state.stage;
			rooms[r].gestureReward=state.gestureReward;
			rooms[r].earningsPerCollect=state.earningsPerCollect;
			rooms[r].parkRankPerCollect=state.parkRankPerCollect;
			rooms[r].frame=state.frame;
			rooms[r].lastFrame=state.lastFrame;
			rooms[r].counter=0;
			rooms[r].count=state.count;
			rooms[r].durationSeconds=state.buildTimeInSeconds;
			rooms[r].extraValue=state.extraValue;
			rooms[r].visible=!state.hidden;
			rooms[r].sortOrder=state.sortOrder;
			rooms[r].attributes=state.attributes;
			rooms[r].durationSeconds=state.buildTimeInSeconds;
			rooms[r].skipCost=state.profiteeringSkipCost;
			rooms[r].upgradeCost=state.upgradeCost;
			// A quest is started when the data table linked none (questRef -1) or when the server
			// forces one, and only for a positive questId. The new quest replaces any earlier
			// link.
			if ((rooms[r].questRef==-1||state.forceQuest)&&rooms[r].questId>0)
			{
				rooms[r].quest=QuestManager.startQuest(rooms[r].questId, false);
			}
		}
	}

	/**
	 * Resolves the label through lookupIndex and sets purchased on the plant at the returned
	 * index.
	 */
	public static void setUnlocked(String identifier)
	{
		int[] coords=lookupIndex(identifier);
		if (coords!=null)
		{
			int index=coords[1];
			plants[index].purchased=true;
		}
	}

	/**
	 * Reorders only the display arrays: allParts and doorsAll by sortOrder, plantsAll by state and
	 * then cash price, and wallsAll by sortOrder. Each loop is a bubble sort that shrinks its
	 * range by one per pass and stops after a pass with no swap; an empty array ends after one
	 * pass.
	 */
	public static void sortParts(boolean initial)
	{
		int length;
		boolean swapped;

		sortByOrder(allParts);
		sortByOrder(doorsAll);
		{
			// The two passes give a combined order. Cash price is sorted descending first; a
			// stable sort by stateOf ascending then keeps that price order inside each state.
			// Example: prices 5, 20, 10 with states 0, 1, 0 become 20, 10, 5 and then 10, 5, 20.
			Vendor[] array=plantsAll;
			Vendor temp;
			length=0;
			swapped=true;
			while (swapped)
			{
				length++;
				swapped=false;
				for (int p=0; p<array.length-length; p++)
				{
					if (array[p].getCashPrice()<array[p+1].getCashPrice())
					{
						temp=array[p];
						array[p]=array[p+1];
						array[p+1]=temp;
						swapped=true;
					}
				}
			}
			// Reset before the second pass, so it again scans the whole array.
			length=0;
			swapped=true;
			while (swapped)
			{
				length++;
				swapped=false;
				for (int p=0; p<array.length-length; p++)
				{
					// stateOf runs on both neighbours at every comparison and can purchase a part
					// whose availability is -1, so sorting may send unlock messages.
					if (stateOf(array[p])>stateOf(array[p+1]))
					{
						temp=array[p];
						array[p]=array[p+1];
						array[p+1]=temp;
						swapped=true;
					}
				}
			}
		}
		{
			// Walls use the same ascending sortOrder rule as sortByOrder, written out for the
			// Coaster array.
			Coaster[] array=wallsAll;
			Coaster temp;
			length=0;
			swapped=true;
			while (swapped)
			{
				length++;
				swapped=false;
				for (int p=0; p<array.length-length; p++)
				{
					if (array[p].sortOrder>array[p+1].sortOrder)
					{
						temp=array[p];
						array[p]=array[p+1];
						array[p+1]=temp;
						swapped=true;
					}
				}
			}
		}
	}

	/**
	 * Stable ascending bubble sort on sortOrder: equal values keep their order because only a
	 * strict greater-than swaps. Through array covariance it accepts any Guest subtype array, such
	 * as allParts.
	 */
	private static void sortByOrder(Guest[] items)
	{
		int length;
		boolean swapped;
		Guest temp;
		length=0;
		swapped=true;
		while (swapped)
		{
			length++;
			swapped=false;
			for (int p=0; p<items.length-length; p++)
			{
				if (items[p].sortOrder>items[p+1].sortOrder)
				{
					temp=items[p];
					items[p]=items[p+1];
					items[p+1]=temp;
					swapped=true;
				}
			}
		}
	}

	/**
	 * Hires the job at index. working is true when that slot is already occupied. Then C is
	 * checked against the cash and D against the tickets, in place of the cash and ticket prices. Checks run
	 * without a voucher, and always when working. The first failing check shows one dialog and
	 * returns false. On success only one currency is charged, and tickets win over cash when both
	 * prices are set.
	 */
	private static boolean tryBuyJob(int index, boolean working)
	{
		boolean state=true;
		boolean flag;
		Guest part=jobs[index];
		boolean subsExpired=!jobs[index].hasVoucher();
		if (subsExpired)
		{
			if (!working)
			{
				// A purchased job passes every check, so an owned job never fails here.
				if (LevelManager.getCash(true)<part.getCashPrice()
						&&LevelManager.getTickets(true)<part.getTicketPrice()
						&& !part.purchased)
				{
					// The shortfall box holds price minus balance. Example: cash 30 against a
					// price of 100 shows 70.
					DialogManager.createNoticeDialog2(
										 StringTable.lookup(786489),
										 StringTable.lookup(786472),
											new IntBox(part.getCashPrice()-LevelManager.getCash(true)), 0, true, 86);
					state=false;
				}
				else if (LevelManager.getTickets(true)<part.getTicketPrice()&& !part.purchased)
				{
					DialogManager.createNoticeDialog(
										 StringTable.lookup(786487),
										 StringTable.lookup(786490),
											new IntBox(part.getTicketPrice()-LevelManager.getTickets(true)), 0, true, 86);
					state=false;
				}
				else if (LevelManager.getCash(true)<part.getCashPrice()&& !part.purchased)
				{
					DialogManager.createNoticeDialog2(
										 StringTable.lookup(786488),
										 StringTable.lookup(786491),
											new IntBox(part.getCashPrice()-LevelManager.getCash(true)), 0, true, 86);
					state=false;
				}
			}
			else
			{
				// For an occupied slot the comparisons use the first and second lengths, read from
				// a Path built from the job by the copy constructor.
				Path hWork=new Path((Path) part);
				if (LevelManager.getCash(true)<hWork.getFirstLength()
						&&LevelManager.getTickets(true)<hWork.getSecondLength()
						&& !part.purchased)
				{
					DialogManager.createNoticeDialog2(
										 StringTable.lookup(786489),
										 StringTable.lookup(786472),
											new IntBox(part.getCashPrice()-LevelManager.getCash(true)), 0, true, 86);
					state=false;
				}
				else if (LevelManager.getTickets(true)<hWork.getSecondLength()
						&& !part.purchased)
				{
					DialogManager.createNoticeDialog(
										 StringTable.lookup(786487),
										 StringTable.lookup(786490),
											new IntBox(part.getTicketPrice()-LevelManager.getTickets(true)), 0, true, 86);
					state=false;
				}
				else if (LevelManager.getCash(true)<hWork.getFirstLength()
						&& !part.purchased)
				{
					DialogManager.createNoticeDialog2(
										 StringTable.lookup(786488),
										 StringTable.lookup(786491),
											new IntBox(part.getCashPrice()-LevelManager.getCash(true)), 0, true, 86);
					state=false;
				}
			}
		}
		if (!subsExpired&&working)
		{
			Path hWork=new Path((Path) part);
			if (LevelManager.getCash(true)<hWork.getFirstLength()
					&&LevelManager.getTickets(true)<hWork.getSecondLength()
					&& !part.purchased)
			{
				DialogManager.createNoticeDialog2(
									 StringTable.lookup(786489),
									 StringTable.lookup(786472),
										new IntBox(part.getCashPrice()-LevelManager.getCash(true)), 0, true, 86);
				state=false;
			}
			else if (LevelManager.getTickets(true)<hWork.getSecondLength()
					&& !part.purchased)
			{
				DialogManager.createNoticeDialog(
									 StringTable.lookup(786487),
									 StringTable.lookup(786490),
										new IntBox(part.getTicketPrice()-LevelManager.getTickets(true)), 0, true, 86);
				state=false;
			}
			else if (LevelManager.getCash(true)<hWork.getFirstLength()
					&& !part.purchased)
			{
				DialogManager.createNoticeDialog2(
									 StringTable.lookup(786488),
									 StringTable.lookup(786491),
									new IntBox(part.getCashPrice()-LevelManager.getCash(true)), 0, true, 86);
				state=false;
			}
		}
		// Currency is deducted only after every check has passed, so a failed check changes no
		// balance.
		if (state)
		{
			// Read before useVoucher, so the server call reports whether a voucher covered this
			// hire.
			flag=jobs[index].hasVoucher();
			// An occupied slot never consumes a voucher. It is charged tickets from the second
			// length when that is positive, otherwise cash from the first length.
			if (working)
			{
				if (jobs[index].getSecondLength()>0)
				{
					LevelManager.addTicketsDefault(-jobs[index].getSecondLength());
				}
				else if (jobs[index].getFirstLength()>0)
				{
					LevelManager.addCashDefault((long) -jobs[index].getFirstLength(), false);
				}
				NetworkMessageManager.getAuthState()
						.hireHandyman(NetworkMessageManager.getSessionId(), PMiPSP.GetMayhemID(), jobs[index].label, flag, true);
			}
			else
			{
				// For a free slot the voucher wins, then the ticket price, then the cash price,
				// and at most one is applied. Example: ticket price 3 and cash price 500 charge
				// only 3 tickets.
				if (flag)
				{
					jobs[index].useVoucher();
				}
				else if (jobs[index].getTicketPrice()>0)
				{
					LevelManager.addTicketsDefault(-jobs[index].getTicketPrice());
				}
				else if (jobs[index].getCashPrice()>0)
				{
					LevelManager.addCashDefault((long) -jobs[index].getCashPrice(), false);
				}
				NetworkMessageManager.getAuthState()
						.hireHandyman(NetworkMessageManager.getSessionId(), PMiPSP.GetMayhemID(), jobs[index].label, flag, false);
			}
			// Set for every successful hire, and the close-with-purchase placement is preloaded
			// only in that case.
			closedWithPurchase=true;
			PlayHavenManager.preloadPlacement("handyman_menu_close_with_purchase");
		}
		return state;
	}

	/**
	 * Returns true only when the part may be placed now, and charges nothing. When isBuilding is
	 * false, a notice with the part's cost is shown and false returned. With chain false, which
	 * callers pass when a voucher exists, currency is not checked at all.
	 */
	private static boolean canBuy(Guest part, boolean chain)
	{
		boolean state=false;
		if (!part.isBuilding())
		{
			DialogManager.createDefaultDialog(
									GameUtils.replaceFirstPlaceholder(StringTable.lookup(786486), ""+part.cost),
									StringTable.lookup(786435),
									part,
									17,
									0, true, true);
		}
		else if (chain)
		{
			// Checks run in this order and show only the first matching notice. Example: cash 50,
			// price 100, ticket price 0: tickets below 0 is false for any non-negative balance, so
			// the cash notice shows a shortfall of 50.
			if (LevelManager.getCash(true)<part.getCashPrice()
					&&LevelManager.getTickets(true)<part.getTicketPrice()
					&& !part.purchased)
			{
				DialogManager.createNoticeDialog2(
									 StringTable.lookup(786489),
									 StringTable.lookup(786472),
									 new IntBox(part.getCashPrice()-LevelManager.getCash(true)), 0, true, 86);
			}
			else if (LevelManager.getTickets(true)<part.getTicketPrice()
					&& !part.purchased)
			{
				DialogManager.createNoticeDialog(
									 StringTable.lookup(786487),
									 StringTable.lookup(786490),
									 new IntBox(part.getTicketPrice()-LevelManager.getTickets(true)), 0, true, 86);
			}
			else if (LevelManager.getCash(true)<part.getCashPrice()
					&& !part.purchased)
			{
				DialogManager.createNoticeDialog2(
									 StringTable.lookup(786488),
									 StringTable.lookup(786491),
									 new IntBox(part.getCashPrice()-LevelManager.getCash(true)), 0, true, 86);
			}
			else
			{
				state=true;
			}
		}
		else
		{
			// Without chain the part passes even when the balance would not cover it.
			state=true;
		}
		return state;
	}

	/**
	 * A negative index gives -1, matching jobAt, which gives null.
	 */
	public static int idOf(int index)
	{
		return index>=0?jobs[index].id:-1;
	}

	/**
	 * Resolves a label across plants, doors, fixtures, rooms and walls in that order. Light parts
	 * and jobs are not searched, so a job label returns null.
	 */
	public static Guest findPart(String identifier)
	{
		Guest target=null;
		int[] coords=lookupIndex(identifier);
		if (coords!=null)
		{
			target=partAt(coords);
		}
		return target;
	}

    /**
     * Runs only while rooms is null, so repeated calls do nothing until unload. Every field is
     * read in a fixed sequence from one packed table: the order of assignments is the format, and
     * adding, removing or reordering a read shifts every later value.
     */
    public static void load()
    {
        if (rooms==null)
        {
            Group r;
            int i;
            int[] array=DataReader.readIntArray(86406097);
            readPos=0;
            // Each section starts with its record count, followed by that many records.
            rooms=new Group[array[readPos++]];
            int maxX, maxY;
            maxX=0;
            maxY=0;

            for (i=0; i<rooms.length; i++)
            {
                r=new Group();
                r.id=array[readPos++];
                r.sizeX=array[readPos++];
                r.sizeY=array[readPos++];
                r.iconId=array[readPos++];
                r.setCashPrice(array[readPos++]);
                r.setTicketPrice(array[readPos++]);
                r.variant=array[readPos++];
                r.index=array[readPos++];
                r.cost=array[readPos++];
                r.buildSkipCost=array[readPos++];
                r.parkRank=array[readPos++];
                r.shiftDuration=array[readPos++];
                r.sellPrice=array[readPos++];
                r.upgradeSkipCost=array[readPos++];
                r.questId=array[readPos++];
                // Narrowed to short; -1 means no quest link. Otherwise the quest is looked up by
                // that reference and activated during load.
                r.questRef=(short) array[readPos++];
                if (r.questRef!=-1)
                {
                    r.quest=QuestManager.findQuestById(r.questRef);
                    QuestManager.activateQuest(r.quest, false);
                }
                // One value is skipped at this position; fixtures and walls skip one at the same
                // place, so their layouts stay aligned with rooms.
                readPos++;
                r.visible=array[readPos++]==1;
                r.model.x=array[readPos++];
                r.model.y=array[readPos++];
                r.stage=array[readPos++];
                r.earningsPerCollect[0]=array[readPos++];
                r.earningsPerCollect[1]=array[readPos++];
                r.earningsPerCollect[2]=array[readPos++];
                r.earningsPerCollect[3]=array[readPos++];
                r.parkRankPerCollect[0]=array[readPos++];
                r.parkRankPerCollect[1]=array[readPos++];
                r.parkRankPerCollect[2]=array[readPos++];
                r.parkRankPerCollect[3]=array[readPos++];
                r.ticketsPerCollect[0]=array[readPos++];
                r.ticketsPerCollect[1]=array[readPos++];
                r.ticketsPerCollect[2]=array[readPos++];
                r.ticketsPerCollect[3]=array[readPos++];
                r.frame=array[readPos++];
                r.lastFrame=array[readPos++];
                r.counter=array[readPos++];
                // The stored counter is consumed to keep the position, but rooms start at 0.
                r.counter=0;
                r.count=array[readPos++];
                // Fixed-point values are divided by 65536. Java evaluates arguments left to right,
                // so x, y and z take consecutive values. Example: 98304 becomes 1.5.
                r.velocity=new Vector3(array[readPos++]/65536f, array[readPos++]/65536f, array[readPos++]/65536f);
                r.position=new Vector3(array[readPos++]/65536f, array[readPos++]/65536f, array[readPos++]/65536f);
                r.maxDistance=array[readPos++]/65536f;
                // Variable-length lists store a length followed by that many entries. The speed
                // list stores x and y alternately, two values per entry.
                r.idleSounds=new int[array[readPos++]];
                for (int j=0; j<r.idleSounds.length; j++)
                {
                    r.idleSounds[j]=array[readPos++];
                }
                r.ambientSounds=new int[array[readPos++]];
                for (int j=0; j<r.ambientSounds.length; j++)
                {
                    r.ambientSounds[j]=array[readPos++];
                }
                r.speedX=new float[array[readPos++]];
                r.speedY=new float[r.speedX.length];
                for (int j=0; j<r.speedX.length; j++)
                {
                    r.speedX[j]=array[readPos++]/65536f;
                    r.speedY[j]=array[readPos++]/65536f;
                }
                r.sortOrder=array[readPos++];
                r.nameId=array[readPos++];
                r.descId=array[readPos++];
                r.size=array[readPos++];
                r.level=array[readPos++];
                r.target=array[readPos++];
                r.typeId=array[readPos++];
                r.capacity=array[readPos++];
                r.queueLimit=array[readPos++];
                r.extraValue=array[readPos++];
                r.category=array[readPos++];
                r.grade=array[readPos++];
                r.strength=array[readPos++];
                r.iconType=array[readPos++];
                r.animationId=array[readPos++];
                r.bonusF=array[readPos++];
                r.bonusH=array[readPos++];
				r.gestureReward=array[readPos++];
                r.attributes=array[readPos++];
                rooms[i]=r;
                // Tracks the largest image width and height over all rooms and fixtures.
                maxX=maxX<Draw.getImageWidth(r.size)?Draw.getImageWidth(r.size):maxX;
                maxY=maxY<Draw.getImageHeight(r.size)?Draw.getImageHeight(r.size):maxY;
            }
            fixtures=new Carousel[array[readPos++]];
            Carousel f;
            for (i=0; i<fixtures.length; i++)
            {
                f=new Carousel();
                f.id=array[readPos++];
                f.sizeX=array[readPos++];
                f.sizeY=array[readPos++];
                f.iconId=array[readPos++];
                f.setCashPrice(array[readPos++]);
                f.setTicketPrice(array[readPos++]);
                f.variant=array[readPos++];
                f.index=array[readPos++];
                f.cost=array[readPos++];
                f.buildSkipCost=array[readPos++];
                f.parkRank=array[readPos++];
                f.shiftDuration=array[readPos++];
                f.sellPrice=array[readPos++];
                f.upgradeSkipCost=array[readPos++];
                f.questId=array[readPos++];
                f.questRef=(short) array[readPos++];
                if (f.questRef!=-1)
                {
                    f.quest=QuestManager.findQuestById(f.questRef);
                    QuestManager.activateQuest(f.quest, false);
                }
                readPos++;
                f.visible=array[readPos++]==1;
                f.model.x=array[readPos++];
                f.model.y=array[readPos++];
                f.stage=array[readPos++];
                f.earningsPerCollect[0]=array[readPos++];
                f.earningsPerCollect[1]=array[readPos++];
                f.earningsPerCollect[2]=array[readPos++];
                f.earningsPerCollect[3]=array[readPos++];
                f.parkRankPerCollect[0]=array[readPos++];
                f.parkRankPerCollect[1]=array[readPos++];
                f.parkRankPerCollect[2]=array[readPos++];
                f.parkRankPerCollect[3]=array[readPos++];
                f.ticketsPerCollect[0]=array[readPos++];
                f.ticketsPerCollect[1]=array[readPos++];
                f.ticketsPerCollect[2]=array[readPos++];
                f.ticketsPerCollect[3]=array[readPos++];
                f.frame=array[readPos++];
                f.lastFrame=array[readPos++];
                // Fixtures keep their stored counter, unlike rooms and walls.
                f.counter=array[readPos++];
                f.count=array[readPos++];
                f.velocity=new Vector3(array[readPos++]/65536f, array[readPos++]/65536f, array[readPos++]/65536f);
                f.position=new Vector3(array[readPos++]/65536f, array[readPos++]/65536f, array[readPos++]/65536f);
                f.maxDistance=array[readPos++]/65536f;
                f.idleSounds=new int[array[readPos++]];
                for (int j=0; j<f.idleSounds.length; j++)
                {
                    f.idleSounds[j]=array[readPos++];
                }
                f.ambientSounds=new int[array[readPos++]];
                for (int j=0; j<f.ambientSounds.length; j++)
                {
                    f.ambientSounds[j]=array[readPos++];
                }
                f.speedX=new float[array[readPos++]];
                f.speedY=new float[f.speedX.length];
                for (int j=0; j<f.speedX.length; j++)
                {
                    f.speedX[j]=array[readPos++]/65536f;
                    f.speedY[j]=array[readPos++]/65536f;
                }
                f.sortOrder=array[readPos++];
                f.nameId=array[readPos++];
                f.descId=array[readPos++];
                f.size=array[readPos++];
                f.level=array[readPos++];
                f.target=array[readPos++];
                f.typeId=array[readPos++];
                f.tick=array[readPos++];
                f.phase=array[readPos++];
                f.sections=new int[array[readPos++]];
                f.sectionSpeeds=new float[f.sections.length];
                for (int j=0; j<f.sections.length; j++)
                {
                    f.sections[j]=array[readPos++];
                    f.sectionSpeeds[j]=array[readPos++]/65536f;
                }
                fixtures[i]=f;
                maxX=maxX<Draw.getImageWidth(f.size)?Draw.getImageWidth(f.size):maxX;
                maxY=maxY<Draw.getImageHeight(f.size)?Draw.getImageHeight(f.size):maxY;
            }
            // Rooms come before fixtures; refresh relies on this order when it computes
            // selection[0].
            allParts=new Ride[rooms.length+fixtures.length];
            int pos=0;
            for (int k=0; k<rooms.length; k++)
            {
                allParts[pos++]=rooms[k];
            }
            for (int k=0; k<fixtures.length; k++)
            {
                allParts[pos++]=fixtures[k];
            }
            Shop p;
            // Light parts, doors, plants and jobs use shorter record layouts than rooms, fixtures
            // and walls, each in its own field order.
            lightParts=new Shop[array[readPos++]];
            lightPartsAll=new Shop[lightParts.length];
            for (i=0; i<lightParts.length; i++)
            {
                p=new Shop();
                p.id=array[readPos++];
                p.nameId=array[readPos++];
                p.descId=array[readPos++];
                p.sizeX=array[readPos++];
                p.sizeY=array[readPos++];
                p.setCashPrice(array[readPos++]);
                p.setTicketPrice(array[readPos++]);
                // questId is narrowed to short for light parts and doors but read as a full int
                // for plants.
                p.questId=(short) array[readPos++];
                p.count=array[readPos++];
                p.size=array[readPos++];
                p.typeId=array[readPos++];
                p.minX=array[readPos++];
                p.minY=array[readPos++];
                lightParts[i]=p;
                lightPartsAll[i]=p;
            }
            Stall g;
            doors=new Stall[array[readPos++]];
            doorsAll=new Stall[doors.length];
            for (i=0; i<doors.length; i++)
            {
                g=new Stall();
                g.id=array[readPos++];
                g.nameId=array[readPos++];
                g.descId=array[readPos++];
                g.sizeX=array[readPos++];
                g.sizeY=array[readPos++];
                g.sellPrice=array[readPos++];
                // sellPrice is consumed to keep the position, then always starts at 0.
                g.sellPrice=0;
                g.upgradeSkipCost=array[readPos++];
                g.setCashPrice(array[readPos++]);
                g.setTicketPrice(array[readPos++]);
                g.open=array[readPos++]==1;
                g.size=array[readPos++];
                g.level=array[readPos++];
                g.minX=array[readPos++];
                g.minY=array[readPos++];
                g.typeId=array[readPos++];
                g.count=array[readPos++];
                g.iconId=array[readPos++];
                g.questId=(short) array[readPos++];
                g.cost=array[readPos++];
                // Doors, plants and walls start at availability 1. For a continued game the block
                // below may lower doors and plants to 0.
                g.availability=1;
                doors[i]=g;
                doorsAll[i]=g;
            }
            Vendor t;
            plants=new Vendor[array[readPos++]];
            plantsAll=new Vendor[plants.length];
            for (i=0; i<plants.length; i++)
            {
                t=new Vendor();
                t.id=array[readPos++];
                t.nameId=array[readPos++];
                t.descId=array[readPos++];
                t.setCashPrice(array[readPos++]);
                t.setTicketPrice(array[readPos++]);
                t.questId=array[readPos++];
                t.cost=array[readPos++];
                t.count=array[readPos++];
                t.size=array[readPos++];
                t.level=array[readPos++];
                t.typeId=array[readPos++];
                t.availability=1;
                plants[i]=t;
                plantsAll[i]=t;
            }
			Coaster w;
			walls=new Coaster[array[readPos++]];
			wallsAll=new Coaster[walls.length];
			for (i=0; i<walls.length; i++)
			{
				w=new Coaster();
				w.id=array[readPos++];
				w.sizeX=array[readPos++];
				w.sizeY=array[readPos++];
				w.iconId=array[readPos++];
				w.setCashPrice(array[readPos++]);
				w.setTicketPrice(array[readPos++]);
				w.variant=array[readPos++];
				w.index=array[readPos++];
				w.cost=array[readPos++];
				w.buildSkipCost=array[readPos++];
				w.parkRank=array[readPos++];
				w.shiftDuration=array[readPos++];
				w.sellPrice=array[readPos++];
				w.upgradeSkipCost=array[readPos++];
				w.questId=array[readPos++];
				w.questRef=(short) array[readPos++];
				if (w.questRef!=-1)
				{
					w.quest=QuestManager.findQuestById(w.questRef);
					QuestManager.activateQuest(w.quest, false);
				}
				readPos++;
				w.visible=array[readPos++]==1;
				w.model.x=array[readPos++];
				w.model.y=array[readPos++];
				w.stage=array[readPos++];
				w.earningsPerCollect[0]=array[readPos++];
				w.earningsPerCollect[1]=array[readPos++];
				w.earningsPerCollect[2]=array[readPos++];
				w.earningsPerCollect[3]=array[readPos++];
				w.parkRankPerCollect[0]=array[readPos++];
				w.parkRankPerCollect[1]=array[readPos++];
				w.parkRankPerCollect[2]=array[readPos++];
				w.parkRankPerCollect[3]=array[readPos++];
				w.ticketsPerCollect[0]=array[readPos++];
				w.ticketsPerCollect[1]=array[readPos++];
				w.ticketsPerCollect[2]=array[readPos++];
				w.ticketsPerCollect[3]=array[readPos++];
				w.frame=array[readPos++];
				w.lastFrame=array[readPos++];
				w.counter=array[readPos++];
				w.counter=0;
				w.count=array[readPos++];
				w.velocity=new Vector3(array[readPos++]/65536f, array[readPos++]/65536f, array[readPos++]/65536f);
				w.position=new Vector3(array[readPos++]/65536f, array[readPos++]/65536f, array[readPos++]/65536f);
				w.maxDistance=array[readPos++]/65536f;
				w.idleSounds=new int[array[readPos++]];
				for (int j=0; j<w.idleSounds.length; j++)
				{
					w.idleSounds[j]=array[readPos++];
				}
				w.ambientSounds=new int[array[readPos++]];
				for (int j=0; j<w.ambientSounds.length; j++)
				{
					w.ambientSounds[j]=array[readPos++];
				}
				w.speedX=new float[array[readPos++]];
				w.speedY=new float[w.speedX.length];
				for (int j=0; j<w.speedX.length; j++)
				{
					w.speedX[j]=array[readPos++]/65536f;
					w.speedY[j]=array[readPos++]/65536f;
				}
				w.sortOrder=array[readPos++];
				w.nameId=array[readPos++];
				w.descId=array[readPos++];
				w.timeA=array[readPos++];
				w.timeB=array[readPos++];
				w.size=array[readPos++];
				w.level=array[readPos++];
				w.target=array[readPos++];
				w.typeId=array[readPos++];
				w.restFrameSet=array[readPos++];
				w.walkFrameSet=array[readPos++];
				w.reactFrameSet=array[readPos++];
				w.moveSpeed=array[readPos++]/65536f;
				w.cars=array[readPos++];
				w.availability=1;
				walls[i]=w;
				wallsAll[i]=w;
			}
			Path z;
			// One value is skipped before the job records, and exactly three jobs are read
			// whatever it holds.
			readPos++;
			jobs=new Path[3];
			for (i=0; i<jobs.length; i++)
			{
				z=new Path();
				z.id=array[readPos++];
				z.nameId=array[readPos++];
				z.descId=array[readPos++];
				z.setCashPrice(array[readPos++]);
				z.setTicketPrice(array[readPos++]);
				z.size=array[readPos++];
				z.level=array[readPos++];
				z.cost=array[readPos++];
				z.voucherCount=array[readPos++];
				z.lengthB=array[readPos++];
				z.setFirstLength(array[readPos++]);
				z.setSecondLength(array[readPos++]);
				z.rank=array[readPos++];
				jobs[i]=z;
			}
            // Continued game: rooms and fixtures become 1 and light parts 0. Doors and plants link
            // their quest unless that quest is in state 3, and a door or plant left without a
            // quest is set to 0, the value purchase writes.
            if (!StateInGame.newGame)
            {
				Quest q;
                for (i=0; i<rooms.length; i++)
                {
                    rooms[i].availability=1;
                }
                for (i=0; i<fixtures.length; i++)
                {
                    fixtures[i].availability=1;
                }
                for (i=0; i<doors.length; i++)
                {
                    // questId -1 means no quest; otherwise the quest is looked up by id.
                    q=doors[i].questId==-1?null:QuestManager.findQuestById(doors[i].questId);
                    if (q!=null)
                    {
                        // A quest in state 3 is dropped, which leaves the door at availability 0
                        // below.
                        if (q.getState()==3)
                        {
                            doors[i].quest=null;
                        }
                        else
                        {

                            doors[i].quest=q;
                            if (!q.isComplete())
                            {
                                QuestManager.activateQuest(q, false);
                            }
                        }
                    }
                    if (doors[i].quest==null)
                    {
                        doors[i].availability=0;
                    }
                }
                for (i=0; i<lightParts.length; i++)
                {
                    lightParts[i].availability=0;
                }
                for (i=0; i<plants.length; i++)
                {
                    q=plants[i].questId==-1?null:QuestManager.findQuestById(plants[i].questId);
                    if (q!=null)
                    {
                        if (q.getState()==3)
                        {
                            plants[i].quest=null;
                        }
                        else
                        {
                            plants[i].quest=q;
                            if (!q.isComplete())
                            {
                                QuestManager.activateQuest(q, false);
                            }
                        }
                    }
                    if (plants[i].quest==null)
                    {
                        plants[i].availability=0;
                    }
                }
            }
            // The display arrays are sorted once here and again on every refresh.
            sortParts(true);
            needsReload=true;
            // The menu takes three quarters of the canvas width and 80% of its height. Example:
            // 1280 by 720 gives 960 by 576. Six tabs are added in this order.
            menu=new BuildMenu(
                    (int) (Canvas2.width * 0.75f),
                    (int) (Canvas2.height * 0.8f));
            menu.addTab(ScreenManager.getCodeOffset(16));
            menu.addTab(ScreenManager.getCodeOffset(20));
            menu.addTab(ScreenManager.getCodeOffset(21));
            menu.addTab(ScreenManager.getCodeOffset(12));
            menu.addTab(ScreenManager.getCodeOffset(22));
            menu.addTab(ScreenManager.getCodeOffset(37));
        }
    }

    /**
     * capacity goes into tick. earningsPerCollect and parkRankPerCollect become the same arrays as in buildingState, not
     * copies.
     */
    public static void updateFixture(BuildingData buildingState)
    {
        int r=indexOfPart(2, buildingState.id);
        if (r!=-1)
        {
            fixtures[r].label=buildingState.label;
            fixtures[r].iconId=buildingState.iconId;
            fixtures[r].setCashPrice(buildingState.cashPrice);
            fixtures[r].setTicketPrice(buildingState.ticketPrice);
            fixtures[r].pos=buildingState.pos;
            fixtures[r].cost=buildingState.cost;
            fixtures[r].buildSkipCost=buildingState.buildSkipCost;
            fixtures[r].parkRank=buildingState.parkRank;
            fixtures[r].index=buildingState.index;
            fixtures[r].shiftDuration=buildingState.shiftDuration;
            fixtures[r].sellPrice=buildingState.sellPrice;
            fixtures[r].upgradeSkipCost=buildingState.upgradeSkipCost;
            fixtures[r].earningsPerCollect=buildingState.earningsPerCollect;
            fixtures[r].parkRankPerCollect=buildingState.parkRankPerCollect;
            fixtures[r].frame=buildingState.frame;
            fixtures[r].lastFrame=buildingState.lastFrame;
            fixtures[r].counter=buildingState.counter;
            fixtures[r].count=buildingState.count;
            fixtures[r].durationSeconds=buildingState.buildTimeInSeconds;
            fixtures[r].stage=buildingState.stage;
            fixtures[r].tick=buildingState.capacity;
            fixtures[r].model.x=buildingState.model.x;
            fixtures[r].model.y=buildingState.model.y;
            fixtures[r].variant=buildingState.variant;
            fixtures[r].questId=buildingState.questId;
            fixtures[r].visible=!buildingState.hidden;
            fixtures[r].sortOrder=buildingState.sortOrder;
            fixtures[r].durationSeconds=buildingState.buildTimeInSeconds;
            fixtures[r].skipCost=buildingState.profiteeringSkipCost;
            fixtures[r].upgradeCost=buildingState.upgradeCost;
            fixtures[r].category=buildingState.partType;
            // Same quest rule as updateRoom: start one when none was linked or the server forces
            // it, and the questId is positive.
            if ((fixtures[r].questRef==-1||buildingState.forceQuest)&&fixtures[r].questId>0)
            {
                fixtures[r].quest=QuestManager.startQuest(fixtures[r].questId, false);
            }
        }
    }

	/**
	 * A negative index gives null; placeByName relies on this when indexOfName finds no job.
	 */
	public static Path jobAt(int index)
	{
		return index>=0?jobs[index]:null;
	}

    /**
     * Drops the loaded tables so the next load rebuilds them, disposes the menu and clears the
     * menu flags. Lookups and refresh dereference these arrays, so nothing may use them again
     * before load.
     */
    public static void unload()
    {
        rooms=null;
        fixtures=null;
        lightParts=null;
        doors=null;
        plants=null;
        allParts=null;
        lightPartsAll=null;
        doorsAll=null;
        plantsAll=null;
		jobs=null;
        if (menu!=null)
        {
            menu.dispose();
            menu=null;
        }
		selectedFloor=-1;
		needsReload=true;
		refreshPending=false;
		opened=false;
		busy=false;
		inventoryLoaded=false;
		pendingAction=-1;
    }

    /**
     * Plants take only label, prices and cost from the server; an unknown id is ignored.
     */
    public static void updatePlant(BuildingData buildingState)
    {
        int p=indexOfPart(6, buildingState.id);
        if (p!=-1)
        {
            plants[p].label=buildingState.label;
            plants[p].setCashPrice(buildingState.cashPrice);
            plants[p].setTicketPrice(buildingState.ticketPrice);
            plants[p].cost=buildingState.cost;
        }
    }

    /**
     * Sets the part to 0, the value purchase writes, so updateAllStates leaves it alone
     * afterwards. lookupIndex never returns code 9, so partAt here always returns a part from one
     * of the five searched tables.
     */
    public static void hidePart(String identifier)
    {
        int[] coords=lookupIndex(identifier);
        if (coords!=null)
        {
            partAt(coords).availability=0;
        }
    }

    /**
     * Searches rooms, fixtures, doors and plants in that order by id, and the first match wins.
     * Walls, light parts and jobs are not included.
     */
    public static Guest findById(int idCode)
    {
        int i;
        for (i=0; i<rooms.length; i++)
        {
            if (rooms[i].id==idCode)
            {
                return rooms[i];
            }
        }
        for (i=0; i<fixtures.length; i++)
        {
            if (fixtures[i].id==idCode)
            {
                return fixtures[i];
            }
        }
        for (i=0; i<doors.length; i++)
        {
            if (doors[i].id==idCode)
            {
                return doors[i];
            }
        }
        for (i=0; i<plants.length; i++)
        {
            if (plants[i].id==idCode)
            {
                return plants[i];
            }
        }
        return null;
    }

    public static void refresh()
    {
        // The game is paused only on the first call since startup, unload or reset, and
        // Main.resume in reset undoes it.
        if (!inventoryLoaded)
        {
            Main.pause();
        }
        refreshPending=false;
        inventoryLoaded=true;
        // selection[0] becomes the position of allParts[0] in the rooms-then-fixtures order.
        // Example: with 4 rooms, if the first sorted entry is fixtures[1], the counter passes 4
        // rooms and 1 fixture and stores 5.
        if (needsReload)
        {
            int i, idCode;
            idCode=0;
            for (i=0; i<rooms.length; i++)
            {
                if (allParts[0]==rooms[i])
                {
                    selection[0]=idCode;
                    break;
                }
                idCode++;
            }
            for (i=0; i<fixtures.length; i++)
            {
                if (allParts[0]==fixtures[i])
                {
                    selection[0]=idCode;
                    break;
                }
                idCode++;
            }
            // Slot 2 gets the index in lightParts of the first entry in lightPartsAll.
            for (i=0; i<lightPartsAll.length; i++)
            {
                if (lightPartsAll[0]==lightParts[i])
                {
                    selection[2]=i;
                    break;
                }
            }
            needsReload=false;
        }
        // States are refreshed before sorting because plantsAll is ordered by stateOf.
        updateAllStates();
        sortParts(false);

        //preload hack
        {
            for (int i=0; i<rooms.length; i++)
            {
                StringTable.lookup(rooms[i].nameId);
            }
            for (int i=0; i<fixtures.length; i++)
            {
                StringTable.lookup(fixtures[i].nameId);
            }
            for (int i=0; i<doors.length; i++)
            {
                StringTable.lookup(doors[i].nameId);
            }
			for (int i=0; i<plants.length; i++)
			{
				StringTable.lookup(plants[i].nameId);
			}
        }
        // Both branches switch to view 1, so only state 15 keeps the current view.
        if (StateInGame.getCurrentState()==21)
        {
            ScreenManager.switchView(1, -1);
        }
        else if (StateInGame.getCurrentState()!=15)
        {
            ScreenManager.switchView(1, -1);
        }
        switch (StateInGame.getCurrentState())
        {
            // Ride slot menu: visible rides whose sizeX equals the slot's size are listed. Parts
            // whose getType is 1 go to row 0 and the rest to row 1, then walls of that size go to
            // row 4 unless newPlayerMode is set.
            case 2:
            {
                menu.clearItems();
                Obstacle slot=GameMap.findRideSlotById(GameMap.getSelectedRideId());
                for (int i=0; i<allParts.length; i++)
                {
                    if (slot.getSizeX()==allParts[i].sizeX && allParts[i].visible)
                    {
                        int p=allParts[i].getType()==1?0:1;
                        menu.addBuilding(p, allParts[i], false);
                    }
                }
                if (!LevelManager.newPlayerMode)
                {
                    for (int i=0; i<wallsAll.length; i++)
                    {
                        if (slot.getSizeX()==wallsAll[i].sizeX && wallsAll[i].visible)
                        {
                            menu.addBuilding(4, wallsAll[i], false); //wall
                        }
                    }
                }
                menu.updateLayout();
                menu.commit();
            }
            break;
            case 12:
            {
                menu.clearItems();
                for (int i=0; i<doorsAll.length; i++)
                {
                    if (doorsAll[i].open)
                    {
                        menu.addBuilding(2, doorsAll[i], false);
                    }
                }
                menu.updateLayout();
                menu.commit();
            }
            break;
            case 15:
            {
                menu.clearItems();
				// Plants are filtered by comparing their count field with selectedFloor, and
				// typeId 310 is always left out.
				for (int i=0; i<plantsAll.length; i++)
				{
					if (plantsAll[i].count==selectedFloor&&plantsAll[i].typeId!=310)
					{
						menu.addBuilding(3, plantsAll[i], false);
					}
				}
                menu.updateLayout();
                menu.commit();
            }
            break;
            case 17:
            {
                // Theme change: the door already on the selected building is left out of the list
                // of open doors.
                Stall active=(Stall) StatueController.building.config;
                menu.clearItems();
                for (int i=0; i<doorsAll.length; i++)
                {
                    if (doorsAll[i]!=active&&doorsAll[i].open)
                    {
                        menu.addBuilding(2, doorsAll[i], false);
                    }
                }
                menu.updateLayout();
                menu.commit();
            }
            break;
            case 21:
            {
				// The job row is not filled here; rebuildJobMenu fills row 5.
				PlayHavenManager.preloadPlacement("handyman_menu_open");
				NetworkMessageManager.getAuthState().getAvailableHandyman(NetworkMessageManager.getSessionId(), PMiPSP.GetMayhemID());
            }
            break;
        }
        // Runs for every state, so the cases that fill the menu commit twice.
        menu.commit();
	}

    /**
     * The server's hidden flag becomes open, which decides whether refresh lists the door.
     */
    public static void updateDoor(BuildingData buildingState)
    {
        int p=indexOfPart(5, buildingState.id);
        if (p!=-1)
        {
            doors[p].label=buildingState.label;
            doors[p].setCashPrice(buildingState.cashPrice);
            doors[p].setTicketPrice(buildingState.ticketPrice);
            doors[p].cost=buildingState.cost;
            doors[p].open=!buildingState.hidden;
            doors[p].sortOrder=buildingState.sortOrder;
        }
    }

    /**
     * Adds one voucher to the part with this label, falling back to jobs. A label found nowhere is
     * ignored, because indexOfName returns -1 and jobAt(-1) is null.
     */
    public static void placeByName(String identifier)
    {
        Guest part=findPart(identifier);
        if (part!=null)
        {
            part.addVoucher(1);
        }
		else
		{
			Guest job=jobAt(indexOfName(9, identifier));
			if (job!=null)
			{
				job.addVoucher(1);
			}
		}
    }

	/**
	 * Same search as indexOfJob but returns the job itself, or null when no id matches.
	 */
	public static Guest jobById(int idCode)
	{
		Path target=null;
		for (int i=0; i<jobs.length; i++)
		{
			if (jobs[i].id==idCode)
			{
				target=jobs[i];
				break;
			}
		}
		return target;
	}

    /**
     * Closes the menu. Flags are cleared, the view returns to 0 except in states 15 and 17, and
     * state 21 also shows the time box. The menu is collapsed when its state is 1, then emptied,
     * and the game paused by refresh resumes.
     */
    public static void reset()
    {
		opened=false;
		busy=false;
		pendingAction=-1;
        refreshPending=false;
        inventoryLoaded=false;
		locked=false;
        if (StateInGame.getCurrentState()==21)
        {
            ScreenManager.switchView(0, -1);
			((ControlPanel) ScreenManager.getView(0)).showTimeBox();
        }
		else if (
			StateInGame.getCurrentState()!=15
				&&StateInGame.getCurrentState()!=17)
        {
            ScreenManager.switchView(0, -1);
        }
		if (menu.getState()==1)
		{
			menu.collapse();
		}
		menu.clear();
        menu.clear();
        menu.clearItems();
        Main.resume();
    }

	/**
	 * Several wall fields come from differently named server fields: shiftDuration goes to timeA
	 * and parkRank to cars. earningsPerCollect becomes the server's array itself.
	 */
	public static void updateWall(BuildingData buildingState)
	{
		int p=indexOfPart(4, buildingState.id);
		if (p!=-1)
		{
			walls[p].label=buildingState.label;
			walls[p].upgradeSkipCost=buildingState.upgradeSkipCost;
			walls[p].buildSkipCost=buildingState.buildSkipCost;
			walls[p].sellPrice=buildingState.sellPrice;
			walls[p].model.x=buildingState.model.x;
			walls[p].model.y=buildingState.model.y;
			walls[p].stage=buildingState.stage;
			walls[p].setCashPrice(buildingState.cashPrice);
			walls[p].setTicketPrice(buildingState.ticketPrice);
			walls[p].timeA=buildingState.shiftDuration;
			// timeB takes counter when it is positive, otherwise extraValue. Example: counter 0
			// and extraValue 30 give timeB 30.
			if (buildingState.counter>0)
			{
				walls[p].timeB=buildingState.counter;
			}
			else
			{
				walls[p].timeB=buildingState.extraValue;
			}
			walls[p].count=buildingState.count;
			walls[p].durationSeconds=buildingState.buildTimeInSeconds;
			walls[p].earningsPerCollect=buildingState.earningsPerCollect;
			walls[p].cars=buildingState.parkRank;
			walls[p].variant=buildingState.variant;
			walls[p].visible=!buildingState.hidden;
			walls[p].questId=buildingState.questId;
			walls[p].cost=buildingState.cost;
			walls[p].sortOrder=buildingState.sortOrder;
			walls[p].durationSeconds=buildingState.buildTimeInSeconds;
			walls[p].skipCost=buildingState.profiteeringSkipCost;
			walls[p].upgradeCost=buildingState.upgradeCost;
			if ((walls[p].questRef==-1||buildingState.forceQuest)&&walls[p].questId>0)
			{
				walls[p].quest=QuestManager.startQuest(walls[p].questId, false);
			}
		}
	}

    /**
     * Tries type codes in the order plants, doors, fixtures, rooms, walls. It returns the code and
     * index from the first table with a label match, or null, so a label present in two tables
     * resolves to the earlier code.
     */
    private static int[] lookupIndex(String identifier)
    {
        int[] coords={6, 5, 2, 1, 4};

        for (int i=0; i<coords.length; i++)
        {
            int t=indexOfName(coords[i], identifier);
            if (t!=-1)
            {
                int[] m={coords[i], t};
                return m;
            }
        }
        return null;
    }

    /**
     * Maps a type code to a value taken from another class for the UnlockEntities message. Walls,
     * jobs and any other code give -1.
     */
    public static int inventoryCount(int buildingType)
    {
        int value;
        switch (buildingType)
        {
            case 1:
            {
                value=dk.torlatro.skeleton.building.Ride.typeId();
            }
            break;
            case 2:
            {
                value=dk.torlatro.skeleton.building.Shop.getBaseFootprint();
            }
            break;
            case 5:
            {
                value=TerritoryBuilding.isUpgrading();
            }
            break;
            case 6:
            {
                value=OverlayView.getDefaultLayer();
            }
			break;
            default:
            {
                value=-1;
            }
			break;
        }
        return value;
    }

	/**
	 * The shift's length comes from shiftDuration (setD), the rest after a shift from extraValue and
	 * the overtime's cash and ticket prices from lengthC and rank. The job becomes owned and loses
	 * its quest.
	 */
	public static void updateJob(BuildingData buildingState)
	{
		int p= indexOfJob(buildingState.id);
		if (p!=-1&&p<jobs.length)
		{
			jobs[p].label=buildingState.label;

			jobs[p].label=buildingState.label;
			jobs[p].iconId=buildingState.iconId;
			jobs[p].setCashPrice(buildingState.cashPrice);
			jobs[p].setTicketPrice(buildingState.ticketPrice);
			jobs[p].voucherCount=buildingState.voucherCount;
			jobs[p].lengthB=buildingState.lengthB;
			jobs[p].setD(buildingState.shiftDuration);
			jobs[p].setFirstLength(buildingState.lengthC);
			// rank sets both the second length and rank, and syncJobsToInventory later copies rank
			// to the rest tracker.
			jobs[p].setSecondLength(buildingState.rank);
			jobs[p].duration=buildingState.extraValue;
			jobs[p].rank=buildingState.rank;
			jobs[p].availability=0;
			jobs[p].quest=null;
		}
	}

    /**
     * Exposes isMenuActive: true only in the five menu states.
     */
    public static boolean isMenuOpen()
    {
        return isMenuActive();
    }

    /**
     * Matches typeId, not id, in data order, and returns the first match or null. fixtureByCode,
     * lightByCode, doorByCode and wallByCode follow the same rule on their tables.
     */
    public static Group roomByCode(int code)
    {
        for (int i=0; i<rooms.length; i++)
        {
            if (rooms[i].typeId==code)
            {
                return rooms[i];
            }
        }
        return null;
    }

    /**
     * Processes one menu tick and returns true when the action was accepted. An accepted action
     * pops the game state, closing the menu, except in state 15. Result 3 tries to buy the
     * selected item for its row, 4 accepts without buying, and 5 shows one of three notices.
     */
    public static boolean runMenuAction()
    {
		boolean allowed=false;
		boolean failed=false;
		// In the job state the job tab is selected before the tick is read.
		if (StateInGame.getCurrentState()==21)
		{
			menu.selectTab(5);
		}
		// Cancel mode is recomputed on every call except on the job row, and needsPrompt reads the
		// currently selected ride slot.
		if (menu!=null&&menu.getActiveRow()!=5)
		{
			menu.setCancelMode(locked||needsPrompt());
			menu.previousMode=(locked||needsPrompt());
		}
		if (isMenuActive())
        {
			Guest obj;
			int newSelection;
			int ac;
			switch (menu.tick())
			{
            case 3:
            {
				// While locked, result 3 does nothing and the call returns false.
				if (!locked)
				{
					ac=menu.getActiveRow();
					newSelection=menu.getSelectedIndex();
					obj=menu.getItem(ac, newSelection).item;
					if (ac==0)
					{
						// Rows 0, 1, 2 and 4 only check affordability through canBuy; this method
						// deducts no currency for them before creating and registering the
						// building.
						Group roomItem=(Group) obj;
						if (canBuy(roomItem, !roomItem.hasVoucher()))
						{
							dk.torlatro.skeleton.building.Ride planned=new dk.torlatro.skeleton.building.Ride();
							planned.setup(roomItem, -1, -1, false);
							planned.registerBuilding();

							purchasedAny=true;
						}
						else
						{
							failed=true;
						}
						allowed=!failed;
					}
					else if (ac==1)
					{
						Carousel fixItem=(Carousel) obj;
						if (canBuy(fixItem, !fixItem.hasVoucher()))
						{
							dk.torlatro.skeleton.building.Shop planned=new dk.torlatro.skeleton.building.Shop();
							planned.setup(fixItem, -1, -1, false);
							planned.registerBuilding();

							purchasedAny=true;
						}
						else
						{
							failed=true;
						}
						allowed=!failed;
					}
					else if (ac==2)
					{
						Stall stallItem=(Stall) obj;
						if (canBuy(stallItem, !stallItem.hasVoucher()))
						{
							// In state 17 the selected building's theme changes instead of a new
							// one being placed, and purchasedAny stays unchanged.
							if (StateInGame.getCurrentState()==17)
							{
								((TerritoryBuilding) StatueController.building).changeTheme(stallItem);
							}
							else
							{
								TerritoryBuilding planned=new TerritoryBuilding();
								planned.placeTheme(stallItem, -1, -1);
								planned.registerBuilding();
								purchasedAny=true;
								SoundPlayer.play(87);
							}
						}
						else
						{
							failed=true;
						}
						allowed=!failed;
					}
					else if (ac==4)
					{
						Coaster wallItem=(Coaster) obj;
						if (canBuy(wallItem, !wallItem.hasVoucher()))
						{
							StaffBuilding planned=new StaffBuilding();
							planned.startBuilding(wallItem, -1, -1, false);
							planned.registerBuilding();
							purchasedAny=true;
						}
						else
						{
							failed=true;
						}
						allowed=!failed;
					}
					else if (ac==5)
					{
                        // While a handyman session is active, the form notice is shown and allowed
                        // stays false.
                        if (HandymanManager.isFeatureActive()&&HandymanManager.isSessionActive())
                        {
                            DialogManager.createFormDialog(StringTable.lookup(2949141), -1, null, 57, 0, false);
                        }
                        else
                        {
                            allowed=openJob();
                        }
					}
					else
					{
						// The remaining row holds plants, which refresh adds to row 3.
						Vendor plantItem=(Vendor) obj;
						if (canBuy(plantItem, !plantItem.hasVoucher()))
						{
							int wingSlot;
							// Unlike jobs, an unpurchased plant without a voucher is charged both
							// currencies when both prices are positive, and the server receives a
							// PurchaseParkOffice task. An owned plant is placed at no charge.
							// Example: cash price 100 and ticket price 2 deduct 100 cash and 2
							// tickets.
							if (!plantItem.purchased)
							{
								if (!plantItem.hasVoucher())
								{
									if (plantItem.getCashPrice()>0)
									{
										LevelManager.addCashDefault((long) -plantItem.getCashPrice(), false);
										PMiPSP.EventSpentFreeCredits(plantItem.getCashPrice(), "Bought Park Office Part", LevelManager.getLevel());
									}
									if (plantItem.getTicketPrice()>0)
									{
										LevelManager.addTicketsDefault(-plantItem.getTicketPrice());
										PMiPSP.EventSpentPaidCredits(plantItem.getTicketPrice(), "Bought Park Office Part", LevelManager.getLevel());
									}
									plantItem.purchased=true;
									ThemeParkSoap state=NetworkMessageManager.getAuthState();
									String name=plantItem.label;
									AsyncTask2 task=new AsyncTask2();
									OneTimePurchaseJob job=new OneTimePurchaseJob(state, name);
									task.setJob(job);
									NetworkMessageManager.enqueue("PurchaseParkOffice", task, job);

								}
								else
								{
									plantItem.useVoucher();
								}
							}
							// The plant's wing slot on the selected floor goes into the active
							// build. Floors 0 to 4 and slots 1 to 3 have analytics labels; other
							// values send empty strings.
							wingSlot=PuzzleBoard.indexOf(selectedFloor, plantItem.typeId);
							GameMap.activeBuild.setSlot(selectedFloor, wingSlot);
							String floor="";
							String part="";
							switch (selectedFloor)
							{
								case 0:
								{
									floor="West Wing";
								}
								break;
								case 1:
								{
									floor="East Wing";
								}break;
								case 2:
								{
									floor="Ground Floor";
								}break;
								case 3:
								{
									floor="First Floor";
								}break;
								case 4:
								{
									floor="Second Floor";
								}break;
							}
							switch (wingSlot)
							{
								case 1:
								{
									part="Doll House";
								}break;
								case 2:
								{
									part="Taj";
								}
								break;
								case 3:
								{
									part="Castle";
								}
								break;
							}
							PMiPSP.EventCustom(1445, SynergyConstants.EVT_KEYTYPE_ENUMERATION.value, floor, SynergyConstants.EVT_KEYTYPE_ENUMERATION.value, part);
							PuzzleBoard.saveState();
							SoundPlayer.play(97);
							purchasedAny=true;
						}
						else
						{
							failed=true;
						}
						allowed=!failed;
					}
				}
            }
            break;
            case 4:
            {
                allowed=true;
            }
            break;
            case 5:
            {
                ac=menu.getActiveRow();
                newSelection=menu.getSelectedIndex();
                obj=menu.getItem(ac, newSelection).item;
				// A break here leaves the switch, so only one notice appears and allowed stays
				// false.
				if (obj.quest!=null&&obj.quest.questIndex==37)
				{
					DialogManager.createDefaultDialog(StringTable.lookup(786443), StringTable.lookup(786472), null, 0, -1, false, false);
					break;
				}
				if (locked)
				{
					DialogManager.createDefaultDialog(StringTable.lookup(786458), StringTable.lookup(786472), null, 0, -1, false, false);
					break;
				}
                DialogManager.createDefaultDialog(
                        StringTable.lookup(786459),
                        StringTable.lookup(786472),
                        null, 0, -1, false, false);
                break;
            }
            }
            // In state 15 the floor menu stays open after a successful purchase.
            if (allowed && StateInGame.getCurrentState()!=15)
            {
                StateInGame.popState();
            }
		}
		return allowed;
	}

    public static Carousel fixtureByCode(int code)
    {
        for (int i=0; i<fixtures.length; i++)
        {
            if (fixtures[i].typeId==code)
            {
                return fixtures[i];
            }
        }
        return null;
    }

	/**
	 * Picks the job from queuedIndex when set, otherwise from the selected menu tile, and returns
	 * false when no tile is selected.
	 */
	public static boolean openJob()
	{
		int index;
		if (queuedIndex!=-1)
		{
			index= indexOfJob(queuedIndex);
			// Cleared before buying, so a queued job is tried once even if the hire then fails.
			queuedIndex=-1;

		}
		else
		{
			StoreItemView tile=menu.getSelectedView();
			if (tile==null)
			{
				return false;
			}
			index= indexOfJob(tile.item.id);
		}
            //check slot occupation
        if (HandymanManager.isSlotOccupied(index))
        {
            // An occupied slot makes tryBuyJob use the length-based pricing and skip the voucher.
            return tryBuyJob(index, true);
        }
        else
        {
            return tryBuyJob(index, false);
        }
	}

    public static Shop lightByCode(int code)
    {
        for (int i=0; i<lightParts.length; i++)
        {
            if (lightParts[i].typeId==code)
            {
                return lightParts[i];
            }
        }
        return null;
    }

    /**
     * Refreshes the menu only while one of the menu states is current.
     */
    public static void refreshMenu()
    {
        if (isMenuActive())
        {
            menu.refresh();
        }
    }

    public static Stall doorByCode(int code)
    {
        for (int i=0; i<doors.length; i++)
        {
            if (doors[i].typeId==code)
            {
                return doors[i];
            }
        }
        return null;
    }

    /**
     * Parts at 0 stay there. Every other room, fixture, door, plant and wall is set to -1 and
     * re-evaluated by stateOf, which may purchase it.
     */
    public static void updateAllStates()
    {
        int i;
        for (i=0; i<rooms.length; i++)
        {
            if (rooms[i].availability!=0)
            {
                // The -1 write is what makes stateOf skip its early return and recompute the
                // value.
                rooms[i].availability=-1;
                rooms[i].availability=stateOf(rooms[i]);
            }
        }
        for (i=0; i<fixtures.length; i++)
        {
            if (fixtures[i].availability!=0)
            {
                fixtures[i].availability=-1;
                fixtures[i].availability=stateOf(fixtures[i]);
            }
        }
        for (i=0; i<doors.length; i++)
        {
            if (doors[i].availability!=0)
            {
                doors[i].availability=-1;
                doors[i].availability=stateOf(doors[i]);
            }
        }
        for (i=0; i<plants.length; i++)
        {
            if (plants[i].availability!=0)
            {
                plants[i].availability=-1;
                plants[i].availability=stateOf(plants[i]);
            }
        }
		for (i=0; i<walls.length; i++)
		{
			if (walls[i].availability!=0)
			{
				walls[i].availability=-1;
				walls[i].availability=stateOf(walls[i]);
			}
		}
    }

	public static Coaster wallByCode(int code)
	{
		for (int i=0; i<walls.length; i++)
		{
			if (walls[i].typeId==code)
			{
				return walls[i];
			}
		}
		return null;
	}

    /**
     * Lists the jobs in row 5, leaving out the job whose index equals the active handyman's typeId
     * while a session is active. Short-circuit evaluation ensures getActiveHandyman is called only
     * in that case.
     */
    public static void rebuildJobMenu()
    {
        menu.clearItems();
        for (int i=0; i<jobs.length; i++)
        {
            if (!HandymanManager.isSessionActive()||HandymanManager.getActiveHandyman().getTypeId()!=i)
            {
                menu.addBuilding(5, jobs[i], false);
            }
        }
        menu.updateLayout();
        menu.commit();
    }

    public static void onEmpty()
    {
    }

    /**
     * Tutorial pointer: finds the first row 0 item with typeId 441 and starts an arrow on it. If
     * that item is already first in the row, or absent, ScriptManager.paintAll runs instead.
     */
    public static void openRoomMenu()
    {
		Widget button;
        int count=menu.getCarousel(0).getItemCount();
		button=null;
        for (int k=0; k<count; k++)
        {
            if (menu.getItem(0, k).item.typeId==441)
            {
				if (k==0)
				{
					ScriptManager.paintAll();
					return;
				}
				button=menu.getItem(0, k);
                break;
            }
        }
		if (button!=null)
		{
			button.startAnimation(ArrowIndicator.SIDE_RIGHT);
		}
		else
		{
			ScriptManager.paintAll();
		}
    }

    /**
     * Same pattern as openRoomMenu, in row 0 with typeId 511.
     */
    public static void openSecondRoomMenu()
    {
		Widget button;
        int count=menu.getCarousel(0).getItemCount();
		button=null;
        for (int k=0; k<count; k++)
        {
            if (menu.getItem(0, k).item.typeId==511)
            {
				if (k==0)
				{
					ScriptManager.paintAll();
					return;
				}
				button=menu.getItem(0, k);
                break;
            }
        }
		if (button!=null)
		{
			button.startAnimation(ArrowIndicator.SIDE_RIGHT);
		}
		else
		{
			ScriptManager.paintAll();
		}
    }

    /**
     * Points at tab button 1 unless row 1 is already active, in which case paintAll runs instead.
     */
    public static void openFloorMenu()
    {
        if (menu.getActiveRow()!=1)
        {
            ((Widget)menu.buttons.get(1)).startAnimation(ArrowIndicator.SIDE_RIGHT);
        }
		else
		{
			ScriptManager.paintAll();
		}
    }

	/**
	 * Points at tab button 0 unless row 0 is already active, in which case paintAll runs instead.
	 */
	public static void openGroundMenu()
	{
        if (menu.getActiveRow()!=0)
        {
            ((Widget)menu.buttons.get(0)).startAnimation(ArrowIndicator.SIDE_RIGHT);
        }
		else
		{
			ScriptManager.paintAll();
		}
	}

    /**
     * Same pattern as openRoomMenu, in row 1 with typeId 585.
     */
    public static void openWingMenu()
    {
		Widget button;
        int count=menu.getCarousel(1).getItemCount();
		button=null;
        for (int k=0; k<count; k++)
        {
            if (menu.getItem(1, k).item.typeId==585)
            {
				if (k==0)
				{
					ScriptManager.paintAll();
					return;
				}
				button=menu.getItem(1, k);
                break;
            }
        }
		if (button!=null)
		{
			button.startAnimation(ArrowIndicator.SIDE_RIGHT);
		}
		else
		{
			ScriptManager.paintAll();
		}
    }

    /**
     * Starts the arrow on the build button through the two-argument animation call.
     */
    public static void showRoomList()
    {
        menu.buildButton.startAnimation(ArrowIndicator.SIDE_RIGHT, true);
    }

    /**
     * Same pattern as openRoomMenu, in row 3 with typeId 289.
     */
    public static void openFirstFloorMenu()
    {
		Widget button;
        int count=menu.getCarousel(3).getItemCount();
		button=null;
        for (int k=0; k<count; k++)
        {
            if (menu.getItem(3, k).item.typeId==289)
            {
				if (k==0)
				{
					ScriptManager.paintAll();
					return;
				}
				button=menu.getItem(3, k);
                break;
            }
        }
		if (button!=null)
		{
			button.startAnimation(ArrowIndicator.SIDE_RIGHT);
		}
		else
		{
			ScriptManager.paintAll();
		}
    }

    /**
     * Decides the menu's cancel mode from the active row and the selected ride slot.
     */
    private static boolean needsPrompt()
    {
        boolean b;
        Obstacle slot=GameMap.findRideSlotById(GameMap.getSelectedRideId());
        // Rows 0 and 1 each test one bit of spareCounterA or spareCounterB chosen by slot size 4,
        // 6 or 16, and other sizes give false. Row 4 tests newPlayerMode, and any other row gives
        // false. Example: row 0, slot size 6 and spareCounterA with 0x400000 set give true.
        b=menu.getActiveRow()==0?
                (slot.getSizeX()==4&&(LevelManager.spareCounterA&0x200)!=0)
                ||(slot.getSizeX()==6&&(LevelManager.spareCounterA&0x400000)!=0)
				||(slot.getSizeX()==16&&(LevelManager.spareCounterA&0x1000000)!=0):
		menu.getActiveRow()==1?
				(slot.getSizeX()==4&&(LevelManager.spareCounterB&0x100)!=0)
				||(slot.getSizeX()==6&&(LevelManager.spareCounterB&0x200000)!=0)
				||(slot.getSizeX()==16&&(LevelManager.spareCounterB&0x800000)!=0):
                menu.getActiveRow()==4&&LevelManager.newPlayerMode;
        return b;
    }

    /**
     * The five states refresh fills a menu for; purchase, refreshMenu and runMenuAction act on the
     * menu only in these.
     */
    private static boolean isMenuActive()
    {
        return StateInGame.getCurrentState()==2
                ||StateInGame.getCurrentState()==12
                ||StateInGame.getCurrentState()==15
                ||StateInGame.getCurrentState()==17
                ||StateInGame.getCurrentState()==21;
    }
}
