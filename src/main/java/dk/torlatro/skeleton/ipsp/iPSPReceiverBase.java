/*
 * Default handlers for every callback the purchase and social layer can deliver. Every method body
 * is empty except TriggerMessage, which forwards the text to PMiPSP.TriggerMessage. A subclass
 * therefore overrides only the callbacks it needs, and any other call has no effect.
 */
package dk.torlatro.skeleton.ipsp;

public class iPSPReceiverBase
{
    public iPSPReceiverBase()
    {
    }

    /**
     * Runs only when a subclass does not override it; iPSPReceiver replaces it with
     * StoreManager.queueMessage.
     */
    public void TriggerMessage(String s)
    {
        PMiPSP.TriggerMessage(s);
    }

    public void PurchaseItemDone(int i,String s,String s1)
    {
    }

    /**
     * CategoriesReceived, GetAvailableItemsBegin and GetAvailableItemsError are not overridden in
     * iPSPReceiver, so they do nothing there.
     */
    public void CategoriesReceived(EACategory aeacategory[])
    {
    }

    public void ServerUnavailable()
    {
    }

    public void NotifyGameFirstRun()
    {
    }

    public void UserLoggedIn()
    {
    }

    public void UserLoggedOut()
    {
    }

    public void UserLogoutComplete()
    {
    }

    public void AvailableItemsDownloaded(EAGameItem aeagameitem[])
    {
    }

    public void GetAvailableItemsBegin()
    {
    }

    public void GetAvailableItemsError()
    {
    }

    public void DownloadFailed()
    {
    }

    public void Error(String s,boolean flag)
    {
    }

    /**
     * iPSPReceiver calls this through super before its own handling, so code added here runs first
     * on every login error.
     */
    public void FacebookLoginError()
    {
    }

    public void PurchaseFreeItem(EAGameItem eagameitem)
    {
    }

    public void FacebookLoginStageChanged(String s,long l)
    {
    }

    public void FacebookHasSignedIn(boolean flag)
    {
    }

    public void FacebookLogoutDone()
    {
    }

    public void PurchaseFailed()
    {
    }

    public void FirstFacebookSignin()
    {
    }

    public void PublishFacebookFeedSuccess()
    {
    }

    public void FacebookInviteSent(int i)
    {
    }

    public void FacebookPublishedToMyWall(String s,String s1)
    {
    }

    public void FriendInvited()
    {
    }

    public void AutoLoginFail()
    {
    }

    public void GotFriendsList(EASocialUser aeasocialuser[])
    {
    }

    public void GetFacebookFriendsDone(EAFacebookUser aeafacebookuser[])
    {
    }

    public void ItemDownloaded(int i,String s)
    {
    }

    public void GotStoreBadgeCount(int i)
    {
    }

    public void MoreGamesExit()
    {
    }

    public void UpdateRecommended()
    {
    }

    public void UpdateRequired()
    {
    }

    public void createAppRaterDialog(String s,String s1,String s2,String s3)
    {
    }

    public void IAMWillAppear()
    {
    }

    public void OriginUIShown()
    {
    }

    public void OriginUIHidden()
    {
    }

    public void OriginIconShown()
    {
    }

    public void OriginIconHidden()
    {
    }

    public void ReceivedIAM(String s,String s1,String s2,String s3,String s4)
    {
    }

    public void TickersLoaded(EATicker aeaticker[])
    {
    }
}
