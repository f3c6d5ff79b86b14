/*
 * Builds the RxJava success callback for the background service, which passes the service and each
 * extracted result on to QueryRemainElectricityService.dispatchQueryResult.
 */
package net.veldanor.hustpass.electricity;

import rx.functions.Action1;

/**
 * Hands a query result to the service's threshold check.
 */
class ServiceCheckAction {
    static Action1<ElectricityQueryResult> create(final QueryRemainElectricityService service) {
        return new Action1<ElectricityQueryResult>() {
            @Override
            public void call(ElectricityQueryResult result) {
                QueryRemainElectricityService.dispatchQueryResult(service, result);
            }
        };
    }
}
