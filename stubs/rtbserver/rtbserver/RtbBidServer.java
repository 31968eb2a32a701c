/*
 * Stand-in for the RTB SDK's bid source (no bid server ships with the SDK): a small HTTP server on
 * 127.0.0.1 that answers bid requests from the data files of stubs/rtbserver/data, serves VAST
 * wrapper chains, and records every pixel, VAST fetch and error log it receives.
 */
package rtbserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Endpoints:
 * <ul>
 *   <li>{@code POST /bid}: a bid request (JSON: format, floor, sizes, ...). The demand of
 *   {@code bids.properties} for the format answers with a BidResponse whose price is the request's
 *   floor, whose markup is the format's data file (or the one for the request's first size), and whose trackers point back here; a format
 *   without demand, or a floor above the format's ceiling, gets no fill (HTTP 204).</li>
 *   <li>{@code GET /vast?depth=N&id=..[&delay=ms]}: a VAST wrapper leading to depth N-1, or the
 *   inline VAST at depth 0; {@code delay} holds the answer back (a slow demand source).</li>
 *   <li>{@code GET /pixel/...}: a tracking pixel; {@code POST /log}: an error report.</li>
 * </ul>
 * Each request but {@code /bid} is recorded ({@link #received()}): its path and query, or "log "
 * and the report's body.
 */
public final class RtbBidServer {
    private final HttpServer server;
    private final Path dataDir;
    private final Properties demand = new Properties();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger bids = new AtomicInteger();

    private RtbBidServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        try (Reader in = Files.newBufferedReader(dataDir.resolve("bids.properties"))) {
            demand.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bid", this::bid);
        server.createContext("/vast", this::vast);
        server.createContext("/", this::record);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1, reading stubs/rtbserver/data. */
    public static RtbBidServer start() throws IOException {
        return start(Paths.get("stubs", "rtbserver", "data"));
    }

    public static RtbBidServer start(Path dataDir) throws IOException {
        return new RtbBidServer(dataDir);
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

    /** Waits up to {@code timeoutMillis} until {@code count} received entries start with {@code prefix}. */
    public List<String> await(String prefix, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        List<String> hits;
        do {
            hits = new ArrayList<>();
            for (String entry : received()) {
                if (entry.startsWith(prefix)) {
                    hits.add(entry);
                }
            }
            if (hits.size() >= count) {
                break;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return hits;
    }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    private void bid(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        String format = request.get("format").getAsString();
        double floor = request.get("floor").getAsDouble();
        JsonArray sizes = request.getAsJsonArray("sizes");
        String first = sizes != null && sizes.size() > 0 ? sizes.get(0).getAsString() : null;
        String adm = demand.getProperty(format + "." + first + ".adm", demand.getProperty(format + ".adm"));
        double ceiling = Double.parseDouble(demand.getProperty(format + ".ceiling", "0"));
        if (adm == null || floor > ceiling) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        String id = "bid" + bids.incrementAndGet();
        String[] size = demand.getProperty(format + ".size", "0x0").split("x");
        if (first != null) {
            size = first.split("x");
        }
        String pixel = baseUrl() + "/pixel/";
        JsonObject response = new JsonObject();
        response.addProperty("adm", markup(adm, id, baseUrl() + "/vast?depth=0&id=" + id));
        response.addProperty("price", floor);
        response.addProperty("cur", "USD");
        response.addProperty("expiryTime", Integer.parseInt(demand.getProperty("expiry", "3600")));
        response.addProperty("demandPartner", "stand-in");
        response.addProperty("impressionTracker", pixel + "impression?id=" + id + "&t=$TS");
        response.addProperty("clickTracker", pixel + "click?id=" + id);
        response.addProperty("viewabilityUrl", pixel + "viewable?id=" + id);
        response.addProperty("firstQuarterTracker", pixel + "q1?id=" + id);
        response.addProperty("secondQuarterTracker", pixel + "q2?id=" + id);
        response.addProperty("thirdQuarterTracker", pixel + "q3?id=" + id);
        response.addProperty("fourthQuarterTracker", pixel + "q4?id=" + id);
        response.addProperty("rewardedUrl", pixel + "reward?id=" + id);
        response.addProperty("logEnabled", 1);
        response.addProperty("creativeWidth", Integer.parseInt(size[0]));
        response.addProperty("creativeHeight", Integer.parseInt(size[1]));
        send(exchange, "application/json", response.toString());
    }

    private void vast(HttpExchange exchange) throws IOException {
        record(exchange);
        String query = String.valueOf(exchange.getRequestURI().getRawQuery());
        int depth = Integer.parseInt(param(query, "depth", "0"));
        String id = param(query, "id", "vast");
        String next = baseUrl() + "/vast?depth=" + (depth - 1) + "&id=" + id;
        try {
            Thread.sleep(Long.parseLong(param(query, "delay", "0")));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        send(exchange, "application/xml", markup(depth > 0 ? "wrapper.xml" : "video.xml", id, next));
    }

    private void record(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (path.equals("/log")) {
            received.add("log " + body(exchange));
        } else {
            received.add(query == null ? path : path + "?" + query);
        }
        if (!path.startsWith("/vast")) {
            send(exchange, "text/plain", "");
        }
    }

    /** The data file {@code name} with {{BASE}}, {{ID}} and {{NEXT}} filled in. */
    private String markup(String name, String id, String next) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8)
                .replace("{{BASE}}", baseUrl()).replace("{{ID}}", id).replace("{{NEXT}}", next);
    }

    private static String param(String query, String name, String fallback) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return fallback;
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
