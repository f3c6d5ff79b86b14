/*
 * Holds the parameters of one electricity request: area, building, room, and the optional email,
 * notify threshold and cache-flush flag. Instances are immutable and are made only through
 * Builder. build demands area, buildId and roomId, while the other fields keep their defaults. The
 * static check methods validate a building number for an area, and the checkFor methods tell
 * whether the optional fields suit each operation. String getters give the form values.
 */
package net.veldanor.electricity.query;

public class BeanSend {
    /**
     * Notify threshold used when none is set, both by Builder and by Cache when a room has no
     * stored value.
     */
    public static final int NOTIFY_DEFAULT = 20;
    private Area area;
    private String buildId;
    private String roomId;
    private String email;
    private int notify;
    private boolean flushCache;

    private BeanSend(Builder builder) {
        this.area = builder.area;
        this.buildId = builder.buildId;
        this.roomId = builder.roomId;
        this.email = builder.email;
        this.notify = builder.notify;
        this.flushCache = builder.flushCache;
    }

    /**
     * A non-numeric buildId prints the stack trace and returns false; for example "07" parses to
     * 7, while "A3" fails.
     */
    public static boolean check(Area area, String buildId) {
        boolean check = false;
        try {
            check = check(area, Integer.parseInt(buildId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return check;
    }

    /**
     * Valid buildings are 1 to 28 for YUNYUAN, 1 to 14 for ZISONG, 1 to 19 for EAST, and 1 to 15
     * for WEST except 4 and 10; a null area falls to the last branch and fails. Example: WEST 10
     * is false, WEST 11 is true.
     */
    public static boolean check(Area area, int buildId) {
        boolean check = true;
        if (area == Area.YUNYUAN) {
            if (buildId < 1 || buildId > 28)
                check = false;
        } else if (area == Area.ZISONG) {
            if (buildId < 1 || buildId > 14)
                check = false;
        } else if (area == Area.WEST) {
            if (buildId < 1 || buildId > 15 || buildId == 4 || buildId == 10)
                check = false;
        } else if (area == Area.EAST) {
            if (buildId < 1 || buildId > 19)
                check = false;
        } else {
            check = false;
        }
        return check;
    }

    /**
     * A query needs only the fields that build already requires.
     */
    public boolean checkForQuery() {
        return true;
    }

    public boolean checkForBind() {
        // Bind and update need a non-blank email and a notify of zero or more; unbind needs only
        // the email.
        return !(email == null || email.trim().isEmpty() || notify < 0);
    }

    public boolean checkForUnbind() {
        return !(email == null || email.trim().isEmpty());
    }

    public boolean checkForUpdate() {
        return !(email == null || email.trim().isEmpty() || notify < 0);
    }

    public Area getArea() {
        return area;
    }

    public String getAreaString() {
        // build always sets area, so this works on any built instance.
        return area.getText();
    }

    public String getBuildId() {
        return buildId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getEmail() {
        return email;
    }

    public int getNotify() {
        return notify;
    }

    public String getNotifyString() {
        return String.valueOf(notify);
    }

    public boolean isFlushCache() {
        return flushCache;
    }

    public String getFlushCacheString() {
        // The flag is rendered as "YES" or "NO".
        return flushCache ? "YES" : "NO";
    }

    public static class Builder {
        private Area area = null;
        private String buildId = null;
        private String roomId = null;
        private String email = null;
        private int notify = NOTIFY_DEFAULT;
        private boolean flushCache = false;

        public Builder() {
        }

        /**
         * Copies every field, including optional ones; a null argument throws
         * NullPointerException, which the display fragment relies on.
         */
        public Builder(BeanSend beanSend) {
            this.area = beanSend.area;
            this.buildId = beanSend.buildId;
            this.roomId = beanSend.roomId;
            this.email = beanSend.email;
            this.notify = beanSend.notify;
            this.flushCache = beanSend.flushCache;
        }

        /**
         * Checks only that the three fields are present; building ranges are not checked here.
         */
        public BeanSend build() {
            if (area == null)
                throw new IllegalStateException("area has not been setup.");
            if (buildId == null)
                throw new IllegalStateException("buildId has not been setup.");
            if (roomId == null)
                throw new IllegalStateException("roomId has not been setup.");
            return new BeanSend(this);
        }

        public Builder setArea(Area area) {
            this.area = area;
            return this;
        }

        public Builder setBuildId(String buildId) {
            this.buildId = buildId;
            return this;
        }

        public Builder setRoomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setNotify(int notify) {
            this.notify = notify;
            return this;
        }

        public Builder setFlushCache(boolean flushCache) {
            this.flushCache = flushCache;
            return this;
        }
    }
}
