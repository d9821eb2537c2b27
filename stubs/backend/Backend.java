/*
 * Stand-in for the VPN backend that the SDK's CakeClient calls: the real service can't be had here.
 * A small working server on the JDK's HTTP server, on this machine only, with in-memory state.
 * Run from the project's root: java stubs/backend/Backend.java [port]   (port 8977 by default)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Backend {
    public static final int DEFAULT_PORT = 8977;
    static final long TRAFFIC_LIMIT = 1024L * 1024 * 1024;
    static final long CREDENTIALS_TTL_MS = 60 * 60 * 1000;

    /** The servers it knows: country, TCP port, UDP port (0 where that protocol is not offered). */
    static final Object[][] SERVERS = {
            {"de", 443, 1194},
            {"us", 443, 0},
            {"jp", 0, 1194},
    };

    static class Subscriber {
        final long id;
        long trafficUsed;

        Subscriber(long id) {
            this.id = id;
        }
    }

    static class Credentials {
        final String password;
        final long expireTime;

        Credentials(String password, long expireTime) {
            this.password = password;
            this.expireTime = expireTime;
        }
    }

    private final String caCert;
    private final AtomicLong nextSubscriberId = new AtomicLong(1);
    private final Map<String, Subscriber> subscribersByDevice = new ConcurrentHashMap<>();
    private final Map<String, Subscriber> subscribersByToken = new ConcurrentHashMap<>();
    private final Map<String, Credentials> credentials = new ConcurrentHashMap<>();

    Backend(String caCert) {
        this.caCert = caCert;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Backend stand-in listening on http://localhost:" + port);
    }

    /** Starts the server on the loopback address; the CA is read from stubs/backend/ca.pem. */
    public static HttpServer start(int port) throws IOException {
        String ca = new String(Files.readAllBytes(Paths.get("stubs", "backend", "ca.pem")), StandardCharsets.US_ASCII);
        Backend backend = new Backend(ca);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/", backend::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> p = params(exchange);
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/api/v1/user/login")) {
                send(exchange, 200, login(p));
                return;
            }
            if (path.equals("/api/v1/credentials/verify")) {
                send(exchange, 200, verify(p));
                return;
            }
            Subscriber subscriber = p.get("access_token") == null ? null : subscribersByToken.get(p.get("access_token"));
            if (subscriber == null) {
                send(exchange, 401, "{\"result\":\"UNAUTHORIZED\",\"error\":\"Unknown access token\"}");
                return;
            }
            switch (path) {
                case "/api/v1/user/logout":
                    subscribersByToken.remove(p.get("access_token"));
                    send(exchange, 200, "{\"result\":\"OK\"}");
                    break;
                case "/api/v1/user/subscriber":
                    send(exchange, 200, "{\"result\":\"OK\",\"subscriber\":" + json(subscriber) + "}");
                    break;
                case "/api/v1/user/remaining_traffic":
                    send(exchange, 200, "{\"result\":\"OK\",\"traffic_limit\":" + TRAFFIC_LIMIT
                            + ",\"traffic_used\":" + subscriber.trafficUsed
                            + ",\"traffic_remaining\":" + Math.max(0, TRAFFIC_LIMIT - subscriber.trafficUsed) + "}");
                    break;
                case "/api/v1/countries":
                    send(exchange, 200, countries(p.get("protocol")));
                    break;
                case "/api/v1/credentials":
                    send(exchange, 200, issueCredentials(p.get("country"), p.get("protocol"),
                            exchange.getLocalAddress().getAddress().getHostAddress()));
                    break;
                default:
                    send(exchange, 404, "{\"result\":\"NOT_FOUND\"}");
            }
        } finally {
            exchange.close();
        }
    }

    private String login(Map<String, String> p) {
        String deviceId = p.get("device_id");
        if (deviceId == null || p.get("carrier_id") == null) {
            return "{\"result\":\"INVALID\",\"error\":\"carrier_id and device_id are required\"}";
        }
        Subscriber subscriber = subscribersByDevice.computeIfAbsent(p.get("carrier_id") + "/" + deviceId,
                k -> new Subscriber(nextSubscriberId.getAndIncrement()));
        String token = UUID.randomUUID().toString();
        subscribersByToken.put(token, subscriber);
        return "{\"result\":\"OK\",\"access_token\":\"" + token + "\",\"subscriber\":" + json(subscriber) + "}";
    }

    private String verify(Map<String, String> p) {
        Credentials issued = p.get("username") == null ? null : credentials.get(p.get("username"));
        boolean valid = issued != null && issued.password.equals(p.get("password"))
                && issued.expireTime > System.currentTimeMillis();
        return "{\"result\":\"" + (valid ? "OK" : "INVALID") + "\"}";
    }

    /** "openvpn-tcp" asks for TCP, "openvpn-udp" for UDP, anything else for either. */
    private static int portFor(Object[] server, String protocol) {
        int tcp = (Integer) server[1];
        int udp = (Integer) server[2];
        if ("openvpn-tcp".equals(protocol)) {
            return tcp;
        }
        if ("openvpn-udp".equals(protocol)) {
            return udp;
        }
        return udp != 0 ? udp : tcp;
    }

    private static String countries(String protocol) {
        StringBuilder list = new StringBuilder();
        for (Object[] server : SERVERS) {
            if (portFor(server, protocol) != 0) {
                list.append(list.length() == 0 ? "" : ",").append("{\"country\":\"").append(server[0]).append("\"}");
            }
        }
        return "{\"result\":\"OK\",\"countries\":[" + list + "]}";
    }

    private String issueCredentials(String country, String protocol, String address) {
        for (Object[] server : SERVERS) {
            int port = portFor(server, protocol);
            if (port == 0 || (country != null && !country.equals(server[0]))) {
                continue;
            }
            String transport = port == (Integer) server[2] ? "udp" : "tcp";
            String username = "u" + UUID.randomUUID().toString().replace("-", "");
            String password = UUID.randomUUID().toString();
            long expireTime = System.currentTimeMillis() + CREDENTIALS_TTL_MS;
            credentials.put(username, new Credentials(password, expireTime));
            return "{\"result\":\"OK\",\"protocol\":\"" + transport + "\",\"ip\":\"" + address + "\",\"port\":" + port
                    + ",\"username\":\"" + username + "\",\"password\":\"" + password
                    + "\",\"openvpn_cert\":\"" + caCert.replace("\n", "\\n") + "\",\"expire_time\":" + expireTime + "}";
        }
        return "{\"result\":\"SERVER_UNAVAILABLE\",\"error\":\"No server for " + country + "\"}";
    }

    private static String json(Subscriber subscriber) {
        return "{\"id\":" + subscriber.id + "}";
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
