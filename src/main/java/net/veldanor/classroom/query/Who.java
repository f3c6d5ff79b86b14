package net.veldanor.classroom.query;

/**
 * BeanSend ids of the classroom screen's period query and the search fragment's room query.
 */
public class Who {
    public static final int MAIN_QUERY_PERIOD = 2;
    public static final int FRAGMENT_SEARCH_QUERY_ROOM = 1;
}
