/*
 * Gson target for the detail endpoint's answer: a body code plus one book's data, whose
 * collections list holds one Collection per holding. Query.detail checks the code and passes the
 * object to callbacks only when it is 200.
 */
package net.veldanor.library.query;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One book with its holdings; the JSON of library2's Bean.Detail.
 */
public class BeanDetail {
    /**
     * This code sits inside the body and is separate from the HTTP status. Query treats anything
     * but 200 as an unknown error, and an absent field reads as 0.
     */
    @SerializedName("code") private int code;
    @SerializedName("data") private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Null when the answer has no collections field, since Gson leaves absent fields unset.
         */
        @SerializedName("collections") private ArrayList<Collection> collections;
        @SerializedName("description") private String description;
        @SerializedName("isbn") private String isbn;
        @SerializedName("picture") private String picture;
        @SerializedName("author") private String author;
        @SerializedName("title") private String title;
        @SerializedName("publisher") private String publisher;

        public ArrayList<Collection> getCollections() {
            return collections;
        }

        public String getDescription() {
            return description;
        }

        public String getIsbn() {
            return isbn;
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

        public String getPublisher() {
            return publisher;
        }

        /**
         * One holding; all three values stay the server's strings, with no parsing into numbers or
         * enums.
         */
        public static class Collection {
            @SerializedName("status") private String status;
            @SerializedName("index") private String index;
            @SerializedName("place") private String place;

            public String getStatus() {
                return status;
            }

            public String getIndex() {
                return index;
            }

            public String getPlace() {
                return place;
            }
        }
    }
}
