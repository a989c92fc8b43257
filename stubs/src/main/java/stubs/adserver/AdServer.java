/* Stand-in for the stream ads' ad server (an outside service): a small HTTP server on 127.0.0.1 that
 * answers order requests from the orders given to it, serves their images, and records the exposure,
 * click, dislike and report hits it takes. */
package stubs.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class AdServer {
    private final HttpServer server;
    private final Map<String, String> orders = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final List<String> hits = new ArrayList<>();

    /** Starts on a free port of 127.0.0.1. */
    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The order (a JSON object with an order_id) that a request for this ad type and ad_id gets. */
    public void putOrder(String adType, long adId, String orderJson) {
        orders.put(adType + ":" + adId, orderJson);
    }

    /** Serves the image and answers the url it is served at. */
    public String putImage(String name, byte[] data) {
        images.put(name, data);
        return url() + "/image/" + name;
    }

    /** The queries of the hits taken at the path (/order, /exposure, /click, /dislike, /report). */
    public synchronized List<String> hits(String path) {
        List<String> queries = new ArrayList<>();
        for (String hit : hits) {
            if (hit.startsWith(path + "?")) {
                queries.add(hit.substring(path.length() + 1));
            }
        }
        return queries;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (this) {
            hits.add(path + "?" + URLDecoder.decode(query == null ? "" : query, "UTF-8"));
        }
        byte[] body;
        int code = 200;
        if (path.equals("/order")) {
            Map<String, String> params = params(query);
            String order = orders.get(params.get("type") + ":" + params.get("ad_id"));
            body = (order == null ? "{}" : order).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/image/")) {
            body = images.get(path.substring("/image/".length()));
            if (body == null) {
                code = 404;
                body = new byte[0];
            }
        } else {
            body = "ok".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
