package cn.com.quarelor.oa.models;

/**
 * EventBus event: close the main tabs screen.
 */
public class FinishMainTabEvent {
}
