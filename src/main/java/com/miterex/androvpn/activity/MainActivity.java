/*
 * Drives the main screen. Session state and the chosen server are read from the application's
 * AFClientService. An AFConnectionService is built in onCreate, and the activity forwards
 * lifecycle calls and activity results to it. Clicks start asynchronous API calls whose callbacks
 * repaint the views. VPN state changes arrive through onVPNConnectionStateChanged, which relabels
 * the connect button and starts or stops a once-a-second traffic refresh. Several callbacks that
 * may land after onDestroy check isDestroyed before touching views.
 */
package com.miterex.androvpn.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradaza.caketube.AFClientService;
import com.bradaza.caketube.AFConnectionService;
import com.bradaza.caketube.ApiException;
import com.bradaza.caketube.ResponseCallback;
import com.bradaza.caketube.pojo.CredentialsResponse;
import com.bradaza.caketube.pojo.LoginResponse;
import com.bradaza.caketube.pojo.LogoutResponse;
import com.bradaza.caketube.pojo.RemainingTrafficResponse;
import com.bradaza.caketube.pojo.ServerItem;
import com.bradaza.caketube.pojo.ServersResponse;
import com.miterex.androvpn.MainApp;
import com.miterex.androvpn.R;
import com.miterex.androvpn.dialogs.AlertDialogHelper;

import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Log in or out, connect or disconnect, traffic, server choice and the IP check.
 */
public class MainActivity extends AppCompatActivity implements AFConnectionService.ServiceConnectionCallbacks,
        AFConnectionService.VPNConnectionStateListener {
    /**
     * Delay between repaints of the byte counters while CONNECTED; 1000 ms makes them tick once a
     * second.
     */
    private static final long TRAFFIC_REFRESH_MS = 1000;

    Toolbar toolbar;
    TextView loginBtnTextView;
    TextView loginStateTextView;
    ProgressBar loginProgressBar;
    TextView connectBtnTextView;
    TextView connectionStateTextView;
    ProgressBar connectionProgressBar;
    TextView trafficStats;
    TextView trafficLimitTextView;
    TextView tvCheckIP;
    TextView selectedServerTextView;

    /**
     * The application-wide instance from MainApp. Login state and the chosen country live there,
     * not in this activity.
     */
    private AFClientService api;
    /**
     * Owned by this activity. It is built in onCreate, fed onStart, onStop and onActivityResult,
     * and released in onDestroy.
     */
    private AFConnectionService connectionService;
    private Unbinder unbinder;
    /**
     * Created while the activity is constructed on the main thread, so the runnables it posts run
     * there and may touch views.
     */
    private final Handler handler = new Handler();

    /**
     * Self-rescheduling loop: each run repaints bytes in and out, then posts itself again after
     * the refresh delay. It keeps going until removeCallbacks in onVPNConnectionStateChanged or
     * onDestroy.
     */
    private final Runnable trafficUpdate = new Runnable() {
        @Override
        public void run() {
            AFConnectionService.TrafficStats stats = connectionService.getTrafficStats();
            trafficStats.setText(getString(R.string.traffic_stats_format,
                    FileSizeFormatter.formatBytes(stats.getBytesIn(), false),
                    FileSizeFormatter.formatBytes(stats.getBytesOut(), false)));
            handler.postDelayed(this, TRAFFIC_REFRESH_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // Must come before the show calls below, which all read from api.
        api = ((MainApp) getApplication()).getAfClientService();
        connectionService = AFConnectionService.newBuilder(this)
                .addConnectionCallbacksListener(this)
                .addVPNConnectionStateListener(this)
                .build();

        // A null country is shown as the optimal-server label.
        showSelectedServer(api.getCountry());
        showLoginState();
        // Paints the current state directly instead of waiting for the first listener callback, so
        // the button labels are right from the start.
        onVPNConnectionStateChanged(connectionService.getVPNConnectionState());
    }

    @Override
    protected void onStart() {
        super.onStart();
        connectionService.onStart();
    }

    @Override
    protected void onStop() {
        connectionService.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removed first so the loop cannot read stats from a destroyed connection service or write
        // into views after unbind.
        handler.removeCallbacks(trafficUpdate);
        connectionService.onDestroy();
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        connectionService.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Toggles the session: logged in means log out, otherwise log in anonymously. The progress bar
     * shown here is hidden by showLoginState on every outcome.
     */
    void onLoginBtnClick(View v) {
        loginProgressBar.setVisibility(View.VISIBLE);
        if (api.isLoggedIn()) {
            api.logout(new ResponseCallback<LogoutResponse>() {
                @Override
                public void success(LogoutResponse response) {
                    showLoginState();
                }

                @Override
                public void failure(ApiException error) {
                    // A failure repaints too. showLoginState reads api.isLoggedIn rather than the
                    // response, so the screen shows whatever state the failed logout left.
                    showLoginState();
                }
            });
        } else {
            // A null first argument with the "anonymous" method asks for a session without a
            // token, the same login the tests use.
            api.login(null, "anonymous", new ResponseCallback<LoginResponse>() {
                @Override
                public void success(LoginResponse response) {
                    showLoginState();
                }

                @Override
                public void failure(ApiException error) {
                    showLoginState();
                    AlertDialogHelper.showDialog(getString(R.string.signin_error), error.getMessage(), MainActivity.this);
                }
            });
        }
    }

    private void showLoginState() {
        if (isDestroyed()) return; // an answer after onDestroy finds the views unbound
        boolean loggedIn = api.isLoggedIn();
        loginProgressBar.setVisibility(View.GONE);
        loginStateTextView.setText(loggedIn ? R.string.logged_in : R.string.logged_out);
        loginBtnTextView.setText(loggedIn ? R.string.logout : R.string.login);
        if (loggedIn) {
            // Only a live session has a quota to show, so logging in also reloads the remaining
            // traffic.
            loadRemainingTraffic();
        } else {
            // Cleared so a logged-out screen keeps no quota from the previous session.
            trafficLimitTextView.setText("");
        }
    }

    void onConnectBtnClick(View v) {
        // Any state other than NOT_CONNECTED, CONNECTING included, makes this a disconnect. This
        // matches the label set in onVPNConnectionStateChanged.
        if (connectionService.getVPNConnectionState() != AFConnectionService.VPNConnectionState.NOT_CONNECTED) {
            connectionService.disconnect();
            return;
        }
        connectionProgressBar.setVisibility(View.VISIBLE);
        // Credentials are fetched for the connection service's current protocol. On success the
        // progress bar stays up until the next state change sets it.
        api.getCredentials(connectionService.getProtocol(), new ResponseCallback<CredentialsResponse>() {
            @Override
            public void success(CredentialsResponse credentials) {
                connectionService.connect(credentials, MainActivity.this);
            }

            @Override
            public void failure(ApiException error) {
                if (isDestroyed()) return;
                connectionProgressBar.setVisibility(View.GONE);
                AlertDialogHelper.showDialog(getString(R.string.connection_error), error.getMessage(), MainActivity.this);
            }
        });
    }

    @Override
    public void onVPNConnectionStateChanged(AFConnectionService.VPNConnectionState state) {
        // Cleared on every change and posted again only for CONNECTED. At most one refresh chain
        // runs, and it stops as soon as the VPN leaves CONNECTED.
        handler.removeCallbacks(trafficUpdate);
        // Spinner only while CONNECTING; any other state hides the bar that onConnectBtnClick left
        // visible.
        connectionProgressBar.setVisibility(state == AFConnectionService.VPNConnectionState.CONNECTING
                ? View.VISIBLE : View.GONE);
        connectBtnTextView.setText(state == AFConnectionService.VPNConnectionState.NOT_CONNECTED
                ? R.string.connect : R.string.disconnect);
        switch (state) {
            case CONNECTED:
                connectionStateTextView.setText(R.string.state_connected);
                handler.post(trafficUpdate);
                loadRemainingTraffic();
                break;
            case CONNECTING:
                connectionStateTextView.setText(R.string.state_connecting);
                break;
            // Covers NOT_CONNECTED and any other state value.
            default:
                connectionStateTextView.setText(R.string.state_not_connected);
        }
    }

    @Override
    public void onVPNPermissionRequested() {
    }

    @Override
    public void onVPNPermissionGranted(boolean granted) {
    }

    @Override
    public void onConnected() {
        // The connect button takes taps only between onConnected and onConnectionSuspended.
        connectBtnTextView.setEnabled(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        connectBtnTextView.setEnabled(false);
    }

    /**
     * Shared by showLoginState and the CONNECTED branch. A failure leaves whatever limit text is
     * already shown.
     */
    private void loadRemainingTraffic() {
        api.getRemainingTraffic(new ResponseCallback<RemainingTrafficResponse>() {
            @Override
            public void success(RemainingTrafficResponse response) {
                if (isDestroyed()) return;
                // Remaining traffic goes first and the limit second, both in megabytes, in the
                // order traffic_limit_format takes them.
                trafficLimitTextView.setText(getString(R.string.traffic_limit_format,
                        FileSizeFormatter.formatMegabytes(response.getTrafficRemaining()),
                        FileSizeFormatter.formatMegabytes(response.getTrafficLimit())));
            }

            @Override
            public void failure(ApiException error) {
            }
        });
    }

    void onServerChooserClick(View v) {
        // The list is asked for the current protocol because lists differ per protocol. In the
        // tests TCP gives de, us while the default gives de, jp.
        api.getServers(connectionService.getProtocol(), new ResponseCallback<ServersResponse>() {
            @Override
            public void success(ServersResponse response) {
                final List<ServerItem> servers = response.getCountries();
                // One slot more than the server count, with index 0 reserved for the optimal
                // entry. Dialog position which maps to servers.get(which - 1), so with [de, us]
                // tapping 2 picks us.
                String[] names = new String[servers.size() + 1];
                names[0] = getString(R.string.optimal_server);
                for (int i = 0; i < servers.size(); i++) {
                    names[i + 1] = servers.get(i).getCountry();
                }
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.choose_server)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Position 0 stores null. Later credentials requests then carry no
                                // country and the backend picks the server.
                                ServerItem server = which == 0 ? null : servers.get(which - 1);
                                api.setCountry(server);
                                showSelectedServer(server);
                            }
                        })
                        .show();
            }

            @Override
            public void failure(ApiException error) {
                AlertDialogHelper.showDialog(getString(R.string.app_error), error.getMessage(), MainActivity.this);
            }
        });
    }

    private void showSelectedServer(ServerItem server) {
        selectedServerTextView.setText(server == null ? getString(R.string.optimal_server) : server.getCountry());
    }

    void checkIPClick(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.check_ip_url))));
    }
}
