/*
 * Signs a user in through the Google Play Services Google+ client, then trades the Google OAuth
 * access token for an identity login. login or restore sets the scopes and calls loginGoogle,
 * which builds and connects a PlusClient. onConnected then fetches a token on a background thread
 * and hands it to loginWithAccessToken, which stores it for makeOAuthCodeRequest to put into the
 * code-request URL. A recoverable connection failure either starts a resolution at once, when
 * m_loginRequested is set, or is kept in m_connectionResult for the next login call;
 * onActivityResult, registered in setup, reconnects or refetches the token after a resolution
 * succeeds and closes the login on cancel. The scopes and the last user info are persisted, so a
 * later session can log in again without a login call.
 */
package com.ea.nimble.identity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.ApplicationLifecycle;
import com.ea.nimble.Base;
import com.ea.nimble.HttpRequest;
import com.ea.nimble.IApplicationLifecycle;
import com.ea.nimble.IHttpRequest;
import com.ea.nimble.Log;
import com.ea.nimble.Persistence;
import com.ea.nimble.identity.NimbleIdentityError.NimbleIdentityErrorCode;
import com.ea.nimble.identity.NimbleIdentityLoginParams.GooglePlusLoginParams;
import com.ea.nimble.identity.NimbleIdentitySession.NimbleIdentitySessionState;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class AuthenticatorGooglePlus extends AuthenticatorBase implements IApplicationLifecycle.ActivityEventCallbacks, 
	GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener  {
	/**
	 * Distinct request codes let onActivityResult tell apart results of the three activities this
	 * class starts: sign-in resolution, the Play Services error dialog and token authorization.
	 * Results with any other code are ignored.
	 */
	private final static int REQUEST_CODE_SIGN_IN = 9000; 		
	private final static int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 9001;
	private final static int REQUEST_CODE_AUTHORIZE = 9002;
	/**
	 * Built anew on each loginGoogle call; getUserInfo and logout use it only while it reports
	 * connected.
	 */
	PlusClient m_plusClient;
	/**
	 * Scope strings, taken from GooglePlusLoginParams or restored from persistence; a non-null
	 * value lets a login with null params reuse them.
	 */
	ArrayList m_scopes;
	private String m_accessToken;
	/**
	 * A recoverable failure saved while no login was requested; the next loginGoogle call resolves
	 * it and then clears it.
	 */
	private ConnectionResult m_connectionResult;
	/**
	 * Set by login and cleared on connect success, on activity cancel or on a non-recoverable
	 * failure; onConnectionFailed reads it to choose between resolving now and deferring.
	 */
	private boolean m_loginRequested;
	
	private static final String LOGIN_CODEREQUEST_PARAM_STRING_CONNECT = "/connect/auth?mobile_login_type=mobile_game_google_plus&client_id=";
	private static final String LOGIN_CODEREQUEST_PARAM_STRING_LOGIN = "&response_type=code&gp_token=";
	private static final String PERSISTENCE_KEY_USER_INFO = "userInfo";
	private static final String PERSISTENCE_KEY_SCOPES = "scopes";

	@Override
	public String getAuthenticatorId() {
		final String AUTHENTICATOR_ID = "google+";
		return AUTHENTICATOR_ID;
	}

	/**
	 * Fills the TAG, AUTHENTICATOR_ID and SESSION_TYPE fields inherited from AuthenticatorBase;
	 * instances come only from initialize.
	 */
	private AuthenticatorGooglePlus(){
        TAG = "AuthenticatorGooglePlus";
        Log.Helper.LOGV(this,"Constructing...");
        
        AUTHENTICATOR_ID = "com.ea.nimble.identity.authenticator.google+";
        SESSION_TYPE = "NimbleIdentitySessionTypeGooglePlus";
        Log.Helper.LOGV(this,String.format(" Constructed with Authenticator ID: %s, Session Type: %s", AUTHENTICATOR_ID, SESSION_TYPE));
       
        m_loginRequested = false;

	}
	
	private void clearSavedUserInfo() {
		Log.Helper.LOGV(this, "Clear userinfo in Persistence");
		Persistence persistence = getPersistence();
		persistence.setValue(PERSISTENCE_KEY_USER_INFO, null);
		
	}
	
	/**
	 * Runs on a new thread because GoogleAuthUtil.getToken blocks on network access; every outcome
	 * is reported from that thread, either through loginWithAccessToken or closeLoginWithError.
	 */
	private void getGoogleAccessToken() {
		new Thread() {
		    @Override
		    public void run() {
		        StringBuilder scope = new StringBuilder("oauth2:");
		        
		        for (String s : (ArrayList<String>) m_scopes) {
		            scope.append(s).append(' ');
		        }
		        
		        // Drops the trailing space left by the loop: scopes [x, y] give "oauth2:x y " and
		        // then "oauth2:x y".
		        scope.setLength(scope.length() - 1);
		        
		        String accessToken = null;
		        
		        try {
		            accessToken = GoogleAuthUtil.getToken(ApplicationEnvironment.getComponent().getApplicationContext(), m_plusClient.getAccountName(), scope.toString());
		            
		            // Reached only when getToken returned a token, which then drives the identity
		            // login.
		            loginWithAccessToken(accessToken);
		        } catch(UserRecoverableAuthException e) {
		        	// Google needs user consent; that activity's result returns to
		        	// onActivityResult with REQUEST_CODE_AUTHORIZE, which on RESULT_OK calls this
		        	// method again.
		        	Activity activity = ApplicationEnvironment.getCurrentActivity();
		        	activity.startActivityForResult(e.getIntent(), REQUEST_CODE_AUTHORIZE);
		        } catch (IOException e) {
		            Log.Helper.LOGW(AuthenticatorGooglePlus.this, "Access token failed for error: " + e);
		            closeLoginWithError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_ERROR.intValue(), e.getMessage());
		        } catch (GoogleAuthException e) {
		        	Log.Helper.LOGW(AuthenticatorGooglePlus.this, "Access token failed for error: " + e);
		            closeLoginWithError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_ERROR.intValue(), e.getMessage());
		        }
		    }
		}.start();
	}
	
	/**
	 * Creates an instance and registers it with Base under the full AUTHENTICATOR_ID set in the
	 * constructor.
	 */
	private static void initialize() {
		AuthenticatorGooglePlus googleAuthenticator = new AuthenticatorGooglePlus();
		Base.registerComponent(googleAuthenticator, googleAuthenticator.AUTHENTICATOR_ID);	
	}
	

	/**
	 * This object serves as both connection and failure listener, so the asynchronous connect ends
	 * in onConnected or onConnectionFailed.
	 */
	private void loginGoogle() {
		PlusClient.Builder builder = new PlusClient.Builder(ApplicationEnvironment.getComponent().getApplicationContext(), this, this);
		
		// toArray(new String[0]) returns a String array sized to the list, as the builder needs.
		builder.setScopes((String[]) m_scopes.toArray(new String[0]));
		m_plusClient = builder.build();
		m_plusClient.connect();
	}
	
	/**
	 * Case order matters: a saved connection failure wins over any params; params must be
	 * GooglePlusLoginParams, whose scopes are persisted before connecting so restore can reuse
	 * them; null params fall back to m_scopes, and with neither the login is closed with an error.
	 */
	private void loginGoogle(NimbleIdentityLoginParams loginParams) {
		if(m_connectionResult != null)
		{
			resolveConnectionFailure(m_connectionResult);
			// Cleared so the same failure is not resolved twice; if resolving fails again,
			// onConnectionFailed can store a new one.
			m_connectionResult = null;
		}
		else if(loginParams != null)
		{
			if(loginParams instanceof NimbleIdentityLoginParams.GooglePlusLoginParams)
			{
				NimbleIdentityLoginParams.GooglePlusLoginParams gPlusLoginParams = (GooglePlusLoginParams) loginParams;
				getPersistence().setValue(PERSISTENCE_KEY_SCOPES, gPlusLoginParams.getScopes());
				m_scopes = gPlusLoginParams.getScopes();
				loginGoogle();
			}
			else
			{
	            closeLoginWithError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_INVALID_LOGINPARAMS.intValue(),
	                    "Login Error: login parameters is not of type GooglePlusLoginParams");
			}
		} 
		else if(m_scopes != null)
		{
			loginGoogle();
		}
		else
		{
            closeLoginWithError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_INVALID_LOGINPARAMS.intValue(),
                    "Cannot login because login parameters object is null");
		}
	}
	
	/**
	 * Called from the token thread; the token must be stored before loginOAuth runs so that
	 * makeOAuthCodeRequest reads the current value.
	 */
	final void loginWithAccessToken(String accessToken) {
		m_accessToken = accessToken;
		loginOAuth();
	}

	
	/**
	 * Tries three cases in turn: a resolution intent from the result, then a Play Services error
	 * dialog for user-recoverable codes, else only an error log.
	 */
	private void resolveConnectionFailure(ConnectionResult googlePlayConnectionResult)
	{
		if(googlePlayConnectionResult.hasResolution()) {
			try {
				// A successful resolution comes back through onActivityResult with
				// REQUEST_CODE_SIGN_IN, which reconnects.
				googlePlayConnectionResult.startResolutionForResult(ApplicationEnvironment.getCurrentActivity(), REQUEST_CODE_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				//Try again
				m_plusClient.connect();
			}
		} else if(GooglePlayServicesUtil.isUserRecoverableError(googlePlayConnectionResult.getErrorCode())) {
			// RESULT_OK from the dialog's activity arrives in onActivityResult as
			// REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES; dismissing the dialog closes the login here
			// instead.
			GooglePlayServicesUtil.getErrorDialog(googlePlayConnectionResult.getErrorCode(),	
					ApplicationEnvironment.getCurrentActivity(), 
					REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					Log.Helper.LOGD(this,"Connection failed: User cancelled Dialog");
					closeLoginWithError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_ERROR.intValue(), "User cancelled Dialog");
				}
				
			}).show();
		} else {
			// Logs only; no activity, dialog or callback follows from this case.
			Log.Helper.LOGE(this, "resolveConnectionFailure called with non-recoverable result");
		}
	}
	
	/**
	 * Returns null when nothing is stored, or when reading or the cast throws, after logging.
	 */
	private NimbleIdentityUserInfo retrieveUserInfoFromPersistence() {
    	NimbleIdentityUserInfo userInfo = null;
    	Persistence persistence = getPersistence();
    	try {
    		Log.Helper.LOGD(this, "Attempt to retrieve userinfo from persistence");
    		userInfo = (NimbleIdentityUserInfo) persistence.getValue(PERSISTENCE_KEY_USER_INFO);
    	} catch (Exception e) {
    		Log.Helper.LOGE(this, "Error reading userinfo from persistence");
    	}
    	return userInfo;
	}
	
	private void saveUserInfoInPersistence(NimbleIdentityUserInfo userInfo) {
		Log.Helper.LOGV(this, "Save userinfo in Persistence");
		Persistence persistence = getPersistence();
		persistence.setValue(PERSISTENCE_KEY_USER_INFO, userInfo);
		
	}


	@Override
	public NimbleIdentityUserInfo getUserInfo() {
		// When connected, fresh Person data overwrites userInformation and is cached. When not
		// connected, the cached copy replaces it, or an empty one if none is cached.
		if(m_plusClient != null && m_plusClient.isConnected()){
			Person plusUserInfo = m_plusClient.getCurrentPerson();
			if (plusUserInfo!= null) {
	    	    synchronized(this){
	    	    	userInformation.setEmail(m_plusClient.getAccountName());
	    			userInformation.setUserName(m_plusClient.getAccountName());

	    			if(plusUserInfo.hasName())
	    			{

	    				Person.Name plusName = plusUserInfo.getName();

	    				if (plusName.hasGivenName()) {
	    					userInformation.setfName(plusName.getGivenName());
	    				}

	    				if (plusName.hasFamilyName()) {
	    					userInformation.setlName(plusName.getFamilyName());
	    				}
	    			}

	    			if(plusUserInfo.hasBirthday())
	    			{
	    				userInformation.setDateOfBirth(plusUserInfo.getBirthday());
	    			}

	    			if(plusUserInfo.hasDisplayName())
	    			{
	    				userInformation.setDisplayName(plusUserInfo.getDisplayName());
	    			}
	    			
	    			if(plusUserInfo.hasImage() && plusUserInfo.getImage().hasUrl())
	    			{
	    				userInformation.setAvatarUri(plusUserInfo.getImage().getUrl());
	    			}

	    			// The nucleus id is copied only from a non-empty pid; otherwise any earlier
	    			// value in userInformation stays.
	    			NimbleIdentityPidInfo pidInfo = this.getNimbleIdentityPidInfo();
	    			if(pidInfo!=null && pidInfo.getPid() !=null && pidInfo.getPid().length() > 0){
	    				userInformation.setNucleusId(pidInfo.getPid());
	    			}
	    	    	saveUserInfoInPersistence(userInformation);
	    	    }
			} else {
				// Probably missing GMS client id in console
				Log.Helper.LOGE(this, "Couldn't get Google+ user info. Make sure the Client ID is correctly set up in the Google Developer Console with the app package and certificate fingerprint.");
			}
		} else {
			Log.Helper.LOGES(TAG,"PlusClient is not connected, retrieve cached userinfo");
			synchronized(this){
				NimbleIdentityUserInfo cachedUserInfo = retrieveUserInfoFromPersistence();
				// An empty object is used when nothing is cached, so this branch never leaves
				// userInformation null.
				this.userInformation= (cachedUserInfo != null) ? cachedUserInfo : new NimbleIdentityUserInfo();
			}
		}
		
		return getNimbleIdentityUserInfo();
	}
	

	/* 
	 *  login requires GooglePlusLoginParams carrying the scopes to request,
	 *  unless scopes were already restored from persistence.
	 */
	@Override
	public void login(NimbleIdentityLoginParams loginParams, INimbleIdentityAuthenticatorCallback callback) {
		Log.Helper.LOGV(this,"Login API called, check for conditions");
		// When already logged in, no connection is made and a non-null callback gets the
		// session-already-open error.
		if (!isAlreadyLoggedIn()) {
			// Kept before connecting because the outcome arrives later through the connection and
			// activity callbacks.
			loginCallback = callback;
			
			getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateLoggingIn);
				
			//The user asked to log in, so connection failures are resolved right away
			m_loginRequested = true;	
			
			loginGoogle(loginParams);

		} else if (callback != null) {
			callback.onComplete(this, NimbleIdentityErrorFactory.makeSessionAlreadyOpenError());
		}
	}

	@Override
	public void logout() {
		Log.Helper.LOGV(this,"Logout API called");
		// The base logout runs first, then the cached user info is cleared; access is revoked only
		// when the client is connected.
		super.logout();
		clearSavedUserInfo();
		if (m_plusClient != null && m_plusClient.isConnected()) {
			m_plusClient.clearDefaultAccount();
	        m_plusClient.revokeAccessAndDisconnect(new PlusClient.OnAccessRevokedListener() {
	                public void onAccessRevoked(ConnectionResult status) {
	                	// On a failed revoke the client is still disconnected.
	                	if(!status.isSuccess())
	                	{
	                		m_plusClient.disconnect();
	                	}
	                }
	        });
		}
	}

	@Override
	protected HttpRequest makeOAuthCodeRequest() {
		
		HttpRequest request = null;
		// A null or empty identity URL yields a null request; a malformed assembled URL also
		// yields null after printing the stack trace.
		String identityUrl = NimbleIdentityRequestFactory.getIdentityConnectUrlFromSynergy();
		if (identityUrl != null && identityUrl.length() > 0) {
			
			String clientId = NimbleIdentityConfig.getClientId();
			StringBuilder stringBuilder =  new StringBuilder();
			stringBuilder.append(identityUrl)
			.append(LOGIN_CODEREQUEST_PARAM_STRING_CONNECT)
			.append(clientId)
			.append(LOGIN_CODEREQUEST_PARAM_STRING_LOGIN)
			.append(m_accessToken);
			
			try {
				request = new HttpRequest(new URL(stringBuilder.toString())); // make the http request
				request.method = IHttpRequest.Method.GET;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return request;		
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int responseCode, Intent intent) {
		// Other request codes belong to other components and are ignored; result codes other than
		// OK and CANCELED do nothing either.
		if(requestCode == REQUEST_CODE_SIGN_IN || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES || requestCode == REQUEST_CODE_AUTHORIZE) {
			if (responseCode == Activity.RESULT_OK){
				if(requestCode == REQUEST_CODE_SIGN_IN || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
					/* There was a resolution to the error, try again */
					m_plusClient.connect();
				} else if(requestCode == REQUEST_CODE_AUTHORIZE) {
					getGoogleAccessToken();
				}
			} else if(responseCode == Activity.RESULT_CANCELED) {
				Log.Helper.LOGD(this,"Connection failed: User cancelled Activity");
				// Cleared so that later failures during an automatic connect are deferred rather
				// than shown to the user.
				m_loginRequested = false;
				closeLoginWithError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_ERROR.intValue(), "User cancelled Activity");
			}
		}
	}	
	
	@Override
	public void onWindowFocusChanged(boolean isFocused) {
	}

	/**
	 * Always reports the back press as handled.
	 */
	@Override
	public boolean onBackPressed() {
	    boolean handled = true;

	    return handled;
	}

	
	@Override
	protected void setup() {
        super.setup();
        // Registering here is what lets onActivityResult receive the results of the resolution and
        // consent activities.
        ApplicationLifecycle.getComponent().registerActivityEventCallbacks(this);
	}
	
	
	@Override
	public void onConnected(Bundle arg0) {
		Log.Helper.LOGD(this,"Connection succeeded");
		
		// Cleared before the token fetch, so a later failure on this client is deferred instead of
		// prompting the user.
		m_loginRequested = false;
		//Google+ connected, now ask google for access to our app
		getGoogleAccessToken();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Recoverable failures are resolved now if a login was requested; otherwise they are saved
		// and the login is closed with the Play Services error string. Non-recoverable failures
		// end the login attempt.
		int googlePlayConnectionErrorCode = result.getErrorCode();
		//Either a resolution can be attempted now, or it is kept for the next login call
		if(result.hasResolution() || GooglePlayServicesUtil.isUserRecoverableError(googlePlayConnectionErrorCode)) {
			/* if m_loginRequested is true the user wanted to log in right away,
			   otherwise the failure is resolved on the next login call
			*/
			if(m_loginRequested)
				resolveConnectionFailure(result);
			else
			{
				//Resolution will be attempted on the next login call
				m_connectionResult = result;
				//Notify the login callback of the failure
				closeLoginWithError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_ERROR.intValue(), GooglePlayServicesUtil.getErrorString(googlePlayConnectionErrorCode));
			}
			
		} 
		else
		{
			/* This is an non-recoverable error, so we give up on Google Play Services login */
			Log.Helper.LOGD(this,"Google Plus connection failed: " + result);
			// Cleared so no resolution is attempted for this attempt.
			m_loginRequested = false;
			closeLoginWithError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_ERROR.intValue(), GooglePlayServicesUtil.getErrorString(googlePlayConnectionErrorCode));
			
		}
	}

	@Override
	public void onDisconnected() {
		Log.Helper.LOGD(this,"Disconnected");
	}
	
	
	/**
	 * At the beginning of the next session, reload the previous scopes if any so that a user can automatically login without a Login call
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void restore() {
		super.restore();
		
		Persistence persistence = getPersistence();
        // Unchecked cast of the value saved by loginGoogle(params); null means no earlier login,
        // so nothing is restored.
        ArrayList lastUsedScopes = (ArrayList) persistence.getValue(PERSISTENCE_KEY_SCOPES);
        if(lastUsedScopes != null)
        {
        	//Use them to login
			m_scopes = lastUsedScopes;
			// False makes connection failures during this automatic login get saved for the next
			// login call instead of opening dialogs.
			m_loginRequested =  false;
			getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateLoggingIn);

        	// Replaces any earlier callback with one that only logs the outcome of the automatic
        	// login.
        	loginCallback = new INimbleIdentityAuthenticatorCallback() {
					@Override
					public void onComplete(INimbleIdentityAuthenticator authenticator, com.ea.nimble.Error error) {
						if(error == null)
		                	Log.Helper.LOGD(AuthenticatorGooglePlus.this,"Auto-Login for GooglePlus successful");
		                else
		                	Log.Helper.LOGE(AuthenticatorGooglePlus.this,"Auto-Login for GooglePlus failed with error: %s", error.getMessage());	
					}

				};
        	
				// Null params make loginGoogle resolve a pending failure if one exists, or else
				// connect with the restored m_scopes.
				loginGoogle(null);
				
        }
	}
}
