// Stand-in for the electricity server (net.veldanor.electricity.query.Server's ENDPOINT, and
// net.veldanor.hustpass.electricity.ElectricityApi), which can't be had: answers a room's remaining
// charge and its recent days from the meter readings in electricity.txt, and keeps the e-mail
// bindings with their alarm thresholds in memory.
package standin;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class ElectricityServer extends StandInServer {
    private static final int RECENT_DAYS = 7;

    /** "area/build/room" -> date (yyyyMMdd, newest first) -> remaining charge. */
    private final Map<String, TreeMap<String, String>> mReadings = new HashMap<>();
    /** "area/build/room" -> bound e-mail -> alarm threshold. */
    private final Map<String, Map<String, Integer>> mBindings = new HashMap<>();

    public ElectricityServer() throws IOException {
        for (String line : data("electricity.txt").split("\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts[0].startsWith("#") || parts.length < 4) {
                continue;
            }
            TreeMap<String, String> days = new TreeMap<>(Collections.reverseOrder());
            for (int i = 3; i < parts.length; i++) {
                String[] day = parts[i].split(":");
                days.put(day[0], day[1]);
            }
            mReadings.put(parts[0] + "/" + parts[1] + "/" + parts[2], days);
        }
    }

    @Override
    protected synchronized Object answer(Request request) {
        Map<String, String> params = request.params;
        boolean notify = request.path.endsWith("/notify");
        boolean unbind = request.method.equals("DELETE");
        String room = params.get("area") + "/" + params.get("build") + "/" + params.get("room");
        TreeMap<String, String> days = mReadings.get(room);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (blank(params, "area", "build", "room") || notify && (blank(params, "email")
                || !unbind && (blank(params, "notify") || !params.get("notify").matches("\\d+")))) {
            answer.put("code", 402);
        } else if (days == null) {
            answer.put("code", 400);
        } else if (!notify) {
            // GET /dianfei/ answers the recent days' "rest"; GET /electricity (the screens with a
            // local alarm) answers the same days as "records" with their "remain".
            boolean records = request.path.endsWith("/electricity");
            Map<String, Object> recent = new LinkedHashMap<>();
            for (Map.Entry<String, String> day : days.entrySet()) {
                if (recent.size() < RECENT_DAYS) {
                    recent.put(day.getKey(), Collections.singletonMap(records ? "remain" : "rest", day.getValue()));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("remain", days.firstEntry().getValue());
            data.put(records ? "records" : "recent", recent);
            answer.put("code", 200);
            answer.put("data", data);
        } else {
            Map<String, Integer> bound = mBindings.computeIfAbsent(room, key -> new HashMap<>());
            String email = params.get("email").trim();
            // A repeated bind, or an unbind or update of an address not bound, is refused.
            if (bound.containsKey(email) == request.method.equals("POST")) {
                answer.put("code", 410);
            } else {
                if (unbind) {
                    bound.remove(email);
                } else {
                    bound.put(email, Integer.valueOf(params.get("notify")));
                }
                answer.put("code", 200);
            }
        }
        return answer;
    }

    private static boolean blank(Map<String, String> params, String... names) {
        for (String name : names) {
            if (params.get(name) == null || params.get(name).trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
