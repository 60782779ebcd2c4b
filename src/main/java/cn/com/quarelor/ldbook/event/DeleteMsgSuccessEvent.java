/*
 * Bundles what a receiver needs to update one conversation after a message is recalled: the
 * recalled message id, its source user, the conversation id and chat type, the text to show as the
 * last message, and a message count. Every field is set once in the constructor and never changed.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * A message was recalled.
 */
public class DeleteMsgSuccessEvent extends BaseEvent {
    private String msgId;
    private String szSrcUserID;
    private String conversationId;
    private Method.ChatType eChatType;
    /**
     * The text to show as the conversation's latest message once the recalled one is gone.
     */
    private String lastMsg;
    private String szMsgSender;
    private int iMsgCount;
    private String szCacheCount;

    /**
     * Takes all eight values at once, in a fixed order; the string arguments sit side by side, so
     * a swapped pair compiles and only shows up as wrong data.
     */
    public DeleteMsgSuccessEvent(String msgId, String szSrcUserID, String conversationId, Method.ChatType eChatType, String lastMsg, String szMsgSender, int iMsgCount, String szCacheCount) {
        this.msgId = msgId;
        this.szSrcUserID = szSrcUserID;
        this.conversationId = conversationId;
        this.eChatType = eChatType;
        this.lastMsg = lastMsg;
        this.szMsgSender = szMsgSender;
        this.iMsgCount = iMsgCount;
        this.szCacheCount = szCacheCount;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSzSrcUserID() {
        return szSrcUserID;
    }

    public String getConversationId() {
        return conversationId;
    }

    public Method.ChatType geteChatType() {
        return eChatType;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public int getiMsgCount() {
        return iMsgCount;
    }
}
