/*
 * Answers every request with HTTP 200 and reports failures only in the JSON code: 799 for a
 * refused token, or 1 with the exception text for a body that is not JSON or lacks gameId or
 * status.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's HTTP backend (a game's server, not rebuilt): keeps each game's status
 * from the requests it gets. simpleGameLivingCtrl with status 1 or 3 sets the game running (1),
 * 2 or 4 ended (2); getGameStatus answers {"code":0,"data":{"status":"N"}} (0 for a game it has
 * not seen); uploadSimpleGameEvents and uploadAppLog are recorded and answer code 0. A request
 * whose head carries an accessToken it was not given answers code 799. The app's host names
 * stay: the JVM's proxy setting points them here (see useAsProxy).
 */
public class GameBackend {
    private final HttpServer server;
    private final Set<String> tokens;
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    /** Every request body, in order, with "path" added. */
    public final List<JSONObject> requests = new ArrayList<>();

    public GameBackend(String... acceptedTokens) throws IOException {
        tokens = new HashSet<>(Arrays.asList(acceptedTokens));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points plain HTTP at this server through the JVM's proxy setting. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void setStatus(String gameId, int status) {
        statuses.put(gameId, status);
    }

    public int status(String gameId) {
        Integer status = statuses.get(gameId);
        return status == null ? 0 : status;
    }

    /** Recorded requests to a path ending in the given name. */
    public synchronized List<JSONObject> requests(String name) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject request : requests) {
            if (request.optString("path").endsWith(name)) {
                found.add(request);
            }
        }
        return found;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try (InputStream in = exchange.getRequestBody()) {
            String path = exchange.getRequestURI().getPath();
            JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            request.put("path", path);
            synchronized (this) {
                requests.add(request);
            }
            JSONObject head = request.optJSONObject("head");
            JSONObject body = request.optJSONObject("body");
            // A request with no head is never checked. A head with no accessToken reads as "",
            // which passes only when "" was given, as StartApp does for a pushUrl run.
            if (head != null && !tokens.contains(head.optString("accessToken"))) {
                answer.put("code", 799).put("msg", "token refused");
            } else {
                answer.put("code", 0);
                if (path.endsWith("simpleGameLivingCtrl")) {
                    int status = body.getInt("status");
                    statuses.put(body.getString("gameId"), status == 1 || status == 3 ? 1 : 2);
                } else if (path.endsWith("getGameStatus")) {
                    answer.put("data", new JSONObject().put("status", String.valueOf(status(body.getString("gameId")))));
                }
            }
        } catch (JSONException | RuntimeException e) {
            answer = new JSONObject();
            try {
                answer.put("code", 1).put("msg", String.valueOf(e));
            } catch (JSONException ignored) {
                // a plain string cannot fail
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
