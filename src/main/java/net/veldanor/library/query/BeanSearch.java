/*
 * Gson target for the search endpoint: a body code and a list of matched books, each with id,
 * picture, author and title kept as strings.
 */
package net.veldanor.library.query;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Search results; the JSON of library2's Bean.Search.
 */
public class BeanSearch {
    @SerializedName("code") private int code;
    /**
     * Filled from the JSON key data despite the plural field name; Query.searchQuick walks it in
     * order and hands out each element separately.
     */
    @SerializedName("data") private ArrayList<Data> datas;

    public int getCode() {
        return code;
    }

    public ArrayList<Data> getDatas() {
        return datas;
    }

    public static class Data {
        @SerializedName("id") private String id;
        @SerializedName("picture") private String picture;
        @SerializedName("author") private String author;
        @SerializedName("title") private String title;

        public String getId() {
            return id;
        }

        public String getPicture() {
            return picture;
        }

        public String getAuthor() {
            return author;
        }

        public String getTitle() {
            return title;
        }
    }
}
