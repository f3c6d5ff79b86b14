package net.veldanor.library.query;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Query calls begin, then one outcome (or one piece per search result), then finish, all tagged
 * with the Who of the request.
 */
public interface Callback {
    /**
     * Called before any outcome for this who.
     */
    void begin(@NonNull Who who);

    void hotNoError(@NonNull Who who, @NonNull BeanHot beanHot, @NonNull Response response);

    void searchNoError(@NonNull Who who, @NonNull BeanSearch beanSearch, @NonNull Response response);

    void detailNoError(@NonNull Who who, @NonNull BeanDetail beanDetail, @NonNull Response response);

    void unknownError(@NonNull Who who, @Nullable Response response);

    /**
     * Called once per search result, in the server's order, and only by searchQuick.
     */
    void searchPieceNoError(@NonNull Who who, @NonNull BeanSearch.Data data);

    /**
     * error is null when the connection failed without a RetrofitError to report.
     */
    void canNotConnectToServer(@NonNull Who who, @Nullable RetrofitError error);

    /**
     * Called last for this who, after any outcome or error.
     */
    void finish(@NonNull Who who);
}
