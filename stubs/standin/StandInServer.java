// Stand-in for the servers that can't be had here: the video-offer ad server (video.offers.example),
// the OK API (api.ok.ru) and the VK API as com.vk:androidsdk 1.6.5 calls it (api.vk.com). One HTTPS
// server on 127.0.0.1:443 with the build's self-signed key (target/stand-in.p12); stubs/hosts maps
// those names here. Every answer is computed from the request and the small user tables below.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    /** An OK user: the token and session secret key that the OK sign-in page hands out for them. */
    private static class OkUser {
        final String uid, name, accessToken, secretKey;
        final List<String> friends, appFriends;

        OkUser(String uid, String name, String accessToken, String secretKey, List<String> friends, List<String> appFriends) {
            this.uid = uid;
            this.name = name;
            this.accessToken = accessToken;
            this.secretKey = secretKey;
            this.friends = friends;
            this.appFriends = appFriends;
        }
    }

    private static final List<OkUser> OK_USERS = Arrays.asList(
            new OkUser("570001", "Ivan Petrov", "ok-token-570001", "ok-secret-570001",
                    Arrays.asList("570002", "570003"), Arrays.asList("570002")),
            new OkUser("570002", "Anna Smirnova", "ok-token-570002", "ok-secret-570002",
                    Arrays.asList("570001"), Arrays.asList("570001")));

    /** VK access tokens the VK stand-in knows, with their user ids. */
    private static final Map<String, String> VK_TOKENS = new LinkedHashMap<>();

    static {
        VK_TOKENS.put("vk-token-1", "1");
        VK_TOKENS.put("vk-token-2", "2");
    }

    private static final Gson gson = new Gson();
    private static HttpsServer server;

    /** Starts the server once; a server already on the port (another class loader's) is kept. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stand-in.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        try (InputStream body = exchange.getRequestBody()) {
            params.putAll(parse(new String(body.readAllBytes(), StandardCharsets.UTF_8)));
        }
        String answer;
        if (host.equals("video.offers.example") && path.equals("/check.php")) {
            answer = checkVideo(params);
        } else if (host.equals("video.offers.example") && path.equals("/player.html")) {
            answer = "<html><body>Video offer for " + params.get("uid")
                    + "<script>Mobile.mobilePerformAction('{\"event\":\"onIFrameReady\"}')</script></body></html>";
        } else if (host.equals("api.ok.ru") && path.equals("/fb.do")) {
            answer = okMethod(params);
        } else if (host.equals("api.vk.com") && path.equals("/method/stats.trackVisitor")) {
            answer = VK_TOKENS.containsKey(params.get("access_token")) ? "{\"response\":1}"
                    : "{\"error\":{\"error_code\":5,\"error_msg\":\"User authorization failed: invalid access_token\","
                    + "\"request_params\":[]}}";
        } else {
            // Any other VK method also gets a bare 404 here, where the VK API answers an unknown
            // method with HTTP 200 and a JSON error with code 3.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html" : "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A video is there for a request that names the social network, the app and the user. */
    private static String checkVideo(Map<String, String> query) {
        Map<String, Object> available = new LinkedHashMap<>();
        boolean named = !isEmpty(query.get("social_id")) && !isEmpty(query.get("app_id")) && !isEmpty(query.get("uid"));
        available.put("videoAvailable", named);
        if (named) {
            available.put("playerURL", "https://video.offers.example/player.html?social_id=" + query.get("social_id")
                    + "&app_id=" + query.get("app_id") + "&uid=" + query.get("uid"));
        }
        Map<String, Object> size = new LinkedHashMap<>();
        size.put("width", Integer.parseInt(query.getOrDefault("screen_width", "0")));
        size.put("height", Integer.parseInt(query.getOrDefault("screen_height", "0")));
        available.put("playerSize", size);
        return gson.toJson(available);
    }

    private static String okMethod(Map<String, String> form) {
        OkUser user = null;
        // The caller is found by access token alone, and application_key is only signed if sent,
        // never checked, while the OK API rejects a request without a valid application key.
        for (OkUser candidate : OK_USERS) {
            if (candidate.accessToken.equals(form.get("access_token"))) {
                user = candidate;
            }
        }
        if (user == null) {
            return okError(102, "PARAM_SESSION_EXPIRED : Session expired");
        }
        if (!signature(form, user.secretKey).equals(form.get("sig"))) {
            return okError(104, "PARAM_SIGNATURE : Invalid signature");
        }
        String method = String.valueOf(form.get("method"));
        switch (method) {
            case "users.getLoggedInUser":
                return gson.toJson(user.uid);
            case "users.getCurrentUser":
                Map<String, Object> fields = new LinkedHashMap<>();
                // Only uid and name get values here; any other asked field is put as null, where
                // the OK API fills fields such as first_name or gender.
                for (String field : form.getOrDefault("fields", "uid,name").split(",")) {
                    fields.put(field, field.equals("uid") ? user.uid : field.equals("name") ? user.name : null);
                }
                return gson.toJson(fields);
            case "friends.get":
                return gson.toJson(user.friends);
            case "friends.getAppUsers":
                return gson.toJson(Map.of("uids", user.appFriends));
            default:
                return okError(3, "METHOD : Method " + method + " does not exist");
        }
    }

    /** md5 of the sorted key=value pairs, without sig and access_token, then the session secret key. */
    private static String signature(Map<String, String> form, String secretKey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> pair : new TreeMap<>(form).entrySet()) {
            if (!pair.getKey().equals("sig") && !pair.getKey().equals("access_token")) {
                text.append(pair.getKey()).append('=').append(pair.getValue());
            }
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((text + secretKey).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String okError(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("error_code", code);
        error.put("error_msg", message);
        return gson.toJson(error);
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (!isEmpty(encoded)) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
