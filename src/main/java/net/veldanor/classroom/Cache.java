/*
 * Keeps a single process-wide instance over a private SharedPreferences file and uses it to
 * remember which building was queried last. createInstance must run before getInstance, which
 * throws IllegalStateException otherwise; later createInstance calls log an error and return the
 * existing instance.
 */
package net.veldanor.classroom;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import net.veldanor.classroom.query.Building;

public class Cache {

    private static final String TAG = Cache.class.getSimpleName();
    private static final String NAME_CACHE_PREFERENCES = "classroom_cache";
    private static final String KEY_BUILDING = "building";

    private static Cache sInstance = null;
    private SharedPreferences mSharePreferences;

    private Cache(@NonNull Context context) {
        mSharePreferences = context.getSharedPreferences(NAME_CACHE_PREFERENCES, Context.MODE_PRIVATE);
    }

    @NonNull
    public static Cache createInstance(@NonNull Context context) {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each building an instance.
        if (sInstance == null) {
            synchronized (Cache.class) {
                if (sInstance == null) {
                    sInstance = new Cache(context);
                }
            }
        } else {
            // A repeated call ignores its context, so the preferences stay bound to the first one.
            Log.e(TAG, "Cache.createInstance() has been call multiply times!");
        }
        return sInstance;
    }

    @NonNull
    public static Cache getInstance() {
        if (sInstance == null) {
            synchronized (Cache.class) {
                if (sInstance == null) {
                    throw new IllegalStateException("Cache.getInstance() has been called before create instance.Request createInstance(Context) to be called before getting.");
                }
            }
        }
        return sInstance;
    }

    @NonNull
    public Building getLastQueryBuilding() {
        // With nothing saved yet this falls back to D9's index; otherwise the int written by
        // putLastQueryBuilding is mapped back to a building.
        return Building.getBuildingByIndex(mSharePreferences.getInt(KEY_BUILDING, Building.D9.getIndex()));
    }

    public void putLastQueryBuilding(@Nullable Building building) {
        // A null building leaves the stored value as it was; apply updates memory at once and
        // writes to disk in the background.
        if (building != null) {
            mSharePreferences.edit().putInt(KEY_BUILDING, building.getIndex()).apply();
        }
    }
}
