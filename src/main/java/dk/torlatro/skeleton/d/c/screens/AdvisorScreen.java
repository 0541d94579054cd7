/*
 * Manages eighteen advisor slots laid out as six rows of three, where a row unlocks only once
 * every slot of the row above it is occupied. reset builds the static slot list and one carousel
 * row per slot. Picking a slot in update stores its index in selectedAdvisor and switches to view
 * 5 in Facebook mode; hireUser or confirmHire then fill that slot and start a server hire job.
 * updateSlot sets refreshPending, and the next update call runs refreshSlots, which re-links slots
 * to friends, empties slots whose friend is gone, and recomputes which rows are locked.
 */
package dk.torlatro.skeleton.d.c.screens;

import com.ea.nimble.tracking.SynergyConstants;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.StringCompare;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.StoreManager;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.social.ranking.Entry;
import dk.torlatro.skeleton.social.ranking.EntryRow;
import dk.torlatro.skeleton.ipsp.EASocialUser;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.server.HireStaffMemberJob;
import dk.torlatro.skeleton.server.RemoveStaffMemberJob;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.IntBox;
import dk.torlatro.skeleton.widget.ArrowIndicator;
import dk.torlatro.skeleton.widget.Carousel;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class AdvisorScreen extends SlidingPanel
{
	/**
	 * Set by updateSlot and consumed by the next update call, so several slot changes between
	 * frames lead to a single refreshSlots pass.
	 */
	public static boolean refreshPending;
	private static ObjectList slots;

	/**
	 * One string key per slot, indexed row * 3 + column, eighteen in all to match the six rows of
	 * three built in reset.
	 */
	public static int[] slotLabelKeys = new int[] {
			2031616, 2031617, 2031618, 2031619, 2031620, 2031621,
			2031622, 2031623, 2031624, 2031625, 2031626, 2031627,
			2031628, 2031629, 2031630, 2031631, 2031632, 2031633,
	};

	/**
	 * One title key per row.
	 */
	public static int[] rowTitleKeys = new int[] {
			2097152, 2097153, 2097154, 2097155, 2097156, 2097157
	};

	/**
	 * Index of the picked slot, or -1 when none; confirmHire, showHireDialog and getSelectedName
	 * index with it, so it must be set first.
	 */
	public static int selectedAdvisor = -1;
	private static SlidingPanel cachedPanel = null;

	private static void sendHireRequest(int staffMemberIndex, EASocialUser user)
	{
		// Without a user the request carries "-1" as the id, which is the case for hires made
		// through confirmHire.
		String userId = (user != null) ? (user.mayhemId) : "-1";

		ThemeParkSoap service = NetworkMessageManager.getAuthState();
		String sessionid = NetworkMessageManager.getSessionId();
		AsyncTask2 job = new AsyncTask2();
		job.setJob(new HireStaffMemberJob(service, sessionid, staffMemberIndex, userId));
		// The job runs asynchronously; the telemetry event below is sent at once with the number
		// of unlocked, occupied slots passed through twoDigits.
		job.start();

		// Inform Telemetry Service
		PMiPSP.EventCustom(
				1441,
				SynergyConstants.EVT_KEYTYPE_ENUMERATION.value,
				"0",
				SynergyConstants.EVT_KEYTYPE_ENUMERATION.value, GameUtils.twoDigits(countActiveSlots(false))
		);
	}

	public static void updateSlot(int id, String mayhemId, boolean deferSlotRefresh)
	{
		// group is the row after the one holding id: slot 5 sits in row 1, so group is 2 and
		// isGroupFull(2) checks slots 3, 4 and 5. The group < 6 test stops the last row (slots 15
		// to 17) from unlocking a seventh row.
		int group = (id / 3) + 1;
		boolean wasFull = isGroupFull(group) && (group < 6);

		// Update item
		Entry slot = getSlot(id);
		if (mayhemId == null)
		{
			slot.fail(null);
		}
		else
		{
			slot.fail(mayhemId);
		}

		boolean isFull = isGroupFull(group) && (group < 6);

		// The group just became full: open up the slots of the next row
		if (!wasFull && isFull)
		{
			int g = 0;
			while (g < 3)
			{
				Entry nextGroupSlot = getSlot(group * 3 + g);
				nextGroupSlot.enabled = false;
				if (nextGroupSlot.row != null)
				{
					nextGroupSlot.row.drawBackground();
				}
				++g;

				SoundPlayer.play(85);
			}
		}

		// Callers can defer; otherwise sound 96 plays, the HUD refreshes and the slot pass waits
		// for the next update.
		if (!deferSlotRefresh)
		{
			SoundPlayer.play(96);
			refreshPending = true;
			StateInGame.refreshHud();
		}
	}

	public static void hireUser(EASocialUser user)
	{
		// Iterate the entry list to see if the user is already included
		for (int i = 0; i < slots.size(); ++i)
		{
			Entry entry = (Entry) slots.get(i);
			if (entry.failure != null && entry.failure.equals(user.mayhemId))
			{
				DialogManager.createDefaultDialog(
						StringTable.lookup(786511),
						StringTable.lookup(786472),
						null, -1, 0, false, false);
				return;
			}
		}

		// The slot is updated locally before the server job starts.
		updateSlot(selectedAdvisor, user.mayhemId, false);
		sendHireRequest(selectedAdvisor, user);
	}

	public static boolean isGroupFull(int row)
	{
		// Row 0 has no row above it and is always open.
		if (row == 0)
		{
			return true;
		}

		// A row is open when every slot of the row before it is occupied
		for (int i = 0; i < 3; ++i)
		{
			// For row 2 this checks slots 3, 4 and 5; row must lie between 1 and 6 to stay inside
			// the 18 slots.
			if (!isSlotOccupied(((row - 1) * 3) + i))
			{
				return false;
			}
		}

		return true;
	}

	public static boolean confirmHire(boolean free)
	{
		// Cost of the selected slot in tickets. With a cost of 5 and 3 tickets the check below
		// fails and the notice carries a shortfall of 2.
		int requiredRabbits = GameConfig.levelSizes[selectedAdvisor];

		// If the user does not have enough credits, take the user through the purchase flow.
		if (!free && (LevelManager.getTickets(true) < requiredRabbits))
		{
			DialogManager.createNoticeDialog(
					StringTable.lookup(786487),
					StringTable.lookup(786434),
					new IntBox(GameConfig.levelSizes[selectedAdvisor] - LevelManager.getTickets(true)),
					0, true, 86
			);
			// On failure selectedAdvisor is left unchanged.
			return false;
		}
		else
		{
			if (!free)
			{
				LevelManager.addTicketsDefault(-GameConfig.levelSizes[selectedAdvisor]);

				// Track this purchase
				PMiPSP.EventSpentPaidCredits(GameConfig.levelSizes[selectedAdvisor], "Hired Advisor", LevelManager.getLevel());
			}

			// A hire without a friend stores a null id in the slot; afterwards the selection is
			// cleared, so a further hire needs a new pick.
			updateSlot(selectedAdvisor, null, false);
			sendHireRequest(selectedAdvisor, null);

			selectedAdvisor = -1;
			return true;
		}
	}

	public static int countActiveSlots(boolean includeEmptySlots)
	{
		// The flag is not taken into account.
		int count = 0;
		int i = 0;
		while (i < slots.size())
		{
			Entry slot = (Entry) slots.get(i);
			// enabled is true for locked slots, so this counts slots that are both unlocked and
			// occupied.
			if (!slot.enabled && slot.ready)
			{
				++count;
			}
			++i;
		}
		return count;
	}

	public static boolean isSlotOccupied(int i)
	{
		return ((Entry) slots.get(i)).ready;
	}

	public static boolean containsUser(EASocialUser user)
	{
		// A null user is never contained; otherwise a slot matches when its stored id equals the
		// user's mayhemId.
		if (user == null)
		{
			return false;
		}
		int i = 0;
		while (i < slots.size())
		{
			Entry slot = getSlot(i);
			if (slot.failure != null && StringCompare.compareNullSafe(slot.failure, user.mayhemId) == 0)
			{
				return true;
			}
			++i;
		}
		return false;
	}

	// Maps a carousel item id to a slot index, or -1 if the item is not a slot.
	private int toSlotIndex(int itemIndex)
	{
		// Carousel rows are created with ids slot + 3, so with 18 rows the ids 3 to 20 map to
		// slots 0 to 17. Any other id, such as 2 for the info action, gives -1.
		return (itemIndex >= 3) && (itemIndex < (selectedItem.getItemCount() + 3)) ? itemIndex - 3 : -1;
	}

	private static Entry getSlot(int index)
	{
		return (Entry) slots.get(index);
	}

	public static void showHireDialog()
	{
		int mode;
		String text;
		// Slot 0 uses dialog mode 26 with a fixed text. Every other slot uses mode 3, with its
		// ticket cost put into the first placeholder, so a cost of 10 inserts "10".
		if (selectedAdvisor == 0)
		{
			mode = 26;
			text = StringTable.lookup(65538);
		}
		else
		{
			mode = 3;
			text = GameUtils.replaceFirstPlaceholder(StringTable.lookup(786513), "" + GameConfig.levelSizes[selectedAdvisor]);
		}

		DialogManager.createDefaultDialog(
				text,
				StringTable.lookup(786509),
				ScreenManager.getView(9),
				mode, 0, true, true
		);
	}

	public static int getSlotCount()
	{
		// Matches the six rows of three created in reset.
		return 18;
	}

	public static String getSelectedName()
	{
		return ((Entry) slots.get(selectedAdvisor)).label;
	}

	private static void refreshSlots()
	{
		// When the friend list is unavailable the linking passes are skipped and only the lock
		// states below are recomputed.
		EASocialUser[] fbFriends = StoreManager.getFriends(false);

		// Link slots to facebook friends that appear in the user list
		if (fbFriends != null)
		{
			// First, reset any unloaded slots to avoid caching old user data.
			for (int i = 0; i < slots.size(); ++i)
			{
				Entry slot = getSlot(i);
				// Only occupied slots that report not loaded are reset and re-linked; loaded slots
				// keep their user.
				if (slot.ready && !slot.isLoaded())
				{
					slot.user = null;
				}
			}

			// Second: attach the friend objects to the slots holding their ids
			for (int j = 0; j < fbFriends.length; ++j)
			{
				for (int i = 0; i < slots.size(); ++i)
				{
					Entry slot = getSlot(i);
					if (slot.ready && !slot.isLoaded() && StringCompare.compareNullSafe(fbFriends[j].mayhemId, slot.failure) == 0)
					{
						slot.user = fbFriends[j];
					}
				}
			}

			// Finally: for all "assigned" slots, get rid of assignments for users that no longer qualify.
			for (int i = 0; i < slots.size(); ++i)
			{
				Entry slot = getSlot(i);
				if ((slot.ready) && !slot.isLoaded() && (slot.user == null))
				{
					// A slot whose id matched no friend is emptied locally, and a removal job for
					// that slot index is sent to the server.
					slot.failure = null;
					slot.user = null;
					slot.ready = false;

					ThemeParkSoap service = NetworkMessageManager.getAuthState();
					String sessionid = NetworkMessageManager.getSessionId();
					AsyncTask2 job = new AsyncTask2();
					job.setJob(new RemoveStaffMemberJob(service, sessionid, i));
					job.start();
				}
			}
		}

		// A row stays locked until every slot of the row before it is occupied
		int i = 0;
		// isRowOpen starts true, so row 0 is always unlocked, and each later row takes the fill
		// state of the row above. With slots 0 to 2 occupied and slot 3 empty, rows 0 and 1 unlock
		// and rows 2 to 5 stay locked. slot.row must be set, so reset has to run first.
		boolean isRowOpen = true;
		while (i < 6)
		{
			boolean isRowGroupFilled = true;
			for (int j = 0; j < 3; ++j)
			{
				Entry slot = getSlot(i * 3 + j);
				slot.enabled = !isRowOpen;
				if (!slot.ready)
				{
					isRowGroupFilled = false;
				}
				slot.row.drawBackground();
			}
			++i;
			isRowOpen = isRowGroupFilled;
		}
	}

	@Override
	public final void reset()
	{
		super.setTitle(StringTable.lookup(524294));

		// Equip standard carousel
		selectedItem = new Carousel(0xFFFFFF, 0, 0, scrollArea.getWidth(), scrollArea.getHeight(), MenuRenderer.PADDING);
		{
			selectedItem.setSpread(524288);
			selectedItem.disableScaling(false);
		}
		scrollArea.addChild(selectedItem);

		// Create ranking entries
		slots = new ObjectList();
		for (int row = 0; row < 6; ++row)
		{
			String rowLabel = StringTable.lookup(rowTitleKeys[row]);
			for (int col = 0; col < 3; ++col)
			{
				String itemLabel = StringTable.lookup(slotLabelKeys[row * 3 + col]);

				// Entry ids are row * 3 + column, the same index used in slots.
				Entry entry = new Entry((row * 3) + col, itemLabel, rowLabel);
				slots.add(entry);
			}
		}

		// Insert items
		int buttonHeight = (int) (Canvas2.width * 0.3f);
		for (int i = 0; i < slots.size(); ++i)
		{
			Entry entry = getSlot(i);
			// Applies the same lock rule as refreshSlots.
			entry.enabled = !isGroupFull(i / 3);

			EntryRow item = new EntryRow(entry, buttonHeight, selectedItem.getHeight(), i + 3, 2);
			item.setZOrder(128 - i);
			entry.row = item;

			selectedItem.addItem(item, i != (slots.size() - 1));
		}

		// Set gap (looks cool when scrolling)
		selectedItem.setItemGap(buttonHeight >> 4);

		// Scroll cursor to default item
		if (selectedItem.getItemCount() > 0)
		{
			selectedItem.scrollToItem(0, true, true);
		}
	}

	@Override
	public final void release()
	{
		selectedItem.dispose();

		int i = 0;
		while (i < slots.size())
		{
			Entry row = (Entry) slots.get(i);
			// Drops each entry's links to its row and friend before the list itself is cleared;
			// static members that read slots need reset to run again afterwards.
			row.row = null;
			row.user = null;
			++i;
		}

		slots.clear();
		slots = null;

		cachedPanel = null;

		super.release();
	}

	@Override
	public final void onAction()
	{
		ScreenManager.switchView(7, -1);
	}

	@Override
	public final int update()
	{
		int userAction = super.update();

		// Update slots if they are marked as pending
		if (refreshPending)
		{
			refreshSlots();
			refreshPending = false;
		}

		switch (state)
		{
		case 2:
			// Selections are handled only in state 2 and while the game is not paused.
			if (!Main.isPaused())
			{
				// Action id 2 opens an information dialog instead of selecting a slot.
				if (userAction == 2)
				{
					DialogManager.createDefaultDialog(
							StringTable.lookup(524293),
							StringTable.lookup(524292),
							null, -1, 0, false, true);
					break;
				}

				int reducedIndex = toSlotIndex(userAction);
				if (reducedIndex != -1)
				{
					// Stores the slot for the hire flow, then switches to view 5 and turns on
					// Facebook mode there.
					AdvisorScreen.selectedAdvisor = reducedIndex;
					ScreenManager.switchView(5, 2);
					FacebookFriendsScreen.isFacebookMode = true;
				}
			}
			break;

		default:
			break;
		}

		return userAction;
	}

	@Override
	public final void refresh()
	{
		super.refresh();
	}

	@Override
	public final void onOpening()
	{
		// Recomputes friend links and lock states each time the panel opens.
		refreshSlots();
	}

	public final void focusFirstSlot()
	{
		EntryRow item = (EntryRow) selectedItem.getTile(0);
		// Falls back to ScriptManager.paintAll when the first tile or its status icon is missing;
		// otherwise the icon's arrow animates on the right side.
		if ((item == null) || (item.statusIcon == null))
		{
			ScriptManager.paintAll();
		}
		else
		{
			item.statusIcon.startAnimation(ArrowIndicator.SIDE_RIGHT);
		}
	}

	public final void showAdvisorInfo()
	{
		closeButton.startAnimation(ArrowIndicator.SIDE_RIGHT, true);
	}
}
