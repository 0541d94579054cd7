/*
 * Connects the game to the PlayHaven SDK. configure stores the activity, sets the credential pair
 * named by the manifest's region_type and builds the age rule tables; every later call works
 * through that stored activity. Each method that sends to PlayHaven first checks isAdsEnabled,
 * which needs a year gap over 13 from the age gate's birth year plus the enable_playhaven manifest
 * flag. preloadPlacement attaches a fresh instance as listener, contentLoaded opens the loaded
 * content full screen for a result, and onDisplayResult turns returned rewards into free items and
 * returned purchases into store purchases through PMiPSP.
 */
package dk.torlatro.android.playhaven;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.data.Reward;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.req.PurchaseTrackingRequest;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView;

import dk.torlatro.android.CoppaAgeGateActivity;
import dk.torlatro.android.PMScreenSelector;
import dk.torlatro.skeleton.ipsp.PMiPSP;

import java.util.Iterator;

public final class PlayHavenManager
  implements PlacementListener
{
  /**
   * Set only by configure; every method that reaches Android or PlayHaven goes through it, so
   * before configure isAdsEnabled gives false and the gated calls do nothing.
   */
  private static Activity activity = null;
  private static final int[] ageThresholds = { 18, 29, 67, 88 };
  private static final int[] sessionTimeThresholds = { 60, 540, 900, 960 };
  /**
   * Wall-clock milliseconds of the last dismissed placement content, written by contentDismissed;
   * 0 until then.
   */
  public static long lastDismissTime = 0L;
  /**
   * Both tables are filled by configure only when ads are enabled; while they are null the find
   * methods return null.
   */
  private static AgeValueRule[] valueRules = null;
  private static AgeTimeRule[] timeRules = null;
  /**
   * Index into sessionTimeThresholds of the last key sessionTimeKey handed out, -1 before any;
   * nothing in this class resets it.
   */
  private static int lastSessionIndex = -1;

  /**
   * Returns the first rule in array order whose age range holds the age inclusively and whose time
   * lies strictly between minTime and maxTime, or strictly above minTime when maxTime is -1. With
   * configure's table, age 25 and time 140 match rule 2 (21-30, 135-150); age 25 with time 135 or
   * 150 matches nothing and gives null.
   */
  public static AgeTimeRule findTimeRule(int paramInt1, int paramInt2)
  {
    if (timeRules != null)
    {
      for (int i = 0; i < timeRules.length; i++)
      {
        AgeTimeRule localAgeTimeRule = timeRules[i];
        if ((paramInt1 < localAgeTimeRule.minAge) || (paramInt1 > localAgeTimeRule.maxAge) || (paramInt2 <= localAgeTimeRule.minTime)) {
          continue;
        }
        // A maximum of -1 means the range is open-ended
        if (localAgeTimeRule.maxTime == -1)
          return localAgeTimeRule;
        if (paramInt2 < localAgeTimeRule.maxTime) {
          return localAgeTimeRule;
        }
      }
    }
    return null;
  }

  /**
   * Matches like findTimeRule but on values: age 48 with value 700000 falls in rule 5 (46-50,
   * 693001-1207250), while age 48 with 693001 gives null because the lower bound is exclusive.
   */
  public static AgeValueRule findValueRule(int paramInt, long paramLong)
  {
    if (valueRules != null)
    {
      for (int i = 0; i < valueRules.length; i++)
      {
        AgeValueRule localAgeValueRule = valueRules[i];
        if ((paramInt < localAgeValueRule.minAge) || (paramInt > localAgeValueRule.maxAge) || (paramLong <= localAgeValueRule.minValue)) {
          continue;
        }
        // A maximum of -1 means the range is open-ended
        if (localAgeValueRule.maxValue == -1L)
          return localAgeValueRule;
        if (paramLong < localAgeValueRule.maxValue) {
          return localAgeValueRule;
        }
      }
    }
    return null;
  }

  /**
   * Returns the key for the lowest threshold past lastSessionIndex that the value exceeds and
   * records its index, so each key comes out at most once and one call advances only one threshold
   * even when several are passed. From -1, a value of 600 gives session_time_60, a second call
   * with 600 gives session_time_540, and a third gives null since 600 does not exceed 900.
   */
  public static String sessionTimeKey(long paramLong)
  {
    String str = null;
    for (int i = 0; i < sessionTimeThresholds.length; i++)
    {
      if ((paramLong <= sessionTimeThresholds[i]) || (i <= lastSessionIndex))
        continue;
      lastSessionIndex = i;
      str = "session_time_" + sessionTimeThresholds[i];
      return str;
    }
    return str;
  }

  public static void sendOpenRequest()
  {
    if (isAdsEnabled().booleanValue())
    {
      OpenRequest localOpenRequest = new OpenRequest();
      localOpenRequest.send(activity);
    }
  }

  /**
   * Reports one bought unit, with the item number as SKU and the price as its decimal string.
   */
  public static void trackPurchase(int paramInt, float paramFloat)
  {
    if (isAdsEnabled().booleanValue())
    {
      String str1 = String.valueOf(paramInt);
      String str2 = String.valueOf(paramFloat);
      Purchase localPurchase = new Purchase();
      localPurchase.setSKU(str1);
      localPurchase.setPrice(str2);
      localPurchase.setQuantity(1);
      localPurchase.setResult(Purchase.Result.Bought);
      PurchaseTrackingRequest localPurchaseTrackingRequest = new PurchaseTrackingRequest(localPurchase);
      localPurchaseTrackingRequest.send(activity);
    }
  }

  /**
   * Handles only the request code contentLoaded opens the full-screen view with, and only when the
   * result carries a data bundle. Reward dismissals redeem each reward as a free item, purchase
   * dismissals go to handlePurchases, and other dismiss types are ignored.
   */
  public static void onDisplayResult(int paramInt, Intent paramIntent)
  {
    if (paramInt == 12345)
    {
      Bundle localBundle = paramIntent.getBundleExtra("data");
      if (localBundle != null)
      {
        PlayHavenView.DismissType localDismissType = (PlayHavenView.DismissType)paramIntent.getSerializableExtra("dismissType");
        if (localDismissType == PlayHavenView.DismissType.Reward)
        {
          if (localBundle.containsKey("data.reward"))
          {
            Iterator localIterator1 = localBundle.getParcelableArrayList("data.reward").iterator();
            while (true)
            {
              boolean bool = localIterator1.hasNext();
              if (!bool)
                break;
              Parcelable localParcelable = (Parcelable)localIterator1.next();
              String str1 = ((Reward)localParcelable).getTag();
              // The item id follows the first character of the reward tag
              String str2 = new String(str1).substring(1);
              // Groups up to 6 all redeem the same way; a group above 6 throws before this reward
              // is redeemed.
              int i = selectScreenGroup();
              if (i <= 1)
              {
                PMiPSP.PurchaseFreeItem(Integer.parseInt(str2));
                continue;
              }
              if (i <= 3)
              {
                PMiPSP.PurchaseFreeItem(Integer.parseInt(str2));
                continue;
              }
              if (i > 6)
                throw new RuntimeException("Unable to find suitable screen group for screen size.");
              PMiPSP.PurchaseFreeItem(Integer.parseInt(str2));
            }
          }
        }
        else if (localDismissType == PlayHavenView.DismissType.Purchase)
          handlePurchases(localBundle);
      }
    }
  }

  /**
   * Must run before the other methods, as it stores the activity they all use. NA or ROW picks the
   * credential pair; a PlayHavenException from the SDK returns early and leaves both rule tables
   * null.
   */
  public static void configure(Activity paramActivity)
  {
    activity = paramActivity;
    if (isAdsEnabled().booleanValue())
    {
      String str1 = readRegionType();
      if (str1.equals("NA"))
        try
        {
          PlayHaven.configure(paramActivity, "YOUR_PLAYHAVEN_NA_TOKEN", "YOUR_PLAYHAVEN_NA_SECRET");
        }
        catch (PlayHavenException localPlayHavenException)
        {
          return;
        }
      if (str1.equals("ROW"))
        try
        {
          PlayHaven.configure(paramActivity, "YOUR_PLAYHAVEN_ROW_TOKEN", "YOUR_PLAYHAVEN_ROW_SECRET");
        }
        catch (PlayHavenException localPlayHavenException1)
        {
          return;
        }
      // Each age band has one row, so a lookup checks the time or value only against its own
      // band's range; the -1 in the last row of each table leaves its top end open.
      timeRules = new AgeTimeRule[12];
      timeRules[0] = new AgeTimeRule(7, 14, 10, 111);
      timeRules[1] = new AgeTimeRule(15, 20, 115, 130);
      timeRules[2] = new AgeTimeRule(21, 30, 135, 150);
      timeRules[3] = new AgeTimeRule(31, 40, 155, 170);
      timeRules[4] = new AgeTimeRule(41, 45, 175, 250);
      timeRules[5] = new AgeTimeRule(46, 50, 255, 300);
      timeRules[6] = new AgeTimeRule(51, 55, 305, 320);
      timeRules[7] = new AgeTimeRule(56, 60, 325, 400);
      timeRules[8] = new AgeTimeRule(61, 70, 405, 500);
      timeRules[9] = new AgeTimeRule(71, 75, 505, 600);
      timeRules[10] = new AgeTimeRule(76, 90, 600, 650);
      timeRules[11] = new AgeTimeRule(91, 99, 650, -1);
      valueRules = new AgeValueRule[12];
      valueRules[0] = new AgeValueRule(7, 14, 5000L, 160000L);
      valueRules[1] = new AgeValueRule(15, 20, 160001L, 180000L);
      valueRules[2] = new AgeValueRule(21, 30, 180001L, 240000L);
      valueRules[3] = new AgeValueRule(31, 40, 240001L, 485000L);
      valueRules[4] = new AgeValueRule(41, 45, 485001L, 693000L);
      valueRules[5] = new AgeValueRule(46, 50, 693001L, 1207250L);
      valueRules[6] = new AgeValueRule(51, 55, 1207250L, 2031070L);
      valueRules[7] = new AgeValueRule(56, 60, 2031071L, 2222860L);
      valueRules[8] = new AgeValueRule(61, 70, 2222861L, 2907290L);
      valueRules[9] = new AgeValueRule(71, 75, 2907291L, 4505535L);
      valueRules[10] = new AgeValueRule(76, 90, 4505536L, 5010060L);
      valueRules[11] = new AgeValueRule(91, 99, 5010060L, -1L);
    }
  }

  /**
   * Buys each returned purchase through the game store, reading its SKU as the sell id; a
   * non-numeric SKU throws NumberFormatException.
   */
  private static void handlePurchases(Bundle paramBundle)
  {
    if (paramBundle.containsKey("data.purchase"))
    {
      Iterator localIterator = paramBundle.getParcelableArrayList("data.purchase").iterator();
      while (true)
      {
        boolean bool = localIterator.hasNext();
        if (!bool)
          break;
        Parcelable localParcelable = (Parcelable)localIterator.next();
        Purchase localPurchase = (Purchase)localParcelable;
        int i = selectScreenGroup();
        if (i <= 1)
        {
          PMiPSP.PurchaseMTXItem(Integer.parseInt(localPurchase.getSKU()));
          continue;
        }
        if (i <= 3)
        {
          PMiPSP.PurchaseMTXItem(Integer.parseInt(localPurchase.getSKU()));
          continue;
        }
        if (i > 6)
          throw new RuntimeException("Unable to find suitable screen group for screen size.");
        PMiPSP.PurchaseMTXItem(Integer.parseInt(localPurchase.getSKU()));
      }
    }
  }

  /**
   * A new instance becomes the listener, so the callbacks below fire for placements preloaded
   * here, and contentLoaded then shows their content.
   */
  public static void preloadPlacement(String paramString)
  {
    if (isAdsEnabled().booleanValue())
    {
      Placement localPlacement = new Placement(paramString);
      PlayHavenManager localPlayHavenManager = new PlayHavenManager();
      localPlacement.setListener(localPlayHavenManager);
      Activity localActivity = activity;
      localPlacement.preload(localActivity);
    }
  }

  /**
   * A PlayHavenException is swallowed, so the caller gets no sign whether the opt-out was applied.
   */
  public static void setOptOut(boolean paramBoolean)
  {
    if (isAdsEnabled().booleanValue())
      try
      {
        Activity localActivity = activity;
        PlayHaven.setOptOut(localActivity, paramBoolean);
        return;
      }
      catch (PlayHavenException localPlayHavenException)
      {
      }
  }

  /**
   * Needs configure to have set activity. Bit 2 of the orientation marks landscape, since
   * Configuration.ORIENTATION_LANDSCAPE is 2.
   */
  private static int selectScreenGroup()
  {
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
    int i = activity.getResources().getConfiguration().orientation;
    // Pass the longer side first in landscape
    if ((i & 0x2) == 2)
      i = PMScreenSelector.selectScreen(localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels);
    else
      i = PMScreenSelector.selectScreen(localDisplayMetrics.heightPixels, localDisplayMetrics.widthPixels);
    return i;
  }

  /**
   * Stays NA when the package lookup or the metadata access throws, as when the manifest has no
   * meta-data bundle.
   */
  private static String readRegionType()
  {
    String str1 = "NA";
    try
    {
      String str2 = activity.getPackageName();
      ApplicationInfo localApplicationInfo = activity.getPackageManager().getApplicationInfo(str2, PackageManager.GET_META_DATA);
      Bundle localBundle = localApplicationInfo.metaData;
      str1 = localBundle.getString("region_type");
    }
    catch (Exception localException)
    {
    }
    return str1;
  }

  /**
   * Compares calendar years only, using the birth year stored by the age gate: a gap of 13 returns
   * false, while 14 reads enable_playhaven, which Bundle.getBoolean gives as false when absent.
   * Any exception, such as a null activity before configure, also returns false.
   */
  private static Boolean isAdsEnabled()
  {
    boolean bool1 = false;
    try
    {
      String str1 = activity.getPackageName();
      PackageManager localPackageManager = activity.getPackageManager();
      CoppaAgeGateActivity.SimpleDate localSimpleDate = CoppaAgeGateActivity.SimpleDate.Today();
      ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(str1, PackageManager.GET_META_DATA);
      String str2 = "today:" + localSimpleDate.year + "   age_set:" + CoppaAgeGateActivity.birthYear;
      Log.i("Playhaven", str2);
      int i = localSimpleDate.year - CoppaAgeGateActivity.birthYear;
      // Ads are only allowed for users aged 13 or older; with only the year known, a difference
      // of 13 may still be 12.
      if (i > 13)
      {
        Bundle localBundle = localApplicationInfo.metaData;
        bool1 = localBundle.getBoolean("enable_playhaven");
      }
    }
    catch (Exception localException)
    {
    }
    return Boolean.valueOf(bool1);
  }

  /**
   * Records the dismiss time in milliseconds; the dismiss type and data are acted on in
   * onDisplayResult instead.
   */
  @Override
  public final void contentDismissed(Placement paramPlacement, PlayHavenView.DismissType paramDismissType, Bundle paramBundle)
  {
    long l = System.currentTimeMillis();
    lastDismissTime = l;
  }

  @Override
  public final void contentFailed(Placement paramPlacement, PlayHavenException paramPlayHavenException)
  {
  }

  /**
   * Opens the loaded placement full screen for a result with request code 12345, the code
   * onDisplayResult checks for.
   */
  @Override
  public final void contentLoaded(Placement paramPlacement)
  {
    Activity localActivity1 = activity;
    String str = paramPlacement.getPlacementTag();
    Intent localIntent = FullScreen.createIntent(localActivity1, str, 4);
    Activity localActivity2 = activity;
    localActivity2.startActivityForResult(localIntent, 12345);
  }
}
