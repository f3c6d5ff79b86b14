/*
 * Holds one question's reply: a code, then the title, description, asking user, scores and two
 * lists of answers. Best answers and ordinary answers share the Answer type. Answer and Comment
 * both extend Post, which gives them the same head picture, user, content, signature and time
 * fields. Only answers carry a comments list, so the nesting stops at comments.
 */
package net.veldanor.iknow.query;

import java.util.List;

/**
 * One question with its best answers, answers and their comments, as Server.info answers it.
 */
public class InfoBean {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String title;
        private String desc;
        private String user;
        private int scores;
        /**
         * Uses the same Answer type as answers, so best answers carry comments too.
         */
        private List<Answer> bestAnswers;
        private List<Answer> answers;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getUser() {
            return user;
        }

        public int getScores() {
            return scores;
        }

        public List<Answer> getBestAnswers() {
            return bestAnswers;
        }

        public List<Answer> getAnswers() {
            return answers;
        }

        /**
         * What an answer and a comment both carry: who wrote what, and when.
         */
        public static class Post {
            /**
             * Every field is a String, including time, so any date parsing is left to the reader
             * of the bean.
             */
            private String headPicture;
            private String user;
            private String content;
            private String sig;
            private String time;

            public String getHeadPicture() {
                return headPicture;
            }

            public String getUser() {
                return user;
            }

            public String getContent() {
                return content;
            }

            public String getSig() {
                return sig;
            }

            public String getTime() {
                return time;
            }
        }

        public static class Answer extends Post {
            /**
             * Each answer carries its own comments list, which is filled from that answer's entry
             * in the reply.
             */
            private List<Comment> comments;

            public List<Comment> getComments() {
                return comments;
            }

            /**
             * Adds nothing to Post, so comments have no nested comments of their own.
             */
            public static class Comment extends Post {
            }
        }
    }
}
