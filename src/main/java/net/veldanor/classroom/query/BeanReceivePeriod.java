package net.veldanor.classroom.query;

import com.google.gson.annotations.SerializedName;

/**
 * Gson bean for the period reply: the rooms free on the asked date, as room names joined by single
 * spaces, per session. The "AM", "PM" and "NIG" keys follow the Period texts; Query dispatches on
 * code, and only 200 reaches Callback.noError.
 */
public class BeanReceivePeriod {
    /**
     * Gson fills these by reflection. When a key is absent, code stays 0 and data stays null.
     */
    @SuppressWarnings("unused")
    @SerializedName("code")
    private int code;
    @SuppressWarnings("unused")
    @SerializedName("data")
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    @SuppressWarnings("unused")
    public static class Data {
        /**
         * A session missing from the reply leaves its Detail null, so callers must check each one.
         */
        @SerializedName("AM")
        private Detail am;
        @SerializedName("PM")
        private Detail pm;
        @SerializedName("NIG")
        private Detail night;

        public Detail getAm() {
            return am;
        }

        public Detail getPm() {
            return pm;
        }

        public Detail getNight() {
            return night;
        }
    }

    /**
     * One half-day: partA and partB are its two sessions, whole the rooms free in both. The night
     * only fills whole.
     */
    @SuppressWarnings("unused")
    public static class Detail {
        /**
         * Missing parts stay null, as partA and partB always do for the night.
         */
        @SerializedName("A")
        private String partA;
        @SerializedName("B")
        private String partB;
        @SerializedName("WHOLE")
        private String whole;

        public String getPartA() {
            return partA;
        }

        public String getPartB() {
            return partB;
        }

        public String getWhole() {
            return whole;
        }
    }
}
