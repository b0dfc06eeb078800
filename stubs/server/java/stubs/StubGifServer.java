// Stand-in for the app's remote GIF web API (the real service can't be had here); serves stubs/data.json on 127.0.0.1.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

public class StubGifServer {
    private static final String JSON = "application/json; charset=utf-8";
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, String> categoryNames = new LinkedHashMap<String, String>();
    private final Map<String, JSONObject> posts = new LinkedHashMap<String, JSONObject>(); // by id, in file order
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<String, AtomicInteger>();

    private StubGifServer(int port) throws IOException, JSONException {
        String path = System.getProperty("stubs.data", "stubs/data.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
        JSONArray cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            categoryNames.put(cats.getJSONObject(i).getString("key"), cats.getJSONObject(i).getString("name"));
        }
        JSONArray ps = data.getJSONArray("posts");
        for (int i = 0; i < ps.length(); i++) {
            posts.put(ps.getJSONObject(i).getString("id"), ps.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (Exception e) {
                    sendError(ex, 500, String.valueOf(e));
                } finally {
                    ex.close();
                }
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public static StubGifServer start(int port) {
        try {
            return new StubGifServer(port);
        } catch (Exception e) {
            throw new RuntimeException("cannot start stub GIF server", e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Number of requests so far whose path (e.g. "/api/posts", "/gif/") starts with pathPrefix. */
    public int requestCount(String pathPrefix) {
        int n = 0;
        for (Map.Entry<String, AtomicInteger> e : counts.entrySet()) {
            if (e.getKey().startsWith(pathPrefix)) n += e.getValue().get();
        }
        return n;
    }

    private void serve(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        AtomicInteger c = counts.putIfAbsent(path, new AtomicInteger(1));
        if (c != null) c.incrementAndGet();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host != null ? "http://" + host + "/" : getBaseUrl();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.equals("/api/posts") || path.equals("/api/search")) {
            boolean search = path.equals("/api/search");
            String cat = q.get("category");
            String kw = q.containsKey("keyword") ? q.get("keyword").trim().toLowerCase(Locale.US) : "";
            if (!search && !categoryNames.containsKey(cat)) {
                sendError(ex, 500, "unknown category: " + cat);
                return;
            }
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject p : posts.values()) {
                String text = p.getString("title") + "\n" + p.getJSONArray("tags").join("\n");
                if (search ? kw.length() > 0 && text.toLowerCase(Locale.US).contains(kw) : cat.equals(p.getString("category"))) {
                    found.add(p);
                }
            }
            int page = Math.max(1, intParam(q, "page", 1));
            int limit = Math.max(1, intParam(q, "limit", 10));
            int from = Math.min(found.size(), (page - 1) * limit);
            int to = Math.min(found.size(), from + limit);
            JSONArray items = new JSONArray();
            for (int i = from; i < to; i++) {
                items.put(toJson(found.get(i), base));
            }
            JSONObject out = new JSONObject().put("has_more", to < found.size()).put("items", items);
            send(ex, 200, JSON, out.toString().getBytes("UTF-8"));
        } else if (path.equals("/api/post")) {
            JSONObject p = posts.get(q.get("id"));
            if (p == null) {
                sendError(ex, 404, "no post " + q.get("id"));
                return;
            }
            JSONObject out = new JSONObject();
            out.put("post", toJson(p, base));
            out.put("content", p.getString("content").replace("href=\"/", "href=\"" + base));
            out.put("video", p.has("video") ? abs(base, p.getString("video")) : JSONObject.NULL);
            JSONArray images = new JSONArray();
            JSONArray src = p.optJSONArray("images");
            for (int i = 0; src != null && i < src.length(); i++) {
                JSONObject im = src.getJSONObject(i);
                images.put(new JSONObject().put("link", abs(base, im.getString("link"))).put("desc", im.optString("desc")));
            }
            out.put("images", images);
            send(ex, 200, JSON, out.toString().getBytes("UTF-8"));
        } else if (path.startsWith("/gif/") && path.endsWith(".gif")) {
            JSONObject p = posts.get(path.substring(5, path.length() - 4));
            if (p == null || !p.has("colour")) {
                sendError(ex, 404, "no gif " + path);
                return;
            }
            int rgb = Integer.parseInt(p.getString("colour").substring(1), 16);
            send(ex, 200, "image/gif", gif(p.getInt("width"), p.getInt("height"), rgb));
        } else {
            sendError(ex, 404, "not found: " + path);
        }
    }

    private JSONObject toJson(JSONObject p, String base) throws JSONException {
        String id = p.getString("id");
        JSONObject o = new JSONObject();
        o.put("id", id).put("title", p.getString("title")).put("desc", p.optString("desc"));
        o.put("category_id", p.getString("category")).put("category_name", categoryNames.get(p.getString("category")));
        o.put("source", p.optString("source", "stub")).put("created", p.getLong("created")).put("updated", p.optLong("updated", 0));
        if (p.has("colour")) {
            String url = base + "gif/" + id + ".gif";
            o.put("thumb_small", url).put("thumb_medium", url).put("thumb_big", url);
            JSONObject gif = new JSONObject();
            for (String k : new String[] {"info", "media", "image"}) {
                gif.put(k, new JSONObject().put("url", url).put("width", p.getInt("width")).put("height", p.getInt("height")));
            }
            o.put("gif", gif);
        }
        return o;
    }

    private static String abs(String base, String link) {
        return link.startsWith("/") ? base + link.substring(1) : link;
    }

    private static int intParam(Map<String, String> q, String name, int def) {
        try {
            return q.containsKey(name) ? Integer.parseInt(q.get(name).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            q.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static void sendError(HttpExchange ex, int code, String msg) throws IOException {
        send(ex, code, JSON, ("{\"error\":" + JSONObject.quote(msg) + "}").getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** A GIF89a of one solid colour: 2-colour global table, LZW-compressed indexes (all 0). */
    static byte[] gif(int w, int h, int rgb) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int[] head = {'G', 'I', 'F', '8', '9', 'a', w, w >> 8, h, h >> 8, 0x80, 0, 0, // screen, 2-colour table
            rgb >> 16, rgb >> 8, rgb, 0, 0, 0, 0x2c, 0, 0, 0, 0, w, w >> 8, h, h >> 8, 0, 2}; // image, LZW size 2
        for (int b : head) {
            o.write(b & 0xff);
        }
        byte[] data = lzw(new byte[w * h]);
        for (int i = 0; i < data.length; i += 255) {
            int n = Math.min(255, data.length - i);
            o.write(n);
            o.write(data, i, n);
        }
        o.write(0);
        o.write(0x3b);
        return o.toByteArray();
    }

    /** GIF-flavoured LZW of 2-bit pixel indexes (clear = 4, end = 5), codes packed LSB first. */
    static byte[] lzw(byte[] px) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        Map<Integer, Integer> dict = new HashMap<Integer, Integer>();
        int[] bits = {0, 0, 3, 6}; // accumulator, bit count, code size, next free code
        put(o, bits, 4);
        int prefix = px.length > 0 ? px[0] : 0;
        for (int i = 1; i < px.length; i++) {
            int key = prefix << 2 | px[i];
            Integer c = dict.get(key);
            if (c != null) {
                prefix = c;
                continue;
            }
            put(o, bits, prefix);
            if (bits[3] < 4096) {
                dict.put(key, bits[3]++);
            } else {
                put(o, bits, 4);
                dict.clear();
                bits[2] = 3;
                bits[3] = 6;
            }
            prefix = px[i];
        }
        put(o, bits, prefix);
        put(o, bits, 5);
        if (bits[1] > 0) o.write(bits[0] & 0xff);
        return o.toByteArray();
    }

    private static void put(ByteArrayOutputStream o, int[] bits, int code) {
        bits[0] |= code << bits[1];
        bits[1] += bits[2];
        while (bits[1] >= 8) {
            o.write(bits[0] & 0xff);
            bits[0] >>>= 8;
            bits[1] -= 8;
        }
        if (code != 4 && bits[3] > (1 << bits[2]) - 1 && bits[2] < 12) bits[2]++;
    }

    public static void main(String[] args) {
        StubGifServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getBaseUrl());
    }
}
