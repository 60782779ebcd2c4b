package cn.com.quarelor.ldbook.event;

/**
 * The conversation list or avatar should reload; type 1 reloads the avatar from urlAvatar.
 */
public class DataRefreshEvent extends BaseEvent {
    public int type;
    public String urlAvatar;
}
