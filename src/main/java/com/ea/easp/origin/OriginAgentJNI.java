/*
 * Bridges native C/C++ code and the Origin Java API on Android: native code calls the public
 * methods here, and Origin's callbacks for initialisation, login, friend list, view changes and
 * telemetry are passed back through the native methods. The expected order is init (starts the
 * native agent and stores the container), then create (builds mOrigin on the UI thread), then
 * everything else. The lifecycle forwarders skip their work while mOrigin is null, but the query,
 * show and view methods use it directly and so need create's runnable to have run. View modes
 * cross the boundary as ints 0 to 3 through the two translateViewMode overloads.
 */
package com.ea.easp.origin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lansarix.api.Friend;
import com.lansarix.api.LoginDetails;
import com.lansarix.api.NetworkIdentity;
import com.lansarix.api.Origin;
import com.lansarix.api.OriginConfiguration;
import com.lansarix.api.ViewMode;
import com.lansarix.api.notification.OriginInitialisationListener;
import com.lansarix.api.notification.OriginStatusUpdateListener;
import com.lansarix.api.notification.OriginViewChangeListener;
import com.lansarix.api.telemetry.TelemetryEvent;
import com.lansarix.api.telemetry.TelemetryListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OriginAgentJNI implements
		OriginInitialisationListener,
		OriginStatusUpdateListener,
		OriginViewChangeListener,
		TelemetryListener
{
	/* Tag for LogCat messages */
	private static final String kMODULE_TAG = "EASP jOriginAgentJNI";
	private String mGameId;

	/**
	 * Container that receives one RelativeLayout wrapper per placed Origin view; set by init and
	 * used by the view-placement runnables.
	 */
	ViewGroup mViewGroup;
	Activity mActivity;
	/**
	 * Stays null until the runnable posted by create runs on the UI thread.
	 */
	Origin mOrigin;

	/**
	 * Maps a ViewMode to the native int: LOGO 1, DISCOVERY_STRIP 2, EXPANDED 3, and any other
	 * mode, including HIDDEN, 0.
	 */
	private int translateViewMode(ViewMode mode)
	{
		return mode == ViewMode.LOGO ? 1
				: mode == ViewMode.DISCOVERY_STRIP ? 2
						: mode == ViewMode.EXPANDED ? 3 : 0;
	}

	/**
	 * Inverse mapping; any int outside 1 to 3, for example 0, -1 or 7, yields HIDDEN.
	 */
	private ViewMode translateViewMode(int mode)
	{
		ViewMode returnedMode = ViewMode.HIDDEN ;

		switch(mode)
		{
			case 1:
			{
				returnedMode = ViewMode.LOGO;
				break;
			}
			case 2:
			{
				returnedMode = ViewMode.DISCOVERY_STRIP;
				break;
			}
			case 3:
			{
				returnedMode = ViewMode.EXPANDED;
				break;
			}
			default:
			{
				returnedMode = ViewMode.HIDDEN;
			}
		}
		return returnedMode ;
	}

	public OriginAgentJNI(Activity activity) {
		mActivity = activity;
		mOrigin = null;
	}

    public native void initJNI();    // Calls into c/c++ to instantiate an Origin Agent
    public native void shutdownJNI(); // Calls into c/c++ to shut down the Origin Agent
    public native void initializeFinished(boolean success); // Called when Origin initialization finished
	public native void loginStateChanged();
	public native void friendListChanged();
    public native void viewChangeStart(int Mode);
    public native void viewChangeEnd(int Mode);
    public native void sendTelemetryEvent(int event, int valueType01, String value01, int valueType02, String value02);
   
	/**
	 * The native agent is started before the container is stored.
	 */
	public void init(ViewGroup groupInflater) {
		initJNI();
		mViewGroup=groupInflater;
	}

	public void shutdown() {
		shutdownJNI();
	}

	public void onCreate(final Bundle savedInstanceState)
	{
		if (mOrigin != null)
			mOrigin.getActivityInterface().onCreate(savedInstanceState);
	}	
    public void onStop() {
    	if (mOrigin != null)
    		mOrigin.getActivityInterface().onStop();
    }    
    public void onPause() {
    	if (mOrigin != null)
    		mOrigin.getActivityInterface().onPause();
    }    
    public void onResume() {
    	if (mOrigin != null)
    		mOrigin.getActivityInterface().onResume();
    }    
    public void onWindowFocusChanged(boolean hasFocus) {
    	if (mOrigin != null)
    		mOrigin.getActivityInterface().onWindowFocusChanged(hasFocus);
    }
    public void onSaveInstanceState(final Bundle outState) {
    	if (mOrigin != null)
    		mOrigin.getActivityInterface().onSaveInstanceState(outState);
    }
	public void onRestart() {
		if (mOrigin != null)
			mOrigin.getActivityInterface().onRestart();
	}
	public void onActivityResult(int request, int result, Intent data) {
		if (mOrigin != null)
			mOrigin.getActivityInterface().onActivityResult(request, result, data);
	}
	public boolean onBackPressed() {
		// Reports true when no Origin instance exists; otherwise returns Origin's own answer.
		return mOrigin != null ? mOrigin.getActivityInterface().onBackPressed() :true;
	}

	@Override
	public boolean originInitialisationFailure()
	{
		// Both initialisation outcomes reach native code through the same call, which differs only
		// in its flag; each listener method returns true.
		initializeFinished(false);
		return true;
	}

	@Override
	public boolean originInitialisationSuccessful()
	{
		initializeFinished(true);
		return true;
	}

	@Override
	public boolean originFriendListUpdate()
	{
		friendListChanged();
		return true;
	}

	@Override
	public boolean originLanguageChanged(String language, boolean requiresRestart)
	{
		// Language changes are acknowledged without notifying native code.
		return true;
	}

	@Override
	public boolean originLoginStateChanged(List identities)
	{
		// The identities list is not forwarded; native code only gets a signal and can read the
		// details through getAuthentications.
		loginStateChanged();
		return true;
	}

	@Override
	public boolean originViewChangeStarted(ViewMode toMode, String contentUrl)
	{
		// Only the target mode, converted to its int, is passed on; the content URL is dropped.
		viewChangeStart(translateViewMode(toMode));
		return true;
	}
	
	@Override
	public boolean originViewChangeFinished(ViewMode toMode, String contentUrl)
	{
		viewChangeEnd(translateViewMode(toMode));
		return true;
	}

	@Override
	public void sendTelemetry(List telemetry)
	{
		// Makes one native call per event, in list order; each element is cast to TelemetryEvent.
		Iterator iter = telemetry.iterator();
		while (iter.hasNext() )
		{
			TelemetryEvent event = (TelemetryEvent)iter.next();
			sendTelemetryEvent(event.getType(),
					event.getValueType01(),
					event.getValue01(),
					event.getValueType02(),
					event.getValue02() );
		}		
	}

	public void setGameID(String gameID)
	{
		mGameId = gameID;
	}

	public void setLanguage(String language)
	{
		mOrigin.setLanguage(language);
	}

	/**
	 * Runs on the UI thread. A View can have only one parent, so any wrapper already holding this
	 * view is emptied and removed from mViewGroup before the view is placed again. The view then
	 * gets a new RelativeLayout sized width by height with margins x and y. For example, mode 2
	 * with x 0, y 100, width 320 and height 50 puts the discovery strip 100 pixels below the
	 * wrapper's top edge.
	 */
	public void createViewForMode(final int mode, final int x, final int y, final int width, final int height)
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				RelativeLayout layout = new RelativeLayout(mActivity);
				ViewMode viewMode = translateViewMode(mode);
				View view = getView(viewMode);
				ViewGroup oldLayout = (ViewGroup)view.getParent();
				if (oldLayout != null)
				{
					oldLayout.removeAllViews();
					mViewGroup.removeView(oldLayout);
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
				params.leftMargin = x;
				params.topMargin = y;
				layout.addView(view, params);
				mViewGroup.addView(layout);
			}
		});
	}	
	/**
	 * Moves only a view that is already placed, changing its margins in place. The cast expects
	 * the RelativeLayout.LayoutParams that createViewForMode gave it.
	 */
	public void repositionViewForMode(final int mode, final int x, final int y)
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				ViewMode viewMode = translateViewMode(mode);
				View view = getView(viewMode);
				ViewGroup layout = (ViewGroup)view.getParent();
				if (layout != null)
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
					params.leftMargin = x;
					params.topMargin = y;
					layout.updateViewLayout(view, params);
				}
			}
		});
	}
	/**
	 * Undoes createViewForMode on the UI thread by emptying the view's wrapper and taking the
	 * wrapper out of mViewGroup.
	 */
	public void removeViewForMode(final int mode)
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				ViewMode viewMode = translateViewMode(mode);
				View view = getView(viewMode);
				// A view that was never placed, or was already removed, is left alone.
				ViewGroup oldLayout = (ViewGroup)view.getParent();
				if (oldLayout != null)
				{
					oldLayout.removeAllViews();
					mViewGroup.removeView(oldLayout);
				}
			}
		});
	}
	public View getView(ViewMode viewMode)
	{
		return mOrigin.getViewElement(viewMode);
	}
	/**
	 * Builds the configuration and the Origin instance on the UI thread, so mOrigin may still be
	 * null right after this returns. Registering this object as both the telemetry and the
	 * notification listener is what routes Origin's callbacks to the native methods.
	 */
	public void create(final String gameId, final String fbId, final String data_url, final String server_url)
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {

		OriginConfiguration config = new OriginConfiguration();
		config.setApplicationId(gameId);
		config.setBootstrapUrl(null);
		config.setApplicationLoaderUrl(data_url);
		config.setServerEndpointUrl(server_url);

		// The Facebook application id is set only when it is non-null and non-empty.
		if (fbId != null && fbId.length() > 0)
		{
	        config.setFacebookApplicationId(fbId);
		}
		mOrigin = new Origin(mActivity, config);
		mOrigin.setTelemetryListener(OriginAgentJNI.this);
		mOrigin.addNotificationListener(OriginAgentJNI.this);

			}
		});
	}

	public boolean isOriginReady()
	{
		return mOrigin.isInitialised();
	}

	public void showView(int mode)
	{
		final ViewMode viewMode = translateViewMode(mode);
		mOrigin.showView(viewMode);
	}

	/**
	 * Page ids map to names: 1 friends, 2 redemption; 0 and any other id, for example 5, open
	 * login.
	 */
	public void showPageByID(int pageId)
	{
		String pageName;
		switch(pageId)
		{
			case 1:
				pageName = "friends";
				break;
			case 2:
				pageName = "redemption";
				break;
			case 0:
			default:
				pageName = "login";
				break;				
		}
		
		mOrigin.showExpandedPage(pageName);
	}

	public int getCurrentMode()
	{
		// Reports Origin's current view state as the native int from translateViewMode.
		ViewMode mode = mOrigin.getViewState();
		return translateViewMode(mode);
	}

	public void refreshFriendList()
	{
		mOrigin.refreshFriendsList();
	}

	/**
	 * Returns a map keyed by network id, and each value is a map of string fields under fixed
	 * keys. Returns an empty map when Origin has no login details.
	 */
	public Map getAuthentications()
	{
		Map<String, Map> authentications = new HashMap();
		Map<String, LoginDetails> logins = mOrigin.getLoginDetails();
    	if (logins != null)
    	{
			for (Map.Entry<String, LoginDetails> entry : logins.entrySet())
		    {
				String networkId = entry.getKey();
				String networkUserId = entry.getValue().getNetworkId();
				String displayName = entry.getValue().getDisplayName();
				String firstName = entry.getValue().getFirstName();
				String lastName = entry.getValue().getLastName();
				String accessToken = entry.getValue().getAccessToken();
				String tokenExpiry = entry.getValue().getExpiryDate();
				String avatarSize = entry.getValue().getPreferredAvatarSize();
				// The picture URL is looked up by the preferred avatar size and is null when the
				// map has no entry for that size.
				String avatarPng = (String) entry.getValue().getAvatarURLs().get(avatarSize);
	
				Map<String, String> details = new HashMap();
				details.put("user.id",networkUserId);
				details.put("user.name",displayName);
				details.put("user.first_name",firstName);
				details.put("user.last_name",lastName);
				details.put("user.pictureUrl",avatarPng);
				details.put("accessToken",accessToken);
				details.put("expiryDate",tokenExpiry);
	
				authentications.put(networkId, details);
		    }
    	}
		return authentications;
	}
	
	/**
	 * Builds the list from Origin's cached friends without refreshing them, and returns an empty
	 * list when the cache is null.
	 */
	public List getFriendList()
	{
		// Return a list of friendMaps one map for each friend
		List<Map> friendList = new ArrayList<Map>();
		List<Friend> flist = mOrigin.getCachedFriendsList();
    	if (flist != null)
    	{
			for (Friend friend : flist)
		    {
				// Each friendMap is a set of unions of the networkIdentity
				Map<String, String> friendMap = new HashMap();
				friendMap.put("name",friend.getDisplayName());
				friendMap.put("pictureUrl",friend.getAvatarUrl());
				// The boolean is stored as "1" or "0" because every map value is a string.
				friendMap.put("playedCurrentGame", friend.getPlayedCurrentGame() ? "1" : "0");
				friendMap.put("lastGamePlayed", friend.getLastGamePlayed());

				// Add map items for each nId.
				// each field is prefixed by "<network>."
				for (NetworkIdentity nId : (Iterable<NetworkIdentity>) friend.getNetworkIdentities())
				{
					// A network named N yields keys such as N.id and N.name; a second identity on
					// the same network overwrites the first one's values.
					String prefix = nId.getNetwork() + ".";
					friendMap.put(prefix + "id", nId.getNetworkId());
					friendMap.put(prefix + "name", nId.getDisplayName());
					friendMap.put(prefix + "firstname", nId.getFirstName());
					friendMap.put(prefix + "lastname", nId.getLastName());
					String avatarSize = nId.getPreferredAvatarSize();
					String avatarPng = (String) nId.getAvatarURLs().get(avatarSize);
					friendMap.put(prefix + "pictureUrl", avatarPng);
				}
				friendList.add(friendMap);
		    }
    	}
		return friendList;
	}
}
