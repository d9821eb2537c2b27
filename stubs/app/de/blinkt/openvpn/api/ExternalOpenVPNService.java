/*
 * Stand-in for the OpenVPN for Android engine's service: the engine can't be had here. It keeps the
 * status callbacks and the configure() values, reports the states of a connection and answers
 * traffic figures through ApplicationTrafficCounter; it opens no tunnel.
 */
package de.blinkt.openvpn.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.bradaza.caketube.ApplicationTrafficCounter;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExternalOpenVPNService extends Service {
    private static final String[] CONNECT_STATES = {"RESOLVE", "WAIT", "AUTH", "GET_CONFIG", "ASSIGN_IP", "CONNECTED"};

    private final List<IOpenVPNStatusCallback> callbacks = new CopyOnWriteArrayList<>();
    private int iconResId;
    private String vpnName;
    private String uuid;

    private final IOpenVPNAPIService.Stub binder = new IOpenVPNAPIService.Stub() {
        @Override
        public void registerStatusCallback(IOpenVPNStatusCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void unregisterStatusCallback(IOpenVPNStatusCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void configure(int icon, String name) {
            iconResId = icon;
            vpnName = name;
        }

        @Override
        public void startVPN(String inlineConfig) throws RemoteException {
            uuid = UUID.randomUUID().toString();
            ApplicationTrafficCounter.getInstance(ExternalOpenVPNService.this).start();
            for (String state : CONNECT_STATES) {
                report(state, vpnName + ": " + remoteOf(inlineConfig));
            }
        }

        @Override
        public void disconnect() throws RemoteException {
            ApplicationTrafficCounter.getInstance(ExternalOpenVPNService.this).stop();
            report("NOPROCESS", vpnName);
        }

        @Override
        public TrafficStatus getTrafficStats() {
            return ApplicationTrafficCounter.getInstance(ExternalOpenVPNService.this).getTrafficStatus();
        }
    };

    private void report(String state, String message) throws RemoteException {
        VpnStatus.logInfo(state + " " + message);
        for (IOpenVPNStatusCallback callback : callbacks) {
            callback.newStatus(uuid, state, message, "LEVEL_INFO");
        }
    }

    private static String remoteOf(String config) {
        for (String line : config.split("\n")) {
            if (line.startsWith("remote ")) {
                return line.substring("remote ".length()).trim();
            }
        }
        return "";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
