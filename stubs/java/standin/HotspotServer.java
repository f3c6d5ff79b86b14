// Stand-in for the campus news server (hotspot.Query): answers GET /hotnews with the news of
// hotnews.json, code 200.
package standin;

import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HotspotServer extends StandInServer {
    @Override
    protected Object answer(Request request) throws Exception {
        if (!request.path.equals("/hotnews")) {
            throw new FileNotFoundException(request.path);
        }
        List<Map<String, String>> news = GSON.fromJson(data("hotnews.json"),
                new TypeToken<List<Map<String, String>>>() {
                }.getType());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("msg", "ok");
        answer.put("data", news);
        return answer;
    }
}
