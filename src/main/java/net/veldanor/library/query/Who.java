/*
 * Tags naming which caller started a query, echoed back on every callback.
 */
package net.veldanor.library.query;

public enum Who {
    QUERY_HOT,
    QUERY_SEARCH,
    QUERY_SEARCH_QUICK,
    QUERY_DISPLAY_HOT,
    QUERY_DETAIL,
}
