// Stand-in for the WordPress site with its Zalverel plugin: a small HTTP server on 127.0.0.1 that
// computes each answer from the data file stubs/site.json and the request.
package com.zalverel.stubsite;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StubSite {

    private static final String PLUGIN_PATH = "/zalverel";
    private static final int POSTS_PER_PAGE = 10;
    private static final String JSON = "application/json; charset=utf-8";

    private final JsonObject data;
    private final HttpServer server;

    /**
     * Serves the plugin on the given port, 0 for a free one.
     */
    public StubSite(int port) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs", "site.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PLUGIN_PATH, this::handle);
        server.start();
    }

    public String getPluginUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PLUGIN_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PLUGIN_PATH.length()).replaceAll("/+$", "");
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        System.out.println("StubSite: " + exchange.getRequestMethod() + " " + path + " " + params);

        int status = 200;
        String type = JSON;
        JsonElement answer;
        switch (path) {
            case "/posts":
                answer = params.containsKey("category_id") ? categoryDocument(Integer.parseInt(params.get("category_id"))) : posts(params);
                break;
            case "/categories":
                answer = menu(data.getAsJsonArray("categories"), data.getAsJsonArray("pages"), data.getAsJsonArray("urls"));
                break;
            case "/article":
                JsonObject post = findPost(params.get("post_id"));
                answer = post == null ? null : post.get("content");
                type = "text/html; charset=utf-8";
                break;
            case "/comments":
                answer = wrap("comments", comments(params.get("post_id")));
                break;
            case "/comment":
                answer = addComment(params);
                break;
            case "/settings":
                answer = data.get("settings");
                break;
            case "/version":
                answer = wrap("version", data.get("version"));
                break;
            case "/login":
                // The site holds no subscriber, so every login is refused
                answer = wrap("success", new JsonPrimitive(false));
                break;
            default:
                answer = null;
        }
        if (answer == null) {
            status = 404;
            type = JSON;
            answer = wrap("error", new JsonPrimitive("not found"));
        }
        byte[] body = (type.equals(JSON) ? answer.toString() : answer.getAsString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject posts(Map<String, String> params) {
        String category = params.get("category");
        List<String> categories = params.containsKey("categories") ? Arrays.asList(params.get("categories").split(",")) : null;
        String search = params.containsKey("search") ? params.get("search").toLowerCase(Locale.ROOT) : null;
        int offset = params.containsKey("offset") ? Integer.parseInt(params.get("offset")) : 0;

        JsonArray found = new JsonArray();
        int skipped = 0;
        for (JsonElement element : data.getAsJsonArray("posts")) {
            JsonObject post = feedPost(element.getAsJsonObject());
            List<String> slugs = slugs(post.getAsJsonArray("categories"));
            if ((params.containsKey("post_id") && !params.get("post_id").equals(post.get("post_id").getAsString()))
                    || (params.containsKey("permalink") && !params.get("permalink").equals(post.get("permalink").getAsString()))
                    || (category != null && !category.equals("allposts") && !slugs.contains(category))
                    || (categories != null && slugs.stream().noneMatch(categories::contains))
                    || (search != null && !(post.get("title").getAsString() + "\n" + post.get("content").getAsString())
                            .toLowerCase(Locale.ROOT).contains(search))) {
                continue;
            }
            if (skipped++ >= offset && found.size() < POSTS_PER_PAGE) {
                found.add(post);
            }
        }
        return wrap("posts", found);
    }

    /**
     * A post as the feed gives it: its categories in full and its comments counted.
     */
    private JsonObject feedPost(JsonObject stored) {
        JsonObject post = stored.deepCopy();
        JsonArray categories = new JsonArray();
        for (JsonElement id : stored.getAsJsonArray("categories")) {
            for (JsonElement category : data.getAsJsonArray("categories")) {
                if (category.getAsJsonObject().get("id").equals(id)) {
                    JsonObject postCategory = category.getAsJsonObject().deepCopy();
                    postCategory.remove("parent");
                    categories.add(postCategory);
                }
            }
        }
        post.add("categories", categories);
        post.addProperty("comments-count", comments(post.get("post_id").getAsString()).size());
        return post;
    }

    private static List<String> slugs(JsonArray categories) {
        String[] slugs = new String[categories.size()];
        for (int i = 0; i < slugs.length; i++) {
            slugs[i] = categories.get(i).getAsJsonObject().get("slug").getAsString();
        }
        return Arrays.asList(slugs);
    }

    private JsonObject findPost(String postId) {
        for (JsonElement post : data.getAsJsonArray("posts")) {
            if (post.getAsJsonObject().get("post_id").getAsString().equals(postId)) {
                return post.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The category document for category N: its children, as the first element of "posts".
     */
    private JsonObject categoryDocument(int categoryId) {
        JsonArray children = new JsonArray();
        for (JsonElement category : data.getAsJsonArray("categories")) {
            if (category.getAsJsonObject().get("parent").getAsInt() == categoryId) {
                children.add(category);
            }
        }
        JsonArray document = new JsonArray();
        document.add(menu(children, new JsonArray(), new JsonArray()));
        return wrap("posts", document);
    }

    private static JsonObject menu(JsonArray categories, JsonArray pages, JsonArray urls) {
        JsonObject menu = wrap("categories", categories);
        menu.add("pages", pages);
        menu.add("urls", urls);
        return menu;
    }

    private JsonArray comments(String postId) {
        JsonArray comments = new JsonArray();
        for (JsonElement comment : data.getAsJsonArray("comments")) {
            if (comment.getAsJsonObject().get("post_id").getAsString().equals(postId)) {
                comments.add(comment);
            }
        }
        return comments;
    }

    /**
     * Keeps the comment while the server runs.
     */
    private JsonObject addComment(Map<String, String> params) {
        if (findPost(params.get("comment_post_ID")) == null) {
            return null;
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("post_id", Integer.parseInt(params.get("comment_post_ID")));
        comment.addProperty("author", params.get("author"));
        comment.addProperty("email", params.get("email"));
        comment.addProperty("content", params.get("comment"));
        comment.addProperty("date", new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US).format(new Date()));
        data.getAsJsonArray("comments").add(comment);
        return wrap("success", new JsonPrimitive(true));
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }
}
