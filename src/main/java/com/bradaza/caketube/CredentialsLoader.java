/*
 * Obtains VPN credentials for the current protocol, first from a JSON copy cached in the API's
 * shared preferences and then from the backend. load() reads and filters the cache on a background
 * AsyncTask, whose onPostExecute hands off to onSharedPrefsLoaded. That step either asks the
 * backend to verify the cached username and password or requests new credentials. The Retrofit
 * callbacks loadCb and verifyCb then choose between success, a fresh request or failure, and the
 * listener hears of each outcome through credentialLoadSuccess or credentialLoadFailure. Every
 * step reads and writes the shared loadedCredentials field, and setProtocol and setLoaderListener
 * should be called before load() so that the cache check, the request and the result delivery use
 * them.
 */
package com.bradaza.caketube;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bradaza.caketube.exceptions.ServerUnavailableException;
import com.bradaza.caketube.exceptions.SessionsExceedException;
import com.bradaza.caketube.exceptions.TrafficExceedException;
import com.bradaza.caketube.exceptions.UnauthorizedException;
import com.bradaza.caketube.pojo.CredentialsResponse;
import com.bradaza.caketube.pojo.ServerItem;
import com.bradaza.caketube.pojo.VerifyResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The helper class &mdash; loads credentials, stores credentials, checks them
 */
public class CredentialsLoader {

    private Context context;
    private AFClientService api;

    private ResponseCallback<CredentialsResponse> loaderListener;

    /**
     * Protocol that a cached entry must match and that the backend request asks for; it stays UDP
     * unless setProtocol changes it.
     */
    private Protocol protocol = Protocol.UDP;
    /**
     * Set from the cache or a backend reply, cleared on expiry, protocol mismatch, failure or
     * clearCache, and handed to the listener on success.
     */
    private CredentialsResponse loadedCredentials = null;

    public CredentialsLoader(AFClientService api, Context context) {
        this.context = context;
        this.api = api;
    }

    /**
     * Starts the whole chain; the result arrives later through the listener, not from this call.
     */
    public void load(){
        new CredentialsPrefsLoader().execute();
    }

    public void setLoaderListener(ResponseCallback<CredentialsResponse> loaderListener){
        this.loaderListener = loaderListener;
    }

    /**
     * Writes loadedCredentials as JSON under JSON_CACHE off the main thread, the same key that
     * load() reads back.
     */
    private class CredentialsPrefsSaver extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if(loadedCredentials == null){
                Logger.e("Unable to save credentials to sharedprefs: they are null");
                return null;
            }

            String json = new Gson().toJson(loadedCredentials);
            SharedPreferences.Editor editor =
                    api.prefs().edit();
            editor.putString("JSON_CACHE", json);
            editor.apply();
            Logger.d("Credentials saved to sharedprefs, "+json.length()+" bytes");
            return null;
        }
    }

    private class CredentialsPrefsLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // A missing key yields the empty default, so a first run falls through to a plain
            // online load.
            String json = api.prefs().getString("JSON_CACHE", "");
            if(!TextUtils.isEmpty(json)){
                CredentialsResponse response = new Gson().fromJson(json, CredentialsResponse.class);
                // compare protocol from response and locally saved protocol
                if(!response.isProtocolEquals(protocol)) {
                    loadedCredentials = null;
                    Logger.i("Cached credentials protocol '{%s}' does not match the target protocol '{%s}'. Invalidating...",
                            response.getProtocol(), protocol.toString());
                    return null;
                }else if(response.getExpireTime()>System.currentTimeMillis()) {
                    Logger.i("Credentials loaded from sharedprefs");
                    loadedCredentials = response;
                }else{
                    Logger.i("Credentials from sharedprefs are expired");
                    loadedCredentials = null;
                }
            }else{
                loadedCredentials = null;
            }

            return null;
        }

        /**
         * Runs on the main thread after the background read, so the network step starts only once
         * loadedCredentials is settled.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            onSharedPrefsLoaded();
        }
    }

    private void onSharedPrefsLoaded(){
        // A cached entry without an OpenVPN certificate is not verified; a fresh request replaces
        // it.
        if(loadedCredentials != null && loadedCredentials.getOpenvpnCert()!=null){
            checkSavedCredentialsOnline();
        }else{
            loadCredentialsOnline();
        }
    }

    /**
     * Clearing the chosen country makes the next request send a null country instead of the stored
     * one.
     */
    private void forceLoadCredentialsOnline(){
        api.setCountry(null);
        loadCredentialsOnline();
    }

    private void loadCredentialsOnline(){
        Logger.i("Loading credentials from backend");

        // The backend protocol name is openvpn-tcp or openvpn-udp, and plain openvpn if protocol
        // is neither.
        String protocolStr = "openvpn";
        if(protocol == Protocol.TCP) protocolStr = "openvpn-tcp";
        else if(protocol == Protocol.UDP) protocolStr = "openvpn-udp";

        ServerItem countryToLoad = api.getCountry();
        if(countryToLoad!=null){
            api.getClient()
                    .credentials(api.token(), countryToLoad.getCountry(), protocolStr, loadCb);
        }else{
            api.getClient()
                    .credentials(api.token(), null, protocolStr, loadCb);
        }
    }

    private Callback<CredentialsResponse> loadCb = new Callback<CredentialsResponse>() {
        @Override
        public void success(CredentialsResponse credentialsResponse, Response response) {
            if(credentialsResponse == null){
                credentialLoadFailure(new Throwable("Unknown error while loading credentials onlines"));
                return;
            }

            // A throwable from the response itself ends the load before the result string is
            // examined.
            Throwable throwable = credentialsResponse.resultAsThrowable();
            if(throwable != null){
                credentialLoadFailure(throwable);
                return;
            }

            // Only an OK reply is cached and reported; every other result goes to
            // credentialLoadFailure, which clears loadedCredentials again.
            loadedCredentials = credentialsResponse;
            if("OK".equals(credentialsResponse.getResult())){
                new CredentialsPrefsSaver().execute();
                credentialLoadSuccess();
            }else if("SERVER_UNAVAILABLE".equals(credentialsResponse.getResult())){
                credentialLoadFailure(new ServerUnavailableException());
            }else if("SESSIONS_EXCEED".equals(credentialsResponse.getResult())){
                credentialLoadFailure(new SessionsExceedException());
            }else if("TRAFFIC_EXCEED".equals(credentialsResponse.getResult())){
                credentialLoadFailure(new TrafficExceedException());
            }else{
                credentialLoadFailure(new ServerUnavailableException("Caused by unknown error"));
            }
        }

        @Override
        public void failure(RetrofitError error) {
            credentialLoadFailure(error);
        }
    };

    /**
     * Sends saved credentials to backend for checking
     * */
    private void checkSavedCredentialsOnline(){
        Logger.i("Checking saved credentials with backend");
        api.getClient().verify(
                loadedCredentials.getUsername(),
                loadedCredentials.getPassword(),
                verifyCb);
    }

    /**
     * For cached credentials, OK reuses them, while a missing or INVALID result requests new ones.
     * SERVER_UNAVAILABLE requests new ones with the country cleared, and the quota results fail
     * the load.
     */
    private Callback<VerifyResponse> verifyCb = new Callback<VerifyResponse>() {
        @Override
        public void success(VerifyResponse verifyResponse, Response response) {
            if(verifyResponse==null) {
                loadCredentialsOnline();
                return;
            }

            String result = verifyResponse.getResult();
            if(result == null) {
                loadCredentialsOnline();
                return;
            }

            if("OK".equals(result)){
                credentialLoadSuccess();
            }else if("INVALID".equals(result)) {
                loadCredentialsOnline();
            }else if("SERVER_UNAVAILABLE".equals(result)){
                forceLoadCredentialsOnline();
            }else if("SESSIONS_EXCEED".equals(result)){
                credentialLoadFailure(new SessionsExceedException());
            }else if("TRAFFIC_EXCEED".equals(result)){
                credentialLoadFailure(new TrafficExceedException());
            }else{
                credentialLoadFailure(new ServerUnavailableException("Caused by unknown error"));
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Only an unauthorized cause fails outright; any other transport error falls back to a
            // fresh credentials request.
            if(error.getCause() instanceof UnauthorizedException){
                Logger.i("Unable to load credentials, unauthorized");
                credentialLoadFailure(error.getCause());
            }else {
                loadCredentialsOnline();
            }
        }
    };

    private void credentialLoadSuccess(){
        if(loaderListener!=null)
            loaderListener.success(loadedCredentials);
    }

    /**
     * Clears loadedCredentials so that no stale value is handed out later, then wraps the cause
     * with ApiException.unexpected for the listener.
     */
    private void credentialLoadFailure(Throwable throwable){
        loadedCredentials = null;
        Logger.e(throwable, "Error loading credentials");
        if(loaderListener!=null)
            loaderListener.failure(ApiException.unexpected(throwable));
    }

    /**
     * With the cached JSON gone, the next load() finds nothing and goes straight to the backend.
     */
    public void clearCache(){
        api.prefs().edit()
                .remove("JSON_CACHE")
                .remove("country_key_ng")
                .apply();
        loadedCredentials = null;
    }

    /**
     * Takes effect on the next load(), which then discards a cached entry saved under another
     * protocol.
     */
    public void setProtocol(Protocol protocol){
        this.protocol = protocol;
    }
}
