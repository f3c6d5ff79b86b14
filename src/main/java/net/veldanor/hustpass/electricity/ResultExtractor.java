package net.veldanor.hustpass.electricity;

import rx.functions.Func1;

/**
 * Takes the query result out of the screen's answer.
 */
class ResultExtractor {
    /**
     * Turns a response that passed the filter into the result the screen shows.
     */
    static Func1<ApiResponse, ElectricityQueryResult> create() {
        return new Func1<ApiResponse, ElectricityQueryResult>() {
            @Override
            public ElectricityQueryResult call(ApiResponse response) {
                return EleMainActivity.extractResult(response);
            }
        };
    }
}
