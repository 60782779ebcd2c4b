package cn.com.quarelor.ldbook.web;

import cn.com.quarelor.oa.tools.Constant;

/**
 * TCP请求消息
 */
public class RequestTCPMessage
{

    /**
     * 发送单个消息
     *
     * @param from
     *            来自
     * @param to
     *            去向
     * @param title
     *            标题
     * @param msgType
     *            消息类型
     * @param content
     *            内容
     * @param fontInfo
     *            字体信息
     * @param extra
     *            附加信息
     * @return 消息体
     */
    public static byte[] UserMessage2(String from, String to, String title, Method.MessageType msgType, String content, Method.FontInfo fontInfo,
                                      String extra)
    {
        // A MULTITERMINAL value of 1 selects the multi-terminal request, which adds the Android
        // terminal type. Any other value, or the default 0 when unset, selects the single-terminal
        // format.
        if (Constant.getValue("MULTITERMINAL", 0) == 1)
            return SendRequest.UserMessage2_Muti(from, to, title, Method.TerminalType.TerminalType_Android, msgType, content, fontInfo, extra);
        else
            return SendRequest.UserMessage2(from, to, title, msgType, content, fontInfo, extra);
    }

    /**
     * 向指定群组发送消息
     *
     * @param from
     *            来自
     * @param groupID
     *            群组ID
     * @param title
     *            标题
     * @param subTitle
     *            子标题
     * @param msgType
     *            消息类型
     * @param content
     *            内容
     * @param fontInfo
     *            字体信息
     * @param extra
     *            附加信息
     * @param atUserList
     *            @用户列表
     * @return 消息体
     */
    public static byte[] GroupMessage3(String from, String groupID, String title, String subTitle, Method.MessageType msgType, String content,
                                       Method.FontInfo fontInfo, String extra, Method.StrList atUserList)
    {
        // Uses the same switch as UserMessage2. The terminal type goes after subTitle, and
        // atUserList is passed through in both forms.
        if (Constant.getValue("MULTITERMINAL", 0) == 1)
            return SendRequest.GroupMessage3_Muti(from, groupID, title, subTitle, Method.TerminalType.TerminalType_Android, msgType, content, fontInfo, extra, atUserList);
        else
            return SendRequest.GroupMessage3(from, groupID, title, subTitle, msgType, content, fontInfo, extra, atUserList);
    }

    /**
     * 向多个人发送消息
     *
     * @param from
     *            从
     * @param title
     *            标题
     * @param msgType
     *            消息类型
     * @param content
     *            内容
     * @param fontInfo
     *            字体信息
     * @param UserList
     *            用户列表
     * @param extra
     *            补充信息
     * @return 消息体
     */
    public static byte[] MultipleUsersMessage2(String from, String title, Method.MessageType msgType, String content, Method.FontInfo fontInfo,
                                               Method.StrList UserList, String extra)
    {
        // In the multi-terminal form the terminal type sits between title and msgType. The rest of
        // the arguments keep their order.
        if (Constant.getValue("MULTITERMINAL", 0) == 1)
            return SendRequest.MultipleUsersMessage2_Muti(from, title, Method.TerminalType.TerminalType_Android, msgType, content, fontInfo, UserList, extra);
        else
            return SendRequest.MultipleUsersMessage2(from, title, msgType, content, fontInfo, UserList, extra);
    }

    /**
     * 请求单聊漫游消息
     */
    public static byte[] UserRoamDeviceMessage(String userID, long lastTime, int lastMsgID, int pagenum)
    {
        // The multi-terminal builder here is UserRoamDeviceMessage_Mutil, not a _Muti name. The
        // terminal type follows userID, before lastTime.
        if (Constant.getValue("MULTITERMINAL", 0) == 1)
            return SendRequest.UserRoamDeviceMessage_Mutil(userID, Method.TerminalType.TerminalType_Android, lastTime, lastMsgID, pagenum);
        else
            return SendRequest.UserRoamDeviceMessage(userID, lastTime, lastMsgID, pagenum);
    }

    /**
     * 请求群组漫游数据
     *
     * @param userID
     *            用户ID
     * @param groupID
     *            群组ID
     * @param startTimeSecound
     *            开始时间
     * @param startMsgId
     *            开始消息编号
     * @param pagenum
     *            页码
     * @return 消息体
     */
    public static byte[] GroupRoamMessage5(String groupID, String userID, long startTimeSecound, int startMsgId, int pagenum)
    {
        // groupID is passed before userID in both forms. The multi-terminal call adds the terminal
        // type after userID.
        if (Constant.getValue("MULTITERMINAL", 0) == 1)
            return SendRequest.GroupRoamMessage5_Mutil(groupID, userID, Method.TerminalType.TerminalType_Android, startTimeSecound, startMsgId, pagenum);
        else
            return SendRequest.GroupRoamMessage5(groupID, userID, startTimeSecound, startMsgId, pagenum);
    }

    /**
     * 请求群组数据列表
     *
     * @param userID
     *            用户ID
     * @return 消息体
     */
    public static byte[] GroupDataList2(String userID)
    {
        // Only the user ID is sent. The multi-terminal form appends the Android terminal type.
        if (Constant.getValue("MULTITERMINAL", 0) == 1)
            return SendRequest.GroupDataList2_Muti(userID, Method.TerminalType.TerminalType_Android);
        else
            return SendRequest.GroupDataList2(userID);
    }

    /**
     * 请求会议数据列表
     *
     * @param userId
     *            用户ID
     * @return 消息体
     */
    public static byte[] MeetingDataList(String userId)
    {
        // The setting is read on every call, so changing it affects the next request built.
        if (Constant.getValue("MULTITERMINAL", 0) == 1)
            return SendRequest.MeetingDataList_Muti(userId, Method.TerminalType.TerminalType_Android);
        else
            return SendRequest.MeetingDataList(userId);
    }

    /**
     * 获取最近聊天消息3
     *
     * @param userID
     *            用户ID
     * @return 消息体
     */
    public static byte[] GetRecentChatMsg3(String userID)
    {
        // The multi-terminal form appends the Android terminal type after userID.
        if (Constant.getValue("MULTITERMINAL", 0) == 1)
            return SendRequest.GetRecentChatMsg3_Muti(userID, Method.TerminalType.TerminalType_Android);
        else
            return SendRequest.GetRecentChatMsg3(userID);
    }

    /**
     * 设置客户端用户聊天状态
     *
     * @param userID
     *            用户ID
     * @param chatID
     *            聊天编号
     * @param flag
     *            标志
     * @return 消息体
     */
    public static byte[] SetClientUserChatState(String userID, String chatID, int flag)
    {
        // In the multi-terminal form the terminal type goes between userID and chatID. flag is
        // passed unchanged in both forms.
        if (Constant.getValue("MULTITERMINAL", 0) == 1)
            return SendRequest.SetClientUserChatState_Muti(userID, Method.TerminalType.TerminalType_Android, chatID, flag);
        else
            return SendRequest.SetClientUserChatState(userID, chatID, flag);
    }
}
