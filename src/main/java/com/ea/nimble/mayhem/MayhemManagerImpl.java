/*
 * Keeps a session with a remote server whose base URL comes from SynergyEnvironment. It finds or
 * creates a server-side user for this install, fetches a session key for that user, and then sends
 * callers' requests with identity headers attached. Lifecycle hooks load cached values and wait,
 * through broadcast receivers, for environment data and for the network. They then run
 * initilizeMayhemSession, which either reuses the cached session or starts a chain: GET the user,
 * POST to create it if needed, then GET a token. setState is the hub: each change of state
 * broadcasts a notification, Active saves to persistence and releases queued requests, Error fails
 * them, and RenewingSession stops the renewal timer.
 */
package com.ea.nimble.mayhem;

import static com.ea.nimble.Log.Helper.LOGDS;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Component;
import com.ea.nimble.Error;
import com.ea.nimble.HttpRequest;
import com.ea.nimble.IHttpRequest;
import com.ea.nimble.Log;
import com.ea.nimble.LogSource;
import com.ea.nimble.Network;
import com.ea.nimble.NetworkConnectionCallback;
import com.ea.nimble.NetworkConnectionHandle;
import com.ea.nimble.Persistence;
import com.ea.nimble.PersistenceService;
import com.ea.nimble.SynergyEnvironment;
import com.ea.nimble.Timer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * State lives in plain fields shared by the lifecycle hooks, the broadcast receivers, the network
 * callbacks and the renewal timer. m_state decides whether a caller's request is sent now, queued
 * or failed at once.
 */
public class MayhemManagerImpl extends Component implements IMayhemManager, LogSource {

    public static final String AUTH_METHOD                        = "synergy";
    public static final String APPLICATION_NAME                   = "synergy";

    /**
     * Keys under which saveToPersistent and restoreFromPersistent keep the cached fields in the
     * component's CACHE storage. Renaming them leaves earlier cached values unreadable by this
     * code.
     */
    public static final String MAYHEM_CLIENT_VERSION_KEY          = "clientVersion";
    public static final String MAYHEM_USER_ID_KEY                 = "userId";
    public static final String MAYHEM_SESSION_KEY                 = "sessionKey";
    public static final String MAYHEM_SESSION_EXPIRY              = "sessionKeyExpiryTime";
    public static final String MAYHEM_SESSION_START_TIME          = "sessionKeyStartTime";

    /**
     * Compared with the code attribute of the error element in a user lookup reply; a match on a
     * GET makes mayhemUserHandler call postMayhemUser to create the user.
     */
    public static final String MAYHEM_ERROR_404                   = "404";

    public static final String SYNERGY_USER_ID_STRING             = "synergy_uid";
    /**
     * This line and the next two name the headers that sendCustomMayhemRequest adds, carrying the
     * client version, session key and user id.
     */
    public static final String MAYHEM_USER_VERSION_STRING         = "mh_client_version";
    public static final String MAYHEM_SESSION_KEY_STRING          = "mh_session_key";
    public static final String MAYHEM_USER_ID_STRING              = "mh_uid";
    /**
     * Inserted between the server URL and the caller's path by sendMayhemGetRequest and
     * sendMayhemPostRequest.
     */
    public static final String MAYHEM_SUBSTRING_MH_STRING         = "/mh";
    /**
     * Query parameter names used in postMayhemUser and retreiveMayhemSessionKey: the method is
     * always synergy_device and the params value is the device id.
     */
    public static final String MAYHEM_AUTH_PARAMS_STRING          = "mh_auth_params";
    public static final String MAYHEM_AUTH_METHOD_STRING          = "mh_auth_method";

    /**
     * Device string, application name and version joined with underscores. A mismatch with the
     * freshly built value forces a new user lookup.
     */
    private String              m_clientVersion;
    /**
     * Set only in the online branch of initilizeMayhemSession; every URL this class builds starts
     * with it.
     */
    private String              m_mayhemServerUrl;
    /**
     * Server-side user id, taken from the URI tag with /users/ removed. verifyAndSend refuses
     * public requests while it is not a valid string.
     */
    private String              m_userId;
    /**
     * Set to Inactive in setup. Elsewhere, change it only through setState so the broadcast,
     * persistence and queue handling run.
     */
    private MayhemManager.State m_state;

    /**
     * One-shot timer that calls onSessionExpired. It is null when nothing is scheduled, and
     * startSessionKeyRenewalTimer uses that as its guard against scheduling twice.
     */
    private Timer               m_sessionRenewalTimer;
    /**
     * Handles created while the state is neither Active nor Error. They are sent in order by
     * startAllPendingConnections or failed by sendErrorToAllPendingConnection.
     */
    private Vector              m_pendingConnections;

    /**
     * Token from the last successful token fetch; it is sent as a header and cached.
     */
    String                      m_sessionKey;
    /**
     * Boxed so that null can mean no session yet; isSessionExpired treats a null value as expired.
     */
    Long                        m_sessionKeyExpiryTime;
    /**
     * Wall-clock seconds when the token reply was processed on this device, not a server time.
     */
    Long                        m_sessionStartTime;

    /**
     * Last failure: an IOException from reading a reply, an Error returned by the network layer,
     * or an Error built here. Exposed through getError.
     */
    Exception                   m_lastError;

    /**
     * Non-null only while waiting for the environment's startup_requests_finished broadcast.
     */
    BroadcastReceiver           m_synergyNotificationReceiver;

    /**
     * Non-null only while waiting for the network to return to OK. The null check in
     * initilizeMayhemSession relies on this to avoid registering a second receiver.
     */
    BroadcastReceiver           m_networkchangeReceiver;

    /**
     * Starts the session at once if SynergyEnvironment already has its data. Otherwise it
     * registers a receiver and defers the start until the startup requests finish.
     */
    private void checkAndInitilizeMayhem() {
        LOGDS("MayhemManager", "checkAndInitilizeMayhem");
        if (SynergyEnvironment.getComponent().isDataAvailable()) {
            LOGDS("MayhemManager", "checkAndInitilizeMayhem is Data Available");
            initilizeMayhemSession();
        } else {
            LOGDS("MayhemManager", "checkAndInitilizeMayhem waiting for DATA");
            this.m_synergyNotificationReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent localIntent) {
                    if (localIntent.getAction().equals(
                            "nimble.environment.notification.startup_requests_finished")) {
                        Bundle extras = localIntent.getExtras();
                        // A result of "0" is only logged, and the receiver stays registered so a
                        // later notification can still start the session. Missing extras or any
                        // other result counts as finished.
                        if (extras != null && extras.getString("result").equals("0")) {
                            LOGDS("MahyemManager",
                                    "Error receieved : " + extras.getString("error"));


                        } else {
                            // Unregistering and clearing the field before initializing makes this
                            // receiver start the session only once per wait.
                            LocalBroadcastManager.getInstance(ApplicationEnvironment.getCurrentActivity()).unregisterReceiver(
                                    MayhemManagerImpl.this.m_synergyNotificationReceiver);
                            MayhemManagerImpl.this.m_synergyNotificationReceiver = null;
                            initilizeMayhemSession();
                        }
                    }
                }
            };

            com.ea.nimble.Utility.registerReceiver("nimble.environment.notification.startup_requests_finished",
                    this.m_synergyNotificationReceiver);

        }

    }

    /**
     * Looks up the server user tied to this install's Synergy id, passing the app version and
     * language as query parameters. The reply goes to mayhemUserHandler.
     */
    private void getMayhemUser(){
        //Internet is available, fire a GET request
        String strURL = this.m_mayhemServerUrl + "/mh/users?application=synergy&applicationUserId="
                + SynergyEnvironment.getComponent().getSynergyId() + "&appVer=" + ApplicationEnvironment.getComponent().getApplicationVersion()
                + "&appLang=" + ApplicationEnvironment.getComponent().getApplicationLanguageCode();
        LOGDS( getLogSourceTitle(), "getMayhemUser - request URL " +strURL);
        LOGDS( getLogSourceTitle(), "RenmeLorID " +SynergyEnvironment.getComponent().getEADeviceId());

        try {

            HttpRequest request = new HttpRequest(new URL(strURL));
            request.method = IHttpRequest.Method.GET;
            ConnectionHandle handle = new ConnectionHandle(request, new NetworkConnectionCallback() {
                public void callback(NetworkConnectionHandle handle) {
                    mayhemUserHandler(handle);
                }
            });
            handle.sendRequest();
            LOGDS("MayhemManager", "getMayhemUser - request URL done, Authenticating");
            // Authenticating keeps callers' requests queued in m_pendingConnections until the
            // chain reaches Active or Error.
            this.setState(MayhemManager.State.Authenticating);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point of the sign-in chain, also re-entered from the network receiver. With the
     * network down it only arms a receiver. With the network up it rebuilds the client version and
     * chooses between a new lookup and reusing the cached session.
     */
    public final void initilizeMayhemSession() {
        LOGDS("MayhemManager", "initilizeMayhemSession Start");
        if (Network.getComponent().getStatus() != Network.Status.OK) {
            // Guard so that repeated calls while offline keep a single receiver.
            if (this.m_networkchangeReceiver == null) {
                this.m_networkchangeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        if (intent.getAction().equals("nimble.notification.networkStatusChanged")) {
                            // Only an OK status ends the wait; any other status change leaves the
                            // receiver registered.
                            if (Network.getComponent().getStatus() == Network.Status.OK) {
                                LocalBroadcastManager.getInstance(ApplicationEnvironment.getCurrentActivity()).unregisterReceiver(
                                        MayhemManagerImpl.this.m_networkchangeReceiver);
                                MayhemManagerImpl.this.m_networkchangeReceiver = null;
                                initilizeMayhemSession();
                            }

                        }

                    };
                };

                com.ea.nimble.Utility.registerReceiver("nimble.notification.networkStatusChanged", this.m_networkchangeReceiver);
            }
        } else {
            LOGDS("MayhemManager", "initilizeMayhemSession");
            // Re-read on every online start, so a server URL changed in the environment takes
            // effect from here.
            this.m_mayhemServerUrl = SynergyEnvironment.getComponent().getServerUrlWithKey ("mayhem.url");
            // Example: device string D, name N and version 1.2 give D_N_1.2.
            String curClientVersion = ApplicationEnvironment.getComponent().getDeviceString() 
                    + "_" + ApplicationEnvironment.getComponent().getApplicationName() 
                    + "_" + ApplicationEnvironment.getComponent().getApplicationVersion();
            LOGDS("MayhemManager", "initilizeMayhemSession - Server URL " +this.m_mayhemServerUrl);

            // A new lookup runs if the cached session has lapsed or the version string differs.
            // Otherwise the cached user id and key are reused and Active releases queued requests.
            // On a fresh install both times are null, so the lookup always runs.
            if (isSessionExpired() 
                    || !curClientVersion.equals(this.m_clientVersion)) {
                //Changed, Get the new Mayhem User ID
                this.m_clientVersion = curClientVersion;
                this.getMayhemUser();
            } else {
                //Not changed, Nothing to do
                this.setState(MayhemManager.State.Active);
            }
        }

    }

    // Start time and expiry are in seconds; the session ends at their sum
    private boolean isSessionExpired() {
        // Example: a start of 1000 and an expiry of 3600 end at 4600. At 4600 the session still
        // counts as valid; at 4601 it is expired.
        if ((this.m_sessionStartTime == null) || (this.m_sessionKeyExpiryTime == null)
                ||((this.m_sessionStartTime + this.m_sessionKeyExpiryTime) 
                        < TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()))) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Shared callback for the lookup GET and the create POST. On success it extracts the user id
     * and moves on to the token fetch. A 404 on the GET falls through to creating the user, and
     * any other outcome sets Error.
     */
    final void mayhemUserHandler(NetworkConnectionHandle handle) {
        String xmlResponse ="";
        String userID = null;

        if ((handle.getResponse() != null) && (handle.getResponse().getError() == null)) {
            try {
                xmlResponse = com.ea.nimble.Utility.readStringFromStream(
                        handle.getResponse().getDataStream());

                // An empty or missing URI means the body is an error document, so the code
                // attribute of its error element decides the next step.
                userID = Utility.XMLGetContentAtTag(xmlResponse, "URI");
                if (userID !=null)
                    LOGDS("MayhemManager", "MayhemUserID " + userID);
                if (!com.ea.nimble.Utility.validString(userID)) {
                    String responseCode = Utility.GetAttributeValue(xmlResponse, "error", "code");
                    LOGDS("MayhemManager", "Status Code: " + responseCode);
                    // The method check prevents a loop: a 404 answering the POST sets Error
                    // instead of posting again.
                    if (IHttpRequest.Method.GET == handle.getRequest().getMethod() && (responseCode != null) && responseCode.equals(MAYHEM_ERROR_404)) {
                        this.postMayhemUser();
                        return;
                    }
                    else {
                        this.setState(MayhemManager.State.Error);
                        return;
                    }
                }
            } catch (IOException e) {
                // A failure while reading is kept as the last error before the state moves to
                // Error.
                e.printStackTrace();        
                this.m_lastError = e;
                this.setState(MayhemManager.State.Error);
                return;
            }

            // Example: a URI of /users/12345 becomes the user id 12345.
            userID = Utility.XMLGetContentAtTag(xmlResponse, "URI").replace("/users/", "");
            LOGDS( getLogSourceTitle(), "Printing Mayhem ID:" + userID);            
            this.m_userId = userID;
            // Next step of the chain. The token fetch sets RenewingSession and, on success,
            // Active.
            this.retreiveMayhemSessionKey();
        } else {
            // With no response at all, a network-failure Error is built; otherwise the response's
            // own error is kept.
            LOGDS("MayhemManager",
                    "Received invalid response, check for error"
                            + ((handle.getResponse() != null) ? handle.getResponse().getError().getMessage() : ""));

            this.m_lastError = (handle.getResponse() != null) ? handle.getResponse().getError() : new Error(
                    "MahyemError", Error.Code.NETWORK_INVALID_SERVER_RESPONSE.intValue(), "Network connection failed");
            this.setState(MayhemManager.State.Error);
        }
    }

    /**
     * Run by the renewal timer. It clears the fired timer so a new one can be scheduled, then
     * fetches a fresh token for the same user.
     */
    final void onSessionExpired(){
        this.stopSessionKeyRenewalTimer();
        this.retreiveMayhemSessionKey();
    }

    /**
     * Creates the server user after the lookup returned 404. Device authentication goes in the
     * query; the body is newline-separated key=value lines. The reply is handled by
     * mayhemUserHandler, just like the lookup.
     */
    private void postMayhemUser(){
        String strURL = m_mayhemServerUrl+"/mh/users?" + MAYHEM_AUTH_METHOD_STRING + "=synergy_device"
                +"&" + MAYHEM_AUTH_PARAMS_STRING + "=" + SynergyEnvironment.getComponent().getEADeviceId();
        String postData= "sellId="+SynergyEnvironment.getComponent().getSellId()+"\n" +
                "application=synergy" +"\n" +
                "applicationUserId=" + SynergyEnvironment.getComponent().getSynergyId() +"\n"+
                "game=themepark"+"\n";

        LOGDS( getLogSourceTitle(),"POST URL: "+ strURL+ " Post Data: " + postData);

        HttpRequest request = new HttpRequest();
        try {
            request.url = new URL(strURL);
            request.method = IHttpRequest.Method.POST;
            // getBytes() with no argument encodes the body in the platform default charset.
            request.data.write(postData.getBytes());
            ConnectionHandle handle = new ConnectionHandle(request,
                    new NetworkConnectionCallback() {
                @Override
                public void callback(NetworkConnectionHandle hander) {
                    mayhemUserHandler(hander);
                }
            });
            handle.sendRequest();

            this.setState(MayhemManager.State.Authenticating);

        } catch (IOException e) {
            // A failure to build or write the request is only printed, and the state stays
            // unchanged.
            e.printStackTrace();
        }

    }

    /**
     * Loads the cached fields before checkAndInitilizeMayhem runs. A still-valid session with the
     * same client version can then go straight to Active without looking up or creating a user.
     * The two times are cast to Long, matching what saveToPersistent stores.
     */
    private void restoreFromPersistent() {
        Persistence persistence = PersistenceService
                .getPersistenceForNimbleComponent("com.ea.nimble.mayhem", Persistence.Storage.CACHE);
        if (persistence != null ) {
            LOGDS("MayhemManager", "MAYHEM: restored from persistence");
            this.m_clientVersion = persistence.getStringValue(MAYHEM_CLIENT_VERSION_KEY);
            this.m_userId = persistence.getStringValue(MAYHEM_USER_ID_KEY);
            this.m_sessionKey = persistence.getStringValue(MAYHEM_SESSION_KEY);
            this.m_sessionStartTime = (Long) persistence.getValue(MAYHEM_SESSION_START_TIME);
            this.m_sessionKeyExpiryTime = (Long) persistence.getValue(MAYHEM_SESSION_EXPIRY);
        } else {
            LOGDS("MayhemManager", "MAYHEM: could not be restored from persistence");
        }
    }

    /**
     * Fetches a token for m_userId, authenticated by device id and sell id. Setting
     * RenewingSession first stops any running renewal timer and makes new requests queue. On
     * success it stores the token and times, reschedules the timer and goes Active. An empty
     * token, a read failure or a failed response set Error.
     */
    private void retreiveMayhemSessionKey() {
        this.setState(MayhemManager.State.RenewingSession);

        String strURL = this.m_mayhemServerUrl +"/mh/users/"+this.m_userId+"/token"+ "?"+MAYHEM_AUTH_METHOD_STRING + "=synergy_device"
                +"&" + MAYHEM_AUTH_PARAMS_STRING + "=" + SynergyEnvironment.getComponent().getEADeviceId()
                +"&sellId="+SynergyEnvironment.getComponent().getSellId();

        try {

            HttpRequest request = new HttpRequest(new URL(strURL));
            request.method = IHttpRequest.Method.GET;
            ConnectionHandle handle = new ConnectionHandle(request, new NetworkConnectionCallback() {
                public void callback(NetworkConnectionHandle handle) {
                    if ((handle.getResponse() != null) && (handle.getResponse().getError() == null)){
                        try {
                            LOGDS( getLogSourceTitle(), "Got the session key");

                            String xmlResponse = com.ea.nimble.Utility.readStringFromStream(handle.getResponse().getDataStream());
                            String token = Utility.XMLGetContentAtTag(xmlResponse, "sessionKey");
                            String strExpTime = Utility.XMLGetContentAtTag(xmlResponse, "expirationDate");
                            if (!com.ea.nimble.Utility.validString(token)) {
                                //Invalid key
                                m_lastError = new Error("MayhemError", Error.Code.NETWORK_INVALID_SERVER_RESPONSE.intValue(), "Ivalid session key");
                                setState(MayhemManager.State.Error);
                            }
                            else {
                                m_sessionKeyExpiryTime = Utility.parseTimeString ( strExpTime );
                                // Start time is taken when the reply is processed, so the timer
                                // set just below fires about expiry seconds from now.
                                m_sessionStartTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                                LOGDS( getLogSourceTitle(), "Start Time: " + String.valueOf(m_sessionStartTime) + "ExpiryTime: " + String.valueOf(m_sessionKeyExpiryTime));
                                m_sessionKey =  token;
                                LOGDS( getLogSourceTitle(), "SessionKey received");
                                // The timer is started before Active. RenewingSession has already
                                // nulled m_sessionRenewalTimer, so this schedules a fresh one.
                                startSessionKeyRenewalTimer();
                                setState(MayhemManager.State.Active);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            m_lastError = e;
                            setState(MayhemManager.State.Error);
                        }		
                    } else {
                        m_lastError = (handle.getResponse() != null) ? handle.getResponse().getError() : new Error("MayhemError",
                                Error.Code.NETWORK_INVALID_SERVER_RESPONSE.intValue(), "Network connection failed");
                        LOGDS( getLogSourceTitle(), "We have received invalid response.");
                        setState(MayhemManager.State.Error);
                    }
                }		
            });
            handle.sendRequest();
        } catch (IOException e) {

        }

    }

    /**
     * Writes all five cached fields and synchronizes. It runs on every entry into Active and on
     * suspend, so restore sees the latest session.
     */
    private void saveToPersistent() {
        Persistence persistence = PersistenceService
                .getPersistenceForNimbleComponent("com.ea.nimble.mayhem", Persistence.Storage.CACHE);
        if (persistence != null) {
            LOGDS("MayhemManager", "MAYHEM: Saving data to persistent.");
            persistence.setValue(MAYHEM_CLIENT_VERSION_KEY, this.m_clientVersion);
            persistence.setValue(MAYHEM_USER_ID_KEY, this.m_userId);
            persistence.setValue(MAYHEM_SESSION_KEY, this.m_sessionKey);
            persistence.setValue(MAYHEM_SESSION_START_TIME, this.m_sessionStartTime);
            persistence.setValue(MAYHEM_SESSION_EXPIRY, this.m_sessionKeyExpiryTime);
            persistence.synchronize();
        } else {
            LOGDS("MayhemManager", "MAYHEM: could not be restored from persistence");
        }

    }

    /**
     * Fails each queued handle with the message in insertion order, then empties the queue so no
     * handle is failed twice or sent later.
     */
    private void sendErrorToAllPendingConnection(String errorMessage) {
        Enumeration e = this.m_pendingConnections.elements();

        while( e.hasMoreElements()) {
            ConnectionHandle conHandle = (ConnectionHandle) e.nextElement();
            conHandle.sendError(errorMessage);

        }
        this.m_pendingConnections.clear();
    }

    /**
     * Routes a caller's request by state. In Error, a handle carrying an Error is returned and the
     * callback runs at once, with no request made. In Active the request is sent now. In any other
     * state it waits until setState reaches Active or Error.
     */
    private NetworkConnectionHandle sendRequest(HttpRequest request, final NetworkConnectionCallback callback) {
        ConnectionHandle handle = null ;
        if (this.m_state == MayhemManager.State.Error) {
            handle =  new ConnectionHandle (new Error());
            if(callback != null)
                callback.callback(handle);
        } else {
            handle = new ConnectionHandle(request, callback) ;
            if (this.m_state != MayhemManager.State.Active) {
                this.m_pendingConnections.add(handle);
            } else {
                handle.sendRequest();
            }
        }
        return handle;
    }

    /**
     * Does nothing when the state is unchanged, so each side effect runs once per change.
     * Listeners get the state_changed broadcast, with no extras, before queued requests are sent
     * or failed.
     */
    final void setState(MayhemManager.State state) {
        if (this.m_state != state) {
            this.m_state = state;
            com.ea.nimble.Utility.sendBroadcast("mayhem.notification.state_changed", null);
            if (this.m_state == MayhemManager.State.Active) {
                this.saveToPersistent();
                this.startAllPendingConnections();
            } else if (this.m_state == MayhemManager.State.Error) {
                this.sendErrorToAllPendingConnection("Mayhem Startup failed");
            } else if(this.m_state == MayhemManager.State.RenewingSession) {
                this.stopSessionKeyRenewalTimer();
            }
        }
    }

    /**
     * Sends each queued handle in insertion order, then clears the queue so none is sent twice.
     */
    private void startAllPendingConnections () {
        Enumeration e = this.m_pendingConnections.elements();

        while( e.hasMoreElements()) {
            ConnectionHandle conHandle = (ConnectionHandle) e.nextElement();
            conHandle.sendRequest();
        }
        this.m_pendingConnections.clear();
    }

    /**
     * Schedules a one-shot timer for the seconds left until start plus expiry, and does nothing if
     * a timer already exists. Both times must be set before this runs. Example: start 1000, expiry
     * 3600 and now 1600 give d = 3000.
     */
    final void startSessionKeyRenewalTimer() {
        if(m_sessionRenewalTimer == null) {
            double d = (m_sessionStartTime + m_sessionKeyExpiryTime) - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            LOGDS( "MayhemManaer", "Duration to refresh Session :" + d);

            m_sessionRenewalTimer = new Timer(new Runnable() {

                @Override
                public void run() {
                    onSessionExpired();
                }

            });
            m_sessionRenewalTimer.schedule(d, false);
        }

    }

    /**
     * Cancels and forgets the timer so a later startSessionKeyRenewalTimer can schedule a new one.
     */
    private void stopSessionKeyRenewalTimer() {
        if(this.m_sessionRenewalTimer != null) {
            this.m_sessionRenewalTimer.cancel();
            this.m_sessionRenewalTimer = null;
        }
    }

    /**
     * Public requests need a user id; without one, the callback receives an Error handle at once.
     * An expired session first triggers a token fetch, which sets RenewingSession, so sendRequest
     * then queues this request until the new key arrives.
     */
    private NetworkConnectionHandle verifyAndSend(HttpRequest request,
            NetworkConnectionCallback callback) {
        NetworkConnectionHandle handle = null;

        if (!com.ea.nimble.Utility.validString(m_userId)){
            handle = new ConnectionHandle( new Error("MayhemError", Error.Code.SYSTEM_UNEXPECTED.intValue(),
                    "Invalid mayhem UserID"));
            if (callback != null) {
                callback.callback(handle);	
            }

        } else {

            if(this.isSessionExpired()){
                this.retreiveMayhemSessionKey();
            }
            handle = this.sendRequest(request, callback);

        }
        return  handle;
    }

    @Override
    public String getComponentId() {
        return MayhemManager.COMPONENT_ID;
    }

    /**
     * Drops both broadcast receivers and fails any queued requests. The null check covers cleanup
     * running before setup has created the queue.
     */
    @Override
    protected void cleanup() {
        Log.Helper.LOGDS("MayhemManager", "Mahyem.cleanup");

        LocalBroadcastManager.getInstance(ApplicationEnvironment.getCurrentActivity()).unregisterReceiver(
                this.m_synergyNotificationReceiver);
        this.m_synergyNotificationReceiver = null;
        LocalBroadcastManager.getInstance(ApplicationEnvironment.getCurrentActivity()).unregisterReceiver(
                this.m_networkchangeReceiver);
        this.m_networkchangeReceiver = null;

        if (m_pendingConnections != null) {
            sendErrorToAllPendingConnection("Mahyem component cleanup");
        }
    }

    @Override
    public String getClientVersion() {
        return this.m_clientVersion;
    }

    @Override
    public Exception getError() {
        return this.m_lastError;
    }

    @Override
    public String getLogSourceTitle() {
        return "MayhemManager";
    }

    @Override
    public String getMayhemId() {
        return this.m_userId;
    }

    @Override
    public String getMayhemServerUrl() {
        return this.m_mayhemServerUrl;
    }

    @Override
    public long getSessionExpiryTime() {
        return this.m_sessionKeyExpiryTime;
    }

    @Override
    public String getSessionKey() {
        return this.m_sessionKey;
    }

    @Override
    public MayhemManager.State getState() {
        return m_state;
    }

    /**
     * Order matters: cached values must be loaded before checkAndInitilizeMayhem, so
     * initilizeMayhemSession can compare the client version and the expiry.
     */
    @Override
    protected void restore() {
        Log.Helper.LOGDS("MayhemManager", "Mahyem.restore");

        this.restoreFromPersistent();
        this.checkAndInitilizeMayhem();
    }

    /**
     * Inactive and Error restart the whole chain. Active either refreshes an expired key or rearms
     * the timer that suspend cancelled. States in the middle of the chain are left to their
     * pending callbacks.
     */
    @Override
    protected void resume() {
        Log.Helper.LOGDS("MayhemManager", "Mahyem.resume");

        switch (m_state) {
        case Inactive:
        case Error:
            this.checkAndInitilizeMayhem();
            break;
        case Active:
            if (this.isSessionExpired()) {
                retreiveMayhemSessionKey();
            } else {
                this.startSessionKeyRenewalTimer();
            }
            break;

        default:
            break;
        }

    }

    /**
     * Builds a new header map with the three identity headers, then copies the caller's headers
     * over it, so a caller header with the same name wins. The merged map replaces
     * request.headers. Identity values are read at call time.
     */
    public NetworkConnectionHandle sendCustomMayhemRequest(
            HttpRequest request, NetworkConnectionCallback callback) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put(MAYHEM_USER_ID_STRING, m_userId);
        headers.put(MAYHEM_SESSION_KEY_STRING, m_sessionKey);
        headers.put(MAYHEM_USER_VERSION_STRING, m_clientVersion);
        Iterator<Entry<String, String>>  i = request.headers.entrySet().iterator();
        while(i.hasNext()){
            Entry<String, String> pair = i.next();
            headers.put(pair.getKey(), pair.getValue());
        }
        request.headers = headers;
        return verifyAndSend(request, callback);
    }

    /**
     * The path is appended after the server URL and /mh, so /items becomes the server URL followed
     * by /mh/items. A malformed URL returns an Error handle with the callback run at once, and
     * nothing is sent.
     */
    public NetworkConnectionHandle sendMayhemGetRequest(String url,
            NetworkConnectionCallback callback) {
        URL getUrl = null;
        try {
            getUrl = new URL(m_mayhemServerUrl + MAYHEM_SUBSTRING_MH_STRING + url);
            LOGDS("MayhemManager", "Get request url: " + getUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            NetworkConnectionHandle handle = new ConnectionHandle(new Error("MayhemError",
                    Error.Code.SYSTEM_UNEXPECTED.intValue(), "Invalid mayhem request url"));
            if (callback != null) {
                callback.callback(handle);
            }
            return handle;
        }
        HttpRequest request = new HttpRequest(getUrl);
        request.method = IHttpRequest.Method.GET;
        return sendCustomMayhemRequest(request,callback);
    }


    /**
     * Same URL handling as the GET variant. The body is data in the platform default charset; a
     * write failure is only printed, and the request still goes on to sendCustomMayhemRequest.
     */
    public NetworkConnectionHandle sendMayhemPostRequest(String url,
            String data, NetworkConnectionCallback callback) {
        URL postUrl = null;
        try {
            postUrl = new URL(m_mayhemServerUrl + MAYHEM_SUBSTRING_MH_STRING + url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            NetworkConnectionHandle handle = new ConnectionHandle(new Error("MayhemError",
                    Error.Code.SYSTEM_UNEXPECTED.intValue(), "Invalid mayhem request url"));
            if (callback != null) {
                callback.callback(handle);
            }
            return handle;
        }
        HttpRequest request = new HttpRequest(postUrl);
        request.method = IHttpRequest.Method.POST;
        try {
            request.data.write(data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendCustomMayhemRequest(request,callback);
    }

    /**
     * Creates the queue and sets Inactive directly, bypassing setState, so no broadcast or
     * persistence happens at setup.
     */
    @Override
    protected void setup() {
        Log.Helper.LOGDS("MayhemManager", "Mahyem.setup");

        this.m_pendingConnections = new Vector();
        m_state = MayhemManager.State.Inactive;

    }

    /**
     * Stops the timer, drops any waiting receivers and persists the session; resume later rearms
     * the timer or restarts the chain, depending on the state.
     */
    @Override
    protected void suspend() {
        Log.Helper.LOGDS("MayhemManager", "Mahyem.suspend");

        this.stopSessionKeyRenewalTimer();

        LocalBroadcastManager.getInstance(ApplicationEnvironment.getCurrentActivity()).unregisterReceiver(
                this.m_synergyNotificationReceiver);
        this.m_synergyNotificationReceiver = null;
        LocalBroadcastManager.getInstance(ApplicationEnvironment.getCurrentActivity()).unregisterReceiver(
                this.m_networkchangeReceiver);
        this.m_networkchangeReceiver = null;

        this.saveToPersistent();

    }

    /**
     * Only the timer is stopped here; the receivers and the queue are handled in suspend and
     * cleanup.
     */
    @Override
    protected void teardown() {

        this.stopSessionKeyRenewalTimer();
    }
}
