package com.miterex.androvpn;

import static com.miterex.androvpn.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradaza.caketube.AFClientService;
import com.bradaza.caketube.AFConnectionService;
import com.bradaza.caketube.Protocol;
import com.bradaza.caketube.exceptions.ServerUnavailableException;
import com.bradaza.caketube.pojo.CredentialsResponse;
import com.miterex.androvpn.activity.MainActivity;
import com.miterex.androvpn.activity.SplashActivity;
import com.miterex.androvpn.activity.StartActivity;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import de.blinkt.openvpn.api.ExternalOpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/** The app's screens, launched as the manifest says, against the backend and VPN stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    /** Lets the clicked views' debouncing listeners take clicks again in the next test. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainApp app() {
        return (MainApp) RuntimeEnvironment.getApplication();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void splashLogsInAndHandsOverToStart() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> app().getAfClientService().isLoggedIn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedLoginShowsSignInError() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        Field field = MainApp.class.getDeclaredField("afClientService");
        field.setAccessible(true);
        field.set(app(), AFClientService.newBuilder(app())
                .setHostUrl("http://localhost:" + server.getPort()).setCarrierId("androvpn").build());

        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app().getString(R.string.signin_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        server.shutdown();
    }

    @Test
    public void startScreenOnline() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        await(() -> app().getAfClientService().isLoggedIn());
        assertEquals(View.VISIBLE, start.findViewById(R.id.adView).getVisibility());
        assertEquals(1, ((ViewGroup) start.findViewById(R.id.native_ad_container)).getChildCount());
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());

        click(start, R.id.imgStart);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        click(start, R.id.imgShare);
        Intent share = shadowOf(start).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.miterex.androvpn",
                share.getStringExtra(Intent.EXTRA_TEXT));
        click(start, R.id.imgRate);
        assertEquals("https://play.google.com/store/apps/details?id=com.miterex.androvpn",
                shadowOf(start).getNextStartedActivity().getDataString());
        click(start, R.id.imgMore);
        assertEquals(Intent.ACTION_VIEW, shadowOf(start).getNextStartedActivity().getAction());

        shadowOf(start).callOnActivityResult(777, Activity.RESULT_OK, null);
        assertTrue(start.isFinishing());
    }

    @Test
    public void startScreenOfflineHidesBanner() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.GONE, start.findViewById(R.id.adView).getVisibility());
        assertEquals(0, ((ViewGroup) start.findViewById(R.id.native_ad_container)).getChildCount());
    }

    /** The host's part: Android hands bindService the VPN service's binder. */
    private static ActivityController<MainActivity> launchMain() {
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), ExternalOpenVPNService.class),
                Robolectric.setupService(ExternalOpenVPNService.class).onBind(null));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static MainActivity startMain() {
        return launchMain().get();
    }

    private static void logIn(MainActivity main) {
        click(main, R.id.login_btn);
        await(() -> app().getAfClientService().isLoggedIn());
    }

    @Test
    public void mainLogInAndOut() {
        MainActivity main = startMain();
        assertEquals("Logged out", text(main, R.id.login_state));
        click(main, R.id.login_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_progress).getVisibility());
        await(() -> "Logged in".equals(text(main, R.id.login_state)));
        assertEquals("Log out", text(main, R.id.login_btn));
        assertEquals(View.GONE, main.findViewById(R.id.login_progress).getVisibility());
        await(() -> "1024 MB of 1024 MB left".equals(text(main, R.id.traffic_limit)));

        click(main, R.id.login_btn);
        await(() -> "Logged out".equals(text(main, R.id.login_state)));
        assertEquals("Log in", text(main, R.id.login_btn));
    }

    @Test
    public void destroyReleasesTheBindingAndLateAnswers() {
        ActivityController<MainActivity> controller = launchMain();
        View login = controller.get().findViewById(R.id.login_btn);
        login.performClick();
        controller.pause().stop().destroy();
        assertFalse(login.hasOnClickListeners());
        await(() -> app().getAfClientService().isLoggedIn());
    }

    @Test
    public void mainConnectsWithConsentCountsTrafficAndDisconnects() {
        List<String> engineLog = new CopyOnWriteArrayList<>();
        VpnStatus.addLogListener(item -> engineLog.add(item.getString(null)));
        MainActivity main = startMain();
        logIn(main);
        ShadowVpnService.setPrepareResult(new Intent("consent"));

        click(main, R.id.connect_btn);
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals("Connecting…", text(main, R.id.connection_state));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        await(() -> "Connected".equals(text(main, R.id.connection_state)));
        assertTrue(engineLog.stream().anyMatch(line -> line.startsWith("CONNECTED Unnamed VPN: ") && line.endsWith(" 1194")));
        assertEquals("Disconnect", text(main, R.id.connect_btn));

        VpnStatus.updateByteCount(2048, 1024);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("In 2.0 KiB, out 1.0 KiB", text(main, R.id.traffic_stats));

        click(main, R.id.connect_btn);
        await(() -> "Not connected".equals(text(main, R.id.connection_state)));
        assertEquals("Connect", text(main, R.id.connect_btn));
    }

    @Test
    public void disconnectBeforeTheServiceIsBound() {
        AFConnectionService vpn = AFConnectionService.newBuilder(app()).build();
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        vpn.connect(new CredentialsResponse(), null);
        vpn.disconnect();
        assertEquals(AFConnectionService.VPNConnectionState.NOT_CONNECTED, vpn.getVPNConnectionState());
    }

    @Test
    public void mainServerChoiceReachesCredentials() {
        MainActivity main = startMain();
        logIn(main);
        assertEquals("Optimal", text(main, R.id.selected_server));
        click(main, R.id.optimal_server_btn);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"Optimal", "de", "jp"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(2);
        assertEquals("jp", text(main, R.id.selected_server));
        assertEquals("jp", text(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.selected_server));

        // jp offers UDP only: the next TCP credentials request asks for it and is refused
        Throwable refused = TestSupport.<CredentialsResponse>call(
                done -> app().getAfClientService().getCredentials(Protocol.TCP, done)).error.getCause();
        assertTrue(refused instanceof ServerUnavailableException);
    }

    @Test
    public void mainChecksIp() {
        MainActivity main = startMain();
        click(main, R.id.tvCheckIP);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app().getString(R.string.check_ip_url), view.getDataString());
    }
}
