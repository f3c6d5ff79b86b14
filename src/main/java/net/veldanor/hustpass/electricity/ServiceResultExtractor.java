/*
 * Builds the map step for the service's stream, which turns each filtered ApiResponse into the
 * ElectricityQueryResult that QueryRemainElectricityService.extractResult returns.
 */
package net.veldanor.hustpass.electricity;

import rx.functions.Func1;

/**
 * Takes the query result out of the service's answer.
 */
class ServiceResultExtractor {
    static Func1<ApiResponse, ElectricityQueryResult> create() {
        return new Func1<ApiResponse, ElectricityQueryResult>() {
            @Override
            public ElectricityQueryResult call(ApiResponse response) {
                return QueryRemainElectricityService.extractResult(response);
            }
        };
    }
}
