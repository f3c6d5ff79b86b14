package net.veldanor.syllabus.query;

import java.util.ArrayList;

/**
 * A list of colleges, majors or classes as the server sends it; code 200 means OK.
 */
public class IdNameBean {
    public int code;
    public String msg;
    /**
     * The entries, each an id and a name. Gson leaves this null when the answer has no list.
     */
    public ArrayList<Data> datas;

    public int getCode() {
        return code;
    }

    public ArrayList<Data> getDatas() {
        return datas;
    }

    public static class Data {
        public String id;
        public String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
