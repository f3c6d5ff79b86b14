package net.veldanor.syllabus.query;

import java.util.ArrayList;

/**
 * The hub's course events. Each event's txt is itself a JSON string, which Query parses into
 * formattedTxt.
 */
public class HubBean {
    public ArrayList<Data> datas;

    public static class Data {
        public String start;
        public String end;
        public String title;
        public String txt;
        /**
         * Gson skips transient fields, so this is never read from or written to JSON. It stays
         * null until Query fills it from txt.
         */
        public transient Txt formattedTxt;
    }

    public static class Txt {
        public String belong;
        public String location;
        public String name;
        public String teacher;
    }
}
