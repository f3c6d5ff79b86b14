package net.veldanor.electricity.query;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import retrofit.client.Response;

/**
 * Specialises the shared callback to Who, adding success handlers for query, bind, unbind and
 * update that each receive the sent BeanSend and the parsed reply bean, plus code410, which also
 * carries the request.
 */
public interface Callback extends net.veldanor.common.query.Callback<Who> {
    void queryNoError(@NonNull Who who, @NonNull BeanSend beanSend, @NonNull BeanReceiveQuery beanReceiveQuery,
                      @Nullable Response response);

    void bindNoError(@NonNull Who who, @NonNull BeanSend beanSend, @NonNull BeanReceiveFunction beanReceiveFunction,
                     @Nullable Response response);

    void unbindNoError(@NonNull Who who, @NonNull BeanSend beanSend, @NonNull BeanReceiveFunction beanReceiveFunction,
                       @Nullable Response response);

    void updateNoError(@NonNull Who who, @NonNull BeanSend beanSend, @NonNull BeanReceiveFunction beanReceiveFunction,
                       @Nullable Response response);

    void code410(@NonNull Who who, @NonNull BeanSend beanSend, @Nullable Response response);
}
