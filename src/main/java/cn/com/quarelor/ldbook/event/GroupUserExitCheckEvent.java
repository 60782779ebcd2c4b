/*
 * BaseEvent subclass with no fields, so its type alone is what it conveys.
 */
package cn.com.quarelor.ldbook.event;

public class GroupUserExitCheckEvent extends BaseEvent{

    public GroupUserExitCheckEvent() {
    }

}
