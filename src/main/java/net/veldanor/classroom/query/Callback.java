/*
 * Receives the events of one query sent through Query. For each request that passes its check,
 * Query calls beforeQuery, then one result method chosen from the code in the response body, then
 * finish. A request rejected by the check calls nothing.
 */
package net.veldanor.classroom.query;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * In noError only the body of the query type that was sent is non-null: receivePeriod for
 * queryPeriod, room for queryRoom.
 */
public interface Callback {

    /**
     * 在发送请求前被调用
     */
    public void beforeQuery(@NonNull BeanSend beanSend);

    /**
     * 服务器正常返回数据，返回 200
     */
    public void noError(@NonNull BeanSend beanSend,
                        @Nullable BeanReceivePeriod receivePeriod,
                        @Nullable BeanReceiveRoom room,
                        @NonNull Response response);

    /**
     * 服务器端无法根据参数获取数据，返回 400
     */
    public void failedToGetData(@NonNull BeanSend beanSend, @NonNull Response response);

    /**
     * 服务器端查询参数错误，返回 402
     */
    public void errorQueryArgs(@NonNull BeanSend beanSend, @NonNull Response response);

    /**
     * 服务器端参数不完整，返回 409
     */
    public void incompletedData(@NonNull BeanSend beanSend, @NonNull Response response);

    /**
     * 服务器端返回未知错误，即未定义的状态码
     */
    public void unknownError(@NonNull BeanSend beanSend, @NonNull Response response);

    /**
     * 无法连接到服务器
     */
    public void canNotConnectToServer(@NonNull BeanSend beanSend, @NonNull RetrofitError error);

    /**
     * 在网络通信成功或失败后都被调用
     */
    public void finish(@NonNull BeanSend beanSend);

}
