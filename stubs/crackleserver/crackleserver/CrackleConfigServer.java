/*
 * Stand-in for the Crackle SDK's config and logging servers (none ships with the SDK): a small
 * HTTP server on 127.0.0.1 that answers the four routes the SDK calls from the data files of
 * stubs/crackleserver/data, encrypts the configs it sends with the key it is given (AES/GCM, as
 * the SDK decrypts them), and records every request it receives.
 */
package crackleserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes (the paths of the SDK's URLs; the SDK is pointed here by the system property
 * {@code crackle.server}):
 * <ul>
 *   <li>{@code GET /user-module/v4/getAppIdAdUnitsMap?appId&country&version&uid}: the ad-unit
 *   config {@code adunits.json} (with the server's data set merged in, see
 *   {@link #start(String, String)}) with {@code {{APP}}} and {@code {{COUNTRY}}} filled in from the
 *   query, encrypted.</li>
 *   <li>{@code POST /user-module/getServerConfig/true|false}: the in-house config
 *   {@code inhouse.json}, encrypted, when the path asks for it ({@code true}); else {@code []}.</li>
 *   <li>{@code POST /user-module/v2/saveSDKAdUnitData} and {@code POST /logger/v1/saveAdFailLog}:
 *   stored, answered with {@code {"status":true}}.</li>
 * </ul>
 * An encrypted reply is the base64 cipher text with the base64 of its 12-byte IV put in at offset
 * 19, the form the SDK's splitAdKey takes apart. Each request is recorded ({@link #received()})
 * as its method, path and query, then its body if it has one.
 */
public final class CrackleConfigServer {
    private final HttpServer server;
    private final Path dataDir;
    private final byte[] key;
    private final String dataSet;
    private final SecureRandom random = new SecureRandom();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private CrackleConfigServer(Path dataDir, String aesKey, String dataSet) throws IOException {
        this.dataDir = dataDir;
        this.dataSet = dataSet;
        this.key = aesKey.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1, reading stubs/crackleserver/data. */
    public static CrackleConfigServer start(String aesKey) throws IOException {
        return start(aesKey, "");
    }

    /**
     * Starts a server that also serves the data set {@code dataSet}, a folder of
     * stubs/crackleserver/data (e.g. {@code "bidders"}): the top-level fields of its
     * {@code adunits.json} replace those of the main one, and its units are added to the main
     * units. An empty name serves the main data alone.
     */
    public static CrackleConfigServer start(String aesKey, String dataSet) throws IOException {
        return new CrackleConfigServer(Paths.get("stubs", "crackleserver", "data"), aesKey, dataSet);
    }

    /** The server's URL, e.g. {@code http://127.0.0.1:41234}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What the server received so far, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = body(exchange);
        received.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + body));
        try {
            if (path.equals("/user-module/v4/getAppIdAdUnitsMap")) {
                String config = adUnits()
                        .replace("{{APP}}", param(query, "appId"))
                        .replace("{{COUNTRY}}", param(query, "country"));
                send(exchange, 200, encrypt(config));
            } else if (path.startsWith("/user-module/getServerConfig/")) {
                send(exchange, 200, path.endsWith("/true") ? encrypt(data("inhouse.json")) : "[]");
            } else if (path.equals("/user-module/v2/saveSDKAdUnitData")
                    || path.equals("/logger/v1/saveAdFailLog")) {
                send(exchange, 200, "{\"status\":true}");
            } else {
                send(exchange, 404, "");
            }
        } catch (GeneralSecurityException | JSONException e) {
            send(exchange, 500, e.toString());
        }
    }

    /** The main ad-unit config, with the data set's fields and units merged in. */
    private String adUnits() throws IOException, JSONException {
        if (dataSet.isEmpty()) {
            return data("adunits.json");
        }
        JSONObject config = new JSONObject(data("adunits.json"));
        JSONObject extra = new JSONObject(data(dataSet + "/adunits.json"));
        for (Iterator<String> names = extra.keys(); names.hasNext(); ) {
            String name = names.next();
            if (!name.equals("b")) {
                config.put(name, extra.get(name));
            }
        }
        JSONArray units = extra.getJSONArray("b");
        for (int i = 0; i < units.length(); i++) {
            config.getJSONArray("b").put(units.get(i));
        }
        return config.toString();
    }

    private String encrypt(String text) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        String sealed = Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return sealed.substring(0, 19) + Base64.getEncoder().encodeToString(iv) + sealed.substring(19);
    }

    private String data(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8).trim();
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return java.net.URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
