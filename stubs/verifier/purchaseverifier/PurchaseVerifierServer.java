package purchaseverifier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's purchase verifier server (the real one can't be had), on 127.0.0.1 at
 * a free port. {@code POST /purchase/google/product/query} with a session token header
 * (X-SNB-SESSION-TOKEN) and a JSON body naming {@code productId} and {@code purchaseToken} answers
 * {@code {"code":0,"iapEnv":"sandbox"}} the first time a purchase token is shown, {@code {"code":1}}
 * when the token was verified before, and {@code {"code":2}} when the body lacks a field. Without a
 * session token it answers HTTP 401. It cannot ask Google, so every purchase counts as a sandbox one.
 */
public final class PurchaseVerifierServer {

    private final HttpServer server;
    private final List<String> verified = Collections.synchronizedList(new ArrayList<>());

    private PurchaseVerifierServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/purchase/google/product/query", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static PurchaseVerifierServer start() throws IOException {
        PurchaseVerifierServer verifier = new PurchaseVerifierServer();
        verifier.server.start();
        return verifier;
    }

    /** The base URL to give as {@code verifyUrl}, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The purchases verified so far, as "productId:purchaseToken", oldest first. */
    public List<String> verified() {
        return new ArrayList<>(verified);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String session = exchange.getRequestHeaders().getFirst("X-SNB-SESSION-TOKEN");
        if (!"POST".equals(exchange.getRequestMethod()) || session == null || session.isEmpty()) {
            exchange.sendResponseHeaders(session == null || session.isEmpty() ? 401 : 405, -1);
            exchange.close();
            return;
        }
        JsonObject request = JsonParser.parseString(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        if (!request.has("productId") || !request.has("purchaseToken")) {
            answer.addProperty("code", 2);
        } else {
            String purchase = request.get("productId").getAsString() + ":" + request.get("purchaseToken").getAsString();
            synchronized (verified) {
                boolean seen = verified.contains(purchase);
                if (!seen) verified.add(purchase);
                answer.addProperty("code", seen ? 1 : 0);
                if (!seen) answer.addProperty("iapEnv", "sandbox");
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
