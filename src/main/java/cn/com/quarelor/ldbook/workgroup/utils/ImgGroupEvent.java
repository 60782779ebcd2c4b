package cn.com.quarelor.ldbook.workgroup.utils;

/**
 * Closes the work circle's picture viewer.
 */
public class ImgGroupEvent {
}
