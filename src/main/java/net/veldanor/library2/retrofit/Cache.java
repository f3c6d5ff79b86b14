package net.veldanor.library2.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Cache for login-user
 */
public class Cache {
    private static final String FILE_NAME = "library2_cache";
    private static Cache sInstance = null;
    private SharedPreferences mSharedPreferences;


    private static final String KEY_STUDENT_ID = "uid";
    private static final String KEY_NAME = "name";

    private Cache(@NonNull Context context) {
        mSharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return instance of class <b>SINGLETON</b>
     * @param context context
     */
    public static Cache getInstance(Context context) {
        // Double-checked locking: the unsynchronized test skips the lock once created, and the
        // inner test stops two racing threads from each building an instance.
        if (sInstance == null)
            synchronized (Cache.class) {
                // The application context is stored so the singleton does not hold an Activity
                // alive; the first caller's context fixes the preferences file for the process.
                if (sInstance == null) sInstance = new Cache(context.getApplicationContext());
            }

        return sInstance;
    }

    /**
     * @return if exists a student-id and a name in cache
     */
    public boolean isCacheStudent() {
        // Both keys must be present; an id stored without a name still counts as no cached
        // student.
        return (mSharedPreferences.getString(KEY_STUDENT_ID, null) != null)
                && (mSharedPreferences.getString(KEY_NAME, null) != null);
    }

    /**
     * @return cached student-id, or "" if no cache
     */
    @Nullable
    public String getStudentId() {
        // Returns "" rather than null when absent, so callers cannot tell a missing id from a
        // stored empty one without isCacheStudent.
        return mSharedPreferences.getString(KEY_STUDENT_ID, "");
    }

    /**
     * set student-id, do nothing if id is null
     * @param studentId student id
     */
    public void setStudentId(@Nullable String studentId){
        // A null argument leaves any earlier value in place, so this cannot clear the cache.
        if(studentId != null)
            mSharedPreferences.edit().putString(KEY_STUDENT_ID,studentId).apply();
    }

    /**
     * @return cached student name, or "" if no cache
     */
    public String getStudentName() {
        return mSharedPreferences.getString(KEY_NAME, "");
    }

    /**
     * set student name, do nothing if name is null
     * @param studentName name
     */
    public void setStudentName(@Nullable String studentName){
        if(studentName != null)
            mSharedPreferences.edit().putString(KEY_NAME,studentName).apply();
    }

}
