/*
 * Tags each Query request so that listeners sharing the Query instance can tell whose result
 * arrived.
 */
package net.veldanor.syllabus.query;

/**
 * 用于判断是谁在发起查询
 */
public enum Who {
    /**
     * 当Fragment更替时
     */
    PULL_FRAGMENT_COLLEGE,
    PULL_FRAGMENT_MAJOR,
    PULL_FRAGMENT_CLASS,
    PULL_FRAGMENT_COURSE,
    /**
     * 从课表获取模块发起的查询
     */
    HUB_COURSE
}
