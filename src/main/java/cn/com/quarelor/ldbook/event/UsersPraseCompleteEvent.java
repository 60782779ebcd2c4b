package cn.com.quarelor.ldbook.event;

/**
 * Parsing the users is done.
 */
public class UsersPraseCompleteEvent extends BaseEvent {
}
