/*
 * Builds the RxJava error callback for a screen query, which passes the activity and the throwable
 * on to EleMainActivity.dispatchQueryError.
 */
package net.veldanor.hustpass.electricity;

import rx.functions.Action1;

/**
 * Tells the screen that the query failed.
 */
class QueryErrorAction {
    static Action1<Throwable> create(final EleMainActivity activity) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                EleMainActivity.dispatchQueryError(activity, e);
            }
        };
    }
}
