/*
 * Turns each incoming byte packet into one call on an IReceiveCallback. Parse wraps the bytes in
 * an OutStream, reads a leading int id and switches to the static helper for that id. Each helper
 * reads that message's fields from the same stream in a fixed order, using Method's readers for
 * enums and composite records, then passes them to the matching callback method. The stream
 * position is the only state Parse and the helper share, so a helper must read exactly what
 * follows the id, in the order it was written. Nothing is kept between calls, because each Parse
 * builds its own stream.
 */
package cn.com.quarelor.ldbook.web;

/**
 * Has only static methods and no fields, so it holds no state between packets. Every helper takes
 * the callback and the stream positioned just after the id, and each returns nothing: results go
 * out only through the callback.
 */
public class ReceiveCallback {

	/**
	 * Reads one boolean after the id and forwards it as read. A false value still arrives through
	 * OnUserLoginSuccess, because nothing here branches on the flag.
	 */
	static void _ParseOnUserLoginSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		boolean bLogin = outStream.ReadBool();
		receiveCallback.OnUserLoginSuccess(bLogin);
	}

	/**
	 * The whole payload after the id is one UserLogInfoList. A fresh instance is built for each
	 * packet and filled by Method.UserLogInfoList_Read, so the callback may keep the reference and
	 * a later packet will not change it.
	 */
	static void _ParseOnUserOnlineList(IReceiveCallback receiveCallback,
			OutStream outStream) {
		Method.UserLogInfoList vContacts = new Method.UserLogInfoList();
		Method.UserLogInfoList_Read(outStream, vContacts);
		receiveCallback.OnUserOnlineList(vContacts);
	}

	/**
	 * Same shape as _ParseOnUserOnlineList, but the payload is a UserLogInfo2List read with its
	 * own reader. Only the id matched in Parse decides which list version applies, so each version
	 * needs its own case and helper.
	 */
	static void _ParseOnUserOnlineList2(IReceiveCallback receiveCallback,
			OutStream outStream) {
		Method.UserLogInfo2List vContacts = new Method.UserLogInfo2List();
		Method.UserLogInfo2List_Read(outStream, vContacts);
		receiveCallback.OnUserOnlineList2(vContacts);
	}

	/**
	 * Reads the user id string first, then the terminal type. Method.TerminalType_Read returns the
	 * enum value instead of filling an object, so it is assigned directly. If these two reads were
	 * swapped, the enum would be decoded from string bytes.
	 */
	static void _ParseOnUserOnlineNotify(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		Method.TerminalType eTerminalType = Method
				.TerminalType_Read(outStream);
		receiveCallback.OnUserOnlineNotify(szUserID, eTerminalType);
	}

	/**
	 * Trace: a packet whose leading int is -2056590781 reaches this helper from Parse. The helper
	 * reads one string, the user id, and calls OnUserOfflineNotify with it. Any bytes after that
	 * string are left unread, and Parse still returns true.
	 */
	static void _ParseOnUserOfflineNotify(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		receiveCallback.OnUserOfflineNotify(szUserID);
	}

	/**
	 * Carries no fields after the id, so the stream is never read and outStream is unused. Sharing
	 * the signature of the other helpers lets Parse call it the same way from its switch.
	 */
	static void _ParseOnUserKickNotify(IReceiveCallback receiveCallback,
			OutStream outStream) {
		receiveCallback.OnUserKickNotify();
	}

	/**
	 * Wire order is source user, guid, message type, send time, text, font info, then translated
	 * text. The FontInfo record is filled in place between two string reads, so it must be read at
	 * exactly that point. Otherwise the translated text would be taken from font bytes.
	 */
	static void _ParseOnUserMessage(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szGuid = outStream.ReadString();
		Method.MessageType eType = Method.MessageType_Read(outStream);
		// The send time is read as a long. Reading it with ReadInt would shift every later field
		// in this message.
		long nSendTime = outStream.ReadLong();
		String szMessage = outStream.ReadString();
		Method.FontInfo vFontInfo = new Method.FontInfo();
		Method.FontInfo_Read(outStream, vFontInfo);
		String szTranslateText = outStream.ReadString();
		receiveCallback.OnUserMessage(szSrcUserID, szGuid, eType, nSendTime,
				szMessage, vFontInfo, szTranslateText);
	}

	/**
	 * Same layout as _ParseOnUserMessage except that a ChatType is read between the guid and the
	 * MessageType. The two enums are read back to back, so swapping their reads would give each
	 * the other's encoded value without any visible error.
	 */
	static void _ParseOnUserMessageSync(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szGuid = outStream.ReadString();
		Method.ChatType eChatType = Method.ChatType_Read(outStream);
		Method.MessageType eType = Method.MessageType_Read(outStream);
		long nSendTime = outStream.ReadLong();
		String szMessage = outStream.ReadString();
		Method.FontInfo vFontInfo = new Method.FontInfo();
		Method.FontInfo_Read(outStream, vFontInfo);
		String szTranslateText = outStream.ReadString();
		receiveCallback.OnUserMessageSync(szSrcUserID, szGuid, eChatType, eType,
				nSendTime, szMessage, vFontInfo, szTranslateText);
	}

	/**
	 * One UserOffLineMsgInfoList fills the rest of the packet. Nothing here checks the list's
	 * size, so an empty list still produces a callback.
	 */
	static void _ParseOnUserOffLineMessage(IReceiveCallback receiveCallback,
			OutStream outStream) {
		Method.UserOffLineMsgInfoList vUserOffLineMessages = new Method.UserOffLineMsgInfoList();
		Method.UserOffLineMsgInfoList_Read(outStream, vUserOffLineMessages);
		receiveCallback.OnUserOffLineMessage(vUserOffLineMessages);
	}

	/**
	 * The list built here is a GroupOffLineMsgInfoList despite the local variable's name. It is
	 * read with its own reader and handed to OnGroupOffLineMessage.
	 */
	static void _ParseOnGroupOffLineMessage(IReceiveCallback receiveCallback,
			OutStream outStream) {
		Method.GroupOffLineMsgInfoList vUserOffLineMessages = new Method.GroupOffLineMsgInfoList();
		Method.GroupOffLineMsgInfoList_Read(outStream, vUserOffLineMessages);
		receiveCallback.OnGroupOffLineMessage(vUserOffLineMessages);
	}

	/**
	 * Reads the guid first and the destination user second, matching the callback's parameter
	 * order. The failed message's text is not part of this packet.
	 */
	static void _ParseOnUserMessageFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szGuid = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnUserMessageFailed(szGuid, szDestUserID);
	}

	/**
	 * Unlike _ParseOnUserMessage, the guid comes before the source user id here. The remaining
	 * fields follow the same order: type, long send time, text, font, translation.
	 */
	static void _ParseOnGroupMessage(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szGuid = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		Method.MessageType eType = Method.MessageType_Read(outStream);
		long nSendTime = outStream.ReadLong();
		String szMessage = outStream.ReadString();
		Method.FontInfo vFontInfo = new Method.FontInfo();
		Method.FontInfo_Read(outStream, vFontInfo);
		String szTranslateText = outStream.ReadString();
		receiveCallback.OnGroupMessage(szGuid, szSrcUserID, eType, nSendTime,
				szMessage, vFontInfo, szTranslateText);
	}

	/**
	 * Identical to _ParseOnGroupMessage up to the translated text, then reads one trailing boolean
	 * passed on as bShowMsg. That extra boolean is the only difference on the wire, so the two ids
	 * must stay routed to their own helpers.
	 */
	static void _ParseOnGroupMessage3(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szGuid = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		Method.MessageType eType = Method.MessageType_Read(outStream);
		long nSendTime = outStream.ReadLong();
		String szMessage = outStream.ReadString();
		Method.FontInfo vFontInfo = new Method.FontInfo();
		Method.FontInfo_Read(outStream, vFontInfo);
		String szTranslateText = outStream.ReadString();
		boolean bShowMsg = outStream.ReadBool();
		receiveCallback.OnGroupMessage3(szGuid, szSrcUserID, eType, nSendTime,
				szMessage, vFontInfo, szTranslateText, bShowMsg);
	}

	/**
	 * Reads the guid and then a user id, which becomes the second argument. Unlike the notice
	 * failure packets, no error code or reason is carried.
	 */
	static void _ParseOnGroupMessageFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szGuid = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		receiveCallback.OnGroupMessageFailed(szGuid, szSrcUserID);
	}

	/**
	 * Notice messages carry a url and a param string between the message type and the text, and
	 * they have no send time. Full order: guid, source user, type, url, param, text, font,
	 * translation.
	 */
	static void _ParseOnNoticeMessageSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szGuid = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		Method.MessageType eType = Method.MessageType_Read(outStream);
		String szUrl = outStream.ReadString();
		String szParam = outStream.ReadString();
		String szMessage = outStream.ReadString();
		Method.FontInfo vFontInfo = new Method.FontInfo();
		Method.FontInfo_Read(outStream, vFontInfo);
		String szTranslateText = outStream.ReadString();
		receiveCallback.OnNoticeMessageSuccess(szGuid, szSrcUserID, eType,
				szUrl, szParam, szMessage, vFontInfo, szTranslateText);
	}

	/**
	 * Failure layout is guid, user id, an int error code, then a reason string. The code is
	 * forwarded exactly as read; no mapping or check on its range happens here.
	 */
	static void _ParseOnNoticeMessageFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szGuid = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		int nErrorCode = outStream.ReadInt();
		String szErrorReason = outStream.ReadString();
		receiveCallback.OnNoticeMessageFailed(szGuid, szSrcUserID, nErrorCode,
				szErrorReason);
	}

	/**
	 * Reads the notice id, then a destination user id, and forwards both unchanged.
	 */
	static void _ParseOnDelNoticeMessageByNoticeIDSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szNoticeID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnDelNoticeMessageByNoticeIDSuccess(szNoticeID,
				szDestUserID);
	}

	/**
	 * Failure layout is notice id, user id, int error code, reason string. It mirrors
	 * _ParseOnNoticeMessageFailed, with the notice id in place of the guid.
	 */
	static void _ParseOnDelNoticeMessageByNoticeIDFailed(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szNoticeID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		int nErrorCode = outStream.ReadInt();
		String szErrorReason = outStream.ReadString();
		receiveCallback.OnDelNoticeMessageByNoticeIDFailed(szNoticeID,
				szSrcUserID, nErrorCode, szErrorReason);
	}

	/**
	 * The whole payload is a single GroupInfo record filled by Method.GroupInfo_Read. No user id
	 * precedes it.
	 */
	static void _ParseOnGroupInfoWithMobileSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		Method.GroupInfo vGroupInfo = new Method.GroupInfo();
		Method.GroupInfo_Read(outStream, vGroupInfo);
		receiveCallback.OnGroupInfoWithMobileSuccess(vGroupInfo);
	}

	/**
	 * Same as _ParseOnGroupInfoWithMobileSuccess but reads a GroupInfo2 record. Which record type
	 * is read depends only on the id Parse matched.
	 */
	static void _ParseOnGroupInfoWithMobileSuccess2(
			IReceiveCallback receiveCallback, OutStream outStream) {
		Method.GroupInfo2 vGroupInfo = new Method.GroupInfo2();
		Method.GroupInfo2_Read(outStream, vGroupInfo);
		receiveCallback.OnGroupInfoWithMobileSuccess2(vGroupInfo);
	}

	/**
	 * Reads the group id first and the user id second, the reverse of the user-first order most
	 * helpers use.
	 */
	static void _ParseOnGroupInfoWithMobileFailed(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szGroupID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		receiveCallback.OnGroupInfoWithMobileFailed(szGroupID, szSrcUserID);
	}

	/**
	 * Reads owner user, contact user, then two ints: the server message id and the count. A
	 * UserMsgInfoList follows. nCount is forwarded as sent and is not compared with the list's
	 * size here.
	 */
	static void _ParseOnUserRoamMessageSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szContactUserID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		Method.UserMsgInfoList vMsgs = new Method.UserMsgInfoList();
		Method.UserMsgInfoList_Read(outStream, vMsgs);
		receiveCallback.OnUserRoamMessageSuccess(szUserID, szContactUserID,
				nServerMsgID, nCount, vMsgs);
	}

	/**
	 * Same header as _ParseOnUserRoamMessageSuccess: user, contact, server message id, count. Only
	 * the list type differs, UserMsgInfoList3 here.
	 */
	static void _ParseOnUserRoamMessage_PCSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szContactUserID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		Method.UserMsgInfoList3 vMsgs = new Method.UserMsgInfoList3();
		Method.UserMsgInfoList3_Read(outStream, vMsgs);
		receiveCallback.OnUserRoamMessage_PCSuccess(szUserID, szContactUserID,
				nServerMsgID, nCount, vMsgs);
	}

	/**
	 * Two user id strings, forwarded in the order read.
	 */
	static void _ParseOnUserRoamMessageFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnUserRoamMessageFailed(szUserID, szDestUserID);
	}

	/**
	 * The device roaming header has no contact id: user id, server message id, count, then a
	 * UserDeviceMsgList. Compare _ParseOnUserRoamDeviceMessageSuccess, which reads an extra
	 * message type int after the count.
	 */
	static void _ParseOnUserRoamDeviceMessageSuccess2(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		Method.UserDeviceMsgList vUserDeviceMsgList = new Method.UserDeviceMsgList();
		Method.UserDeviceMsgList_Read(outStream, vUserDeviceMsgList);
		receiveCallback.OnUserRoamDeviceMessageSuccess2(szUserID, nServerMsgID,
				nCount, vUserDeviceMsgList);
	}

	/**
	 * Reads a user id and a destination id and forwards them in that order.
	 */
	static void _ParseOnUserRoamDeviceMessageFailed2(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnUserRoamDeviceMessageFailed2(szUserID, szDestUserID);
	}

	/**
	 * Header order is server message id, message type, then count. In
	 * _ParseOnUserRoamMessage2Success the count comes before the type. Copying one helper's reads
	 * into the other would swap these two ints silently, since both are plain ints of the same
	 * width.
	 */
	static void _ParseOnUserFileMsgSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szContactUserID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nMsgType = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		Method.UserMsgInfoList2 vMsgs = new Method.UserMsgInfoList2();
		Method.UserMsgInfoList2_Read(outStream, vMsgs);
		receiveCallback.OnUserFileMsgSuccess(szUserID, szContactUserID,
				nServerMsgID, nMsgType, nCount, vMsgs);
	}

	/**
	 * Reads a user id and a destination id, the same two-string failure layout used by the roaming
	 * helpers.
	 */
	static void _ParseOnUserFileMsgFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnUserFileMsgFailed(szUserID, szDestUserID);
	}

	/**
	 * Reads group id, user id, server message id and count, then a NoticeMsgInfoList. The group id
	 * comes first here, while most other roaming helpers start with the user id.
	 */
	static void _ParseOnGetNoticeMessageByGroupIDSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szGroupID = outStream.ReadString();
		String szUserID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		Method.NoticeMsgInfoList vMsgs = new Method.NoticeMsgInfoList();
		Method.NoticeMsgInfoList_Read(outStream, vMsgs);
		receiveCallback.OnGetNoticeMessageByGroupIDSuccess(szGroupID, szUserID,
				nServerMsgID, nCount, vMsgs);
	}

	/**
	 * Reads the group id first and the destination user second.
	 */
	static void _ParseOnGetNoticeMessageByGroupIDFailed(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szGroupID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnGetNoticeMessageByGroupIDFailed(szGroupID,
				szDestUserID);
	}

	/**
	 * Group roaming has no server message id: user id, group id, message type, count, then a
	 * GroupMsgInfoList. The type int comes before the count in this layout.
	 */
	static void _ParseOnGroupRoamMessageSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		int nMsgType = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		Method.GroupMsgInfoList vMsgs = new Method.GroupMsgInfoList();
		Method.GroupMsgInfoList_Read(outStream, vMsgs);
		receiveCallback.OnGroupRoamMessageSuccess(szUserID, szGroupID,
				nMsgType, nCount, vMsgs);
	}

	/**
	 * Same header as _ParseOnGroupRoamMessageSuccess, with a GroupMsgInfoList5 payload.
	 * _ParseOnGroupRoamMessage5Success uses the same list type but adds a server message id and
	 * puts count before type, so the two are not interchangeable.
	 */
	static void _ParseOnGroupRoamMessage_PCSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		int nMsgType = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		Method.GroupMsgInfoList5 vMsgs = new Method.GroupMsgInfoList5();
		Method.GroupMsgInfoList5_Read(outStream, vMsgs);
		receiveCallback.OnGroupRoamMessage_PCSuccess(szUserID, szGroupID,
				nMsgType, nCount, vMsgs);
	}

	/**
	 * Reads a user id and a destination id.
	 */
	static void _ParseOnGroupRoamMessageFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnGroupRoamMessageFailed(szUserID, szDestUserID);
	}

	/**
	 * Carries a description string and the source user id. Both are forwarded, and no reply is
	 * sent from this code.
	 */
	static void _ParseOnHeartBeat(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szDescription = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		receiveCallback.OnHeartBeat(szDescription, szSrcUserID);
	}

	/**
	 * Reads source user, the target user, then the group id, three strings in that order.
	 */
	static void _ParseOnSetGroupAdminSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		receiveCallback.OnSetGroupAdminSuccess(szSrcUserID, szDestUserID,
				szGroupID);
	}

	/**
	 * The failure packet omits the group id that the success packet carries, so only two strings
	 * are read.
	 */
	static void _ParseOnSetGroupAdminFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnSetGroupAdminFailed(szSrcUserID, szDestUserID);
	}

	/**
	 * Same three-string layout as _ParseOnSetGroupAdminSuccess: source, target, group.
	 */
	static void _ParseOnRemoveGroupAdminSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		receiveCallback.OnRemoveGroupAdminSuccess(szSrcUserID, szDestUserID,
				szGroupID);
	}

	/**
	 * Two strings, source then target, with no group id.
	 */
	static void _ParseOnRemoveGroupAdminFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnRemoveGroupAdminFailed(szSrcUserID, szDestUserID);
	}

	/**
	 * A source user id comes before a full GroupInfo record. No separate list of added ids is
	 * read.
	 */
	static void _ParseOnAddGroupMemberSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		Method.GroupInfo vGroupInfo = new Method.GroupInfo();
		Method.GroupInfo_Read(outStream, vGroupInfo);
		receiveCallback.OnAddGroupMemberSuccess(szSrcUserID, vGroupInfo);
	}

	/**
	 * Same as _ParseOnAddGroupMemberSuccess but with a GroupInfo2 record and its reader.
	 */
	static void _ParseOnAddGroupMemberSuccess2(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		Method.GroupInfo2 vGroupInfo = new Method.GroupInfo2();
		Method.GroupInfo2_Read(outStream, vGroupInfo);
		receiveCallback.OnAddGroupMemberSuccess2(szSrcUserID, vGroupInfo);
	}

	/**
	 * Group id first, then user id.
	 */
	static void _ParseOnAddGroupMemberFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szGroupID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		receiveCallback.OnAddGroupMemberFailed(szGroupID, szSrcUserID);
	}

	/**
	 * Reads the exiting user and the group id, then a StrList of user ids. The list is built fresh
	 * and filled by Method.StrList_Read.
	 */
	static void _ParseOnDelGroupMemberSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szExitUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		Method.StrList vUserIDs = new Method.StrList();
		Method.StrList_Read(outStream, vUserIDs);
		receiveCallback.OnDelGroupMemberSuccess(szExitUserID, szGroupID,
				vUserIDs);
	}

	/**
	 * Reads the exiting user and the group id; no id list is carried on failure.
	 */
	static void _ParseOnDelGroupMemberFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szExitUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		receiveCallback.OnDelGroupMemberFailed(szExitUserID, szGroupID);
	}

	/**
	 * The payload is one GroupInfoList, with no leading user id.
	 */
	static void _ParseOnGroupDataList(IReceiveCallback receiveCallback,
			OutStream outStream) {
		Method.GroupInfoList vGroups = new Method.GroupInfoList();
		Method.GroupInfoList_Read(outStream, vGroups);
		receiveCallback.OnGroupDataList(vGroups);
	}

	/**
	 * Version 2 of the group list, read with GroupInfoList2_Read. The id in Parse alone decides
	 * between versions 1, 2 and 3.
	 */
	static void _ParseOnGroupDataList2(IReceiveCallback receiveCallback,
			OutStream outStream) {
		Method.GroupInfoList2 vGroups = new Method.GroupInfoList2();
		Method.GroupInfoList2_Read(outStream, vGroups);
		receiveCallback.OnGroupDataList2(vGroups);
	}

	/**
	 * Version 3 of the group list, read with GroupInfoList3_Read into a fresh GroupInfoList3.
	 */
	static void _ParseOnGroupDataList3(IReceiveCallback receiveCallback,
			OutStream outStream) {
		Method.GroupInfoList3 vGroups = new Method.GroupInfoList3();
		Method.GroupInfoList3_Read(outStream, vGroups);
		receiveCallback.OnGroupDataList3(vGroups);
	}

	/**
	 * Reads creator, group id and group name, then the member id StrList. The list is read last,
	 * after all three strings.
	 */
	static void _ParseOnCreateGroupSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szCreateUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		String szGroupName = outStream.ReadString();
		Method.StrList vUserIDs = new Method.StrList();
		Method.StrList_Read(outStream, vUserIDs);
		receiveCallback.OnCreateGroupSuccess(szCreateUserID, szGroupID,
				szGroupName, vUserIDs);
	}

	/**
	 * The failure packet carries the creator and the requested name. No group id is read.
	 */
	static void _ParseOnCreateGroupFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szCreateUserID = outStream.ReadString();
		String szGroupName = outStream.ReadString();
		receiveCallback.OnCreateGroupFailed(szCreateUserID, szGroupName);
	}

	/**
	 * Reads source user and group id. The failure packet uses the same two-string layout.
	 */
	static void _ParseOnDismissGroupSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		receiveCallback.OnDismissGroupSuccess(szSrcUserID, szGroupID);
	}

	/**
	 * Same layout as _ParseOnDismissGroupSuccess, forwarded to the failure callback.
	 */
	static void _ParseOnDismissGroupFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		receiveCallback.OnDismissGroupFailed(szSrcUserID, szGroupID);
	}

	/**
	 * Carries just the user id string.
	 */
	static void _ParseOnUserExitForIosSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		receiveCallback.OnUserExitForIosSuccess(szUserID);
	}

	/**
	 * Reads the user id, then a reason string held in szReson, and forwards both.
	 */
	static void _ParseOnUserExitForIosFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szReson = outStream.ReadString();
		receiveCallback.OnUserExitForIosFailed(szUserID, szReson);
	}

	/**
	 * Reads source and destination users, the file size as a long, then the file name. The size
	 * comes before the name.
	 */
	static void _ParseOnSendFileInfoBeforeTransferSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		long nFileSize = outStream.ReadLong();
		String szFileName = outStream.ReadString();
		receiveCallback.OnSendFileInfoBeforeTransferSuccess(szSrcUserID,
				szDestUserID, nFileSize, szFileName);
	}

	/**
	 * The failure packet reads the file name first and the destination second. The success packet
	 * reads the users first and has no name before the size.
	 */
	static void _ParseOnSendFileInfoBeforeTransferFailed(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szFileName = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback
				.OnSendFileInfoBeforeTransferFailed(szFileName, szDestUserID);
	}

	/**
	 * Reads source user, destination user, then the file name.
	 */
	static void _ParseOnRefuseRecvFileSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		String szFileName = outStream.ReadString();
		receiveCallback.OnRefuseRecvFileSuccess(szSrcUserID, szDestUserID,
				szFileName);
	}

	/**
	 * Reads the file name first and then the source user, the reverse of where the name sits in
	 * the success packet.
	 */
	static void _ParseOnRefuseRecvFileFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szFileName = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		receiveCallback.OnRefuseRecvFileFailed(szFileName, szSrcUserID);
	}

	/**
	 * An acknowledgement layout: user id, destination id, then a long message id. The four
	 * _ParseOnServHasRecv helpers share this exact layout and differ only in the callback they
	 * call.
	 */
	static void _ParseOnServHasRecvMsg(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szDestID = outStream.ReadString();
		long nMsgID = outStream.ReadLong();
		receiveCallback.OnServHasRecvMsg(szUserID, szDestID, nMsgID);
	}

	/**
	 * Same layout as _ParseOnServHasRecvMsg; the id from Parse routes it to
	 * OnServHasRecvDeviceMsg.
	 */
	static void _ParseOnServHasRecvDeviceMsg(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szDestID = outStream.ReadString();
		long nMsgID = outStream.ReadLong();
		receiveCallback.OnServHasRecvDeviceMsg(szUserID, szDestID, nMsgID);
	}

	/**
	 * Same layout, with the second string passed on as a group id.
	 */
	static void _ParseOnServHasRecvGroupMsg(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		long nMsgID = outStream.ReadLong();
		receiveCallback.OnServHasRecvGroupMsg(szUserID, szGroupID, nMsgID);
	}

	/**
	 * Same layout, forwarded to OnServHasRecvMultiMsg.
	 */
	static void _ParseOnServHasRecvMultiMsg(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szDestID = outStream.ReadString();
		long nMsgID = outStream.ReadLong();
		receiveCallback.OnServHasRecvMultiMsg(szUserID, szDestID, nMsgID);
	}

	/**
	 * Reads source user, group id and the new name, in that order.
	 */
	static void _ParseOnSetGroupNameSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		String szGroupName = outStream.ReadString();
		receiveCallback.OnSetGroupNameSuccess(szSrcUserID, szGroupID,
				szGroupName);
	}

	/**
	 * Reads the group id and a reason string. No user id is carried.
	 */
	static void _ParseOnSetGroupNameFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szGroupID = outStream.ReadString();
		String szReason = outStream.ReadString();
		receiveCallback.OnSetGroupNameFailed(szGroupID, szReason);
	}

	/**
	 * Reads source, destination and message text, then an int room id as the last field.
	 */
	static void _ParseOnSendVideoGroupIDSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		String szMessage = outStream.ReadString();
		int nRoomID = outStream.ReadInt();
		receiveCallback.OnSendVideoGroupIDSuccess(szSrcUserID, szDestUserID,
				szMessage, nRoomID);
	}

	/**
	 * Reads the source and destination ids.
	 */
	static void _ParseOnSendVideoGroupIDFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnSendVideoGroupIDFailed(szSrcUserID, szDestUserID);
	}

	/**
	 * Reads source, destination and a message string.
	 */
	static void _ParseOnRefuseVideoSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		String szMessage = outStream.ReadString();
		receiveCallback.OnRefuseVideoSuccess(szSrcUserID, szDestUserID,
				szMessage);
	}

	/**
	 * Reads the source and destination ids.
	 */
	static void _ParseOnRefuseVideoFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnRefuseVideoFailed(szSrcUserID, szDestUserID);
	}

	/**
	 * Reads the destination user and the group id, then a GroupRole enum returned by its Method
	 * reader.
	 */
	static void _ParseOnMobileGetRoleInGroupSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		Method.GroupRole eGroupRole = Method.GroupRole_Read(outStream);
		receiveCallback.OnMobileGetRoleInGroupSuccess(szDestUserID, szGroupID,
				eGroupRole);
	}

	/**
	 * Reads the destination user and the group id, with no role.
	 */
	static void _ParseOnMobileGetRoleInGroupFailed(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		receiveCallback.OnMobileGetRoleInGroupFailed(szDestUserID, szGroupID);
	}

	/**
	 * The whole payload is one UserOnlineTimeInfoList.
	 */
	static void _ParseOnSendAllUserOnlineTime(IReceiveCallback receiveCallback,
			OutStream outStream) {
		Method.UserOnlineTimeInfoList vUserOnlineTimes = new Method.UserOnlineTimeInfoList();
		Method.UserOnlineTimeInfoList_Read(outStream, vUserOnlineTimes);
		receiveCallback.OnSendAllUserOnlineTime(vUserOnlineTimes);
	}

	/**
	 * A user id followed by a UserState enum value.
	 */
	static void _ParseOnSetUserState(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		Method.UserState eUserState = Method.UserState_Read(outStream);
		receiveCallback.OnSetUserState(szUserID, eUserState);
	}

	/**
	 * Meeting creation reads source user, meeting id, name, the member StrList, then a long plan
	 * time and a plan address string. The StrList sits between the strings and the long, so it
	 * must be fully read before nPlanTime.
	 */
	static void _ParseOnCreateMeetingSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szMeetingID = outStream.ReadString();
		String szMeetingName = outStream.ReadString();
		Method.StrList vUserIDs = new Method.StrList();
		Method.StrList_Read(outStream, vUserIDs);
		long nPlanTime = outStream.ReadLong();
		String szPlanAddr = outStream.ReadString();
		receiveCallback.OnCreateMeetingSuccess(szSrcUserID, szMeetingID,
				szMeetingName, vUserIDs, nPlanTime, szPlanAddr);
	}

	/**
	 * Reads source user and meeting name. No meeting id is read on failure.
	 */
	static void _ParseOnCreateMeetingFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szMeetingName = outStream.ReadString();
		receiveCallback.OnCreateMeetingFailed(szSrcUserID, szMeetingName);
	}

	/**
	 * Reads source user, a MeetingInfo record, then a StrList of user ids, each into a fresh
	 * object.
	 */
	static void _ParseOnAddMeetingMemberSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		Method.MeetingInfo vMeetingInfo = new Method.MeetingInfo();
		Method.MeetingInfo_Read(outStream, vMeetingInfo);
		Method.StrList vUserIDs = new Method.StrList();
		Method.StrList_Read(outStream, vUserIDs);
		receiveCallback.OnAddMeetingMemberSuccess(szSrcUserID, vMeetingInfo,
				vUserIDs);
	}

	/**
	 * Reads source user and meeting id.
	 */
	static void _ParseOnAddMeetingMemberFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szMeetingID = outStream.ReadString();
		receiveCallback.OnAddMeetingMemberFailed(szSrcUserID, szMeetingID);
	}

	/**
	 * Reads source user and meeting id, then the StrList of removed user ids.
	 */
	static void _ParseOnDelMeetingMemberSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szMeetingID = outStream.ReadString();
		Method.StrList vUserIDs = new Method.StrList();
		Method.StrList_Read(outStream, vUserIDs);
		receiveCallback.OnDelMeetingMemberSuccess(szSrcUserID, szMeetingID,
				vUserIDs);
	}

	/**
	 * Reads source user and meeting id.
	 */
	static void _ParseOnDelMeetingMemberFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szMeetingID = outStream.ReadString();
		receiveCallback.OnDelMeetingMemberFailed(szSrcUserID, szMeetingID);
	}

	/**
	 * Reads source user, meeting id and name, then a long start time.
	 */
	static void _ParseOnEndMeetingSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szMeetingID = outStream.ReadString();
		String szMeetingName = outStream.ReadString();
		long nStartTime = outStream.ReadLong();
		receiveCallback.OnEndMeetingSuccess(szSrcUserID, szMeetingID,
				szMeetingName, nStartTime);
	}

	/**
	 * Reads source user and meeting id.
	 */
	static void _ParseOnEndMeetingFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szMeetingID = outStream.ReadString();
		receiveCallback.OnEndMeetingFailed(szSrcUserID, szMeetingID);
	}

	/**
	 * Reads source user and meeting id.
	 */
	static void _ParseOnDismissMeetingSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szMeetingID = outStream.ReadString();
		receiveCallback.OnDismissMeetingSuccess(szSrcUserID, szMeetingID);
	}

	/**
	 * Reads source user and meeting id.
	 */
	static void _ParseOnDismissMeetingFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szMeetingID = outStream.ReadString();
		receiveCallback.OnDismissMeetingFailed(szSrcUserID, szMeetingID);
	}

	/**
	 * The payload is one MeetingInfoList, with no leading id.
	 */
	static void _ParseOnMeetingDataList(IReceiveCallback receiveCallback,
			OutStream outStream) {
		Method.MeetingInfoList vMeetings = new Method.MeetingInfoList();
		Method.MeetingInfoList_Read(outStream, vMeetings);
		receiveCallback.OnMeetingDataList(vMeetings);
	}

	/**
	 * Detail layout: source user, meeting id, AttachFileList, MeetingState enum, plan time and
	 * start time as longs, then name and plan address. The two longs are adjacent. Swapping them
	 * would not throw the stream out of step, but the plan and start times passed on would be
	 * exchanged.
	 */
	static void _ParseOnGetMeetingDetailInfo(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szMeetingID = outStream.ReadString();
		Method.AttachFileList vFiles = new Method.AttachFileList();
		Method.AttachFileList_Read(outStream, vFiles);
		Method.MeetingState eMeetingState = Method.MeetingState_Read(outStream);
		long nPlanTime = outStream.ReadLong();
		long nStartTime = outStream.ReadLong();
		String szMeetingName = outStream.ReadString();
		String szPlanAddr = outStream.ReadString();
		receiveCallback.OnGetMeetingDetailInfo(szSrcUserID, szMeetingID,
				vFiles, eMeetingState, nPlanTime, nStartTime, szMeetingName,
				szPlanAddr);
	}

	/**
	 * Reads source user and meeting id.
	 */
	static void _ParseOnGetMeetingDetailInfoFailed(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szMeetingID = outStream.ReadString();
		receiveCallback.OnGetMeetingDetailInfoFailed(szSrcUserID, szMeetingID);
	}

	/**
	 * Reads the meeting id, then one AttachFile record filled in place.
	 */
	static void _ParseOnUpFileFinishInMeetSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szMeetingID = outStream.ReadString();
		Method.AttachFile vAttachFile = new Method.AttachFile();
		Method.AttachFile_Read(outStream, vAttachFile);
		receiveCallback.OnUpFileFinishInMeetSuccess(szMeetingID, vAttachFile);
	}

	/**
	 * Reads meeting id first, then source user.
	 */
	static void _ParseOnUpFileFinishInMeetFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szMeetingID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		receiveCallback.OnUpFileFinishInMeetFailed(szMeetingID, szSrcUserID);
	}

	/**
	 * Same wire layout as _ParseOnNoticeMessageSuccess, forwarded to OnNewNoticeMessageSuccess.
	 */
	static void _ParseOnNewNoticeMessageSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szGuid = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		Method.MessageType eType = Method.MessageType_Read(outStream);
		String szUrl = outStream.ReadString();
		String szParam = outStream.ReadString();
		String szMessage = outStream.ReadString();
		Method.FontInfo vFontInfo = new Method.FontInfo();
		Method.FontInfo_Read(outStream, vFontInfo);
		String szTranslateText = outStream.ReadString();
		receiveCallback.OnNewNoticeMessageSuccess(szGuid, szSrcUserID, eType,
				szUrl, szParam, szMessage, vFontInfo, szTranslateText);
	}

	/**
	 * Same layout as _ParseOnGroupMessage: guid first, then source user, type, long time, text,
	 * font, translation.
	 */
	static void _ParseOnMeetMessage(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szGuid = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		Method.MessageType eType = Method.MessageType_Read(outStream);
		long nSendTime = outStream.ReadLong();
		String szMessage = outStream.ReadString();
		Method.FontInfo vFontInfo = new Method.FontInfo();
		Method.FontInfo_Read(outStream, vFontInfo);
		String szTranslateText = outStream.ReadString();
		receiveCallback.OnMeetMessage(szGuid, szSrcUserID, eType, nSendTime,
				szMessage, vFontInfo, szTranslateText);
	}

	/**
	 * Reads guid and source user.
	 */
	static void _ParseOnMeetMsgFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szGuid = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		receiveCallback.OnMeetMsgFailed(szGuid, szSrcUserID);
	}

	/**
	 * Reads source user, meeting id and the deleted file id.
	 */
	static void _ParseOnDelFileInMeetSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szMeetingID = outStream.ReadString();
		String szFileID = outStream.ReadString();
		receiveCallback.OnDelFileInMeetSuccess(szSrcUserID, szMeetingID, szFileID);
	}

	/**
	 * Reads source user and meeting id.
	 */
	static void _ParseOnDelFileInMeetFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szMeetingID = outStream.ReadString();
		receiveCallback.OnDelFileInMeetFailed(szSrcUserID, szMeetingID);
	}

	/**
	 * Reads the video group id and source user, then an int option passed on as nOption.
	 */
	static void _ParseOnRequestAVSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szVideoGroupID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		int nOption = outStream.ReadInt();
		receiveCallback.OnRequestAVSuccess(szVideoGroupID, szSrcUserID, nOption);
	}

	/**
	 * Reads the video group id and a reason string held in szReson.
	 */
	static void _ParseOnRequestAVFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szVideoGroupID = outStream.ReadString();
		String szReson = outStream.ReadString();
		receiveCallback.OnRequestAVFailed(szVideoGroupID, szReson);
	}

	/**
	 * Reads the user id and video group id, then two ints: connect result first, option second.
	 * Both are plain ints, so only their order tells them apart.
	 */
	static void _ParseOnRecvAVConnectState(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szVideoGroupID = outStream.ReadString();
		int nConnectResult = outStream.ReadInt();
		int nOption = outStream.ReadInt();
		receiveCallback.OnRecvAVConnectState(szUserID, szVideoGroupID,
				nConnectResult, nOption);
	}

	/**
	 * Reads the message string and the sender id, then an ICEState enum.
	 */
	static void _ParseOnICEProcessMsgSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szMsg = outStream.ReadString();
		String szFromUserID = outStream.ReadString();
		Method.ICEState eIceState = Method.ICEState_Read(outStream);
		receiveCallback.OnICEProcessMsgSuccess(szMsg, szFromUserID, eIceState);
	}

	/**
	 * Reads the message string and the sender id.
	 */
	static void _ParseOnICEProcessMsgFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szMsg = outStream.ReadString();
		String szFromUserID = outStream.ReadString();
		receiveCallback.OnICEProcessMsgFailed(szMsg, szFromUserID);
	}

	/**
	 * Reads the local SDP string before the source and destination ids.
	 */
	static void _ParseOnSendLocalSdpToRemoteSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szLocalSdp = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnSendLocalSdpToRemoteSuccess(szLocalSdp, szSrcUserID,
				szDestUserID);
	}

	/**
	 * Reads the source and destination ids; the SDP text is not carried on failure.
	 */
	static void _ParseOnSendLocalSdpToRemoteFailed(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnSendLocalSdpToRemoteFailed(szSrcUserID, szDestUserID);
	}

	/**
	 * Reads the user id, then the server time as a long.
	 */
	static void _ParseOnGetServTimeSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		long nNewTime = outStream.ReadLong();
		receiveCallback.OnGetServTimeSuccess(szUserID, nNewTime);
	}

	/**
	 * Reads the user id and a parameter string.
	 */
	static void _ParseOnH264EncodeNeedResetSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szParam = outStream.ReadString();
		receiveCallback.OnH264EncodeNeedResetSuccess(szUserID, szParam);
	}

	/**
	 * Header is user, contact, server message id, count, message type, then a UserMsgInfoList2.
	 * Here the count comes before the type, unlike _ParseOnUserFileMsgSuccess.
	 */
	static void _ParseOnUserRoamMessage2Success(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szContactUserID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		int nMsgType = outStream.ReadInt();
		Method.UserMsgInfoList2 vMsgs = new Method.UserMsgInfoList2();
		Method.UserMsgInfoList2_Read(outStream, vMsgs);
		receiveCallback.OnUserRoamMessage2Success(szUserID, szContactUserID,
				nServerMsgID, nCount, nMsgType, vMsgs);
	}

	/**
	 * Same header as _ParseOnUserRoamMessage2Success, with a UserMsgInfoList3 payload.
	 */
	static void _ParseOnUserRoamMessage3Success(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szContactUserID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		int nmsgtype = outStream.ReadInt();
		Method.UserMsgInfoList3 vMsgs = new Method.UserMsgInfoList3();
		Method.UserMsgInfoList3_Read(outStream, vMsgs);
		receiveCallback.OnUserRoamMessage3Success(szUserID, szContactUserID,
				nServerMsgID, nCount, nmsgtype, vMsgs);
	}

	/**
	 * Reads a user id and a destination id.
	 */
	static void _ParseOnUserRoamMessage2Failed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnUserRoamMessage2Failed(szUserID, szDestUserID);
	}

	/**
	 * Reads user id, server message id, count and message type, then a UserDeviceMsgList. Compared
	 * with the version 2 helper, the only difference is the extra type int.
	 */
	static void _ParseOnUserRoamDeviceMessageSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		int nMsgType = outStream.ReadInt();
		Method.UserDeviceMsgList vUserDeviceMsgList = new Method.UserDeviceMsgList();
		Method.UserDeviceMsgList_Read(outStream, vUserDeviceMsgList);
		receiveCallback.OnUserRoamDeviceMessageSuccess(szUserID, nServerMsgID,
				nCount, nMsgType, vUserDeviceMsgList);
	}

	/**
	 * Reads a user id and a destination id.
	 */
	static void _ParseOnUserRoamDeviceMessageFailed(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnUserRoamDeviceMessageFailed(szUserID, szDestUserID);
	}

	/**
	 * Group roaming versions 3, 4 and 5 share one header: user, group, server message id, count,
	 * type. They differ only in the list read after it, GroupMsgInfoList2 here.
	 */
	static void _ParseOnGroupRoamMessage3Success(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		int nMsgType = outStream.ReadInt();
		Method.GroupMsgInfoList2 vMsgs = new Method.GroupMsgInfoList2();
		Method.GroupMsgInfoList2_Read(outStream, vMsgs);
		receiveCallback.OnGroupRoamMessage3Success(szUserID, szGroupID,
				nServerMsgID, nCount, nMsgType, vMsgs);
	}

	/**
	 * Same header as version 3, with a GroupMsgInfoList4 payload.
	 */
	static void _ParseOnGroupRoamMessage4Success(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		int nMsgType = outStream.ReadInt();
		Method.GroupMsgInfoList4 vMsgs = new Method.GroupMsgInfoList4();
		Method.GroupMsgInfoList4_Read(outStream, vMsgs);
		receiveCallback.OnGroupRoamMessage4Success(szUserID, szGroupID,
				nServerMsgID, nCount, nMsgType, vMsgs);
	}

	/**
	 * Same header as version 3, with a GroupMsgInfoList5 payload.
	 */
	static void _ParseOnGroupRoamMessage5Success(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		int nMsgType = outStream.ReadInt();
		Method.GroupMsgInfoList5 vMsgs = new Method.GroupMsgInfoList5();
		Method.GroupMsgInfoList5_Read(outStream, vMsgs);
		receiveCallback.OnGroupRoamMessage5Success(szUserID, szGroupID,
				nServerMsgID, nCount, nMsgType, vMsgs);
	}

	/**
	 * Reads user id, server message id and count, then a SystemNotifyMsgList.
	 */
	static void _ParseOnGetSystemNotifyMsgSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		Method.SystemNotifyMsgList vMsgList = new Method.SystemNotifyMsgList();
		Method.SystemNotifyMsgList_Read(outStream, vMsgList);
		receiveCallback.OnGetSystemNotifyMsgSuccess(szUserID, nServerMsgID,
				nCount, vMsgList);
	}

	/**
	 * Same header, with a SystemNotifyMsgList2.
	 */
	static void _ParseOnGetSystemNotifyMsgSuccess2(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		Method.SystemNotifyMsgList2 vMsgList = new Method.SystemNotifyMsgList2();
		Method.SystemNotifyMsgList2_Read(outStream, vMsgList);
		receiveCallback.OnGetSystemNotifyMsgSuccess2(szUserID, nServerMsgID,
				nCount, vMsgList);
	}

	/**
	 * The wire layout is identical to _ParseOnGetSystemNotifyMsgSuccess; only the callback
	 * differs. The id alone decides which callback is told.
	 */
	static void _ParseOnGetSystemNotifyMsgSuccess_PC(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		Method.SystemNotifyMsgList vMsgList = new Method.SystemNotifyMsgList();
		Method.SystemNotifyMsgList_Read(outStream, vMsgList);
		receiveCallback.OnGetSystemNotifyMsgSuccess_PC(szUserID, nServerMsgID,
				nCount, vMsgList);
	}

	/**
	 * Same layout as _ParseOnGetSystemNotifyMsgSuccess2, forwarded to the _PC callback.
	 */
	static void _ParseOnGetSystemNotifyMsgSuccess2_PC(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		Method.SystemNotifyMsgList2 vMsgList = new Method.SystemNotifyMsgList2();
		Method.SystemNotifyMsgList2_Read(outStream, vMsgList);
		receiveCallback.OnGetSystemNotifyMsgSuccess2_PC(szUserID,
				nServerMsgID, nCount, vMsgList);
	}

	/**
	 * Reads user id, server message id and count, then a FollowMsgInfoList.
	 */
	static void _ParseOnGetFollowMsgSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		Method.FollowMsgInfoList vMsgList = new Method.FollowMsgInfoList();
		Method.FollowMsgInfoList_Read(outStream, vMsgList);
		receiveCallback.OnGetFollowMsgSuccess(szUserID, nServerMsgID, nCount,
				vMsgList);
	}

	/**
	 * Same layout as _ParseOnGetFollowMsgSuccess, forwarded to the _PC callback.
	 */
	static void _ParseOnGetFollowMsgSuccess_PC(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		Method.FollowMsgInfoList vMsgList = new Method.FollowMsgInfoList();
		Method.FollowMsgInfoList_Read(outStream, vMsgList);
		receiveCallback.OnGetFollowMsgSuccess_PC(szUserID, nServerMsgID, nCount,
				vMsgList);
	}

	/**
	 * Reads the user id and a message id string.
	 */
	static void _ParseOnDeleteSystemNotifyMsgSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szMsgID = outStream.ReadString();
		receiveCallback.OnDeleteSystemNotifyMsgSuccess(szUserID, szMsgID);
	}

	/**
	 * Carries only the user id.
	 */
	static void _ParseOnCleanSystemNotifyMsgSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		receiveCallback.OnCleanSystemNotifyMsgSuccess(szUserID);
	}

	/**
	 * Reads the user id and group id.
	 */
	static void _ParseOnGroupRoamMessage3Failed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		receiveCallback.OnGroupRoamMessage3Failed(szUserID, szGroupID);
	}

	/**
	 * A user id followed directly by a UserMsgInfoList2, with no server id or count ints in
	 * between.
	 */
	static void _ParseOnUserOffFileMsgSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		Method.UserMsgInfoList2 vMsgs = new Method.UserMsgInfoList2();
		Method.UserMsgInfoList2_Read(outStream, vMsgs);
		receiveCallback.OnUserOffFileMsgSuccess(szUserID, vMsgs);
	}

	/**
	 * Reads source and destination ids; the failure packet has the same layout.
	 */
	static void _ParseOnRemoveRecentChatMsgSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnRemoveRecentChatMsgSuccess(szSrcUserID, szDestUserID);
	}

	/**
	 * Same two strings as the success packet, passed to the failure callback.
	 */
	static void _ParseOnRemoveRecentChatMsgFailed(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnRemoveRecentChatMsgFailed(szSrcUserID, szDestUserID);
	}

	/**
	 * Reads a destination user id, then a UserRecentChatInfoList.
	 */
	static void _ParseOnGetRecentChatMsgSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		Method.UserRecentChatInfoList vUsers = new Method.UserRecentChatInfoList();
		Method.UserRecentChatInfoList_Read(outStream, vUsers);
		receiveCallback.OnGetRecentChatMsgSuccess(szDestUserID, vUsers);
	}

	/**
	 * Same as version 1, with a UserRecentChatInfoList2.
	 */
	static void _ParseOnGetRecentChatMsgSuccess2(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		Method.UserRecentChatInfoList2 vUsers = new Method.UserRecentChatInfoList2();
		Method.UserRecentChatInfoList2_Read(outStream, vUsers);
		receiveCallback.OnGetRecentChatMsgSuccess2(szDestUserID, vUsers);
	}

	/**
	 * Same as version 1, with a UserRecentChatInfoList3.
	 */
	static void _ParseOnGetRecentChatMsgSuccess3(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		Method.UserRecentChatInfoList3 vUsers = new Method.UserRecentChatInfoList3();
		Method.UserRecentChatInfoList3_Read(outStream, vUsers);
		receiveCallback.OnGetRecentChatMsgSuccess3(szDestUserID, vUsers);
	}

	/**
	 * Reads two user ids and an int top state.
	 */
	static void _ParseOnSetClientUserChatStateSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		int nTopState = outStream.ReadInt();
		receiveCallback.OnSetClientUserChatStateSuccess(szSrcUserID,
				szDestUserID, nTopState);
	}

	/**
	 * Same layout as _ParseOnSetClientUserChatStateSuccess, with the int passed on as the silence
	 * state.
	 */
	static void _ParseOnSetGroupDisturbStateSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		int nSilenceState = outStream.ReadInt();
		receiveCallback.OnSetGroupDisturbStateSuccess(szSrcUserID, szDestUserID,
				nSilenceState);
	}

	/**
	 * The longest fixed layout here: user, chat id, message id, ChatType, int revocation type, new
	 * message id, tip text, MessageType, two booleans, content, and a long source message id. The
	 * two booleans are adjacent, so only their read order decides which flag is which.
	 */
	static void _ParseOnRevoCationUserMsgSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szChatID = outStream.ReadString();
		String szMsgID = outStream.ReadString();
		Method.ChatType eChatType = Method.ChatType_Read(outStream);
		int nRevtype = outStream.ReadInt();
		String szNewMsgID = outStream.ReadString();
		String szTipMsg = outStream.ReadString();
		Method.MessageType eType = Method.MessageType_Read(outStream);
		boolean bIsInFileTransferState = outStream.ReadBool();
		boolean bIsRevEdit = outStream.ReadBool();
		String szContent = outStream.ReadString();
		long srcmsgid = outStream.ReadLong();
		receiveCallback.OnRevoCationUserMsgSuccess(szUserID, szChatID, szMsgID,
				eChatType, nRevtype, szNewMsgID, szTipMsg, eType,
				bIsInFileTransferState, bIsRevEdit, szContent, srcmsgid);
	}

	/**
	 * Reads user and chat ids, then a StrList of message ids, then a ChatType. A boolean flag
	 * follows, then three strings and a long source message id. Here the list comes before the
	 * chat type.
	 */
	static void _ParseOnDeleteUserMsgSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szChatID = outStream.ReadString();
		Method.StrList vMsgIDs = new Method.StrList();
		Method.StrList_Read(outStream, vMsgIDs);
		Method.ChatType eChatType = Method.ChatType_Read(outStream);
		boolean bMutDelFlag = outStream.ReadBool();
		String szTagMsgID = outStream.ReadString();
		String szTagTipMsg = outStream.ReadString();
		String szMsgGuid = outStream.ReadString();
		long srcmsgid = outStream.ReadLong();
		receiveCallback.OnDeleteUserMsgSuccess(szUserID, szChatID, vMsgIDs,
				eChatType, bMutDelFlag, szTagMsgID, szTagTipMsg, szMsgGuid,
				srcmsgid);
	}

	/**
	 * Reads a UserMsgInfoList2 and then a GroupMsgInfoList4 after the chat type. Both are read
	 * unconditionally, so both must be present on the wire whatever eChatType holds.
	 */
	static void _ParseOnGetMergerTransMsgSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDstUserID = outStream.ReadString();
		Method.ChatType eChatType = Method.ChatType_Read(outStream);
		Method.UserMsgInfoList2 vUserMsgs = new Method.UserMsgInfoList2();
		Method.UserMsgInfoList2_Read(outStream, vUserMsgs);
		Method.GroupMsgInfoList4 vGroupMsgs = new Method.GroupMsgInfoList4();
		Method.GroupMsgInfoList4_Read(outStream, vGroupMsgs);
		receiveCallback.OnGetMergerTransMsgSuccess(szSrcUserID, szDstUserID,
				eChatType, vUserMsgs, vGroupMsgs);
	}

	/**
	 * Reads the source and destination ids.
	 */
	static void _ParseOnGetMergerTransMsgFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDstUserID = outStream.ReadString();
		receiveCallback.OnGetMergerTransMsgFailed(szSrcUserID, szDstUserID);
	}

	/**
	 * Reads two ids and two ints, type then tag type, then a StrList of data entries.
	 */
	static void _ParseOnGetUserMsgDataListSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDstUserID = outStream.ReadString();
		int nType = outStream.ReadInt();
		int nTagType = outStream.ReadInt();
		Method.StrList vMsgDatas = new Method.StrList();
		Method.StrList_Read(outStream, vMsgDatas);
		receiveCallback.OnGetUserMsgDataListSuccess(szSrcUserID, szDstUserID,
				nType, nTagType, vMsgDatas);
	}

	/**
	 * Same header as the success packet, with a reason string instead of the list.
	 */
	static void _ParseOnGetUserMsgDataListFailed(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDstUserID = outStream.ReadString();
		int nType = outStream.ReadInt();
		int nTagType = outStream.ReadInt();
		String szReason = outStream.ReadString();
		receiveCallback.OnGetUserMsgDataListFailed(szSrcUserID, szDstUserID,
				nType, nTagType, szReason);
	}

	/**
	 * The group variant; its wire layout matches _ParseOnGetUserMsgDataListSuccess.
	 */
	static void _ParseOnGetGroupMsgDataListSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDstUserID = outStream.ReadString();
		int nType = outStream.ReadInt();
		int nTagType = outStream.ReadInt();
		Method.StrList vMsgDatas = new Method.StrList();
		Method.StrList_Read(outStream, vMsgDatas);
		receiveCallback.OnGetGroupMsgDataListSuccess(szSrcUserID, szDstUserID,
				nType, nTagType, vMsgDatas);
	}

	/**
	 * The group variant of the failure packet: two ids, two ints, reason.
	 */
	static void _ParseOnGetGroupMsgDataListFailed(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDstUserID = outStream.ReadString();
		int nType = outStream.ReadInt();
		int nTagType = outStream.ReadInt();
		String szReason = outStream.ReadString();
		receiveCallback.OnGetGroupMsgDataListFailed(szSrcUserID, szDstUserID,
				nType, nTagType, szReason);
	}

	/**
	 * Reads user id, server message id, message type and count, then a UserDeviceMsgList. The type
	 * comes before the count, unlike _ParseOnUserRoamDeviceMessageSuccess.
	 */
	static void _ParseOnUserDeviceFileMsgSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		int nMsgType = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		Method.UserDeviceMsgList vUserDeviceMsgList = new Method.UserDeviceMsgList();
		Method.UserDeviceMsgList_Read(outStream, vUserDeviceMsgList);
		receiveCallback.OnUserDeviceFileMsgSuccess(szUserID, nServerMsgID,
				nMsgType, nCount, vUserDeviceMsgList);
	}

	/**
	 * Reads the user id and the device user id.
	 */
	static void _ParseOnUserDeviceFileMsgFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szDeviceUserID = outStream.ReadString();
		receiveCallback.OnUserDeviceFileMsgFailed(szUserID, szDeviceUserID);
	}

	/**
	 * Reads source user, MessageType, a long time, message id, FontInfo, then content. Here the
	 * font record comes before the content, while chat messages read the text before the font.
	 */
	static void _ParseOnUserDeviceRecv(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		Method.MessageType eMsgType = Method.MessageType_Read(outStream);
		long nTime = outStream.ReadLong();
		String szMsgID = outStream.ReadString();
		Method.FontInfo vFontInfo = new Method.FontInfo();
		Method.FontInfo_Read(outStream, vFontInfo);
		String szContent = outStream.ReadString();
		receiveCallback.OnUserDeviceRecv(szSrcUserID, eMsgType, nTime, szMsgID,
				vFontInfo, szContent);
	}

	/**
	 * Reads group, destination user, and an exit state that is read as a string, not an int.
	 */
	static void _ParseOnSetGroupUserExitStateSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szGroupID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		String szUserExitState = outStream.ReadString();
		receiveCallback.OnSetGroupUserExitStateSuccess(szGroupID, szDestUserID,
				szUserExitState);
	}

	/**
	 * Reads source, destination and the exit state string.
	 */
	static void _ParseOnUserExitGroupCheck(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		String szUserExitState = outStream.ReadString();
		receiveCallback.OnUserExitGroupCheck(szSrcUserID, szDestUserID,
				szUserExitState);
	}

	/**
	 * Reads the group id and source user, then a GroupUserExitRecordList.
	 */
	static void _ParseOnGetGroupUserExitRecordSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szGroupID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		Method.GroupUserExitRecordList vGroupUserExits = new Method.GroupUserExitRecordList();
		Method.GroupUserExitRecordList_Read(outStream, vGroupUserExits);
		receiveCallback.OnGetGroupUserExitRecordSuccess(szGroupID, szSrcUserID,
				vGroupUserExits);
	}

	/**
	 * Reads the user id, then three longs in fixed order: platform time, PC time, mobile time. All
	 * three share one type, so a swap in order would go unnoticed.
	 */
	static void _ParseOnUserLastLoginTimeSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		long nPlatFormTime = outStream.ReadLong();
		long nComPCTime = outStream.ReadLong();
		long nMobileTime = outStream.ReadLong();
		receiveCallback.OnUserLastLoginTimeSuccess(szSrcUserID, nPlatFormTime,
				nComPCTime, nMobileTime);
	}

	/**
	 * Reads the source and destination ids.
	 */
	static void _ParseOnUserLastLoginTimeFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnUserLastLoginTimeFailed(szSrcUserID, szDestUserID);
	}

	/**
	 * Reads source and destination ids.
	 */
	static void _ParseOnUserNotify(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnUserNotify(szSrcUserID, szDestUserID);
	}

	/**
	 * Reads source and destination ids.
	 */
	static void _ParseOnUserChatWave(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnUserChatWave(szSrcUserID, szDestUserID);
	}

	/**
	 * Reads the user id and the new name.
	 */
	static void _ParseOnChangeUserNameSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szNewName = outStream.ReadString();
		receiveCallback.OnChangeUserNameSuccess(szUserID, szNewName);
	}

	/**
	 * Reads the source user and the packet id as an int.
	 */
	static void _ParseOnGetUserPacketSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		int nPacketID = outStream.ReadInt();
		receiveCallback.OnGetUserPacketSuccess(szSrcUserID, nPacketID);
	}

	/**
	 * Reads four strings, then five ints in order: total money, total count, remaining money,
	 * remaining count, type. A PacketDetailList follows. The packet id arrives as a string here,
	 * while the other packet helpers read it as an int.
	 */
	static void _ParseOnGetPacketDetailInfoSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szSendTime = outStream.ReadString();
		String szPacketID = outStream.ReadString();
		String szUserID = outStream.ReadString();
		int nTotalMoney = outStream.ReadInt();
		int nTotalCount = outStream.ReadInt();
		int nRemainMoney = outStream.ReadInt();
		int nRemainCount = outStream.ReadInt();
		int nType = outStream.ReadInt();
		Method.PacketDetailList vPacketDetails = new Method.PacketDetailList();
		Method.PacketDetailList_Read(outStream, vPacketDetails);
		receiveCallback.OnGetPacketDetailInfoSuccess(szSrcUserID, szSendTime,
				szPacketID, szUserID, nTotalMoney, nTotalCount, nRemainMoney,
				nRemainCount, nType, vPacketDetails);
	}

	/**
	 * Reads the destination user, a money int, then the packet id int.
	 */
	static void _ParseOnSendRedPacketSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		int nMoney = outStream.ReadInt();
		int nPacketID = outStream.ReadInt();
		receiveCallback.OnSendRedPacketSuccess(szDestUserID, nMoney, nPacketID);
	}

	/**
	 * Same layout as _ParseOnSendRedPacketSuccess.
	 */
	static void _ParseOnSendRedPacketFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		int nMoney = outStream.ReadInt();
		int nPacketID = outStream.ReadInt();
		receiveCallback.OnSendRedPacketFailed(szDestUserID, nMoney, nPacketID);
	}

	/**
	 * Reads the two ids and the search text, then a UserMsgInfoList3 of matches.
	 */
	static void _ParseOnSearchUserMsgSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDstUserID = outStream.ReadString();
		String szSearchContent = outStream.ReadString();
		Method.UserMsgInfoList3 vMsgs = new Method.UserMsgInfoList3();
		Method.UserMsgInfoList3_Read(outStream, vMsgs);
		receiveCallback.OnSearchUserMsgSuccess(szSrcUserID, szDstUserID,
				szSearchContent, vMsgs);
	}

	/**
	 * The group and meeting search variant, with a GroupMsgInfoList5.
	 */
	static void _ParseOnSearchGroupOrMeetingMsgSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDstGroupID = outStream.ReadString();
		String szSearchContent = outStream.ReadString();
		Method.GroupMsgInfoList5 vMsgs = new Method.GroupMsgInfoList5();
		Method.GroupMsgInfoList5_Read(outStream, vMsgs);
		receiveCallback.OnSearchGroupOrMeetingMsgSuccess(szSrcUserID,
				szDstGroupID, szSearchContent, vMsgs);
	}

	/**
	 * Reads source, destination and project id, and forwards them to AddPushProjectSuccess.
	 */
	static void _ParseAddPushProjectSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDstUserID = outStream.ReadString();
		String szPushProjectID = outStream.ReadString();
		receiveCallback.AddPushProjectSuccess(szSrcUserID, szDstUserID,
				szPushProjectID);
	}

	/**
	 * Reads the source and destination ids.
	 */
	static void _ParseDelPushProjectSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDstUserID = outStream.ReadString();
		receiveCallback.DelPushProjectSuccess(szSrcUserID, szDstUserID);
	}

	/**
	 * Reads the user id, then a PushProjectInfoList.
	 */
	static void _ParseGetPushProjectList(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		Method.PushProjectInfoList vPrjs = new Method.PushProjectInfoList();
		Method.PushProjectInfoList_Read(outStream, vPrjs);
		receiveCallback.GetPushProjectList(szUserID, vPrjs);
	}

	/**
	 * Reads user id, project id and an int open status, then a TerminalType enum.
	 */
	static void _ParseSetPushProjectStateSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szPushProjectID = outStream.ReadString();
		int nOpenStatus = outStream.ReadInt();
		Method.TerminalType eTerminalType = Method.TerminalType_Read(outStream);
		receiveCallback.SetPushProjectStateSuccess(szUserID, szPushProjectID,
				nOpenStatus, eTerminalType);
	}

	/**
	 * Reads the user id, then top state and silence state as strings, the message text, a long
	 * timestamp, and szParamJson. The last is passed on as a string with no parsing here.
	 */
	static void _ParseOnSystemNotifyMsg(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szTopState = outStream.ReadString();
		String szSilenceState = outStream.ReadString();
		String szSystemMsg = outStream.ReadString();
		long nTimeStamp = outStream.ReadLong();
		String szParamJson = outStream.ReadString();
		receiveCallback.OnSystemNotifyMsg(szUserID, szTopState, szSilenceState,
				szSystemMsg, nTimeStamp, szParamJson);
	}

	/**
	 * Reads user id, top state, follow list string, a long timestamp, then a parameter string.
	 */
	static void _ParseOnAddFollowMsg(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szTopState = outStream.ReadString();
		String szFollowList = outStream.ReadString();
		long nTimeStamp = outStream.ReadLong();
		String szParamJson = outStream.ReadString();
		receiveCallback.OnAddFollowMsg(szUserID, szTopState, szFollowList,
				nTimeStamp, szParamJson);
	}

	/**
	 * Reads user id, top state and follow list; there is no timestamp.
	 */
	static void _ParseOnRemoveFollowMsg(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szTopState = outStream.ReadString();
		String szFollowList = outStream.ReadString();
		receiveCallback.OnRemoveFollowMsg(szUserID, szTopState, szFollowList);
	}

	/**
	 * Reads source user, contact id, guid and phone string, then an int result.
	 */
	static void _ParseOnUserOffRequestAVResult(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szContactID = outStream.ReadString();
		String szGuid = outStream.ReadString();
		String szPhone = outStream.ReadString();
		int nResult = outStream.ReadInt();
		receiveCallback.OnUserOffRequestAVResult(szSrcUserID, szContactID,
				szGuid, szPhone, nResult);
	}

	/**
	 * Reads source and destination users, a long send time, text, FontInfo, then translated text.
	 */
	static void _ParseOnThirdUserFileMessage(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		long nSendTime = outStream.ReadLong();
		String szMessage = outStream.ReadString();
		Method.FontInfo vFontInfo = new Method.FontInfo();
		Method.FontInfo_Read(outStream, vFontInfo);
		String szTranslateText = outStream.ReadString();
		receiveCallback.OnThirdUserFileMessage(szSrcUserID, szDestUserID,
				nSendTime, szMessage, vFontInfo, szTranslateText);
	}

	/**
	 * Same layout as _ParseOnThirdUserFileMessage, forwarded to the group callback.
	 */
	static void _ParseOnThirdGroupFileMessage(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		long nSendTime = outStream.ReadLong();
		String szMessage = outStream.ReadString();
		Method.FontInfo vFontInfo = new Method.FontInfo();
		Method.FontInfo_Read(outStream, vFontInfo);
		String szTranslateText = outStream.ReadString();
		receiveCallback.OnThirdGroupFileMessage(szSrcUserID, szDestUserID,
				nSendTime, szMessage, vFontInfo, szTranslateText);
	}

	/**
	 * Reads the two ids, then a GroupMsgInfoList5.
	 */
	static void _ParseOnGetUserSignedMsgSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDstUserID = outStream.ReadString();
		Method.GroupMsgInfoList5 vMsgs = new Method.GroupMsgInfoList5();
		Method.GroupMsgInfoList5_Read(outStream, vMsgs);
		receiveCallback.OnGetUserSignedMsgSuccess(szSrcUserID, szDstUserID,
				vMsgs);
	}

	/**
	 * Reads the project id first, then the user id and an int device type.
	 */
	static void _ParseOnSetAndoridDeviceTypeSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szPrjID = outStream.ReadString();
		String szUserID = outStream.ReadString();
		int nDeviceType = outStream.ReadInt();
		receiveCallback.OnSetAndoridDeviceTypeSuccess(szPrjID, szUserID,
				nDeviceType);
	}

	/**
	 * The third-count helpers share one layout: source user, int operation type, payload string.
	 * The login, send and message variants differ only in the callback they call.
	 */
	static void _ParseOnThirdCountLoginSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		int nOptyType = outStream.ReadInt();
		String szPayLoad = outStream.ReadString();
		receiveCallback.OnThirdCountLoginSuccess(szSrcUserID, nOptyType,
				szPayLoad);
	}

	/**
	 * Same layout as _ParseOnThirdCountLoginSuccess.
	 */
	static void _ParseOnThirdCountLoginFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		int nOptyType = outStream.ReadInt();
		String szPayLoad = outStream.ReadString();
		receiveCallback.OnThirdCountLoginFailed(szSrcUserID, nOptyType,
				szPayLoad);
	}

	/**
	 * Same layout, forwarded to the send success callback.
	 */
	static void _ParseOnThirdCountSendMsgSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		int nOptyType = outStream.ReadInt();
		String szPayLoad = outStream.ReadString();
		receiveCallback.OnThirdCountSendMsgSuccess(szSrcUserID, nOptyType,
				szPayLoad);
	}

	/**
	 * Same layout, forwarded to the send failure callback.
	 */
	static void _ParseOnThirdCountSendMsgFailed(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		int nOptyType = outStream.ReadInt();
		String szPayLoad = outStream.ReadString();
		receiveCallback.OnThirdCountSendMsgFailed(szSrcUserID, nOptyType,
				szPayLoad);
	}

	/**
	 * Reads source user, document owner and a document ids string.
	 */
	static void _ParseOnThirdSendDeleteDocumentSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDocUserID = outStream.ReadString();
		String szDocIDs = outStream.ReadString();
		receiveCallback.OnThirdSendDeleteDocumentSuccess(szSrcUserID,
				szDocUserID, szDocIDs);
	}

	/**
	 * The same three-field third-count layout, forwarded to OnThirdCountMsg.
	 */
	static void _ParseOnThirdCountMsg(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		int nOptyType = outStream.ReadInt();
		String szPayLoad = outStream.ReadString();
		receiveCallback.OnThirdCountMsg(szSrcUserID, nOptyType, szPayLoad);
	}

	/**
	 * Reads source, destination and a payload string.
	 */
	static void _ParseOnThirdChat(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		String szPayLoad = outStream.ReadString();
		receiveCallback.OnThirdChat(szSrcUserID, szDestUserID, szPayLoad);
	}

	/**
	 * Same as _ParseOnUserOnlineNotify, with an extra tag string read after the terminal type.
	 */
	static void _ParseOnUserOnlineNotify1(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		Method.TerminalType eTerminalType = Method.TerminalType_Read(outStream);
		String szTagContent = outStream.ReadString();
		receiveCallback.OnUserOnlineNotify1(szUserID, eTerminalType, szTagContent);
	}

	/**
	 * The whole payload is one UserLogInfo3List, the third version of the online list.
	 */
	static void _ParseOnUserOnlineList3(IReceiveCallback receiveCallback,
			OutStream outStream) {
		Method.UserLogInfo3List vContacts = new Method.UserLogInfo3List();
		Method.UserLogInfo3List_Read(outStream, vContacts);
		receiveCallback.OnUserOnlineList3(vContacts);
	}

	/**
	 * Reads source and destination, a long timestamp and a parameter string, then FontInfo last.
	 * There is no separate text field.
	 */
	static void _ParseOnThirdUserMsg(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		long nTimeStamp = outStream.ReadLong();
		String szJsonParam = outStream.ReadString();
		Method.FontInfo vFontInfo = new Method.FontInfo();
		Method.FontInfo_Read(outStream, vFontInfo);
		receiveCallback.OnThirdUserMsg(szSrcUserID, szDestUserID, nTimeStamp,
				szJsonParam, vFontInfo);
	}

	/**
	 * Reads source and destination ids.
	 */
	static void _ParseOnThirdExit(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnThirdExit(szSrcUserID, szDestUserID);
	}

	/**
	 * Reads source and destination ids.
	 */
	static void _ParseOnThirdFileMsgSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		receiveCallback.OnThirdFileMsgSuccess(szSrcUserID, szDestUserID);
	}

	/**
	 * Reads source, destination, file name, then file id.
	 */
	static void _ParseOnThirdGroupFileMsgSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDestUserID = outStream.ReadString();
		String szFileName = outStream.ReadString();
		String szFileID = outStream.ReadString();
		receiveCallback.OnThirdGroupFileMsgSuccess(szSrcUserID, szDestUserID,
				szFileName, szFileID);
	}

	/**
	 * Reads a parameter string, then a GroupInfoList2.
	 */
	static void _ParseOnThirdGroupDataList(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcJsonParam = outStream.ReadString();
		Method.GroupInfoList2 vGroupList = new Method.GroupInfoList2();
		Method.GroupInfoList2_Read(outStream, vGroupList);
		receiveCallback.OnThirdGroupDataList(szSrcJsonParam, vGroupList);
	}

	/**
	 * Reads source user, group id, name, master and icon path, then the member StrList.
	 */
	static void _ParseOnCreateOfficialGroupSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szOfficialGroupID = outStream.ReadString();
		String szOfficialGroupName = outStream.ReadString();
		String szOfficialMaster = outStream.ReadString();
		String szIconPath = outStream.ReadString();
		Method.StrList vMembers = new Method.StrList();
		Method.StrList_Read(outStream, vMembers);
		receiveCallback.OnCreateOfficialGroupSuccess(szSrcUserID,
				szOfficialGroupID, szOfficialGroupName, szOfficialMaster,
				szIconPath, vMembers);
	}

	/**
	 * Reads the source user and the requested name.
	 */
	static void _ParseOnCreateOfficialGroupFailed(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szOfficialGroupName = outStream.ReadString();
		receiveCallback.OnCreateOfficialGroupFailed(szSrcUserID,
				szOfficialGroupName);
	}

	/**
	 * Reads the source user and group id, then an int state.
	 */
	static void _ParseOnSetOfficialGroupStateSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szOfficialGroupID = outStream.ReadString();
		int nState = outStream.ReadInt();
		receiveCallback.OnSetOfficialGroupStateSuccess(szSrcUserID,
				szOfficialGroupID, nState);
	}

	/**
	 * Reads the source user and group id.
	 */
	static void _ParseOnSetOfficialGroupStateFailed(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szOfficialGroupID = outStream.ReadString();
		receiveCallback.OnSetOfficialGroupStateFailed(szSrcUserID,
				szOfficialGroupID);
	}

	/**
	 * Starts straight away with three ints: data type, total count, page number. A GroupInfoList
	 * follows, and there is no user id.
	 */
	static void _ParseOnGetAllOfficialGroupDateList(
			IReceiveCallback receiveCallback, OutStream outStream) {
		int nDataType = outStream.ReadInt();
		int nTotalCount = outStream.ReadInt();
		int nPageNo = outStream.ReadInt();
		Method.GroupInfoList vGroups = new Method.GroupInfoList();
		Method.GroupInfoList_Read(outStream, vGroups);
		receiveCallback.OnGetAllOfficialGroupDateList(nDataType, nTotalCount,
				nPageNo, vGroups);
	}

	/**
	 * Six strings in fixed order: source, destination, document type, document id, search type,
	 * search content.
	 */
	static void _ParseOnGetLicenseInfoSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		String szDstUserID = outStream.ReadString();
		String szDocType = outStream.ReadString();
		String szDocID = outStream.ReadString();
		String szSearchType = outStream.ReadString();
		String szSearchContent = outStream.ReadString();
		receiveCallback.OnGetLicenseInfoSuccess(szSrcUserID, szDstUserID,
				szDocType, szDocID, szSearchType, szSearchContent);
	}

	/**
	 * The destination id comes before the source id in this helper and in several of the following
	 * ones.
	 */
	static void _ParseOnDeleteOfficialGroupSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		receiveCallback.OnDeleteOfficialGroupSuccess(szDestUserID, szSrcUserID);
	}

	/**
	 * Destination then source, as in the success packet.
	 */
	static void _ParseOnDeleteOfficialGroupFailed(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		receiveCallback.OnDeleteOfficialGroupFailed(szDestUserID, szSrcUserID);
	}

	/**
	 * Reads destination and source ids, then a boolean enable flag.
	 */
	static void _ParseOnUserEnableSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		boolean bEnable = outStream.ReadBool();
		receiveCallback.OnUserEnableSuccess(szDestUserID, szSrcUserID, bEnable);
	}

	/**
	 * Reads the destination user and an int business type, then title, content and link strings.
	 */
	static void _ParseOnPublishNoticeSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		int nBusinessType = outStream.ReadInt();
		String szTitle = outStream.ReadString();
		String szContent = outStream.ReadString();
		String szLinkUrl = outStream.ReadString();
		receiveCallback.OnPublishNoticeSuccess(szDestUserID, nBusinessType,
				szTitle, szContent, szLinkUrl);
	}

	/**
	 * Reads destination then source.
	 */
	static void _ParseOnServerDeleteUserSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		receiveCallback.OnServerDeleteUserSuccess(szDestUserID, szSrcUserID);
	}

	/**
	 * Reads the user id and an int server message id.
	 */
	static void _ParseOnWorkingCyclePushDataMsg(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szUserID = outStream.ReadString();
		int nServerMsgID = outStream.ReadInt();
		receiveCallback.OnWorkingCyclePushDataMsg(szUserID, nServerMsgID);
	}

	/**
	 * Reads the destination user, an int flag, then a server id string.
	 */
	static void _ParseOnSetSystemNoticeHasOpen(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		int nFlag = outStream.ReadInt();
		String szServerID = outStream.ReadString();
		receiveCallback.OnSetSystemNoticeHasOpen(szDestUserID, nFlag, szServerID);
	}

	/**
	 * Reads the project id and a data string.
	 */
	static void _ParseOnThirdForwardSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szPrjID = outStream.ReadString();
		String szJsonData = outStream.ReadString();
		receiveCallback.OnThirdForwardSuccess(szPrjID, szJsonData);
	}

	/**
	 * Reads the source user and a long disturb mark, then message type and count ints, then a
	 * UserMsgInfoList3. The long comes before the two ints.
	 */
	static void _ParseOnGetMsgByUserIDSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		long nDisturbMark = outStream.ReadLong();
		int nMsgType = outStream.ReadInt();
		int nCount = outStream.ReadInt();
		Method.UserMsgInfoList3 vMsgs = new Method.UserMsgInfoList3();
		Method.UserMsgInfoList3_Read(outStream, vMsgs);
		receiveCallback.OnGetMsgByUserIDSuccess(szSrcUserID, nDisturbMark,
				nMsgType, nCount, vMsgs);
	}

	/**
	 * Reads destination, source, then a first content string.
	 */
	static void _ParseOnAddFriendUserIDSuccess(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		String szFirstContent = outStream.ReadString();
		receiveCallback.OnAddFriendUserIDSuccess(szDestUserID, szSrcUserID,
				szFirstContent);
	}

	/**
	 * Reads destination then source.
	 */
	static void _ParseOnWantBeFriendWithMe(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		receiveCallback.OnWantBeFriendWithMe(szDestUserID, szSrcUserID);
	}

	/**
	 * Same layout as _ParseOnAddFriendUserIDSuccess.
	 */
	static void _ParseOnAcceptAddFrindUserIDSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		String szFirstContent = outStream.ReadString();
		receiveCallback.OnAcceptAddFrindUserIDSuccess(szDestUserID, szSrcUserID,
				szFirstContent);
	}

	/**
	 * Reads destination and source ids, then a boolean.
	 */
	static void _ParseOnNotifyUserSendStatusSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		boolean bEnable = outStream.ReadBool();
		receiveCallback.OnNotifyUserSendStatusSuccess(szDestUserID, szSrcUserID,
				bEnable);
	}

	/**
	 * Reads destination and source ids, then a boolean passed on as bSet.
	 */
	static void _ParseOnSetUserSendStatus(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		boolean bSet = outStream.ReadBool();
		receiveCallback.OnSetUserSendStatus(szDestUserID, szSrcUserID, bSet);
	}

	/**
	 * Reads two StrLists back to back with the same reader. The first becomes vOff and the second
	 * vOn, so only their order tells them apart.
	 */
	static void _ParseOnGetUserSendStatusList(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		Method.StrList vOff = new Method.StrList();
		Method.StrList_Read(outStream, vOff);
		Method.StrList vOn = new Method.StrList();
		Method.StrList_Read(outStream, vOn);
		receiveCallback.OnGetUserSendStatusList(szSrcUserID, vOff, vOn);
	}

	/**
	 * Reads destination, source, then group id.
	 */
	static void _ParseOnGroupCreatorChangeSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		receiveCallback.OnGroupCreatorChangeSuccess(szDestUserID, szSrcUserID,
				szGroupID);
	}

	/**
	 * Reads two GroupInfoList_Kubo lists with the same reader. The first is passed as vGroup and
	 * the second as vOfficialGroup, so read order alone assigns them.
	 */
	static void _ParseOnGetAllGroupInfoSuccess_Kubo(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		Method.GroupInfoList_Kubo vGroup = new Method.GroupInfoList_Kubo();
		Method.GroupInfoList_Kubo_Read(outStream, vGroup);
		Method.GroupInfoList_Kubo vOfficialGroup = new Method.GroupInfoList_Kubo();
		Method.GroupInfoList_Kubo_Read(outStream, vOfficialGroup);
		receiveCallback.OnGetAllGroupInfoSuccess_Kubo(szSrcUserID, vGroup,
				vOfficialGroup);
	}

	/**
	 * Reads destination and source ids, then a GroupInfo2 record.
	 */
	static void _ParseOnAddGroupSuccess_Kubo(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		Method.GroupInfo2 vGroupInfo2 = new Method.GroupInfo2();
		Method.GroupInfo2_Read(outStream, vGroupInfo2);
		receiveCallback
				.OnAddGroupSuccess_Kubo(szDestUserID, szSrcUserID, vGroupInfo2);
	}

	/**
	 * Reads destination, source, then a reason string.
	 */
	static void _ParseOnAddGroupFailed_Kubo(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		String szReason = outStream.ReadString();
		receiveCallback.OnAddGroupFailed_Kubo(szDestUserID, szSrcUserID,
				szReason);
	}

	/**
	 * Reads destination, source, then the new group id.
	 */
	static void _ParseOnCreateGroupSuccess_Kubo(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		receiveCallback.OnCreateGroupSuccess_Kubo(szDestUserID, szSrcUserID,
				szGroupID);
	}

	/**
	 * Reads destination and source.
	 */
	static void _ParseOnCreateGroupFailed_Kubo(IReceiveCallback receiveCallback,
			OutStream outStream) {
		String szDestUserID = outStream.ReadString();
		String szSrcUserID = outStream.ReadString();
		receiveCallback.OnCreateGroupFailed_Kubo(szDestUserID, szSrcUserID);
	}

	/**
	 * Reads the source user, then a GroupInfo2 record.
	 */
	static void _ParseOnAddGroupMemberSuccess_Kubo(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szSrcUserID = outStream.ReadString();
		Method.GroupInfo2 vGroupInfo2 = new Method.GroupInfo2();
		Method.GroupInfo2_Read(outStream, vGroupInfo2);
		receiveCallback.OnAddGroupMemberSuccess_Kubo(szSrcUserID, vGroupInfo2);
	}

	/**
	 * Reads user, group and file id.
	 */
	static void _ParseOnDelGroupFileRecordSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		String szFileID = outStream.ReadString();
		receiveCallback.OnDelGroupFileRecordSuccess(szUserID, szGroupID, szFileID);
	}

	/**
	 * Reads user and group id, then a GroupFileInfoList.
	 */
	static void _ParseOnGetGroupFileRecordSuccess(
			IReceiveCallback receiveCallback, OutStream outStream) {
		String szUserID = outStream.ReadString();
		String szGroupID = outStream.ReadString();
		Method.GroupFileInfoList vFiles = new Method.GroupFileInfoList();
		Method.GroupFileInfoList_Read(outStream, vFiles);
		receiveCallback.OnGetGroupFileRecordSuccess(szUserID, szGroupID, vFiles);
	}

	// Dispatches on the method id at the head of the packet; false for an unknown id.
	public static Boolean Parse(IReceiveCallback receiveCallback, byte[] bytes) {
		// Starts as true and is cleared only in the default branch. If a helper returns normally,
		// the result is therefore true.
		Boolean result = true;
		// Built fresh for each call, so the id read below and every read in the helper share one
		// position over this packet only.
		OutStream outStream = new OutStream(bytes);
		// The first int is the message id. Only exact matches dispatch, and every case breaks
		// after one helper, so a packet triggers at most one callback.
		switch (outStream.ReadInt()) {
		// Cases are listed in ascending numeric order. Order does not affect matching, but it
		// makes a new id easy to place, and Java rejects a duplicate case label at compile time.
		case -2124244990:
			_ParseOnGetMeetingDetailInfo(receiveCallback, outStream);
			break;
		case -2102291035:
			_ParseOnGroupOffLineMessage(receiveCallback, outStream);
			break;
		case -2063669523:
			_ParseOnGroupMessage3(receiveCallback, outStream);
			break;
		case -2056590781:
			_ParseOnUserOfflineNotify(receiveCallback, outStream);
			break;
		case -2037241911:
			_ParseOnGetNoticeMessageByGroupIDFailed(receiveCallback, outStream);
			break;
		case -1990432656:
			_ParseOnSendRedPacketSuccess(receiveCallback, outStream);
			break;
		case -1965004318:
			_ParseOnSetOfficialGroupStateSuccess(receiveCallback, outStream);
			break;
		case -1955199656:
			_ParseOnUserKickNotify(receiveCallback, outStream);
			break;
		case -1954972498:
			_ParseOnUserRoamMessageSuccess(receiveCallback, outStream);
			break;
		case -1938260407:
			_ParseOnDelGroupMemberFailed(receiveCallback, outStream);
			break;
		case -1935993980:
			_ParseOnGetPacketDetailInfoSuccess(receiveCallback, outStream);
			break;
		case -1901656467:
			_ParseOnGroupRoamMessage3Success(receiveCallback, outStream);
			break;
		case -1895600916:
			_ParseOnThirdSendDeleteDocumentSuccess(receiveCallback, outStream);
			break;
		case -1879070632:
			_ParseOnCreateGroupSuccess_Kubo(receiveCallback, outStream);
			break;
		case -1837279085:
			_ParseOnGroupRoamMessage3Failed(receiveCallback, outStream);
			break;
		case -1830933737:
			_ParseOnDelNoticeMessageByNoticeIDSuccess(receiveCallback, outStream);
			break;
		case -1828705040:
			_ParseOnDismissGroupSuccess(receiveCallback, outStream);
			break;
		case -1818109087:
			_ParseOnGetGroupMsgDataListSuccess(receiveCallback, outStream);
			break;
		case -1797592681:
			_ParseOnRemoveRecentChatMsgSuccess(receiveCallback, outStream);
			break;
		case -1747873786:
			_ParseOnUserRoamMessage2Success(receiveCallback, outStream);
			break;
		case -1740427474:
			_ParseSetPushProjectStateSuccess(receiveCallback, outStream);
			break;
		case -1733119453:
			_ParseOnRequestAVFailed(receiveCallback, outStream);
			break;
		case -1714356680:
			_ParseOnGetMergerTransMsgSuccess(receiveCallback, outStream);
			break;
		case -1709253043:
			_ParseOnWantBeFriendWithMe(receiveCallback, outStream);
			break;
		case -1657219090:
			_ParseOnNoticeMessageFailed(receiveCallback, outStream);
			break;
		case -1647238087:
			_ParseOnUserMessageSync(receiveCallback, outStream);
			break;
		case -1642948553:
			_ParseOnUserEnableSuccess(receiveCallback, outStream);
			break;
		case -1629150313:
			_ParseOnGetAllGroupInfoSuccess_Kubo(receiveCallback, outStream);
			break;
		case -1615266122:
			_ParseOnUserRoamDeviceMessageFailed2(receiveCallback, outStream);
			break;
		case -1561895266:
			_ParseOnCreateGroupSuccess(receiveCallback, outStream);
			break;
		case -1549224382:
			_ParseOnCreateGroupFailed(receiveCallback, outStream);
			break;
		case -1543609242:
			_ParseOnUserRoamMessage_PCSuccess(receiveCallback, outStream);
			break;
		case -1510072987:
			_ParseOnUserOnlineNotify(receiveCallback, outStream);
			break;
		case -1509279931:
			_ParseOnDelMeetingMemberFailed(receiveCallback, outStream);
			break;
		case -1487027968:
			_ParseOnRecvAVConnectState(receiveCallback, outStream);
			break;
		case -1476736194:
			_ParseOnSendVideoGroupIDSuccess(receiveCallback, outStream);
			break;
		case -1415595160:
			_ParseOnGetMergerTransMsgFailed(receiveCallback, outStream);
			break;
		case -1301808412:
			_ParseOnUserOffFileMsgSuccess(receiveCallback, outStream);
			break;
		case -1257501254:
			_ParseOnUserOnlineList(receiveCallback, outStream);
			break;
		case -1256777330:
			_ParseOnUserRoamDeviceMessageSuccess2(receiveCallback, outStream);
			break;
		case -1238319045:
			_ParseOnGetUserSendStatusList(receiveCallback, outStream);
			break;
		case -1217219523:
			_ParseOnSetGroupNameSuccess(receiveCallback, outStream);
			break;
		case -1191929726:
			_ParseOnMeetMessage(receiveCallback, outStream);
			break;
		case -1155363156:
			_ParseOnGetLicenseInfoSuccess(receiveCallback, outStream);
			break;
		case -1151002305:
			_ParseOnServHasRecvDeviceMsg(receiveCallback, outStream);
			break;
		case -1083277802:
			_ParseOnSetGroupDisturbStateSuccess(receiveCallback, outStream);
			break;
		case -1052556140:
			_ParseOnGroupInfoWithMobileFailed(receiveCallback, outStream);
			break;
		case -1045486729:
			_ParseOnNotifyUserSendStatusSuccess(receiveCallback, outStream);
			break;
		case -1041316757:
			_ParseOnMobileGetRoleInGroupFailed(receiveCallback, outStream);
			break;
		case -991624154:
			_ParseGetPushProjectList(receiveCallback, outStream);
			break;
		case -954465038:
			_ParseOnDelFileInMeetFailed(receiveCallback, outStream);
			break;
		case -925802769:
			_ParseOnAddMeetingMemberFailed(receiveCallback, outStream);
			break;
		case -923634872:
			_ParseOnDeleteOfficialGroupFailed(receiveCallback, outStream);
			break;
		case -912396048:
			_ParseDelPushProjectSuccess(receiveCallback, outStream);
			break;
		case -905610423:
			_ParseOnRevoCationUserMsgSuccess(receiveCallback, outStream);
			break;
		case -892531765:
			_ParseOnSystemNotifyMsg(receiveCallback, outStream);
			break;
		case -891159463:
			_ParseOnSetSystemNoticeHasOpen(receiveCallback, outStream);
			break;
		case -845369149:
			_ParseOnSetGroupNameFailed(receiveCallback, outStream);
			break;
		case -828470487:
			_ParseOnCreateOfficialGroupSuccess(receiveCallback, outStream);
			break;
		case -792101051:
			_ParseOnAddGroupMemberSuccess2(receiveCallback, outStream);
			break;
		case -762176488:
			_ParseOnUserExitForIosSuccess(receiveCallback, outStream);
			break;
		case -739545801:
			_ParseOnThirdUserFileMessage(receiveCallback, outStream);
			break;
		case -737110153:
			_ParseOnDelGroupMemberSuccess(receiveCallback, outStream);
			break;
		case -731764176:
			_ParseOnSendRedPacketFailed(receiveCallback, outStream);
			break;
		case -722807504:
			_ParseOnUserExitGroupCheck(receiveCallback, outStream);
			break;
		case -722307772:
			_ParseOnICEProcessMsgSuccess(receiveCallback, outStream);
			break;
		case -703413370:
			_ParseOnSendAllUserOnlineTime(receiveCallback, outStream);
			break;
		case -619605998:
			_ParseOnGetSystemNotifyMsgSuccess2_PC(receiveCallback, outStream);
			break;
		case -617302234:
			_ParseOnGroupInfoWithMobileSuccess2(receiveCallback, outStream);
			break;
		case -614763918:
			_ParseOnNoticeMessageSuccess(receiveCallback, outStream);
			break;
		case -609592389:
			_ParseOnEndMeetingFailed(receiveCallback, outStream);
			break;
		case -587999824:
			_ParseOnDismissGroupFailed(receiveCallback, outStream);
			break;
		case -579313505:
			_ParseOnChangeUserNameSuccess(receiveCallback, outStream);
			break;
		case -539642426:
			_ParseOnH264EncodeNeedResetSuccess(receiveCallback, outStream);
			break;
		case -485308399:
			_ParseOnRefuseRecvFileFailed(receiveCallback, outStream);
			break;
		case -480671629:
			_ParseOnAddGroupMemberFailed(receiveCallback, outStream);
			break;
		case -401957309:
			_ParseOnUserLoginSuccess(receiveCallback, outStream);
			break;
		case -399391311:
			_ParseOnSetGroupAdminFailed(receiveCallback, outStream);
			break;
		case -381144531:
			_ParseOnGetRecentChatMsgSuccess(receiveCallback, outStream);
			break;
		case -363495198:
			_ParseOnCreateMeetingSuccess(receiveCallback, outStream);
			break;
		case -356829425:
			_ParseOnAddGroupSuccess_Kubo(receiveCallback, outStream);
			break;
		case -333892515:
			_ParseOnGetMsgByUserIDSuccess(receiveCallback, outStream);
			break;
		case -333204067:
			_ParseOnAddGroupFailed_Kubo(receiveCallback, outStream);
			break;
		case -329513858:
			_ParseOnUserMessage(receiveCallback, outStream);
			break;
		// The ids -327833160 and -327833159 differ by one yet route to different list versions. An
		// id that is off by one sends the payload to the other reader.
		case -327833160:
			_ParseOnUserOnlineList2(receiveCallback, outStream);
			break;
		case -327833159:
			_ParseOnUserOnlineList3(receiveCallback, outStream);
			break;
		case -323617285:
			_ParseOnDelMeetingMemberSuccess(receiveCallback, outStream);
			break;
		case -304224786:
			_ParseOnDelFileInMeetSuccess(receiveCallback, outStream);
			break;
		case -300847967:
			_ParseOnThirdChat(receiveCallback, outStream);
			break;
		case -300772761:
			_ParseOnThirdExit(receiveCallback, outStream);
			break;
		case -299551326:
			_ParseOnSendVideoGroupIDFailed(receiveCallback, outStream);
			break;
		case -284511416:
			_ParseOnGetServTimeSuccess(receiveCallback, outStream);
			break;
		case -278639529:
			_ParseOnCreateOfficialGroupFailed(receiveCallback, outStream);
			break;
		case -276808433:
			_ParseOnSetGroupAdminSuccess(receiveCallback, outStream);
			break;
		case -266229692:
			_ParseOnSetClientUserChatStateSuccess(receiveCallback, outStream);
			break;
		case -226160076:
			_ParseOnUserLastLoginTimeFailed(receiveCallback, outStream);
			break;
		case -158846132:
			_ParseOnGroupRoamMessage4Success(receiveCallback, outStream);
			break;
		case -153949002:
			_ParseOnSetGroupUserExitStateSuccess(receiveCallback, outStream);
			break;
		case -152559737:
			_ParseOnThirdForwardSuccess(receiveCallback, outStream);
			break;
		case -129015990:
			_ParseOnWorkingCyclePushDataMsg(receiveCallback, outStream);
			break;
		case -125092994:
			_ParseOnCreateMeetingFailed(receiveCallback, outStream);
			break;
		case -75143803:
			_ParseOnUserDeviceRecv(receiveCallback, outStream);
			break;
		case -71649094:
			_ParseOnPublishNoticeSuccess(receiveCallback, outStream);
			break;
		case -47429864:
			_ParseOnGetUserPacketSuccess(receiveCallback, outStream);
			break;
		case -46794801:
			_ParseOnGetGroupFileRecordSuccess(receiveCallback, outStream);
			break;
		case -44326470:
			_ParseOnGroupRoamMessageFailed(receiveCallback, outStream);
			break;
		case -32806871:
			_ParseOnRemoveRecentChatMsgFailed(receiveCallback, outStream);
			break;
		case -5063451:
			_ParseOnUserRoamMessage3Success(receiveCallback, outStream);
			break;
		case 87100321:
			_ParseOnGetUserSignedMsgSuccess(receiveCallback, outStream);
			break;
		case 119670309:
			_ParseOnCleanSystemNotifyMsgSuccess(receiveCallback, outStream);
			break;
		case 145581245:
			_ParseOnUserDeviceFileMsgSuccess(receiveCallback, outStream);
			break;
		case 147824777:
			_ParseOnSendFileInfoBeforeTransferSuccess(receiveCallback,
					outStream);
			break;
		case 148791757:
			_ParseOnThirdUserMsg(receiveCallback, outStream);
			break;
		case 165187295:
			_ParseOnGetMeetingDetailInfoFailed(receiveCallback, outStream);
			break;
		case 168423491:
			_ParseOnUserDeviceFileMsgFailed(receiveCallback, outStream);
			break;
		case 168495863:
			_ParseOnSendFileInfoBeforeTransferFailed(receiveCallback, outStream);
			break;
		case 180898086:
			_ParseOnRefuseVideoFailed(receiveCallback, outStream);
			break;
		case 187241801:
			_ParseOnGroupDataList(receiveCallback, outStream);
			break;
		case 188676014:
			_ParseOnRemoveFollowMsg(receiveCallback, outStream);
			break;
		case 193738604:
			_ParseOnDismissMeetingFailed(receiveCallback, outStream);
			break;
		case 210524678:
			_ParseOnGroupMessage(receiveCallback, outStream);
			break;
		case 212212923:
			_ParseOnThirdCountMsg(receiveCallback, outStream);
			break;
		case 233016301:
			_ParseOnAddFollowMsg(receiveCallback, outStream);
			break;
		case 274577626:
			_ParseOnUserChatWave(receiveCallback, outStream);
			break;
		case 363536636:
			_ParseOnUserRoamDeviceMessageFailed(receiveCallback, outStream);
			break;
		case 377434750:
			_ParseOnSetOfficialGroupStateFailed(receiveCallback, outStream);
			break;
		case 392621563:
			_ParseOnUserOffRequestAVResult(receiveCallback, outStream);
			break;
		case 432377708:
			_ParseOnUserOnlineNotify1(receiveCallback, outStream);
			break;
		case 484954206:
			_ParseOnHeartBeat(receiveCallback, outStream);
			break;
		case 489430519:
			_ParseOnGetNoticeMessageByGroupIDSuccess(receiveCallback, outStream);
			break;
		case 516013539:
			_ParseOnGroupMessageFailed(receiveCallback, outStream);
			break;
		case 521684676:
			_ParseOnDelGroupFileRecordSuccess(receiveCallback, outStream);
			break;
		case 532293690:
			_ParseOnRefuseVideoSuccess(receiveCallback, outStream);
			break;
		case 546444662:
			_ParseOnDeleteUserMsgSuccess(receiveCallback, outStream);
			break;
		case 548176907:
			_ParseOnGetFollowMsgSuccess(receiveCallback, outStream);
			break;
		case 559532492:
			_ParseOnServerDeleteUserSuccess(receiveCallback, outStream);
			break;
		case 568532066:
			_ParseOnSetAndoridDeviceTypeSuccess(receiveCallback, outStream);
			break;
		case 584305553:
			_ParseOnAddMeetingMemberSuccess(receiveCallback, outStream);
			break;
		case 651510360:
			_ParseOnDeleteOfficialGroupSuccess(receiveCallback, outStream);
			break;
		case 658811137:
			_ParseOnSearchGroupOrMeetingMsgSuccess(receiveCallback, outStream);
			break;
		case 677429061:
			_ParseOnAcceptAddFrindUserIDSuccess(receiveCallback, outStream);
			break;
		case 690707139:
			_ParseOnDeleteSystemNotifyMsgSuccess(receiveCallback, outStream);
			break;
		case 693330312:
			_ParseOnUserExitForIosFailed(receiveCallback, outStream);
			break;
		case 725973110:
			_ParseOnNewNoticeMessageSuccess(receiveCallback, outStream);
			break;
		case 762473351:
			_ParseOnUserFileMsgSuccess(receiveCallback, outStream);
			break;
		case 798392556:
			_ParseOnUserLastLoginTimeSuccess(receiveCallback, outStream);
			break;
		case 805941616:
			_ParseOnThirdCountSendMsgSuccess(receiveCallback, outStream);
			break;
		case 881059897:
			_ParseOnUserFileMsgFailed(receiveCallback, outStream);
			break;
		case 887957721:
			_ParseOnMeetMsgFailed(receiveCallback, outStream);
			break;
		case 930349748:
			_ParseOnDismissMeetingSuccess(receiveCallback, outStream);
			break;
		case 949918348:
			_ParseOnGroupInfoWithMobileSuccess(receiveCallback, outStream);
			break;
		case 1040259136:
			_ParseOnThirdCountLoginFailed(receiveCallback, outStream);
			break;
		case 1051789016:
			_ParseOnSendLocalSdpToRemoteFailed(receiveCallback, outStream);
			break;
		// The ids 1069421477 and 1069421478 are adjacent but select recent chat list versions 2
		// and 3.
		case 1069421477:
			_ParseOnGetRecentChatMsgSuccess2(receiveCallback, outStream);
			break;
		case 1069421478:
			_ParseOnGetRecentChatMsgSuccess3(receiveCallback, outStream);
			break;
		case 1110258396:
			_ParseOnICEProcessMsgFailed(receiveCallback, outStream);
			break;
		case 1163637805:
			_ParseOnUserOffLineMessage(receiveCallback, outStream);
			break;
		case 1191603182:
			_ParseOnGroupRoamMessage_PCSuccess(receiveCallback, outStream);
			break;
		case 1214009801:
			_ParseOnAddGroupMemberSuccess_Kubo(receiveCallback, outStream);
			break;
		case 1272670887:
			_ParseOnGetFollowMsgSuccess_PC(receiveCallback, outStream);
			break;
		case 1285126812:
			_ParseOnAddFriendUserIDSuccess(receiveCallback, outStream);
			break;
		case 1298339221:
			_ParseOnMobileGetRoleInGroupSuccess(receiveCallback, outStream);
			break;
		case 1323183110:
			_ParseAddPushProjectSuccess(receiveCallback, outStream);
			break;
		case 1327292125:
			_ParseOnRequestAVSuccess(receiveCallback, outStream);
			break;
		case 1347589682:
			_ParseOnUserRoamMessageFailed(receiveCallback, outStream);
			break;
		case 1354729135:
			_ParseOnRefuseRecvFileSuccess(receiveCallback, outStream);
			break;
		case 1376823543:
			_ParseOnGetAllOfficialGroupDateList(receiveCallback, outStream);
			break;
		case 1383218319:
			_ParseOnUpFileFinishInMeetSuccess(receiveCallback, outStream);
			break;
		case 1402682464:
			_ParseOnThirdCountLoginSuccess(receiveCallback, outStream);
			break;
		case 1438234126:
			_ParseOnServHasRecvGroupMsg(receiveCallback, outStream);
			break;
		case 1452650075:
			_ParseOnUserMessageFailed(receiveCallback, outStream);
			break;
		case 1472853698:
			_ParseOnSetUserState(receiveCallback, outStream);
			break;
		case 1498469005:
			_ParseOnAddGroupMemberSuccess(receiveCallback, outStream);
			break;
		case 1504076128:
			_ParseOnGetSystemNotifyMsgSuccess_PC(receiveCallback, outStream);
			break;
		// The ids 1509528585 and 1509528586 are adjacent but select group list versions 2 and 3.
		case 1509528585:
			_ParseOnGroupDataList2(receiveCallback, outStream);
			break;
		case 1509528586:
			_ParseOnGroupDataList3(receiveCallback, outStream);
			break;
		case 1531402196:
			_ParseOnThirdGroupFileMsgSuccess(receiveCallback, outStream);
			break;
		case 1583964203:
			_ParseOnGroupRoamMessage5Success(receiveCallback, outStream);
			break;
		case 1585685780:
			_ParseOnServHasRecvMultiMsg(receiveCallback, outStream);
			break;
		case 1596597214:
			_ParseOnThirdGroupDataList(receiveCallback, outStream);
			break;
		case 1617817269:
			_ParseOnThirdGroupFileMessage(receiveCallback, outStream);
			break;
		case 1626229257:
			_ParseOnSetUserSendStatus(receiveCallback, outStream);
			break;
		case 1629099295:
			_ParseOnGetGroupMsgDataListFailed(receiveCallback, outStream);
			break;
		case 1672397169:
			_ParseOnRemoveGroupAdminSuccess(receiveCallback, outStream);
			break;
		case 1689823218:
			_ParseOnUserNotify(receiveCallback, outStream);
			break;
		case 1721151474:
			_ParseOnGetSystemNotifyMsgSuccess(receiveCallback, outStream);
			break;
		case 1732367921:
			_ParseOnUpFileFinishInMeetFailed(receiveCallback, outStream);
			break;
		case 1741696271:
			_ParseOnRemoveGroupAdminFailed(receiveCallback, outStream);
			break;
		case 1748106723:
			_ParseOnGetUserMsgDataListFailed(receiveCallback, outStream);
			break;
		case 1760108744:
			_ParseOnSendLocalSdpToRemoteSuccess(receiveCallback, outStream);
			break;
		case 1769912282:
			_ParseOnUserRoamMessage2Failed(receiveCallback, outStream);
			break;
		case 1796892741:
			_ParseOnEndMeetingSuccess(receiveCallback, outStream);
			break;
		case 1816088192:
			_ParseOnGetSystemNotifyMsgSuccess2(receiveCallback, outStream);
			break;
		case 1816901299:
			_ParseOnSearchUserMsgSuccess(receiveCallback, outStream);
			break;
		case 1834448692:
			_ParseOnCreateGroupFailed_Kubo(receiveCallback, outStream);
			break;
		case 1852293424:
			_ParseOnThirdCountSendMsgFailed(receiveCallback, outStream);
			break;
		case 1867931253:
			_ParseOnServHasRecvMsg(receiveCallback, outStream);
			break;
		case 1871121181:
			_ParseOnGetUserMsgDataListSuccess(receiveCallback, outStream);
			break;
		case 1875027431:
			_ParseOnThirdFileMsgSuccess(receiveCallback, outStream);
			break;
		case 1899121444:
			_ParseOnUserRoamDeviceMessageSuccess(receiveCallback, outStream);
			break;
		case 1949787269:
			_ParseOnMeetingDataList(receiveCallback, outStream);
			break;
		case 2044327593:
			_ParseOnDelNoticeMessageByNoticeIDFailed(receiveCallback, outStream);
			break;
		case 2076854882:
			_ParseOnGetGroupUserExitRecordSuccess(receiveCallback, outStream);
			break;
		case 2136781256:
			_ParseOnGroupCreatorChangeSuccess(receiveCallback, outStream);
			break;
		case 2140267046:
			_ParseOnGroupRoamMessageSuccess(receiveCallback, outStream);
			break;
		// An unknown id calls no callback and leaves the rest of the packet unread. The caller
		// learns of it only through the false return.
		default:
			result = false;
			break;
		}
		// Returned as a boxed Boolean, which is never null here because result is only ever
		// assigned true or false.
		return result;
	}

}
