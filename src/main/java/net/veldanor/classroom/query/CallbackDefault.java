/*
 * Implements every Callback method with an empty body, so a subclass can override only the events
 * it needs and still be registered through Query.addCallback.
 */
package net.veldanor.classroom.query;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CallbackDefault implements Callback {

    @Override
    public void beforeQuery(@NonNull BeanSend beanSend) {

    }

    /**
     * Both bodies are ignored here, so results are dropped unless a subclass overrides this.
     */
    @Override
    public void noError(@NonNull BeanSend beanSend,
                        @Nullable BeanReceivePeriod receivePeriod,
                        @Nullable BeanReceiveRoom room,
                        @NonNull Response response) {

    }

    @Override
    public void failedToGetData(@NonNull BeanSend beanSend, @NonNull Response response) {

    }

    @Override
    public void errorQueryArgs(@NonNull BeanSend beanSend, @NonNull Response response) {

    }

    @Override
    public void incompletedData(@NonNull BeanSend beanSend, @NonNull Response response) {

    }

    @Override
    public void unknownError(@NonNull BeanSend beanSend, @NonNull Response response) {

    }

    @Override
    public void canNotConnectToServer(@NonNull BeanSend beanSend, @NonNull RetrofitError error) {

    }

    /**
     * Runs after every outcome, failures included, so it is the one hook that sees each request
     * end.
     */
    @Override
    public void finish(@NonNull BeanSend beanSend) {

    }

}
