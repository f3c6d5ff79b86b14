/*
 * Holds one page of the latest-questions reply: a code and a list of entries. Each entry has the
 * question's id, title, answer count, time and a list of best answers reduced to content and user.
 */
package net.veldanor.iknow.query;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the latest questions, as Server.list answers it.
 */
public class ListBean {
    private int code;
    private ArrayList<Data> datas;

    public int getCode() {
        return code;
    }

    public ArrayList<Data> getDatas() {
        return datas;
    }

    public static class Data {
        private long id;
        private String title;
        private int answerNumber;
        private String time;
        /**
         * Although the name is singular, this is a list of content and user pairs rather than one
         * answer.
         */
        private List<BestAnswer> bestAnswer;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getAnswerNumber() {
            return answerNumber;
        }

        public String getTime() {
            return time;
        }

        public List<BestAnswer> getBestAnswer() {
            return bestAnswer;
        }

        public static class BestAnswer {
            private String content;
            private String user;

            public String getContent() {
                return content;
            }

            public String getUser() {
                return user;
            }
        }
    }
}
