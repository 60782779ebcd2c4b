package cn.com.quarelor.ldbook.web;

/**
 * 发往 IM 服务器的请求。每个方法返回一个完整的请求包：4字节请求编号，再按参数顺序写各字段
 * （字段编码见 InStream 和 Method）。null 字符串按空串写，保证字段位置不乱。<br>
 * 请求编号只在客户端到服务器方向使用，服务器发来的编号见 ReceiveCallback。
 */
public class SendRequest
{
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

	private static InStream _Begin(int id)
	{
		InStream s = new InStream();
		s.Write(id);
		return s;
	}

	private static String _Str(String s)
	{
		return s == null ? "" : s;
	}

	/**
	 * TCP登录（连接建立后第一条）；bForce 为 true 时挤掉同一终端上已有的登录
	 */
	public static byte[] UserLogin(String szUserID, String szUserName, Method.TerminalType eTerminalType, String szDeviceID, boolean bForce)
	{
		InStream s = _Begin(ID_UserLogin);
		s.Write(_Str(szUserID));
		s.Write(_Str(szUserName));
		Method.Enum_Write(s, eTerminalType);
		s.Write(_Str(szDeviceID));
		s.Write(bForce);
		return s.GetBytes();
	}

	/**
	 * 心跳
	 */
	public static byte[] HeartBeat(String szUserID, String szMessage)
	{
		InStream s = _Begin(ID_HeartBeat);
		s.Write(_Str(szUserID));
		s.Write(_Str(szMessage));
		return s.GetBytes();
	}

	/**
	 * 心跳（多终端）
	 */
	public static byte[] HeartBeat_Muti(String szUserID, String szMessage, Method.TerminalType eTerminalType)
	{
		InStream s = _Begin(ID_HeartBeat_Muti);
		s.Write(_Str(szUserID));
		s.Write(_Str(szMessage));
		Method.Enum_Write(s, eTerminalType);
		return s.GetBytes();
	}

	/**
	 * 取在线用户列表
	 */
	public static byte[] UserOnlineList(String szUserID, Method.TerminalType eTerminalType)
	{
		InStream s = _Begin(ID_UserOnlineList);
		s.Write(_Str(szUserID));
		Method.Enum_Write(s, eTerminalType);
		return s.GetBytes();
	}

	/**
	 * 取服务器时间
	 */
	public static byte[] GetServTime(String szUserID)
	{
		InStream s = _Begin(ID_GetServTime);
		s.Write(_Str(szUserID));
		return s.GetBytes();
	}

	/**
	 * 退出登录
	 */
	public static byte[] UserExitForIos(String szUserID, Method.TerminalType eTerminalType)
	{
		InStream s = _Begin(ID_UserExitForIos);
		s.Write(_Str(szUserID));
		Method.Enum_Write(s, eTerminalType);
		return s.GetBytes();
	}

	/**
	 * 取上次登录时间
	 */
	public static byte[] UserLastLoginTime(String szUserID)
	{
		InStream s = _Begin(ID_UserLastLoginTime);
		s.Write(_Str(szUserID));
		return s.GetBytes();
	}

	/**
	 * 上报未读数（角标）
	 */
	public static byte[] SetUserUnReadCount(String szUserID, int iCount)
	{
		InStream s = _Begin(ID_SetUserUnReadCount);
		s.Write(_Str(szUserID));
		s.Write(iCount);
		return s.GetBytes();
	}

	/**
	 * 登记推送通道令牌；iDeviceType 0个推 1华为 2小米 3魅族
	 */
	public static byte[] SetAndoridDeviceType(String szUserID, String szClientID, int iDeviceType)
	{
		InStream s = _Begin(ID_SetAndoridDeviceType);
		s.Write(_Str(szUserID));
		s.Write(_Str(szClientID));
		s.Write(iDeviceType);
		return s.GetBytes();
	}

	/**
	 * 登记推送设备号
	 */
	public static byte[] AndroidSetDeviceID(String szUserID, String szClientID)
	{
		InStream s = _Begin(ID_AndroidSetDeviceID);
		s.Write(_Str(szUserID));
		s.Write(_Str(szClientID));
		return s.GetBytes();
	}

	/**
	 * 改名
	 */
	public static byte[] ChangeUserName(String szUserID, String szUserName)
	{
		InStream s = _Begin(ID_ChangeUserName);
		s.Write(_Str(szUserID));
		s.Write(_Str(szUserName));
		return s.GetBytes();
	}

	/**
	 * 发单聊消息：目标、发送者、发送者名字、类型、内容、字体、消息编号
	 */
	public static byte[] UserMessage2(String szDstUserID, String szSrcUserID, String szSrcUserName, Method.MessageType eMessageType, String szText, Method.FontInfo vFontInfo, String szMsgID)
	{
		InStream s = _Begin(ID_UserMessage2);
		s.Write(_Str(szDstUserID));
		s.Write(_Str(szSrcUserID));
		s.Write(_Str(szSrcUserName));
		Method.Enum_Write(s, eMessageType);
		s.Write(_Str(szText));
		Method.FontInfo_Write(s, vFontInfo);
		s.Write(_Str(szMsgID));
		return s.GetBytes();
	}

	/**
	 * 发单聊消息（多终端）
	 */
	public static byte[] UserMessage2_Muti(String szDstUserID, String szSrcUserID, String szSrcUserName, Method.TerminalType eTerminalType, Method.MessageType eMessageType, String szText, Method.FontInfo vFontInfo, String szMsgID)
	{
		InStream s = _Begin(ID_UserMessage2_Muti);
		s.Write(_Str(szDstUserID));
		s.Write(_Str(szSrcUserID));
		s.Write(_Str(szSrcUserName));
		Method.Enum_Write(s, eTerminalType);
		Method.Enum_Write(s, eMessageType);
		s.Write(_Str(szText));
		Method.FontInfo_Write(s, vFontInfo);
		s.Write(_Str(szMsgID));
		return s.GetBytes();
	}

	/**
	 * 发群消息：群、群名、发送者、发送者名字、类型、内容、字体、消息编号、@列表
	 */
	public static byte[] GroupMessage3(String szGroupID, String szGroupName, String szSrcUserID, String szSrcUserName, Method.MessageType eMessageType, String szText, Method.FontInfo vFontInfo, String szMsgID, Method.StrList vAtUserList)
	{
		InStream s = _Begin(ID_GroupMessage3);
		s.Write(_Str(szGroupID));
		s.Write(_Str(szGroupName));
		s.Write(_Str(szSrcUserID));
		s.Write(_Str(szSrcUserName));
		Method.Enum_Write(s, eMessageType);
		s.Write(_Str(szText));
		Method.FontInfo_Write(s, vFontInfo);
		s.Write(_Str(szMsgID));
		Method.StrList_Write(s, vAtUserList);
		return s.GetBytes();
	}

	/**
	 * 发群消息（多终端）
	 */
	public static byte[] GroupMessage3_Muti(String szGroupID, String szGroupName, String szSrcUserID, String szSrcUserName, Method.TerminalType eTerminalType, Method.MessageType eMessageType, String szText, Method.FontInfo vFontInfo, String szMsgID, Method.StrList vAtUserList)
	{
		InStream s = _Begin(ID_GroupMessage3_Muti);
		s.Write(_Str(szGroupID));
		s.Write(_Str(szGroupName));
		s.Write(_Str(szSrcUserID));
		s.Write(_Str(szSrcUserName));
		Method.Enum_Write(s, eTerminalType);
		Method.Enum_Write(s, eMessageType);
		s.Write(_Str(szText));
		Method.FontInfo_Write(s, vFontInfo);
		s.Write(_Str(szMsgID));
		Method.StrList_Write(s, vAtUserList);
		return s.GetBytes();
	}

	/**
	 * 群发消息给多人
	 */
	public static byte[] MultipleUsersMessage2(String szSrcUserID, String szSrcUserName, Method.MessageType eMessageType, String szText, Method.FontInfo vFontInfo, Method.StrList vUserList, String szMsgID)
	{
		InStream s = _Begin(ID_MultipleUsersMessage2);
		s.Write(_Str(szSrcUserID));
		s.Write(_Str(szSrcUserName));
		Method.Enum_Write(s, eMessageType);
		s.Write(_Str(szText));
		Method.FontInfo_Write(s, vFontInfo);
		Method.StrList_Write(s, vUserList);
		s.Write(_Str(szMsgID));
		return s.GetBytes();
	}

	/**
	 * 群发消息给多人（多终端）
	 */
	public static byte[] MultipleUsersMessage2_Muti(String szSrcUserID, String szSrcUserName, Method.TerminalType eTerminalType, Method.MessageType eMessageType, String szText, Method.FontInfo vFontInfo, Method.StrList vUserList, String szMsgID)
	{
		InStream s = _Begin(ID_MultipleUsersMessage2_Muti);
		s.Write(_Str(szSrcUserID));
		s.Write(_Str(szSrcUserName));
		Method.Enum_Write(s, eTerminalType);
		Method.Enum_Write(s, eMessageType);
		s.Write(_Str(szText));
		Method.FontInfo_Write(s, vFontInfo);
		Method.StrList_Write(s, vUserList);
		s.Write(_Str(szMsgID));
		return s.GetBytes();
	}

	/**
	 * 发会议消息
	 */
	public static byte[] MeetMessage(String szMeetingID, String szMeetingName, String szSrcUserID, String szSrcUserName, Method.MessageType eMessageType, String szText, Method.FontInfo vFontInfo, String szMsgID)
	{
		InStream s = _Begin(ID_MeetMessage);
		s.Write(_Str(szMeetingID));
		s.Write(_Str(szMeetingName));
		s.Write(_Str(szSrcUserID));
		s.Write(_Str(szSrcUserName));
		Method.Enum_Write(s, eMessageType);
		s.Write(_Str(szText));
		Method.FontInfo_Write(s, vFontInfo);
		s.Write(_Str(szMsgID));
		return s.GetBytes();
	}

	/**
	 * 发给自己的其他终端
	 */
	public static byte[] UserDeviceMessage(String szUserID, Method.TerminalType eSrcTerminalType, Method.TerminalType eDstTerminalType, String szUserName, Method.MessageType eMessageType, String szText, Method.FontInfo vFontInfo, String szMsgID)
	{
		InStream s = _Begin(ID_UserDeviceMessage);
		s.Write(_Str(szUserID));
		Method.Enum_Write(s, eSrcTerminalType);
		Method.Enum_Write(s, eDstTerminalType);
		s.Write(_Str(szUserName));
		Method.Enum_Write(s, eMessageType);
		s.Write(_Str(szText));
		Method.FontInfo_Write(s, vFontInfo);
		s.Write(_Str(szMsgID));
		return s.GetBytes();
	}

	/**
	 * 发群公告
	 */
	public static byte[] NoticeMessage(String szGroupID, String szGroupName, String szSrcUserID, String szSrcUserName, Method.MessageType eMessageType, String szTitle, String szText, String szUrl, Method.FontInfo vFontInfo)
	{
		InStream s = _Begin(ID_NoticeMessage);
		s.Write(_Str(szGroupID));
		s.Write(_Str(szGroupName));
		s.Write(_Str(szSrcUserID));
		s.Write(_Str(szSrcUserName));
		Method.Enum_Write(s, eMessageType);
		s.Write(_Str(szTitle));
		s.Write(_Str(szText));
		s.Write(_Str(szUrl));
		Method.FontInfo_Write(s, vFontInfo);
		return s.GetBytes();
	}

	/**
	 * 回执：消息已收到
	 */
	public static byte[] MsgHasRecved(String szUserID, String szMsgID)
	{
		InStream s = _Begin(ID_MsgHasRecved);
		s.Write(_Str(szUserID));
		s.Write(_Str(szMsgID));
		return s.GetBytes();
	}

	/**
	 * 撤回消息
	 */
	public static byte[] RevoCationUserMsg(String szUserID, String szTargetID, String szMsgID, Method.ChatType eChatType)
	{
		InStream s = _Begin(ID_RevoCationUserMsg);
		s.Write(_Str(szUserID));
		s.Write(_Str(szTargetID));
		s.Write(_Str(szMsgID));
		Method.Enum_Write(s, eChatType);
		return s.GetBytes();
	}

	/**
	 * 删除消息
	 */
	public static byte[] DeleteUserMsg(String szUserID, String szTargetID, Method.StrList vMsgIDList, Method.ChatType eChatType, boolean bLastMsg)
	{
		InStream s = _Begin(ID_DeleteUserMsg);
		s.Write(_Str(szUserID));
		s.Write(_Str(szTargetID));
		Method.StrList_Write(s, vMsgIDList);
		Method.Enum_Write(s, eChatType);
		s.Write(bLastMsg);
		return s.GetBytes();
	}

	/**
	 * 取最近会话
	 */
	public static byte[] GetRecentChatMsg3(String szUserID)
	{
		InStream s = _Begin(ID_GetRecentChatMsg3);
		s.Write(_Str(szUserID));
		return s.GetBytes();
	}

	/**
	 * 取最近会话（多终端）
	 */
	public static byte[] GetRecentChatMsg3_Muti(String szUserID, Method.TerminalType eTerminalType)
	{
		InStream s = _Begin(ID_GetRecentChatMsg3_Muti);
		s.Write(_Str(szUserID));
		Method.Enum_Write(s, eTerminalType);
		return s.GetBytes();
	}

	/**
	 * 删除最近会话
	 */
	public static byte[] RemoveRecentChatMsg(String szUserID, String szTargetID)
	{
		InStream s = _Begin(ID_RemoveRecentChatMsg);
		s.Write(_Str(szUserID));
		s.Write(_Str(szTargetID));
		return s.GetBytes();
	}

	/**
	 * 告知当前打开的会话（flag 0 离开）
	 */
	public static byte[] SetClientUserChatState(String szUserID, String szChatID, int iFlag)
	{
		InStream s = _Begin(ID_SetClientUserChatState);
		s.Write(_Str(szUserID));
		s.Write(_Str(szChatID));
		s.Write(iFlag);
		return s.GetBytes();
	}

	/**
	 * 告知当前打开的会话（多终端）
	 */
	public static byte[] SetClientUserChatState_Muti(String szUserID, Method.TerminalType eTerminalType, String szChatID, int iFlag)
	{
		InStream s = _Begin(ID_SetClientUserChatState_Muti);
		s.Write(_Str(szUserID));
		Method.Enum_Write(s, eTerminalType);
		s.Write(_Str(szChatID));
		s.Write(iFlag);
		return s.GetBytes();
	}

	/**
	 * 取单聊历史
	 */
	public static byte[] UserRoamMessage2(String szUserID, String szTargetID, long ulLastTime, int iCount, int iType)
	{
		InStream s = _Begin(ID_UserRoamMessage2);
		s.Write(_Str(szUserID));
		s.Write(_Str(szTargetID));
		s.Write(ulLastTime);
		s.Write(iCount);
		s.Write(iType);
		return s.GetBytes();
	}

	/**
	 * 取群聊历史
	 */
	public static byte[] GroupRoamMessage5(String szUserID, String szGroupID, long ulLastTime, int iCount, int iType)
	{
		InStream s = _Begin(ID_GroupRoamMessage5);
		s.Write(_Str(szUserID));
		s.Write(_Str(szGroupID));
		s.Write(ulLastTime);
		s.Write(iCount);
		s.Write(iType);
		return s.GetBytes();
	}

	/**
	 * 取群聊历史（多终端）
	 */
	public static byte[] GroupRoamMessage5_Mutil(String szUserID, String szGroupID, Method.TerminalType eTerminalType, long ulLastTime, int iCount, int iType)
	{
		InStream s = _Begin(ID_GroupRoamMessage5_Mutil);
		s.Write(_Str(szUserID));
		s.Write(_Str(szGroupID));
		Method.Enum_Write(s, eTerminalType);
		s.Write(ulLastTime);
		s.Write(iCount);
		s.Write(iType);
		return s.GetBytes();
	}

	/**
	 * 取我的设备消息历史
	 */
	public static byte[] UserRoamDeviceMessage(String szUserID, long ulLastTime, int iCount, int iType)
	{
		InStream s = _Begin(ID_UserRoamDeviceMessage);
		s.Write(_Str(szUserID));
		s.Write(ulLastTime);
		s.Write(iCount);
		s.Write(iType);
		return s.GetBytes();
	}

	/**
	 * 取我的设备消息历史（多终端）
	 */
	public static byte[] UserRoamDeviceMessage_Mutil(String szUserID, Method.TerminalType eTerminalType, long ulLastTime, int iCount, int iType)
	{
		InStream s = _Begin(ID_UserRoamDeviceMessage_Mutil);
		s.Write(_Str(szUserID));
		Method.Enum_Write(s, eTerminalType);
		s.Write(ulLastTime);
		s.Write(iCount);
		s.Write(iType);
		return s.GetBytes();
	}

	/**
	 * 取与某人往来的文件消息
	 */
	public static byte[] UserFileMsg(String szUserID, String szTargetID, long ulLastTime, int iCount, int iType)
	{
		InStream s = _Begin(ID_UserFileMsg);
		s.Write(_Str(szUserID));
		s.Write(_Str(szTargetID));
		s.Write(ulLastTime);
		s.Write(iCount);
		s.Write(iType);
		return s.GetBytes();
	}

	/**
	 * 取我的设备的文件消息
	 */
	public static byte[] UserDeviceFileMsg(String szUserID, long ulLastTime, int iCount, int iType)
	{
		InStream s = _Begin(ID_UserDeviceFileMsg);
		s.Write(_Str(szUserID));
		s.Write(ulLastTime);
		s.Write(iCount);
		s.Write(iType);
		return s.GetBytes();
	}

	/**
	 * 按类型取消息
	 */
	public static byte[] GetMsgByUserID(String szUserID, long ulMsgTime, int iType, int iLimit)
	{
		InStream s = _Begin(ID_GetMsgByUserID);
		s.Write(_Str(szUserID));
		s.Write(ulMsgTime);
		s.Write(iType);
		s.Write(iLimit);
		return s.GetBytes();
	}

	/**
	 * 搜索单聊消息
	 */
	public static byte[] SearchUserMsg(String szUserID, String szTargets, String szSearchText)
	{
		InStream s = _Begin(ID_SearchUserMsg);
		s.Write(_Str(szUserID));
		s.Write(_Str(szTargets));
		s.Write(_Str(szSearchText));
		return s.GetBytes();
	}

	/**
	 * 搜索群/会议消息
	 */
	public static byte[] SearchGroupOrMeetingMsg(String szUserID, String szTargets, String szSearchText)
	{
		InStream s = _Begin(ID_SearchGroupOrMeetingMsg);
		s.Write(_Str(szUserID));
		s.Write(_Str(szTargets));
		s.Write(_Str(szSearchText));
		return s.GetBytes();
	}

	/**
	 * 取合并转发的消息
	 */
	public static byte[] GetMergerTransMsg(String szUserID, String szSender, Method.StrList vMsgIDList, Method.ChatType eChatType)
	{
		InStream s = _Begin(ID_GetMergerTransMsg);
		s.Write(_Str(szUserID));
		s.Write(_Str(szSender));
		Method.StrList_Write(s, vMsgIDList);
		Method.Enum_Write(s, eChatType);
		return s.GetBytes();
	}

	/**
	 * 取群列表
	 */
	public static byte[] GroupDataList2(String szUserID)
	{
		InStream s = _Begin(ID_GroupDataList2);
		s.Write(_Str(szUserID));
		return s.GetBytes();
	}

	/**
	 * 取群列表（多终端）
	 */
	public static byte[] GroupDataList2_Muti(String szUserID, Method.TerminalType eTerminalType)
	{
		InStream s = _Begin(ID_GroupDataList2_Muti);
		s.Write(_Str(szUserID));
		Method.Enum_Write(s, eTerminalType);
		return s.GetBytes();
	}

	/**
	 * 建群
	 */
	public static byte[] CreateGroup(String szUserID, String szGroupName, Method.StrList vMemberList, int iCid)
	{
		InStream s = _Begin(ID_CreateGroup);
		s.Write(_Str(szUserID));
		s.Write(_Str(szGroupName));
		Method.StrList_Write(s, vMemberList);
		s.Write(iCid);
		return s.GetBytes();
	}

	/**
	 * 加群成员
	 */
	public static byte[] AddGroupMember2(String szUserID, String szGroupID, Method.StrList vMemberList)
	{
		InStream s = _Begin(ID_AddGroupMember2);
		s.Write(_Str(szUserID));
		s.Write(_Str(szGroupID));
		Method.StrList_Write(s, vMemberList);
		return s.GetBytes();
	}

	/**
	 * 删群成员
	 */
	public static byte[] DelGroupMember(String szUserID, String szGroupID, Method.StrList vMemberList)
	{
		InStream s = _Begin(ID_DelGroupMember);
		s.Write(_Str(szUserID));
		s.Write(_Str(szGroupID));
		Method.StrList_Write(s, vMemberList);
		return s.GetBytes();
	}

	/**
	 * 解散群
	 */
	public static byte[] DismissGroup(String szCreaterID, String szGroupID)
	{
		InStream s = _Begin(ID_DismissGroup);
		s.Write(_Str(szCreaterID));
		s.Write(_Str(szGroupID));
		return s.GetBytes();
	}

	/**
	 * 改群名和群头像
	 */
	public static byte[] SetGroupName(String szUserID, String szGroupID, String szGroupName, String szGroupIcon)
	{
		InStream s = _Begin(ID_SetGroupName);
		s.Write(_Str(szUserID));
		s.Write(_Str(szGroupID));
		s.Write(_Str(szGroupName));
		s.Write(_Str(szGroupIcon));
		return s.GetBytes();
	}

	/**
	 * 设管理员
	 */
	public static byte[] SetGroupAdmin(String szCreaterID, String szGroupID, String szTargetID)
	{
		InStream s = _Begin(ID_SetGroupAdmin);
		s.Write(_Str(szCreaterID));
		s.Write(_Str(szGroupID));
		s.Write(_Str(szTargetID));
		return s.GetBytes();
	}

	/**
	 * 取消管理员
	 */
	public static byte[] RemoveGroupAdmin(String szCreaterID, String szGroupID, String szTargetID)
	{
		InStream s = _Begin(ID_RemoveGroupAdmin);
		s.Write(_Str(szCreaterID));
		s.Write(_Str(szGroupID));
		s.Write(_Str(szTargetID));
		return s.GetBytes();
	}

	/**
	 * 转让群主
	 */
	public static byte[] GroupCreatorChange(String szGroupID, String szUserID, String szNewCreaterID)
	{
		InStream s = _Begin(ID_GroupCreatorChange);
		s.Write(_Str(szGroupID));
		s.Write(_Str(szUserID));
		s.Write(_Str(szNewCreaterID));
		return s.GetBytes();
	}

	/**
	 * 群消息免打扰
	 */
	public static byte[] SetGroupDisturbState(String szUserID, String szGroupID, int iState)
	{
		InStream s = _Begin(ID_SetGroupDisturbState);
		s.Write(_Str(szUserID));
		s.Write(_Str(szGroupID));
		s.Write(iState);
		return s.GetBytes();
	}

	/**
	 * 退群是否需审核
	 */
	public static byte[] SetGroupUserExitState(String szUserID, String szGroupID, String szState)
	{
		InStream s = _Begin(ID_SetGroupUserExitState);
		s.Write(_Str(szUserID));
		s.Write(_Str(szGroupID));
		s.Write(_Str(szState));
		return s.GetBytes();
	}

	/**
	 * 同意成员退群
	 */
	public static byte[] UserExitGroupOk(String szUserID, String szExitUserID, String szGroupID)
	{
		InStream s = _Begin(ID_UserExitGroupOk);
		s.Write(_Str(szUserID));
		s.Write(_Str(szExitUserID));
		s.Write(_Str(szGroupID));
		return s.GetBytes();
	}

	/**
	 * 取退群申请
	 */
	public static byte[] GetGroupUserExitRecord(String szUserID, String szGroupID, Method.TerminalType eTerminalType)
	{
		InStream s = _Begin(ID_GetGroupUserExitRecord);
		s.Write(_Str(szUserID));
		s.Write(_Str(szGroupID));
		Method.Enum_Write(s, eTerminalType);
		return s.GetBytes();
	}

	/**
	 * 取群成员信息
	 */
	public static byte[] UserGetGroupMemberInfo2(String szUserID, String szGroupID)
	{
		InStream s = _Begin(ID_UserGetGroupMemberInfo2);
		s.Write(_Str(szUserID));
		s.Write(_Str(szGroupID));
		return s.GetBytes();
	}

	/**
	 * 取自己在群里的角色
	 */
	public static byte[] MobileGetRoleInGroup(String szUserID, String szGroupID)
	{
		InStream s = _Begin(ID_MobileGetRoleInGroup);
		s.Write(_Str(szUserID));
		s.Write(_Str(szGroupID));
		return s.GetBytes();
	}

	/**
	 * 取群文件
	 */
	public static byte[] GetGroupFileRecord(String szUserID, String szGroupID)
	{
		InStream s = _Begin(ID_GetGroupFileRecord);
		s.Write(_Str(szUserID));
		s.Write(_Str(szGroupID));
		return s.GetBytes();
	}

	/**
	 * 取群公告
	 */
	public static byte[] GetNoticeMessageByGroupID(String szUserID, String szGroupID, int iIndex)
	{
		InStream s = _Begin(ID_GetNoticeMessageByGroupID);
		s.Write(_Str(szUserID));
		s.Write(_Str(szGroupID));
		s.Write(iIndex);
		return s.GetBytes();
	}

	/**
	 * 取会议列表
	 */
	public static byte[] MeetingDataList(String szUserID)
	{
		InStream s = _Begin(ID_MeetingDataList);
		s.Write(_Str(szUserID));
		return s.GetBytes();
	}

	/**
	 * 取会议列表（多终端）
	 */
	public static byte[] MeetingDataList_Muti(String szUserID, Method.TerminalType eTerminalType)
	{
		InStream s = _Begin(ID_MeetingDataList_Muti);
		s.Write(_Str(szUserID));
		Method.Enum_Write(s, eTerminalType);
		return s.GetBytes();
	}

	/**
	 * 建会议
	 */
	public static byte[] CreateMeeting(String szUserID, String szMeetingTitle, Method.StrList vMemberList, String szStartTime)
	{
		InStream s = _Begin(ID_CreateMeeting);
		s.Write(_Str(szUserID));
		s.Write(_Str(szMeetingTitle));
		Method.StrList_Write(s, vMemberList);
		s.Write(_Str(szStartTime));
		return s.GetBytes();
	}

	/**
	 * 加会议成员
	 */
	public static byte[] AddMeetingMember(String szUserID, String szMeetingID, Method.StrList vMemberList)
	{
		InStream s = _Begin(ID_AddMeetingMember);
		s.Write(_Str(szUserID));
		s.Write(_Str(szMeetingID));
		Method.StrList_Write(s, vMemberList);
		return s.GetBytes();
	}

	/**
	 * 删会议成员
	 */
	public static byte[] DelMeetingMember(String szUserID, String szMeetingID, Method.StrList vMemberList)
	{
		InStream s = _Begin(ID_DelMeetingMember);
		s.Write(_Str(szUserID));
		s.Write(_Str(szMeetingID));
		Method.StrList_Write(s, vMemberList);
		return s.GetBytes();
	}

	/**
	 * 结束会议
	 */
	public static byte[] EndMeeting(String szUserID, String szMeetingID, String szComment)
	{
		InStream s = _Begin(ID_EndMeeting);
		s.Write(_Str(szUserID));
		s.Write(_Str(szMeetingID));
		s.Write(_Str(szComment));
		return s.GetBytes();
	}

	/**
	 * 解散会议
	 */
	public static byte[] DismissMeeting(String szCreaterID, String szMeetingID)
	{
		InStream s = _Begin(ID_DismissMeeting);
		s.Write(_Str(szCreaterID));
		s.Write(_Str(szMeetingID));
		return s.GetBytes();
	}

	/**
	 * 取会议详情
	 */
	public static byte[] GetMeetingDetailInfo(String szUserID, String szMeetingID)
	{
		InStream s = _Begin(ID_GetMeetingDetailInfo);
		s.Write(_Str(szUserID));
		s.Write(_Str(szMeetingID));
		return s.GetBytes();
	}

	/**
	 * 会议文件上传完成
	 */
	public static byte[] UpFileFinishInMeet(String szUserID, String szMeetingID, Method.AttachFile vFile)
	{
		InStream s = _Begin(ID_UpFileFinishInMeet);
		s.Write(_Str(szUserID));
		s.Write(_Str(szMeetingID));
		Method.AttachFile_Write(s, vFile);
		return s.GetBytes();
	}

	/**
	 * 删会议文件
	 */
	public static byte[] DelFileInMeet(String szUserID, String szMeetingID, String szFileID)
	{
		InStream s = _Begin(ID_DelFileInMeet);
		s.Write(_Str(szUserID));
		s.Write(_Str(szMeetingID));
		s.Write(_Str(szFileID));
		return s.GetBytes();
	}

	/**
	 * 取系统通知
	 */
	public static byte[] GetSystemNotifyMsg2(String szUserID, long ulLastTime, int iCount)
	{
		InStream s = _Begin(ID_GetSystemNotifyMsg2);
		s.Write(_Str(szUserID));
		s.Write(ulLastTime);
		s.Write(iCount);
		return s.GetBytes();
	}

	/**
	 * 系统通知已读
	 */
	public static byte[] SetSystemNoticeHasOpen(String szMsgID, String szUserID, String szItemID, int iType)
	{
		InStream s = _Begin(ID_SetSystemNoticeHasOpen);
		s.Write(_Str(szMsgID));
		s.Write(_Str(szUserID));
		s.Write(_Str(szItemID));
		s.Write(iType);
		return s.GetBytes();
	}

	/**
	 * 删系统通知
	 */
	public static byte[] DeleteSystemNotifyMsg(String szUserID, String szMsgID)
	{
		InStream s = _Begin(ID_DeleteSystemNotifyMsg);
		s.Write(_Str(szUserID));
		s.Write(_Str(szMsgID));
		return s.GetBytes();
	}

	/**
	 * 清空系统通知
	 */
	public static byte[] CleanSystemNotifyMsg(String szUserID)
	{
		InStream s = _Begin(ID_CleanSystemNotifyMsg);
		s.Write(_Str(szUserID));
		return s.GetBytes();
	}

	/**
	 * 取关注消息
	 */
	public static byte[] GetFollowMsg(String szUserID, long ulLastTime, int iCount)
	{
		InStream s = _Begin(ID_GetFollowMsg);
		s.Write(_Str(szUserID));
		s.Write(ulLastTime);
		s.Write(iCount);
		return s.GetBytes();
	}

	/**
	 * 取红包余额
	 */
	public static byte[] GetUserPacket(String szUserID)
	{
		InStream s = _Begin(ID_GetUserPacket);
		s.Write(_Str(szUserID));
		return s.GetBytes();
	}

	/**
	 * 发红包
	 */
	public static byte[] SendRedPacket(Method.ChatType eChatType, String szUserID, String szTargetID, String szTargetName, String szUserName, int iMoney, int iCount, String szText)
	{
		InStream s = _Begin(ID_SendRedPacket);
		Method.Enum_Write(s, eChatType);
		s.Write(_Str(szUserID));
		s.Write(_Str(szTargetID));
		s.Write(_Str(szTargetName));
		s.Write(_Str(szUserName));
		s.Write(iMoney);
		s.Write(iCount);
		s.Write(_Str(szText));
		return s.GetBytes();
	}

	/**
	 * 抢红包
	 */
	public static byte[] RobRedPacket(String szUserID, String szUserName, String szTargetID, String szTargetName, String szPacketID)
	{
		InStream s = _Begin(ID_RobRedPacket);
		s.Write(_Str(szUserID));
		s.Write(_Str(szUserName));
		s.Write(_Str(szTargetID));
		s.Write(_Str(szTargetName));
		s.Write(_Str(szPacketID));
		return s.GetBytes();
	}

	/**
	 * 取红包详情
	 */
	public static byte[] GetPacketDetailInfo(String szUserID, String szPacketID, String szPacketName)
	{
		InStream s = _Begin(ID_GetPacketDetailInfo);
		s.Write(_Str(szUserID));
		s.Write(_Str(szPacketID));
		s.Write(_Str(szPacketName));
		return s.GetBytes();
	}

	/**
	 * 取消息提醒设置列表
	 */
	public static byte[] GetUserSendStatusList(String szUserID)
	{
		InStream s = _Begin(ID_GetUserSendStatusList);
		s.Write(_Str(szUserID));
		return s.GetBytes();
	}

	/**
	 * 设置对某人的消息提醒
	 */
	public static byte[] NotifyUserSendStatus(String szUserID, String szTargetID, boolean bState)
	{
		InStream s = _Begin(ID_NotifyUserSendStatus);
		s.Write(_Str(szUserID));
		s.Write(_Str(szTargetID));
		s.Write(bState);
		return s.GetBytes();
	}

	/**
	 * 取签到记录
	 */
	public static byte[] GetUserSignedMsg(String szUserID, String szTargetID, String szDate)
	{
		InStream s = _Begin(ID_GetUserSignedMsg);
		s.Write(_Str(szUserID));
		s.Write(_Str(szTargetID));
		s.Write(_Str(szDate));
		return s.GetBytes();
	}

	/**
	 * 发起音视频
	 */
	public static byte[] RequestAV(String szUserID, String szTargetID, int iAVType)
	{
		InStream s = _Begin(ID_RequestAV);
		s.Write(_Str(szUserID));
		s.Write(_Str(szTargetID));
		s.Write(iAVType);
		return s.GetBytes();
	}

	/**
	 * 删除群公告
	 */
	public static byte[] DelNoticeMessageByNoticeID(String szUserID, String szGroupID, String szNoticeID)
	{
		InStream s = _Begin(ID_DelNoticeMessageByNoticeID);
		s.Write(_Str(szUserID));
		s.Write(_Str(szGroupID));
		s.Write(_Str(szNoticeID));
		return s.GetBytes();
	}

	/**
	 * 取推送项目列表
	 */
	public static byte[] GetPushProjectList(String szUserID)
	{
		InStream s = _Begin(ID_GetPushProjectList);
		s.Write(_Str(szUserID));
		return s.GetBytes();
	}

	/**
	 * 打开或关闭某个推送项目
	 */
	public static byte[] SetPushProjectState(String szUserID, String szPushProjectID, int iState, Method.TerminalType eTerminalType)
	{
		InStream s = _Begin(ID_SetPushProjectState);
		s.Write(_Str(szUserID));
		s.Write(_Str(szPushProjectID));
		s.Write(iState);
		Method.Enum_Write(s, eTerminalType);
		return s.GetBytes();
	}

}
