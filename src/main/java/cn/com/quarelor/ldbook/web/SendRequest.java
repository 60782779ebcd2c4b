/*
 * Builds request packets as byte arrays without sending them; BotConnection sends them, as connect
 * does with UserLogin. Each public method passes its arguments in declaration order to _Pack.
 * _Pack writes the id and then each argument through Method.Value_Write, which picks the encoding
 * from the runtime type. Primitive parameters are boxed, so the parameter types fix the encoding:
 * an int goes through the Integer branch and a long through the Long branch. Struct arguments that
 * may be null are first replaced by default instances so their fields still take their place.
 */
package cn.com.quarelor.ldbook.web;

/**
 * 发往 IM 服务器的请求。每个方法返回一个完整的请求包：4字节请求编号，再按参数顺序写各字段
 * （字段编码见 InStream 和 Method）。null 字符串按空串写，保证字段位置不乱。<br>
 * 请求编号只在客户端到服务器方向使用，服务器发来的编号见 ReceiveCallback。
 */
public class SendRequest
{
	/**
	 * Written as the first 4 bytes of each packet. Changing a number changes which request the
	 * server sees, and the fields that follow would be read by the wrong layout.
	 */
	public static final int ID_UserLogin = 1001;
	public static final int ID_HeartBeat = 1002;
	public static final int ID_HeartBeat_Muti = 1003;
	public static final int ID_UserOnlineList = 1004;
	public static final int ID_GetServTime = 1005;
	public static final int ID_UserExitForIos = 1006;
	public static final int ID_UserLastLoginTime = 1007;
	public static final int ID_SetUserUnReadCount = 1008;
	public static final int ID_SetAndoridDeviceType = 1009;
	public static final int ID_AndroidSetDeviceID = 1010;
	public static final int ID_ChangeUserName = 1011;
	public static final int ID_UserMessage2 = 1012;
	public static final int ID_UserMessage2_Muti = 1013;
	public static final int ID_GroupMessage3 = 1014;
	public static final int ID_GroupMessage3_Muti = 1015;
	public static final int ID_MultipleUsersMessage2 = 1016;
	public static final int ID_MultipleUsersMessage2_Muti = 1017;
	public static final int ID_MeetMessage = 1018;
	public static final int ID_UserDeviceMessage = 1019;
	public static final int ID_NoticeMessage = 1020;
	public static final int ID_MsgHasRecved = 1021;
	public static final int ID_RevoCationUserMsg = 1022;
	public static final int ID_DeleteUserMsg = 1023;
	public static final int ID_GetRecentChatMsg3 = 1024;
	public static final int ID_GetRecentChatMsg3_Muti = 1025;
	public static final int ID_RemoveRecentChatMsg = 1026;
	public static final int ID_SetClientUserChatState = 1027;
	public static final int ID_SetClientUserChatState_Muti = 1028;
	public static final int ID_UserRoamMessage2 = 1029;
	public static final int ID_GroupRoamMessage5 = 1030;
	public static final int ID_GroupRoamMessage5_Mutil = 1031;
	public static final int ID_UserRoamDeviceMessage = 1032;
	public static final int ID_UserRoamDeviceMessage_Mutil = 1033;
	public static final int ID_UserFileMsg = 1034;
	public static final int ID_UserDeviceFileMsg = 1035;
	public static final int ID_GetMsgByUserID = 1036;
	public static final int ID_SearchUserMsg = 1037;
	public static final int ID_SearchGroupOrMeetingMsg = 1038;
	public static final int ID_GetMergerTransMsg = 1039;
	public static final int ID_GroupDataList2 = 1040;
	public static final int ID_GroupDataList2_Muti = 1041;
	public static final int ID_CreateGroup = 1042;
	public static final int ID_AddGroupMember2 = 1043;
	public static final int ID_DelGroupMember = 1044;
	public static final int ID_DismissGroup = 1045;
	public static final int ID_SetGroupName = 1046;
	public static final int ID_SetGroupAdmin = 1047;
	public static final int ID_RemoveGroupAdmin = 1048;
	public static final int ID_GroupCreatorChange = 1049;
	public static final int ID_SetGroupDisturbState = 1050;
	public static final int ID_SetGroupUserExitState = 1051;
	public static final int ID_UserExitGroupOk = 1052;
	public static final int ID_GetGroupUserExitRecord = 1053;
	public static final int ID_UserGetGroupMemberInfo2 = 1054;
	public static final int ID_MobileGetRoleInGroup = 1055;
	public static final int ID_GetGroupFileRecord = 1056;
	public static final int ID_GetNoticeMessageByGroupID = 1057;
	public static final int ID_MeetingDataList = 1058;
	public static final int ID_MeetingDataList_Muti = 1059;
	public static final int ID_CreateMeeting = 1060;
	public static final int ID_AddMeetingMember = 1061;
	public static final int ID_DelMeetingMember = 1062;
	public static final int ID_EndMeeting = 1063;
	public static final int ID_DismissMeeting = 1064;
	public static final int ID_GetMeetingDetailInfo = 1065;
	public static final int ID_UpFileFinishInMeet = 1066;
	public static final int ID_DelFileInMeet = 1067;
	public static final int ID_GetSystemNotifyMsg2 = 1068;
	public static final int ID_SetSystemNoticeHasOpen = 1069;
	public static final int ID_DeleteSystemNotifyMsg = 1070;
	public static final int ID_CleanSystemNotifyMsg = 1071;
	public static final int ID_GetFollowMsg = 1072;
	public static final int ID_GetUserPacket = 1073;
	public static final int ID_SendRedPacket = 1074;
	public static final int ID_RobRedPacket = 1075;
	public static final int ID_GetPacketDetailInfo = 1076;
	public static final int ID_GetUserSendStatusList = 1077;
	public static final int ID_NotifyUserSendStatus = 1078;
	public static final int ID_GetUserSignedMsg = 1079;
	public static final int ID_RequestAV = 1080;
	public static final int ID_DelNoticeMessageByNoticeID = 1081;
	public static final int ID_GetPushProjectList = 1082;
	public static final int ID_SetPushProjectState = 1083;

	/**
	 * 写一个请求包：请求编号，再按顺序写各字段，每个字段按它的类型写（见 Method.Value_Write）。
	 */
	private static byte[] _Pack(int id, Object... fields)
	{
		// The id is written before any field; for example, GetServTime writes 1005 and then
		// szUserID.
		InStream s = new InStream();
		s.Write(id);
		// A null string, list or enum argument is written as the int 0 by Value_Write.
		for (Object field : fields)
		{
			Method.Value_Write(s, field);
		}
		return s.GetBytes();
	}

	/**
	 * 字体为 null 时按默认字体写，保证后面字段的位置不乱。
	 */
	private static Method.FontInfo _Font(Method.FontInfo v)
	{
		// The default writes a null type, size 0 and colour 0, so the font still fills its three
		// fields.
		return v == null ? new Method.FontInfo() : v;
	}

	/**
	 * TCP登录（连接建立后第一条）；bForce 为 true 时挤掉同一终端上已有的登录
	 */
	public static byte[] UserLogin(String szUserID, String szUserName, Method.TerminalType eTerminalType, String szDeviceID, boolean bForce)
	{
		// The order is user id, name, terminal ordinal, device id, then bForce as a boolean.
		// connect passes loginActionSelf as bForce.
		return _Pack(ID_UserLogin, szUserID, szUserName, eTerminalType, szDeviceID, bForce);
	}

	/**
	 * 心跳
	 */
	public static byte[] HeartBeat(String szUserID, String szMessage)
	{
		// Only the user id and message text; HeartBeat_Muti adds the terminal type after them.
		return _Pack(ID_HeartBeat, szUserID, szMessage);
	}

	/**
	 * 心跳（多终端）
	 */
	public static byte[] HeartBeat_Muti(String szUserID, String szMessage, Method.TerminalType eTerminalType)
	{
		return _Pack(ID_HeartBeat_Muti, szUserID, szMessage, eTerminalType);
	}

	/**
	 * 取在线用户列表
	 */
	public static byte[] UserOnlineList(String szUserID, Method.TerminalType eTerminalType)
	{
		// A null terminal type is written as 0, which decodes as TerminalType_PC.
		return _Pack(ID_UserOnlineList, szUserID, eTerminalType);
	}

	/**
	 * 取服务器时间
	 */
	public static byte[] GetServTime(String szUserID)
	{
		return _Pack(ID_GetServTime, szUserID);
	}

	/**
	 * 退出登录
	 */
	public static byte[] UserExitForIos(String szUserID, Method.TerminalType eTerminalType)
	{
		// User id then terminal ordinal, the same layout as UserOnlineList.
		return _Pack(ID_UserExitForIos, szUserID, eTerminalType);
	}

	/**
	 * 取上次登录时间
	 */
	public static byte[] UserLastLoginTime(String szUserID)
	{
		return _Pack(ID_UserLastLoginTime, szUserID);
	}

	/**
	 * 上报未读数（角标）
	 */
	public static byte[] SetUserUnReadCount(String szUserID, int iCount)
	{
		// iCount is boxed to Integer and goes out through the int branch.
		return _Pack(ID_SetUserUnReadCount, szUserID, iCount);
	}

	/**
	 * 登记推送通道令牌；iDeviceType 0个推 1华为 2小米 3魅族
	 */
	public static byte[] SetAndoridDeviceType(String szUserID, String szClientID, int iDeviceType)
	{
		// iDeviceType is written as a plain int and is not checked here.
		return _Pack(ID_SetAndoridDeviceType, szUserID, szClientID, iDeviceType);
	}

	/**
	 * 登记推送设备号
	 */
	public static byte[] AndroidSetDeviceID(String szUserID, String szClientID)
	{
		return _Pack(ID_AndroidSetDeviceID, szUserID, szClientID);
	}

	/**
	 * 改名
	 */
	public static byte[] ChangeUserName(String szUserID, String szUserName)
	{
		return _Pack(ID_ChangeUserName, szUserID, szUserName);
	}

	/**
	 * 发单聊消息：目标、发送者、发送者名字、类型、内容、字体、消息编号
	 */
	public static byte[] UserMessage2(String szDstUserID, String szSrcUserID, String szSrcUserName, Method.MessageType eMessageType, String szText, Method.FontInfo vFontInfo, String szMsgID)
	{
		// The destination comes before the sender here, while MultipleUsersMessage2 starts with
		// the sender. The font sits between the text and the message id.
		return _Pack(ID_UserMessage2, szDstUserID, szSrcUserID, szSrcUserName, eMessageType, szText, _Font(vFontInfo), szMsgID);
	}

	/**
	 * 发单聊消息（多终端）
	 */
	public static byte[] UserMessage2_Muti(String szDstUserID, String szSrcUserID, String szSrcUserName, Method.TerminalType eTerminalType, Method.MessageType eMessageType, String szText, Method.FontInfo vFontInfo, String szMsgID)
	{
		// Same as UserMessage2, with the terminal type inserted after the sender name.
		return _Pack(ID_UserMessage2_Muti, szDstUserID, szSrcUserID, szSrcUserName, eTerminalType, eMessageType, szText, _Font(vFontInfo), szMsgID);
	}

	/**
	 * 发群消息：群、群名、发送者、发送者名字、类型、内容、字体、消息编号、@列表
	 */
	public static byte[] GroupMessage3(String szGroupID, String szGroupName, String szSrcUserID, String szSrcUserName, Method.MessageType eMessageType, String szText, Method.FontInfo vFontInfo, String szMsgID, Method.StrList vAtUserList)
	{
		// vAtUserList goes last as a count plus ids; null writes count 0.
		return _Pack(ID_GroupMessage3, szGroupID, szGroupName, szSrcUserID, szSrcUserName, eMessageType, szText, _Font(vFontInfo), szMsgID, vAtUserList);
	}

	/**
	 * 发群消息（多终端）
	 */
	public static byte[] GroupMessage3_Muti(String szGroupID, String szGroupName, String szSrcUserID, String szSrcUserName, Method.TerminalType eTerminalType, Method.MessageType eMessageType, String szText, Method.FontInfo vFontInfo, String szMsgID, Method.StrList vAtUserList)
	{
		// Same as GroupMessage3, with the terminal type inserted after the sender name.
		return _Pack(ID_GroupMessage3_Muti, szGroupID, szGroupName, szSrcUserID, szSrcUserName, eTerminalType, eMessageType, szText, _Font(vFontInfo), szMsgID, vAtUserList);
	}

	/**
	 * 群发消息给多人
	 */
	public static byte[] MultipleUsersMessage2(String szSrcUserID, String szSrcUserName, Method.MessageType eMessageType, String szText, Method.FontInfo vFontInfo, Method.StrList vUserList, String szMsgID)
	{
		// The recipient list comes after the font and before the message id.
		return _Pack(ID_MultipleUsersMessage2, szSrcUserID, szSrcUserName, eMessageType, szText, _Font(vFontInfo), vUserList, szMsgID);
	}

	/**
	 * 群发消息给多人（多终端）
	 */
	public static byte[] MultipleUsersMessage2_Muti(String szSrcUserID, String szSrcUserName, Method.TerminalType eTerminalType, Method.MessageType eMessageType, String szText, Method.FontInfo vFontInfo, Method.StrList vUserList, String szMsgID)
	{
		// The terminal type follows the sender name, as in the other _Muti message requests.
		return _Pack(ID_MultipleUsersMessage2_Muti, szSrcUserID, szSrcUserName, eTerminalType, eMessageType, szText, _Font(vFontInfo), vUserList, szMsgID);
	}

	/**
	 * 发会议消息
	 */
	public static byte[] MeetMessage(String szMeetingID, String szMeetingName, String szSrcUserID, String szSrcUserName, Method.MessageType eMessageType, String szText, Method.FontInfo vFontInfo, String szMsgID)
	{
		// Same layout as GroupMessage3 without the @ list.
		return _Pack(ID_MeetMessage, szMeetingID, szMeetingName, szSrcUserID, szSrcUserName, eMessageType, szText, _Font(vFontInfo), szMsgID);
	}

	/**
	 * 发给自己的其他终端
	 */
	public static byte[] UserDeviceMessage(String szUserID, Method.TerminalType eSrcTerminalType, Method.TerminalType eDstTerminalType, String szUserName, Method.MessageType eMessageType, String szText, Method.FontInfo vFontInfo, String szMsgID)
	{
		// Two terminal ordinals follow the user id; Android to PC writes 1 then 0.
		return _Pack(ID_UserDeviceMessage, szUserID, eSrcTerminalType, eDstTerminalType, szUserName, eMessageType, szText, _Font(vFontInfo), szMsgID);
	}

	/**
	 * 发群公告
	 */
	public static byte[] NoticeMessage(String szGroupID, String szGroupName, String szSrcUserID, String szSrcUserName, Method.MessageType eMessageType, String szTitle, String szText, String szUrl, Method.FontInfo vFontInfo)
	{
		// Title, text and URL come before the font, and no message id is sent.
		return _Pack(ID_NoticeMessage, szGroupID, szGroupName, szSrcUserID, szSrcUserName, eMessageType, szTitle, szText, szUrl, _Font(vFontInfo));
	}

	/**
	 * 回执：消息已收到
	 */
	public static byte[] MsgHasRecved(String szUserID, String szMsgID)
	{
		return _Pack(ID_MsgHasRecved, szUserID, szMsgID);
	}

	/**
	 * 撤回消息
	 */
	public static byte[] RevoCationUserMsg(String szUserID, String szTargetID, String szMsgID, Method.ChatType eChatType)
	{
		// The chat type goes last as an ordinal; Group_Chat writes 1.
		return _Pack(ID_RevoCationUserMsg, szUserID, szTargetID, szMsgID, eChatType);
	}

	/**
	 * 删除消息
	 */
	public static byte[] DeleteUserMsg(String szUserID, String szTargetID, Method.StrList vMsgIDList, Method.ChatType eChatType, boolean bLastMsg)
	{
		// The id list comes before the chat type and the bLastMsg boolean.
		return _Pack(ID_DeleteUserMsg, szUserID, szTargetID, vMsgIDList, eChatType, bLastMsg);
	}

	/**
	 * 取最近会话
	 */
	public static byte[] GetRecentChatMsg3(String szUserID)
	{
		return _Pack(ID_GetRecentChatMsg3, szUserID);
	}

	/**
	 * 取最近会话（多终端）
	 */
	public static byte[] GetRecentChatMsg3_Muti(String szUserID, Method.TerminalType eTerminalType)
	{
		// User id then terminal ordinal.
		return _Pack(ID_GetRecentChatMsg3_Muti, szUserID, eTerminalType);
	}

	/**
	 * 删除最近会话
	 */
	public static byte[] RemoveRecentChatMsg(String szUserID, String szTargetID)
	{
		return _Pack(ID_RemoveRecentChatMsg, szUserID, szTargetID);
	}

	/**
	 * 告知当前打开的会话（flag 0 离开）
	 */
	public static byte[] SetClientUserChatState(String szUserID, String szChatID, int iFlag)
	{
		// iFlag is written as an int after the chat id.
		return _Pack(ID_SetClientUserChatState, szUserID, szChatID, iFlag);
	}

	/**
	 * 告知当前打开的会话（多终端）
	 */
	public static byte[] SetClientUserChatState_Muti(String szUserID, Method.TerminalType eTerminalType, String szChatID, int iFlag)
	{
		// The terminal type comes after the user id, before the chat id.
		return _Pack(ID_SetClientUserChatState_Muti, szUserID, eTerminalType, szChatID, iFlag);
	}

	/**
	 * 取单聊历史
	 */
	public static byte[] UserRoamMessage2(String szUserID, String szTargetID, long ulLastTime, int iCount, int iType)
	{
		// ulLastTime is a long and goes through the Long branch; the two ints follow it.
		return _Pack(ID_UserRoamMessage2, szUserID, szTargetID, ulLastTime, iCount, iType);
	}

	/**
	 * 取群聊历史
	 */
	public static byte[] GroupRoamMessage5(String szUserID, String szGroupID, long ulLastTime, int iCount, int iType)
	{
		// Same field types as UserRoamMessage2, with a group id in place of the target.
		return _Pack(ID_GroupRoamMessage5, szUserID, szGroupID, ulLastTime, iCount, iType);
	}

	/**
	 * 取群聊历史（多终端）
	 */
	public static byte[] GroupRoamMessage5_Mutil(String szUserID, String szGroupID, Method.TerminalType eTerminalType, long ulLastTime, int iCount, int iType)
	{
		// The terminal type comes after the group id and before the time.
		return _Pack(ID_GroupRoamMessage5_Mutil, szUserID, szGroupID, eTerminalType, ulLastTime, iCount, iType);
	}

	/**
	 * 取我的设备消息历史
	 */
	public static byte[] UserRoamDeviceMessage(String szUserID, long ulLastTime, int iCount, int iType)
	{
		// No target id; the time comes right after the user id.
		return _Pack(ID_UserRoamDeviceMessage, szUserID, ulLastTime, iCount, iType);
	}

	/**
	 * 取我的设备消息历史（多终端）
	 */
	public static byte[] UserRoamDeviceMessage_Mutil(String szUserID, Method.TerminalType eTerminalType, long ulLastTime, int iCount, int iType)
	{
		// The terminal type comes right after the user id.
		return _Pack(ID_UserRoamDeviceMessage_Mutil, szUserID, eTerminalType, ulLastTime, iCount, iType);
	}

	/**
	 * 取与某人往来的文件消息
	 */
	public static byte[] UserFileMsg(String szUserID, String szTargetID, long ulLastTime, int iCount, int iType)
	{
		// Same layout as UserRoamMessage2.
		return _Pack(ID_UserFileMsg, szUserID, szTargetID, ulLastTime, iCount, iType);
	}

	/**
	 * 取我的设备的文件消息
	 */
	public static byte[] UserDeviceFileMsg(String szUserID, long ulLastTime, int iCount, int iType)
	{
		// Same layout as UserRoamDeviceMessage.
		return _Pack(ID_UserDeviceFileMsg, szUserID, ulLastTime, iCount, iType);
	}

	/**
	 * 按类型取消息
	 */
	public static byte[] GetMsgByUserID(String szUserID, long ulMsgTime, int iType, int iLimit)
	{
		// The time comes before type and limit. The roam requests instead put count before type.
		return _Pack(ID_GetMsgByUserID, szUserID, ulMsgTime, iType, iLimit);
	}

	/**
	 * 搜索单聊消息
	 */
	public static byte[] SearchUserMsg(String szUserID, String szTargets, String szSearchText)
	{
		// szTargets is one string, not a StrList.
		return _Pack(ID_SearchUserMsg, szUserID, szTargets, szSearchText);
	}

	/**
	 * 搜索群/会议消息
	 */
	public static byte[] SearchGroupOrMeetingMsg(String szUserID, String szTargets, String szSearchText)
	{
		// Same layout as SearchUserMsg.
		return _Pack(ID_SearchGroupOrMeetingMsg, szUserID, szTargets, szSearchText);
	}

	/**
	 * 取合并转发的消息
	 */
	public static byte[] GetMergerTransMsg(String szUserID, String szSender, Method.StrList vMsgIDList, Method.ChatType eChatType)
	{
		// The id list precedes the chat ordinal.
		return _Pack(ID_GetMergerTransMsg, szUserID, szSender, vMsgIDList, eChatType);
	}

	/**
	 * 取群列表
	 */
	public static byte[] GroupDataList2(String szUserID)
	{
		return _Pack(ID_GroupDataList2, szUserID);
	}

	/**
	 * 取群列表（多终端）
	 */
	public static byte[] GroupDataList2_Muti(String szUserID, Method.TerminalType eTerminalType)
	{
		// User id then terminal ordinal.
		return _Pack(ID_GroupDataList2_Muti, szUserID, eTerminalType);
	}

	/**
	 * 建群
	 */
	public static byte[] CreateGroup(String szUserID, String szGroupName, Method.StrList vMemberList, int iCid)
	{
		// iCid follows the member list as an int.
		return _Pack(ID_CreateGroup, szUserID, szGroupName, vMemberList, iCid);
	}

	/**
	 * 加群成员
	 */
	public static byte[] AddGroupMember2(String szUserID, String szGroupID, Method.StrList vMemberList)
	{
		// The member list goes last as a count plus ids.
		return _Pack(ID_AddGroupMember2, szUserID, szGroupID, vMemberList);
	}

	/**
	 * 删群成员
	 */
	public static byte[] DelGroupMember(String szUserID, String szGroupID, Method.StrList vMemberList)
	{
		return _Pack(ID_DelGroupMember, szUserID, szGroupID, vMemberList);
	}

	/**
	 * 解散群
	 */
	public static byte[] DismissGroup(String szCreaterID, String szGroupID)
	{
		// The creator id comes first, then the group.
		return _Pack(ID_DismissGroup, szCreaterID, szGroupID);
	}

	/**
	 * 改群名和群头像
	 */
	public static byte[] SetGroupName(String szUserID, String szGroupID, String szGroupName, String szGroupIcon)
	{
		// The icon is the fourth string; null is still written, so the field count stays fixed.
		return _Pack(ID_SetGroupName, szUserID, szGroupID, szGroupName, szGroupIcon);
	}

	/**
	 * 设管理员
	 */
	public static byte[] SetGroupAdmin(String szCreaterID, String szGroupID, String szTargetID)
	{
		// Three strings: creator, group, target.
		return _Pack(ID_SetGroupAdmin, szCreaterID, szGroupID, szTargetID);
	}

	/**
	 * 取消管理员
	 */
	public static byte[] RemoveGroupAdmin(String szCreaterID, String szGroupID, String szTargetID)
	{
		return _Pack(ID_RemoveGroupAdmin, szCreaterID, szGroupID, szTargetID);
	}

	/**
	 * 转让群主
	 */
	public static byte[] GroupCreatorChange(String szGroupID, String szUserID, String szNewCreaterID)
	{
		// Here the group id comes first, before the acting user.
		return _Pack(ID_GroupCreatorChange, szGroupID, szUserID, szNewCreaterID);
	}

	/**
	 * 群消息免打扰
	 */
	public static byte[] SetGroupDisturbState(String szUserID, String szGroupID, int iState)
	{
		// iState is an int.
		return _Pack(ID_SetGroupDisturbState, szUserID, szGroupID, iState);
	}

	/**
	 * 退群是否需审核
	 */
	public static byte[] SetGroupUserExitState(String szUserID, String szGroupID, String szState)
	{
		// The state here is a string, while SetGroupDisturbState sends an int.
		return _Pack(ID_SetGroupUserExitState, szUserID, szGroupID, szState);
	}

	/**
	 * 同意成员退群
	 */
	public static byte[] UserExitGroupOk(String szUserID, String szExitUserID, String szGroupID)
	{
		// The approver comes first, then the leaving user, then the group.
		return _Pack(ID_UserExitGroupOk, szUserID, szExitUserID, szGroupID);
	}

	/**
	 * 取退群申请
	 */
	public static byte[] GetGroupUserExitRecord(String szUserID, String szGroupID, Method.TerminalType eTerminalType)
	{
		// The terminal ordinal comes last.
		return _Pack(ID_GetGroupUserExitRecord, szUserID, szGroupID, eTerminalType);
	}

	/**
	 * 取群成员信息
	 */
	public static byte[] UserGetGroupMemberInfo2(String szUserID, String szGroupID)
	{
		return _Pack(ID_UserGetGroupMemberInfo2, szUserID, szGroupID);
	}

	/**
	 * 取自己在群里的角色
	 */
	public static byte[] MobileGetRoleInGroup(String szUserID, String szGroupID)
	{
		return _Pack(ID_MobileGetRoleInGroup, szUserID, szGroupID);
	}

	/**
	 * 取群文件
	 */
	public static byte[] GetGroupFileRecord(String szUserID, String szGroupID)
	{
		return _Pack(ID_GetGroupFileRecord, szUserID, szGroupID);
	}

	/**
	 * 取群公告
	 */
	public static byte[] GetNoticeMessageByGroupID(String szUserID, String szGroupID, int iIndex)
	{
		// iIndex is written as an int after the group id.
		return _Pack(ID_GetNoticeMessageByGroupID, szUserID, szGroupID, iIndex);
	}

	/**
	 * 取会议列表
	 */
	public static byte[] MeetingDataList(String szUserID)
	{
		return _Pack(ID_MeetingDataList, szUserID);
	}

	/**
	 * 取会议列表（多终端）
	 */
	public static byte[] MeetingDataList_Muti(String szUserID, Method.TerminalType eTerminalType)
	{
		// User id then terminal ordinal.
		return _Pack(ID_MeetingDataList_Muti, szUserID, eTerminalType);
	}

	/**
	 * 建会议
	 */
	public static byte[] CreateMeeting(String szUserID, String szMeetingTitle, Method.StrList vMemberList, String szStartTime)
	{
		// szStartTime is a string, while MeetingInfo.ulStartTime is read back as a long.
		return _Pack(ID_CreateMeeting, szUserID, szMeetingTitle, vMemberList, szStartTime);
	}

	/**
	 * 加会议成员
	 */
	public static byte[] AddMeetingMember(String szUserID, String szMeetingID, Method.StrList vMemberList)
	{
		// The member list goes last.
		return _Pack(ID_AddMeetingMember, szUserID, szMeetingID, vMemberList);
	}

	/**
	 * 删会议成员
	 */
	public static byte[] DelMeetingMember(String szUserID, String szMeetingID, Method.StrList vMemberList)
	{
		return _Pack(ID_DelMeetingMember, szUserID, szMeetingID, vMemberList);
	}

	/**
	 * 结束会议
	 */
	public static byte[] EndMeeting(String szUserID, String szMeetingID, String szComment)
	{
		// szComment is a third string after the meeting id.
		return _Pack(ID_EndMeeting, szUserID, szMeetingID, szComment);
	}

	/**
	 * 解散会议
	 */
	public static byte[] DismissMeeting(String szCreaterID, String szMeetingID)
	{
		return _Pack(ID_DismissMeeting, szCreaterID, szMeetingID);
	}

	/**
	 * 取会议详情
	 */
	public static byte[] GetMeetingDetailInfo(String szUserID, String szMeetingID)
	{
		return _Pack(ID_GetMeetingDetailInfo, szUserID, szMeetingID);
	}

	/**
	 * 会议文件上传完成
	 */
	public static byte[] UpFileFinishInMeet(String szUserID, String szMeetingID, Method.AttachFile vFile)
	{
		// A null file becomes an empty AttachFile, written in _Fields order: four strings, then
		// two longs.
		return _Pack(ID_UpFileFinishInMeet, szUserID, szMeetingID, vFile == null ? new Method.AttachFile() : vFile);
	}

	/**
	 * 删会议文件
	 */
	public static byte[] DelFileInMeet(String szUserID, String szMeetingID, String szFileID)
	{
		return _Pack(ID_DelFileInMeet, szUserID, szMeetingID, szFileID);
	}

	/**
	 * 取系统通知
	 */
	public static byte[] GetSystemNotifyMsg2(String szUserID, long ulLastTime, int iCount)
	{
		// A long time, then an int count.
		return _Pack(ID_GetSystemNotifyMsg2, szUserID, ulLastTime, iCount);
	}

	/**
	 * 系统通知已读
	 */
	public static byte[] SetSystemNoticeHasOpen(String szMsgID, String szUserID, String szItemID, int iType)
	{
		// The message id comes before the user id here.
		return _Pack(ID_SetSystemNoticeHasOpen, szMsgID, szUserID, szItemID, iType);
	}

	/**
	 * 删系统通知
	 */
	public static byte[] DeleteSystemNotifyMsg(String szUserID, String szMsgID)
	{
		return _Pack(ID_DeleteSystemNotifyMsg, szUserID, szMsgID);
	}

	/**
	 * 清空系统通知
	 */
	public static byte[] CleanSystemNotifyMsg(String szUserID)
	{
		return _Pack(ID_CleanSystemNotifyMsg, szUserID);
	}

	/**
	 * 取关注消息
	 */
	public static byte[] GetFollowMsg(String szUserID, long ulLastTime, int iCount)
	{
		// Same layout as GetSystemNotifyMsg2.
		return _Pack(ID_GetFollowMsg, szUserID, ulLastTime, iCount);
	}

	/**
	 * 取红包余额
	 */
	public static byte[] GetUserPacket(String szUserID)
	{
		return _Pack(ID_GetUserPacket, szUserID);
	}

	/**
	 * 发红包
	 */
	public static byte[] SendRedPacket(Method.ChatType eChatType, String szUserID, String szTargetID, String szTargetName, String szUserName, int iMoney, int iCount, String szText)
	{
		// The chat type comes first, before the sender; money and count are ints.
		return _Pack(ID_SendRedPacket, eChatType, szUserID, szTargetID, szTargetName, szUserName, iMoney, iCount, szText);
	}

	/**
	 * 抢红包
	 */
	public static byte[] RobRedPacket(String szUserID, String szUserName, String szTargetID, String szTargetName, String szPacketID)
	{
		// Five strings, with the packet id last.
		return _Pack(ID_RobRedPacket, szUserID, szUserName, szTargetID, szTargetName, szPacketID);
	}

	/**
	 * 取红包详情
	 */
	public static byte[] GetPacketDetailInfo(String szUserID, String szPacketID, String szPacketName)
	{
		return _Pack(ID_GetPacketDetailInfo, szUserID, szPacketID, szPacketName);
	}

	/**
	 * 取消息提醒设置列表
	 */
	public static byte[] GetUserSendStatusList(String szUserID)
	{
		return _Pack(ID_GetUserSendStatusList, szUserID);
	}

	/**
	 * 设置对某人的消息提醒
	 */
	public static byte[] NotifyUserSendStatus(String szUserID, String szTargetID, boolean bState)
	{
		// bState goes through the Boolean branch.
		return _Pack(ID_NotifyUserSendStatus, szUserID, szTargetID, bState);
	}

	/**
	 * 取签到记录
	 */
	public static byte[] GetUserSignedMsg(String szUserID, String szTargetID, String szDate)
	{
		// szDate is a string, not a long time.
		return _Pack(ID_GetUserSignedMsg, szUserID, szTargetID, szDate);
	}

	/**
	 * 发起音视频
	 */
	public static byte[] RequestAV(String szUserID, String szTargetID, int iAVType)
	{
		// iAVType is an int after the two ids.
		return _Pack(ID_RequestAV, szUserID, szTargetID, iAVType);
	}

	/**
	 * 删除群公告
	 */
	public static byte[] DelNoticeMessageByNoticeID(String szUserID, String szGroupID, String szNoticeID)
	{
		return _Pack(ID_DelNoticeMessageByNoticeID, szUserID, szGroupID, szNoticeID);
	}

	/**
	 * 取推送项目列表
	 */
	public static byte[] GetPushProjectList(String szUserID)
	{
		return _Pack(ID_GetPushProjectList, szUserID);
	}

	/**
	 * 打开或关闭某个推送项目
	 */
	public static byte[] SetPushProjectState(String szUserID, String szPushProjectID, int iState, Method.TerminalType eTerminalType)
	{
		// The terminal ordinal comes last, after the int state.
		return _Pack(ID_SetPushProjectState, szUserID, szPushProjectID, iState, eTerminalType);
	}

}
