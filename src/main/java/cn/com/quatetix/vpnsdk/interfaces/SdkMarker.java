/*
 * Empty interface with no methods; implementing it adds only a type, with no behavior.
 */
package cn.com.quatetix.vpnsdk.interfaces;

public interface SdkMarker {

}
