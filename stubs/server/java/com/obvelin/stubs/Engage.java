// Stand-in for the engage API and participation servers: the part of StubServer that keeps their state.
package com.obvelin.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The engage API's part of StubServer (under /engage/) and the participation server's (under
 * /participation/): comments, favourites and ratings kept in memory per post guid and per user, the
 * user being the token of the Authorization header ("Bearer " + token, or the bare token); uploads kept
 * in memory and served back.
 */
class Engage {
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> favorites = new HashMap<>();
    private final Map<String, Map<String, Integer>> ratings = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final int pageSize;
    private final String root;
    private final Function<String, JsonObject> posts;

    Engage(JsonObject data, String root, Function<String, JsonObject> posts) {
        for (JsonElement u : data.getAsJsonArray("users"))
            users.put(u.getAsJsonObject().get("Token").getAsString(), u.getAsJsonObject());
        this.pageSize = data.get("CommentsPageSize").getAsInt();
        this.root = root;
        this.posts = posts;
    }

    /**
     * Answers as StubServer.handle sends: a JSON element or text, an Integer status code, bytes, or
     * null for an unknown path.
     */
    Object handle(String[] path, Map<String, String> query, byte[] body, Headers headers) {
        String auth = headers.getFirst("Authorization");
        String user = auth == null || auth.isEmpty() ? null : auth.replaceFirst("^Bearer ", "");
        String guid = query.get("guid");
        String name = String.join("/", path);
        // Reading needs no user; every change does.
        if (name.equals("engage/comments"))
            return comments(guid, Integer.parseInt(query.getOrDefault("page", "1")));
        if (name.equals("engage/posts/stats"))
            return stats(guid, user);
        if (name.startsWith("participation/media/"))
            return uploads.get(path[2]);
        if (user == null)
            return 401;
        switch (name) {
            case "engage/comments/add":
                JsonObject profile = users.getOrDefault(user, profile(user));
                // Kept newest first, as a comments server answers them: page 1 holds the newest.
                comments.computeIfAbsent(guid, k -> new ArrayList<>()).add(0, StubServer.object("ChannelId", query.get("channelId"),
                        "Content", query.get("content"), "Fullname", StubServer.string(profile, "DisplayName"),
                        "UserPhotoURL", StubServer.string(profile, "PhotoURL"),
                        "CreationDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date())));
                return "true";
            case "engage/favorites/add":
                JsonObject post = posts.apply(guid);
                favorites.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(guid, StubServer.object("ChannelPostId", guid,
                        "PostId", post != null ? post.get("PublicId").getAsString() : null,
                        "PostTitle", query.get("title"), "PostImage", query.get("thumbnail")));
                return "True";
            case "engage/favorites/remove":
                favorites.getOrDefault(user, new HashMap<>()).remove(guid);
                return "True";
            case "engage/favorites":
                JsonArray list = new JsonArray();
                favorites.getOrDefault(user, new HashMap<>()).values().forEach(list::add);
                return StubServer.object("name", StubServer.string(users.getOrDefault(user, profile(user)), "DisplayName"), "list", list);
            case "engage/ratings/add":
                ratings.computeIfAbsent(guid, k -> new HashMap<>()).put(user, Integer.parseInt(query.get("rate")));
                return "True";
            case "participation/media":
                return upload(body, headers.getFirst("Content-Type"), query);
            case "participation/participations":
                JsonObject participation = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                for (String field : new String[]{"PostId", "Title", "Summary", "MediaItems"}) {
                    JsonElement value = participation.get(field);
                    if (value == null || value.isJsonNull() || value.isJsonPrimitive() && value.getAsString().isEmpty())
                        return 400;
                }
                return 200;
            default:
                return null;
        }
    }

    /**
     * The profile a token of the sign-in stand-in carries: Base64 of the user's JSON, DisplayName among
     * its fields. Any other token gives an empty profile.
     */
    private static JsonObject profile(String token) {
        try {
            return JsonParser.parseString(new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private Object comments(String guid, int page) {
        JsonArray list = new JsonArray();
        StubServer.slice(comments.getOrDefault(guid, new ArrayList<>()), page, pageSize).forEach(list::add);
        // A page without comments is answered empty, which the app shows as "no comments".
        if (list.size() == 0)
            return "";
        JsonObject result = new JsonObject();
        result.add("Comments", list);
        return StubServer.object("result", result);
    }

    private JsonObject stats(String guid, String user) {
        int favoriteCount = 0;
        for (Map<String, JsonObject> f : favorites.values())
            if (f.containsKey(guid))
                favoriteCount++;
        Map<String, Integer> rates = ratings.getOrDefault(guid, new HashMap<>());
        float rating = 0;
        for (int rate : rates.values())
            rating += rate;
        return StubServer.object("CommentCount", comments.getOrDefault(guid, new ArrayList<>()).size(),
                "FavoriteCount", favoriteCount,
                "Rating", rates.isEmpty() ? 0 : rating / rates.size(),
                "UserRating", user != null && rates.containsKey(user) ? rates.get(user) : 0,
                "IsFavorite", user != null && favorites.getOrDefault(user, new HashMap<>()).containsKey(guid));
    }

    /**
     * Keeps each file of a multipart body (or the raw body as one file named by the "name" query
     * parameter) and answers the JSON array of the urls they are served back at.
     */
    private JsonArray upload(byte[] body, String contentType, Map<String, String> query) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (boundary.find()) {
            // ISO-8859-1 maps each byte to one char, so the parts cut from the text give back their bytes.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                if (file.find())
                    files.put(file.group(1), part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        } else
            files.put(query.getOrDefault("name", "upload"), body);
        JsonArray urls = new JsonArray();
        files.forEach((file, bytes) -> {
            String key = (uploads.size() + 1) + "-" + file.replaceAll("[^\\w.-]", "_");
            uploads.put(key, bytes);
            urls.add(root + "/participation/media/" + key);
        });
        return urls;
    }
}
