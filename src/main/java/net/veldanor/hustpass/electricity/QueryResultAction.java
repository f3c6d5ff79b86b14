/*
 * Builds the RxJava success callback for a screen query, which passes the activity and each
 * extracted result on to EleMainActivity.dispatchQueryResult.
 */
package net.veldanor.hustpass.electricity;

import rx.functions.Action1;

/**
 * Shows a query result on the screen.
 */
class QueryResultAction {
    static Action1<ElectricityQueryResult> create(final EleMainActivity activity) {
        return new Action1<ElectricityQueryResult>() {
            @Override
            public void call(ElectricityQueryResult result) {
                EleMainActivity.dispatchQueryResult(activity, result);
            }
        };
    }
}
