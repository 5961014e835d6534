// Stand-in for the app's content API and engage API servers, which can't be had (see the class comment).
package com.obvelin.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stands in for the app's content API (Constants.API_BASE, served under /v3/) and its engage API (the
 * EngageConfigs urls of the settings, served under /engage/ and /participation/), which can't be had.
 * One HTTP server on the loopback address, on a free port; its answers are built from stubs/data.json (or
 * the file the system property "stubs.data" names) and from what the app sends.
 */
public class StubServer {
    private final HttpServer server;
    private final JsonObject data;
    private final List<JsonObject> posts = new ArrayList<>();
    private final int pageSize;
    private final Engage engage;

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.data", "stubs/data.json"))), StandardCharsets.UTF_8);
        // "${server}" in the data stands for this server's own address, known once the port is bound.
        data = JsonParser.parseString(text.replace("${server}", root())).getAsJsonObject();
        for (JsonElement p : data.getAsJsonArray("posts"))
            posts.add(p.getAsJsonObject());
        // Newest first, as every list is served.
        posts.sort((a, b) -> b.get("PostDate").getAsString().compareTo(a.get("PostDate").getAsString()));
        pageSize = data.get("PageSize").getAsInt();
        engage = new Engage(data, root(), this::find);
        server.createContext("/", this::handle);
    }

    public static StubServer start() {
        try {
            StubServer stub = new StubServer();
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start().baseUrl());
    }

    private String root() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public String baseUrl() {
        return root() + "/v3/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        byte[] body = ex.getRequestBody().readAllBytes();
        String[] path = uri.getPath().replaceAll("^/+|/+$", "").split("/+");
        Map<String, String> query = query(uri.getRawQuery());
        // The app appends platform=mobile&target=android to every request; it selects nothing here.
        query.remove("platform");
        query.remove("target");
        Object answer;
        if (path[0].equals("v3"))
            answer = content(Arrays.copyOfRange(path, 1, path.length), query, new String(body, StandardCharsets.UTF_8));
        else if (path[0].equals("engage") || path[0].equals("participation"))
            answer = engage.handle(path, query, body, ex.getRequestHeaders());
        else
            answer = null;
        // An Integer answer is a status code, sent back as the body's text too, as the app reads it.
        int code = answer instanceof Integer ? (Integer) answer : answer == null ? 404 : 200;
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object content(String[] path, Map<String, String> query, String body) {
        String name = path.length > 0 ? path[0].toLowerCase() : "";
        JsonObject settings = data.getAsJsonObject("settings");
        switch (name) {
            case "configs":
                return settings;
            case "topics":
                return settings.get("Topics");
            case "pages":
                return path.length > 1 && data.getAsJsonObject("pages").has(path[1]) ? page(path[1]) : null;
            case "search":
                return search(JsonParser.parseString(body).getAsJsonObject(), query);
            case "deeplink":
                return deepLink(JsonParser.parseString(body).getAsJsonObject().get("url").getAsString());
            case "posts":
                JsonObject post = path.length > 1 ? find(path[1]) : null;
                if (post != null)
                    return path.length > 2 && path[2].equals("downrelatives") ? relatives(post) : details(post);
                // posts/{type}/{term}, as a widget's More link names a list
                if (path.length > 1)
                    query.put("type", path[1]);
                if (path.length > 2)
                    query.put("term", path[2]);
                JsonArray blocks = new JsonArray();
                blocks.add(widget(object("Id", "list", "Style", "list", "Title", "", "ViewOptions", new JsonObject()), query));
                return page(listTitle(query), "", "", blocks);
            default:
                return null;
        }
    }

    private JsonObject page(String name) {
        JsonObject source = data.getAsJsonObject("pages").getAsJsonObject(name);
        JsonArray blocks = new JsonArray();
        for (JsonElement w : source.getAsJsonArray("Blocks")) {
            JsonObject widget = w.getAsJsonObject().deepCopy();
            JsonElement q = widget.remove("Query");
            blocks.add(q == null ? widget : widget(widget, query(q.getAsString())));
        }
        return page(source.get("Title").getAsString(), name, source.get("Path").getAsString(), blocks);
    }

    private JsonObject details(JsonObject post) {
        String id = post.get("PublicId").getAsString();
        JsonArray posts = new JsonArray();
        posts.add(post(post));
        JsonArray blocks = new JsonArray();
        blocks.add(object("Id", "details", "Style", "details", "Posts", posts, "ViewOptions", new JsonObject()));
        // Children are played as peers, or as the playlist the post is.
        JsonObject children = children(post, type(post).equals("playlist") ? "playlist" : "playpeers");
        if (children.getAsJsonArray("Posts").size() > 0)
            blocks.add(children);
        JsonObject related = widget(object("Id", "related", "Style", "row", "Title", "More " + post.getAsJsonObject("PostType").get("Name").getAsString(),
                "MoreLink", type(post), "ViewOptions", new JsonObject()), query("type=" + type(post) + "&not=" + id));
        if (related.getAsJsonArray("Posts").size() > 0)
            blocks.add(related);
        if (meta(post, "enddate") != null)
            blocks.add(object("Id", "participation", "Style", "participation"));
        return page(post.get("Title").getAsString(), id, post.get("PublicUrl").getAsString(), blocks);
    }

    private JsonObject relatives(JsonObject post) {
        JsonArray blocks = new JsonArray();
        blocks.add(children(post, "playpeers"));
        return page(post.get("Title").getAsString(), post.get("PublicId").getAsString(), post.get("PublicUrl").getAsString(), blocks);
    }

    private JsonObject children(JsonObject post, String action) {
        return widget(object("Id", "children", "Style", "list", "Title", post.get("Title").getAsString(), "ViewOptions", object("action", action)),
                query("parent=" + post.get("PublicId").getAsString()));
    }

    /**
     * Fills the widget with one page of the posts the query selects (type, term or tags with an optional
     * taxonomy, parent, not; size and page), and links the next page as LoadMoreLink.
     */
    private JsonObject widget(JsonObject widget, Map<String, String> query) {
        List<JsonObject> found = select(query);
        int size = Integer.parseInt(query.getOrDefault("size", "" + pageSize));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        JsonArray posts = new JsonArray();
        for (JsonObject p : slice(found, page, size))
            posts.add(post(p));
        widget.add("Posts", posts);
        if (page * size < found.size()) {
            StringBuilder link = new StringBuilder("posts?");
            query.forEach((k, v) -> {
                if (!k.equals("page"))
                    link.append(k).append('=').append(v).append('&');
            });
            widget.addProperty("LoadMoreLink", link + "page=" + (page + 1));
        }
        return widget;
    }

    private List<JsonObject> select(Map<String, String> query) {
        String term = query.getOrDefault("tags", query.get("term"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : posts) {
            if (query.containsKey("type") && !Arrays.asList(query.get("type").split(",")).contains(type(p)))
                continue;
            if (term != null && findTerm(p, term, query.get("taxonomy")) == null)
                continue;
            if (query.containsKey("parent") && !query.get("parent").equals(string(p, "Parent")))
                continue;
            if (p.get("PublicId").getAsString().equals(query.get("not")))
                continue;
            found.add(p);
        }
        return found;
    }

    /**
     * The name of the term, else of the post type, that the query selects by.
     */
    private String listTitle(Map<String, String> query) {
        String term = query.getOrDefault("tags", query.get("term"));
        List<JsonObject> found = select(query);
        if (found.isEmpty())
            return "";
        if (term != null)
            return findTerm(found.get(0), term, query.get("taxonomy")).get("Name").getAsString();
        return query.containsKey("type") ? found.get(0).getAsJsonObject("PostType").get("Name").getAsString() : "";
    }

    private JsonObject search(JsonObject parameters, Map<String, String> query) {
        String text = parameters.get("query").getAsString().toLowerCase();
        String types = string(parameters, "types");
        List<JsonObject> found = select(types == null || types.isEmpty() ? new LinkedHashMap<>() : query("type=" + types));
        // The text is matched in the title, the summary and the content without its HTML tags.
        found.removeIf(p -> !Stream.of("Title", "Summary", "Content").filter(p::has).map(k -> p.get(k).getAsString())
                .collect(Collectors.joining(" ")).replaceAll("<[^>]*>", "").toLowerCase().contains(text));
        // No match at all is answered empty, which the app shows as "no result".
        if (found.isEmpty())
            return null;
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        JsonArray items = new JsonArray();
        for (JsonObject p : slice(found, page, pageSize))
            items.add(object("Title", p.get("Title").getAsString(), "PostId", p.get("PublicId").getAsString(), "ImageUrl", image(p),
                    "APIUrl", "posts/" + p.get("PublicId").getAsString(), "isPostDetails", true));
        JsonObject result = object("count", "" + found.size(), "SearchItems", items);
        if (page * pageSize < found.size())
            result.addProperty("nextURL", "Search?page=" + (page + 1));
        return result;
    }

    /**
     * The post or the page whose public url has the posted link's path; an empty answer for any other link.
     * The link may be a whole url or its path alone.
     */
    private Object deepLink(String link) {
        String path = path(link);
        for (JsonObject p : posts)
            if (path.equals(path(p.get("PublicUrl").getAsString())) || path.equals(path(p.get("ShortLink").getAsString())))
                return details(p);
        for (Map.Entry<String, JsonElement> page : data.getAsJsonObject("pages").entrySet())
            if (path.equals(page.getValue().getAsJsonObject().get("Path").getAsString()))
                return page(page.getKey());
        return "";
    }

    private static String path(String link) {
        String path = URI.create(link.trim()).getPath();
        return path == null || path.length() <= 1 ? "/" : path.replaceAll("/+$", "");
    }

    /**
     * A post as the app reads it: Relatives holds the parent post (the app reads the first post of the
     * first relative widget as the parent), and SubPosts is a list even when the post has none.
     */
    JsonObject post(JsonObject source) {
        JsonObject post = source.deepCopy();
        String parent = string(post, "Parent");
        post.remove("Parent");
        if (!post.has("SubPosts"))
            post.add("SubPosts", new JsonArray());
        if (parent != null) {
            JsonObject up = find(parent).deepCopy();
            up.remove("Parent");
            JsonArray ups = new JsonArray();
            ups.add(up);
            JsonArray relatives = new JsonArray();
            relatives.add(object("Display", up.getAsJsonObject("PostType").get("Name").getAsString(), "Posts", ups));
            post.add("Relatives", relatives);
        }
        return post;
    }

    JsonObject find(String id) {
        for (JsonObject p : posts)
            if (p.get("PublicId").getAsString().equals(id) || p.get("Guid").getAsString().equals(id))
                return p;
        return null;
    }

    /** Page number page (from 1) of size items. */
    static <T> List<T> slice(List<T> all, int page, int size) {
        return all.subList(Math.min((page - 1) * size, all.size()), Math.min(page * size, all.size()));
    }

    private static JsonObject page(String title, String id, String url, JsonArray blocks) {
        return object("PageInfo", object("PageTitle", title, "PublicId", id, "PublicUrl", url, "navPath", "/" + title),
                "JsonLD", object("title", title, "url", url, "postid", id), "Blocks", blocks);
    }

    private static String type(JsonObject post) {
        return post.getAsJsonObject("PostType").get("Code").getAsString();
    }

    private static JsonObject findTerm(JsonObject post, String code, String taxonomy) {
        if (post.has("Terms"))
            for (JsonElement t : post.getAsJsonArray("Terms")) {
                JsonObject term = t.getAsJsonObject();
                if (term.get("Code").getAsString().equals(code) && (taxonomy == null || taxonomy.equals(string(term, "Taxonomy"))))
                    return term;
            }
        return null;
    }

    private static String meta(JsonObject post, String key) {
        if (post.has("Metas"))
            for (JsonElement m : post.getAsJsonArray("Metas"))
                if (m.getAsJsonObject().get("Key").getAsString().equals(key))
                    return string(m.getAsJsonObject(), "Value");
        return null;
    }

    private static String image(JsonObject post) {
        for (JsonElement m : post.getAsJsonArray("Medias")) {
            JsonObject media = m.getAsJsonObject();
            if (media.has("Thumbnail"))
                return media.get("Thumbnail").getAsString();
            if ("image".equals(string(media, "Type")))
                return media.get("MediaUrl").getAsString();
        }
        return "";
    }

    static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** Builds a JSON object from key, value pairs. */
    static JsonObject object(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement)
                o.add((String) pairs[i], (JsonElement) v);
            else if (v instanceof Number)
                o.addProperty((String) pairs[i], (Number) v);
            else if (v instanceof Boolean)
                o.addProperty((String) pairs[i], (Boolean) v);
            else
                o.addProperty((String) pairs[i], (String) v);
        }
        return o;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null)
            for (String pair : raw.split("&"))
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
        return query;
    }
}
