/*
 * Declares an empty class with no fields or methods.
 */
package cn.com.quarelor.oa.models;

public class OARefrshEvent {
}
