// Local stand-in for the Tenor v1 GIF search service (/tenor/v1/trending and /tenor/v1/search, see the app's
// tenor/TenorAPICalls.kt); not the real service. Searches the small GIF catalogue of data.json by tag and title.
package galvetro.cardsnacks.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import galvetro.cardsnacks.stubserver.StubServer.Fail;
import galvetro.cardsnacks.stubserver.StubServer.Reply;
import galvetro.cardsnacks.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the sticker or non-sticker catalogue entries and, for search, only those where every query
 * word is in a tag or the title. It then pages them by a numeric offset, with next set to null on
 * the last page.
 */
final class GifSearch {
    static final int DEFAULT_LIMIT = 6;
    private final StubServer server;
    private final List<JsonObject> catalogue = new ArrayList<>();

    GifSearch(StubServer server, JsonArray gifs) {
        this.server = server;
        for (JsonElement e : gifs) catalogue.add(e.getAsJsonObject());
    }

    Reply handle(Request r, String path) {
        if (!r.method.equals("GET") || !(path.equals("trending") || path.equals("search")))
            throw new Fail(404, "No such endpoint: " + r.method + " " + StubServer.TENOR + path);
        if (r.query.get("key") == null) throw new Fail(401, "Missing API key");
        String q = r.query.get("q");
        if (path.equals("search") && (q == null || q.trim().isEmpty())) throw new Fail(400, "Missing q");
        boolean stickers = "sticker".equals(r.query.get("searchfilter"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject g : catalogue)
            if (g.has("sticker") == stickers && (q == null || matches(g, q))) hits.add(g);
        int pos = r.query.get("pos") == null || r.query.get("pos").isEmpty() ? 0 : Integer.parseInt(r.query.get("pos"));
        int limit = r.query.get("limit") == null ? DEFAULT_LIMIT : Math.max(1, Math.min(50, Integer.parseInt(r.query.get("limit"))));
        int end = Math.min(hits.size(), pos + limit);
        JsonArray results = new JsonArray();
        for (JsonObject g : hits.subList(Math.min(pos, end), end)) results.add(result(g, stickers));
        JsonObject o = new JsonObject();
        o.add("results", results);
        o.addProperty("next", end < hits.size() ? String.valueOf(end) : null);
        return Reply.json(200, o);
    }

    /** Every word of the query is found in a tag or in the title. */
    private static boolean matches(JsonObject g, String q) {
        String title = g.get("title").getAsString().toLowerCase(Locale.US);
        for (String word : q.toLowerCase(Locale.US).trim().split("\\s+")) {
            boolean found = title.contains(word);
            for (JsonElement t : g.getAsJsonArray("tags")) found |= t.getAsString().toLowerCase(Locale.US).contains(word);
            if (!found) return false;
        }
        return true;
    }

    private JsonObject result(JsonObject g, boolean sticker) {
        String file = g.get("file").getAsString(), url = StubServer.MEDIA + file;
        JsonObject media = new JsonObject();
        // Every format gets this same item, with one file, one set of dims and one size, unlike
        // Tenor, which gives each format its own differently sized rendition.
        JsonObject item = mediaItem(file, url);
        for (String format : sticker ? new String[]{"gif_transparent", "tinygif_transparent", "nanogif_transparent", "gif", "tinygif"}
                : new String[]{"gif", "tinygif", "nanogif", "mediumgif"})
            media.add(format, item);
        JsonArray mediaList = new JsonArray();
        mediaList.add(media);
        JsonObject o = new JsonObject();
        o.add("id", g.get("id"));
        o.add("title", g.get("title"));
        o.add("content_description", g.get("title"));
        o.add("tags", g.get("tags"));
        // The creation time and audio flag are fixed for every result, unlike Tenor's per-item
        // values.
        o.addProperty("created", 1.7e9);
        o.addProperty("hasaudio", false);
        o.addProperty("itemurl", url);
        o.addProperty("url", url);
        o.add("media", mediaList);
        return o;
    }

    private JsonObject mediaItem(String file, String url) {
        byte[] b = server.media(file);
        if (b == null) throw new IllegalStateException("Missing media " + file);
        JsonArray dims = new JsonArray();
        dims.add((b[6] & 0xff) | (b[7] & 0xff) << 8);   // GIF logical screen width and height
        dims.add((b[8] & 0xff) | (b[9] & 0xff) << 8);
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.add("dims", dims);
        o.addProperty("duration", 2.0);
        o.addProperty("preview", url);
        o.addProperty("size", b.length);
        return o;
    }
}
