/*
 * Robolectric tests of AFClientService in two setups. The first uses the app's own instance from
 * MainApp, with a test backend started once for the class. The second uses fresh instances aimed
 * at an OkHttp MockWebServer that replays scripted answers in queue order. TestSupport.call turns
 * each callback-style request into a result holding a value or an error, and the error's cause is
 * the mapped SDK exception. The scripted tests count consumed answers to prove which requests the
 * service makes.
 */
package com.bradaza.caketube;

import static com.miterex.androvpn.TestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bradaza.caketube.exceptions.DevicesExceedException;
import com.bradaza.caketube.exceptions.ServerUnavailableException;
import com.bradaza.caketube.exceptions.SessionsExceedException;
import com.bradaza.caketube.exceptions.TrafficExceedException;
import com.bradaza.caketube.exceptions.UnauthorizedException;
import com.bradaza.caketube.pojo.CredentialsResponse;
import com.bradaza.caketube.pojo.LoginResponse;
import com.bradaza.caketube.pojo.ServerItem;
import com.bradaza.caketube.pojo.ServersResponse;
import com.google.gson.Gson;
import com.miterex.androvpn.MainApp;
import com.miterex.androvpn.R;
import com.miterex.androvpn.TestSupport;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK calls a caller makes, against the backend stand-in; error results against a scripted server. */
@RunWith(RobolectricTestRunner.class)
public class ClientServiceTest {
    /**
     * A new MockWebServer for each test, since JUnit builds a fresh instance per test method;
     * stopScripted shuts it down afterwards.
     */
    private final MockWebServer scripted = new MockWebServer();

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once before any test; the tests using the app's configured AFClientService depend
        // on it.
        TestSupport.startBackend();
    }

    @After
    public void stopScripted() throws Exception {
        scripted.shutdown();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The instance MainApp built in onCreate, so these tests exercise the app's real settings.
     */
    private static AFClientService api() {
        return ((MainApp) app()).getAfClientService();
    }

    /**
     * Same host and carrier as MainApp but a new object. Whatever it reports without making a
     * request must have been stored by another instance.
     */
    private static AFClientService restarted() {
        return AFClientService.newBuilder(app()).setHostUrl(app().getString(R.string.backend_url))
                .setCarrierId(app().getString(R.string.carrier_id)).build();
    }

    /**
     * Keeps server order, since the list assertions compare exact sequences.
     */
    private static List<String> countries(ServersResponse servers) {
        List<String> names = new ArrayList<>();
        for (ServerItem item : servers.getCountries()) {
            names.add(item.getCountry());
        }
        return names;
    }

    @Test
    public void sessionSubscriberServersTrafficSettingsAndLogout() {
        AFClientService api = api();
        LoginResponse login = TestSupport.<LoginResponse>call(done -> api.login(null, "anonymous", done)).value;
        long id = login.getSubscriber().getId();
        assertEquals(id, call(api::getSubscriber).value.getSubscriber().getId());
        // The subscriber is fetched again and handed to setSubscriber; the restarted instance
        // later reports this same id from its session.
        api.setSubscriber(call(api::getSubscriber).value.getSubscriber());

        // Three queries: TCP gives de, us, the one-argument form gives de, jp, and a null protocol
        // gives all three, de, us, jp. The protocol therefore decides the list.
        assertEquals(Arrays.asList("de", "us"), countries(TestSupport.<ServersResponse>call(done -> api.getServers(Protocol.TCP, done)).value));
        assertEquals(Arrays.asList("de", "jp"), countries(TestSupport.<ServersResponse>call(api::getServers).value));
        assertEquals(Arrays.asList("de", "us", "jp"), countries(TestSupport.<ServersResponse>call(done -> api.getServers(null, done)).value));
        // 1L << 30 is 1,073,741,824 bytes remaining.
        assertEquals(1L << 30, call(api::getRemainingTraffic).value.getTrafficRemaining());

        // Both settings change before restarted() runs, so the new instance proves they are stored
        // and not just held in memory.
        api.setPauseVPNWhenScreenOff(true);
        api.setDisconnectWhenNetworkChanged(true);
        AFClientService restarted = restarted();
        // Equal tokens show the session survives into a new AFClientService built on the same
        // application.
        assertEquals(api.token(), restarted.token());
        assertEquals(id, restarted.getSession().getSubscriber().getId());
        assertTrue(restarted.getPauseVPNWhenScreenOff());
        assertTrue(restarted.getDisconnectWhenNetworkChanged());

        // Logout answers OK, and both this instance and a freshly built one then report logged
        // out, so logout also clears the stored session.
        assertEquals("OK", call(api::logout).value.getResult());
        assertFalse(api.isLoggedIn());
        assertFalse(restarted().isLoggedIn());
        // the backend revoked the token that the earlier instance still holds
        assertTrue(call(restarted::getSubscriber).error.getCause() instanceof UnauthorizedException);
    }

    @Test
    public void credentialsAreCachedVerifiedAndRefetched() {
        AFClientService api = api();
        TestSupport.<LoginResponse>call(done -> api.login(null, "anonymous", done));
        // UDP credentials come back marked "udp", and a second UDP call returns the same username
        // from the cache.
        CredentialsResponse udp = TestSupport.<CredentialsResponse>call(done -> api.getCredentials(Protocol.UDP, done)).value;
        assertEquals("udp", udp.getProtocol());
        assertEquals(udp.getUsername(), TestSupport.<CredentialsResponse>call(
                done -> api.getCredentials(Protocol.UDP, done)).value.getUsername());

        // TCP yields other credentials, so a cached UDP entry is not reused for another protocol.
        CredentialsResponse tcp = TestSupport.<CredentialsResponse>call(done -> api.getCredentials(Protocol.TCP, done)).value;
        assertEquals("tcp", tcp.getProtocol());
        assertNotEquals(udp.getUsername(), tcp.getUsername());
        // the cache is written in the background after the answer: clear it once written
        TestSupport.await(() -> api.prefs().getString("JSON_CACHE", "").contains(tcp.getUsername()));
        // Once cleared, the next TCP call goes to the backend again and gets a different username
        // than the cached one.
        api.clearCache();
        assertNotEquals(tcp.getUsername(), TestSupport.<CredentialsResponse>call(
                done -> api.getCredentials(Protocol.TCP, done)).value.getUsername());

        // The template is filled from the UDP credentials. The backend's port is 1194, so the
        // remote line reads "remote <ip> 1194".
        String config = VPNConfig.createVPNConfigFromTemplate(app(), udp.getProtocol(), udp.getIp(), udp.getPort(),
                udp.getUsername(), udp.getPassword(), udp.getOpenvpnCert());
        assertTrue(config.contains("proto udp\nremote " + udp.getIp() + " 1194\n"));
        assertTrue(config.contains("<auth-user-pass>\n" + udp.getUsername() + "\n" + udp.getPassword() + "\n</auth-user-pass>"));
        // The certificate arrives as PEM text and lands inside the <ca> block.
        assertTrue(config.contains("<ca>\n-----BEGIN CERTIFICATE-----\n"));
    }

    /**
     * Queues one answer per string: text starting with "{" becomes a body with the default 200
     * status, and anything else is parsed as a bare status code such as "401". Answers are served
     * strictly in queue order, so each test's list spells out the expected requests one by one.
     */
    private AFClientService scriptedApi(String... answers) throws Exception {
        for (String answer : answers) {
            scripted.enqueue(answer.startsWith("{") ? new MockResponse().setBody(answer)
                    : new MockResponse().setResponseCode(Integer.parseInt(answer)));
        }
        scripted.start();
        // A new instance aimed at the scripted server's port, with carrier "androvpn".
        return AFClientService.newBuilder(app()).setHostUrl("http://localhost:" + scripted.getPort())
                .setCarrierId("androvpn").build();
    }

    @Test
    public void loginResultsAndUnauthorized() throws Exception {
        // Three answers for three requests: two logins, then one subscriber fetch.
        AFClientService api = scriptedApi("{\"result\":\"DEVICES_EXCEED\"}",
                "{\"result\":\"ERROR\",\"error\":\"carrier unknown\"}", "401");
        // A DEVICES_EXCEED login fails with DevicesExceedException as the cause. An ERROR result's
        // error text becomes the cause's message on the next line.
        assertTrue(TestSupport.<LoginResponse>call(done -> api.login(null, done)).error.getCause() instanceof DevicesExceedException);
        assertEquals("carrier unknown", TestSupport.<LoginResponse>call(done -> api.login(null, done)).error.getCause().getMessage());
        // Neither failed login leaves a session behind.
        assertFalse(api.isLoggedIn());
        // The third answer, a bare 401, becomes UnauthorizedException.
        assertTrue(call(api::getSubscriber).error.getCause() instanceof UnauthorizedException);

        // a body cut off while it is read is a failure, not an empty answer
        scripted.enqueue(new MockResponse().setBody("{\"subscriber\":{\"id\":7}}")
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        assertNotNull(call(api::getSubscriber).error);
    }

    @Test
    public void credentialResultsMapToExceptions() throws Exception {
        // Five answers for five calls. No answer is OK, so nothing is cached and each call uses
        // exactly one answer, in order.
        AFClientService api = scriptedApi("{\"result\":\"SESSIONS_EXCEED\"}", "{\"result\":\"TRAFFIC_EXCEED\"}",
                "{\"result\":\"DEVICES_EXCEED\"}", "{\"result\":\"SERVER_UNAVAILABLE\"}", "{\"result\":\"BUSY\"}");
        // BUSY is no known result, yet it maps to ServerUnavailableException just as
        // SERVER_UNAVAILABLE does.
        Class<?>[] expected = {SessionsExceedException.class, TrafficExceedException.class,
                DevicesExceedException.class, ServerUnavailableException.class, ServerUnavailableException.class};
        for (Class<?> type : expected) {
            Throwable cause = TestSupport.<CredentialsResponse>call(api::getCredentials).error.getCause();
            assertEquals(type, cause.getClass());
        }
    }

    /**
     * A valid udp answer for the given username. It expires 60,000 ms, one minute, after now, so
     * it stays usable for the whole test.
     */
    private static String credentials(String username) {
        return "{\"result\":\"OK\",\"protocol\":\"udp\",\"ip\":\"localhost\",\"port\":1194,\"username\":\"" + username
                + "\",\"password\":\"p\",\"openvpn_cert\":\"cert\",\"expire_time\":" + (System.currentTimeMillis() + 60_000) + "}";
    }

    /**
     * Gives null rather than throwing when the call fails, so assertions can compare usernames
     * directly.
     */
    private static String username(AFClientService api) {
        CredentialsResponse credentials = TestSupport.<CredentialsResponse>call(api::getCredentials).value;
        return credentials == null ? null : credentials.getUsername();
    }

    @Test
    public void verifyDecidesBetweenCacheAndNewCredentials() throws Exception {
        // Seven answers for five calls. Call 1 takes u1. Call 2 takes INVALID then u2. Call 3
        // takes OK and returns the cached u2. Call 4 takes SERVER_UNAVAILABLE then u3. Call 5
        // takes the 401. Three takeRequest calls after call 3 could only return if call 3 made the
        // fourth request.
        AFClientService api = scriptedApi(credentials("u1"), "{\"result\":\"INVALID\"}", credentials("u2"),
                "{\"result\":\"OK\"}", "{\"result\":\"SERVER_UNAVAILABLE\"}", credentials("u3"), "401");
        // Gson builds the ServerItem from JSON, the same way an answer would be parsed.
        api.setCountry(new Gson().fromJson("{\"country\":\"de\"}", ServerItem.class));
        assertEquals("u1", username(api));
        // The first request carries the chosen country as a form field.
        assertTrue(scripted.takeRequest().getBody().readUtf8().contains("country=de"));
        assertEquals("u2", username(api));
        assertEquals("u2", username(api));
        // Requests two to four are drained so the next reads belong to call 4.
        scripted.takeRequest();
        scripted.takeRequest();
        scripted.takeRequest();

        // an unavailable server drops the chosen country and asks for any
        assertEquals("u3", username(api));
        // The choice itself is cleared, not only skipped for one request.
        assertNull(api.getCountry());
        scripted.takeRequest();
        // The sixth request, answered u3, has no country field.
        assertFalse(scripted.takeRequest().getBody().readUtf8().contains("country="));
        // The seventh answer, a 401, reaches the caller as UnauthorizedException.
        assertTrue(TestSupport.<CredentialsResponse>call(api::getCredentials).error.getCause() instanceof UnauthorizedException);
    }

    @Test
    public void trafficCounterKeepsTheLast180Samples() {
        ApplicationTrafficCounter counter = ApplicationTrafficCounter.getInstance(app());
        // 181 calls plus the asserting one make 182 in all, yet the inbound list holds only 180
        // entries.
        for (int i = 0; i < 181; i++) {
            counter.getTrafficStatus();
        }
        assertEquals(180, counter.getTrafficStatus().getAllTrafficIn().size());
    }
}
