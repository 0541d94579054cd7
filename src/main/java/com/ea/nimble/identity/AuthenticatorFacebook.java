/*
 * Logs a user in through Facebook and passes the resulting Facebook access token to the identity
 * server to get an OAuth code. The public login checks the session, stores the callback and marks
 * the session as logging in. It then calls loginFacebook, which either takes a supplied token or
 * asks the Facebook component to obtain one with the requested permissions. Both paths end in
 * loginWithFbAccessToken, which stores the token in a field for makeOAuthCodeRequest to put into
 * the GET request. getUserInfo fills the shared user info from the Facebook graph or falls back to
 * a copy persisted under "user_info", which logout clears.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Base;
import com.ea.nimble.Facebook;
import com.ea.nimble.HttpRequest;
import com.ea.nimble.IFacebook;
import com.ea.nimble.IHttpRequest;
import com.ea.nimble.Log;
import com.ea.nimble.Persistence;
import com.ea.nimble.Utility;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AuthenticatorFacebook extends AuthenticatorBase {

    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------
    private static final String FB_LOGIN_CODEREQUEST_PARAM_STRING_CONNECT = "/connect/auth?mobile_login_type=mobile_game_facebook&client_id=";
    /**
     * The two fragments are joined around the client ID in makeOAuthCodeRequest, so CONNECT must
     * come first, followed by the client ID, then LOGIN, then the token.
     */
    private static final String FB_LOGIN_CODEREQUEST_PARAM_STRING_LOGIN = "&response_type=code&display=mobilegame/login&fb_token=";


    /**
     * Set only by loginWithFbAccessToken and read by makeOAuthCodeRequest, so a code request built
     * before any login carries the text "null" as the token; nothing in this class resets it.
     */
    private String facebookAccessToken = null;

    // ------------------------------------------------------------------------
    // Construction / Initialize
    // ------------------------------------------------------------------------

    private AuthenticatorFacebook() {
        // TAG is assigned first because every log call below, including the one in this
        // constructor, uses it.
        TAG = "AuthenticatorFacebook";
        Log.Helper.LOGVS(TAG,"Constructing...");
        AUTHENTICATOR_ID = "com.ea.nimble.identity.authenticator.facebook";
        SESSION_TYPE = "NimbleIdentitySessionTypeFacebook";
        Log.Helper.LOGVS(TAG, String.format(" Constructed with Authenticator ID: %s, Session Type: %s", AUTHENTICATOR_ID, SESSION_TYPE));
    }
    /**
     * Builds the single instance and registers it with Base under AUTHENTICATOR_ID, which the
     * constructor has already set by the time the registration call runs.
     */
    private static void initialize(){
        Log.Helper.LOGVS("AuthenticatorFacebook", "Initializing...");
        AuthenticatorFacebook instance = new AuthenticatorFacebook();
        Base.registerComponent(instance, instance.AUTHENTICATOR_ID);
    }

    // ------------------------------------------------------------------------
    // Login methods
    // ------------------------------------------------------------------------

    /**
     * Login using Facebook
     * @param loginParams FacebookLoginParams
     */
    private void loginFacebook(NimbleIdentityLoginParams loginParams){
        Log.Helper.LOGVS(TAG, "Internal login method - loginFacebook");

        // A null parameter object ends the login at once with INVALID_LOGINPARAMS, and Facebook is
        // never contacted.
        if ( loginParams == null ){
            closeLoginWithError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_INVALID_LOGINPARAMS.intValue(),
                    "Cannot login because login parameters object is null");
            return;
        }

        // Parameter types are checked in order: a ready-made access token wins, client permissions
        // come next, and anything else falls through to the error at the end.
        if (loginParams instanceof NimbleIdentityLoginParams.FacebookAccessTokenLoginParams) {
            NimbleIdentityLoginParams.FacebookAccessTokenLoginParams fbAccessTokenLoginParams = (NimbleIdentityLoginParams.FacebookAccessTokenLoginParams) loginParams;
            // we got an access token, just use it
            String accessToken = fbAccessTokenLoginParams.getFacebookAccessToken();
            // A null or zero-length token is rejected here rather than being sent to the server as
            // an empty fb_token value.
            if ( accessToken == null || accessToken.length() <= 0 ){
                closeLoginWithError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_INVALID_LOGINPARAMS.intValue(),
                        "Login Error: login parameters are empty");
                return;
            }
            Log.Helper.LOGDS(TAG, "Facebook access token is provided - proceed with login");
            loginWithFbAccessToken(accessToken);
            return;
        }

        if ( loginParams instanceof NimbleIdentityLoginParams.FacebookClientLoginParams) {
            NimbleIdentityLoginParams.FacebookClientLoginParams facebookClientLoginParams = (NimbleIdentityLoginParams.FacebookClientLoginParams) loginParams;
            //we need to ask Nimble Facebook to get us an access token
            List<String> fbLoginPermissions = facebookClientLoginParams.getFacebookPermissions();
            Log.Helper.LOGDS(TAG, "Facebook permissions are provided - use Nimble Facebook to get access token");
            // The Facebook login is asynchronous: loginFacebook returns straight after this call,
            // and the identity login continues or closes only when the callback runs.
            Facebook.getComponent().login(fbLoginPermissions, new IFacebook.FacebookCallback() {
                @Override
                public void callback(IFacebook iFacebook, boolean fbLoginSuccessful, Exception loginError) {
                    Log.Helper.LOGDS(TAG, "Nimble Facebook login response received");
                    if (fbLoginSuccessful) {
                        // access token was obtained by Nimble Facebook, continue logging into Nimble Identity with this token
                        Log.Helper.LOGDS(TAG, "Nimble Facebook login was successful = proceed with authenticator login");
                        String accessToken = iFacebook.getAccessToken();
                        loginWithFbAccessToken(accessToken);
                        return;
                    }
                    // failed to get Facebook access token
                    if (loginError == null) {
                        // A failure reported without an exception still closes the login, with a
                        // fixed message in place of an exception text.
                        String message = "Facebook client login failed with generic error";
                        Log.Helper.LOGES(TAG, message);
                        closeLoginWithError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_FACEBOOK_LOGIN_ERROR.intValue(),
                                message);
                        return;
                    }
                    // When an exception is given, its message is both logged and passed on as the
                    // error text of the closed login.
                    String logMessage = String.format("Facebook login failed. Error Message: %s", loginError.getMessage());
                    Log.Helper.LOGES(TAG, logMessage);
                    closeLoginWithError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_FACEBOOK_LOGIN_ERROR.intValue(),
                            loginError.getMessage());
                }
            });
            return;
        }

        // Reached only by parameter subtypes other than the two Facebook ones handled above.
        closeLoginWithError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_INVALID_LOGINPARAMS.intValue(),"Login Error: login parameters is not of type FacebookLoginParams");
    }

    /*package*/final void loginWithFbAccessToken(String facebookAccessToken) {
        Log.Helper.LOGDS(TAG,"Attempting login with Facebook access token");
        // The token is stored before loginOAuth starts, so that the code request built for it sees
        // this token and not one from an earlier login.
        this.facebookAccessToken = facebookAccessToken;
        loginOAuth();
    }

    // ------------------------------------------------------------------------
    // Overridden methods
    // ------------------------------------------------------------------------

    @Override
    public String getAuthenticatorId() {
        // This short identifier, not AUTHENTICATOR_ID, is what the user-info broadcast carries as
        // authenticatorId.
        return "facebook";
    }

    /*
       Get the user information from the platform API
     */
    @Override
    public NimbleIdentityUserInfo getUserInfo() {
        Map<String,Object> graphUser = Facebook.getComponent().getGraphUser();
        // Only a non-empty graph replaces the user info; otherwise the cached copy is loaded,
        // or an empty user info if nothing was saved or the read failed.
        if ( graphUser != null && graphUser.size()>0 ){
            Log.Helper.LOGVS(TAG, "User graph obtained from Facebook");
            // Locking on this keeps the field updates and the persistence save together, so a
            // concurrent reader under the same lock never sees a half-filled record.
            synchronized (this) {
                //fill in the structure
                userInformation.setfName(graphUser.get("first_name").toString());
                userInformation.setlName(graphUser.get("last_name").toString());
                userInformation.setDateOfBirth(graphUser.get("birthday").toString());
                userInformation.setDisplayName(graphUser.get("name").toString());
                userInformation.setUserName(graphUser.get("username").toString());
                userInformation.setEmail(graphUser.get("email").toString());
                userInformation.setAvatarUri(graphUser.get("avatar").toString());
                // The Nucleus ID is copied only when a non-empty PID exists; otherwise the
                // previously held value stays.
                NimbleIdentityPidInfo pidInfo = getNimbleIdentityPidInfo();
                if ( pidInfo!=null && pidInfo.getPid()!=null && pidInfo.getPid().length()>0 ) {
                    userInformation.setNucleusId(pidInfo.getPid());
                }
                saveUserInfoInPersistence(userInformation);
            }
        } else {
            Log.Helper.LOGES(TAG,"GraphUser from Facebook is null, retrieve cached userinfo");
            synchronized (this) {
                NimbleIdentityUserInfo cachedUserInfo = retrieveUserInfoFromPersistence();
                // When nothing was saved or the read failed, the user info becomes a fresh empty
                // object rather than null.
                userInformation = (cachedUserInfo != null) ? cachedUserInfo : new NimbleIdentityUserInfo();
            }
        }
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("authenticatorId", getAuthenticatorId());
        // The update broadcast is sent from both branches, so listeners are told even when only
        // cached or empty data was loaded.
        Utility.sendBroadcast("nimble.notification.identity.authenticator.user.info.update", args);
        return getNimbleIdentityUserInfo();
    }

    /*
       Login method overload for Facebook
     */
    @Override
    public void login(NimbleIdentityLoginParams loginParams, INimbleIdentityAuthenticatorCallback callback) {
        //callback is ok to be null
        Log.Helper.LOGVS(TAG,"Login API called, check for conditions");
        // A missing conductor is only logged; the login below proceeds regardless.
        AuthenticationConductor conductor = NimbleIdentityImpl.getImplComponent().getAuthenticationConductor();
        if (conductor == null) {
            Log.Helper.LOGW(this, "Error - no conductor. Skipping login");
        }
        // When a session is already open, the session state is left unchanged and a non-null
        // callback receives a session-already-open error.
        if (!isAlreadyLoggedIn()) {
            //store the callback for later
            loginCallback = callback;
            // update session state when we start logging in
            getActiveSession().setState(NimbleIdentitySession.NimbleIdentitySessionState.NimbleIdentitySessionStateLoggingIn);
            loginFacebook(loginParams); //login begins here, start with Nimble Facebook if necessary
        } else {
            //else we are already logged in, call the callback and exit with error code
            if (callback != null) {
                callback.onComplete(this, NimbleIdentityErrorFactory.makeSessionAlreadyOpenError());
            }
        }
    }

    @Override
    public void logout() {
        Log.Helper.LOGVS(TAG,"Logout API called");
        // The base logout runs first, then the persisted user info is cleared so a later
        // getUserInfo cannot reload it, and last the Facebook component logs out.
        super.logout();
        clearSavedUserInfo();
        Facebook.getComponent().logout();
    }

    @Override
    protected HttpRequest makeOAuthCodeRequest() {
        HttpRequest codeRequest = null;
        // With no identity server URL, the method returns null and no request is built.
        String identityServerUrl = NimbleIdentityRequestFactory.getIdentityConnectUrlFromSynergy();
        if (identityServerUrl!=null && identityServerUrl.length()>0) {
            String clientId = NimbleIdentityConfig.getClientId();
            String redirectUri = NimbleIdentityConfig.getRedirectUri();
            // A missing or empty configured redirect URI is replaced with BACKUP_REDIRECT_URI.
            if ( redirectUri==null || redirectUri.length()<=0) {
                redirectUri = BACKUP_REDIRECT_URI;
            }

            StringBuilder buf = new StringBuilder();
            // For server S, client C, token T and redirect R, this yields
            // S/connect/auth?mobile_login_type=mobile_game_facebook&client_id=C&response_type=code&display=mobilegame/login&fb_token=T&redirect_uri=R,
            // with each value inserted as-is and not URL-encoded.
            buf.append(identityServerUrl)
                    .append(FB_LOGIN_CODEREQUEST_PARAM_STRING_CONNECT)
                    .append(clientId)
                    .append(FB_LOGIN_CODEREQUEST_PARAM_STRING_LOGIN)
                    .append(facebookAccessToken)
                    .append("&redirect_uri=").append(redirectUri);
            try {
                codeRequest = new HttpRequest(new URL(buf.toString()));
                codeRequest.method = IHttpRequest.Method.GET;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return codeRequest;
    }

    @Override
    public void requestIdentityForFriends(ArrayList<String> nucleusIds, INimbleIdentityAuthenticator.NimbleIdentityFriendsIdentityCallback callback) {

        // hardcoded platform name to make the request specific to Facebook
        requestIdentityForFriends("mobile_facebook", nucleusIds, callback);
    }

    protected NimbleIdentityUserInfo retrieveUserInfoFromPersistence(){
        NimbleIdentityUserInfo userInfo = null;
        Persistence savedData = getPersistence();

        try {
            Log.Helper.LOGDS(TAG,"Attempt to retrieve userinfo from persistence");
            // Any exception, including a failed cast of the stored value, is logged and results in
            // null, which getUserInfo treats as having no cache.
            userInfo = (NimbleIdentityUserInfo) savedData.getValue("user_info");
        }catch (Exception e){
            Log.Helper.LOGES(TAG,"Error reading userinfo from persistence");
        }
        return userInfo;
    }

    protected void saveUserInfoInPersistence(NimbleIdentityUserInfo userInfo){
        Log.Helper.LOGVS(TAG,"Save userinfo in Persistence");
        // The value is stored under the same "user_info" key that retrieveUserInfoFromPersistence
        // reads.
        getPersistence().setValue("user_info", userInfo);
    }

    protected void clearSavedUserInfo(){
        Log.Helper.LOGVS(TAG,"Clear userinfo in Persistence");
        // Storing null here makes the next retrieve return null, so getUserInfo falls back to an
        // empty user info.
        getPersistence().setValue("user_info", null);
    }

}
