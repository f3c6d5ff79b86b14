/*
 * Gson-mapped reply types: the base class holds the status code and message every reply carries,
 * and each nested subclass adds a data payload shaped for one kind of reply. Gson fills fields by
 * their @SerializedName key, so Java names may differ from JSON keys, and a key absent from the
 * reply leaves its field at the default (null, 0 or false).
 */
package net.veldanor.library2.retrofit;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Definition of response beans, each sub class representing the type of response
 * produced by one of the {@link Server} APIs.
 */
public class Bean {

    /**
     * Inherited by every subclass, so a reply's status can be read without knowing its payload
     * type.
     */
    @SerializedName("code") public int code;
    @SerializedName("msg") public String message;

    public static class Detail extends Bean {
        /**
         * The only payload here that is a single object; every other subclass maps data to a list.
         */
        @SerializedName("data") public Data data;

        public static class Data {
            @SerializedName("collections") public ArrayList<Collection> collections;
            @SerializedName("description") public String description;
            @SerializedName("isbn") public String isbn;
            @SerializedName("picture") public String picture;
            @SerializedName("author") public String author;
            @SerializedName("title") public String title;
            @SerializedName("publisher") public String publisher;

            public static class Collection {
                @SerializedName("status") public String status;
                @SerializedName("index") public String index;
                @SerializedName("place") public String place;
            }
        }
    }

    public static class Search extends Bean {
        /**
         * Named datas but bound to the JSON key data, as in the other list payloads.
         */
        @SerializedName("data") public ArrayList<Item> datas;

        public static class Item {
            @SerializedName("id") public String id;
            @SerializedName("picture") public String picture;
            @SerializedName("author") public String author;
            @SerializedName("title") public String title;
        }
    }

    public static class Hot extends Bean {
        @SerializedName("data") public ArrayList<Item> datas;

        public static class Item {
            @SerializedName("id") public String id;
            @SerializedName("picture") public String picture;
            /**
             * Bound from the key counts and held as an int, so a missing key reads as 0.
             */
            @SerializedName("counts") public int count;
            @SerializedName("title") public String title;
        }
    }

    public static class Borrowing extends Bean{
        @SerializedName("data") public ArrayList<Item> datas;

        public static class Item {
            @SerializedName("id") public String id;
            /**
             * Uses the same renew_id key as BookRenew.Item.renewId.
             */
            @SerializedName("renew_id") public String renewId;
            /**
             * The raw date string from the reply; nothing is parsed here despite the name
             * expireTime.
             */
            @SerializedName("expire_date") public String expireTime;
            @SerializedName("author") public String author;
            @SerializedName("title") public String title;
        }
    }

    public static class BorrowHistory extends Bean{
        @SerializedName("data") public ArrayList<Item> datas;

        public static class Item {
            @SerializedName("id") public String id;
            @SerializedName("borrow_date") public String borrowDate;
            @SerializedName("author") public String author;
            @SerializedName("title") public String title;
        }
    }

    public static class BookRenew extends Bean{
        @SerializedName("data") public ArrayList<Item> datas;

        public static class Item {
            /**
             * Bound from the JSON key renewed, not successful; a missing key reads as false.
             */
            @SerializedName("renewed") public boolean successful;
            @SerializedName("expire_date") public String expireTime;
            @SerializedName("title") public String title;
            @SerializedName("error") public String error;
            @SerializedName("renew_id") public String renewId;
        }
    }
}
