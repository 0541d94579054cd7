/*
 * Handles the reply to the persona request and turns it into the authenticator's persona list. The
 * body is parsed to a map. Without an "error" key, each entry under personas.persona is copied
 * into a plain HashMap, wrapped as a NimbleIdentityPersona and stored, then a persona update
 * broadcast and a null callback report success. A parse failure, a server error or an empty body
 * only reaches the caller's callback, with no broadcast.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Log$Helper;
import com.ea.nimble.NetworkConnectionCallback;
import com.ea.nimble.NetworkConnectionHandle;
import com.ea.nimble.Utility;
import com.google.gson.internal.StringMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class AuthenticatorBase$9$1 implements NetworkConnectionCallback
{
    final AuthenticatorBase$9 parent;

    AuthenticatorBase$9$1(final AuthenticatorBase$9 parent) {
        this.parent = parent;
    }

    /**
     * Copies a Gson StringMap entry by entry into a HashMap keyed by String. An entry whose copy
     * throws is logged as a warning and skipped, so the result can hold fewer entries than the
     * input.
     */
    private HashMap convertStringMapToHashMap(final StringMap stringMap) {
        final Iterator iterator = stringMap.entrySet().iterator();
        final HashMap hashMap = new HashMap();
        while (iterator.hasNext()) {
            final Map.Entry entry = (Map.Entry) iterator.next();
            try {
                hashMap.put((String) entry.getKey(), entry.getValue());
            }
            catch (Exception ex) {
                Log$Helper.LOGWS(this.parent.authenticator.TAG, "Error while parsing Persona JSON Map");
            }
        }
        return hashMap;
    }
    
    @Override
    public void callback(final NetworkConnectionHandle networkConnectionHandle) {
        Log$Helper.LOGDS(this.parent.authenticator.TAG, "fetchPersonas() - Response received for Persona request");
        HashMap jSONMapFromStream;
        try {
            jSONMapFromStream = NimbleIdentityUtility.parseBodyJSONData(networkConnectionHandle);
            Log$Helper.LOGDS(this.parent.authenticator.TAG, "fetchPersonas() - Persona response parsed");
        }
        catch (com.ea.nimble.Error error) {
            Log$Helper.LOGES(this.parent.authenticator.TAG, "fetchPersonas() - Error parsing Persona response");
            if (this.parent.callback != null) {
                this.parent.callback.onRequestComplete(error);
            }
            return;
        }
        if (jSONMapFromStream != null && jSONMapFromStream.size() > 0) {
            if (jSONMapFromStream.containsKey("error")) {
                String s = (String) jSONMapFromStream.get("error");
                // A present but empty error value still counts as an error and gets a default
                // message.
                if (s == null || s.length() <= 0) {
                    s = "Unknown error when in Persona Info response";
                }
                Log$Helper.LOGES(this.parent.authenticator.TAG, "Persona Response Error" + s);
                if (this.parent.callback != null) {
                    final NimbleIdentityError personaResponseError = NimbleIdentityErrorFactory.makePersonaResponseError(s);
                    this.parent.callback.onRequestComplete(personaResponseError);
                }
            }
            else {
                final ArrayList list = new ArrayList();
                // The body must nest a list of maps under "personas" and then "persona";
                // {"personas":{"persona":[{...},{...}]}} yields two personas. The casts rely on
                // the parse having produced StringMap and ArrayList objects.
                for (final StringMap stringMap : (ArrayList<StringMap>) ((StringMap) jSONMapFromStream.get("personas")).get("persona")) {
                    final HashMap jsonMapFromStringMap = this.convertStringMapToHashMap(stringMap);
                    list.add(new NimbleIdentityPersona(jsonMapFromStringMap));
                }
                Log$Helper.LOGDS(this.parent.authenticator.TAG, "Successfully retrieved Personas");
                // The new list replaces the stored personas before the broadcast, so listeners
                // read it. An empty persona array stores an empty list and still reports success.
                this.parent.authenticator.setNimbleIdentityPersonas(list);
                final HashMap hashMap = new HashMap();
                hashMap.put("authenticatorId", this.parent.authenticator.getAuthenticatorId());
                hashMap.put("status", "success");
                // The payload names this authenticator so listeners can tell which one was
                // updated.
                Utility.sendBroadcastSerializable("nimble.notification.identity.authenticator.persona.info.update", hashMap);
                if (this.parent.callback != null) {
                    this.parent.callback.onRequestComplete(null);
                }
            }
        }
        else {
            Log$Helper.LOGES(this.parent.authenticator.TAG, "fetchPersonas() - Parsed response is invalid or empty");
            if (this.parent.callback != null) {
                final NimbleIdentityError personaResponseError = NimbleIdentityErrorFactory.makePersonaResponseError("fetchPersonas() - Parsed response is invalid or empty");
                this.parent.callback.onRequestComplete(personaResponseError);
            }
        }
    }
}
