/*
 * Unchecked exception that adds nothing to IllegalArgumentException, so throwing it needs no
 * throws clause.
 */
package cn.com.quatetix.vpnsdk.exception;

public class UninitException extends IllegalArgumentException {

}
