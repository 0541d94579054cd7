/*
 * Receives callbacks from the purchase and social service layer and routes each one into the game.
 * Most forward straight to a StoreManager or DialogManager method, and several also record
 * analytics through PMiPSP.LogEAEvent, which takes an event id followed by two key/value pairs. A
 * completed purchase is logged, reported as two events and then redeemed through
 * PurchaseReceiptManager; free items follow the same redeem path with empty receipt and signature.
 * Any callback not overridden here falls back to the empty handlers of iPSPReceiverBase.
 */
package dk.torlatro.skeleton.ipsp;

import com.ea.nimble.tracking.SynergyConstants;

import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.StoreManager;
import dk.torlatro.util.StringTable;

public class iPSPReceiver extends iPSPReceiverBase
{
    public iPSPReceiver()
    {
    }

    /**
     * Prefixes every message so that this receiver's lines can be told apart in the shared Logger
     * output.
     */
    public void log(String string)
    {
        dk.torlatro.skeleton.quest.Logger.log("iPSPReceiver:" + string);
    }

    public void ServerUnavailable()
    {
        log("ServerUnavailable");
        StoreManager.checkStoreReady();
    }

    public void ItemDownloaded(int n,String path)
    {
        StoreManager.showMessage(n, path);
    }

    public void AvailableItemsDownloaded(EAGameItem aeagameitem[])
    {
        StoreManager.setStoreItems(aeagameitem);
    }

    public void DownloadFailed()
    {
        StoreManager.openStoreMain();
    }

    public void Error(String s,boolean flag)
    {
        log("Error msg:" + s);
        StoreManager.handleStoreFailure(s, flag);
    }

    /**
     * s1 is the receipt and s2 its signature, and they go to redeemReceiptAndroid in that order
     * together with the sell id.
     */
    public void PurchaseItemDone(int sellID, String s1,String s2)
    {
        dk.torlatro.skeleton.quest.Logger.log("PMiPSP STORE: Product purchased: ");
        dk.torlatro.skeleton.quest.Logger.log("SellID:" + sellID);
        dk.torlatro.skeleton.quest.Logger.log("Receipt:" + s1);
        dk.torlatro.skeleton.quest.Logger.log("Signature:" + s2);
        // The first event ties the sell id to the player's level as formatted by
        // GameUtils.twoDigits, and the second ties it to the "Build Slot Store" category; both are
        // sent before the receipt is redeemed.
        PMiPSP.LogEAEvent(
            SynergyConstants.EVT_USER_LEVEL_MTX_ITEM_PURCHASED.value, 
            SynergyConstants.EVT_KEYTYPE_MTX_SELLID.value, 
            "" + sellID,
            SynergyConstants.EVT_KEYTYPE_USER_LEVEL_DATA.value, 
            GameUtils.twoDigits(LevelManager.getLevel()));
        PMiPSP.LogEAEvent(
            SynergyConstants.EVT_MTXVIEW_ITEM_PURCHASED.value, 
            SynergyConstants.EVT_KEYTYPE_MTX_SELLID.value, 
            "" + sellID,
            SynergyConstants.EVT_KEYTYPE_MTX_CATEGORY.value, 
            "Build Slot Store");
        PurchaseReceiptManager.redeemReceiptAndroid(s1, s2, sellID, true);
    }

    public void PurchaseFailed()
    {
        StoreManager.openStore();
    }

    public void PurchaseFreeItem(EAGameItem eagameitem)
    {
        // Free items are redeemed with empty receipt and signature strings and the item's own sell
        // id.
        PurchaseReceiptManager.redeemReceiptAndroid("", "", eagameitem.sellID, true);
    }

    public void FacebookHasSignedIn(boolean flag)
    {
        // The numeric first argument is used as the event id as it stands; true is reported as
        // "Manual" and false as "Automatic".
        PMiPSP.LogEAEvent(
            1773, 
            SynergyConstants.EVT_KEYTYPE_ENUMERATION.value, 
            flag ? "Manual" : "Automatic",
            SynergyConstants.EVT_KEYTYPE_NONE.value, 
            null);
    }

    public void FacebookLoginStageChanged(String s,long l)
    {
        // l is divided by 1000 with integer truncation before it is sent as a string, so 2500
        // becomes "2".
        PMiPSP.LogEAEvent(1777,
            SynergyConstants.EVT_KEYTYPE_DURATION.value,  "" + (l / 1000),
            SynergyConstants.EVT_KEYTYPE_ENUMERATION.value, 
            s);
    }

    public void FacebookLoginError()
    {
        // super runs the empty base handler; the failure text comes from StringTable id 0x23000c.
        super.FacebookLoginError();
        StoreManager.handleStoreFailure(StringTable.lookup(0x23000c), false);
        // The view switch and pop run only in state 16; in any other state the game state stack is
        // left alone.
        if(StateInGame.getCurrentState() == 16)
        {
            ScreenManager.switchView(0, -1);
            StateInGame.popState();
        }
        // This event is sent with a duration of "0" and the reason "Could not connect", whether or
        // not a state was popped.
        PMiPSP.LogEAEvent(
            1774, 
            SynergyConstants.EVT_KEYTYPE_DURATION.value, 
            "0",
            SynergyConstants.EVT_KEYTYPE_ENUMERATION.value, 
            "Could not connect");
    }

    public void FacebookLogoutDone()
    {
        PMiPSP.LogEAEvent(
            1775, 
            SynergyConstants.EVT_KEYTYPE_ENUMERATION.value, 
            "Manual Logoff",
            SynergyConstants.EVT_KEYTYPE_NONE.value, 
            null);
    }

    public void FriendInvited()
    {
        StoreManager.resetStore();
    }

    public void PublishFacebookFeedSuccess()
    {
        StoreManager.refreshStoreView();
    }

    public void FirstFacebookSignin()
    {
        StoreManager.publishStoreToWall();
    }

    public void FacebookPublishedToMyWall(String s,String s1)
    {
        PMiPSP.LogEAEvent(1790, SynergyConstants.EVT_KEYTYPE_ENUMERATION.value, s, SynergyConstants.EVT_KEYTYPE_NONE.value, null);
    }

    public void FacebookInviteSent(int i)
    {
        // The invite count is sent as a string under the user level key.
        PMiPSP.LogEAEvent(1791, SynergyConstants.EVT_KEYTYPE_USER_LEVEL_DATA.value, ""+i, SynergyConstants.EVT_KEYTYPE_NONE.value, null);
    }

    public void UserLoggedOut()
    {
        StoreManager.onUserLoggedOut();
    }

    public void NotifyGameFirstRun()
    {
        StoreManager.markMessagePending();
    }

    public void UserLogoutComplete()
    {
        StoreManager.clearLoggingOut();
    }

    public void UserLoggedIn()
    {
        StoreManager.onUserLoggedIn();
    }

    public void GotFriendsList(EASocialUser aeasocialuser[])
    {
        StoreManager.setFriends(aeasocialuser);
    }

    public void AutoLoginFail()
    {
        StoreManager.onAutoLoginFailed();
    }

    public void GetFacebookFriendsDone(EAFacebookUser aeafacebookuser[])
    {
        StoreManager.setFacebookUsers(aeafacebookuser);
    }

    public void GotStoreBadgeCount(int i)
    {
        StoreManager.setStoreState(i);
    }

    public void MoreGamesExit()
    {
        StoreManager.refreshFriendsList();
    }

    public void UpdateRecommended()
    {
        StoreManager.showStoreUnavailable();
        
    }

    public void UpdateRequired()
    {
        StoreManager.showStoreSigninError();
    }

    public void createAppRaterDialog(String title, String message, String titleStay, String titleLeave)
    {
        // The leave title is paired with 52 and goes first, and the stay title with 53 second,
        // which reverses the parameter order.
        DialogManager.createChoiceDialog(title, message, titleLeave, 52, titleStay, 53);
    }

    public void IAMWillAppear()
    {
        // Open dialogs are removed before the incoming message appears.
        DialogManager.removeAllDialogs();
    }

    public void OriginUIHidden()
    {
        StoreManager.disableOriginUi();
    }

    public void OriginUIShown()
    {
        StoreManager.enableOriginUi();
    }

    public void OriginIconHidden()
    {
        // The icon callbacks work the other way round: a hidden icon calls resumeOriginUi and a
        // shown icon calls suppressOriginUi.
        StoreManager.resumeOriginUi();
    }

    public void OriginIconShown()
    {
        StoreManager.suppressOriginUi();
    }

    public void ReceivedIAM(String s,String s1,String s2,String s3,String s4)
    {
        DialogManager.createMessageDialog(s, s1, s2, s3, s4);
    }

    public void TickersLoaded(EATicker aeaticker[])
    {
        StoreManager.onTickersReceived(aeaticker);
    }

    public void TriggerMessage(String s)
    {
        // Overrides the base handler, which forwards to PMiPSP.TriggerMessage; here the message is
        // queued in StoreManager instead.
        StoreManager.queueMessage(s);
    }
}
