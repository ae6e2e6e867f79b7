// Stand-in for the app's account server https://api.iot-cloud.example (its own backend, which
// can't be had here). It serves HTTPS on 127.0.0.1 behind an HTTPS proxy tunnel, with in-memory
// accounts, codes and tokens, for every path OpenARequest calls. A reply is {"code":0,...} or an
// ErrorCode code. A code it sends is printed, as the SMS/e-mail would carry it, and lastCode reads
// it. start() points the JVM at it: https.proxyHost/https.proxyPort and javax.net.ssl.trustStore*,
// to be set before HttpsManager builds its client.
package accountserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class AccountServer extends Dispatcher {
    public static final String HOST = "api.iot-cloud.example";
    private static final String PASS = "changeit";
    private static final Set<String> TOKEN_PATHS = new HashSet<>(Arrays.asList("/api/reset_password",
            "/api/destroy_token", "/api/user/info", "/api/feedback", "/api/client/bind", "/api/device/bind",
            "/api/location"));
    private static AccountServer instance;

    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    /** account -> password; "" for an account made by a code login that has set none yet */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> locations = new ConcurrentHashMap<>();

    /** Starts the server once per JVM and points the JVM's HTTPS settings at it. */
    public static synchronized AccountServer start() throws Exception {
        if (instance == null) {
            AccountServer accountServer = new AccountServer();
            HeldCertificate cert = new HeldCertificate.Builder().commonName(HOST).addSubjectAlternativeName(HOST).build();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setCertificateEntry("account-server", cert.certificate());
            File trustStore = File.createTempFile("account-server-trust", ".p12");
            trustStore.deleteOnExit();
            try (OutputStream out = new FileOutputStream(trustStore)) {
                keyStore.store(out, PASS.toCharArray());
            }
            accountServer.server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build()
                    .sslSocketFactory(), true);
            accountServer.server.setDispatcher(accountServer);
            Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
            accountServer.server.start(InetAddress.getByName("127.0.0.1"), 0);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(accountServer.server.getPort()));
            System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASS);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            instance = accountServer;
        }
        return instance;
    }

    /** The code last sent to this account, as the SMS or e-mail would show it. */
    public String lastCode(String account) {
        return codes.get(account);
    }

    /** Requests served so far, the tunnels' CONNECTs included. */
    public int requestCount() {
        return server.getRequestCount();
    }

    @Override
    public MockResponse peek() {
        // the tunnel's CONNECT ends with the switch to TLS
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return peek();
        }
        String path = request.getPath().split("\\?")[0];
        String text = request.getBody().readUtf8();
        JSONObject body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        String account = body.getString("account");
        switch (path) {
            case "/api/send_code":
                boolean registered = passwords.containsKey(account);
                if ("1".equals(body.getString("flag")) && registered) {
                    return reply(10001, "account already registered", null);
                }
                if ("2".equals(body.getString("flag")) && !registered) {
                    return reply(10002, "account not registered", null);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(account, code);
                System.out.println("[account server] code for " + account + ": " + code);
                return reply(0, "success", null);
            case "/api/access_token":
                if (body.containsKey("code")) {
                    if (!body.getString("code").equals(codes.get(account))) {
                        return reply(10005, "invalid code", null);
                    }
                    codes.remove(account);
                    passwords.putIfAbsent(account, "");
                } else if (!passwords.containsKey(account)) {
                    return reply(10002, "account not registered", null);
                } else if (passwords.get(account).isEmpty() || !passwords.get(account).equals(body.getString("password"))) {
                    return reply(10006, "wrong account or password", null);
                }
                return tokens(account);
            case "/api/refresh_token":
                String owner = refreshTokens.remove(String.valueOf(body.getString("refresh_token")));
                return owner == null ? reply(10004, "invalid refresh token", null) : tokens(owner);
            case "/api/account_check":
                JSONObject check = new JSONObject();
                check.put("registered", passwords.containsKey(account));
                return reply(0, "success", check);
            default:
                return authorised(path, request, body);
        }
    }

    private MockResponse authorised(String path, RecordedRequest request, JSONObject body) {
        if (!TOKEN_PATHS.contains(path) && !path.startsWith("/api/location/")) {
            return new MockResponse().setResponseCode(404);
        }
        String authorization = String.valueOf(request.getHeader("Authorization"));
        String token = authorization.startsWith("Token ") ? authorization.substring(6) : "";
        String account = accessTokens.get(token);
        if (account == null) {
            return reply(10004, "invalid token", null);
        }
        switch (path) {
            case "/api/reset_password":
                passwords.put(account, body.getString("password"));
                return reply(0, "success", null);
            case "/api/destroy_token":
                accessTokens.remove(token);
                return reply(0, "success", null);
            case "/api/user/info":
                JSONObject user = new JSONObject();
                user.put("account", account);
                return reply(0, "success", user);
            case "/api/feedback":
            case "/api/client/bind":
            case "/api/device/bind":
                return reply(0, "success", null);
            case "/api/location":
                locations.put(body.getString("device"), body);
                return reply(0, "success", null);
            default:
                return reply(0, "success", locations.get(path.substring("/api/location/".length())));
        }
    }

    private MockResponse tokens(String account) {
        JSONObject data = new JSONObject();
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, account);
        refreshTokens.put(refreshToken, account);
        data.put("access_token", accessToken);
        data.put("refresh_token", refreshToken);
        return reply(0, "success", data);
    }

    private static MockResponse reply(int code, String msg, Object data) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toJSONString());
    }
}
