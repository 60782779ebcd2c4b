/*
 * Carries the ChannelPojo of a newly created group to receivers; the constructor stores the
 * reference and the getter returns it unchanged.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.ChannelPojo;

/**
 * A group was created.
 */
public class CreateGroupSuccessEvent extends BaseEvent {
    private ChannelPojo mChannelPojo;

    public CreateGroupSuccessEvent(ChannelPojo mChannelPojo) {
        this.mChannelPojo = mChannelPojo;
    }

    public ChannelPojo getmChannelPojo() {
        return mChannelPojo;
    }
}
