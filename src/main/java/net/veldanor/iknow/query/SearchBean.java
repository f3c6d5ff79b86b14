/*
 * Holds a search reply: a code, then data with the total count and a list of results. Each result
 * has the question's id, title, time and answer count.
 */
package net.veldanor.iknow.query;

import java.util.ArrayList;

/**
 * One page of search results with the total number of matches, as Server.search answers it.
 */
public class SearchBean {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int total;
        /**
         * Holds only the current page, so its size can be below total, and further pages must be
         * fetched to reach it.
         */
        private ArrayList<Result> results;

        public int getTotal() {
            return total;
        }

        public ArrayList<Result> getResults() {
            return results;
        }

        public static class Result {
            private long id;
            private String title;
            private String time;
            private int answerNumber;

            public long getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getTime() {
                return time;
            }

            public int getAnswerNumber() {
                return answerNumber;
            }
        }
    }
}
