/*
 * Holds a hot-questions reply: a code and a list whose entries each wrap a detail carrying the
 * question's id, title and answer count.
 */
package net.veldanor.iknow.query;

import java.util.ArrayList;

/**
 * The hot questions, hottest first, as Server.hotQuestions answers them.
 */
public class HotQuestionBean {
    private int code;
    private ArrayList<Data> datas;

    public int getCode() {
        return code;
    }

    public ArrayList<Data> getDatas() {
        return datas;
    }

    public static class Data {
        /**
         * The question fields sit one level down, so readers go through getDetail() for each
         * entry.
         */
        private Detail detail;

        public Detail getDetail() {
            return detail;
        }

        public static class Detail {
            private long id;
            private String title;
            private int answerNumber;

            public long getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public int getAnswerNumber() {
                return answerNumber;
            }
        }
    }
}
