/*
 * Client for a VPN backend REST API, built through the inner Builder, which writes straight into
 * the fields of one fresh instance; build() then runs init(), which checks the host and carrier
 * id, sets up notifications and Quantcast, creates the Retrofit client and restores any saved
 * session. login stores the returned LoginResponse as the session, persisted as JSON in
 * SharedPreferences, and later calls send its access token. The login, logout, subscriber, servers
 * and traffic calls wrap the caller's ResponseCallback in a Retrofit Callback, which is kept in
 * internalCallbacks under a random UUID until it runs and which passes errors on as ApiException.
 * User settings and the chosen country are also kept in SharedPreferences.
 */
package com.bradaza.caketube;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.bradaza.caketube.exceptions.UnauthorizedException;
import com.bradaza.caketube.pojo.CredentialsResponse;
import com.bradaza.caketube.pojo.LoginResponse;
import com.bradaza.caketube.pojo.LogoutResponse;
import com.bradaza.caketube.pojo.RemainingTrafficResponse;
import com.bradaza.caketube.pojo.ServerItem;
import com.bradaza.caketube.pojo.ServersResponse;
import com.bradaza.caketube.pojo.Subscriber;
import com.bradaza.caketube.pojo.SubscriberResponse;
import com.quantcast.measurement.service.QuantcastClient;
import com.squareup.okhttp.OkHttpClient;

import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class AFClientService {

    /**
     * Provider names for the provider argument of the four-argument login.
     */
    public static String AUTH_METHOD_FACEBOOK = "facebook";
    public static String AUTH_METHOD_GOOGLE = "google";
    public static String AUTH_METHOD_TWITTER = "twitter";

    /**
     * Multi-process preference file holding the screen-off and network-change toggles; separate
     * from the private KEY_PREFS file.
     */
    public static final String PREFS_NAME = "com.bradaza.caketube.prefs";
    public static final String KEY_DISCONNECTNOWIFI = "disconnectnonwifi";
    public static final String KEY_SCREENOFF = "screenoff";

    /**
     * Private preference file opened by prefs(); it holds the session JSON and the selected
     * country.
     */
    static final String KEY_PREFS = "BRADAZA_SHAREDPREFS_KEY";
    public static final String KEY_CONNECTION_POLICY = "connectionpolicy";
    public static final int CONNECTION_POLICY_ALWAYS_ON = 0;
    public static final int CONNECTION_POLICY_ALWAYS_ON_WIFI = 1;
    public static final int CONNECTION_POLICY_DISCONNECT = 2;
    static final String KEY_SESSION = "BRADAZA_SESSION_KEY";
    /**
     * Charset used to turn outgoing JSON into bytes in the converter below.
     */
    static final String CHARSET_NAME = "UTF-8";
    private int nextHost = 0;
    /**
     * The timeout is read only by defaultOkHttpClient during init, so setting it has an effect
     * only through the Builder before build().
     */
    private int apiConnectionsRetry = 2;
    private int apiTimeout = 15;
    /**
     * Pending Retrofit callbacks keyed by a per-request UUID: an entry is added once the request
     * is issued and removed when success or failure runs.
     */
    private Map<String, Callback> internalCallbacks = new ConcurrentHashMap<>();
    private CakeClient client;
    /**
     * Null means logged out; set by a successful login or by loadSession, and cleared by
     * destroySession.
     */
    private LoginResponse session;
    private String host;
    private String carrierId;
    private String appKey = "QUANTCAST_API_KEY";

    private CredentialsLoader credentialsLoader;
    private boolean provideNotificationTrafficStats = false;
    private boolean debugLogging = false;
    private VPNNotificationProvider notificationProvider;
    private Application appContext;

    /**
     * Maps camelCase Java fields to snake_case JSON keys in both directions, e.g. a field
     * accessToken is read from and written as access_token.
     */
    private final Converter gsonUnderscoreConverter = new Converter() {
        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {

            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();

            Object o = null;
            try {
                // If reading the body fails, the request fails: no partial text is parsed.
                o = gson.fromJson(isToString(body.in()), type);
            } catch (IOException e) {
                throw new ConversionException(e);
            }

            return o;
        }

        @Override
        public TypedOutput toBody(Object object) {

            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();

            JsonTypedOutput output = null;
            try {
                // JSON is encoded as UTF-8 bytes and labelled with the same charset.
                output = new JsonTypedOutput(gson.toJson(object).getBytes(CHARSET_NAME), CHARSET_NAME);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return output;
        }

        // Reads the body line by line and joins the lines without separators; the dropped line
        // breaks are harmless for JSON, where a raw newline can only be whitespace between tokens.
        private String isToString(InputStream is) throws ConversionException {
            String str = "";
            BufferedReader streamReader = null;
            try {
                streamReader = new BufferedReader(new InputStreamReader(is));
                StringBuilder responseStrBuilder = new StringBuilder();

                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);

                str = responseStrBuilder.toString();

            } catch (IOException e) {
                throw new ConversionException(e);
            }
            return str;
        }
    };
    final RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            // Added to every request the RestAdapter builds, e.g. a call to the servers endpoint
            // carries sdk_version=1.3.1 in its query.
            request.addQueryParam("sdk_version", "1.3.1");
        }
    };

    /**
     * Private so that instances come only from newBuilder.
     */
    private AFClientService() {
    }

    /**
     * Must run once before any API call, since client stays null until here; build() is the only
     * caller.
     */
    private void init() {

        // A null or empty host or carrier id makes build() throw instead of returning an unusable
        // client.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(carrierId)) {
            throw new ApiException("AFClientService is not configured properly. hostUrl and carrierId are required parameters.");
        }

        VPNNotificationManager.setProvider(notificationProvider);
        VPNNotificationManager.setProvideTrafficStats(provideNotificationTrafficStats);

        QuantcastClient.startQuantcast(appContext, appKey, null, new String[]{
                "appLaunch"
        });

        // With log level NONE the Log adapter below receives no Retrofit messages.
        client = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String s) {
                        Logger.d("%s", s);
                    }
                })
                .setEndpoint(host)
                .setConverter(gsonUnderscoreConverter)
                .setErrorHandler(new NetworkErrorHandler())
                .setRequestInterceptor(requestInterceptor)
                .setClient(new OkClient(defaultOkHttpClient()))
                .build()
                .create(CakeClient.class);
        // Restores the stored session so isLoggedIn is true after a restart without a new login.
        loadSession();

        // Forwards every OpenVPN status log item to Logger when debug logging was requested.
        if (debugLogging) {
            VpnStatus.addLogListener(new VpnStatus.LogListener() {
                @Override
                public void newLog(VpnStatus.LogItem logItem) {
                    Logger.d(logItem.getString(appContext));
                }
            });
        }

        // Set last, so the Logger calls made earlier in init, such as those in loadSession, use
        // whatever value Logger held before.
        Logger.loggable = debugLogging; //Disable messages unless triggered

    }

    CakeClient getClient() {
        return client;
    }

    /**
     * Creates default client configuration
     * @return default configured instance of OkHttpClient
     */
    private OkHttpClient defaultOkHttpClient(){
        // One timeout value, in seconds, for connect, read and write; with the default 15, each
        // phase may wait up to 15 seconds.
        OkHttpClient client = new OkHttpClient();
        //Set timeouts
        client.setConnectTimeout(apiTimeout, TimeUnit.SECONDS);
        client.setReadTimeout(apiTimeout, TimeUnit.SECONDS);
        client.setWriteTimeout(apiTimeout, TimeUnit.SECONDS);
        return client;
    }

    public LoginResponse getSession() {
        return session;
    }

    public boolean isLoggedIn() {
        // Only checks for a session object; it does not check whether the token is still valid on
        // the server.
        return session != null;
    }

    /**
     * Used to get authorization token to be used to communicate with our REST API
     * Returns null if no session exists
     * @return user auth token if session exists
     */
    public String token() {
        // With no session the network calls below pass a null token to the client.
        if (session == null) {
            Logger.e("access_token requested but session does not exist");
            return null;
        }
        return session.getAccessToken();
    }

    /**
     * Persists at once, so the new session survives a restart.
     */
    public void setSession(LoginResponse session) {
        this.session = session;
        storeSession();
    }

    /**
     * Requires an existing session: with none, session.setSubscriber throws NullPointerException.
     */
    public void setSubscriber(Subscriber subscriber) {
        session.setSubscriber(subscriber);
        storeSession();

    }

    /**
     * The choice is stored as Gson JSON under country_key_ng; null removes the key. Each call also
     * clears the credentials cache through a new CredentialsLoader before the edit is applied.
     */
    public void setCountry(ServerItem country) {
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        if (country == null) {
            editor.remove("country_key_ng");
        } else {
            editor.putString("country_key_ng", gson.toJson(country));
        }
        CredentialsLoader loader = new CredentialsLoader(this, appContext);
        loader.clearCache();
        editor.apply();
    }

    public ServerItem getCountry() {
        // A missing key yields the empty default, which is reported as no country (null).
        String json = prefs().getString("country_key_ng", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            return new Gson().fromJson(json, ServerItem.class);
        }
    }

    public int getApiConnectionsRetry() {
        return apiConnectionsRetry;
    }

    public int getApiTimeout() {
        return apiTimeout;
    }

    public void setApiConnectionsRetry(int numberOfRetries) {
        this.apiConnectionsRetry = numberOfRetries;
    }

    /**
     * Stores whether the VPN should be paused while the device screen is off.
     */
    public void setPauseVPNWhenScreenOff(boolean t){
        // Written with synchronous commit, while setDisconnectWhenNetworkChanged uses asynchronous
        // apply; MODE_MULTI_PROCESS makes the file reload when another process has changed it.
        appContext.getSharedPreferences(AFClientService.PREFS_NAME, Context.MODE_MULTI_PROCESS)
                .edit()
                .putBoolean(AFClientService.KEY_SCREENOFF, t)
                .commit();
    }

    public boolean getPauseVPNWhenScreenOff(){
        // Defaults to false when never set.
        return appContext.getSharedPreferences(AFClientService.PREFS_NAME, Context.MODE_MULTI_PROCESS)
                .getBoolean(AFClientService.KEY_SCREENOFF, false);
    }

    /**
     * Stores whether the VPN should be disconnected when the network changes.
     */
    public void setDisconnectWhenNetworkChanged(boolean t)
    {
        appContext.getSharedPreferences(AFClientService.PREFS_NAME, Context.MODE_MULTI_PROCESS)
                .edit()
                .putBoolean(AFClientService.KEY_DISCONNECTNOWIFI, t)
                .apply();
    }


    public boolean getDisconnectWhenNetworkChanged()
    {
        // Defaults to false when never set.
        return appContext.getSharedPreferences(AFClientService.PREFS_NAME, Context.MODE_MULTI_PROCESS)
                .getBoolean(AFClientService.KEY_DISCONNECTNOWIFI, false);
    }

    SharedPreferences prefs() {
        return appContext.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
    }
    /**
     * Clears the credentials cache, removes the stored session with a synchronous commit, then
     * drops the in-memory session.
     */
    public void destroySession() {
        clearCache();
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_SESSION);
        editor.commit();
        Logger.d("Session destroyed");
        session = null;

    }

    private void storeSession() {
        // For a null session Gson writes the text null, which loadSession later reads back as a
        // null session.
        String sessionJson = new Gson().toJson(session);
        if (TextUtils.isEmpty(sessionJson)) {
            Logger.e("Session serialization error");
            return;
        }
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_SESSION, sessionJson);
        editor.apply();
    }

    private void loadSession() {
        SharedPreferences prefs = prefs();
        // An absent key and an empty string are both treated as no stored session.
        String json = prefs.getString(KEY_SESSION, "");
        if (TextUtils.isEmpty(json)) {
            Logger.d("No session record found");
            return;
        }
        try {
            // Malformed JSON wipes the stored record through destroySession, which also clears the
            // credentials cache.
            session = new Gson().fromJson(json, LoginResponse.class);
        } catch (JsonSyntaxException e) {
            session = null;
            Logger.e("Unable to parse json, destroying stored session");
            destroySession();
        }

        Logger.d("Session loaded");
    }

    /**
     * Forwards with a null provider.
     */
    public void login(final String token, final String deviceReference, final ResponseCallback<LoginResponse> callback) {
        login(token, deviceReference, null, callback);

    }
    /**
     * Forwards with a null device reference and provider.
     */
    public void login(final String token, final ResponseCallback<LoginResponse> callback) {
        login(token, null, callback);

    }

    /**
     * Log In method.
     *
     * @param token - token, obtained via Social Network API call, or null, if not defined
     * @param deviceReference - device id, or null, if not defined
     * @param provider - auth provider, or null, if not defined
     * @param callback - callback to receive results
     */
    @Deprecated
    public void login(final String token, final String deviceReference, final String provider, final ResponseCallback<LoginResponse> callback) {
        Logger.i("Logging in as {%s}", deviceReference);
        // Key under which this request's callback is held in internalCallbacks.
        final String requestId = UUID.randomUUID().toString();
        // Device identity and cellular network codes sent with the login request.
        final String androidId = InternalHelper.getAndroidId(appContext);
        final String mcc = InternalHelper.getCellularMcc(appContext);
        final String mnc = InternalHelper.getCellularMnc(appContext);
        final String model = InternalHelper.getDeviceName();

        final Callback internalCallback = new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {
                Logger.i("Login success: {%s}, {%s}", response.toString(), String.valueOf(loginResponse));
                // An empty body is reported to the caller as a failure wrapping a
                // NullPointerException.
                if (loginResponse == null) {
                    Logger.e("Something is wrong badly, no LoginResponse");
                    callback.failure(ApiException.unexpected(new NullPointerException("LoginResponse is null")));
                    internalCallbacks.remove(requestId);
                    return;
                }
                // The server can report an error inside a successful response; only when
                // resultAsThrowable is null is the response stored as the session.
                Throwable error = loginResponse.resultAsThrowable();
                if (error == null) {
                    setSession(loginResponse);
                    callback.success(loginResponse);
                } else {
                    callback.failure(ApiException.unexpected(error));
                }

                internalCallbacks.remove(requestId);
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                // The cause, when present, is passed on instead of the Retrofit wrapper, so the
                // caller sees the underlying exception.
                Throwable error = retrofitError;
                if (retrofitError.getCause() != null) {
                    error = retrofitError.getCause();
                }
                Logger.i("Login failure: {%s}", error.toString());
                callback.failure(ApiException.unexpected(error));
                internalCallbacks.remove(requestId);
            }
        };
        // Argument order must match CakeClient.login; the device id is the Base64 form of the
        // carrier id joined to the Android id.
        client.login(token, deviceReference, provider, carrierId, wrapDeviceId(carrierId, androidId), "android", model, mnc, mcc, internalCallback);
        internalCallbacks.put(requestId, internalCallback);



    }

    private String wrapDeviceId(String carrierId, String deviceId) {
        // Joins carrier id and device id with an underscore and Base64-encodes the bytes without
        // line breaks, e.g. carrier "abc" and device "123" give "abc_123", encoded as
        // YWJjXzEyMw==.
        return Base64.encodeToString(String.format("%s_%s", carrierId, deviceId).getBytes(), Base64.NO_WRAP);
    }

    public void logout(final ResponseCallback<LogoutResponse> callback) {
        // With no session, success is reported at once with LogoutResponse.OK() and no request is
        // sent.
        if (getSession() == null) {
            callback.success(LogoutResponse.OK());
            return;
        }
        final String requestId = UUID.randomUUID().toString();
        final Callback internalCallback = new Callback<LogoutResponse>() {
            @Override
            public void success(LogoutResponse logoutResponse, Response response) {
                callback.success(logoutResponse);
                internalCallbacks.remove(requestId);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Throwable error = retrofitError;
                if (retrofitError.getCause() != null) {
                    error = retrofitError.getCause();
                }
                callback.failure(ApiException.unexpected(error));
                internalCallbacks.remove(requestId);
            }
        };
        // The token is read here, before destroySession below clears the session, so the request
        // still carries it.
        client.logout(token(), internalCallback);
        internalCallbacks.put(requestId, internalCallback);

        // The local session is removed right away, whatever the server later answers.
        destroySession();
    }

    /**
     * Requests credentials
     * @param callback - listener to get results
     */
    public void getCredentials(final ResponseCallback<CredentialsResponse> callback) {
        // Each call creates a new loader and replaces the field, so only the latest request's
        // loader is held.
        credentialsLoader = new CredentialsLoader(this, appContext);
        credentialsLoader.setLoaderListener(callback);
        credentialsLoader.load();
    }

    /**
     * Requests credentials for a specific protocol
     * @param protocol - tunnel protocol
     * @param callback - listener to get results
     */
    public void getCredentials(Protocol protocol, final ResponseCallback<CredentialsResponse> callback) {
        credentialsLoader = new CredentialsLoader(this, appContext);
        credentialsLoader.setProtocol(protocol);
        credentialsLoader.setLoaderListener(callback);
        credentialsLoader.load();
    }

    /**
     * Clears the locally cached credentials
     */
    public void clearCache(){
        // Uses a new loader rather than the field, which is null until getCredentials has run.
        CredentialsLoader credentialsLoader = new CredentialsLoader(this, appContext);
        credentialsLoader.clearCache(); //Delete local credentials cache

    }

    public void getSubscriber(final ResponseCallback<SubscriberResponse> callback) {

        final String requestId = UUID.randomUUID().toString();

        final Callback internalCallback = new Callback<SubscriberResponse>() {

            @Override
            public void success(SubscriberResponse subscriberResponse, Response response) {
                callback.success(subscriberResponse);
                internalCallbacks.remove(requestId);
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                Throwable error = retrofitError;
                if (retrofitError.getCause() != null) {
                    error = retrofitError.getCause();
                }
                callback.failure(ApiException.unexpected(error));
                internalCallbacks.remove(requestId);

            }
        };

        // Sends the current token, or null when no session exists.
        client.subscriber(token(), internalCallback);
        internalCallbacks.put(requestId, internalCallback);

    }

    /**
     * Used to retrieve information about available servers for specific protocol.
     * @param protocol - tunnel protocol. Currently available TCP/UDP only
     * @param callback - listener to get data
     */
    public void getServers(Protocol protocol, final ResponseCallback<ServersResponse> callback){
        final String requestId = UUID.randomUUID().toString();

        final Callback internalCallback = new Callback<ServersResponse>() {

            @Override
            public void success(ServersResponse serversResponse, Response response) {
                callback.success(serversResponse);
                internalCallbacks.remove(requestId);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Throwable error = retrofitError;
                if (retrofitError.getCause() != null) {
                    error = retrofitError.getCause();
                }
                callback.failure(ApiException.unexpected(error));
                internalCallbacks.remove(requestId);
            }
        };
        // Maps the protocol to the server's name: TCP gives openvpn-tcp, UDP gives openvpn-udp,
        // and any other value, including null, gives openvpn.
        String protocolString = "openvpn";
        if(protocol == Protocol.TCP){
            protocolString = "openvpn-tcp";
        } else if(protocol == Protocol.UDP){
            protocolString = "openvpn-udp";
        }
        client.countries(token(), protocolString, internalCallback);
        internalCallbacks.put(requestId, internalCallback);
    }

    /**
     * Used to retrieve information about available servers for default protocol
     * @param callback - callback to get results
     */
    public void getServers(final ResponseCallback<ServersResponse> callback){
        // UDP is the default protocol.
        getServers(Protocol.UDP, callback);
    }

    public void getRemainingTraffic(final ResponseCallback<RemainingTrafficResponse> callback){

        final String requestId = UUID.randomUUID().toString();

        final Callback internalCallback = new Callback<RemainingTrafficResponse>() {
            @Override
            public void success(RemainingTrafficResponse remainingTrafficResponse, Response response) {
                // Unlike the other calls, a null callback is allowed here; the result is then
                // dropped.
                if (callback != null) {
                    callback.success(remainingTrafficResponse);
                }
                internalCallbacks.remove(requestId);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Throwable error = retrofitError;
                if (callback != null) {
                    if (retrofitError.getCause() != null) {
                        error = retrofitError.getCause();
                    }
                    callback.failure(ApiException.unexpected(error));
                }
                internalCallbacks.remove(requestId);            }
        };
        client.remainingTraffic(token(), internalCallback);
        internalCallbacks.put(requestId, internalCallback);


    }

    /**
     * Creates new Builder that will build a valid AFClientService
     *
     * @return Builder for new AFClientService
     */
    public static Builder newBuilder(Application application) {
        // Builder is an inner class, so it is created on a new enclosing instance; its setters
        // write into that instance, and build() returns the same instance.
        return (new AFClientService()).new Builder(application);
    }
    /**
     * AFClientService Builder
     */
    public class Builder {


        public Builder(Application application) {
            // Must be set here because init and every preference method use appContext.
            appContext = application;

        }

        /**
         * Sets URL to backend service
         *
         * @param hostUrl - backend service url
         * @return Builder for AFClientService
         */
        public Builder setHostUrl(String hostUrl) {
            host = hostUrl;
            return this;
        }

        /**
         * Sets carrier ID given for the app
         *
         * @param carrierId - carrier ID
         * @return Builder for AFClientService
         */
        public Builder setCarrierId(String carrierId) {
            // Qualified because the parameter shadows the outer field.
            AFClientService.this.carrierId = carrierId;
            return this;
        }

        /**
         * Sets application connection retries to backend
         *
         * @param retries - number of retries
         * @return Builder for AFClientService
         */
        public Builder setConnectionRetries(int retries) {
            apiConnectionsRetry = retries;
            return this;
        }

        /**
         * Sets connection timeout to backend
         *
         * @param timeout - timeout in seconds
         * @return Builder for AFClientService
         */
        public Builder setTimeout(int timeout) {
            // Read by defaultOkHttpClient during build(); later changes are not picked up.
            apiTimeout = timeout;
            return this;
        }

        /**
         * Sets the application key used for Quantcast
         *
         * @param key - application key, provided by Quantcast
         * @return Builder for AFClientService
         */
        public Builder setAppKey(String key) {
            // Passed to QuantcastClient.startQuantcast during init.
            appKey = key;
            return this;
        }

        /**
         * Enables/disables debug logging
         *
         * @param logging - whether to display log messages in logcat
         * @return Builder for AFClientService
         */
        public Builder setDebugLogging(boolean logging) {
            // Also controls whether OpenVPN log items are forwarded and whether Logger prints.
            debugLogging = logging;
            return this;
        }

        /**
         * Sets custom provider for VPN notifications.
         *
         * @param externalNotificationProvider - provider of notification appearance
         * @return Builder for AFClientService
         */
        public Builder setVPNNotificationProvider(VPNNotificationProvider externalNotificationProvider) {
            notificationProvider = externalNotificationProvider;
            return this;
        }

        /**
         * Builds the AFClientService based on the builder parameters.
         *
         * @return AFClientService based on builder parameters
         */
        public AFClientService build() {
            // Throws ApiException when the host URL or carrier id is missing.
            init();
            return AFClientService.this;
        }

    }

    /**
     * Error handler used to generate exceptions on HTTP status codes
     */
    private class NetworkErrorHandler implements ErrorHandler {
        @Override
        public Throwable handleError(RetrofitError cause) {
            // A 401 response becomes an UnauthorizedException wrapping the error; a missing
            // response, as on a network failure, or any other status returns the original error
            // unchanged.
            Response r = cause.getResponse();
            if (r != null && r.getStatus() == 401) {
                return new UnauthorizedException(cause);
            }
            return cause;

        }
    }

}
