package cn.com.quarelor.ldbook.workgroup.utils;

/**
 * Something new was posted in the work circle (the red dot of the work circle tab).
 */
public class RedEvent {
}
