/*
 * Wraps a remote OpenVPN service for the app and turns its status into a small connection-state
 * model. onStart starts and binds ExternalOpenVPNService; when binding completes, the status
 * callback and notification settings are registered and connection-callback listeners are told.
 * connect asks for VPN permission, and onActivityResult (forwarded by the host activity, or called
 * directly when no prompt is needed) builds a config from the stored credentials and starts the
 * VPN. Remote status strings arrive on a binder thread, are mapped to VPNConnectionState and
 * posted to the main looper, where onVPNConnectionStateChanged records the state and notifies
 * weakly held listeners. Instances come from newBuilder, and onStop unbinds while onDestroy drops
 * all listeners.
 */
package com.bradaza.caketube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.bradaza.caketube.pojo.CredentialsResponse;
import com.quantcast.measurement.service.QuantcastClient;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.api.ExternalOpenVPNService;
import de.blinkt.openvpn.api.IOpenVPNAPIService;
import de.blinkt.openvpn.api.IOpenVPNStatusCallback;
import de.blinkt.openvpn.api.TrafficStatus;
import de.blinkt.openvpn.core.ExternalTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AFConnectionService {

    /**
     * Local connection state; newStatus collapses every remote status string into one of these
     * three values.
     */
    public enum  VPNConnectionState {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED
    }

    public interface ServiceConnectionCallbacks {
        void onConnected();
        void onConnectionSuspended(int cause);
    }

    public interface VPNConnectionStateListener {
        void onVPNConnectionStateChanged(VPNConnectionState state);
        void onVPNPermissionRequested();
        void onVPNPermissionGranted(boolean granted);
    }

    /**
     * Request code passed to startActivityForResult in connect and matched in onActivityResult, so
     * the host activity must forward its result with this code.
     */
    public static final int VPN_PREPARE_REQUEST = 4658;
    /**
     * Cause codes for onConnectionSuspended: CODE_DISCONNECTED when the binding drops,
     * CODE_GENERAL_ERROR when registering, configuring or unregistering the status callback
     * throws.
     */
    public static final int CODE_DISCONNECTED = 0;
    public static final int CODE_GENERAL_ERROR = 1;
    /**
     * Remote status strings matched in newStatus: CONNECTED maps to CONNECTED, EXITING and
     * NOPROCESS to NOT_CONNECTED, and any other string to CONNECTING.
     */
    public static final String CONNECTED = "CONNECTED";
    public static final String EXITING = "EXITING";
    public static final String NOPROCESS = "NOPROCESS";
    public static final String LOCAL_USER_ID = "userId";
    public static final String CREDENTIAL_STORE_NAME = "OIOAuth";

    /**
     * Held weakly so the service does not keep an activity alive; each entry point that needs it
     * returns early once it has been collected.
     */
    private WeakReference<Context> weakContext;
    /**
     * iconResId and vpnName are sent in the configure call when binding completes, so Builder
     * setters must run before onStart to take effect.
     */
    private int iconResId = R.drawable.notification_icon;
    private String vpnName = "Unnamed VPN";
    /**
     * Set when binding completes and cleared in onServiceDisconnected; onStop leaves it set.
     * isServiceConnected, disconnect, connectVPN and getTrafficStats all branch on it.
     */
    private IOpenVPNAPIService openVPNAPIService;
    /**
     * connectVPN takes the protocol from the credentials, not from this field.
     */
    private Protocol protocol = Protocol.UDP;

    /**
     * Copy-on-write lists let the notify loops remove collected references while iterating without
     * a ConcurrentModificationException.
     */
    private List<WeakReference<ServiceConnectionCallbacks>> connectionCallbacksListeners=new CopyOnWriteArrayList<WeakReference<ServiceConnectionCallbacks>>();
    private List<WeakReference<VPNConnectionStateListener>> connectionStateListeners = new CopyOnWriteArrayList<WeakReference<VPNConnectionStateListener>>();
    /**
     * Assigned only in onVPNConnectionStateChanged.
     */
    private VPNConnectionState connectionState = VPNConnectionState.NOT_CONNECTED;

    /**
     * Set by connect and read by connectVPN once permission is granted; it is not cleared by
     * disconnect.
     */
    private CredentialsResponse credentials;


    /**
     * Binding callbacks for ExternalOpenVPNService, delivered by the framework after bindService
     * in onStart.
     */
    private ServiceConnection serviceConnection=new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.d("onServiceConnected");
            openVPNAPIService = IOpenVPNAPIService.Stub.asInterface(service);

            try {
                // If registration or configure throws, listeners get
                // onConnectionSuspended(CODE_GENERAL_ERROR) instead of onConnected, while the
                // interface reference stays set.
                openVPNAPIService.registerStatusCallback(serviceCallback);
                openVPNAPIService.configure(iconResId, vpnName);
                AFConnectionService.this.onServiceConnected();

            } catch (Exception e) {
                Logger.e(e, "Register callback error");
                onConnectionSuspended(CODE_GENERAL_ERROR);
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.d("onServiceDisconnected");
            try {
                // A failed unregister is reported as CODE_GENERAL_ERROR, and CODE_DISCONNECTED
                // still follows below, so listeners can receive two suspension calls.
                openVPNAPIService.unregisterStatusCallback(serviceCallback);
            } catch (RemoteException e) {
                Logger.e(e, "Unregister callback error");
                onConnectionSuspended(CODE_GENERAL_ERROR);
            }

            openVPNAPIService=null;
            onConnectionSuspended(CODE_DISCONNECTED);
        }
    };

    /**
     * Receives status pushes from the remote service and forwards them as VPNConnectionState
     * changes on the main thread.
     */
    private IOpenVPNStatusCallback serviceCallback = new IOpenVPNStatusCallback.Stub() {

        /**
         * This is called by the remote service regularly to tell us about
         * new values.  Note that IPC calls are dispatched through a thread
         * pool running in each process, so the code executing here will
         * NOT be running in our main thread like most other things -- so,
         * to update the UI, we need to use a Handler to hop over there.
         */

        @Override
        public void newStatus(String uuid, String state, String message, String level)
                throws RemoteException {
            final String  msg = "State: " + state + ", message: " + message + ", level: " + level;
            Logger.i(msg);

            // For example a status of "EXITING" falls through to NOT_CONNECTED, and an
            // unrecognised status yields CONNECTING.
            VPNConnectionState vpnState;
            switch (state) {
                case CONNECTED:
                    vpnState = VPNConnectionState.CONNECTED;
                    break;
                case EXITING:
                case NOPROCESS:
                    vpnState = VPNConnectionState.NOT_CONNECTED;
                    break;
                default:
                    vpnState = VPNConnectionState.CONNECTING;
            }

            final VPNConnectionState newState = vpnState;
            // If the context has been collected the update is dropped, so connectionState can lag
            // behind the remote service.
            final Context context = weakContext.get();
            if (context == null) {
                return;
            }
            // Posting to the main looper keeps connectionState writes and listener calls on the UI
            // thread, matching calls made from connect and onActivityResult.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onVPNConnectionStateChanged(newState);

                }
            });
        }
    };

    public boolean isServiceConnected() {
        return openVPNAPIService != null;
    }

    /**
     * startService before bindService makes the service a started one, so unbinding in onStop does
     * not by itself stop it.
     */
    public void onStart() {
        Context context = weakContext.get();
        if (context == null) {
            return;
        }
        // Bind to the Remote Service
        context.startService(new Intent(context, ExternalOpenVPNService.class));
        context.bindService(new Intent(context, ExternalOpenVPNService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Any failure while unbinding, including unbinding when never bound, is logged and swallowed.
     */
    public void onStop() {
        Context context = weakContext.get();
        if (context == null) {
            return;
        }
        try {

            Logger.d( "Unbinding service connection.");
            // Unbind from Remote Service

            if (openVPNAPIService != null)
                openVPNAPIService.unregisterStatusCallback(serviceCallback);

            context.unbindService(serviceConnection);
        } catch (Throwable t) {
            Logger.d( "Unbinding error: " + t);
        }
    }

    /**
     * Stores the credentials, reports CONNECTING, then asks VpnService.prepare whether user
     * consent is needed; the VPN itself is started later from onActivityResult via connectVPN.
     */
    public void connect(CredentialsResponse credentials, Activity activity) {

        Context context = weakContext.get();
        if (context == null) {
            return;
        }
        this.credentials = credentials;
        onVPNConnectionStateChanged(VPNConnectionState.CONNECTING);
        Intent i = null;
        try {
            // If prepare throws, the attempt ends with NOT_CONNECTED and the stored credentials
            // are kept.
            i = VpnService.prepare(context);
        } catch (Exception e) {
            Logger.e("VpnService is not found, you are probably running custom Android ROM?");
            onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
            return;
        }
        // Sends a tracking broadcast recording whether a consent prompt is needed.
        if (i != null)
            context.sendBroadcast(ExternalTracker.trackingIntent("prepare", "result", "notnull"));
        else
            context.sendBroadcast(ExternalTracker.trackingIntent("prepare", "result", "null"));

        // A null intent means consent was already given, so the permission flow is skipped by
        // feeding RESULT_OK straight into onActivityResult.
        if (i == null)  {
            onActivityResult(VPN_PREPARE_REQUEST, Activity.RESULT_OK, null);
        } else {
            try {
                // With a null activity no prompt is shown but onVPNPermissionRequested still
                // fires, and the state stays CONNECTING until someone calls onActivityResult.
                if (activity != null) {
                    activity.startActivityForResult(i, VPN_PREPARE_REQUEST);
                }
                onVPNPermissionRequested();
            } catch (ActivityNotFoundException e) {
                // Some custom system images lack the VPN request activity; proceed as if granted
                Logger.e( "Warning, custom SDK image, VPN request activity is not found");
                onActivityResult(VPN_PREPARE_REQUEST, Activity.RESULT_OK, null);
            }
        }

    }

    /**
     * Only the local state is checked here. The NOT_CONNECTED state arrives later through
     * newStatus, unless no service is bound: then it is reported at once.
     */
    public void disconnect() {
        if (connectionState == VPNConnectionState.NOT_CONNECTED) {
            Logger.i("Already disconnected from VPN");
            return;
        }
        if (openVPNAPIService == null) {
            onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
            return;
        }
        // A failed remote disconnect is only logged; connectionState is left unchanged.
        try {
            openVPNAPIService.disconnect();
        } catch (RemoteException e) {
            Logger.e(e, "Remoting exception");
        }
    }

    /**
     * A missing context aborts without changing state. Missing credentials, an unbound service or
     * a failed start reset the state to NOT_CONNECTED.
     */
    private void connectVPN() {
        Context context = weakContext.get();
        if (context == null) {
            return;
        }
        if (credentials == null) {
            onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
            return;
        }
        if (openVPNAPIService == null) {
            onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
            return;
        }
        try {
            // Only RemoteException is caught here, so any other exception from building the config
            // propagates to the caller of onActivityResult.
            String config = VPNConfig.createVPNConfigFromTemplate(context, credentials.getProtocol(),
                    credentials.getIp(), credentials.getPort(),credentials.getUsername(),credentials.getPassword(), credentials.getOpenvpnCert());
            openVPNAPIService.startVPN(config);
        } catch (RemoteException e) {
            Logger.e(e, "Remoting exception");
            onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
        }
    }

    /**
     * Other request codes are ignored. RESULT_OK reports permission granted, CONNECTING, then
     * calls connectVPN; any other result reports false and NOT_CONNECTED.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == VPN_PREPARE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                onVPNPermissionGranted(true);
                Logger.d( "onActivityResult with code " + resultCode);
                onVPNConnectionStateChanged(VPNConnectionState.CONNECTING);
                Logger.i("Connection permission granted");
                connectVPN();
            } else {
                onVPNPermissionGranted(false);
                onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
            }
        }

    }

    /**
     * Notifies connection-callback listeners and prunes references whose listener has been
     * collected; onConnectionSuspended below follows the same pattern.
     */
    public void onServiceConnected() {
        for (WeakReference<ServiceConnectionCallbacks> listenerRef: connectionCallbacksListeners) {
            ServiceConnectionCallbacks listener = listenerRef.get();
            if (listener != null) {
                listener.onConnected();
            } else {
                connectionCallbacksListeners.remove(listenerRef);
            }
        }
    }

    public void onConnectionSuspended(int cause) {
        for (WeakReference<ServiceConnectionCallbacks> listenerRef: connectionCallbacksListeners) {
            ServiceConnectionCallbacks listener = listenerRef.get();
            if (listener != null) {
                listener.onConnectionSuspended( cause);
            } else {
                connectionCallbacksListeners.remove(listenerRef);
            }
        }
    }

    /**
     * Logs an analytics event only on CONNECTING to CONNECTED ("connected") and CONNECTED to
     * NOT_CONNECTED ("idle"); CONNECTING to NOT_CONNECTED logs nothing. Repeating the current
     * state still notifies listeners.
     */
    public void onVPNConnectionStateChanged(VPNConnectionState connectionState) {
        switch (connectionState) {
            case CONNECTED:
                if (this.connectionState == VPNConnectionState.CONNECTING) {
                    QuantcastClient.logEvent("connected");
                }
                break;
            case NOT_CONNECTED:
                if (this.connectionState == VPNConnectionState.CONNECTED) {
                    QuantcastClient.logEvent("idle");
                }

        }
        // Assigned before listeners run, so a listener calling getVPNConnectionState sees the new
        // value.
        this.connectionState = connectionState;
        for (WeakReference<VPNConnectionStateListener> listenerRef: connectionStateListeners) {

            VPNConnectionStateListener listener = listenerRef.get();
            // Activities that are finishing are dropped from the list and not notified.
            if (listener instanceof Activity) {
                if (((Activity) listener).isFinishing()) {
                    Logger.d("Activity is finishing, omitting notification");
                    connectionStateListeners.remove(listenerRef);
                    continue;
                }
            }
            if (listener != null) {
                listener.onVPNConnectionStateChanged( connectionState);
            } else {
                connectionStateListeners.remove(listenerRef);
            }
        }
    }

    /**
     * Clears listeners only; unbinding still needs onStop.
     */
    public void onDestroy() {
        connectionStateListeners.clear();
        connectionCallbacksListeners.clear();
    }

    /**
     * Permission notifications go to the same state listeners but skip the finishing-activity
     * check done in onVPNConnectionStateChanged.
     */
    public void onVPNPermissionRequested() {
        for (WeakReference<VPNConnectionStateListener> listenerRef: connectionStateListeners) {
            VPNConnectionStateListener listener = listenerRef.get();
            if (listener != null) {
                listener.onVPNPermissionRequested();
            } else {
                connectionStateListeners.remove(listenerRef);
            }
        }
    }


    public void onVPNPermissionGranted(boolean granted) {
        for (WeakReference<VPNConnectionStateListener> listenerRef: connectionStateListeners) {
            VPNConnectionStateListener listener = listenerRef.get();
            if (listener != null) {
                listener.onVPNPermissionGranted( granted);
            } else {
                connectionStateListeners.remove(listenerRef);
            }
        }
    }

    public VPNConnectionState getVPNConnectionState() {
        return connectionState;
    }

    /**
     * Start time defaults to now and byte counts to zero when no service is bound or it returns no
     * status; a RemoteException midway returns whatever was filled in so far.
     */
    public TrafficStats getTrafficStats() {
        long now = System.currentTimeMillis();
        TrafficStats stats = new TrafficStats();
        stats.setStartTime(now);

        if (openVPNAPIService == null) {
            return stats;
        }
        try {
            TrafficStatus t = openVPNAPIService.getTrafficStats();
            if (t == null) return stats;
            stats.setBytesIn(t.getTrafficIn());
            stats.setBytesOut(t.getTrafficOut());
            stats.setStartTime(t.getStartTime());
            stats.setAllTrafficIn(t.getAllTrafficIn());
            stats.setAllTrafficOut(t.getAllTrafficOut());
        } catch (RemoteException e) {
            Logger.e(e, "Remoting exception");
        }
        return stats;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    /**
     * Each call creates a new service; Builder is an inner class writing directly into it, so
     * build returns that same instance and setters called later still affect it.
     */
    public static Builder newBuilder(Context context) {
        AFConnectionService service = new AFConnectionService();
        return service.new Builder(context);
    }

    public class Builder {

        private Builder(Context context) {
            // The Builder constructor is the only place weakContext is assigned.
            weakContext = new WeakReference<Context>(context);
        }

        public Builder addConnectionCallbacksListener(ServiceConnectionCallbacks callbacks) {
            connectionCallbacksListeners.add(new WeakReference<ServiceConnectionCallbacks>(callbacks));
            return this;
        }

        public Builder addVPNConnectionStateListener(VPNConnectionStateListener listener) {
            connectionStateListeners.add(new WeakReference<VPNConnectionStateListener>(listener));
            return this;
        }

        public Builder setNotificationIcon(int resId) {
            iconResId = resId;
            return this;
        }

        public Builder setName(String name) {
            vpnName = name;
            return this;
        }

        public Builder setProtocol(Protocol protocol) {
            AFConnectionService.this.protocol = protocol;
            return this;
        }

        public AFConnectionService build() {
            return AFConnectionService.this;
        }
    }


    /**
     * Holder for a traffic snapshot; the history lists start empty and the setters store the given
     * list references.
     */
    public static class TrafficStats {
        private long bytesIn = 0;
        private long bytesOut = 0;
        private long startTime = 0;
        private List<Long> allTrafficIn = new ArrayList<Long>();
        private List<Long> allTrafficOut = new ArrayList<Long>();

        public long getBytesIn() {
            return bytesIn;
        }

        public void setBytesIn(long bytesIn) {
            this.bytesIn = bytesIn;
        }

        public long getBytesOut() {
            return bytesOut;
        }

        public void setBytesOut(long bytesOut) {
            this.bytesOut = bytesOut;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public List<Long> getAllTrafficIn() {
            return allTrafficIn;
        }

        public void setAllTrafficIn(List<Long> allTrafficIn) {
            this.allTrafficIn = allTrafficIn;
        }

        public List<Long> getAllTrafficOut() {
            return allTrafficOut;
        }

        public void setAllTrafficOut(List<Long> allTrafficOut) {
            this.allTrafficOut = allTrafficOut;
        }
    }
}
