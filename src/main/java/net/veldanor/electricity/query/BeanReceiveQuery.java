package net.veldanor.electricity.query;

import java.util.Map;

/**
 * The query answer: code and, on 200, the remaining amount with the recent days' readings, keyed
 * by date (yyyyMMdd or yyyy-MM-dd), newest first.
 */
public class BeanReceiveQuery {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Kept as the text the server sends.
         */
        private String remain;
        /**
         * Gson fills both fields; code is 0 and data null when absent.
         */
        private Map<String, Recent> recent;

        public String getRemain() {
            return remain;
        }

        public Map<String, Recent> getRecent() {
            return recent;
        }

        public static class Recent {
            private String rest;

            public String getRest() {
                return rest;
            }
        }
    }
}
