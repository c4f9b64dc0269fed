/*
 * STAND-IN for the news portal's web service (.../api/v1/services/index.php?action=NAME), which
 * cannot be had here. A small HTTP server that answers every action the app calls from a data file
 * of its own (data.json beside this folder, or the one it is started with) in the reply shapes the
 * app parses, {"json_data": {...}}: it filters by the request's values, pages by page_number
 * (PAGE_SIZE items a page), serves the images its data names from images/ (404 for others) and
 * keeps the suggestions it receives. It listens on 127.0.0.1 and answers the absolute-URI requests
 * a proxy receives, whatever host the app's URL names: the app reaches it through the JVM's
 * http.proxyHost / http.proxyPort, so the app's URLs stay as they are.
 * Alone: NewsService [data file] [port], the port defaulting to http.proxyPort, else 18089.
 */
package newsservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class NewsService implements HttpHandler {

    public static final int PAGE_SIZE = 5;

    /** Every service request received, its form and query values with "action" among them. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    /** The suggestions received and accepted. */
    public final List<Map<String, String>> suggestions = Collections.synchronizedList(new ArrayList<>());

    private final JSONObject data;
    private final File images;
    private final HttpServer server;

    private NewsService(File dataFile, int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        images = new File(dataFile.getParentFile(), "images");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "news-service");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public static NewsService start(File dataFile, int port) throws IOException, JSONException {
        return new NewsService(dataFile, port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        File dataFile = new File(args.length > 0 ? args[0] : "stubs/news-service/data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("http.proxyPort", 18089);
        start(dataFile, port);
        System.out.println("news service on 127.0.0.1:" + port + " from " + dataFile);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith("/index.php")) {
                Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
                params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                requests.add(params);
                JSONObject reply = new JSONObject().put("json_data", answer(params.getOrDefault("action", ""), params));
                send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            File image = new File(images, path.substring(path.lastIndexOf('/') + 1));
            if (path.startsWith("/images/") && image.isFile())
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            else
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String action, Map<String, String> params) throws JSONException {
        JSONObject settings = data.getJSONObject("settings");
        String day = day(params.get("date"));
        switch (action) {
            case "currentDate":
                return response(new JSONObject().put("date", newestDate())
                        .put("google_app_link", settings.getString("google_app_link"))
                        .put("update_app", settings.getString("update_app")));
            case "home":
                List<JSONObject> rows = stories("news", day, params.get("page_id"));
                return response(new JSONObject().put("home_12", new JSONArray(rows.subList(0, Math.min(12, rows.size()))))
                        .put("news_slider", new JSONArray(stories("slider", day, null))));
            case "mainPages":
                return response(page(stories("news", day, params.get("page_id")), params));
            case "birthDay":
                return response(page(stories("birthday", day, null), params));
            case "matriMonial":
                return response(page(stories("matrimonial", day, null), params));
            case "nameChange":
                return response(page(stories("namechange", day, null), params));
            case "search":
                String q = params.getOrDefault("q", "").trim().toLowerCase();
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject story : list("stories"))
                    if (!q.isEmpty() && (story.optString("title") + " " + story.optString("description")).toLowerCase().contains(q))
                        found.add(story);
                JSONArray results = page(found, params);
                return results.length() == 0 ? message("No record found.")
                        : response(results).put("message", "Success");
            case "newsDescription":
                for (JSONObject story : list("stories"))
                    if (story.getString("post_id").equals(params.get("post_id")))
                        return response(new JSONObject().put("desc", story.getString("description")));
                return message("No record found.");
            case "writerComposition":
                return response(new JSONArray(list("writers")));
            case "compositions":
                return response(page(matching("compositions", "writer_id", params.get("writer_id")), params));
            case "albums":
                return response(new JSONArray(list("albums")));
            case "pictures":
                return response(new JSONArray(matching("pictures", "album_id", params.get("album_id"))));
            case "ads":
                return response(new JSONArray(list("ads")));
            case "suggestion":
                for (String field : new String[]{"name", "address", "phone_no", "message"})
                    if (params.getOrDefault(field, "").trim().isEmpty())
                        return message("Please give your " + field.replace('_', ' ') + ".").put("response", "0");
                suggestions.add(params);
                return message("Thank you for your suggestion.").put("response", "1");
            default:
                return message("Unknown action.");
        }
    }

    private static JSONObject response(Object value) throws JSONException {
        return new JSONObject().put("response", value);
    }

    private static JSONObject message(String text) throws JSONException {
        return new JSONObject().put("message", text);
    }

    private List<JSONObject> list(String name) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = data.getJSONArray(name);
        for (int i = 0; i < array.length(); i++)
            items.add(array.getJSONObject(i));
        return items;
    }

    private List<JSONObject> matching(String name, String key, String value) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : list(name))
            if (item.getString(key).equals(value))
                items.add(item);
        return items;
    }

    /** The stories of that kind on that day (the newest day when none is given), of page_id when given. */
    private List<JSONObject> stories(String kind, String day, String pageId) throws JSONException {
        String wanted = day != null ? day : day(newestDate());
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject story : matching("stories", "kind", kind))
            if (day(story.getString("date")).equals(wanted) && (pageId == null || story.getString("page_id").equals(pageId)))
                items.add(story);
        return items;
    }

    private static JSONArray page(List<JSONObject> items, Map<String, String> params) {
        int from = Math.min(items.size(), PAGE_SIZE * Integer.parseInt(params.getOrDefault("page_number", "0")));
        return new JSONArray(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)));
    }

    private String newestDate() throws JSONException {
        String newest = "";
        for (JSONObject story : list("stories"))
            if (story.getString("date").compareTo(newest) > 0)
                newest = story.getString("date");
        return newest;
    }

    /** The day of "yyyy-MM-dd", "yyyy-M-d" or "yyyy-MM-dd HH:mm:ss" as yyyy-MM-dd; null for none. */
    static String day(String date) {
        if (date == null || date.trim().isEmpty())
            return null;
        String[] parts = date.trim().split(" ")[0].split("-");
        return String.format("%04d-%02d-%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty())
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
