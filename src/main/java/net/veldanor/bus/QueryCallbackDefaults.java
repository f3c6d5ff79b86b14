/*
 * Static methods with empty bodies that Query.Callback implementations can delegate to for events
 * they ignore; each call does nothing with its arguments.
 */
package net.veldanor.bus;

import java.util.ArrayList;

class QueryCallbackDefaults {
    public static void begin(Query.Callback callback, int who) {

    }

    public static void busLocation(Query.Callback callback, int who, ArrayList beanList) {

    }

    public static void cannotConnectToService(Query.Callback callback, int who) {

    }

    public static void finish(Query.Callback callback, int who) {

    }

    public static void unknownError(Query.Callback callback, int who) {

    }
}
