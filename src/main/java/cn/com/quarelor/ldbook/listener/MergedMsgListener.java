package cn.com.quarelor.ldbook.listener;

import cn.com.quarelor.ldbook.web.Method;

/**
 * The messages of a merged forward, as the IM server answers them (one-to-one or group ones).
 */
public interface MergedMsgListener {

    void getMergedMsgSuccess(String srcUserId, String messageId, Method.ChatType chatType,
            Method.UserMsgInfoList2 userMsgs, Method.GroupMsgInfoList4 groupMsgs);
}
