package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * The user's role in a group arrived.
 */
public class GetRoleSuccessEvent extends BaseEvent {
    private Method.GroupRole eRole;

    public GetRoleSuccessEvent(Method.GroupRole eRole) {
        this.eRole = eRole;
    }

    public Method.GroupRole geteRole() {
        return eRole;
    }
}
