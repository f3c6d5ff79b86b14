/*
 * Builds the filter for the service's query stream, which keeps a response only when
 * QueryRemainElectricityService.isSuccess returns true and drops the rest silently.
 */
package net.veldanor.hustpass.electricity;

import rx.functions.Func1;

/**
 * Lets only successful answers through to the service.
 */
class ServiceResponseCodeFilter {
    static Func1<ApiResponse, Boolean> create() {
        return new Func1<ApiResponse, Boolean>() {
            @Override
            public Boolean call(ApiResponse response) {
                return QueryRemainElectricityService.isSuccess(response);
            }
        };
    }
}
