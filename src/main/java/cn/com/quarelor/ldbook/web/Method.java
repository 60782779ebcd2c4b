package cn.com.quarelor.ldbook.web;

import java.util.ArrayList;

/**
 * IM 协议的数据结构：枚举、结构体和列表，以及 ReceiveCallback 用来读取它们的 _Read 方法、
 * SendRequest 用来写入它们的 _Write 方法。<br>
 * 编码规则：枚举写成4字节序号；结构体按字段声明顺序依次写入；列表先写4字节元素个数再逐个写元素；
 * 字符串、整数的写法见 InStream / OutStream。
 */
public class Method
{
	/**
	 * 会话类型
	 */
	public enum ChatType
	{
		User_Chat, Group_Chat, Meet_Chat, SystemNotify_Chat, Follow_Chat
	}
	public static ChatType ChatType_Read(OutStream s)
	{
		return _Enum(ChatType.values(), s.ReadInt());
	}
	/**
	 * 消息类型
	 */
	public enum MessageType
	{
		MessageType_Text, MessageType_Image, MessageType_Face, MessageType_Sound, MessageType_Mixed, MessageType_File, MessageType_NoticeText, MessageType_NoticeMixed, MessageType_MicroVideo, MessageType_Tip, MessageType_NoticeFile, MessageType_ThirdText, MessageType_Merger, MessageType_Signed, MessageType_Article, MessageType_Packet, MessageType_PacketTip
	}
	public static MessageType MessageType_Read(OutStream s)
	{
		return _Enum(MessageType.values(), s.ReadInt());
	}
	/**
	 * 终端类型
	 */
	public enum TerminalType
	{
		TerminalType_PC, TerminalType_Android, TerminalType_Iphone
	}
	public static TerminalType TerminalType_Read(OutStream s)
	{
		return _Enum(TerminalType.values(), s.ReadInt());
	}
	/**
	 * 群内角色
	 */
	public enum GroupRole
	{
		Creater, Admin, Member
	}
	public static GroupRole GroupRole_Read(OutStream s)
	{
		return _Enum(GroupRole.values(), s.ReadInt());
	}
	/**
	 * 会议状态
	 */
	public enum MeetingState
	{
		Meeting_Doing, Meeting_End
	}
	public static MeetingState MeetingState_Read(OutStream s)
	{
		return _Enum(MeetingState.values(), s.ReadInt());
	}
	/**
	 * 用户状态
	 */
	public enum UserState
	{
		UserState_Online, UserState_Offline
	}
	public static UserState UserState_Read(OutStream s)
	{
		return _Enum(UserState.values(), s.ReadInt());
	}
	/**
	 * ICE连接状态
	 */
	public enum ICEState
	{
		ICEState_Connecting, ICEState_Connected, ICEState_Failed
	}
	public static ICEState ICEState_Read(OutStream s)
	{
		return _Enum(ICEState.values(), s.ReadInt());
	}
	/**
	 * 按序号取枚举值；未知序号取第一个值，保证后面的字段仍按位置读取。
	 */
	private static <T> T _Enum(T[] values, int ordinal)
	{
		if (ordinal < 0 || ordinal >= values.length)
		{
			return values[0];
		}
		return values[ordinal];
	}

	/**
	 * 写枚举序号，null 写作 0。
	 */
	public static void Enum_Write(InStream s, Enum<?> e)
	{
		s.Write(e == null ? 0 : e.ordinal());
	}

	/**
	 * 字符串列表
	 */
	public static class StrList extends ArrayList<String>
	{
	}

	public static void StrList_Read(OutStream s, StrList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			v.add(s.ReadString());
		}
	}

	public static void StrList_Write(InStream s, StrList v)
	{
		if (v == null)
		{
			s.Write(0);
			return;
		}
		s.Write(v.size());
		for (String item : v)
		{
			s.Write(item == null ? "" : item);
		}
	}
	/**
	 * 字体信息
	 */
	public static class FontInfo
	{
		public String szFontType;
		public byte fontSize;
		public int fontColor;
	}

	public static void FontInfo_Read(OutStream s, FontInfo v)
	{
		v.szFontType = s.ReadString();
		v.fontSize = s.ReadByte();
		v.fontColor = s.ReadInt();
	}

	public static void FontInfo_Write(InStream s, FontInfo v)
	{
		if (v == null)
		{
			v = new FontInfo();
		}
		s.Write(v.szFontType == null ? "" : v.szFontType);
		s.Write(v.fontSize);
		s.Write(v.fontColor);
	}

	/**
	 * 在线用户及其终端
	 */
	public static class UserLogInfo
	{
		public String szUserID;
		public TerminalType eTerminalType;
		public long ulLoginTime;
	}

	public static void UserLogInfo_Read(OutStream s, UserLogInfo v)
	{
		v.szUserID = s.ReadString();
		v.eTerminalType = TerminalType_Read(s);
		v.ulLoginTime = s.ReadLong();
	}

	/**
	 * 单聊消息
	 */
	public static class UserMsgInfo2
	{
		public String szMsgID;
		public String szSrcUserID;
		public String szDstUserID;
		public MessageType typeMsg;
		public long ulMsgTime;
		public String szText;
		public FontInfo vFontInfo = new FontInfo();
	}

	public static void UserMsgInfo2_Read(OutStream s, UserMsgInfo2 v)
	{
		v.szMsgID = s.ReadString();
		v.szSrcUserID = s.ReadString();
		v.szDstUserID = s.ReadString();
		v.typeMsg = MessageType_Read(s);
		v.ulMsgTime = s.ReadLong();
		v.szText = s.ReadString();
		v.vFontInfo = new FontInfo();
		FontInfo_Read(s, v.vFontInfo);
	}

	/**
	 * 带发送者名字的单聊消息
	 */
	public static class UserMsgInfo3
	{
		public String szMsgID;
		public String szSrcUserID;
		public String szSrcUserName;
		public String szDstUserID;
		public MessageType typeMsg;
		public long ulMsgTime;
		public String szText;
	}

	public static void UserMsgInfo3_Read(OutStream s, UserMsgInfo3 v)
	{
		v.szMsgID = s.ReadString();
		v.szSrcUserID = s.ReadString();
		v.szSrcUserName = s.ReadString();
		v.szDstUserID = s.ReadString();
		v.typeMsg = MessageType_Read(s);
		v.ulMsgTime = s.ReadLong();
		v.szText = s.ReadString();
	}

	/**
	 * 群（会议）消息
	 */
	public static class GroupMsgInfo4
	{
		public String szMsgID;
		public String szSrcUserID;
		public String szDstGroupID;
		public MessageType typeMsg;
		public long ulMsgTime;
		public String szText;
		public FontInfo vFontInfo = new FontInfo();
	}

	public static void GroupMsgInfo4_Read(OutStream s, GroupMsgInfo4 v)
	{
		v.szMsgID = s.ReadString();
		v.szSrcUserID = s.ReadString();
		v.szDstGroupID = s.ReadString();
		v.typeMsg = MessageType_Read(s);
		v.ulMsgTime = s.ReadLong();
		v.szText = s.ReadString();
		v.vFontInfo = new FontInfo();
		FontInfo_Read(s, v.vFontInfo);
	}

	/**
	 * 带发送者名字的群消息
	 */
	public static class GroupMsgInfo5
	{
		public String szMsgID;
		public String szSrcUserID;
		public String szSrcUserName;
		public String szDstGroupID;
		public MessageType typeMsg;
		public long ulMsgTime;
		public String szText;
	}

	public static void GroupMsgInfo5_Read(OutStream s, GroupMsgInfo5 v)
	{
		v.szMsgID = s.ReadString();
		v.szSrcUserID = s.ReadString();
		v.szSrcUserName = s.ReadString();
		v.szDstGroupID = s.ReadString();
		v.typeMsg = MessageType_Read(s);
		v.ulMsgTime = s.ReadLong();
		v.szText = s.ReadString();
	}

	/**
	 * 发给自己其他终端的消息
	 */
	public static class UserDeviceMsgInfo
	{
		public String szMsgID;
		public String szSrcUserID;
		public TerminalType eTerminalType;
		public MessageType typeMsg;
		public long ulMsgTime;
		public String szText;
	}

	public static void UserDeviceMsgInfo_Read(OutStream s, UserDeviceMsgInfo v)
	{
		v.szMsgID = s.ReadString();
		v.szSrcUserID = s.ReadString();
		v.eTerminalType = TerminalType_Read(s);
		v.typeMsg = MessageType_Read(s);
		v.ulMsgTime = s.ReadLong();
		v.szText = s.ReadString();
	}

	/**
	 * 用户在线时长
	 */
	public static class UserOnlineTimeInfo
	{
		public String szUserID;
		public long ulTime;
	}

	public static void UserOnlineTimeInfo_Read(OutStream s, UserOnlineTimeInfo v)
	{
		v.szUserID = s.ReadString();
		v.ulTime = s.ReadLong();
	}

	/**
	 * 最近会话
	 */
	public static class UserRecentChatInfo3
	{
		public String szSrcUserID;
		public String szDstUserID;
		public ChatType eChatType;
		public String szChatMsg;
		public long ulChatTime;
		public int iMsgCount;
		public boolean bHasCallMsg;
	}

	public static void UserRecentChatInfo3_Read(OutStream s, UserRecentChatInfo3 v)
	{
		v.szSrcUserID = s.ReadString();
		v.szDstUserID = s.ReadString();
		v.eChatType = ChatType_Read(s);
		v.szChatMsg = s.ReadString();
		v.ulChatTime = s.ReadLong();
		v.iMsgCount = s.ReadInt();
		v.bHasCallMsg = s.ReadBool();
	}

	/**
	 * 群信息
	 */
	public static class GroupInfo
	{
		public String szGroupID;
		public String szGroupName;
		public String szCreaterID;
		public String szGroupHeadPic;
		public String szGroupVersion;
		public int iGroupState;
		public int iGroupOfficial;
		public int iGroupDisturbState;
	}

	public static void GroupInfo_Read(OutStream s, GroupInfo v)
	{
		v.szGroupID = s.ReadString();
		v.szGroupName = s.ReadString();
		v.szCreaterID = s.ReadString();
		v.szGroupHeadPic = s.ReadString();
		v.szGroupVersion = s.ReadString();
		v.iGroupState = s.ReadInt();
		v.iGroupOfficial = s.ReadInt();
		v.iGroupDisturbState = s.ReadInt();
	}

	/**
	 * 带成员和管理员的群信息
	 */
	public static class GroupInfo2
	{
		public String szGroupID;
		public String szGroupName;
		public String szCreaterID;
		public String szGroupHeadPic;
		public String szGroupVersion;
		public int iGroupState;
		public int iGroupOfficial;
		public int iGroupDisturbState;
		public StrList szGroupUserList = new StrList();
		public StrList szAdminList = new StrList();
	}

	public static void GroupInfo2_Read(OutStream s, GroupInfo2 v)
	{
		v.szGroupID = s.ReadString();
		v.szGroupName = s.ReadString();
		v.szCreaterID = s.ReadString();
		v.szGroupHeadPic = s.ReadString();
		v.szGroupVersion = s.ReadString();
		v.iGroupState = s.ReadInt();
		v.iGroupOfficial = s.ReadInt();
		v.iGroupDisturbState = s.ReadInt();
		v.szGroupUserList = new StrList();
		StrList_Read(s, v.szGroupUserList);
		v.szAdminList = new StrList();
		StrList_Read(s, v.szAdminList);
	}

	/**
	 * 会议信息
	 */
	public static class MeetingInfo
	{
		public String szMeetingID;
		public String szMeetingTitle;
		public String szCreaterID;
		public long ulStartTime;
		public MeetingState eState;
		public StrList szMemberList = new StrList();
	}

	public static void MeetingInfo_Read(OutStream s, MeetingInfo v)
	{
		v.szMeetingID = s.ReadString();
		v.szMeetingTitle = s.ReadString();
		v.szCreaterID = s.ReadString();
		v.ulStartTime = s.ReadLong();
		v.eState = MeetingState_Read(s);
		v.szMemberList = new StrList();
		StrList_Read(s, v.szMemberList);
	}

	/**
	 * 会议文件
	 */
	public static class AttachFile
	{
		public String szFileID;
		public String szFileName;
		public String szDownPath;
		public String szUpUserID;
		public long ulFileSize;
		public long ulUpTime;
	}

	public static void AttachFile_Read(OutStream s, AttachFile v)
	{
		v.szFileID = s.ReadString();
		v.szFileName = s.ReadString();
		v.szDownPath = s.ReadString();
		v.szUpUserID = s.ReadString();
		v.ulFileSize = s.ReadLong();
		v.ulUpTime = s.ReadLong();
	}

	public static void AttachFile_Write(InStream s, AttachFile v)
	{
		if (v == null)
		{
			v = new AttachFile();
		}
		s.Write(v.szFileID == null ? "" : v.szFileID);
		s.Write(v.szFileName == null ? "" : v.szFileName);
		s.Write(v.szDownPath == null ? "" : v.szDownPath);
		s.Write(v.szUpUserID == null ? "" : v.szUpUserID);
		s.Write(v.ulFileSize);
		s.Write(v.ulUpTime);
	}

	/**
	 * 群文件
	 */
	public static class GroupFileInfo
	{
		public String szFileID;
		public String szGroupID;
		public String szUserID;
		public String szFileName;
		public String szFilePath;
		public long ulFileSize;
		public String szCreateTime;
	}

	public static void GroupFileInfo_Read(OutStream s, GroupFileInfo v)
	{
		v.szFileID = s.ReadString();
		v.szGroupID = s.ReadString();
		v.szUserID = s.ReadString();
		v.szFileName = s.ReadString();
		v.szFilePath = s.ReadString();
		v.ulFileSize = s.ReadLong();
		v.szCreateTime = s.ReadString();
	}

	/**
	 * 退群申请记录
	 */
	public static class GroupUserExitRecord
	{
		public String szUserID;
		public String ulTime;
	}

	public static void GroupUserExitRecord_Read(OutStream s, GroupUserExitRecord v)
	{
		v.szUserID = s.ReadString();
		v.ulTime = s.ReadString();
	}

	/**
	 * 群公告
	 */
	public static class NoticeMsgInfo
	{
		public String szNoticeID;
		public String szSrcUserID;
		public String szTitle;
		public String szText;
		public String szImgUrl;
		public String szMsgTime;
	}

	public static void NoticeMsgInfo_Read(OutStream s, NoticeMsgInfo v)
	{
		v.szNoticeID = s.ReadString();
		v.szSrcUserID = s.ReadString();
		v.szTitle = s.ReadString();
		v.szText = s.ReadString();
		v.szImgUrl = s.ReadString();
		v.szMsgTime = s.ReadString();
	}

	/**
	 * 系统通知（关注消息同样格式）
	 */
	public static class SystemNotifyMsgInfo
	{
		public String szMsgID;
		public String szSrcUserID;
		public String szSrcUserName;
		public String szDstUserID;
		public String szMsgContent;
		public long ulTime;
	}

	public static void SystemNotifyMsgInfo_Read(OutStream s, SystemNotifyMsgInfo v)
	{
		v.szMsgID = s.ReadString();
		v.szSrcUserID = s.ReadString();
		v.szSrcUserName = s.ReadString();
		v.szDstUserID = s.ReadString();
		v.szMsgContent = s.ReadString();
		v.ulTime = s.ReadLong();
	}

	/**
	 * 带已读状态的系统通知
	 */
	public static class SystemNotifyMsgInfo2
	{
		public String szMsgID;
		public String szSrcUserID;
		public String szSrcUserName;
		public String szDstUserID;
		public String szMsgContent;
		public long ulTime;
		public int iReadState;
	}

	public static void SystemNotifyMsgInfo2_Read(OutStream s, SystemNotifyMsgInfo2 v)
	{
		v.szMsgID = s.ReadString();
		v.szSrcUserID = s.ReadString();
		v.szSrcUserName = s.ReadString();
		v.szDstUserID = s.ReadString();
		v.szMsgContent = s.ReadString();
		v.ulTime = s.ReadLong();
		v.iReadState = s.ReadInt();
	}

	/**
	 * 红包领取明细
	 */
	public static class PacketDetailInfo
	{
		public String szUserID;
		public String szUserName;
		public int iMoney;
		public long ulTime;
	}

	public static void PacketDetailInfo_Read(OutStream s, PacketDetailInfo v)
	{
		v.szUserID = s.ReadString();
		v.szUserName = s.ReadString();
		v.iMoney = s.ReadInt();
		v.ulTime = s.ReadLong();
	}

	/**
	 * 推送项目
	 */
	public static class PushProjectInfo
	{
		public String szPushProjectID;
		public String szPushProjectName;
		public int iState;
	}

	public static void PushProjectInfo_Read(OutStream s, PushProjectInfo v)
	{
		v.szPushProjectID = s.ReadString();
		v.szPushProjectName = s.ReadString();
		v.iState = s.ReadInt();
	}

	public static class AttachFileList extends ArrayList<AttachFile>
	{
	}

	public static void AttachFileList_Read(OutStream s, AttachFileList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			AttachFile item = new AttachFile();
			AttachFile_Read(s, item);
			v.add(item);
		}
	}

	public static class FollowMsgInfoList extends ArrayList<SystemNotifyMsgInfo>
	{
	}

	public static void FollowMsgInfoList_Read(OutStream s, FollowMsgInfoList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			SystemNotifyMsgInfo item = new SystemNotifyMsgInfo();
			SystemNotifyMsgInfo_Read(s, item);
			v.add(item);
		}
	}

	public static class GroupFileInfoList extends ArrayList<GroupFileInfo>
	{
	}

	public static void GroupFileInfoList_Read(OutStream s, GroupFileInfoList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			GroupFileInfo item = new GroupFileInfo();
			GroupFileInfo_Read(s, item);
			v.add(item);
		}
	}

	public static class GroupInfoList extends ArrayList<GroupInfo>
	{
	}

	public static void GroupInfoList_Read(OutStream s, GroupInfoList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			GroupInfo item = new GroupInfo();
			GroupInfo_Read(s, item);
			v.add(item);
		}
	}

	public static class GroupInfoList2 extends ArrayList<GroupInfo2>
	{
	}

	public static void GroupInfoList2_Read(OutStream s, GroupInfoList2 v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			GroupInfo2 item = new GroupInfo2();
			GroupInfo2_Read(s, item);
			v.add(item);
		}
	}

	public static class GroupInfoList3 extends ArrayList<GroupInfo2>
	{
	}

	public static void GroupInfoList3_Read(OutStream s, GroupInfoList3 v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			GroupInfo2 item = new GroupInfo2();
			GroupInfo2_Read(s, item);
			v.add(item);
		}
	}

	public static class GroupInfoList_Kubo extends ArrayList<GroupInfo2>
	{
	}

	public static void GroupInfoList_Kubo_Read(OutStream s, GroupInfoList_Kubo v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			GroupInfo2 item = new GroupInfo2();
			GroupInfo2_Read(s, item);
			v.add(item);
		}
	}

	public static class GroupMsgInfoList extends ArrayList<GroupMsgInfo4>
	{
	}

	public static void GroupMsgInfoList_Read(OutStream s, GroupMsgInfoList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			GroupMsgInfo4 item = new GroupMsgInfo4();
			GroupMsgInfo4_Read(s, item);
			v.add(item);
		}
	}

	public static class GroupMsgInfoList2 extends ArrayList<GroupMsgInfo4>
	{
	}

	public static void GroupMsgInfoList2_Read(OutStream s, GroupMsgInfoList2 v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			GroupMsgInfo4 item = new GroupMsgInfo4();
			GroupMsgInfo4_Read(s, item);
			v.add(item);
		}
	}

	public static class GroupMsgInfoList4 extends ArrayList<GroupMsgInfo4>
	{
	}

	public static void GroupMsgInfoList4_Read(OutStream s, GroupMsgInfoList4 v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			GroupMsgInfo4 item = new GroupMsgInfo4();
			GroupMsgInfo4_Read(s, item);
			v.add(item);
		}
	}

	public static class GroupMsgInfoList5 extends ArrayList<GroupMsgInfo5>
	{
	}

	public static void GroupMsgInfoList5_Read(OutStream s, GroupMsgInfoList5 v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			GroupMsgInfo5 item = new GroupMsgInfo5();
			GroupMsgInfo5_Read(s, item);
			v.add(item);
		}
	}

	public static class GroupOffLineMsgInfoList extends ArrayList<GroupMsgInfo4>
	{
	}

	public static void GroupOffLineMsgInfoList_Read(OutStream s, GroupOffLineMsgInfoList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			GroupMsgInfo4 item = new GroupMsgInfo4();
			GroupMsgInfo4_Read(s, item);
			v.add(item);
		}
	}

	public static class GroupUserExitRecordList extends ArrayList<GroupUserExitRecord>
	{
	}

	public static void GroupUserExitRecordList_Read(OutStream s, GroupUserExitRecordList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			GroupUserExitRecord item = new GroupUserExitRecord();
			GroupUserExitRecord_Read(s, item);
			v.add(item);
		}
	}

	public static class MeetingInfoList extends ArrayList<MeetingInfo>
	{
	}

	public static void MeetingInfoList_Read(OutStream s, MeetingInfoList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			MeetingInfo item = new MeetingInfo();
			MeetingInfo_Read(s, item);
			v.add(item);
		}
	}

	public static class NoticeMsgInfoList extends ArrayList<NoticeMsgInfo>
	{
	}

	public static void NoticeMsgInfoList_Read(OutStream s, NoticeMsgInfoList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			NoticeMsgInfo item = new NoticeMsgInfo();
			NoticeMsgInfo_Read(s, item);
			v.add(item);
		}
	}

	public static class PacketDetailList extends ArrayList<PacketDetailInfo>
	{
	}

	public static void PacketDetailList_Read(OutStream s, PacketDetailList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			PacketDetailInfo item = new PacketDetailInfo();
			PacketDetailInfo_Read(s, item);
			v.add(item);
		}
	}

	public static class PushProjectInfoList extends ArrayList<PushProjectInfo>
	{
	}

	public static void PushProjectInfoList_Read(OutStream s, PushProjectInfoList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			PushProjectInfo item = new PushProjectInfo();
			PushProjectInfo_Read(s, item);
			v.add(item);
		}
	}

	public static class SystemNotifyMsgList extends ArrayList<SystemNotifyMsgInfo>
	{
	}

	public static void SystemNotifyMsgList_Read(OutStream s, SystemNotifyMsgList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			SystemNotifyMsgInfo item = new SystemNotifyMsgInfo();
			SystemNotifyMsgInfo_Read(s, item);
			v.add(item);
		}
	}

	public static class SystemNotifyMsgList2 extends ArrayList<SystemNotifyMsgInfo2>
	{
	}

	public static void SystemNotifyMsgList2_Read(OutStream s, SystemNotifyMsgList2 v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			SystemNotifyMsgInfo2 item = new SystemNotifyMsgInfo2();
			SystemNotifyMsgInfo2_Read(s, item);
			v.add(item);
		}
	}

	public static class UserDeviceMsgList extends ArrayList<UserDeviceMsgInfo>
	{
	}

	public static void UserDeviceMsgList_Read(OutStream s, UserDeviceMsgList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			UserDeviceMsgInfo item = new UserDeviceMsgInfo();
			UserDeviceMsgInfo_Read(s, item);
			v.add(item);
		}
	}

	public static class UserLogInfoList extends ArrayList<UserLogInfo>
	{
	}

	public static void UserLogInfoList_Read(OutStream s, UserLogInfoList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			UserLogInfo item = new UserLogInfo();
			UserLogInfo_Read(s, item);
			v.add(item);
		}
	}

	public static class UserLogInfo2List extends ArrayList<UserLogInfo>
	{
	}

	public static void UserLogInfo2List_Read(OutStream s, UserLogInfo2List v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			UserLogInfo item = new UserLogInfo();
			UserLogInfo_Read(s, item);
			v.add(item);
		}
	}

	public static class UserLogInfo3List extends ArrayList<UserLogInfo>
	{
	}

	public static void UserLogInfo3List_Read(OutStream s, UserLogInfo3List v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			UserLogInfo item = new UserLogInfo();
			UserLogInfo_Read(s, item);
			v.add(item);
		}
	}

	public static class UserMsgInfoList extends ArrayList<UserMsgInfo2>
	{
	}

	public static void UserMsgInfoList_Read(OutStream s, UserMsgInfoList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			UserMsgInfo2 item = new UserMsgInfo2();
			UserMsgInfo2_Read(s, item);
			v.add(item);
		}
	}

	public static class UserMsgInfoList2 extends ArrayList<UserMsgInfo2>
	{
	}

	public static void UserMsgInfoList2_Read(OutStream s, UserMsgInfoList2 v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			UserMsgInfo2 item = new UserMsgInfo2();
			UserMsgInfo2_Read(s, item);
			v.add(item);
		}
	}

	public static class UserMsgInfoList3 extends ArrayList<UserMsgInfo3>
	{
	}

	public static void UserMsgInfoList3_Read(OutStream s, UserMsgInfoList3 v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			UserMsgInfo3 item = new UserMsgInfo3();
			UserMsgInfo3_Read(s, item);
			v.add(item);
		}
	}

	public static class UserOffLineMsgInfoList extends ArrayList<UserMsgInfo2>
	{
	}

	public static void UserOffLineMsgInfoList_Read(OutStream s, UserOffLineMsgInfoList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			UserMsgInfo2 item = new UserMsgInfo2();
			UserMsgInfo2_Read(s, item);
			v.add(item);
		}
	}

	public static class UserOnlineTimeInfoList extends ArrayList<UserOnlineTimeInfo>
	{
	}

	public static void UserOnlineTimeInfoList_Read(OutStream s, UserOnlineTimeInfoList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			UserOnlineTimeInfo item = new UserOnlineTimeInfo();
			UserOnlineTimeInfo_Read(s, item);
			v.add(item);
		}
	}

	public static class UserRecentChatInfoList extends ArrayList<UserRecentChatInfo3>
	{
	}

	public static void UserRecentChatInfoList_Read(OutStream s, UserRecentChatInfoList v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			UserRecentChatInfo3 item = new UserRecentChatInfo3();
			UserRecentChatInfo3_Read(s, item);
			v.add(item);
		}
	}

	public static class UserRecentChatInfoList2 extends ArrayList<UserRecentChatInfo3>
	{
	}

	public static void UserRecentChatInfoList2_Read(OutStream s, UserRecentChatInfoList2 v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			UserRecentChatInfo3 item = new UserRecentChatInfo3();
			UserRecentChatInfo3_Read(s, item);
			v.add(item);
		}
	}

	public static class UserRecentChatInfoList3 extends ArrayList<UserRecentChatInfo3>
	{
	}

	public static void UserRecentChatInfoList3_Read(OutStream s, UserRecentChatInfoList3 v)
	{
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			UserRecentChatInfo3 item = new UserRecentChatInfo3();
			UserRecentChatInfo3_Read(s, item);
			v.add(item);
		}
	}

}
