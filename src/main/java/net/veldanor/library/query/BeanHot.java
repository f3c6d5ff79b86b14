/*
 * Gson target for the hot endpoint: a body code and a list of id/title pairs, which Query.hot
 * hands to callbacks only when the code is 200.
 */
package net.veldanor.library.query;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Hot books, ranked by query count; the JSON of library2's Bean.Hot.
 */
public class BeanHot {
    @SerializedName("code") private int code;
    /**
     * Kept in the server's order; null if the field is absent.
     */
    @SerializedName("data") private ArrayList<Data> data;

    public int getCode() {
        return code;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {
        @SerializedName("id") private String id;
        @SerializedName("title") private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
