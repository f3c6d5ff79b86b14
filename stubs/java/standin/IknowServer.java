// Stand-in for the Q&A (iknow) server, which can't be had here: from stubs/data/standin/iknow.json
// it serves the latest questions by start and count, the hot keywords and hot questions by their
// counts, keyword search with paging and a total, and a question's info. Bad input answers code
// 402, an unknown question 400, always with HTTP 200 as the app's Query expects.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class IknowServer extends StandInServer {
    private static final String PREFIX = "/api_v2/question";
    private final List<JsonObject> mQuestions = new ArrayList<>();
    private final List<JsonObject> mKeywords = new ArrayList<>();

    public IknowServer() throws IOException {
        JsonObject data = GSON.fromJson(data("iknow.json"), JsonObject.class);
        for (JsonElement question : data.getAsJsonArray("questions")) {
            mQuestions.add(question.getAsJsonObject());
        }
        for (JsonElement keyword : data.getAsJsonArray("keywords")) {
            mKeywords.add(keyword.getAsJsonObject());
        }
        // the list is served latest first
        Collections.sort(mQuestions, Collections.reverseOrder(by("time")));
    }

    @Override
    protected Object answer(Request request) {
        String path = request.path.substring(PREFIX.length());
        if (path.equals("/")) {
            int start = number(request, "start");
            int count = number(request, "count");
            if (start < 1 || count < 1) {
                return code(402);
            }
            JsonArray datas = new JsonArray();
            for (JsonObject question : page(mQuestions, start - 1, count)) {
                JsonObject row = brief(question);
                row.add("time", question.get("time"));
                JsonArray bestAnswer = new JsonArray();
                for (JsonElement answer : question.getAsJsonArray("bestAnswers")) {
                    JsonObject best = new JsonObject();
                    best.add("content", answer.getAsJsonObject().get("content"));
                    best.add("user", answer.getAsJsonObject().get("user"));
                    bestAnswer.add(best);
                }
                row.add("bestAnswer", bestAnswer);
                datas.add(row);
            }
            return ok("datas", datas);
        }
        if (path.equals("/hot_keywords")) {
            int kc = number(request, "kc");
            if (kc < 1) {
                return code(402);
            }
            List<JsonObject> hot = new ArrayList<>(mKeywords);
            Collections.sort(hot, Collections.reverseOrder(by("count")));
            JsonArray datas = new JsonArray();
            for (JsonObject keyword : page(hot, 0, kc)) {
                datas.add(keyword.get("word"));
            }
            return ok("datas", datas);
        }
        if (path.equals("/hot_questions")) {
            int qc = number(request, "qc");
            if (qc < 1) {
                return code(402);
            }
            List<JsonObject> hot = new ArrayList<>(mQuestions);
            Collections.sort(hot, Collections.reverseOrder(by("views")));
            JsonArray datas = new JsonArray();
            for (JsonObject question : page(hot, 0, qc)) {
                JsonObject row = new JsonObject();
                row.add("detail", brief(question));
                datas.add(row);
            }
            return ok("datas", datas);
        }
        if (path.equals("/search")) {
            String keywords = request.params.get("keywords");
            int count = number(request, "count");
            int page = number(request, "page");
            if (keywords == null || keywords.trim().isEmpty() || count < 1 || page < 1) {
                return code(402);
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject question : mQuestions) {
                String text = (question.get("title").getAsString() + " " + question.get("desc").getAsString()).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : keywords.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
                    all &= text.contains(word);
                }
                if (all) {
                    found.add(question);
                }
            }
            JsonArray results = new JsonArray();
            for (JsonObject question : page(found, (page - 1) * count, count)) {
                JsonObject row = brief(question);
                row.add("time", question.get("time"));
                results.add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", found.size());
            data.add("results", results);
            return ok("data", data);
        }
        if (path.startsWith("/info/")) {
            String id = path.substring("/info/".length());
            for (JsonObject question : mQuestions) {
                if (question.get("id").getAsString().equals(id)) {
                    return ok("data", question);
                }
            }
            return code(400);
        }
        throw new IllegalArgumentException("no such call " + request.path);
    }

    /** A question's id, title and answer count, as rows and hot questions show it. */
    private static JsonObject brief(JsonObject question) {
        JsonObject row = new JsonObject();
        row.add("id", question.get("id"));
        row.add("title", question.get("title"));
        row.addProperty("answerNumber", question.getAsJsonArray("bestAnswers").size() + question.getAsJsonArray("answers").size());
        return row;
    }

    private static <T> List<T> page(List<T> all, int from, int count) {
        return all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()));
    }

    private static Comparator<JsonObject> by(final String field) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                JsonElement x = a.get(field);
                JsonElement y = b.get(field);
                return x.getAsJsonPrimitive().isNumber() ? Long.compare(x.getAsLong(), y.getAsLong()) : x.getAsString().compareTo(y.getAsString());
            }
        };
    }

    /** A whole-number parameter, or -1 when it is missing or no number. */
    private static int number(Request request, String name) {
        try {
            return Integer.parseInt(request.params.get(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject code(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        return answer;
    }

    private static JsonObject ok(String name, JsonElement value) {
        JsonObject answer = code(200);
        answer.add(name, value);
        return answer;
    }
}
