package dk.torlatro.skeleton.ipsp;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ea.nimble.Log.Helper;
import com.ea.nimble.SynergyEnvironment;
import com.ea.nimble.mayhem.IMayhemManager;
import com.ea.nimble.mayhem.MayhemManager;
import com.ea.nimble.mayhem.MayhemManagerImpl;
import com.ea.nimble.mtx.NimbleCatalogItem;
import com.ea.nimble.mtx.NimbleMTX;
import com.ea.nimble.mtx.NimbleMTXTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dk.torlatro.android.PMActivity;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.quest.StoreManager;

/**
 * The game's platform glue, all static. Sign-in is the device account of com.ea.nimble.mayhem: the
 * Mayhem id, session key and server URL come from MayhemManager, and the account state is 3 (UDID)
 * once Mayhem holds an id. The ticker lines come from the game server. Facebook, the Origin views,
 * in-app messages and news have no service here: they answer through gReceiver with nothing in
 * them, and the Origin sign-in that openOriginWindow opens is a plain stand-in that refuses (a
 * failed login). Telemetry goes to the log. Purchases go to NimbleMTX, which answers unpaid.
 * Answers to async calls are queued and handed to gReceiver by Update, on the game's thread.
 */
public class PMiPSP
{
	private static final String TAG = "PMiPSP";

	public static boolean initialised;
	public static boolean isConnectedToInternet;
	public static boolean userHasPurchasedItems;
	public static iPSPReceiverBase gReceiver;

	// -1 not yet known, 0 offline, 1 online.
	private static int internetState = -1;
	// 0 UNINIT, 1 SERVER_UNAVAILABLE, 2 NOT_SIGNED_IN, 3 UDID, 4 ORIGIN (StoreManager.accountStateNames).
	private static int accountState;
	private static boolean loggingIn;
	private static boolean dataAvailable;
	private static boolean signedInThisFrame;
	private static boolean appRateDialogEnabled;
	private static float purchasePrice;
	private static String purchaseCurrency;
	private static final ArrayList<Runnable> answers = new ArrayList<Runnable>();

	private static SharedPreferences prefs()
	{
		return PMActivity.instance.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	private static void answer(Runnable runnable)
	{
		synchronized (answers)
		{
			answers.add(runnable);
		}
	}

	/**
	 * Starts the device sign-in: Update reports it to the receiver once Mayhem has settled.
	 */
	public static void Init(iPSPReceiverBase receiver, String langCode, boolean deviceLog)
	{
		gReceiver = receiver;
		Helper.LOGDS(TAG, "Init language:" + langCode + " deviceLog:" + deviceLog);
		accountState = 0;
		loggingIn = true;
		dataAvailable = false;
		initialised = true;
	}

	/**
	 * Called every frame while initialised and online: once the game has booted, finishes a pending
	 * sign-in from Mayhem's state, then hands the queued answers to gReceiver.
	 */
	public static void Update()
	{
		signedInThisFrame = false;
		if (loggingIn && Main.initialised)
		{
			IMayhemManager mayhem = MayhemManager.getComponent();
			if (mayhem == null)
			{
				// Mayhem was never started (the activity does not sync), so there is no server.
				loggingIn = false;
				dataAvailable = true;
				accountState = 1;
				gReceiver.ServerUnavailable();
			}
			else if (mayhem.getState() == MayhemManager.State.Active && mayhem.getMayhemId() != null)
			{
				loggingIn = false;
				dataAvailable = true;
				accountState = 3;
				signedInThisFrame = true;
				Helper.LOGDS(TAG, "Signed in with the device account, mayhem id " + mayhem.getMayhemId());
				gReceiver.UserLoggedIn();
			}
			else if (mayhem.getState() == MayhemManager.State.Error || mayhem.getState() == MayhemManager.State.Active)
			{
				loggingIn = false;
				dataAvailable = true;
				accountState = 2;
				Helper.LOGDS(TAG, "Device sign-in failed: " + mayhem.getError());
				gReceiver.AutoLoginFail();
			}
		}
		Runnable[] pending;
		synchronized (answers)
		{
			pending = answers.toArray(new Runnable[answers.size()]);
			answers.clear();
		}
		for (Runnable runnable : pending)
		{
			runnable.run();
		}
	}

	public static void ShutDown()
	{
		initialised = false;
		synchronized (answers)
		{
			answers.clear();
		}
	}

	public static void shutdownJNI()
	{
		Helper.LOGDS(TAG, "shutdown");
	}

	public static void onPauseJNI()
	{
		Helper.LOGDS(TAG, "pause");
	}

	public static void onResumeJNI()
	{
		Helper.LOGDS(TAG, "resume");
	}

	public static void onStartJNI()
	{
		Helper.LOGDS(TAG, "start");
	}

	public static void onStopJNI()
	{
		Helper.LOGDS(TAG, "stop");
	}

	public static void loadFromNotification()
	{
		Helper.LOGDS(TAG, "Started from a notification");
	}

	/**
	 * Removes the game's notifications from the status bar.
	 */
	public static void cancelLocalNotifications()
	{
		((NotificationManager) PMActivity.instance.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		((AlarmManager) PMActivity.instance.getSystemService(Context.ALARM_SERVICE)).cancel(localNotificationAlarm());
	}

	/**
	 * Sets an alarm that posts the game's notification (LocalNotificationReceiver) in the given
	 * number of seconds. A later call replaces the alarm.
	 */
	public static void scheduleLocalNotification(int seconds)
	{
		((AlarmManager) PMActivity.instance.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, localNotificationAlarm());
	}

	private static PendingIntent localNotificationAlarm()
	{
		Intent intent = new Intent(PMActivity.instance, LocalNotificationReceiver.class);
		return PendingIntent.getBroadcast(PMActivity.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void checkNetworkStatus()
	{
		internetState = PMActivity.isOnline() ? 1 : 0;
	}

	/**
	 * Without a connection the player is asked to open the network settings.
	 */
	public static void CheckIfConnectedToInternet()
	{
		isConnectedToInternet = PMActivity.isOnline();
		if (!isConnectedToInternet)
		{
			PMActivity.WaitForNetworkConnection();
		}
	}

	public static int getInternetState()
	{
		return internetState;
	}

	public static int getAccountState()
	{
		return accountState;
	}

	public static boolean IsLoggingIn()
	{
		return loggingIn;
	}

	public static boolean isDataAvailable()
	{
		return dataAvailable;
	}

	public static boolean signedInThisFrame()
	{
		return signedInThisFrame;
	}

	/**
	 * Signs in again unless signed in or already signing in; Update takes Mayhem's state anew. With
	 * no Mayhem id yet, or after Mayhem failed, Mayhem looks the user up again first.
	 */
	public static void RetryAutoLogin()
	{
		if (!loggingIn && accountState != 3)
		{
			accountState = 0;
			loggingIn = true;
			IMayhemManager mayhem = MayhemManager.getComponent();
			if (mayhem != null && (mayhem.getMayhemId() == null || mayhem.getState() == MayhemManager.State.Error))
			{
				((MayhemManagerImpl) mayhem).initilizeMayhemSession();
			}
		}
	}

	public static void LogOut()
	{
		accountState = 2;
		answer(new Runnable() {
			public void run()
			{
				gReceiver.UserLogoutComplete();
			}
		});
	}

	/**
	 * @return null until signed in.
	 */
	public static String GetMayhemID()
	{
		IMayhemManager mayhem = MayhemManager.getComponent();
		return (mayhem == null || accountState != 3) ? null : mayhem.getMayhemId();
	}

	public static String GetSessionID()
	{
		IMayhemManager mayhem = MayhemManager.getComponent();
		return mayhem == null ? null : mayhem.getSessionKey();
	}

	/**
	 * @return Mayhem's server URL ending in "/"; the game's paths follow it.
	 */
	public static String GetMayhemURL()
	{
		return MayhemManager.getComponent().getMayhemServerUrl() + "/";
	}

	/**
	 * @return Mayhem's server URL ending in "/"; "mh/..." paths follow it.
	 */
	public static String GetMayhemBaseURL()
	{
		return MayhemManager.getComponent().getMayhemServerUrl() + "/";
	}

	public static String GetDeviceID()
	{
		return SynergyEnvironment.getComponent().getEADeviceId();
	}

	/**
	 * @return null: the device account has no user name.
	 */
	public static String GetUsername()
	{
		return null;
	}

	/**
	 * @return seconds since UpdateLastLoggedInDate last ran, 0 if it never ran.
	 */
	public static int getTimeSinceLastLogin()
	{
		long last = prefs().getLong("lastLoggedIn", 0L);
		return last == 0L ? 0 : (int) ((System.currentTimeMillis() - last) / 1000L);
	}

	public static void UpdateLastLoggedInDate()
	{
		prefs().edit().putLong("lastLoggedIn", System.currentTimeMillis()).commit();
	}

	/**
	 * There is no Origin service, so the sign-in it opens fails.
	 */
	public static void openOriginWindow()
	{
		Helper.LOGDS(TAG, "openOriginWindow: no Origin sign-in here");
		answer(new Runnable() {
			public void run()
			{
				gReceiver.AutoLoginFail();
			}
		});
	}

	public static void ShowOriginUI(int y)
	{
	}

	public static void HideOriginUI()
	{
	}

	/**
	 * There is no Facebook service, so the sign-in fails.
	 */
	public static void fbLogin()
	{
		answer(new Runnable() {
			public void run()
			{
				gReceiver.FacebookLoginError();
			}
		});
	}

	public static boolean isSignedInToFacebook()
	{
		return false;
	}

	public static boolean hasLikedThemePark(int msDelay)
	{
		return false;
	}

	public static void likeThemePark()
	{
		Helper.LOGDS(TAG, "likeThemePark: not signed in to Facebook");
	}

	public static void PermanantlyDisableFBLikeDialog()
	{
		prefs().edit().putBoolean("fbLikeDialogDisabled", true).commit();
	}

	public static void publishToMyWall(String title, String message)
	{
		Helper.LOGDS(TAG, "publishToMyWall: not signed in to Facebook: " + title);
	}

	public static void publishToFriendWall(String facebookId, String title, String message, int level)
	{
		Helper.LOGDS(TAG, "publishToFriendWall: not signed in to Facebook: " + facebookId);
	}

	public static void getFacebookFriends()
	{
		answer(new Runnable() {
			public void run()
			{
				gReceiver.GetFacebookFriendsDone(new EAFacebookUser[0]);
			}
		});
	}

	public static void getFBUserAvatar(EAFacebookUser user, int slot)
	{
	}

	public static void GetFriends()
	{
		answer(new Runnable() {
			public void run()
			{
				gReceiver.GotFriendsList(new EASocialUser[0]);
			}
		});
	}

	public static void CacheFriendInvite(String facebookId)
	{
		String invites = prefs().getString("friendInvites", "");
		prefs().edit().putString("friendInvites", invites.length() == 0 ? facebookId : invites + "," + facebookId).commit();
	}

	/**
	 * @return the ids given to CacheFriendInvite, null if none.
	 */
	public static String[] GetCachedFriendInvites()
	{
		String invites = prefs().getString("friendInvites", "");
		return invites.length() == 0 ? null : invites.split(",");
	}

	public static void PostNewsItem(String feedId, String key1, String value1, String key2, String value2, String key3, String value3)
	{
		Helper.LOGDS(TAG, "PostNewsItem " + feedId + " " + key1 + "=" + value1 + " " + key2 + "=" + value2 + " " + key3 + "=" + value3);
	}

	public static void getIAMessage()
	{
	}

	public static boolean isMessageDisplaying()
	{
		return false;
	}

	public static void TriggerMessage(String message)
	{
		Helper.LOGDS(TAG, "TriggerMessage: no in-app message " + message);
	}

	public static void IAMOKPressed()
	{
	}

	public static void IAMCancelPressed()
	{
	}

	/**
	 * Asks the game server for the ticker lines it holds ("tickers/": Ticker children of Resources,
	 * each with ID, type, title, url and message); the receiver gets none when it cannot be reached.
	 */
	public static void getTickers()
	{
		AsyncTask2 task = new AsyncTask2();
		task.setJob(new AsyncJob() {
			public void run(EventHandler handler)
			{
				final ArrayList<EATicker> tickers = new ArrayList<EATicker>();
				AsyncTask2 request = HttpClient.create(GetMayhemURL() + "tickers/", null);
				request.execute();
				JsonParser list = request.isSuccessful() ? JsonParser.find(new JsonParser(request.result), "Resources") : null;
				for (JsonParser entries = list == null ? null : list.children(); entries != null && entries.next(); )
				{
					HashMap<String, String> ticker = new HashMap<String, String>();
					for (JsonParser fields = entries.children(); fields.next(); )
					{
						ticker.put(fields.getKey(), fields.getValue());
					}
					tickers.add(new EATicker(Integer.parseInt(ticker.get("ID")), Integer.parseInt(ticker.get("type")),
						ticker.get("title"), ticker.get("url"), ticker.get("message")));
				}
				answer(new Runnable() {
					public void run()
					{
						gReceiver.TickersLoaded(tickers.toArray(new EATicker[0]));
					}
				});
				handler.complete();
			}
		});
		task.start();
	}

	public static void EnableAppRateDialog()
	{
		appRateDialogEnabled = true;
	}

	public static void DisableAppRateDialog()
	{
		appRateDialogEnabled = false;
	}

	public static void PermanantlyDisableAppRateDialog()
	{
		prefs().edit().putBoolean("appRateDialogDisabled", true).commit();
	}

	/**
	 * Asks for a rating while enabled and not turned off for good.
	 */
	public static void DisplayAppRater(final String title, final String message, final String stay, final String leave)
	{
		if (appRateDialogEnabled && !prefs().getBoolean("appRateDialogDisabled", false))
		{
			answer(new Runnable() {
				public void run()
				{
					gReceiver.createAppRaterDialog(title, message, stay, leave);
				}
			});
		}
	}

	public static void openURL(final String url)
	{
		PMActivity.instance.runOnUiThread(new Runnable() {
			public void run()
			{
				try
				{
					PMActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (ActivityNotFoundException e)
				{
					Helper.LOGDS(TAG, "Nothing opens " + url);
				}
			}
		});
	}

	public static void SetAgeGate()
	{
		Helper.LOGDS(TAG, "SetAgeGate");
	}

	public static boolean telemetryEnabled()
	{
		return prefs().getBoolean("telemetry", true);
	}

	public static void enableTelemetry(boolean enabled)
	{
		prefs().edit().putBoolean("telemetry", enabled).commit();
	}

	public static boolean getNotificationToggle()
	{
		return prefs().getBoolean("notifications", true);
	}

	public static void saveNotificationToggle(boolean enabled)
	{
		prefs().edit().putBoolean("notifications", enabled).commit();
	}

	private static void logEvent(String name, Object... values)
	{
		if (telemetryEnabled())
		{
			StringBuilder line = new StringBuilder(name);
			for (Object value : values)
			{
				line.append(' ').append(value);
			}
			Helper.LOGDS("Telemetry", line.toString());
		}
	}

	public static void LogEAEvent(int event, int keyType1, String value1, int keyType2, String value2)
	{
		logEvent("LogEAEvent", event, keyType1 + ":" + value1, keyType2 + ":" + value2);
	}

	public static void EventCustom(int event, int keyType1, String value1, int keyType2, String value2)
	{
		logEvent("EventCustom", event, keyType1 + ":" + value1, keyType2 + ":" + value2);
	}

	public static void EventEarnedFreeCredits(int amount, String reason)
	{
		logEvent("EventEarnedFreeCredits", amount, reason);
	}

	public static void EventEarnedPaidCredits(int amount, String reason)
	{
		logEvent("EventEarnedPaidCredits", amount, reason);
	}

	public static void EventSpentFreeCredits(int amount, String reason, int level)
	{
		logEvent("EventSpentFreeCredits", amount, reason, level);
	}

	public static void EventSpentPaidCredits(int amount, String reason, int level)
	{
		logEvent("EventSpentPaidCredits", amount, reason, level);
	}

	public static void EventXPGained(int xp, String reason, int level)
	{
		logEvent("EventXPGained", xp, reason, level);
	}

	public static void EventLevelUp(int level, long cash, long tickets)
	{
		logEvent("EventLevelUp", level, cash, tickets);
	}

	public static void EventLevelUpTime(int endSeconds, int startSeconds, int level)
	{
		logEvent("EventLevelUpTime", endSeconds - startSeconds, level);
	}

	public static void EventStartingBalance(long tickets, long cash)
	{
		logEvent("EventStartingBalance", tickets, cash);
	}

	public static void EventTrophyUnlocked(String name, int level)
	{
		logEvent("EventTrophyUnlocked", name, level);
	}

	public static void EventTutorialFunnel(String step)
	{
		logEvent("EventTutorialFunnel", step);
	}

	public static void EventVisitedStore(String what, String store)
	{
		logEvent("EventVisitedStore", what, store);
	}

	public static void EventConnectivityError(String code, String message)
	{
		logEvent("EventConnectivityError", code, message);
	}

	public static void EventGameplayError(String sublabel, String number)
	{
		logEvent("EventGameplayError", sublabel, number);
	}

	/**
	 * The store's items come from the billing catalog: the SKU is the sell id, the description
	 * holds the item's picture and sort order.
	 */
	public static void GetAllStoreItems()
	{
		answer(new Runnable() {
			public void run()
			{
				gReceiver.GetAvailableItemsBegin();
				List<NimbleCatalogItem> catalog = NimbleMTX.getComponent().getAvailableCatalogItems();
				EAGameItem[] items = new EAGameItem[catalog.size()];
				for (int i = 0; i < items.length; i++)
				{
					NimbleCatalogItem entry = catalog.get(i);
					items[i] = new EAGameItem(Integer.parseInt(entry.getSku()), i, entry.getPriceDecimal(), false,
						entry.getItemType() == NimbleCatalogItem.ItemType.CONSUMABLE, entry.getTitle(), entry.getDescription(), "", "", null);
					items[i].ParseDescData(entry.getDescription());
				}
				gReceiver.AvailableItemsDownloaded(items);
			}
		});
	}

	public static NimbleCatalogItem getCatalogItemBySku(String sku)
	{
		for (NimbleCatalogItem entry : NimbleMTX.getComponent().getAvailableCatalogItems())
		{
			if (entry.getSku().equals(sku))
			{
				return entry;
			}
		}
		return null;
	}

	/**
	 * Buys the item by its sell id as SKU; PMThemeParkPurchaseTransactionCallback reports the end.
	 */
	public static void PurchaseItem(EAGameItem item)
	{
		Helper.LOGDS(TAG, "PurchaseItem " + item.sellID + " " + purchasePrice + " " + purchaseCurrency);
		NimbleMTX.getComponent().purchaseItem(String.valueOf(item.sellID), new PMThemeParkPurchaseTransactionCallback());
	}

	public static void cacheItemPurchasePrice(float price, String currency)
	{
		purchasePrice = price;
		purchaseCurrency = currency;
	}

	/**
	 * Hands a free store item to the receiver, which redeems it.
	 */
	public static void PurchaseFreeItem(int sellId)
	{
		final EAGameItem item = StoreManager.getStoreItemBySellId(sellId);
		if (item == null)
		{
			Helper.LOGDS(TAG, "PurchaseFreeItem: no store item " + sellId);
			return;
		}
		answer(new Runnable() {
			public void run()
			{
				gReceiver.PurchaseFreeItem(item);
			}
		});
	}

	public static void PurchaseMTXItem(int sellId)
	{
		EAGameItem item = StoreManager.getStoreItemBySellId(sellId);
		if (item == null)
		{
			Helper.LOGDS(TAG, "PurchaseMTXItem: no store item " + sellId);
			return;
		}
		PurchaseItem(item);
	}

	/**
	 * The billing stand-in keeps no purchases between sessions, so there is nothing to restore.
	 */
	public static void GetPurchasedMTXItems()
	{
		Helper.LOGDS(TAG, "GetPurchasedMTXItems: none");
	}

	public static void restorePurchasedTransactions()
	{
		Helper.LOGDS(TAG, "restorePurchasedTransactions: none");
	}

	/**
	 * @return null: no unfinished transaction survives a session.
	 */
	public static NimbleMTXTransaction getRecoveredTransaction()
	{
		return null;
	}
}
