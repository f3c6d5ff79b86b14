/*
 * Extends the common query callback, keyed by Who, with one success method per Query request, each
 * getting the parsed bean and the raw Retrofit Response. Query calls these only when the body's
 * code is 200.
 */
package net.veldanor.iknow.query;

import android.support.annotation.NonNull;

import retrofit.client.Response;

public interface Callback extends net.veldanor.common.query.Callback<Who> {
    void listNoError(@NonNull Who who, @NonNull ListBean listBean, @NonNull Response response);

    void hotKeywordNoError(@NonNull Who who, @NonNull HotKeywordBean hotKeywordBean, @NonNull Response response);

    void hotQuestionNoError(@NonNull Who who, @NonNull HotQuestionBean hotQuestionBean, @NonNull Response response);

    void searchNoError(@NonNull Who who, @NonNull SearchBean searchBean, @NonNull Response response);

    void infoNoError(@NonNull Who who, @NonNull InfoBean infoBean, @NonNull Response response);
}
