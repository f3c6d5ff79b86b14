package net.veldanor.classroom.query;

/**
 * Integer tags for callers; the values are not read in these files.
 */
public class Who {
    public static final int MAIN_QUERY_PERIOD = 2;
    public static final int FRAGMENT_SEARCH_QUERY_ROOM = 1;
}
