/*
 * Defines the protocol's value types and serializes them by reflection. _Fields gives each struct
 * class's public field names in wire order. Value_Write chooses an encoding from a value's runtime
 * type and recurses into lists and structs. _Value chooses one from a field's declared type and
 * recurses through _Read and _List, so declared types on the read side must line up with runtime
 * types on the write side. The public *_Read helpers fill a caller-supplied instance or list and
 * leave the OutStream just past the last byte they consumed.
 */
package cn.com.quarelor.ldbook.web;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IM 协议的数据结构：枚举、结构体和列表，以及 ReceiveCallback 用来读取它们的 _Read 方法、
 * SendRequest 用来按类型写字段的 Value_Write。<br>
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
		/**
		 * Enums travel as ordinals, so constants may only be appended; inserting one shifts the
		 * meaning of every later number.
		 */
		User_Chat, Group_Chat, Meet_Chat, SystemNotify_Chat, Follow_Chat
	}
	public static ChatType ChatType_Read(OutStream s)
	{
		// Consumes 4 bytes; an ordinal outside 0..4 becomes User_Chat through _Enum.
		return _Enum(ChatType.values(), s.ReadInt());
	}
	/**
	 * 消息类型
	 */
	public enum MessageType
	{
		/**
		 * For example, MessageType_Tip is 9 and MessageType_PacketTip is 16; a constant added
		 * before MessageType_Tip would change what 9 decodes to.
		 */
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
		/**
		 * TerminalType_Android is ordinal 1, the value connect sends at login.
		 */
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
		// For example, TerminalType with ordinal 3 or -1 returns TerminalType_PC. The 4 bytes were
		// already consumed, so later fields stay aligned.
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
		// A null enum and the first constant both write 0 and cannot be told apart when read back.
		s.Write(e == null ? 0 : e.ordinal());
	}

	/**
	 * 结构体各字段在线上的顺序（即声明顺序；Android 上反射给出的字段顺序不一定是声明顺序，所以写在这里）。
	 */
	private static final Map<Class<?>, String[]> _Fields = new HashMap<Class<?>, String[]>();

	/**
	 * Every class that Value_Write or _Read treats as a struct must be listed here. A public field
	 * left out of its array is never sent or read. A name with no public field of that name throws
	 * NoSuchFieldException, which is wrapped in IllegalStateException on first use. An unlisted
	 * class makes the lookup null, and the for loop then throws NullPointerException.
	 */
	static
	{
		_Fields.put(FontInfo.class, new String[] { "szFontType", "fontSize", "fontColor" });
		_Fields.put(UserLogInfo.class, new String[] { "szUserID", "eTerminalType", "ulLoginTime" });
		// vFontInfo is a nested struct: its three FontInfo fields are written or read in place at
		// this position, with no count or length before them.
		_Fields.put(UserMsgInfo2.class, new String[] { "szMsgID", "szSrcUserID", "szDstUserID", "typeMsg", "ulMsgTime", "szText", "vFontInfo" });
		_Fields.put(UserMsgInfo3.class, new String[] { "szMsgID", "szSrcUserID", "szSrcUserName", "szDstUserID", "typeMsg", "ulMsgTime", "szText" });
		_Fields.put(GroupMsgInfo4.class, new String[] { "szMsgID", "szSrcUserID", "szDstGroupID", "typeMsg", "ulMsgTime", "szText", "vFontInfo" });
		_Fields.put(GroupMsgInfo5.class, new String[] { "szMsgID", "szSrcUserID", "szSrcUserName", "szDstGroupID", "typeMsg", "ulMsgTime", "szText" });
		_Fields.put(UserDeviceMsgInfo.class, new String[] { "szMsgID", "szSrcUserID", "eTerminalType", "typeMsg", "ulMsgTime", "szText" });
		_Fields.put(UserOnlineTimeInfo.class, new String[] { "szUserID", "ulTime" });
		_Fields.put(UserRecentChatInfo3.class, new String[] { "szSrcUserID", "szDstUserID", "eChatType", "szChatMsg", "ulChatTime", "iMsgCount", "bHasCallMsg" });
		_Fields.put(GroupInfo.class, new String[] { "szGroupID", "szGroupName", "szCreaterID", "szGroupHeadPic", "szGroupVersion", "iGroupState", "iGroupOfficial", "iGroupDisturbState" });
		// The two StrList fields end the record, each as a count followed by that many strings.
		_Fields.put(GroupInfo2.class, new String[] { "szGroupID", "szGroupName", "szCreaterID", "szGroupHeadPic", "szGroupVersion", "iGroupState", "iGroupOfficial", "iGroupDisturbState", "szGroupUserList", "szAdminList" });
		_Fields.put(MeetingInfo.class, new String[] { "szMeetingID", "szMeetingTitle", "szCreaterID", "ulStartTime", "eState", "szMemberList" });
		_Fields.put(AttachFile.class, new String[] { "szFileID", "szFileName", "szDownPath", "szUpUserID", "ulFileSize", "ulUpTime" });
		_Fields.put(GroupFileInfo.class, new String[] { "szFileID", "szGroupID", "szUserID", "szFileName", "szFilePath", "ulFileSize", "szCreateTime" });
		// GroupUserExitRecord.ulTime is declared String, so it is read as a length-prefixed
		// string, not as an 8-byte number.
		_Fields.put(GroupUserExitRecord.class, new String[] { "szUserID", "ulTime" });
		_Fields.put(NoticeMsgInfo.class, new String[] { "szNoticeID", "szSrcUserID", "szTitle", "szText", "szImgUrl", "szMsgTime" });
		_Fields.put(SystemNotifyMsgInfo.class, new String[] { "szMsgID", "szSrcUserID", "szSrcUserName", "szDstUserID", "szMsgContent", "ulTime" });
		_Fields.put(SystemNotifyMsgInfo2.class, new String[] { "szMsgID", "szSrcUserID", "szSrcUserName", "szDstUserID", "szMsgContent", "ulTime", "iReadState" });
		_Fields.put(PacketDetailInfo.class, new String[] { "szUserID", "szUserName", "iMoney", "ulTime" });
		_Fields.put(PushProjectInfo.class, new String[] { "szPushProjectID", "szPushProjectName", "iState" });
	}

	/**
	 * 按值的类型写一个字段：字符串、int、long、byte、boolean、枚举（序号）、列表（个数和各元素）、结构体（各字段）。
	 * null 写作4字节的0，和空串、序号0、空列表的写法相同。
	 */
	public static void Value_Write(InStream s, Object v)
	{
		// Writes the int 0, which takes the place of a string length, an ordinal or a list count.
		if (v == null)
			s.Write(0);
		else if (v instanceof String)
			s.Write((String) v);
		else if (v instanceof Integer)
			s.Write(((Integer) v).intValue());
		else if (v instanceof Long)
			s.Write(((Long) v).longValue());
		else if (v instanceof Byte)
			s.Write(((Byte) v).byteValue());
		else if (v instanceof Boolean)
			s.Write(((Boolean) v).booleanValue());
		else if (v instanceof Enum)
			s.Write(((Enum<?>) v).ordinal());
		else if (v instanceof List)
		{
			// Count first, then each element by its own runtime type; an empty list writes only
			// the count 0.
			s.Write(((List<?>) v).size());
			for (Object item : (List<?>) v)
			{
				Value_Write(s, item);
			}
		} else
		{
			try
			{
				// Any other object is treated as a struct, so its class must appear in _Fields.
				for (String name : _Fields.get(v.getClass()))
				{
					// getField finds only public fields; every field of the struct classes here is
					// public.
					Value_Write(s, v.getClass().getField(name).get(v));
				}
			} catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * 按类型读一个字段，写法见 Value_Write。
	 */
	private static Object _Value(OutStream s, Class<?> type)
	{
		// Only primitive int, long, byte and boolean are matched, so a boxed field type would fall
		// through to newInstance.
		if (type == String.class)
			return s.ReadString();
		if (type == int.class)
			return s.ReadInt();
		if (type == long.class)
			return s.ReadLong();
		if (type == byte.class)
			return s.ReadByte();
		if (type == boolean.class)
			return s.ReadBool();
		// Enum fields get the same out-of-range fallback as the *_Read enum helpers.
		if (type.isEnum())
			return _Enum(type.getEnumConstants(), s.ReadInt());
		try
		{
			// Nested struct and StrList fields are created fresh with their no-arg constructor,
			// replacing any initial value such as UserMsgInfo2's new FontInfo().
			Object v = type.newInstance();
			// StrList is the only list class recognised here; any other class goes to _Read.
			if (v instanceof StrList)
				StrList_Read(s, (StrList) v);
			else
				_Read(s, v);
			return v;
		} catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 按 _Fields 的顺序读结构体的各字段。
	 */
	private static void _Read(OutStream s, Object v)
	{
		try
		{
			for (String name : _Fields.get(v.getClass()))
			{
				Field field = v.getClass().getField(name);
				// Reading is depth-first: a nested struct's fields are all consumed before the
				// next outer field.
				field.set(v, _Value(s, field.getType()));
			}
		} catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 读列表：4字节元素个数，再逐个读元素。
	 */
	private static <T> void _List(OutStream s, List<T> v, Class<T> type)
	{
		// A count of 0, or any negative count, adds nothing. Elements are appended to whatever v
		// already holds.
		int n = s.ReadInt();
		for (int i = 0; i < n; i++)
		{
			// cast checks each element against the element class given for the list.
			v.add(type.cast(_Value(s, type)));
		}
	}

	/**
	 * 字符串列表
	 */
	public static class StrList extends ArrayList<String>
	{
	}

	/**
	 * Adds count strings, each read with ReadString.
	 */
	public static void StrList_Read(OutStream s, StrList v)
	{
		_List(s, v, String.class);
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

	/**
	 * A font with type "A", size 12 and colour 0 takes 10 bytes: a 4-byte length 1 plus one byte,
	 * one size byte, then four colour bytes.
	 */
	public static void FontInfo_Read(OutStream s, FontInfo v)
	{
		_Read(s, v);
	}

	public static void FontInfo_Write(InStream s, FontInfo v)
	{
		// Null is replaced by a default FontInfo so three fields are still written: a null type as
		// 4-byte 0, size 0 and colour 0.
		Value_Write(s, v == null ? new FontInfo() : v);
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
		/**
		 * The default keeps Value_Write from meeting null here, which would write a single 4-byte
		 * 0 instead of FontInfo's three fields.
		 */
		public FontInfo vFontInfo = new FontInfo();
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
		/**
		 * Initialized for the same reason as UserMsgInfo2.vFontInfo.
		 */
		public FontInfo vFontInfo = new FontInfo();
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

	/**
	 * 用户在线时长
	 */
	public static class UserOnlineTimeInfo
	{
		public String szUserID;
		public long ulTime;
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
		/**
		 * Read as one byte; any nonzero value is true.
		 */
		public boolean bHasCallMsg;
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

	/**
	 * Reads five strings then three ints.
	 */
	public static void GroupInfo_Read(OutStream s, GroupInfo v)
	{
		_Read(s, v);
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

	/**
	 * Reads GroupInfo's eight fields, then the member and admin lists.
	 */
	public static void GroupInfo2_Read(OutStream s, GroupInfo2 v)
	{
		_Read(s, v);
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

	/**
	 * eState comes after the long start time; ordinal 1 is Meeting_End.
	 */
	public static void MeetingInfo_Read(OutStream s, MeetingInfo v)
	{
		_Read(s, v);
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
		// Reads four strings, then size and upload time as longs.
		_Read(s, v);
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
		/**
		 * Read with ReadString, unlike the long time fields of the other structs.
		 */
		public String szCreateTime;
	}

	/**
	 * 退群申请记录
	 */
	public static class GroupUserExitRecord
	{
		public String szUserID;
		public String ulTime;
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

	/**
	 * 推送项目
	 */
	public static class PushProjectInfo
	{
		public String szPushProjectID;
		public String szPushProjectName;
		public int iState;
	}

	public static class AttachFileList extends ArrayList<AttachFile>
	{
	}

	public static void AttachFileList_Read(OutStream s, AttachFileList v)
	{
		// Each element is a full AttachFile record; the list has no per-element length.
		_List(s, v, AttachFile.class);
	}

	public static class FollowMsgInfoList extends ArrayList<SystemNotifyMsgInfo>
	{
	}

	public static void FollowMsgInfoList_Read(OutStream s, FollowMsgInfoList v)
	{
		// Follow messages reuse the SystemNotifyMsgInfo layout.
		_List(s, v, SystemNotifyMsgInfo.class);
	}

	public static class GroupFileInfoList extends ArrayList<GroupFileInfo>
	{
	}

	public static void GroupFileInfoList_Read(OutStream s, GroupFileInfoList v)
	{
		_List(s, v, GroupFileInfo.class);
	}

	public static class GroupInfoList extends ArrayList<GroupInfo>
	{
	}

	public static void GroupInfoList_Read(OutStream s, GroupInfoList v)
	{
		_List(s, v, GroupInfo.class);
	}

	public static class GroupInfoList2 extends ArrayList<GroupInfo2>
	{
	}

	public static void GroupInfoList2_Read(OutStream s, GroupInfoList2 v)
	{
		_List(s, v, GroupInfo2.class);
	}

	public static class GroupInfoList3 extends ArrayList<GroupInfo2>
	{
	}

	/**
	 * GroupInfoList2, GroupInfoList3 and GroupInfoList_Kubo all read GroupInfo2 records in the
	 * same way; only the Java type differs.
	 */
	public static void GroupInfoList3_Read(OutStream s, GroupInfoList3 v)
	{
		_List(s, v, GroupInfo2.class);
	}

	public static class GroupInfoList_Kubo extends ArrayList<GroupInfo2>
	{
	}

	public static void GroupInfoList_Kubo_Read(OutStream s, GroupInfoList_Kubo v)
	{
		_List(s, v, GroupInfo2.class);
	}

	public static class GroupMsgInfoList extends ArrayList<GroupMsgInfo4>
	{
	}

	/**
	 * GroupMsgInfoList, GroupMsgInfoList2, GroupMsgInfoList4 and GroupOffLineMsgInfoList share the
	 * GroupMsgInfo4 layout with its nested font.
	 */
	public static void GroupMsgInfoList_Read(OutStream s, GroupMsgInfoList v)
	{
		_List(s, v, GroupMsgInfo4.class);
	}

	public static class GroupMsgInfoList2 extends ArrayList<GroupMsgInfo4>
	{
	}

	public static void GroupMsgInfoList2_Read(OutStream s, GroupMsgInfoList2 v)
	{
		_List(s, v, GroupMsgInfo4.class);
	}

	public static class GroupMsgInfoList4 extends ArrayList<GroupMsgInfo4>
	{
	}

	public static void GroupMsgInfoList4_Read(OutStream s, GroupMsgInfoList4 v)
	{
		_List(s, v, GroupMsgInfo4.class);
	}

	public static class GroupMsgInfoList5 extends ArrayList<GroupMsgInfo5>
	{
	}

	public static void GroupMsgInfoList5_Read(OutStream s, GroupMsgInfoList5 v)
	{
		// GroupMsgInfo5 carries a sender name and no font, so its records are shorter than those
		// of GroupMsgInfo4.
		_List(s, v, GroupMsgInfo5.class);
	}

	public static class GroupOffLineMsgInfoList extends ArrayList<GroupMsgInfo4>
	{
	}

	public static void GroupOffLineMsgInfoList_Read(OutStream s, GroupOffLineMsgInfoList v)
	{
		_List(s, v, GroupMsgInfo4.class);
	}

	public static class GroupUserExitRecordList extends ArrayList<GroupUserExitRecord>
	{
	}

	public static void GroupUserExitRecordList_Read(OutStream s, GroupUserExitRecordList v)
	{
		_List(s, v, GroupUserExitRecord.class);
	}

	public static class MeetingInfoList extends ArrayList<MeetingInfo>
	{
	}

	public static void MeetingInfoList_Read(OutStream s, MeetingInfoList v)
	{
		_List(s, v, MeetingInfo.class);
	}

	public static class NoticeMsgInfoList extends ArrayList<NoticeMsgInfo>
	{
	}

	public static void NoticeMsgInfoList_Read(OutStream s, NoticeMsgInfoList v)
	{
		_List(s, v, NoticeMsgInfo.class);
	}

	public static class PacketDetailList extends ArrayList<PacketDetailInfo>
	{
	}

	public static void PacketDetailList_Read(OutStream s, PacketDetailList v)
	{
		// Each element is two strings, an int amount and a long time.
		_List(s, v, PacketDetailInfo.class);
	}

	public static class PushProjectInfoList extends ArrayList<PushProjectInfo>
	{
	}

	public static void PushProjectInfoList_Read(OutStream s, PushProjectInfoList v)
	{
		_List(s, v, PushProjectInfo.class);
	}

	public static class SystemNotifyMsgList extends ArrayList<SystemNotifyMsgInfo>
	{
	}

	public static void SystemNotifyMsgList_Read(OutStream s, SystemNotifyMsgList v)
	{
		_List(s, v, SystemNotifyMsgInfo.class);
	}

	public static class SystemNotifyMsgList2 extends ArrayList<SystemNotifyMsgInfo2>
	{
	}

	public static void SystemNotifyMsgList2_Read(OutStream s, SystemNotifyMsgList2 v)
	{
		// Same as SystemNotifyMsgList with an int read state after the time.
		_List(s, v, SystemNotifyMsgInfo2.class);
	}

	public static class UserDeviceMsgList extends ArrayList<UserDeviceMsgInfo>
	{
	}

	public static void UserDeviceMsgList_Read(OutStream s, UserDeviceMsgList v)
	{
		_List(s, v, UserDeviceMsgInfo.class);
	}

	public static class UserLogInfoList extends ArrayList<UserLogInfo>
	{
	}

	public static void UserLogInfoList_Read(OutStream s, UserLogInfoList v)
	{
		// The three UserLogInfo list types read the same three-field record.
		_List(s, v, UserLogInfo.class);
	}

	public static class UserLogInfo2List extends ArrayList<UserLogInfo>
	{
	}

	public static void UserLogInfo2List_Read(OutStream s, UserLogInfo2List v)
	{
		_List(s, v, UserLogInfo.class);
	}

	public static class UserLogInfo3List extends ArrayList<UserLogInfo>
	{
	}

	public static void UserLogInfo3List_Read(OutStream s, UserLogInfo3List v)
	{
		_List(s, v, UserLogInfo.class);
	}

	public static class UserMsgInfoList extends ArrayList<UserMsgInfo2>
	{
	}

	public static void UserMsgInfoList_Read(OutStream s, UserMsgInfoList v)
	{
		// UserMsgInfoList, UserMsgInfoList2 and UserOffLineMsgInfoList use UserMsgInfo2 with its
		// font; UserMsgInfoList3 uses UserMsgInfo3 instead.
		_List(s, v, UserMsgInfo2.class);
	}

	public static class UserMsgInfoList2 extends ArrayList<UserMsgInfo2>
	{
	}

	public static void UserMsgInfoList2_Read(OutStream s, UserMsgInfoList2 v)
	{
		_List(s, v, UserMsgInfo2.class);
	}

	public static class UserMsgInfoList3 extends ArrayList<UserMsgInfo3>
	{
	}

	public static void UserMsgInfoList3_Read(OutStream s, UserMsgInfoList3 v)
	{
		_List(s, v, UserMsgInfo3.class);
	}

	public static class UserOffLineMsgInfoList extends ArrayList<UserMsgInfo2>
	{
	}

	public static void UserOffLineMsgInfoList_Read(OutStream s, UserOffLineMsgInfoList v)
	{
		_List(s, v, UserMsgInfo2.class);
	}

	public static class UserOnlineTimeInfoList extends ArrayList<UserOnlineTimeInfo>
	{
	}

	public static void UserOnlineTimeInfoList_Read(OutStream s, UserOnlineTimeInfoList v)
	{
		_List(s, v, UserOnlineTimeInfo.class);
	}

	public static class UserRecentChatInfoList extends ArrayList<UserRecentChatInfo3>
	{
	}

	public static void UserRecentChatInfoList_Read(OutStream s, UserRecentChatInfoList v)
	{
		// The three recent-chat list types all read UserRecentChatInfo3.
		_List(s, v, UserRecentChatInfo3.class);
	}

	public static class UserRecentChatInfoList2 extends ArrayList<UserRecentChatInfo3>
	{
	}

	public static void UserRecentChatInfoList2_Read(OutStream s, UserRecentChatInfoList2 v)
	{
		_List(s, v, UserRecentChatInfo3.class);
	}

	public static class UserRecentChatInfoList3 extends ArrayList<UserRecentChatInfo3>
	{
	}

	public static void UserRecentChatInfoList3_Read(OutStream s, UserRecentChatInfoList3 v)
	{
		_List(s, v, UserRecentChatInfo3.class);
	}

}
