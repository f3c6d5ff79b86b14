package net.veldanor.hustpass.electricity;

import rx.functions.Func1;

/**
 * Lets only successful answers through to the screen.
 */
class ResponseCodeFilter {
    /**
     * Keeps only responses that EleMainActivity.isSuccess accepts. Others are dropped rather than
     * raised as errors.
     */
    static Func1<ApiResponse, Boolean> create() {
        return new Func1<ApiResponse, Boolean>() {
            @Override
            public Boolean call(ApiResponse response) {
                return EleMainActivity.isSuccess(response);
            }
        };
    }
}
