// Stand-in for the library server (api.campus-lib.example/lib, not to be had here): hot books,
// search, a book's detail, its cover images and a reader's borrow history, from the catalogue in
// stubs/data/standin/library.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LibraryServer extends StandInServer {
    private static final int COUNT_DEFAULT = 10, COUNT_MAX = 30;
    private final List<JsonObject> mBooks = new ArrayList<>();
    private final JsonArray mReaders;

    public LibraryServer() throws IOException {
        JsonObject catalogue = JsonParser.parseString(data("library.json")).getAsJsonObject();
        for (JsonElement book : catalogue.getAsJsonArray("books")) {
            mBooks.add(book.getAsJsonObject());
        }
        mReaders = catalogue.getAsJsonArray("readers");
    }

    @Override
    protected Object answer(Request request) throws Exception {
        String path = request.path.replaceFirst("^/lib/?", "");
        String base = "http://" + request.headers.getFirst("Host") + "/lib/cover/";
        if (path.startsWith("cover/")) {
            return cover(path.substring("cover/".length()));
        }
        if (path.equals("borrowHistory")) {
            return borrowHistory(request.params);
        }
        int count = request.params.containsKey("count") ? Integer.parseInt(request.params.get("count")) : COUNT_DEFAULT;
        if (path.equals("hot") || path.isEmpty()) {
            if (count < 1 || count > COUNT_MAX) {
                return reply(400, "count must be 1 to " + COUNT_MAX, null);
            }
            return path.isEmpty() ? search(request.params, count, base) : hot(count, base);
        }
        JsonObject book = book(path);
        if (book != null) {
            JsonObject data = pick(book, base, "title", "author", "isbn", "publisher", "description");
            data.add("collections", book.get("holdings"));
            return reply(200, "ok", data);
        }
        return reply(404, "no book " + path, null);
    }

    private JsonObject book(String id) {
        for (JsonObject book : mBooks) {
            if (book.get("id").getAsString().equals(id)) {
                return book;
            }
        }
        return null;
    }

    /** The books a reader, known by student id and name, has borrowed. */
    private Object borrowHistory(Map<String, String> params) {
        for (JsonElement element : mReaders) {
            JsonObject reader = element.getAsJsonObject();
            if (reader.get("uid").getAsString().equals(params.get("uid")) && reader.get("name").getAsString().equals(params.get("name"))) {
                JsonArray data = new JsonArray();
                for (JsonElement borrowed : reader.getAsJsonArray("history")) {
                    JsonObject item = borrowed.getAsJsonObject().deepCopy();
                    JsonObject book = book(item.get("id").getAsString());
                    item.add("title", book.get("title"));
                    item.add("author", book.get("author"));
                    data.add(item);
                }
                return reply(200, "ok", data);
            }
        }
        return reply(404, "no reader " + params.get("uid"), null);
    }

    private Object hot(int count, String base) {
        List<JsonObject> books = new ArrayList<>(mBooks);
        books.sort((a, b) -> b.get("borrows").getAsInt() - a.get("borrows").getAsInt());
        JsonArray data = new JsonArray();
        for (JsonObject book : books.subList(0, Math.min(count, books.size()))) {
            JsonObject item = pick(book, base, "id", "title");
            item.add("counts", book.get("borrows"));
            data.add(item);
        }
        return reply(200, "ok", data);
    }

    /** Books whose title or author holds the keywords; with stream=1 each word of them, anywhere. */
    private Object search(Map<String, String> params, int count, String base) {
        String keywords = params.getOrDefault("keywords", "").trim().toLowerCase(Locale.ROOT);
        if (keywords.isEmpty()) {
            return reply(400, "no keywords", null);
        }
        String[] words = "1".equals(params.get("stream")) ? keywords.split("\\s+") : new String[]{keywords};
        JsonArray data = new JsonArray();
        for (JsonObject book : mBooks) {
            String text = (book.get("title").getAsString() + " " + book.get("author").getAsString()).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all && data.size() < count) {
                data.add(pick(book, base, "id", "title", "author"));
            }
        }
        return reply(200, "ok", data);
    }

    private static JsonObject pick(JsonObject book, String base, String... names) {
        JsonObject item = new JsonObject();
        for (String name : names) {
            item.add(name, book.get(name));
        }
        item.addProperty("picture", base + book.get("cover").getAsString());
        return item;
    }

    private static Map<String, Object> reply(int code, String msg, JsonElement data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    private static byte[] cover(String name) throws Exception {
        try (InputStream in = LibraryServer.class.getResourceAsStream("/standin/library/" + name.replace("/", ""))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
