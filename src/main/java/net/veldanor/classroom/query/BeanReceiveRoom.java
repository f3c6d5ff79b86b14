/*
 * Holds the parsed JSON body of a single-room query: a status code, a message and a map of Detail
 * entries. Gson fills the fields through the SerializedName keys code, msg and data.
 * Query.queryRoom reads getCode to choose which Callback method receives the object.
 */
package net.veldanor.classroom.query;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class BeanReceiveRoom {
    /**
     * Status read from the body, not from the HTTP response; Query.queryRoom maps 200, 400, 402
     * and 409 to their own callbacks and any other value, including 0 when the key is absent, to
     * unknownError.
     */
    @SuppressWarnings("unused")
    @SerializedName("code")
    private int code;
    @SuppressWarnings("unused")
    @SerializedName("msg")
    private String message;
    /**
     * Null when the body has no data key; keys are kept as the server sends them.
     */
    @SuppressWarnings("unused")
    @SerializedName("data")
    private Map<String, Detail> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, Detail> getData() {
        return data;
    }

    public void setData(Map<String, Detail> data) {
        this.data = data;
    }

    /**
     * Five strings read from keys A to E; any the body leaves out stays null.
     */
    @SuppressWarnings("unused")
    public static class Detail {
        @SerializedName("A")
        private String lessonA;
        @SerializedName("B")
        private String lessonB;
        @SerializedName("C")
        private String lessonC;
        @SerializedName("D")
        private String lessonD;
        @SerializedName("E")
        private String lessonE;

        public String getLessonA() {
            return lessonA;
        }

        public void setLessonA(String lessonA) {
            this.lessonA = lessonA;
        }

        public String getLessonB() {
            return lessonB;
        }

        public void setLessonB(String lessonB) {
            this.lessonB = lessonB;
        }

        public String getLessonC() {
            return lessonC;
        }

        public void setLessonC(String lessonC) {
            this.lessonC = lessonC;
        }

        public String getLessonD() {
            return lessonD;
        }

        public void setLessonD(String lessonD) {
            this.lessonD = lessonD;
        }

        public String getLessonE() {
            return lessonE;
        }

        public void setLessonE(String lessonE) {
            this.lessonE = lessonE;
        }
    }
}
