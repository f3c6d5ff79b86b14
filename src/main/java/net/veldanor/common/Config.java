/*
 * Fixed absolute paths to module JSON files under the app's private data directory, plus an intent
 * action string named for restarting.
 */
package net.veldanor.common;

public class Config {
    public final static String PATH_BASE = "/data/data/net.veldanor.hustpass/";
    public final static String PATH_MODULE = PATH_BASE + "module/";
    public final static String PATH_AVAILABLE = PATH_MODULE + "available.json";
    public final static String PATH_LAUNCH = PATH_MODULE + "launch.json";
    public static final String INTENT_ACTION_RESTART = "net.veldanor.hustpass.RESTART";

}
