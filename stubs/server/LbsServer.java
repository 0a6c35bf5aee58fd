package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the LBS server of the location plug-in (a small HTTP server on this machine, kept in
 * memory). Every call is a POST of the plug-in's JSON with the header X-LBS-TOKEN (else 401).
 * /v1/neighbor?distance=&period=&limit=&cursor=&serverid=&gameid=&lat=&log= keeps the caller's
 * position (per gameid, by the posted user's username, else udid) and answers
 * {"results":[{"location":{"lat","log"},"user":{…}}…]}: the other users within distance metres and
 * period seconds (0 = any), nearest first, from index cursor, at most limit (0 = all).
 * /v1/<method>?gameid= keeps the report and answers {"count": reports kept, "kept": the report}.
 * Start: java -cp target/classes server.LbsServer <port>; the game's prop UNISDK_LBS_URL points at it.
 */
public class LbsServer {
    static class Pos {
        double lat, log;
        long time;
        String user;
    }

    private final Map<String, Map<String, Pos>> positions = new HashMap<>();
    private final Map<String, List<String>> reports = new HashMap<>();

    public static HttpServer start(int port) throws IOException {
        LbsServer lbs = new LbsServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/", lbs::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("LBS server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring("/v1/".length());
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("LBS " + method + " " + query + " " + body);
        int code = 200;
        String answer;
        if (!"POST".equals(ex.getRequestMethod())) {
            code = 405;
            answer = "{\"error\":\"POST only\"}";
        } else if (null == ex.getRequestHeaders().getFirst("X-LBS-TOKEN")) {
            code = 401;
            answer = "{\"error\":\"no X-LBS-TOKEN\"}";
        } else if ("neighbor".equals(method)) {
            answer = neighbor(query, body);
        } else {
            List<String> kept = reports.computeIfAbsent(query.get("gameid") + "/" + method, k -> new ArrayList<>());
            kept.add(body);
            answer = "{\"count\":" + kept.size() + ",\"kept\":" + body + "}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String neighbor(Map<String, String> query, String body) {
        Pos me = new Pos();
        me.lat = num(query, "lat");
        me.log = num(query, "log");
        me.time = System.currentTimeMillis();
        me.user = object(body, "user");
        String key = field(me.user, "username");
        if (key.isEmpty()) {
            key = field(me.user, "udid");
        }
        Map<String, Pos> game = positions.computeIfAbsent(query.getOrDefault("gameid", ""), k -> new HashMap<>());
        game.put(key, me);

        double distance = num(query, "distance");
        double period = num(query, "period");
        List<Pos> near = new ArrayList<>();
        for (Map.Entry<String, Pos> e : game.entrySet()) {
            Pos p = e.getValue();
            if (!e.getKey().equals(key) && (0 == distance || metres(me, p) <= distance)
                    && (0 == period || me.time - p.time <= period * 1000)) {
                near.add(p);
            }
        }
        near.sort(Comparator.comparingDouble(p -> metres(me, p)));
        int cursor = (int) num(query, "cursor");
        int limit = (int) num(query, "limit");
        int end = 0 == limit ? near.size() : Math.min(near.size(), cursor + limit);
        StringBuilder sb = new StringBuilder("{\"results\":[");
        for (int i = cursor; i < end; i++) {
            Pos p = near.get(i);
            sb.append(i > cursor ? "," : "").append("{\"location\":{\"lat\":").append(p.lat)
                    .append(",\"log\":").append(p.log).append("},\"user\":").append(p.user).append('}');
        }
        return sb.append("]}").toString();
    }

    /** Great-circle distance in metres. */
    private static double metres(Pos a, Pos b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLog = Math.toRadians(b.log - a.log);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLog / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    /** The raw text of the JSON object under "name" ("{}" when there is none). */
    private static String object(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\\{").matcher(json);
        if (m.find()) {
            boolean inString = false;
            for (int i = m.end() - 1, depth = 0; i < json.length(); i++) {
                char c = json.charAt(i);
                if (inString) {
                    if ('\\' == c) {
                        i++;
                    } else if ('"' == c) {
                        inString = false;
                    }
                } else if ('"' == c) {
                    inString = true;
                } else if ('{' == c) {
                    depth++;
                } else if ('}' == c && 0 == --depth) {
                    return json.substring(m.end() - 1, i + 1);
                }
            }
        }
        return "{}";
    }

    /** A string field of a flat JSON object ("" when there is none). */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static double num(Map<String, String> query, String name) {
        String v = query.get(name);
        return null == v || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (null != raw) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }
}
