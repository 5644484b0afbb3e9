package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

/**
 * Stand-in for the Soda server (plain JDK, no Android classes), mounted under /soda/ of the
 * stand-in server: login verification, game-server auth and pay orders (the paths SodaSDK
 * names). State in memory; every answer comes from what it was sent. code 0 is success, 1 a
 * refusal with a msg.
 */
public class SodaServer {
    private final Function<String, String> userIdForGmoToken;
    /** Soda user id per channel user ("channel:uid"), issued on the first verification. */
    private final Map<String, String> userIds = new HashMap<String, String>();
    /** Soda token -> {Soda user id, channel user id, channel}. */
    private final Map<String, String[]> sessions = new HashMap<String, String[]>();
    private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
    private int connections;

    private interface Part {
        Map<String, String> answer(Map<String, String> query);
    }

    private SodaServer(Function<String, String> userIdForGmoToken) {
        this.userIdForGmoToken = userIdForGmoToken;
    }

    /** userIdForGmoToken gives the GMO user id a GMO access token belongs to, or null. */
    public static void register(HttpServer server, Function<String, String> userIdForGmoToken) {
        SodaServer soda = new SodaServer(userIdForGmoToken);
        handle(server, "/soda/verify", soda::verify);
        handle(server, "/soda/auth", soda::auth);
        handle(server, "/soda/order", soda::order);
    }

    // GET /soda/verify?uid=&token=&appKey=&channel= : the GMO login -> the Soda user and token
    private synchronized Map<String, String> verify(Map<String, String> q) {
        String uid = q.get("uid");
        String gmoToken = q.get("token");
        if (uid == null || gmoToken == null || !uid.equals(userIdForGmoToken.apply(gmoToken))) {
            return refusal("the GMO login is not valid");
        }
        String channel = q.getOrDefault("channel", "");
        String userID = userIds.computeIfAbsent(channel + ":" + uid, k -> String.valueOf(userIds.size() + 1));
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new String[] {userID, uid, channel});
        Map<String, String> a = success();
        a.put("userID", userID);
        a.put("username", "soda_" + userID);
        a.put("sdkUserID", uid);
        a.put("sdkUsername", uid);
        a.put("token", token);
        a.put("channelId", channel);
        a.put("connectId", String.valueOf(++connections));
        a.put("ext", "");
        return a;
    }

    // GET /soda/auth?userID=&token=&serverIP=&groupId=&channel=&gameId=&serverId= : the server entry
    private synchronized Map<String, String> auth(Map<String, String> q) {
        String[] session = sessions.get(q.get("token"));
        if (session == null || !session[0].equals(q.get("userID"))) {
            return refusal("not logged in");
        }
        Map<String, String> a = success();
        a.putAll(q);
        a.remove("token");
        return a;
    }

    // GET /soda/order?token=&<pay params> : issues an order id and keeps the order
    private synchronized Map<String, String> order(Map<String, String> q) {
        String[] session = sessions.get(q.get("token"));
        if (session == null) {
            return refusal("not logged in");
        }
        Map<String, String> order = new TreeMap<String, String>(q);
        order.remove("token");
        order.put("userID", session[0]);
        order.put("orderID", String.valueOf(orders.size() + 1));
        orders.add(order);
        Map<String, String> a = success();
        a.putAll(order);
        return a;
    }

    private static Map<String, String> success() {
        Map<String, String> a = new TreeMap<String, String>();
        a.put("code", "0");
        return a;
    }

    private static Map<String, String> refusal(String msg) {
        Map<String, String> a = success();
        a.put("code", "1");
        a.put("msg", msg);
        return a;
    }

    private static void handle(HttpServer server, String path, Part part) {
        server.createContext(path, ex -> {
            try {
                send(ex, 200, json(part.answer(query(ex.getRequestURI().getRawQuery()))));
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, e.toString());
            }
            ex.close();
        });
    }

    private static String json(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append(sb.length() == 1 ? "" : ",").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new TreeMap<String, String>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }
}
