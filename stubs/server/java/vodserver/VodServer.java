/*
 * Stand-in for the VOD JSON-RPC server that the app talks to, which cannot be had here: a small
 * HTTP server on a loopback port, run in-process by the tests and the start. Everything it answers
 * is computed from the catalog data file beside it (data/catalog.json) and the request: the
 * JSON-RPC methods itemsList, adsList, itemsDownload, paymentVerify and checkAndroindSubscribe,
 * signed with X-Sign, the image URL and the media files it hands out.
 */
package vodserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvevan.kikoriki.utils.SmesharikiSettings;
import com.pelvevan.vod_engine.utils.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class VodServer {

    private static VodServer instance;

    private final SmesharikiSettings settings = new SmesharikiSettings();
    private final JsonObject catalog;
    private final String base;
    /** Catalog entries newer than this are not released yet. */
    private volatile long published = Long.MAX_VALUE;
    /** Pause after each 8 KiB of a media file, as a slow network would. */
    private volatile int mediaChunkDelayMillis;
    /** While down, every JSON-RPC post fails with 503, as an unreachable server would. */
    private volatile boolean down;
    /** Issued purchase keys: the product's item id, and when the key was issued. */
    private final Map<String, long[]> keys = new HashMap<>();
    private final Map<String, String> keyBySku = new HashMap<>();

    private VodServer() throws IOException {
        catalog = new JsonParser().parse(new InputStreamReader(resource("catalog.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/video/v2/jsonrpc", this::rpc);
        server.createContext("/platform/v1/jsonRpc", this::rpc);
        server.createContext("/video/v2/downloadImage", this::image);
        server.createContext("/media/", this::media);
        server.createContext("/images/", this::appImage);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "vodserver");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The one server of this JVM, started on first use, with the app's server setting pointed at
     * it. The app reads that setting once, so the server lives as long as the JVM.
     */
    public static synchronized VodServer get() throws IOException {
        if (instance == null) {
            instance = new VodServer();
            System.setProperty("vod.server", instance.base);
        }
        return instance;
    }

    /** Releases the catalog up to this version; nothing newer is served. */
    public void publish(long version) {
        published = version;
    }

    public void setMediaChunkDelay(int millis) {
        mediaChunkDelayMillis = millis;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /** Forgets every issued key, as for a new buyer. */
    public synchronized void reset() {
        down = false;
        keys.clear();
        keyBySku.clear();
        published = Long.MAX_VALUE;
        mediaChunkDelayMillis = 0;
    }

    private static InputStream resource(String name) throws IOException {
        InputStream stream = VodServer.class.getResourceAsStream("/vodserver/" + name);
        if (stream == null) throw new IOException("no catalog file " + name);
        return stream;
    }

    // ---- catalog ----

    /** The latest released entry of each item id, removed ones left out. */
    private Map<Integer, JsonObject> items(String list) {
        Map<Integer, JsonObject> result = new LinkedHashMap<>();
        for (JsonElement element : catalog.getAsJsonArray(list)) {
            JsonObject item = element.getAsJsonObject();
            int id = item.get("id").getAsInt();
            long version = item.get("version").getAsLong();
            JsonObject current = result.get(id);
            if (version <= published && (current == null || current.get("version").getAsLong() < version)) {
                result.put(id, item);
            }
        }
        for (JsonElement element : catalog.getAsJsonArray("removed")) {
            JsonObject removed = element.getAsJsonObject();
            JsonObject item = result.get(removed.get("id").getAsInt());
            if (removed.get("version").getAsLong() <= published && item != null
                    && item.get("version").getAsLong() < removed.get("version").getAsLong()) {
                result.remove(removed.get("id").getAsInt());
            }
        }
        return result;
    }

    private JsonObject item(int id) {
        JsonObject item = items("content").get(id);
        return item != null ? item : items("tree").get(id);
    }

    private JsonObject findBySku(String sku) {
        for (String list : new String[]{"tree", "content"}) {
            for (JsonObject item : items(list).values()) {
                JsonObject payment = item.getAsJsonObject("paymentInfo");
                if (payment != null && payment.has("googleplay")
                        && sku.equals(payment.getAsJsonObject("googleplay").get("id").getAsString())) {
                    return item;
                }
            }
        }
        return null;
    }

    private static JsonObject published(JsonObject item) {
        JsonObject copy = item.deepCopy();
        copy.remove("version");
        copy.remove("file");
        return copy;
    }

    // ---- JSON-RPC ----

    private void rpc(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (down) {
            send(exchange, 503, "text/plain", new byte[0]);
            return;
        }
        boolean signed = MD5.md5(body + settings.getJsonRpcKey()).equals(exchange.getRequestHeaders().getFirst("X-Sign"));
        JsonElement request = new JsonParser().parse(body);
        JsonArray calls = request.isJsonArray() ? request.getAsJsonArray() : new JsonArray();
        if (!request.isJsonArray()) calls.add(request);
        JsonArray answers = new JsonArray();
        for (JsonElement element : calls) {
            JsonObject call = element.getAsJsonObject();
            JsonObject answer = new JsonObject();
            answer.addProperty("jsonrpc", "2.0");
            answer.add("id", call.get("id"));
            try {
                if (!signed) throw new RpcException(-32001, "Wrong signature");
                answer.add("result", call(call.get("method").getAsString(), call.getAsJsonObject("params")));
            } catch (RpcException e) {
                JsonObject error = new JsonObject();
                error.addProperty("code", e.code);
                error.addProperty("message", e.getMessage());
                answer.add("error", error);
            }
            answers.add(answer);
        }
        send(exchange, 200, "application/json", answers.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement call(String method, JsonObject params) throws RpcException {
        switch (method) {
            case "itemsList":
                return itemsList(params.get("lastItemVersion").getAsLong());
            case "adsList":
                return adsList(params.get("serviceId").getAsString());
            case "itemsDownload":
                return itemsDownload(params);
            case "paymentVerify":
                return paymentVerify(params);
            case "checkAndroindSubscribe":
                return checkSubscribe(params);
            default:
                throw new RpcException(-32601, "Method not found");
        }
    }

    private JsonObject itemsList(long lastItemVersion) {
        long newest = lastItemVersion;
        JsonArray content = new JsonArray();
        // Each changed content item comes with its parent tree item, whose sort orders it.
        Set<Integer> parents = new HashSet<>();
        for (JsonObject item : items("content").values()) {
            long version = item.get("version").getAsLong();
            if (version > lastItemVersion) {
                content.add(published(item));
                parents.add(item.get("parent").getAsInt());
                newest = Math.max(newest, version);
            }
        }
        JsonArray tree = new JsonArray();
        for (JsonObject item : items("tree").values()) {
            long version = item.get("version").getAsLong();
            if (version > lastItemVersion || parents.contains(item.get("id").getAsInt())) {
                tree.add(published(item));
                newest = Math.max(newest, version);
            }
        }
        JsonObject result = new JsonObject();
        result.add("tree", tree);
        result.add("content", content);
        JsonArray deleted = new JsonArray();
        for (JsonElement element : catalog.getAsJsonArray("removed")) {
            long version = element.getAsJsonObject().get("version").getAsLong();
            if (version > lastItemVersion && version <= published) {
                deleted.add(element.getAsJsonObject().get("id"));
                newest = Math.max(newest, version);
            }
        }
        result.add("deleted", deleted);
        result.add("options", new JsonObject());
        result.addProperty("lastItemVersion", newest);
        return result;
    }

    private JsonObject adsList(String serviceId) {
        JsonArray ads = new JsonArray();
        JsonElement apps = catalog.getAsJsonObject("apps").get(serviceId);
        if (apps != null) {
            for (JsonElement app : apps.getAsJsonArray()) {
                JsonObject copy = app.getAsJsonObject().deepCopy();
                copy.addProperty("image", base + "/images/" + copy.get("image").getAsString());
                ads.add(copy);
            }
        }
        JsonObject result = new JsonObject();
        result.add("ads", ads);
        return result;
    }

    private JsonObject itemsDownload(JsonObject params) throws RpcException {
        int itemId = params.get("itemId").getAsInt();
        JsonObject item = items("content").get(itemId);
        if (item == null || !item.has("content")) throw new RpcException(404, "No such movie");
        String key = params.get("key").isJsonNull() ? null : params.get("key").getAsString();
        boolean free = item.getAsJsonObject("paymentInfo").get("free").getAsBoolean();
        boolean bought = key != null && covers(key, itemId);
        boolean stream = "hls".equals(params.get("protocol").getAsString());
        if (!(free || bought || (stream && settings.getKeyForStreamingNoBoughtVideo().equals(key)))) {
            throw new RpcException(403, "Not bought");
        }
        JsonObject result = new JsonObject();
        result.addProperty("url", base + "/media/" + itemId + "_v" + params.get("contentVersion").getAsInt() + ".mp4");
        return result;
    }

    /** A key covers the item it was issued for, the items under it, and everything if it is a subscription's. */
    private synchronized boolean covers(String key, int itemId) {
        long[] issued = keys.get(key);
        if (issued == null) return false;
        JsonObject keyItem = item((int) issued[0]);
        if (keyItem != null && "subscription".equals(keyItem.get("type").getAsString())) return true;
        for (JsonObject item = item(itemId); item != null; item = item(item.get("parent").getAsInt())) {
            if (item.get("id").getAsInt() == issued[0]) return true;
        }
        return false;
    }

    private synchronized JsonArray paymentVerify(JsonObject params) throws RpcException {
        JsonObject payload = new JsonParser().parse(params.get("payload").getAsString()).getAsJsonObject();
        JsonObject signed = new JsonParser().parse(payload.get("signeddata").getAsString()).getAsJsonObject();
        String sku = signed.get("productId").getAsString();
        JsonObject product = findBySku(sku);
        if (product == null) throw new RpcException(404, "Unknown product " + sku);
        String key = keyBySku.get(sku);
        if (key == null) {
            key = "KEY-" + product.get("id").getAsInt() + "-" + (keys.size() + 1);
            keyBySku.put(sku, key);
            keys.put(key, new long[]{product.get("id").getAsInt(), System.currentTimeMillis()});
        }
        JsonObject verified = new JsonObject();
        verified.addProperty("externalProductId", sku);
        verified.addProperty("internalProductId", String.valueOf(product.get("id").getAsInt()));
        verified.addProperty("key", key);
        JsonArray result = new JsonArray();
        result.add(verified);
        return result;
    }

    private synchronized JsonObject checkSubscribe(JsonObject params) throws RpcException {
        long[] issued = keys.get(params.get("key").getAsString());
        JsonObject product = issued == null ? null : item((int) issued[0]);
        if (product == null || !"subscription".equals(product.get("type").getAsString())) {
            throw new RpcException(404, "No subscription for this key");
        }
        String type = product.getAsJsonObject("attributes").get("subscription_type").getAsString();
        long days = type.startsWith("yearly") ? 365 : type.startsWith("half_yearly") ? 182 : 30;
        JsonObject result = new JsonObject();
        result.addProperty("active", true);
        result.addProperty("time_start_mc", issued[1]);
        result.addProperty("time_end_mc", issued[1] + days * 24 * 60 * 60 * 1000);
        return result;
    }

    // ---- files ----

    private void image(HttpExchange exchange) throws IOException {
        String itemId = query(exchange.getRequestURI()).get("itemId");
        JsonElement file = itemId == null ? null : catalog.getAsJsonObject("images").get(itemId);
        if (file == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "image/png", readAll(resource("images/" + file.getAsString())));
        }
    }

    private void appImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        InputStream file = VodServer.class.getResourceAsStream("/vodserver/images/" + name);
        if (file == null || name.contains("/")) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "image/png", readAll(file));
        }
    }

    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        JsonObject item = name.matches("\\d+_v\\d+\\.mp4") ? items("content").get(Integer.parseInt(name.substring(0, name.indexOf('_')))) : null;
        if (item == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] data = readAll(resource("media/" + item.get("file").getAsString()));
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= data.length) {
            exchange.getResponseHeaders().add("Content-Range", "bytes */" + data.length);
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "video/mp4");
        if (range != null) exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        exchange.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = from; i < data.length; i += 8192) {
                out.write(data, i, Math.min(8192, data.length - i));
                out.flush();
                if (mediaChunkDelayMillis > 0) Thread.sleep(mediaChunkDelayMillis);
            }
        } catch (InterruptedException | IOException e) {
            // the app closed the connection, e.g. a cancelled download
        }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> result = new HashMap<>();
        if (uri.getQuery() != null) {
            for (String pair : uri.getQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) result.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
        in.close();
        return out.toByteArray();
    }

    private static class RpcException extends Exception {
        final int code;

        RpcException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
