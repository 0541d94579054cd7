/*
 * Holds static store, friend, ticker and account state that PMiPSP callbacks fill in and that
 * screens and dialogs read. Account identity is kept in two SaveData objects: lastAccountState is
 * the working copy and savedAccountState mirrors what was last written to accountInfoFile.
 * loadAccountInfo loads both from disk, onUserLoggedIn compares the new login against them, and
 * saveAccountInfo writes the file only when their serialized bytes differ. updateOriginUi is the
 * polling step: it shows or hides the Origin UI, completes a finished in-app purchase request and
 * sends one queued message per call.
 */
package dk.torlatro.skeleton.quest;

import com.ea.nimble.Log;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.io.FileStore;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.timing.StateMachine;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.StringCompare;
import dk.torlatro.skeleton.frontend.FrontendState;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.EAFacebookUser;
import dk.torlatro.skeleton.ipsp.EAGameItem;
import dk.torlatro.skeleton.ipsp.EASocialUser;
import dk.torlatro.skeleton.ipsp.EATicker;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.d.c.screens.AdvisorScreen;
import dk.torlatro.skeleton.d.c.screens.FacebookFriendsScreen;
import dk.torlatro.skeleton.d.c.screens.FriendsScreen;
import dk.torlatro.skeleton.d.c.screens.HomeScreen;
import dk.torlatro.skeleton.d.c.screens.InviteFriendsScreen;
import dk.torlatro.skeleton.d.c.screens.MainMenuScreen;
import dk.torlatro.skeleton.gameplay.Countdown;
import dk.torlatro.skeleton.gameplay.RedeemProduct;
import dk.torlatro.skeleton.gameplay.SaveData;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.server.LoadInAppPurchasesJob;
import dk.torlatro.skeleton.server.ThemeParkSoap;

public final class StoreManager 
{
  

	/**
	 * Filled by setStoreItems with free items already listed in GameConfig.buffer set to null, so
	 * readers must expect null entries.
	 */
	public static EAGameItem[] storeItems = null;

	/**
	 * Shallow clone taken before free items are removed, so getStoreItemBySellId still finds items
	 * that storeItems hides.
	 */
	public static EAGameItem[] storeItemsSnapshot = null;

	public static EASocialUser[] friends = null;

	public static EAFacebookUser[] facebookFriends = null;

	/**
	 * Only one purchase request is tracked: a second requestIapItems call replaces the first
	 * before updateOriginUi sees it finish.
	 */
	private static AsyncTask2 pendingRequest;

	private static int pendingSellId;

	/**
	 * Five fixed slots. queueMessage fills the first empty one and drops the message when all are
	 * taken; updateOriginUi sends and clears the lowest filled slot.
	 */
	private static String[] pendingMessages;
	
	/**
	 * Tickers whose type is 1 go here and all others go to originTickers. Both lists only grow
	 * until clearTickers empties them.
	 */
	public static ObjectList deviceTickers;

	public static ObjectList originTickers;

	/**
	 * Guards against sending a second GetFriends request while one is outstanding. It is cleared
	 * by setFriends, setFacebookUsers and handleStoreFailure.
	 */
	public static boolean friendsRequested;
	private static boolean messagePending;

	public static int storeState;

	public static String accountInfoFile;

	public static  int unusedCounter;

	public static boolean[] itemFlags;
	
	public static  int unusedFlag;

	public static boolean facebookLoaded;

	public static boolean originUiRequested;

	/**
	 * When true, updateOriginUi skips showing the Origin UI in game, but queued messages still go
	 * out.
	 */
	private static boolean originUiSuppressed;

	/**
	 * Set by onUserLoggedOut and cleared only by clearLoggingOut. While it is set, updateOriginUi
	 * leaves the Origin UI as it is.
	 */
	private static  boolean loggingOut;

	/**
	 * Working account record: version holds the last account type, and values and states are kept
	 * per account type (3 and 4 are the types used here).
	 */
	public static SaveData lastAccountState;

	/**
	 * Copy of what was last loaded from or written to disk. saveAccountInfo compares it with
	 * lastAccountState to decide whether to write.
	 */
	public static SaveData savedAccountState;

	public static String timestampUrl;

	public static String storeTimestampKey;
	public static String storeCacheKey;

	/**
	 * Indexed by account type, as returned by PMiPSP.getAccountState or stored in
	 * SaveData.version. Index 2 is the not-signed-in case, 3 is the device account and 4 is the
	 * Origin account.
	 */
	public static String[] accountStateNames;

	
	static 
	{
		storeItems = null;
		storeItemsSnapshot = null;
		friends = null;
		facebookFriends = null;
		pendingMessages = new String[5];
		deviceTickers = new ObjectList();
		originTickers = new ObjectList();
		friendsRequested = false;
		messagePending = false;
		storeState = 0;
		accountInfoFile = "AccountInfo.txt";
		unusedCounter = 0;
		itemFlags = new boolean[10];
		unusedFlag = 0;
		facebookLoaded = false;
		originUiRequested = false;
		originUiSuppressed = false;
		loggingOut = false;
		lastAccountState = new SaveData();
		savedAccountState = new SaveData();
		timestampUrl = "http://cdn.example/gameasset/themepark/mtx/timestamp.txt";
		storeTimestampKey = "storeTimestamp";
		storeCacheKey = "storeCache";
		accountStateNames = new String[] { "ACCOUNT_UNINIT", "ACCOUNT_SERVER_UNAVAILABLE", "ACCOUNT_NOT_SIGNED_IN", "ACCOUNT_UDID", "ACCOUNT_ORIGIN" };
	}

	public static void suppressOriginUi() { originUiSuppressed = true; }
	public static void resumeOriginUi()   { originUiSuppressed = false; }

	public static void refreshStoreView() {
		QuestManager.refreshAll();
		// View 19 must be an InviteFriendsScreen and must exist, or the cast or the refresh call
		// throws.
		InviteFriendsScreen screen = (InviteFriendsScreen) ScreenManager.getView(19);
		screen.refresh();
	}

	public static void publishStoreToWall() {
		PMiPSP.publishToMyWall(StringTable.lookup(1835008), StringTable.lookup(1835010));
	}

	public static boolean isLoggingOut() { return loggingOut; }

	/**
	 * In game the prompt is queued as action 1 for StateInGame to handle; otherwise the window
	 * opens at once.
	 */
	private static void showLoginPrompt()
	{
		if(StateInGame.gameRunning)
		{
			StateInGame.queueAction (1);
		}
		else
		{
			PMiPSP.openOriginWindow ();
		}
	}
	
	
	/**
	 * Linear search of the snapshot, returning the first match. It returns null before any items
	 * arrive, after requestStoreItems2 clears them, or when no item has that sellID.
	 */
	public static EAGameItem getStoreItemBySellId(int sellId) {
		if (storeItemsSnapshot != null) {
			for (int i = 0; i < storeItemsSnapshot.length; i++) {
				if (storeItemsSnapshot[i] != null && storeItemsSnapshot[i].sellID == sellId) {
					return storeItemsSnapshot[i];
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public static void loadAccountInfo()
  {
    if (FileStore.exists(accountInfoFile))
    {
      byte[] data = FileStore.read(accountInfoFile);
      // validate the data on a scratch instance before loading it into the live states
      if (new SaveData().load(data))
      {
    	  // Both states load from the same bytes, so the next saveAccountInfo writes nothing until
    	  // lastAccountState changes.
    	  lastAccountState.load(data);
    	  savedAccountState.load(data);
	      GameLog.log (new LogEvent(0x4000L, "Loaded account info.  Last accountType: <" + accountStateNames[lastAccountState.version] +
	          ">\n    deviceMayhemID:<" + lastAccountState.getValue(3) +
	          ">\n    OriginMayhemID:<" + lastAccountState.getValue(4) + ">"));
      }
      else 
      {
	      GameLog.log (new LogEvent(0x4000L, "Loading cached account info from disk - appears to be corrupt. Game will continue as a fresh install")); 
      }
    }
    else
    {
      GameLog.log (new LogEvent(0x4000L, "No cached account data on disk, starting afresh"));
    }
  }
	
	public static void showMessage(int sellId, String command) {
		dk.torlatro.skeleton.dailybonus.StoreManager.completePurchase (sellId, command);
	}

	public static void queueMessage(String message) {
    for (int i = 0; i < pendingMessages.length; i++) 
    {
      if (pendingMessages[i] == null)
      {
        pendingMessages[i] = message;
        break;
      }
    }
	}

	/**
	 * Besides the optional dialog, this clears friendsRequested so a later getFriends can ask
	 * again. When the in-game state is 14, it also moves the store screen to state 4.
	 */
	public static void handleStoreFailure(String message, boolean silent) {
		if (! silent) {
			DialogManager.showGameplayError(message, StringTable.lookup(786502), null, 0, -1, true);
		}

		friendsRequested = false;

		if (StateInGame.getCurrentState() == 14) {
			dk.torlatro.skeleton.dailybonus.StoreManager.setState (4);
		}

		return;
	}

	/**
	 * A null array keeps the previous list but still marks the invite screen as loaded, so the
	 * screen stops waiting.
	 */
	public static void setFacebookUsers(EAFacebookUser[] users) {
		if (users != null) {
			facebookFriends = users;
		}

		friendsRequested = false;
		InviteFriendsScreen.friendsLoaded = true;

		return;
	}

	/**
	 * items must not be null, because it is cloned. For example, if buffer holds 7 and an item
	 * with sellID 7 has freeItem set, storeItems[j] becomes null while the snapshot keeps it. The
	 * cost grows with buffer length times item count.
	 */
	public static void setStoreItems(EAGameItem[] items) {
		GameLog.log (new LogEvent(0x80000L, "Store items received."));
		storeItems = items;
		storeItemsSnapshot = (EAGameItem[]) items.clone();
		GameLog.log (new LogEvent(0x80000L, "SubtractStoreItems()"));
		for (int i = 0; i<GameConfig.buffer.length; i++) {
			for (int j = 0; j<storeItems.length; j++) {
				if (storeItems[j] != null && 
					GameConfig.buffer[i] == storeItems[j].sellID && 
					storeItems[j].freeItem) {
					Log.Helper.LOGDS("EAGame", "Items deleted: " + storeItems[j].sellID);
					storeItems[j] = null;
				}
			}
		}

		return;
	}

	public static void setFriends(EASocialUser[] users) {
		friends = users;
		friendsRequested = false;
		FacebookFriendsScreen.needsRefresh = true;
		AdvisorScreen.refreshPending = true;
		FriendsScreen.socialEnabled = true;
		return;
	}

	/**
	 * Appends rather than replaces, so a repeated delivery adds duplicates unless clearTickers ran
	 * first.
	 */
	public static void onTickersReceived(EATicker[] tickers) {
		for (int i = 0; i < tickers.length; i++) {
			EATicker ticker = tickers[i];
			if (ticker.type == 1) {
				deviceTickers.add(ticker);
			} else {
				originTickers.add(ticker);
			}
		}
		ScreenManager.updateAll();
	}

	/**
	 * When it sends a request it returns null; otherwise it returns the cached list, which is
	 * itself null until setFriends runs. For example, a first call with request true returns null
	 * and sets friendsRequested, and a later call returns StoreManager.friends.
	 */
	public static EASocialUser[] getFriends(boolean request) {
		EASocialUser[] friends = null;
		if (!friendsRequested && request) {
			PMiPSP.GetFriends();
			friendsRequested = true;
		} else {
			friends = StoreManager.friends;
		}

		return friends;
	}

	public static ObjectList getTickerList(boolean origin) {
		ObjectList tickers;
		if (origin) {
			tickers = originTickers;
		} else {
			tickers = deviceTickers;
		}

		return tickers;
	}

	public static void saveAccount() {
		saveAccountInfo();
	}

	/**
	 * The task and sell id are kept so that updateOriginUi can match the finished response against
	 * GameConfig.eventQueue.
	 */
	public static void requestIapItems(int sellId) {
		ThemeParkSoap authState = NetworkMessageManager.getAuthState();
		AsyncTask2 task = new AsyncTask2();
		LoadInAppPurchasesJob iapJob = new LoadInAppPurchasesJob(authState);
		task.setJob(iapJob);
		NetworkMessageManager.enqueue("GetIAPItems", task, iapJob);
		StoreManager.pendingRequest = task;
		StoreManager.pendingSellId = sellId;
		dk.torlatro.skeleton.dailybonus.StoreManager.showLoadError();
	}

	public static void showStoreUnavailable() {
		DialogManager.createDefaultDialog(StringTable.lookup(786452), StringTable.lookup(786472), null, 35, 0, true, false);
	}

	public static void setStoreState(int state) {
		StoreManager.storeState = state;
	}

	/**
	 * Only a failed change is recorded: state 2 is stored for the current account type and the
	 * account file is saved.
	 */
	public static void onAccountStateChanged(boolean succeeded) {
		if (!succeeded) {
			int accountState = PMiPSP.getAccountState();
			lastAccountState.setState(accountState, 2);
			saveAccountInfo();
		}
	}

	public static void showStoreSigninError() {
		DialogManager.createDefaultDialog(StringTable.lookup(786456), StringTable.lookup(786472), null, 35, -1, true, true);
	}

	public static void openStore() {
		dk.torlatro.skeleton.dailybonus.StoreManager.setState(0);
	}

	public static void openStoreMain() {
		dk.torlatro.skeleton.dailybonus.StoreManager.setState(0);
	}

	public static void checkStoreReady() {
		if (StateMachine.currentState == 2) {
			FrontendState.showOriginFallback();
		} else {
			DialogManager.showGameplayError(StringTable.lookup(786508), StringTable.lookup(786502), null, 2, -1, true);
		}
	}

	/**
	 * Entries are nulled and both arrays dropped, so getStoreItemBySellId returns null until
	 * setStoreItems delivers the new list.
	 */
	public static void requestStoreItems2() {
		int index;
		if (storeItems != null) {
			index = 0;
			while (index < storeItems.length) {
				storeItems[index] = null;
				index++;
			}
		}

		storeItems = null;
		storeItemsSnapshot = null;
		Log.Helper.LOGDS("EAGame", "requestStoreItems() -> GetAllStoreItems() ");
		PMiPSP.GetAllStoreItems();
	}

	/**
	 * Counts friends who are app users and mutual friends, leaving out the signed-in user by
	 * username. It gives 0 unless the account type is 4. When no list is cached it returns 0 and,
	 * if no request is outstanding, starts one.
	 */
	public static int countAppFriends() {
		int count = 0;
		while (PMiPSP.getAccountState() == 4)  {
			if (friends != null) {
				int appFriends = 0;
				for (int i = 0; i < friends.length; i++) {
					if (friends[i].is_app_user && friends[i].isFriend && StringCompare.compareNullSafe(getUsername(), friends[i].username) != 0) {
						appFriends++;
					}
				}
				return appFriends;
			}
			if (friendsRequested) {
				return count;
			}
			friendsRequested = true;
			PMiPSP.GetFriends();
			if (friendsRequested) {
				return count;
			}
			// the friends list arrived synchronously, so count it on the next pass
		}
		return count;
	}

	public static void checkInternet() {
		int internetState = PMiPSP.getInternetState();
		if (internetState != 0)  {
			showLoginPrompt();
		}

		return;
	}

	public static void onUserLoggedIn() {
    String separator = "\n*************************************************  EAGame.UserLoggedIn()  ******************************************************";
    String s = "";
    s+= "\n" + separator;
    s+= "\nEAGame.UserLoggedIn()";
    // Only types 3 and 4 store a Mayhem ID, so other types print a placeholder message instead.
    s+= "\n   LastAccount: <"+accountStateNames[lastAccountState.version]+"> \tMayhemID: <" + (lastAccountState.version == 4 || lastAccountState.version == 3 ? lastAccountState.getValue(lastAccountState.version) : ((lastAccountState.version>=0 && lastAccountState.version<=accountStateNames.length) ? "No mayhem id for accountType:"+accountStateNames[lastAccountState.version] : null))+">";
    s+= "\n   New Account: <" + accountStateNames[PMiPSP.getAccountState()] + "> \tMayhemID: <" + PMiPSP.GetMayhemID()+">";
    s+= "\n";
    s+= "\n   LastParkState DEVICE: <" + Countdown.stateNames[lastAccountState.getState(3)] + ">";
    s+= "\n   LastParkState ORIGIN: <" + Countdown.stateNames[lastAccountState.getState(4)] + ">";
    s+= "\n";
    s+= "\n********************************************************************************************************************************";
    GameLog.log (new LogEvent(0x4000L, s));
		GameLog.log (new LogEvent(0x4000L, "---------- EAGame.UserLoggedIn() Start ----------"));

		// A signed-out player only gets the login prompt; the account bookkeeping is skipped, but
		// the age gate and purchase restore at the end still run.
		if (PMiPSP.getAccountState() == 2 && !PMiPSP.IsLoggingIn()) {
			GameLog.log (new LogEvent(0x4000L, "Account not signed in and not logging in....Showing iPSP login to prompt login"));
			showLoginPrompt();
		} else {

			NetworkMessageManager.resetAuth();
			clearTickers();
			String accountType;
			if (lastAccountState.version == 4 || lastAccountState.version == 3) {
				accountType = "<"+lastAccountState.getValue(lastAccountState.version)+">";
			} else {
				accountType = "<No Mayhem ID for Account Type>";
			}
			GameLog.log (new LogEvent(0x4000L, "Previous accountType:<" + accountStateNames[lastAccountState.version] + ">   MayhemID:" + accountType));
			GameLog.log (new LogEvent(0x4000L, "Logged in with accountType: <" + accountStateNames[PMiPSP.getAccountState()] + ">   MayhemID:<" + PMiPSP.GetMayhemID() + ">"));
			boolean dirty = false;

			int accountState = PMiPSP.getAccountState();
			String rawMayhemId = PMiPSP.GetMayhemID();
			String mayhemId;
			if (rawMayhemId != null) {
				mayhemId = rawMayhemId.trim();
			} else {
				mayhemId = rawMayhemId;
			}

			// The previous ID is read before it is overwritten so that it can be compared for the
			// same account type.
			String previousMayhemId = lastAccountState.getValue(accountState);
			lastAccountState.setValue(accountState, mayhemId);
			// Only a change of account type marks the record dirty and leads to a save.
			if (lastAccountState.version != accountState) {
				lastAccountState.version = accountState;
				lastAccountState.dirty = true;
				dirty = true;
			} else {
				String oldMayhemID = previousMayhemId;
	            if (StringCompare.compareNullSafe(mayhemId, oldMayhemID) != 0)
	            {
	              // the latest login has a different Mayhem ID than the last one for the same account type
	              Logger.warning("Mayhem ID changed - we are not prepared for this - dont know what it means; pre-existing Origin account not associated with TP signed in?");
	              dirty = false;
	            }
			}

			if (dirty) {

				GameLog.log (new LogEvent(0x4000L, "...Change in account type or mayhem ID"));
				if (PMiPSP.getAccountState() == 4) {
					GameLog.log (new LogEvent(0x4000L, "...Now logged in with Origin"));
					String newMayhemId = PMiPSP.GetMayhemID ();
					String deviceMayhemId = lastAccountState.getValue (3);
					// An Origin ID equal to the stored device ID means the device account was
					// moved to Origin. The device state becomes 1, the Origin state copies it, and
					// the device ID is cleared.
					if (newMayhemId.equals(deviceMayhemId))  {
						GameLog.log (new LogEvent(0x4000L, "...Auto migration occurred. MayhemID now associated with a fresh Origin account!"));
						if (lastAccountState.getState(3) != 1) {
			        		GameLog.log (new LogEvent(0x4000L, "...May have UDID park"));
			        		DialogManager.createDefaultDialog (StringTable.lookup (786525), StringTable.lookup (786472), null, 0, -1, true, true);
			        	}
						lastAccountState.setState(3, 1);
						// getState(3) is already 1 here because of the line above, so the Origin
						// state is set to 1.
						lastAccountState.setState(4, lastAccountState.getState(3));
						lastAccountState.setValue(3, null);
					} else if (lastAccountState.getState(3) != 1) {
				        GameLog.log (new LogEvent(0x4000L, "...Migration may be required if UDID park exists- player may need to choose between UDID or Origin park to be associated with Origin account"));
						lastAccountState.setState(4, 0);
						if (StateMachine.currentState == 0) {
			              GameLog.log (new LogEvent(0x4000L, "...Current state: STATE_StateInGame - switch to front end"));
			              StateInGame.showConnectingDialog();
						} else if (StateMachine.currentState == 2) {
	              GameLog.log (new LogEvent(0x4000L, "...Current state: STATE_StateFrontend - Being handled in the front end."));
	            } else if (StateMachine.currentState != -1) {
	              GameLog.log (new LogEvent(0x4000L, "...Current state:" + StateMachine.currentState + " (Unknown) - Origin migration unhandled!"));
	            }
					}
				}
				saveAccountInfo();
			}
			else 
			{
			  GameLog.log (new LogEvent(0x4000L, "...No changes to account type or mayhem ID."));
			}
		}
		// Runs on every path, including the signed-out prompt.
		PMiPSP.SetAgeGate();

		PMiPSP.restorePurchasedTransactions();
		PMiPSP.GetPurchasedMTXItems();
		GameLog.log (new LogEvent(0x4000L, "---------- EAGame.UserLoggedIn() End ----------"));
	}

  /**
   * Serializes both records and compares them byte by byte. It writes the file and returns true
   * only when they differ, so an unchanged record costs no file write. After a write,
   * savedAccountState is rebuilt by loading the current bytes into a new SaveData; if that load
   * fails it becomes null.
   */
  public static boolean saveAccountInfo ()
  {
    boolean result = false;
    
    SaveData lastSaved = savedAccountState;
    SaveData current = lastAccountState;
    byte[] lastBinary = lastSaved.save();
    byte[] currentBinary = current.save();

    boolean identical = false;
    if (lastBinary.length == currentBinary.length)
    {
      identical = true;
      for (int i = 0; i < lastBinary.length; i++)
      {
        if (lastBinary[i] != currentBinary[i])
        {
          identical = false;
          break;
        }
      }
    }

    if (!identical)
    {
      FileStore.write(lastAccountState.save(), accountInfoFile);
      current = lastAccountState;
      lastSaved = new SaveData();
      if (!lastSaved.load(current.save()))
      {
        lastSaved = null;
      }
      savedAccountState = lastSaved;
      GameLog.log (new LogEvent(0x4000L, "Saved account info. Last accountType: <" + accountStateNames[lastAccountState.version] +
          ">\n    deviceMayhemID:<" + lastAccountState.getValue(3) +
          ">\n    OriginMayhemID:<" + lastAccountState.getValue(4) + ">"));
      result = true;
    }
    
    return result;
  }

	/**
	 * The logout itself is queued as action 3, and loggingOut then holds the Origin UI steady
	 * until clearLoggingOut is called.
	 */
	public static void onUserLoggedOut() {
		GameLog.log (new LogEvent(0x4000L, "User Logged Out"));
		StateInGame.queueAction(3);
		loggingOut = true;
		return;
	}

	public static void clearLoggingOut() {
		loggingOut = false;
	}

	/**
	 * With the Origin dialog open, the failure is handled as a login and the front end goes to
	 * screen 1. In game, a logout action is queued. Otherwise every dialog is replaced by an error
	 * dialog and a follow-up is scheduled.
	 */
	public static void onAutoLoginFailed() {
		GameLog.log(new LogEvent(0x4000L, "Auto Login failed"));
		if (FrontendState.isOriginDialogOpen()) {
			onUserLoggedIn();
			FrontendState.goTo(1);
		} else if (StateInGame.gameRunning) {
			StateInGame.queueAction(3);
		} else {
			DialogManager.removeAllDialogs();
			DialogManager.createDefaultDialog(StringTable.lookup(786462), StringTable.lookup(786472), null, 0, -1, false, true);
			StateInGame.scheduleDialog(2, 1);
		}
		return;
	}

	/**
	 * When the game is running, the script state is saved before the Origin UI takes over.
	 */
	public static void enableOriginUi() {
		originUiRequested = true;
		if (StateInGame.gameRunning) {
			ScriptManager.saveState();
		}

		return;
	}

	public static void disableOriginUi() {
		originUiRequested = false;
		if (FrontendState.isOriginDialogOpen()) {
			FrontendState.goTo(1);
		}
		return;
	}

	public static int getAccountState() {
		return PMiPSP.getAccountState();
	}

	public static boolean isLoggingIn() {
		return PMiPSP.IsLoggingIn();
	}

	/**
	 * Only account type 4 has a username; every other type gets an empty string, which
	 * countAppFriends then compares against.
	 */
	public static String getUsername() {
		String username;
		if (PMiPSP.getAccountState() == 4)  {
			username = PMiPSP.GetUsername();
		} else {
			username = "";
		}

		return username;
	}

	/**
	 * Both lists are emptied before the fetch, so the fresh tickers arriving through
	 * onTickersReceived are not added to stale ones.
	 */
	public static void clearTickers() {
		deviceTickers.clear();
		originTickers.clear();
		PMiPSP.getTickers();
	}

	public static boolean isDisabled() {
		return false;
	}

	public static void refreshFriendsList() {
		MainMenuScreen screen = (MainMenuScreen) ScreenManager.getView(3);
		if (screen != null) {
			screen.helpItem.setPointerState(true, false);
		}
	}

	public static void markMessagePending() {
		messagePending = true;
	}

	public static void resetStore() {
		QuestManager.pollAll();
	}

	public static void updateOriginUi() {
		// While a logout is in progress the Origin UI is neither shown nor hidden, until clearLoggingOut is
		// called.
		if (!loggingOut) {
			if (StateMachine.currentState == 0 && StateInGame.isPlaying()) {

				// In game the UI is shown with the home view's content height, unless that view is
				// missing or the UI is suppressed.
				HomeScreen screen = (HomeScreen) ScreenManager.getView(1);
				if (screen != null && !originUiSuppressed) {
					PMiPSP.ShowOriginUI(screen.getContentHeight());
				}
			} else if (StateMachine.currentState == 2 && FrontendState.isOriginDialogOpen()) {
				PMiPSP.ShowOriginUI(0);
			} else if (!originUiRequested) {
				PMiPSP.HideOriginUI();
			}
		}

		if (StateInGame.gameRunning) {
			// Resolved only while the game runs and the task has finished. Otherwise the request
			// stays pending for a later call.
			if (pendingRequest != null && pendingRequest.isFinished()) {

	      // look up the requested item among the items received from the server
        RedeemProduct redeemProduct = null;
        for (int i = 0; i < GameConfig.eventQueue.size(); i++)
        {
          RedeemProduct prod = (RedeemProduct)GameConfig.eventQueue.get(i);
          if (prod.productId == pendingSellId)
          {
            redeemProduct = prod;
            break;
          }
        }
        
        if (redeemProduct != null)
        {
          dk.torlatro.skeleton.dailybonus.StoreManager.completePurchase (redeemProduct.productId, redeemProduct.command);
        }
        else 
        {
          Logger.error ("In app purchase with sellID:" + pendingSellId + " not found in items from server. Item count:" + GameConfig.eventQueue.size());
          StateInGame.showConnectingDialog ();
        }        
        
				// Cleared whether or not a product matched, so each request is handled only once.
				pendingRequest = null;
				pendingSellId = -1;

			}
		}

		// Messages go out only while the Origin UI is suppressed or requested and nothing is on
		// screen, one per call. For example, with slots [null, "a", "b"], this call sends "a" and
		// the next one sends "b".
		if (originUiSuppressed || originUiRequested) {
			if (!PMiPSP.isMessageDisplaying()) {
				for (int i = 0; i < pendingMessages.length; i++) {
					if (pendingMessages[i] != null) {
						PMiPSP.TriggerMessage(pendingMessages[i]);
						pendingMessages[i] = null;
						break;
					}
				}
			}
		}

	}
}
