/*
 * Stores in the private SharedPreferences file "electricity_cache" the last used area, building
 * and room, and for each room an email and notify threshold. One process-wide instance exists, and
 * createInstance(Context) must be called before getInstance. Per-room keys are the area index,
 * building and room joined by "_" plus a suffix. All writes use apply, so they reach disk
 * asynchronously.
 */
package net.veldanor.electricity.query;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Cache {

    private static final String TAG = Cache.class.getSimpleName();

    private static final String KEY_LAST_AREA = "last_send_area";
    private static final String KEY_LAST_BUILDID = "last_send_buildId";
    private static final String KEY_LAST_ROOMID = "last_send_roomId";

    private static final String KEY_EMAIL_SUF = "_email";
    private static final String KEY_NOTIFY_SUF = "_notify";

    /**
     * Per-room key example: WEST (index 1), building "5", room "302" gives "1_5_302_email" and
     * "1_5_302_notify".
     */
    private static final String VALUE_LAST_SPLITTER = "_";

    private SharedPreferences mSharedPreferences;

    private static Cache sInstance = null;

    /**
     * Only the first call creates the instance; later calls return it whatever context they pass.
     */
    public static Cache createInstance(Context context) {
        if (sInstance == null) {
            synchronized (Cache.class) {
                if (sInstance == null) {
                    sInstance = new Cache(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Throws IllegalStateException if createInstance has never been called.
     */
    public static Cache getInstance() {
        if (sInstance == null) {
            synchronized (Cache.class) {
                if (sInstance == null) {
                    throw new IllegalStateException("Cache.getInstance() has been called before create instance." +
                            "Request createInstance(Context) to be called before getting.");
                }
            }
        }
        return sInstance;
    }

    private Cache(Context context) {
        mSharedPreferences = context.getSharedPreferences("electricity_cache", Context.MODE_PRIVATE);
    }

    /**
     * Saves the room as the last one and also stores its email, with null written as "", and its
     * notify value.
     */
    public void putLastFull(@NonNull BeanSend beanSend) {
        String pre = getKeyPre(beanSend);
        mSharedPreferences.edit()
                .putInt(KEY_LAST_AREA, beanSend.getArea().getIndex())
                .putString(KEY_LAST_BUILDID, beanSend.getBuildId())
                .putString(KEY_LAST_ROOMID, beanSend.getRoomId())
                .putString(pre + KEY_EMAIL_SUF, beanSend.getEmail() == null ? "" : beanSend.getEmail())
                .putInt(pre + KEY_NOTIFY_SUF, beanSend.getNotify())
                .apply();
    }

    /**
     * Updates only the last-room keys, leaving any stored email and notify for that room
     * untouched.
     */
    public void putLastAreaBuildRoom(@NonNull BeanSend beanSend) {
        mSharedPreferences.edit()
                .putInt(KEY_LAST_AREA, beanSend.getArea().getIndex())
                .putString(KEY_LAST_BUILDID, beanSend.getBuildId())
                .putString(KEY_LAST_ROOMID, beanSend.getRoomId())
                .apply();
    }

    @Nullable
    public BeanSend getLastFull() {
        BeanSend beanSend = null;

        // -1 marks a missing area. If any of the three values is missing, the result is null. An
        // out-of-range stored index makes getAreaByIndex throw.
        int areaIndex = mSharedPreferences.getInt(KEY_LAST_AREA, -1);
        String buildId = mSharedPreferences.getString(KEY_LAST_BUILDID, null);
        String roomId = mSharedPreferences.getString(KEY_LAST_ROOMID, null);

        if (areaIndex != -1 && buildId != null && roomId != null) {
            // Same key format as getKeyPre, built from the stored index because no BeanSend exists
            // yet.
            String pre = areaIndex + VALUE_LAST_SPLITTER + buildId + VALUE_LAST_SPLITTER + roomId;
            beanSend = new BeanSend.Builder()
                    .setArea(Area.getAreaByIndex(areaIndex))
                    .setBuildId(buildId)
                    .setRoomId(roomId)
                    .setEmail(mSharedPreferences.getString(pre + KEY_EMAIL_SUF, ""))
                    .setNotify(mSharedPreferences.getInt(pre + KEY_NOTIFY_SUF, BeanSend.NOTIFY_DEFAULT))
                    .build();
        }
        return beanSend;
    }

    @Nullable
    public BeanSend getLastAreaBuildRoom() {
        int areaIndex = mSharedPreferences.getInt(KEY_LAST_AREA, -1);
        String buildId = mSharedPreferences.getString(KEY_LAST_BUILDID, null);
        String roomId = mSharedPreferences.getString(KEY_LAST_ROOMID, null);

        return areaIndex == -1 || buildId == null || roomId == null ? null :
                new BeanSend.Builder()
                        .setArea(Area.getAreaByIndex(areaIndex))
                        .setBuildId(buildId)
                        .setRoomId(roomId)
                        .build();
    }

    @Nullable
    public String getEmail(@NonNull BeanSend beanSend) {
        // Returns "" for a room with no stored email.
        return mSharedPreferences.getString(getKeyPre(beanSend) + KEY_EMAIL_SUF, "");
    }

    public int getNotify(@NonNull BeanSend beanSend) {
        return mSharedPreferences.getInt(getKeyPre(beanSend) + KEY_NOTIFY_SUF, BeanSend.NOTIFY_DEFAULT);
    }

    public void putEmail(@NonNull BeanSend beanSend, @NonNull String email) {
        mSharedPreferences.edit()
                .putString(getKeyPre(beanSend) + KEY_EMAIL_SUF, email.trim())
                .apply();
    }

    private String getKeyPre(BeanSend beanSend) {
        return beanSend.getArea().getIndex() + VALUE_LAST_SPLITTER + beanSend.getBuildId() + VALUE_LAST_SPLITTER + beanSend.getRoomId();
    }
}
