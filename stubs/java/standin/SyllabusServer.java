// Stand-in for the syllabus server ("compass": colleges, majors, classes and their timetables) and
// for the HUST hub, a sign-in service with a course calendar behind it, from the data files
// syllabus.json and hub.json. A class's timetable is given per season: term YY01 is spring, YY02
// autumn. The hub's login page sets a session cookie; its course inquiry answers that account's
// weekly classes as dated events of the asked range.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SyllabusServer extends StandInServer {
    private static final String LOGIN_PAGE = "<html><head><script>function $(s){return document.querySelector(s);}</script></head>"
            + "<body>%s<form id=\"form1\" method=\"post\" action=\"/hub/login\"><input id=\"username\" name=\"username\">"
            + "<input id=\"password\" name=\"password\" type=\"password\"><input type=\"submit\"></form></body></html>";

    private final Map<String, String> mSessions = new HashMap<>();

    @Override
    protected Object answer(Request request) throws Exception {
        JsonObject compass = GSON.fromJson(data("syllabus.json"), JsonObject.class);
        JsonObject hub = GSON.fromJson(data("hub.json"), JsonObject.class);
        String path = request.path;
        if (path.equals("/compass/college")) {
            return list(compass.getAsJsonArray("colleges"));
        } else if (path.equals("/compass/major")) {
            JsonObject college = find(compass.getAsJsonArray("colleges"), request.params.get("college"));
            return college == null ? error("no such college") : list(college.getAsJsonArray("majors"));
        } else if (path.equals("/compass/class")) {
            JsonObject major = find(children(compass, "majors"), request.params.get("major"));
            return major == null ? error("no such major") : list(major.getAsJsonArray("classes"));
        } else if (path.startsWith("/compass/class/")) {
            JsonObject clazz = find(children(children(compass, "majors"), "classes"), path.substring("/compass/class/".length()));
            String term = String.valueOf(request.params.get("term"));
            if (clazz == null || !term.matches("\\d\\d0[12]")) {
                return error("no such class or term");
            }
            Map<String, Object> answer = ok();
            answer.put("datas", clazz.getAsJsonObject("terms").get(term.substring(2)));
            return answer;
        } else if (path.equals("/hub")) {
            return String.format(LOGIN_PAGE, "");
        } else if (path.equals("/hub/login")) {
            JsonObject account = hub.getAsJsonObject("accounts").getAsJsonObject(String.valueOf(request.params.get("username")));
            if (account == null || !account.get("password").getAsString().equals(request.params.get("password"))) {
                return String.format(LOGIN_PAGE, "<p>用户名或密码错误</p>");
            }
            String session = UUID.randomUUID().toString();
            mSessions.put(session, request.params.get("username"));
            request.responseHeaders.add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
            return "<html><body>登录成功</body></html>";
        } else if (path.equals("/aam/score/CourseInquiry_ido.action")) {
            String cookie = request.headers.getFirst("Cookie");
            String user = cookie == null ? null : mSessions.get(cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1"));
            if (user == null) {
                return String.format(LOGIN_PAGE, ""); // the sign-in service sends strangers to its login page
            }
            return events(hub.getAsJsonObject("accounts").getAsJsonObject(user).getAsJsonArray("classes"),
                    request.params.get("start"), request.params.get("end"));
        }
        throw new IllegalArgumentException("no such path " + path);
    }

    /** Each class meets weekly from its first day on; the events dated inside start..end (inclusive). */
    private static List<Map<String, String>> events(JsonArray classes, String start, String end) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<Map<String, String>> events = new ArrayList<>();
        for (JsonElement element : classes) {
            JsonObject clazz = element.getAsJsonObject();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(day.parse(clazz.get("first").getAsString()));
            for (int week = 0; week < clazz.get("weeks").getAsInt(); week++, calendar.add(Calendar.DATE, 7)) {
                String date = day.format(calendar.getTime());
                if (date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
                    Map<String, String> event = new LinkedHashMap<>();
                    event.put("title", clazz.get("name").getAsString());
                    event.put("start", date + " " + clazz.get("from").getAsString());
                    event.put("end", date + " " + clazz.get("to").getAsString());
                    JsonObject txt = new JsonObject();
                    for (String key : new String[]{"name", "teacher", "location", "belong"}) {
                        txt.add(key, clazz.get(key));
                    }
                    event.put("txt", txt.toString());
                    events.add(event);
                }
            }
        }
        return events;
    }

    private static JsonArray children(JsonObject compass, String name) {
        return children(compass.getAsJsonArray("colleges"), name);
    }

    private static JsonArray children(JsonArray parents, String name) {
        JsonArray all = new JsonArray();
        for (JsonElement parent : parents) {
            all.addAll(parent.getAsJsonObject().getAsJsonArray(name));
        }
        return all;
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, Object> list(JsonArray items) {
        List<Map<String, String>> datas = new ArrayList<>();
        for (JsonElement item : items) {
            Map<String, String> data = new LinkedHashMap<>();
            data.put("id", item.getAsJsonObject().get("id").getAsString());
            data.put("name", item.getAsJsonObject().get("name").getAsString());
            datas.add(data);
        }
        Map<String, Object> answer = ok();
        answer.put("datas", datas);
        return answer;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("msg", "ok");
        return answer;
    }

    private static Map<String, Object> error(String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 402);
        answer.put("msg", msg);
        return answer;
    }
}
