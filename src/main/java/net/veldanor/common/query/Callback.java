/*
 * Generic listener for a Retrofit request with hooks for begin and finish, a connection failure
 * carrying the RetrofitError, and responses with status 400, 402, 500 or any other code. Each hook
 * receives the T it concerns.
 */
package net.veldanor.common.query;

import android.support.annotation.NonNull;

import retrofit.RetrofitError;
import retrofit.client.Response;

public interface Callback<T> {
    void begin(@NonNull T callback);

    void canNotConnectToServer(@NonNull T callback, @NonNull RetrofitError error);

    void code400(@NonNull T callback, @NonNull Response response);

    void code402(@NonNull T callback, @NonNull Response response);

    void code500(@NonNull T callback, @NonNull Response response);

    void codeUnknown(@NonNull T callback, @NonNull Response response);

    void finish(@NonNull T callback);
}
