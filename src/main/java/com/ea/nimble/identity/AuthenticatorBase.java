/*
 * Logs a user in through an OAuth code flow, keeps the resulting tokens in memory and in a
 * per-authenticator persistence store, and uses them to fetch PID and persona data. Login runs
 * loginOAuth, which sends the subclass's code request, reads the code from the redirect Location
 * header and passes it to exchangeToken; onExchangeCodeToTokenComplete then stores the token and
 * calls finishLogin, which opens the session, fires the pending login callback and fetches PID
 * info. Every data fetch first runs environmentCheck and then requestRefreshToken, which calls the
 * server only when the access token is expired or a refresh is forced, and lets only one refresh
 * request be in flight through tokenRefreshing. restore and resume register broadcast receivers
 * and rebuild the token and session from persistence; suspend unregisters them and cancels the
 * auto-refresh timer. The session state from getActiveSession gates token refresh and decides what
 * getState reports.
 */
package com.ea.nimble.identity;

import static com.ea.nimble.Log.Helper.LOGD;
import static com.ea.nimble.Log.Helper.LOGDS;
import static com.ea.nimble.Log.Helper.LOGES;
import static com.ea.nimble.Log.Helper.LOGI;
import static com.ea.nimble.Log.Helper.LOGVS;
import static com.ea.nimble.Log.Helper.LOGW;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ea.nimble.Component;
import com.ea.nimble.Error;
import com.ea.nimble.HttpRequest;
import com.ea.nimble.IHttpRequest;
import com.ea.nimble.IHttpRequest.Method;
import com.ea.nimble.IHttpResponse;
import com.ea.nimble.LogSource;
import com.ea.nimble.Network;
import com.ea.nimble.NetworkCallback;
import com.ea.nimble.Persistence;
import com.ea.nimble.Persistence.Storage;
import com.ea.nimble.PersistenceService;
import com.ea.nimble.SynergyEnvironment;
import com.ea.nimble.Timer;
import com.ea.nimble.Utility;
import com.ea.nimble.identity.NimbleIdentitySession.NimbleIdentitySessionState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuthenticatorBase extends Component implements LogSource, INimbleIdentityAuthenticator {

    // Used to map this authenticator to its persistence data
    protected String AUTHENTICATOR_ID;
    /**
     * Passed to the session when getActiveSession first creates it, saved next to the token after
     * a code exchange, and compared case-insensitively against the stored value in
     * restoreAuthenticator.
     */
    protected String SESSION_TYPE;

    protected String BACKUP_REDIRECT_URI = "nucleus:rest";

    /**
     * Current token, or null when not authenticated. Writes go through setNimbleIdentityToken,
     * which keeps the newer token by cTime, and nullNimbleIdentityToken, which clears it; most
     * request paths read the access token from here after a refresh check.
     */
    protected NimbleIdentityToken nimbleIdentityToken;
    /**
     * Guards the refresh request: requestRefreshToken claims it with compareAndSet and releases it
     * when the response arrives or the request cannot be built. While it is set, other refresh
     * attempts fail at once with a token-refreshing error instead of waiting.
     */
    protected AtomicBoolean tokenRefreshing = new AtomicBoolean(false);
    /**
     * Cached PID info; filled by fetchPidInfo or loadPidInfo, saved by savePidInfo, and cleared by
     * clearPersistence.
     */
    protected NimbleIdentityPidInfo pidInformation;

    /**
     * Created lazily by getActiveSession; every state check and state change in this class goes
     * through that getter.
     */
    protected NimbleIdentitySession session;
    /**
     * Replaced as a whole by setNimbleIdentityPersonas and emptied by clearPersonaArray;
     * getPersonasInternal treats an empty list as nothing fetched yet.
     */
    protected ArrayList<NimbleIdentityPersona> pidPersonas = new ArrayList<NimbleIdentityPersona>();
    /**
     * Used as the tag for the static log helpers and returned as the log source title.
     */
    protected String TAG = "AuthenticatorBase";

    /**
     * Display and user names are copied into this object from the first persona each time
     * setNimbleIdentityPersonas receives a non-empty list.
     */
    protected NimbleIdentityUserInfo userInformation = new NimbleIdentityUserInfo();

    /**
     * A non-null receiver means it is registered; restore and resume create and register only the
     * null ones, so repeated calls do not register twice, and suspend sets them back to null.
     */
    protected BroadcastReceiver networkChangeReceiver = null;
    protected BroadcastReceiver synergyEnvironmentUpdateReceiver = null;
    protected BroadcastReceiver autoRefreshChangeReceiver = null;
    protected BroadcastReceiver conductorChangedReceiver = null;
    /**
     * Set to now after a code exchange or refresh, to the token's cTime on restore, and to null by
     * clearPersistence.
     */
    protected Date tokenCreateTime;

    /// load persistence suffix
    public static final String NIMBLE_IDENTITY_PERSISTENCE_SESSION_TYPE_SUFFIX = "nimble_identity_session_type";
    /**
     * Key names inside the per-authenticator store; since getPersistence picks the store by
     * AUTHENTICATOR_ID, different authenticators can share these names without overwriting each
     * other.
     */
    public static final String NIMBLE_IDENTITY_PERSISTENCE_TOKEN_SUFFIX = "nimble_identity_access_token";

    /**
     * Pending login callback; invokeLoginCallback calls it at most once and then clears it, so
     * later successes or failures do not reach it.
     */
    protected INimbleIdentityAuthenticatorCallback loginCallback = null;

    /**
     * Created on first use by resetRefreshTimer and kept afterwards; cancelTimer stops it without
     * discarding it.
     */
    protected Timer refreshTimer = null;

    // Broadcast authenticator-specific PID/Persona Information updates
    final void broadcastPidUpdate(String status, Error error) {
        // Payload carries the status, this authenticator's id and the error, which may be null on
        // success.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("status", status);
        params.put("authenticatorId", getAuthenticatorId());
        params.put("error_object", error);

        // Copies the conductor's PID map with the HashMap copy constructor, so receivers get a
        // snapshot that later changes to the conductor's map do not alter.
        HashMap pidMap = new HashMap(NimbleIdentityImpl.getImplComponent().getPidMap());
        params.put("anonymous", pidMap);

        // The same params object goes out under both notification names, so listeners of either
        // one get an identical payload.
        Utility.sendBroadcastSerializable("nimble.notification.identity.authenticator.pid.info.update",
                params);

        // Also broadcast under the persona information notification name
        Utility.sendBroadcastSerializable("nimble.notification.identity.authenticator.persona.info.update",
                params);
    }

    /**
     * Any network status broadcast lands here, but only a status of OK reruns restore; restore
     * skips re-registering receivers that already exist and goes straight to restoreAuthenticator.
     */
    private BroadcastReceiver createNetworkChangeReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Other statuses are ignored; the session state set by environmentCheck stays as
                // it is until the network comes back.
                if (Network.getComponent().getStatus() == Network.Status.OK) {
                    // Network available again, trigger restore sequence and check State
                    AuthenticatorBase.this.restore();
                }
            }
        };
    }

    /**
     * The receiver reads the current flag from the component rather than from the intent, so the
     * timer always follows the latest flag value.
     */
    private BroadcastReceiver createNimbleIdentityAutoRefreshChangeReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When the flag turns on, scheduleTimer still declines to schedule if there is no
                // token or no expiresIn value.
                if (NimbleIdentity.getComponent().getAutoRefreshFlag()) {
                    scheduleTimer();
                } else {
                    cancelTimer();
                }
            }
        };
    }

    /**
     * New environment data may change the identity server URLs, so PID and persona info are
     * fetched again; fetchAuthenticatorInformation does nothing without a token.
     */
    private BroadcastReceiver createSynergyEnvironmentUpdateReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fetchAuthenticatorInformation();
            }
        };
    }

    /**
     * Called by restoreAuthenticator after a stored token has been loaded. It assigns the field
     * directly rather than through the synchronized setter and leaves it null when nothing was
     * stored.
     */
    private void loadPidInfo() {
        // Attempt to load any existing Identity information that we might have in persistence
        Persistence pm = getPersistence();
        if (pm != null) {
            // Replaces any in-memory PID info with the stored value, including replacing it with
            // null when the store holds none.
            pidInformation = (NimbleIdentityPidInfo) pm.getValue("pidInfo");
            if (pidInformation != null) {
                // The broadcast is sent only when stored info was found, so listeners are not told
                // about an empty restore.
                LOGD(this, "Restored existing pidInfo (pid = " + pidInformation.getPid() + ") for " +
                        getAuthenticatorId() + " authenticator from persistence.");

                // Notify about new PID Information
                broadcastPidUpdate("success", null);
            }
        }
    }

    /**
     * Does nothing when there is no store or no PID info; called after every successful PID fetch
     * and on each getPidInfo call that finds cached info.
     */
    private void savePidInfo() {
        // Attempt to save the current Identity information to persistence
        Persistence pm = getPersistence();
        if (pm != null && pidInformation != null) {
            // Stored under the key pidInfo, the same key loadPidInfo reads.
            pm.setValue("pidInfo", pidInformation);
            LOGD(this, "Saved current pidInfo (pid = " + pidInformation.getPid() + ") for " +
                    getAuthenticatorId() + " authenticator to persistence.");
        }
    }

    /**
     * Default implementation for automatically logging in does nothing.
     */
    void autoLogin() {
    }

    /**
     * Only cancels; the Timer object is kept so a later resetRefreshTimer reuses it instead of
     * creating another.
     */
    synchronized void cancelTimer() {
        LOGDS(TAG, "Cancel the Auto Refresh timer");
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    protected void clearPersistence(NimbleIdentitySessionState state) {
        // The persisted entries are removed before memory is cleared; with no stored session type,
        // restoreAuthenticator then treats the store as empty and only tries autoLogin.
        LOGDS(TAG, "Clearing cached data");

        // Clear the persistence data
        String tokenKey = getPersistenceTokenKey();
        String sessionKey = getPersistenceSessionTypeKey();

        Persistence pm = getPersistence();
        // Setting both keys to null is how the store is emptied; restoreAuthenticator checks for a
        // non-null String session type and a HashMap token.
        pm.setValue(tokenKey, null);
        pm.setValue(sessionKey, null);
        tokenCreateTime = null;

        // Now clear the token and identity info memory
        nullNimbleIdentityToken();
        // The caller picks the resulting state, for example closed or expired, which getState then
        // maps to an authentication state.
        getActiveSession().setState(state);
        setNimbleIdentityPidInfo(null);
        clearPersonaArray();
        // Sent as success so listeners learn that PID and persona data are now empty.
        broadcastPidUpdate("success", null);
    }

    /**
     * Synchronized like the persona getter and setter so clearing does not race with a list
     * replacement.
     */
    protected synchronized void clearPersonaArray() {
        if (pidPersonas != null) {
            pidPersonas.clear();
        }
    }

    /**
     * Error handling wrapper for API functions
     */
    protected void closeLoginWithError(int errorCode, String message) {
        // Logs the message, wraps it in a generic server error with the given code, marks the
        // session as login-failed with that error, and fires the pending login callback once.
        LOGES(TAG, message);

        NimbleIdentityError error = NimbleIdentityErrorFactory.makeGenericServerError(errorCode, message);

        getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateClosedLoginFailed, error);

        invokeLoginCallback(error);
    }

    /**
     * Error handling wrapper for API functions
     */
    protected void closeLoginWithError(Error error) {
        // A null error does nothing at all: no state change and no callback.
        if (error != null) {
            LOGES(TAG, error.getMessage());

            getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateClosedLoginFailed, error);

            invokeLoginCallback(error);
        }
    }

    /**
     * In some cases after authentication we need to perform extra steps in order to finish connecting the account.
     * Base class does nothing. Authenticators that support account migration should override this.
     *
     */
    protected void completeMigration() {
        // Called by finishLogin once the PID fetch has finished, whatever its result.
        LOGI(this, "Complete migration in base class doesn't do anything. Authenticators that support account migration");
    }

    /**
     * This method performs the authenticator-specific Environment checks. Authenticators
     * like OriginAuthenticator requires environment data for successful execution of some Requests
     * Any such authenticator specific environment related checks may be performed here.
     *
     * @return error object  if not successful else returns null
     */
    protected Error environmentCheck() {
        // The network is checked first and the environment data second, so the first failure found
        // is the one returned; null means both are ready.
        LOGVS(TAG, "Environment Check -->");
        Error error = null;

        // Check if NimbleNetwork connection is available
        if (Network.getComponent().getStatus() != Network.Status.OK) {
            // Network connection not available so this is going to be a failure
            LOGDS(TAG, "Environment Check - Network unavailable");

            // Only the network failure changes the session state here, and only from open or
            // logging in to closed; callers such as fetchPersonas then overwrite it with
            // login-failed.
            error = NimbleIdentityErrorFactory.makeNetworkReachabilityError();

            // Close login if the the session was open.
            if (getActiveSession().getState() == NimbleIdentitySessionState.NimbleIdentitySessionStateOpen
                    || getActiveSession().getState() == NimbleIdentitySessionState.NimbleIdentitySessionStateLoggingIn) {
                LOGDS(TAG, "Environment Check - Change session state to closed because network is not available");
                getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateClosed);
            }
        } else if (!SynergyEnvironment.getComponent().isDataAvailable()) {
            // The environment is not ready so this is going to be a failure
            LOGDS(TAG, "Environment Check - Synergy Environment No Ready");

            // A missing environment returns an error but leaves the session state untouched.
            error = NimbleIdentityErrorFactory.makeSynergyUnavailableError();
        }

        return error;
    }

    /**
     * Picks between trading an OAuth code and a direct token request; a null or empty code takes
     * the direct path, which returns null in this class and so ends in a null-request login
     * failure.
     */
    protected void exchangeToken(String oauthCode) {
        HttpRequest tokenExchangeRequest = null;
        if (oauthCode != null && oauthCode.length() > 0) {
            LOGDS(TAG, "We have an OAuthCode - exchange code for tokens");
            tokenExchangeRequest = makeExchangeTokenRequest(oauthCode);
        } else {
            LOGDS(TAG, "Use direct API to get tokens");
            tokenExchangeRequest = makeDirectTokenRequest();
        }

        if (tokenExchangeRequest != null) {
            // Logged at verbose level only, since the headers and URL belong to a token request.
            LOGVS(TAG, String.format("Token Exchange URI: %s", tokenExchangeRequest.url.toString()));
            LOGVS(TAG, String.format("Token Exchange Headers: %s", tokenExchangeRequest.headers.toString()));

            Network.getComponent().sendRequest(tokenExchangeRequest,
                    new NetworkCallback() {
                        @Override
                        public void invoke(IHttpRequest request, IHttpResponse response, byte[] content, Error error) {
                            HashMap tokenMap = null;
                            // Transport error: closeLoginWithError sets login-failed and fires the
                            // callback, the completion hook is told the exchange failed, and any
                            // token is cleared.
                            if (error != null) {
                                closeLoginWithError(error);
                                onTokenExchangeComplete(false);
                                nullNimbleIdentityToken();
                            } else if (response.getCode() == 200) {
                                try {
                                    // Any exception here, including a failed cast when the body is
                                    // not a JSON object, leaves tokenMap null, so
                                    // onExchangeCodeToTokenComplete is skipped after the error
                                    // path runs.
                                    tokenMap = (HashMap) InternalUtilities.parseResponse(content);
                                } catch (Exception e) {
                                    closeLoginWithError(NimbleIdentityErrorFactory.makeParseJSONError(e.toString()));
                                    onTokenExchangeComplete(false);
                                    nullNimbleIdentityToken();
                                }
                                // A parsed map goes to onExchangeCodeToTokenComplete, which still
                                // checks for a non-empty access token before storing anything.
                                if (tokenMap != null) {
                                    onExchangeCodeToTokenComplete(tokenMap);
                                }
                            } else {
                                // For a non-200 reply the body is decoded as UTF-8 and its
                                // error_description is used as the message. A body that is not
                                // JSON gives an empty message, a missing field gives empty through
                                // optString, and no body gives null. Example: a 400 with a body
                                // whose error_description is "code expired" becomes a
                                // server-not-ok error for 400 with that text.
                                String error1 = null;
                                if (content != null)
                                    try {
                                        error1 = new String(content, "UTF-8");
                                        try {
                                            JSONObject responseobj = new JSONObject(error1);
                                            error1 = responseobj.optString("error_description", "");
                                        } catch (JSONException e) {
                                            error1 = "";
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        // UTF-8 is always supported
                                    }

                                // Same cleanup order as the transport error path: fail the login,
                                // report the failed exchange, clear the token.
                                NimbleIdentityError servererror = NimbleIdentityErrorFactory.makeServerNotOkError(response.getCode(), error1);
                                closeLoginWithError(servererror);
                                onTokenExchangeComplete(false);
                                nullNimbleIdentityToken();
                            }
                        }
                    });
        } else {
            // Reached when the code exchange or direct request could not be built, for instance
            // when no connect URL is available.
            closeLoginWithError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_FAILED_NULL_REQUEST.intValue(),
                    "Unable to get server URL for token exchange");
        }
    }

    /**
     * With a token, starts both fetches without callbacks. Each runs its own refresh check, so
     * when the access token is expired the PID fetch claims the refresh and the persona fetch gets
     * a token-refreshing error, which is dropped because it has no callback.
     */
    protected void fetchAuthenticatorInformation() {
        // Check if we really need to refresh the information
        if (getNimbleIdentityToken() != null) {
            fetchPidInfo(null);
            fetchPersonas(null);
        }
    }

    /**
     * Refreshes the token if needed, then requests the persona list and stores it. interCallback
     * may be null; then results are applied silently and most errors go unreported.
     */
    protected void fetchPersonas(final INimbleIdentityApiCallback interCallback) {
        LOGDS(TAG, "fetchPersonas() -->");

        // Environment checks
        Error error = environmentCheck();
        // Environment failure sets login-failed with the error even when environmentCheck had just
        // set the state to closed.
        if (error != null) {
            // Notify observers of error
            LOGES(TAG, "Environment Check failed - Failed to refresh Personas Info");
            getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateClosedLoginFailed, error);

            if (interCallback != null) {
                interCallback.onRequestComplete(error);
            }
        } else {

            // Without a token no refresh is attempted; the else branch below only reports to a
            // callback.
            if (getNimbleIdentityToken() != null) {
                // Always perform checks on refresh tokens
                LOGDS(TAG, "fetchPersonas() - Request token refresh");
                // A null error from the refresh means the token was refreshed or did not need it;
                // in both cases the current token is read again below.
                requestRefreshToken(new INimbleIdentityInternalServiceRequestCallback() {
                    @Override
                    public void onServiceComplete(final Error error) {
                        if (error == null) {
                            // Success, now make/process the identity request with updated access token
                            HttpRequest getPersonasRequest = NimbleIdentityRequestFactory.makeGetPersonasRequest(
                                    getNimbleIdentityToken().getAccessToken());

                            // Check for nil request
                            if (getPersonasRequest != null) {
                                // Send the request
                                Network.getComponent().sendRequest(getPersonasRequest, new NetworkCallback() {
                                    @Override
                                    public void invoke(IHttpRequest request, IHttpResponse response, byte[] content, Error error) {
                                        // Check for errors at the networking layer
                                        if (error != null) {
                                            // Technically this is a server error and not a network error, so create a new error.
                                            NimbleIdentityError serverNotOkError = NimbleIdentityErrorFactory.makeServerNotOkError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_GET_PERSONA_ERROR_NETWORK_ERROR.intValue(),
                                                    error.getMessage());
                                            // Notify observers
                                            if (interCallback != null) {
                                                interCallback.onRequestComplete(serverNotOkError);
                                            }
                                            // Server error, nothing to process
                                            return;
                                        }

                                        // Check for errors returned by the server
                                        if (response == null ||
                                                response.getCode() != 200) {
                                            // Create a server error with the information that we were able to obtain
                                            NimbleIdentityError serverNotOkError = NimbleIdentityErrorFactory.makeServerNotOkError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_GET_PERSONA_ERROR_NOK_RESPONSE_CODE.intValue(),
                                                    String.valueOf(response.getCode()));

                                            // Notify observers
                                            if (interCallback != null) {
                                                interCallback.onRequestComplete(serverNotOkError);
                                            }

                                            // Server error, nothing to process
                                            return;
                                        }

                                        // The body is expected to be a JSON array; a parse failure
                                        // or an object body ends in a parse error.
                                        List tmpPersonaArray = null;
                                        // No errors returned, now process response
                                        try {
                                            // Get the 'personas' object from the response
                                            tmpPersonaArray = (List) InternalUtilities.parseResponse(content);
                                        } catch (Exception e) {
                                            LOGES(TAG, "Error parsing getPersonas response - %s", e.getMessage());
                                            if (interCallback != null) {
                                                interCallback.onRequestComplete(NimbleIdentityErrorFactory.makeParseJSONError(e.toString()));
                                            }
                                            // Error occurred, nothing left to process
                                            return;
                                        }

                                        // Pull out the pidArray and check for errors
                                        if (tmpPersonaArray == null || tmpPersonaArray.isEmpty() == true) {
                                            if (interCallback != null) {
                                                LOGES(TAG, "Error parsing getPersonas response - No personas array");
                                                interCallback.onRequestComplete(NimbleIdentityErrorFactory.makeGenericServerError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_GET_PERSONA_NO_PERSONA_ARRAY.intValue(),
                                                        "getPersonas response doesn't have persona array"));
                                            }
                                            // No personas present to process
                                            return;
                                        }

                                        // Got personas array, now setup user/persona info in system
                                        setNimbleIdentityPersonas((ArrayList) tmpPersonaArray);

                                        // Now broadcast the info
                                        broadcastPidUpdate("success", null);

                                        // Notify callback
                                        if (interCallback != null) {
                                            interCallback.onRequestComplete(null);
                                        }
                                    }
                                });
                            } else {
                                // couldn't create request
                                if (interCallback != null) {
                                    // The persona request could not be built, usually because no
                                    // identity URL was available.
                                    interCallback.onRequestComplete(NimbleIdentityErrorFactory.makeGenericServerError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_REFRESH_FAILED_NULL_REQUEST.intValue(),
                                            "Refresh token HTTP request is null"));
                                }
                            }
                        } else {
                            // Forward the error back to the callback
                            if (interCallback != null) {
                                interCallback.onRequestComplete(error);
                            }
                        }
                    }
                });
            } else {
                // No token: only a callback is told; nothing else changes and no request is made.
                if (interCallback != null) {
                    LOGES(TAG, "Cannot get Persona Info because there is no access token");
                    if (interCallback != null) {
                        NimbleIdentityError error1 = NimbleIdentityErrorFactory.makeGenericServerError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_PERSONA_ERROR_NO_ACCESS_TOKEN.intValue(),
                                "Cannot get Persona Info because there is no access token");
                        interCallback.onRequestComplete(error1);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the token if needed, then requests PID info and, on an ok status, stores,
     * timestamps and persists it. interCallback may be null, as in fetchAuthenticatorInformation.
     */
    protected void fetchPidInfo(final INimbleIdentityApiCallback interCallback) {
        LOGDS(TAG, "Fetching PID Info");

        // Check the environment before issuing the PID fetch
        LOGDS(TAG, "Check for environment before issuing a PID fetch");
        // Final so the refresh callback below could read it; the same environment result decides
        // whether anything runs.
        final Error environmentError = environmentCheck();
        // Check environment error and return immediately if not ready
        if (environmentError != null) {
            // Environment not ready, cannot process requests
            LOGES(TAG, "Environment Check failed - Failed to fetch PID Info");

            // Notify observers of error
            getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateClosedLoginFailed, environmentError);

            if (interCallback != null) {
                interCallback.onRequestComplete(environmentError);
            }
        } else if (getNimbleIdentityToken() != null) // refresh token is requested only if there is an access token available
        {
            // Always perform checks on refresh tokens
            LOGDS(TAG, "Check refresh tokens before getting PID Info");
            requestRefreshToken(new INimbleIdentityInternalServiceRequestCallback() {
                @Override
                public void onServiceComplete(Error error) {
                    // Same rule as in fetchPersonas: a null error covers both a real refresh and a
                    // skipped one.
                    if (error == null) {
                        // Refresh completed succesfully, now make/process the PID request with updated access token
                        HttpRequest getPidInfoRequest = NimbleIdentityRequestFactory.makeGetPidRequest(getNimbleIdentityToken().getAccessToken());
                        // Check for nil request
                        if (getPidInfoRequest != null) {
                            Network.getComponent().sendRequest(getPidInfoRequest, new NetworkCallback() {
                                @Override
                                public void invoke(IHttpRequest request, IHttpResponse response, byte[] content, Error error) {
                                    // Transport failure is reported under the PID network-error
                                    // code; cached PID info stays unchanged.
                                    if (error != null) {
                                        // Technically this is a server error and not a network error, so create a new error.
                                        NimbleIdentityError serverNotOkError = NimbleIdentityErrorFactory.makeServerNotOkError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_GET_PID_ERROR_NETWORK_ERROR.intValue(),
                                                error.getMessage());
                                        // Notify observers
                                        if (interCallback != null) {
                                            interCallback.onRequestComplete(serverNotOkError);
                                        }
                                        // Server error
                                    } else if (response == null ||
                                            response.getCode() != 200) {
                                        // Create a server error with the information that we were able to obtain
                                        NimbleIdentityError serverNotOkError = NimbleIdentityErrorFactory.makeServerNotOkError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_GET_PID_ERROR_NOK_RESPONSE_CODE.intValue(),
                                                String.valueOf(response.getCode()));

                                        // Notify observers
                                        if (interCallback != null) {
                                            interCallback.onRequestComplete(serverNotOkError);
                                        }
                                        // Server error
                                    } else {
                                        // No errors returned, now process response
                                        HashMap pidInfoDict = null;
                                        try {
                                            // The body must be a JSON object; an exception here
                                            // ends in a parse error and returns before the status
                                            // check.
                                            pidInfoDict = (HashMap) InternalUtilities.parseResponse(content);
                                        } catch (Exception e) {
                                            LOGES(TAG, "Error parsing getPersonas response - %s", e.getMessage());
                                            if (interCallback != null) {
                                                interCallback.onRequestComplete(NimbleIdentityErrorFactory.makeParseJSONError(e.toString()));
                                            }
                                            return;
                                        }
                                        // Check status to make sure there was a valid response
                                        String status = (String) pidInfoDict.get("status");
                                        // The status field must equal ok, ignoring case; any other
                                        // value or a missing status counts as invalid PID info.
                                        if (status != null && status.equalsIgnoreCase("ok")) {

                                            // Success - now we create a PidInfo object from the dictionary
                                            NimbleIdentityPidInfo pidInfo = new NimbleIdentityPidInfo(pidInfoDict);

                                            // Replace any existing pid info
                                            setNimbleIdentityPidInfo(pidInfo);

                                            // Update PID Time of fetch
                                            pidInfo.setTimeStamp(new Date());

                                            // Save PID Information to Persistence
                                            savePidInfo();

                                            // Notify callback
                                            if (interCallback != null) {
                                                // The callback runs before the broadcast, so a
                                                // finishLogin callback fires the authentication
                                                // broadcast before the PID update broadcast.
                                                interCallback.onRequestComplete(null);
                                            }

                                            // Broadcast that pid info has been received.
                                            broadcastPidUpdate("success", null);
                                        } else {
                                            // Cached PID info is left as it was and no broadcast
                                            // is sent.
                                            if (interCallback != null) {
                                                NimbleIdentityError error1 = NimbleIdentityErrorFactory.makeGenericServerError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_GET_PID_ERROR_INVALID_PID_INFO.intValue(),
                                                        "PidInfo status is not ok");
                                                interCallback.onRequestComplete(error1);
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            // couldn't create request
                            if (interCallback != null) {
                                interCallback.onRequestComplete(NimbleIdentityErrorFactory.makeGenericServerError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_REFRESH_FAILED_NULL_REQUEST.intValue(),
                                        "Refresh token HTTP request is null"));
                            }
                        }


                    } else {
                        // Forward the error back to the callback
                        if (interCallback != null) {
                            interCallback.onRequestComplete(error);
                        }
                    }
                }
            });
        } else {
            // No token: only a callback is told, so a null callback makes this a silent no-op.
            if (interCallback != null) {
                LOGES(TAG, "Cannot get PID Info because there is no access token");
                if (interCallback != null) {
                    NimbleIdentityError error1 = NimbleIdentityErrorFactory.makeGenericServerError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_PID_ERROR_NO_ACCESS_TOKEN.intValue(),
                            "Cannot get PID Info because there is no access token");
                    interCallback.onRequestComplete(error1);
                }
            }
        }
    }

    // The login is now complete, either from a normal login or re-authenticating
    protected void finishLogin(boolean tokensRefreshed) {

        // Complete login at user level
        getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateOpen);

        // The session is set to open just above, before the login callback fires, so the callback
        // sees the open state.
        invokeLoginCallback(null);

        // With true, this starts the PID and persona fetches through
        // fetchAuthenticatorInformation, so together with the call below PID info is requested
        // twice.
        onTokenExchangeComplete(tokensRefreshed);

        // completeMigration and the authentication state broadcast run when this fetch ends,
        // whether or not it failed.
        fetchPidInfo(new INimbleIdentityApiCallback() {
            @Override
            public void onRequestComplete(com.ea.nimble.Error error) {
                completeMigration();
                // Broadcast Identity Authentication Update
                Utility.sendBroadcast(NimbleIdentityNotification.NOTIFICATION_AUTHENTICATION_STATE_CHANGE,
                        null);
            }
        });
    }

    /**
     * In order to authenticate with the server, this class needs to have an access token.
     * This can be obtained at any time by calling this function.
     *
     * @return Access token which can be used for authenticating requests to the server.
     */
    public String getAccessToken() {
        // Returns an empty string rather than null when there is no token, and never checks expiry
        // or refreshes; requestAccessToken does both.
        return (nimbleIdentityToken != null) ? nimbleIdentityToken.getAccessToken() : "";
    }

    /**
     * SESSION_TYPE is read only on the first call, so a subclass must set it before anything asks
     * for the session.
     */
    protected NimbleIdentitySession getActiveSession() {
        if (session == null) {
            session = new NimbleIdentitySession(this, SESSION_TYPE);
        }

        return session;
    }

    /**
     * Used in every broadcast payload and in log and error text.
     */
    @Override
    public abstract String getAuthenticatorId();

    @Override
    public String getComponentId() {
        // The same id that selects the persistence store.
        return this.AUTHENTICATOR_ID;
    }

    @Override
    public String getLogSourceTitle() {
        return TAG;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    protected synchronized ArrayList getNimbleIdentityPersonas() {
        return pidPersonas;
    }

    protected synchronized NimbleIdentityPidInfo getNimbleIdentityPidInfo() {
        return pidInformation;
    }

    protected synchronized NimbleIdentityToken getNimbleIdentityToken() {
        return nimbleIdentityToken;
    }

    protected synchronized NimbleIdentityUserInfo getNimbleIdentityUserInfo() {
        return userInformation;
    }

    /**
     * Returns the store named by AUTHENTICATOR_ID, or null when that id is null or empty.
     */
    Persistence getPersistence() {
        String persistName = this.AUTHENTICATOR_ID;

        if (persistName == null || persistName.length() <= 0) {
            return null;
        }

        // Document storage, under a name unique to this authenticator.
        Persistence pm = PersistenceService.getPersistenceForNimbleComponent(persistName, Storage.DOCUMENT);

        return pm;
    }

    /**
     * Fixed key; the store name, not the key, separates authenticators.
     */
    String getPersistenceSessionTypeKey() {
        return NIMBLE_IDENTITY_PERSISTENCE_SESSION_TYPE_SUFFIX;
    }

    String getPersistenceTokenKey() {
        return NIMBLE_IDENTITY_PERSISTENCE_TOKEN_SUFFIX;
    }

    /**
     * Returns the persona with the given namespace and persona id.
     *
     * @param namespaceName Namespace of the persona.
     * @param personaId     Id of the persona.
     * @return The {@link com.ea.nimble.identity.NimbleIdentityPersona} with the given data.
     */
    @Override
    public NimbleIdentityPersona getPersonaByNamespace(String namespaceName, long personaId) {
        // Only answers while isLoggedIn holds, and that check runs environmentCheck, which can
        // change the session state. The namespace matches ignoring case and the id must be equal;
        // the first match is returned. getPersonasInternal may start a fetch and returns null
        // while nothing is cached, so an early call returns null.
        if (isLoggedIn()) {
            List personas = getPersonasInternal();
            if (personas != null && personas.size() > 0 &&
                    namespaceName != null && namespaceName.length() > 0) {

                for (NimbleIdentityPersona currentPersona : (List<NimbleIdentityPersona>) personas) {
                    if (currentPersona != null && currentPersona.getNamespaceName() != null &&
                            currentPersona.getNamespaceName().equalsIgnoreCase(namespaceName)) {
                        if (currentPersona.getPersonaId() == personaId) {
                            return currentPersona;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the persona with the given namespace and persona name.
     *
     * @param namespaceName Namespace of the persona.
     * @param personaName   Name of the persona.
     * @return The {@link com.ea.nimble.identity.NimbleIdentityPersona} with the given data.
     */
    @Override
    public NimbleIdentityPersona getPersonaByNamespace(String namespaceName, String personaName) {
        // Same as the id lookup except that the persona name also matches ignoring case, and an
        // empty name returns null without searching.
        if (isLoggedIn()) {
            List personas = getPersonasInternal();
            if (personas != null && personas.size() > 0 &&
                    namespaceName != null && namespaceName.length() > 0 &&
                    personaName != null && personaName.length() > 0) {

                for (NimbleIdentityPersona currentPersona : (List<NimbleIdentityPersona>) personas) {
                    if (currentPersona != null && currentPersona.getNamespaceName() != null &&
                            currentPersona.getNamespaceName().equalsIgnoreCase(namespaceName)) {
                        if (currentPersona.getName() != null &&
                                currentPersona.getName().equalsIgnoreCase(personaName)) {
                            return currentPersona;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns a List of personas that are associated with this Authenticator. The contents of the List
     * will consist of {@link com.ea.nimble.identity.NimbleIdentityPersona} objects.
     *
     * @return A list of personas for the given account, or null if no personas are available.
     */
    @Override
    public List getPersonas() {
        // The public view of getPersonasInternal, so a call may start a background fetch.
        return getPersonasInternal();
    }

    /**
     * Never waits for a fetch. With nothing cached it starts one and returns null. With a cached
     * list it starts a fetch when the access token or the first persona's info has expired, and
     * returns the cached list at once. Example: two cached personas with an expired access token
     * give back those two while the fetch runs.
     */
    protected List getPersonasInternal() {
        List returnValue = null;
        ArrayList personas = getNimbleIdentityPersonas();
        if (personas == null || personas.size() == 0) {
            fetchPersonas(null);
            returnValue = null;
        } else {
            // Only the first persona's expiry is checked; the list is treated as fetched together.
            if (hasAccessTokenExpired())
                fetchPersonas(null);
            else if (personas != null && personas.size() > 0) {
                // Get any Persona Object and if that is expired, refresh Persona Info
                if (((NimbleIdentityPersona) personas.get(0)).hasPersonaInfoExpired())
                    fetchPersonas(null);
            }

            // Read again through the synchronized getter; since the fetch is asynchronous this is
            // normally the same list as above.
            returnValue = getNimbleIdentityPersonas();

        }

        return returnValue;
    }

    /**
     * Provides the information related to a PID (Persona ID) associated with this ID.
     *
     * @return The {@link com.ea.nimble.identity.NimbleIdentityPidInfo} with the given data.
     */
    @Override
    public NimbleIdentityPidInfo getPidInfo() {
        // Same pattern as getPersonasInternal: missing or empty PID info starts a fetch and
        // returns null. Otherwise a fetch is started if the access token or the PID info has
        // expired, and the cached info is returned right away.
        NimbleIdentityPidInfo pidInfo = getNimbleIdentityPidInfo();

        if (pidInfo == null || pidInfo.getPid() == null || pidInfo.getPid().length() == 0) {
            fetchPidInfo(null);
            pidInfo = null;
        } else {
            if (hasAccessTokenExpired()) {
                fetchPidInfo(null);
            } else if (pidInfo != null) {
                // If the PID info is expired, refresh it
                if (pidInfo.hasPidInfoExpired()) {
                    fetchPidInfo(null);
                }
            }

            // Saves the cached value, not the result of the fetch just started, which saves itself
            // when it completes.
            savePidInfo();
        }

        return pidInfo;
    }

    /**
     * Returns the current state of the identity, which should generally reflect the connectivity status
     * of the client to the service.
     *
     * @return The {@link INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState} matching the
     * state of the active session, or NIMBLE_IDENTITY_AUTHENTICATION_NONE if there is no matching state.
     */
    @Override
    public INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState getState() {
        // NONE is the starting value and covers expired sessions and any state not listed; both
        // closed and login-failed map to OFFLINE.
        NimbleIdentityAuthenticationState authState = INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_NONE;

        NimbleIdentitySessionState sessionState = getActiveSession().getState();
        switch (sessionState) {
            case NimbleIdentitySessionStateOpen:
                authState = INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_SUCCESS;
                break;
            case NimbleIdentitySessionStateClosed:
                authState = INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_OFFLINE;
                break;
            case NimbleIdentitySessionStateClosedExpired:
                authState = INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_NONE;
                break;
            case NimbleIdentitySessionStateClosedLoginFailed:
                authState = INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_OFFLINE;
                break;
            case NimbleIdentitySessionStateLoggingIn:
                authState = INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_GOING;
                break;
            default:
                authState = INimbleIdentityAuthenticator.NimbleIdentityAuthenticationState.NIMBLE_IDENTITY_AUTHENTICATION_NONE;
                break;
        }

        return authState;
    }

    /**
     * @return The {@link com.ea.nimble.identity.NimbleIdentityUserInfo} with the given data.
     */
    @Override
    public NimbleIdentityUserInfo getUserInfo() {
        // Returns the live user info object that setNimbleIdentityPersonas updates.
        return getNimbleIdentityUserInfo();
    }

    public boolean hasAccessTokenExpired() {
        // Defaults to true, so having no token counts as expired and getPidInfo and
        // getPersonasInternal start a fetch.
        boolean returnValue = true;

        NimbleIdentityToken token = getNimbleIdentityToken();
        if (token != null)
            returnValue = token.isAccessTokenExpired();

        return returnValue;
    }

    /**
     * This function is used to determine whether the login handler known about by this authentication session
     * has a valid refresh token, or if the it has expired.
     *
     * @return Boolean indicating if the refresh token has expired
     */
    public boolean hasRefreshTokenExpired() {
        // Same default: no token means the refresh token counts as expired.
        boolean returnValue = true;

        NimbleIdentityToken token = getNimbleIdentityToken();
        if (token != null)
            returnValue = token.isRefreshTokenExpired();

        return returnValue;
    }

    /**
     * Synchronized, and the callback runs while the lock is held. The field is cleared only after
     * onComplete returns, so a second call is a no-op.
     */
    protected synchronized void invokeLoginCallback(Error error) {
        // Invoke the pending login callback once and then clear it
        LOGD(this, "Going to invoke login callback");
        if (loginCallback != null) {
            LOGD(this, "Invoked login callback successfully");
            loginCallback.onComplete(this, error);
            loginCallback = null;
        }
    }

    /**
     * True for open and for logging in, so callers can refuse to start a second login while one is
     * active or in progress.
     */
    protected boolean isAlreadyLoggedIn() {
        boolean isLoggedIn = false;

        NimbleIdentitySessionState state = getActiveSession().getState();
        if (state == NimbleIdentitySessionState.NimbleIdentitySessionStateOpen) {
            LOGDS(TAG, "Already logged in with this authenticator - aborting");
            isLoggedIn = true;
        } else if (state == NimbleIdentitySessionState.NimbleIdentitySessionStateLoggingIn) {
            // Authenticator is already trying to log in
            LOGDS(TAG, "Another login with this authenticator is already in progress. " +
                    "Ignore the request.");
            isLoggedIn = true;
        }
        return isLoggedIn;
    }

    /**
     * The base returns true, so restoreAuthenticator calls autoLogin, which does nothing in this
     * class.
     */
    boolean isAutoLoginSupported() {
        return true;
    }

    /**
     * Has side effects: a failed environment check marks the session as login-failed and returns
     * false even if it was open.
     */
    boolean isLoggedIn() {
        boolean loggedIn = false;
        // Environment check
        Error error = environmentCheck();
        if (error != null) {
            LOGES(TAG, "Environment Check failed - No longer logged in");
            getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateClosedLoginFailed, error);
        } else {
            loggedIn = (getActiveSession().getState() == NimbleIdentitySessionState.NimbleIdentitySessionStateOpen);
        }
        return loggedIn;
    }

    /**
     * Reports whether a refresh request is in flight right now.
     */
    protected boolean isTokenRefreshing() {
        return tokenRefreshing.get();
    }

    /**
     * The request comes from the subclass; a null one fails the login with the null-request code
     * without sending anything.
     */
    protected void loginOAuth() {
        LOGDS(TAG, "Sending server request for OAuth Code");

        HttpRequest request = makeOAuthCodeRequest();
        if (request == null) {
            LOGES(TAG, "Unable to get server URL for OAuthLogin");
            closeLoginWithError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_FAILED_NULL_REQUEST.intValue(),
                    "Unable to get server URL for OAuthLogin");
            return;

        } else {
            // Safe to take our request and send it

            LOGDS(TAG, "Successfully constructed OAuthRequest");
            loginOAuth(request);
        }
    }

    /**
     * The server is expected to answer with a redirect whose Location header carries a code
     * parameter. Example: a Location ending in code=abc passes abc to exchangeToken. A transport
     * error or a missing code fails the login, firing the callback with the error, and then sets
     * the state to closed, so getState reports OFFLINE.
     */
    protected void loginOAuth(HttpRequest request) {
        LOGDS(TAG, "loginOAuth -->");
        Network.getComponent().sendRequest(request, new NetworkCallback() {
            @Override
            public void invoke(IHttpRequest request, IHttpResponse response, byte[] content, Error error) {
                if (error != null) {
                    LOGDS(TAG, "Login with OAuth - returned error: " + error.toString());
                    closeLoginWithError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_FAILED_SERVER_ERROR.intValue(),
                            "OAuth request failed.");
                    // Overwrites the login-failed state set by closeLoginWithError with plain
                    // closed.
                    getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateClosed);
                } else {
                    String location = response.getHeader("Location");
                    String oauthCode = InternalUtilities.getParameterStringFromUrl(location, "code");

                    if (oauthCode != null) {
                        exchangeToken(oauthCode);
                    } else {
                        closeLoginWithError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_FAILED_OAUTH_CODE_NULL.intValue(),
                                String.format("couldn't retrieve Access Token from redirected URL %s", location));
                        getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateClosed);
                    }
                }
            }
        });
    }

    /**
     * Supplies the request that starts the OAuth flow; returning null makes loginOAuth fail the
     * login.
     */
    protected abstract HttpRequest makeOAuthCodeRequest();

    @Override
    public void logout() {
        // Only sends the remote logout and logs its outcome; nothing here clears the token,
        // session state or persistence.
        LOGDS(TAG, "Logout called");

        // Null when there is no access token or no connect URL; then no request is sent.
        HttpRequest logoutRequest = makeLogoutRequest();
        if (logoutRequest != null) {
            Network.getComponent().sendRequest(logoutRequest, new NetworkCallback() {
                @Override
                public void invoke(IHttpRequest request, IHttpResponse response, byte[] content, Error error) {
                    // A transport error is only logged; a non-200 reply is logged with its
                    // error_description when the body parses.
                    LOGDS(TAG, "Logout -> Remote logout returned error %s", error != null ? error.toString() : "null");
                    if (error == null) {
                        if (response.getCode() != 200) {
                            String responseErrorDescription = null;
                            if (content != null) {
                                try {
                                    HashMap jsonResponseDict = (HashMap) InternalUtilities.parseResponse(content);
                                    if (jsonResponseDict != null) {
                                        responseErrorDescription = (String) jsonResponseDict.get("error_description");
                                    }
                                } catch (Exception e) {
                                    LOGDS(TAG, "Exception while logout response processing.");
                                    responseErrorDescription = "Exception while logout response processing.";
                                }
                            }
                            LOGDS(TAG, "Logout -> Remote logout returned error [%s]", responseErrorDescription);
                        }
                    }
                }
            });
        } else {
            LOGES(TAG, "Unable to create Logout request. Logout locally.");
        }
    }

    /**
     * The base returns null, so an empty code makes exchangeToken fail the login with the
     * null-request code.
     */
    protected HttpRequest makeDirectTokenRequest() {
        // Currently nil implementation
        HttpRequest tokenRequest = null;

        return tokenRequest;
    }

    /**
     * The redirect URI comes from the configuration; the two-argument form handles a null or empty
     * value.
     */
    protected HttpRequest makeExchangeTokenRequest(String oauthCode) {
        final String redirectUri = NimbleIdentityConfig.getRedirectUri();

        return makeExchangeTokenRequest(oauthCode, redirectUri);
    }

    /**
     * Builds a form-encoded POST to the token endpoint under the connect URL, or returns null when
     * the URL is missing or the request cannot be built. Values are concatenated as they are.
     * Example: code abc, client cid, secret sec and redirect app:cb give the body
     * grant_type=authorization_code&code=abc&client_id=cid&client_secret=sec&redirect_uri=app:cb.
     */
    protected HttpRequest makeExchangeTokenRequest(String oauthCode, String redirectUri) {
        HttpRequest tokenRequest = null;

        String connectUrl = NimbleIdentityRequestFactory.getIdentityConnectUrlFromSynergy();
        if (connectUrl != null && connectUrl.length() > 0) {
            // we are safe to build the request
            String clientId = NimbleIdentityConfig.getClientId();

            String clientSecret = NimbleIdentityConfig.getClientSecret();

            // Left empty when no redirect URI is given, so the parameter is left out of the body
            // entirely.
            String redirectUriParameter = "";
            // redirect_uri is only passed when one is given
            if (redirectUri != null && redirectUri.length() > 0) {
                redirectUriParameter = "&redirect_uri=" + redirectUri;
            }

            // now build the query for trading in OAuth code
            String exchangeTokenURI = connectUrl + "/connect/token";
            StringBuilder tokenBuilder = new StringBuilder();
            tokenBuilder.append("grant_type=authorization_code") // by default
                    .append("&code=").append(oauthCode)
                    .append("&client_id=").append(clientId) // by default
                    .append("&client_secret=").append(clientSecret) // by default
                    .append(redirectUriParameter);

            try {
                // A malformed URL, an encoding failure or a stream error each produce a null
                // request, which exchangeToken turns into a null-request login failure.
                tokenRequest = new HttpRequest(new URL(exchangeTokenURI));
                tokenRequest.method = Method.POST;
                byte[] content = tokenBuilder.toString().getBytes("UTF-8");
                ByteArrayOutputStream out = new ByteArrayOutputStream(content.length);
                out.write(content);

                // Set POST data
                tokenRequest.data = out;

                // add the required content-type header
                HashMap<String, String> headers = new HashMap<String, String>();
                // The server reads the body as form fields because of this content type.
                String headerString = "application/x-www-form-urlencoded";
                headers.put("Content-type", headerString);
                headers.put("X-Include-RT-Time", "true");
                tokenRequest.headers = headers;
            } catch (MalformedURLException e) {
                // likely we have wrong uri
                e.printStackTrace();
                tokenRequest = null;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                tokenRequest = null;
            } catch (IOException e) {
                // not going to happen
                e.printStackTrace();
                tokenRequest = null;
            }
        }

        return tokenRequest;
    }

    /**
     * Builds a GET to the logout endpoint with the client id and access token as query parameters;
     * null without a non-empty access token or a connect URL, or when the URL cannot be built.
     */
    protected HttpRequest makeLogoutRequest() {
        HttpRequest logoutRequest = null;
        NimbleIdentityToken token = getNimbleIdentityToken();

        if (token != null && token.getAccessToken() != null && token.getAccessToken().length() != 0) {
            String connectUrl = NimbleIdentityRequestFactory.getIdentityConnectUrlFromSynergy();

            if (connectUrl != null && connectUrl.length() > 0) {
                String clientId = NimbleIdentityConfig.getClientId();
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(connectUrl).append("/connect/logout?")
                        .append("client_id=").append(clientId)
                        .append("&access_token=").append(getNimbleIdentityToken().getAccessToken());

                try {
                    logoutRequest = new HttpRequest(new URL(urlBuilder.toString()));
                    logoutRequest.method = Method.GET;
                } catch (Exception e) {
                    LOGES(TAG, "Exception while creating a logout request" + e.getMessage());
                    logoutRequest = null;
                }
            }
        }

        return logoutRequest;
    }

    /**
     * Synchronized with the getter and setter so readers never see a half-done change.
     */
    protected synchronized void nullNimbleIdentityToken() {
        nimbleIdentityToken = null;
    }

    /**
     * Accepts the token map from a code exchange. A non-empty map with a non-empty access token is
     * stored, persisted and followed by finishLogin(true); otherwise the login fails, the exchange
     * hook gets false and the token is cleared.
     */
    protected void onExchangeCodeToTokenComplete(HashMap result) {

        LOGDS(TAG, "Processing response from token exchange request");

        // Check for token and process accordingly
        if (result != null && result.size() > 0) {
            // The token is built first so its access token can be checked before anything is
            // stored.
            NimbleIdentityToken nimbleToken = new NimbleIdentityToken(result);
            if (nimbleToken.getAccessToken() != null &&
                    nimbleToken.getAccessToken().length() > 0) {
                // Set the nimble token and token create time
                setNimbleIdentityToken(nimbleToken);
                // The setter may keep an existing token with a newer cTime; the create time is set
                // to now either way.
                setTokenCreateTime(new Date());

                // There is a possibility that we have a timer running so we restart it again.
                scheduleTimer();

                // Attempt to save to persistence, return and warn if unsuccessful
                Persistence pm = getPersistence();
                if (pm == null) {
                    LOGES(TAG, "Couldn't save to persistence when refreshing token.");
                } else {
                    // Persists whichever token is current after the setter, together with the
                    // session type that restoreAuthenticator looks for first.
                    pm.setValue(getPersistenceTokenKey(), getNimbleIdentityToken().toDictionary());
                    pm.setValue(getPersistenceSessionTypeKey(), SESSION_TYPE);
                }
            } else {
                LOGES(TAG, "Access token is null after token exchange - Login failed");
                closeLoginWithError(NimbleIdentityErrorFactory.makeLoginNoAccessTokenError());
                onTokenExchangeComplete(false);
                nullNimbleIdentityToken();
                return;
            }
        } else {
            LOGES(TAG, "Exchange token response is null - Login failed");
            closeLoginWithError(NimbleIdentityErrorFactory.makeLoginNoAccessTokenError());
            onTokenExchangeComplete(false);
            nullNimbleIdentityToken();
            return;
        }

        // Reached only after a valid token was stored; finishLogin opens the session and fires the
        // login callback.
        finishLogin(true);
    }

    /**
     * Hook for subclasses; the base fetches PID and persona info only on success and does nothing
     * on failure.
     */
    protected void onTokenExchangeComplete(boolean success) {
        if (success) {
            fetchAuthenticatorInformation();
        }
    }

    /**
     * Forces a refresh of the user's Personas list.
     *
     * @param callback INimbleIdentityAuthenticatorCallback object for calling handleCompletion.
     */
    @Override
    public void refreshPersonas(INimbleIdentityAuthenticatorCallback callback) {
        // With a null callback nothing is fetched at all; otherwise the fetch result is passed to
        // the callback with this authenticator.
        if (callback != null) {
            fetchPersonas(new INimbleIdentityApiCallback() {
                @Override
                public void onRequestComplete(com.ea.nimble.Error error) {
                    LOGDS(TAG, "refreshPersonas -->");
                    if (callback != null) {
                        callback.onComplete(AuthenticatorBase.this, error);
                    }
                }
            });
        }
    }

    /**
     * Forces a refresh of the Persona ID (PID) info.
     *
     * @param callback INimbleIdentityAuthenticatorCallback object for calling handleCompletion.
     */
    @Override
    public void refreshPidInfo(INimbleIdentityAuthenticatorCallback callback) {
        // Same as refreshPersonas but for PID info; a null callback skips the fetch.
        if (callback != null) {
            fetchPidInfo(new INimbleIdentityApiCallback() {
                @Override
                public void onRequestComplete(com.ea.nimble.Error error) {
                    LOGDS(TAG, "refreshPidInfo -->");
                    if (callback != null) {
                        callback.onComplete(AuthenticatorBase.this, error);
                    }
                }
            });
        }
    }

    /**
     * Forces a refresh of the account's user info.
     *
     * @param callback INimbleIdentityAuthenticatorCallback object for calling handleCompletion.
     */
    @Override
    public void refreshUserInfo(INimbleIdentityAuthenticatorCallback callback) {
        // Runs the PID fetch; user names themselves are updated only when personas are stored by
        // setNimbleIdentityPersonas.
        if (callback != null) {
            fetchPidInfo(new INimbleIdentityApiCallback() {
                @Override
                public void onRequestComplete(com.ea.nimble.Error error) {
                    LOGDS(TAG, "refreshUserInfo -->");
                    if (callback != null) {
                        callback.onComplete(AuthenticatorBase.this, error);
                    }
                }
            });
        }
    }

    /**
     * Requests the current access token, which may prompt a token refresh, if necessary.
     * This is the ideal place to request a token for authenticating a NimbleNetwork request.
     *
     * @param callback Callback for calling handleCompletion with an access token and error object.
     */
    @Override
    public void requestAccessToken(final NimbleAuthenticatorAccessTokenCallback callback) {
        // Nothing is refreshed without a callback, since there would be no one to hand the token
        // to.
        if (callback == null) {
            LOGW(this, "requestAccessToken API called without a callback. Aborting token refresh");
            // No callback to be notified so cannot proceed with the refresh
        } else {
            LOGD(this, "requestAccessToken API called, proceeding with token refresh");
            // Callback present, safe to request for refresh
            requestRefreshToken(new INimbleIdentityInternalServiceRequestCallback() {
                @Override
                public void onServiceComplete(Error error) {
                    // Any refresh error gives an empty token, including the error returned when
                    // another refresh is already in flight.
                    if (error != null) {
                        callback.onComplete(AuthenticatorBase.this, "", error);
                    } else {
                        NimbleIdentityToken currentToken = getNimbleIdentityToken();
                        // requestRefreshToken reports success when there is no token at all, so
                        // the token is checked again here.
                        if (currentToken == null) {
                            callback.onComplete(AuthenticatorBase.this, "", NimbleIdentityErrorFactory.makeNotAuthenticatedError());
                        } else {
                            callback.onComplete(AuthenticatorBase.this, currentToken.getAccessToken(), null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests an authorization code that can be used to get an access token for the named service.
     *
     * @param type         The type of code request being made.
     * @param requestValue The application package name.
     * @param callback     Callback for calling handleCompletion with an auth code and error object.
     */
    @Override
    public void requestAuthCode(String type, String requestValue, final INimbleIdentityApiCallback callback) {
        // Refreshes the token, then asks the server for an auth code for requestValue and hands
        // the code field to the callback.
        LOGDS(TAG, "requestAuthCode API -->");

        // Environment Check
        final Error environmentError = environmentCheck();
        // As in the fetch methods, an environment failure sets login-failed and reports an empty
        // code.
        if (environmentError != null) {
            // Environment not ready, cannot process requests
            LOGES(TAG, "Environment Check failed - Failed to request an auth code");

            // Notify Observers
            getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateClosedLoginFailed, environmentError);

            if (callback != null) {
                callback.onRequestCodeComplete("", environmentError);
            }
        } else {
            // First, refresh any tokens that may be needed
            requestRefreshToken(new INimbleIdentityInternalServiceRequestCallback() {
                @Override
                public void onServiceComplete(final Error error) {
                    if (error == null) {
                        // A successful refresh does not guarantee a token, because
                        // requestRefreshToken skips straight to success when none exists.
                        if (getNimbleIdentityToken() == null) {
                            if (callback != null) {
                                callback.onRequestCodeComplete("", NimbleIdentityErrorFactory.makeNotAuthenticatedError());
                            }
                            return;
                        }
                        HttpRequest requestCodeRequest = NimbleIdentityRequestFactory.makeRequestCodeRequest(getNimbleIdentityToken().getAccessToken(),
                                requestValue);

                        if (requestCodeRequest != null) {
                            Network.getComponent().sendRequest(requestCodeRequest, new NetworkCallback() {
                                @Override
                                public void invoke(IHttpRequest request, IHttpResponse response, byte[] content, Error error) {
                                    if (error != null) {
                                        if (callback != null) {
                                            // Technically this isn't a server error, but whatever
                                            NimbleIdentityError error1 = NimbleIdentityErrorFactory.makeGenericServerError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_ERROR_REQUEST_AUTH_CODE_NETWORK_ERROR.intValue(),
                                                    "requestAuthcode network error");
                                            // Notify the callback
                                            callback.onRequestCodeComplete("", error1);
                                        }

                                        // Dont do any more processing
                                        return;
                                    }

                                    // Check for errors on the server response
                                    String errorDescription = null;
                                    // A non-200 reply whose error_description mentions an invalid
                                    // or missing access token marks the token's access part
                                    // expired and closes the session with an expired error. With
                                    // the session closed, later requestRefreshToken calls fail as
                                    // not authenticated until a new login or restore.
                                    if (response == null ||
                                            response.getCode() != 200) {
                                        boolean tokenFound = false;
                                        // Get the error description
                                        if (content != null) {
                                            try {
                                                // Get the error description
                                                HashMap jsonResponseDictionary = (HashMap) InternalUtilities.parseResponse(content);
                                                if (jsonResponseDictionary != null) {
                                                    errorDescription = (String) jsonResponseDictionary.get("error_description");
                                                    if (errorDescription != null) {
                                                        // Substring checks, so any description containing
                                                        // either phrase counts.
                                                        if (errorDescription.contains("Invalid access token")) {
                                                            tokenFound = true;
                                                        } else if (errorDescription.contains("no access token")) {
                                                            tokenFound = true;
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Missing error description, continue with the response code
                                            }
                                        }
                                        if (tokenFound == true) {
                                            LOGDS(TAG, "Invalid Access Token was returned by the service");
                                            NimbleIdentityError expiredError = NimbleIdentityErrorFactory.makeLoginRequestExpiredError();
                                            getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateClosed, expiredError);

                                            getNimbleIdentityToken().setAccessTokenExpired(true);
                                            if (callback != null) {
                                                callback.onRequestCodeComplete("", expiredError);
                                            }
                                        } else {
                                            // Technically this isn't a server error, but whatever
                                            if (callback != null) {
                                                // A null response is reported as code 0.
                                                NimbleIdentityError error1 = NimbleIdentityErrorFactory.makeGenericServerError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_ERROR_REQUEST_AUTH_CODE_NOK_RESPONSE_CODE.intValue(),
                                                        String.valueOf(response != null ? response.getCode() : 0));
                                                // Notify the callback
                                                callback.onRequestCodeComplete("", error1);
                                            }
                                        }
                                        // Dont do any more processing
                                        return;
                                    }
                                    // We have a valid response, so pull out the auth code
                                    HashMap authCodeDict = null;
                                    try {
                                        authCodeDict = (HashMap) InternalUtilities.parseResponse(content);
                                    } catch (Exception e) {
                                        LOGES(TAG, "requestAuthCode parse JSON Error - %s", e.getMessage());
                                        if (callback != null) {
                                            callback.onRequestCodeComplete("", NimbleIdentityErrorFactory.makeParseJSONError(e.toString()));
                                        }

                                        return;
                                    }
                                    // Now get value for code
                                    String returnAuthCode = (String) authCodeDict.get("code");
                                    if (callback != null) {
                                        callback.onRequestCodeComplete(returnAuthCode, null);
                                    }
                                }
                            });
                        } else {
                            // couldn't create request
                            if (callback != null) {
                                // This failure passes a null code while the other failures pass an
                                // empty string.
                                callback.onRequestCodeComplete(null, NimbleIdentityErrorFactory.makeGenericServerError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_ERROR_REQUEST_AUTH_CODE_NULL_REQUEST.intValue(),
                                        "requestAuthCode request is null"));
                            }
                        }
                    } else {
                        // Pass the original error up the pipeline back to the callback
                        if (callback != null) {
                            callback.onRequestCodeComplete("", error);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a JSON body with pidType, the client id and the PID list as values, then refreshes
     * the token and posts the body. pidList elements are cast to String while iterating, so it
     * must hold only strings. The callback gets the raw pidArray list from the reply, or null with
     * an error.
     */
    protected void requestIdentityForFriends(String pidType, ArrayList pidList, final NimbleIdentityFriendsIdentityCallback callback) {

        LOGD(this, "Get PID info for NimbleFriendsService component");
        LOGD(this, "Check for environment before issuing a PID fetch");

        JSONArray jsonArray = new JSONArray();
        for (String str : (ArrayList<String>) pidList) {
            jsonArray.put(str);
        }

        JSONObject obj = new JSONObject();

        try {
            obj.put("pidType", pidType);
            obj.put("clientId", NimbleIdentityConfig.getClientId());
            obj.put("values", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built before the environment check so the refresh callback can use it as a final value.
        final String postString = obj.toString();

        // Checked after the body is built, so a bad environment still costs the JSON work but
        // sends nothing.
        final Error environmentError = environmentCheck();

        // Check environment error and return immediately if not ready
        if (environmentError != null) {
            // Environment not ready, cannot process requests
            LOGES(TAG, "Environment Check failed - Failed to fetch PID Info");

            // Notify observers of error
            getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateClosedLoginFailed, environmentError);

            if (callback != null) {
                callback.onRequestComplete(null, environmentError);
            }
        } else if (getNimbleIdentityToken() != null) // refresh token is requested only if there is an access token available
        {
            // Always perform checks on refresh tokens
            LOGDS(TAG, "Check refresh tokens before getting PID Info");
            requestRefreshToken(new INimbleIdentityInternalServiceRequestCallback() {
                @Override
                public void onServiceComplete(Error error) {
                    if (error == null) {
                        // Refresh completed succesfully, now make/process the PID request with updated access token
                        HttpRequest getPidInfoRequest = NimbleIdentityRequestFactory.makeGetPidRequestForFriends(getNimbleIdentityToken().getAccessToken(),
                                postString);
                        // Check for nil request
                        if (getPidInfoRequest != null) {
                            Network.getComponent().sendRequest(getPidInfoRequest, new NetworkCallback() {
                                @Override
                                public void invoke(IHttpRequest request, IHttpResponse response, byte[] content, Error error) {
                                    if (error != null) {
                                        // Technically this is a server error and not a network error, so create a new error.
                                        NimbleIdentityError serverNotOkError = NimbleIdentityErrorFactory.makeServerNotOkError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_GET_PID_ERROR_NETWORK_ERROR.intValue(),
                                                error.getMessage());
                                        // Notify observers
                                        if (callback != null) {
                                            callback.onRequestComplete(null, serverNotOkError);
                                        }
                                        // Server error
                                    } else if (response == null ||
                                            response.getCode() != 200) {
                                        // Create a server error with the information that we were able to obtain
                                        NimbleIdentityError serverNotOkError = NimbleIdentityErrorFactory.makeServerNotOkError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_GET_PID_ERROR_NOK_RESPONSE_CODE.intValue(),
                                                String.valueOf(response.getCode()));

                                        // Notify observers
                                        if (callback != null) {
                                            callback.onRequestComplete(null, serverNotOkError);
                                        }
                                        // Server error
                                    } else {
                                        // No errors returned, now process response
                                        HashMap pidInfoObject = null;
                                        try {
                                            pidInfoObject = (HashMap) InternalUtilities.parseResponse(content);
                                        } catch (Exception e) {
                                            LOGES(TAG, "Error parsing requestIdentityForFriends response - %s", e.getMessage());
                                            if (callback != null) {
                                                NimbleIdentityError parseError = NimbleIdentityErrorFactory.makeParseJSONError(e.toString());
                                                callback.onRequestComplete(null, parseError);
                                            }
                                            return;
                                        }
                                        // Check pidArray to make sure there was a valid response
                                        Object pidArrayObject = InternalUtilities.nullSafeObjectForKey(pidInfoObject, "pidArray");


                                        // Success - now we construct objects for the information we got back
                                        if (pidArrayObject != null && (pidArrayObject instanceof List)) {
                                            List pidArray = (List) pidArrayObject;

                                            // Notify callback
                                            if (callback != null) {
                                                callback.onRequestComplete(pidArray, null);
                                            }

                                        } else {
                                            if (callback != null) {
                                                NimbleIdentityError parseError = NimbleIdentityErrorFactory.makeParseJSONError("error in getting pidArray from the response");
                                                callback.onRequestComplete(null, parseError);
                                            }
                                        }


                                    }
                                }
                            });
                        } else {
                            // couldn't create request
                            if (callback != null) {
                                callback.onRequestComplete(null, NimbleIdentityErrorFactory.makeGenericServerError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_REFRESH_FAILED_NULL_REQUEST.intValue(), "Refresh token HTTP request is null"));
                            }
                        }


                    } else {
                        // Forward the error back to the callback
                        if (callback != null) {
                            callback.onRequestComplete(null, error);
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                LOGES(TAG, "Cannot get PID Info for Friends because there is no access token");
                if (callback != null) {
                    NimbleIdentityError error1 = NimbleIdentityErrorFactory.makeGenericServerError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_PID_ERROR_NO_ACCESS_TOKEN.intValue(),
                            "Cannot get PID Info for Friends because there is no access token");
                    callback.onRequestComplete(null, error1);
                }
            }
        }
    }

    @Override
    public void requestIdentityForFriends(ArrayList pidList, NimbleIdentityFriendsIdentityCallback callback) {
        // The public overload always throws: rethrow raises a checked Exception without a throws
        // clause, so callers see it at runtime even though the signature declares nothing.
        throw AuthenticatorBase.<RuntimeException>rethrow(
                new Exception("Authenticator " + getAuthenticatorId() + "doesn't support identity information for friends"));
    }

    protected void requestRefreshToken(INimbleIdentityInternalServiceRequestCallback callback) {
        // The plain form refreshes only when the access token has expired.
        requestRefreshToken(callback, false);
    }

    /**
     * The session must be open or logging in and the environment ready. A token whose access part
     * is expired, or any token when forceRefresh is true, is refreshed through the server;
     * otherwise the callback gets success at once, including when there is no token. The callback
     * may run synchronously on those early paths.
     */
    protected void requestRefreshToken(final INimbleIdentityInternalServiceRequestCallback callback, boolean forceRefresh) {
        LOGDS(TAG, "Setting up refresh token");

        // get session state to make sure that we go ahead only if the session is open or being opened
        NimbleIdentitySessionState state = getActiveSession().getState();
        // Any closed or expired state stops here with a not-authenticated error and no request.
        if (state != NimbleIdentitySessionState.NimbleIdentitySessionStateOpen &&
                state != NimbleIdentitySessionState.NimbleIdentitySessionStateLoggingIn) {
            LOGES(TAG, "Cannot refresh token as the session is closed. State is %s", state);
            NimbleIdentityError error = NimbleIdentityErrorFactory.makeNotAuthenticatedError();
            if (callback != null) {
                callback.onServiceComplete(error);
            }
        } else {
            LOGDS(TAG, "Check for environment before issuing a token refresh");
            // A failed environment check marks the session as login-failed before reporting the
            // error.
            Error environmentError = environmentCheck();
            // Check environment error and return immediately if not ready
            if (environmentError != null) {
                // Environment not ready, cannot process requests
                LOGES(TAG, "Environment Check failed - Failed to refresh tokens");

                // Notify observers of error
                getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateClosedLoginFailed, environmentError);

                if (callback != null) {
                    callback.onServiceComplete(environmentError);
                }
            } else {
                // Captured once; the response handler uses this snapshot for the old refresh token
                // and for expiry marks even if the current token changes meanwhile.
                final NimbleIdentityToken token = getNimbleIdentityToken();
                // Check if refresh needs to be done
                if (token != null &&
                        (token.isAccessTokenExpired() || forceRefresh)) {
                    LOGDS(TAG, "Token is expired or this is forced refresh - need to refresh");
                    // Check if tokens are already being refreshed
                    if (tokenRefreshing.compareAndSet(false, true)) {
                        LOGDS(TAG, "Token is not already refreshing, changed the state of token refreshing to true.");
                        // Now refresh the tokens

                        HttpRequest refreshRequest = NimbleIdentityRequestFactory.makeRefreshTokenRequest(token.getRefreshToken());

                        if (refreshRequest == null) {
                            // Released here because no response will arrive to release it.
                            tokenRefreshing.set(false);
                            LOGES(TAG, "Refresh token HTTP request is null");
                            // Refresh failed, notify callback
                            if (callback != null) {
                                callback.onServiceComplete(NimbleIdentityErrorFactory.makeRefreshRequestNullError());
                            }
                        } else {
                            LOGDS(TAG, "Sending request for refreshing tokens");
                            Network.getComponent().sendRequest(refreshRequest, new NetworkCallback() {
                                @Override
                                public void invoke(IHttpRequest request, IHttpResponse response, byte[] content, com.ea.nimble.Error networkError) {
                                    // Released first so every return path below leaves refresh
                                    // free for the next caller.
                                    tokenRefreshing.set(false);

                                    // The transport error is forwarded as is, without wrapping.
                                    if (networkError != null) {
                                        if (callback != null) {
                                            callback.onServiceComplete(networkError);
                                        }
                                        return;
                                    }

                                    Error error = null;
                                    Object refreshResponseDictObject = null;

                                    // With no body nothing is parsed, the response dictionary
                                    // stays null, and the code falls to the failure branch.
                                    if (content != null) {
                                        try {
                                            refreshResponseDictObject = InternalUtilities.parseResponse(content);
                                        } catch (Exception e) {
                                            LOGES(TAG, "Error parsing refresh tokens response - %s", e.getMessage());
                                            error = NimbleIdentityErrorFactory.makeParseJSONError(e.toString());
                                            // Refresh failed - cannot continue
                                            if (callback != null) {
                                                callback.onServiceComplete(error);
                                            }
                                            return;
                                        }
                                    }

                                    // Success needs both a 200 and a parsed body; the body is then
                                    // treated as a map.
                                    if (response.getCode() == 200 && refreshResponseDictObject != null) {
                                        HashMap refreshResponseDict = (HashMap) refreshResponseDictObject;
                                        // It looks like we found our tokens, so setup our process
                                        NimbleIdentityToken pToken = new NimbleIdentityToken(refreshResponseDict);

                                        // Check for refresh token
                                        String checkRefreshToken = pToken.getRefreshToken();
                                        // When the reply has no refresh token, the one from the
                                        // snapshot is kept so later refreshes still work.
                                        if (checkRefreshToken == null || checkRefreshToken.length() == 0) {
                                            /* The server doesn't return a new refresh token always. So store the previous refresh token
                                                into new token to keep the refresh token as the same */
                                            pToken.setRefreshToken(token.getRefreshToken());
                                        }

                                        // Update internal variable
                                        NimbleIdentityToken currentToken = getNimbleIdentityToken();

                                        // Drops a stale reply: if the new token is unexpired and
                                        // the current token's cTime is later than the new one,
                                        // nothing is stored and success is reported. Example:
                                        // current cTime 10:05 and new cTime 10:00 give compareTo
                                        // greater than zero, so the 10:00 token is dropped.
                                        if (pToken.isAccessTokenExpired() == false && currentToken != null) {
                                            Date existingTime = currentToken.getcTime();
                                            Date timeTobeSet = pToken.getcTime();

                                            // check if the token passed in to refresh version is older than the current version.
                                            if (existingTime.compareTo(timeTobeSet) > 0) {

                                                // what is retrieved is older than what we have, so we drop it.
                                                if (callback != null) {
                                                    callback.onServiceComplete(null);
                                                }
                                                return;
                                            }
                                        }

                                        // Added after pToken was built, so the stamp lands in the
                                        // map that is persisted and that restoreAuthenticator
                                        // later turns back into a token.
                                        refreshResponseDict.put("cTime", InternalUtilities.iso8601DateString(new Date()));

                                        // Set the member and update create time
                                        setNimbleIdentityToken(pToken);
                                        // setNimbleIdentityToken still applies its own cTime
                                        // check, so this is the second stale-token guard.
                                        setTokenCreateTime(new Date());

                                        // There is a possibility that we have a timer running so we restart it again.
                                        scheduleTimer();

                                        // Attempt to save to persistence, return and warn if unsuccessful
                                        Persistence pm = getPersistence();
                                        if (pm == null) {
                                            LOGES(TAG, "Couldn't save to persistence when refreshing token.");
                                        } else {
                                            // Persists the reply map, not the in-memory token.
                                            pm.setValue(getPersistenceTokenKey(), refreshResponseDict);
                                        }

                                        // All done - notify callback
                                        if (callback != null) {
                                            callback.onServiceComplete(null);
                                        }

                                    } else {
                                        // Any non-200 or unparsed reply fails the refresh; the
                                        // error description is inspected only when a body was
                                        // parsed.
                                        if (refreshResponseDictObject != null) {
                                            // Check if there is an invalid refresh token in the error description
                                            String errorDescription = (String) ((HashMap) refreshResponseDictObject).get("error_description");
                                            if (errorDescription != null && errorDescription.contains("Invalid refresh token")) {
                                                // Marking both parts expired on the snapshot makes
                                                // hasRefreshTokenExpired and hasAccessTokenExpired
                                                // report true for that token.
                                                token.setRefreshTokenExpired(true);
                                                token.setAccessTokenExpired(true);
                                            }
                                        }

                                        // Every failed reply gets this same generic error,
                                        // whatever the server's code.
                                        error = NimbleIdentityErrorFactory.makeGenericServerError(NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_REFRESH_REQUEST_EXPIRED_ERROR.intValue(),
                                                "System Error. Cannot recover");

                                        // Notify callback of failed refresh tokens request
                                        if (callback != null) {
                                            callback.onServiceComplete(error);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // No retry or queuing: the caller must try again after the in-flight
                        // refresh finishes.
                        LOGES(TAG, "Tokens are currently being refreshed from an earlier request.");
                        NimbleIdentityError tokenRefreshingError = NimbleIdentityErrorFactory.makeTokenRefreshingError();
                        if (callback != null) {
                            callback.onServiceComplete(tokenRefreshingError);
                        }
                    }
                } else {
                    // Nothing needs refreshing; with a null callback, as from resumeAuthenticator,
                    // nothing happens.
                    if (callback != null) {
                        LOGDS(TAG, "Tokens are not expired - No need to refresh token");
                        callback.onServiceComplete(null);
                    }
                }
            }
        }
    }

    /**
     * Schedules the timer for running the autorefresh. If a timer is active
     * it will be resetted.
     *
     * @param time Time interval
     */
    void resetRefreshTimer(double time) {
        // time is the number of seconds that scheduleTimer computes; the same Timer is reused and
        // its task refreshes tokens for this authenticator.
        if (refreshTimer == null) {
            LOGDS(TAG, "Creating a timer for refreshing token");
            refreshTimer = new Timer(new TokenRefreshTask(this));
        }

        LOGDS(TAG, "Schedule token refresh timer");
        // Scheduling again replaces the previous run of the reused timer.
        refreshTimer.schedule(time, false);
    }

    @Override
    public void restore() {
        // Restore network change receiver if it hasn't been created
        if (networkChangeReceiver == null) {
            // Registered only if missing, so calling restore from the network receiver does not
            // add a second receiver.
            networkChangeReceiver = createNetworkChangeReceiver();
            Utility.registerReceiver("nimble.notification.networkStatusChanged", networkChangeReceiver);
        }
        if (synergyEnvironmentUpdateReceiver == null) {
            synergyEnvironmentUpdateReceiver = createSynergyEnvironmentUpdateReceiver();
            // Environment data changes trigger a fresh PID and persona fetch through this
            // receiver.
            Utility.registerReceiver("nimble.environment.notification.startup_environment_data_changed", synergyEnvironmentUpdateReceiver);
        }

        // Register for changes in the NimbleIdentity AutoRefresh Flag
        if (autoRefreshChangeReceiver == null) {
            autoRefreshChangeReceiver = createNimbleIdentityAutoRefreshChangeReceiver();
            // Lets the timer start or stop when the auto-refresh flag changes.
            Utility.registerReceiver("nimble.identity.notification.autorefresh_changed", autoRefreshChangeReceiver);
        }

        // Call restore internal
        restoreAuthenticator();
    }

    /**
     * Rebuilds login state from persistence: needs a conductor and a store, then a stored session
     * type, a session that is not expired and a stored token. It sets logging in, loads the token
     * and PID info, schedules the timer and ends by refreshing the token to decide between open
     * and a closed state.
     */
    protected void restoreAuthenticator() {
        LOGDS(TAG, "Restoring authenticator");

        // First of all - make sure there is a conductor in place
        if (NimbleIdentityImpl.getImplComponent().getAuthenticationConductor() == null) {
            return;
        }

        Persistence pm = getPersistence();
        if (pm == null) {
            LOGDS(TAG, "Couldn't get a reference to persistence, so nothing to restore.");
            return;
        } else {
            // some thing was stored.
            Object sessionTypeObject = pm.getValue(getPersistenceSessionTypeKey());

            // No stored session type means nothing was saved, so only autoLogin is tried, which
            // does nothing in this class.
            if (sessionTypeObject == null || !(sessionTypeObject instanceof String)) {
                // nothing was saved - do nothing and return immediately
                LOGDS(TAG, "No stored session found in persistence. Nothing to restore");
                // no point going forward - unless this authentication requires autoLogin
                if (isAutoLoginSupported()) {
                    LOGDS(TAG, "Perform auto-login");
                    autoLogin();
                }
                return;
            }

            String sessionType = (String) sessionTypeObject;
            // The session type is updated only when the stored type matches this authenticator's,
            // ignoring case.
            if (sessionType.equalsIgnoreCase(SESSION_TYPE)) {
                getActiveSession().setType(sessionType);
            }

            // Checks the in-memory session state, not anything from the store.
            if (getActiveSession().getState() == NimbleIdentitySessionState.NimbleIdentitySessionStateClosedExpired) {
                LOGDS(TAG, "Expired session found in persistence.");
                // this session is expired.  NimbleIdentity will not proceed without user interaction.
                if (isAutoLoginSupported()) {
                    LOGDS(TAG, "Perform auto-login");
                    autoLogin();
                    return;
                } else {
                    LOGES(TAG, "Cannot restore because session is expired");
                    getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateClosedExpired);
                    return;
                }
            }


            // by this time it's safe to set the state to logging in
            getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateLoggingIn);

            // Get the stored Nimble Token Data and check for its presence
            Object tokenObject = pm.getValue(getPersistenceTokenKey());
            // The stored token must be a map, as written by the exchange and refresh paths.
            if (tokenObject != null && tokenObject instanceof HashMap) {
                HashMap nimbleTokenDict = (HashMap) tokenObject;
                NimbleIdentityToken nimbleToken = new NimbleIdentityToken(nimbleTokenDict);
                setNimbleIdentityToken(nimbleToken);
                // The create time comes from the stored token's cTime rather than now, so the
                // timer counts from the original creation.
                setTokenCreateTime(getNimbleIdentityToken().getcTime());

                // Timer is scheduled
                scheduleTimer();
            } else {
                // A session type without a token leaves the session closed and loads no PID info.
                LOGES(TAG, "No stored token available - Aborting restore");
                // No info
                getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateClosed);
                return;
            }

        }

        LOGDS(TAG, "Stored token available - Continue restore");
        // Note that the loading of the PID info from persistence is returned synchronously
        loadPidInfo();


        // Now complete setup
        getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateLoggingIn);

        LOGDS(TAG, "Things appear to have gone well, refreshing access tokens.");
        // Success opens the session without calling finishLogin or the login callback. A network
        // reachability error only closes the session, leaving the network receiver to restore
        // later; any other error, including a refresh already in flight, marks login-failed and
        // fires the callback.
        requestRefreshToken(new INimbleIdentityInternalServiceRequestCallback() {
            @Override
            public void onServiceComplete(Error error) {
                if (error == null) {
                    getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateOpen);
                } else {
                    if (NimbleIdentityErrorFactory.isNetworkReachabilityError(error) == true) {
                        getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateClosed);
                    } else {
                        getActiveSession().setState(NimbleIdentitySessionState.NimbleIdentitySessionStateClosedLoginFailed, error);
                        invokeLoginCallback(error);
                    }
                }
            }
        });
    }

    @Override
    public void resume() {
        // Restore network change receiver if it hasn't been created
        if (networkChangeReceiver == null) {
            // Same receiver registration as restore, so suspend then resume brings back all three.
            networkChangeReceiver = createNetworkChangeReceiver();
            Utility.registerReceiver("nimble.notification.networkStatusChanged", networkChangeReceiver);
        }
        if (synergyEnvironmentUpdateReceiver == null) {
            synergyEnvironmentUpdateReceiver = createSynergyEnvironmentUpdateReceiver();
            Utility.registerReceiver("nimble.environment.notification.startup_environment_data_changed", synergyEnvironmentUpdateReceiver);
        }

        // Register for changes in the NimbleIdentity AutoRefresh Flag
        if (autoRefreshChangeReceiver == null) {
            autoRefreshChangeReceiver = createNimbleIdentityAutoRefreshChangeReceiver();
            Utility.registerReceiver("nimble.identity.notification.autorefresh_changed", autoRefreshChangeReceiver);
        }

        // Call resume internal
        resumeAuthenticator();
    }

    /**
     * Without a token, runs the full restore from persistence; with one, only checks whether it
     * needs refreshing.
     */
    protected void resumeAuthenticator() {
        LOGDS(TAG, "Resume authenticator");

        if (getNimbleIdentityToken() == null) {
            LOGDS(TAG, "Access token does not exist for authenticator - restore");
            restoreAuthenticator();
        } else {
            // refresh access tokens, but don't need callback
            LOGDS(TAG, "Access tokens exist - refresh tokens");
            // No callback: a failed refresh here leaves the state to whatever requestRefreshToken
            // set.
            requestRefreshToken(null);
        }
    }

    /**
     * Needs the auto-refresh flag, a token and a non-empty expiresIn. expiresIn is read as seconds
     * and the age of the token is taken from its cTime. Example: expiresIn 3600 and a token
     * created 1000 seconds ago give a timer of 2600 seconds; an age of 3600 seconds or more gives
     * an almost immediate 0.01.
     */
    synchronized void scheduleTimer() {
        // check autofresh flag
        if (NimbleIdentity.getComponent().getAutoRefreshFlag() == false) {
            LOGDS(TAG, "AutoRefresh Flag in NimbleIdentity is turned off - Do not schedule the timer");
            return;
        }

        if (getNimbleIdentityToken() == null) {
            LOGDS(TAG, "AutoRefresh Flag will be ignored as there is no AccessToken to refresh - Do not schedule the timer");
            return;
        }

        String expiresIn = getNimbleIdentityToken().getExpiresIn();
        if (expiresIn != null && expiresIn.length() > 0) {
            try {
                // A value that does not parse as a number, or a missing cTime, lands in the catch
                // below and only logs; an empty expiresIn schedules nothing and logs nothing.
                double timeInterval = Double.parseDouble(expiresIn);
                Date now = new Date();
                // The millisecond difference is divided as a long before becoming a double, so
                // fractions are dropped: 1999 ms counts as 1 second.
                double timePassed = (now.getTime() - getNimbleIdentityToken().getcTime().getTime()) / 1000;

                if (timePassed < timeInterval) {
                    LOGDS(TAG, "Schedule a timer for refresh token");
                    resetRefreshTimer(timeInterval - timePassed);
                } else {
                    LOGDS(TAG, "Schedule an immediate refresh of the token");
                    resetRefreshTimer(0.01);
                }
            } catch (Exception e) {
                LOGES(TAG, "Unable to start the timer for token refresh");
            }
        }
    }

    /**
     * A null or empty list is ignored, so a failed fetch never wipes stored personas. The list
     * passed in is stored itself, not copied.
     */
    protected synchronized void setNimbleIdentityPersonas(ArrayList personaArray) {
        if (personaArray != null && personaArray.size() > 0) {
            pidPersonas = personaArray;

            // Also now update the UserInformation system with the info from this Persona
            NimbleIdentityPersona existingPersona = (NimbleIdentityPersona) personaArray.get(0);
            if (existingPersona != null) {
                userInformation.setDisplayName(existingPersona.getDisplayName());
                userInformation.setUserName(existingPersona.getName());
            }

            // Broadcast the user info update
            HashMap<String, String> authenticatorParam = new HashMap<String, String>();
            authenticatorParam.put("authenticatorId", getAuthenticatorId());
            // Listeners get only the authenticator id and must read the user info themselves.
            Utility.sendBroadcast("nimble.notification.identity.authenticator.user.info.update",
                    authenticatorParam);
        }
    }

    /**
     * Accepts null, which is how clearPersistence drops the cached PID info.
     */
    protected synchronized void setNimbleIdentityPidInfo(NimbleIdentityPidInfo info) {
        pidInformation = info;
    }

    /**
     * Null is ignored. With no current token any token is taken; otherwise the new one replaces it
     * only if its cTime is equal or later. Example: current cTime 10:00 and new 10:00 gives
     * compareTo 0, so the new token is taken; new 9:59 is dropped.
     */
    protected synchronized void setNimbleIdentityToken(NimbleIdentityToken newToken) {
        if (newToken != null) {
            if (nimbleIdentityToken != null) {
                Date existingTime = nimbleIdentityToken.getcTime();
                Date timeTobeSet = newToken.getcTime();

                if (existingTime.compareTo(timeTobeSet) <= 0) {
                    // the new token is not older than what we have, so we take it.
                    nimbleIdentityToken = newToken;
                }
            } else {
                // no token yet, so we take the new one.
                nimbleIdentityToken = newToken;
            }
        }
    }

    /**
     * Not synchronized, unlike the token setter.
     */
    protected void setTokenCreateTime(Date cTime) {
        tokenCreateTime = cTime;
    }

    @Override
    public void suspend() {
        // Receivers are set to null after unregistering so a later restore or resume registers
        // fresh ones.
        try {
            // Unregister for any component notifications
            Utility.unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;

            Utility.unregisterReceiver(synergyEnvironmentUpdateReceiver);
            synergyEnvironmentUpdateReceiver = null;

            Utility.unregisterReceiver(autoRefreshChangeReceiver);
            autoRefreshChangeReceiver = null;

            // CANCEL the timer
            cancelTimer();
        } catch (Exception error) {
            LOGES(TAG, String.format("Error while unregistering network change receiver - %s", error.getMessage()));
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

}
