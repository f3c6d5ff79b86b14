// Stand-in for the classroom server (classroom.query.Server.ENDPOINT, which can't be had here):
// answers GET /classroom from the weekly timetable in stubs/data/standin/classroom.json, with either
// the rooms free on a date per session (period=...) or the lessons of the asked rooms on that date
// (room=..., joined by ';' or ':'). Codes: 200 ok, 400 no data, 402 bad arguments.
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClassroomServer extends StandInServer {

    private static class Timetable {
        String from;
        /** Building, room, then its lessons as [session A-E, weekdays 1-7, lesson]. */
        Map<String, Map<String, List<List<String>>>> buildings;
    }

    private Timetable mTimetable;

    @Override
    protected synchronized Object answer(Request request) throws Exception {
        if (mTimetable == null) {
            mTimetable = GSON.fromJson(data("classroom.json"), Timetable.class);
        }
        Map<String, List<List<String>>> rooms = mTimetable.buildings.get(request.params.get("build"));
        LocalDate date;
        try {
            date = LocalDate.parse(request.params.get("date"));
        } catch (RuntimeException e) {
            date = null;
        }
        String period = request.params.get("period");
        String room = request.params.get("room");
        if (rooms == null || date == null || (period == null && room == null)) {
            return reply(402, "bad query arguments", null);
        }
        if (date.isBefore(LocalDate.parse(mTimetable.from))) {
            return reply(400, "no timetable for " + date, null);
        }
        int day = date.getDayOfWeek().getValue();
        if (room != null) {
            Map<String, Map<String, String>> found = new LinkedHashMap<>();
            int asked = 0;
            for (String name : room.split("[;:]")) {
                if (name.isEmpty()) {
                    continue;
                }
                asked++;
                if (rooms.containsKey(name)) {
                    Map<String, String> lessons = new LinkedHashMap<>();
                    for (String session : new String[]{"A", "B", "C", "D", "E"}) {
                        lessons.put(session, lesson(rooms.get(name), session, day));
                    }
                    found.put(name, lessons);
                }
            }
            if (asked == 0) {
                return reply(402, "no room asked", null);
            }
            return found.isEmpty() ? reply(400, "no such room: " + room, null) : reply(200, "ok", found);
        }
        Map<String, Map<String, String>> free = new LinkedHashMap<>();
        free.put("AM", new LinkedHashMap<String, String>());
        free.get("AM").put("A", free(rooms, "A", day));
        free.get("AM").put("B", free(rooms, "B", day));
        free.get("AM").put("WHOLE", free(rooms, "AB", day));
        free.put("PM", new LinkedHashMap<String, String>());
        free.get("PM").put("A", free(rooms, "C", day));
        free.get("PM").put("B", free(rooms, "D", day));
        free.get("PM").put("WHOLE", free(rooms, "CD", day));
        free.put("NIG", new LinkedHashMap<String, String>());
        free.get("NIG").put("WHOLE", free(rooms, "E", day));
        return reply(200, "ok", free);
    }

    /** The rooms with no lesson in any of the sessions on the weekday, joined by spaces. */
    private static String free(Map<String, List<List<String>>> rooms, String sessions, int day) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, List<List<String>>> room : rooms.entrySet()) {
            boolean free = true;
            for (char session : sessions.toCharArray()) {
                free = free && lesson(room.getValue(), String.valueOf(session), day).isEmpty();
            }
            if (free) {
                names.add(room.getKey());
            }
        }
        return String.join(" ", names);
    }

    private static String lesson(List<List<String>> lessons, String session, int day) {
        for (List<String> lesson : lessons) {
            if (lesson.get(0).equals(session) && lesson.get(1).contains(String.valueOf(day))) {
                return lesson.get(2);
            }
        }
        return "";
    }

    private static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }
}
