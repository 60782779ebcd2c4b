package cn.com.quarelor.ldbook.web;

import cn.com.quarelor.ldbook.web.Method.*;

/**
 * 接收返回信息
 * 
 */

public interface IReceiveCallback {
	/**
	 * 心跳
	 * 
	 * @param server_time
	 *            服务器当前有精确到毫秒的UTC时间，毫秒位补000
	 * @param server_id
	 *            消息服务器ID
	 */
	void OnHeartBeat(String server_time, String server_id);

	/**
	 * 获取服务器当前时间
	 * 
	 * @param msg_id
	 *            流水号，唯一标识该实时消息
	 * @param server_time
	 *            服务器当前有精确到毫秒的UTC时间，毫秒位补000
	 */
	void OnGetServTimeSuccess(String msg_id, long server_time);

	/**
	 * 用户登录成功回调
	 * 
	 * @param is_first_login
	 *            是否是第一次登录
	 */
	void OnUserLoginSuccess(boolean is_first_login);

	/**
	 * 用户上下线实时通知,手机将根据通知更新用户的在线状态
	 * 
	 * @param user_id
	 *            用户ID
	 * @param terminal_state
	 *            在线状态
	 */
	void OnUserOnlineNotify1(String user_id,
			TerminalType terminal_state, String extra);

	/**
	 * Two-argument form of OnUserOnlineNotify1 without the extra string. Every implementer must
	 * define both forms.
	 */
	void OnUserOnlineNotify(String user_id,
			TerminalType terminal_state);

	/**
	 * The offline notification carries only the user ID, with no terminal type or extra data.
	 */
	void OnUserOfflineNotify(String user_id);

	/**
	 * 服务器解绑终端通知
	 * 
	 */
	void OnUserKickNotify();

	/**
	 * 用户实时消息通知
	 * 
	 * @param msg_id
	 *            流水号，唯一标识该实时消息
	 * @param content
	 *            消息内容
	 */
	void OnUserNotify(String msg_id, String content);

	/**
	 * 用户实时消息，手机显示或播放提示音、振动等。用户上下文用于用户扩展业务，该参数可有手机端自行解析，SDK只透传
	 * 
	 * @param sender
	 *            发送者用户ID
	 * @param receiver
	 *            接收者用户ID
	 * @param MsgType
	 *            消息类型(图片、文字、语音、视频、文件)
	 * @param dwSendTime
	 *            发送时间
	 * @param sContent
	 *            发送内容
	 * @param lpFontInfo
	 *            字体信息
	 * @param sMsgID
	 *            消息ID,由服务器自主生成
	 */
	void OnUserMessage(String sender, String receiver, MessageType MsgType,
			long dwSendTime, String sContent, FontInfo lpFontInfo, String sMsgID);

	/**
	 * 群消息，群发时，也会收到消息
	 * 
	 * @param sender
	 *            发送者用户ID
	 * @param group_id
	 *            接收者（群）ID
	 * @param MsgType
	 *            消息类型(图片、文字、语音、视频、文件)
	 * @param dwSendTime
	 *            发送时间
	 * @param sContent
	 *            发送内容
	 * @param lpFontInfo
	 *            字体信息
	 * @param sMsgID
	 *            消息ID,由服务器自主生成
	 */
	void OnGroupMessage(String sender, String group_id, MessageType MsgType,
			long dwSendTime, String sContent, FontInfo lpFontInfo, String sMsgID);

	/**
	 * 群消息，群发时，也会收到消息
	 * 
	 * @param sender
	 *            发送者用户ID
	 * @param group_id
	 *            接收者（群）ID
	 * @param MsgType
	 *            消息类型(图片、文字、语音、视频、文件)
	 * @param dwSendTime
	 *            发送时间
	 * @param sContent
	 *            发送内容
	 * @param lpFontInfo
	 *            字体信息
	 * @param sMsgID
	 *            消息ID,由服务器自主生成
	 * @param IsAt
	 *            是否@某人
	 */
	void OnGroupMessage3(String sender, String group_id, MessageType MsgType,
			long dwSendTime, String sContent, FontInfo lpFontInfo,
			String sMsgID, boolean IsAt);

	/**
	 * 桌面终端用户消息(系统消息/通知消息等)
	 * 
	 * @param UserID
	 *            发送者用户ID
	 * @param MsgType
	 *            消息类型(文字)
	 * @param dwSendTime
	 *            发送时间
	 * @param sContent
	 *            发送内容
	 * @param lpFontInfo
	 *            字体信息
	 * @param sMsgID
	 *            消息ID,由服务器自主生成
	 */
	void OnUserDeviceRecv(String UserID, MessageType MsgType, long dwSendTime,
			String sContent, FontInfo lpFontInfo, String sMsgID);

	/**
	 * 多台手机在线，同步消息给所有手机
	 * 
	 * @param sender
	 *            发送者用户ID
	 * @param receiver
	 *            接收者用户ID
	 * @param chat_type
	 *            用户消息/群消息
	 * @param MsgType
	 *            消息类型(图片、文字、语音、视频、文件)
	 * @param dwSendTime
	 *            发送时间
	 * @param sContent
	 *            发送内容
	 * @param lpFontInfo
	 *            字体信息
	 * @param sMsgID
	 *            消息ID,由服务器自主生成
	 */
	void OnUserMessageSync(String sender, String receiver, ChatType chat_type,
			MessageType MsgType, long dwSendTime, String sContent,
			FontInfo lpFontInfo, String sMsgID);

	/**
	 * 系统公告消息(通知时会有项目，标题，问题，时间等，给以提示)
	 * 
	 * @param number
	 *            流水号，唯一标识该实时消息
	 * @param type
	 *            系统消息类型
	 * @param schedule_id
	 *            日程ID
	 * @param title
	 *            标题
	 * @param start_time
	 *            开始时间
	 * @param end_time
	 *            截止时间
	 */
	void OnSystemNotifyMsg(String number, String type, String schedule_id,
			String title, long start_time, String end_time);

	/**
	 * 设置安卓设备类型回调
	 * 
	 * @param result
	 *            0成功，1失败
	 * @param device
	 *            设备号
	 * @param class_type
	 *            设备类型
	 */
	void OnSetAndoridDeviceTypeSuccess(String result, String device,
			int class_type);

	/**
	 * 查找组织结构节点信息回调
	 * 
	 * @param node_info
	 *            节点信息
	 */
	void OnGroupDataList(GroupInfoList node_info);

	/**
	 * Same callback with a GroupInfoList2 payload, and OnGroupDataList3 takes a GroupInfoList3.
	 * Each form has to be implemented on its own.
	 */
	void OnGroupDataList2(GroupInfoList2 node_info);

	void OnGroupDataList3(GroupInfoList3 node_info);

	/**
	 * 获取项目节点信息回调
	 * 
	 * @param node_info
	 *            节点信息
	 */
	void OnMeetingDataList(MeetingInfoList node_info);

	/**
	 * 新增用户好友回调
	 * 
	 * @param result
	 *            返回值，0 成功，大于0 失败
	 * @param sFriendID
	 *            添加的成员ID
	 */
	void OnAddFriendUserIDSuccess(String result, String sFriendID, String descr);

	/**
	 * 同意别人添加好友
	 * 
	 * @param result
	 *            返回值，0 成功，大于0 失败
	 * @param sPhoneNum
	 *            添加的成员ID
	 */
	void OnAcceptAddFrindUserIDSuccess(String result, String sPhoneNum,
			String descr);

	/**
	 * 有人要加你为好友
	 * 
	 * @param sPhoneNum
	 *            发起添加的成员的ID
	 */
	void OnWantBeFriendWithMe(String sPhoneNum, String descr);

	/**
	 * 发送是否允许他人发消息回调
	 * 
	 * @param result
	 *            0 成功 1失败
	 * @param sPhoneNum
	 */
	void OnUserEnableSuccess(String result, String sPhoneNum,
			boolean sEnableFlag);

	void OnThirdForwardSuccess(String result, String msgId);

	/**
	 * 向指定用户发送实时消息回调
	 * 
	 * @param sSiteID
	 *            用户ID
	 */
	void OnUserMessageFailed(String sSiteID, String sMsgID);

	/**
	 * 发起音频通话回调
	 * 
	 * @param result
	 *            0 成功 1失败
	 */
	void OnRequestAVSuccess(String peer_id, String result, int avRequestError);

	/**
	 * 发起音频通话失败的回调
	 * 
	 * @param peer_id
	 * @param error_code
	 */
	void OnRequestAVFailed(String peer_id, String error_code);

	/**
	 * 音频视频请求回调
	 * 
	 * @param peer_id
	 * @param call_type
	 *            通话类型：1为音频通话，2为视频通话
	 * @param result
	 *            0 成功 1失败
	 */
	void OnUserOffRequestAVResult(String result, String peer_id,
			String call_type, String request_count, int time);

	/**
	 * 发起音频通话成功的回调
	 */
	void OnSendVideoGroupIDSuccess(String accept_peer_id, String sRoom,
			String type, int flag);

	/**
	 * The failure form carries the call type instead of the room and flag of the success form.
	 */
	void OnSendVideoGroupIDFailed(String accept_peer_id, String call_type);

	/**
	 * 拒绝音频回调
	 * 
	 * @param request_id
	 *            呼叫人的ID
	 */
	void OnRefuseVideoSuccess(String accept_id, String request_id,
			String sRoom);

	/**
	 * The failure form carries only request_id and the room, with no accept_id.
	 */
	void OnRefuseVideoFailed(String request_id, String sRoom);

	void OnRecvAVConnectState(String result, String room_id, int count,
			int flag);

	/**
	 * 发送本地sdp到远端
	 * 
	 * @param result
	 *            0 成功 1失败
	 * @param sFrom
	 *            来自
	 */
	void OnSendLocalSdpToRemoteSuccess(String sFrom, String result,
			String userMobile);

	/**
	 * Unlike OnSendLocalSdpToRemoteSuccess, this callback takes result first and sFrom second, so
	 * the parameter order cannot be copied from the success form.
	 */
	void OnSendLocalSdpToRemoteFailed(String result, String sFrom);

	void OnICEProcessMsgSuccess(String sFrom, String result, ICEState state);

	/**
	 * Here result comes before sFrom, the reverse of OnICEProcessMsgSuccess, which also carries an
	 * ICEState.
	 */
	void OnICEProcessMsgFailed(String result, String sFrom);

	/**
	 * 发起文件传输信息
	 * 
	 * @param result
	 *            来的那一方id
	 * @param request_data
	 *            发送者的id
	 */
	void OnSendFileInfoBeforeTransferSuccess(String result,
			String request_data, long msg_id, String sFrom);

	void OnSendFileInfoBeforeTransferFailed(String result, String sFrom);

	/**
	 * 拒绝接收文件回调
	 * 
	 * @param request_id
	 *            来的那一方id
	 * @param msg_id
	 *            发送者的id
	 */
	void OnRefuseRecvFileSuccess(String request_id, String result,
			String msg_id);

	void OnRefuseRecvFileFailed(String request_id, String result);

	/**
	 * 服务器接受到文件传输信息回调
	 * 
	 * @param server_time
	 *            服务器时间戳
	 * @param dwSendTime
	 *            发送时间
	 * @param User_ID
	 *            用户id
	 */
	void OnServHasRecvMsg(String server_time, String dwSendTime, long User_ID);

	/**
	 * 服务器接受到群消息回调
	 * 
	 * @param server_time
	 *            服务器时间
	 * @param dwSendTime
	 *            发送时间
	 * @param group_id
	 *            组id
	 */
	void OnServHasRecvGroupMsg(String server_time, String dwSendTime,
			long group_id);

	/**
	 * 服务器接受到多台设备的消息回调
	 * 
	 * @param server_time
	 *            服务器时间戳
	 * @param dwSendTime
	 *            发送时间
	 * @param User_ID
	 *            用户id
	 */
	void OnServHasRecvMultiMsg(String server_time, String dwSendTime,
			long User_ID);

	/**
	 * Device counterpart of OnServHasRecvMultiMsg with the same parameters: both times are strings
	 * and the user ID is a long.
	 */
	void OnServHasRecvDeviceMsg(String server_time, String dwSendTime,
			long User_ID);

	/**
	 * 接受到从服务器过来的h264
	 * 
	 * @param id
	 *            来的一端id
	 * @param result
	 *            h264返回是否成功
	 */
	void OnH264EncodeNeedResetSuccess(String id, String result);

	/**
	 * 告诉其它人音频数据已经发送回调
	 * 
	 * @param request_id
	 *            发送者的id
	 * @param peer_id
	 *            被通知的音频来的另外一端
	 */
	void OnNotifyUserSendStatusSuccess(String request_id, String peer_id,
			boolean send_status);

	/**
	 * Takes the same parameters as OnNotifyUserSendStatusSuccess.
	 */
	void OnSetUserSendStatus(String request_id, String peer_id,
			boolean send_status);

	/**
	 * 添加群成员回调
	 * 
	 * @param result
	 *            0 成功 1失败
	 * @param group_id
	 *            群id
	 */
	void OnAddGroupMemberSuccess(String result, GroupInfo group_id);

	/**
	 * The group_id parameter holds a GroupInfo2 object, not an ID. This callback and
	 * OnAddGroupMemberSuccess2 share one signature and differ only in name.
	 */
	void OnAddGroupMemberSuccess_Kubo(String result, GroupInfo2 group_id);

	void OnAddGroupMemberSuccess2(String result, GroupInfo2 group_id);

	/**
	 * 添加群成员失败
	 * 
	 * @param result
	 *            0 成功 1失败
	 * @param group_id
	 *            群id
	 */
	void OnAddGroupMemberFailed(String result, String group_id);

	/**
	 * 删除群成员失败
	 * 
	 * @param result
	 *            0 成功 1失败
	 * @param group_id
	 *            删除群id
	 */
	void OnDelGroupMemberFailed(String result, String group_id);

	/**
	 * On success, the removed member IDs arrive as sIDList.
	 */
	void OnDelGroupMemberSuccess(String result, String group_id,
			StrList sIDList);

	/**
	 * 设置组存在/删除 回调
	 * 
	 * @param result
	 *            0 成功 1失败
	 * @param info
	 *            组的信息
	 */
	void OnCreateGroupSuccess(String result, String info, String sMasterID,
			StrList sIDList);

	void OnCreateGroupFailed(String result, String sMasterID);

	/**
	 * Official groups report name, face and description where ordinary groups report a master ID.
	 * The failure form still passes sMasterID.
	 */
	void OnCreateOfficialGroupSuccess(String result, String info,
			String sGroupName, String sGroupFace, String sGroupDesc,
			StrList sIDList);

	void OnCreateOfficialGroupFailed(String result, String sMasterID);

	void OnCreateGroupSuccess_Kubo(String result, String info, String sMasterID);

	/**
	 * Unlike OnCreateGroupSuccess_Kubo, this success also delivers the group as a GroupInfo2.
	 */
	void OnAddGroupSuccess_Kubo(String result, String info, GroupInfo2 gpi);

	void OnCreateGroupFailed_Kubo(String result, String sMasterID);

	/**
	 * Unlike the create failure, this failure also carries a message string.
	 */
	void OnAddGroupFailed_Kubo(String result, String sMasterID, String msg);

	/**
	 * 删除群信息回调
	 * 
	 * @param result
	 *            0 成功 1失败
	 * @param info
	 *            成功字符串
	 */
	void OnDismissGroupSuccess(String result, String info);

	void OnDismissGroupFailed(String result, String info);

	void OnCleanSystemNotifyMsgSuccess(String error_code);

	void OnDeleteSystemNotifyMsgSuccess(String error_code, String ID);

	/**
	 * 群主变更回调
	 * 
	 * @param number
	 *            流水号，唯一标识该实时消息
	 * @param group_id
	 *            组ID
	 */
	void OnGroupCreatorChangeSuccess(String result, String number,
			String group_id);

	/**
	 * 有人向我发送了文件
	 * 
	 * @param error_code
	 *            错误码，0：成功；其他：失败
	 */
	void OnUserFileMsgFailed(String error_code, String sMySelfID);

	/**
	 * Paging arrives as page, element count and total element count. The failure form above
	 * carries only the error code and the own user ID.
	 */
	void OnUserFileMsgSuccess(String error_code, String sMySelfID,
			int iPage, int iElementNums, int iTotalElements,
			UserMsgInfoList2 sMsgIDArray);

	/**
	 * The offline form carries no paging fields.
	 */
	void OnUserOffFileMsgSuccess(String error_code,
			UserMsgInfoList2 sMsgIDArray);

	/**
	 * Group and user third-party file messages share one signature, including sGroupID, and key_id
	 * is always the last string.
	 */
	void OnThirdGroupFileMessage(String sSenderID, String sGroupID,
			long lDataTime, String sMsgContent, FontInfo lpFontInfo,
			String key_id);

	void OnThirdUserFileMessage(String sSenderID, String sGroupID,
			long lDataTime, String sMsgContent, FontInfo lpFontInfo,
			String key_id);

	/**
	 * 上传会议图片接口
	 * 
	 * @param error_code
	 *            错误码，0：成功；其他：失败
	 * @param source_path
	 *            发送用户上传到服务器的原文件的路径
	 * @param App_UserID
	 *            上传文件的用户ID（发送用户）
	 * @param aAttachFile
	 *            发送给会议的文件
	 */
	void OnUpFileFinishInMeetFailed(String error_code, String App_UserID);

	/**
	 * The success form carries no error code, only the source path and the resulting AttachFile.
	 */
	void OnUpFileFinishInMeetSuccess(String source_path, AttachFile aAttachFile);

	/**
	 * 删除会议图片接口
	 * 
	 * @param error_code
	 *            错误码，0：成功；其他：失败
	 * @param App_UserID
	 *            删除文件的用户ID（发送用户）
	 * @param meeting_id
	 *            要接收该文件的会议ID（接收用户）
	 */
	void OnDelFileInMeetFailed(String error_code, String App_UserID);

	/**
	 * Success reports the deleted file_id together with its meeting_id.
	 */
	void OnDelFileInMeetSuccess(String error_code, String file_id,
			String meeting_id);

	/**
	 * 创建会议接口返回值
	 * 
	 * @param error_code
	 *            0：成功；其他：失败
	 * @param meeting_id
	 *            创建的会议ID
	 * @param MasterID
	 *            会议创建人ID
	 * @param MemberIDs
	 *            参与人ID列表
	 * @param start_time
	 *            会议开始时间 精确到毫秒的UTC时间
	 * @param locate
	 *            会议地点
	 */
	void OnCreateMeetingFailed(String error_code, String meeting_id);

	/**
	 * start_time is a long, in the millisecond UTC time noted above.
	 */
	void OnCreateMeetingSuccess(String error_code, String meeting_id,
			String MasterID, StrList MemberIDs, long start_time, String locate);

	/**
	 * 会议成员添加回调
	 * 
	 * @param error_code
	 * @param meeting_id
	 * @param info
	 *            添加成功的人
	 */
	void OnAddMeetingMemberFailed(String error_code, String meeting_id);

	/**
	 * The meeting_id parameter carries a whole MeetingInfo object, whereas the failure form passes
	 * a string ID.
	 */
	void OnAddMeetingMemberSuccess(String error_code, MeetingInfo meeting_id,
			StrList info);

	/**
	 * 删除会议成员返回值
	 * 
	 * @param error_code
	 * @param meeting_id
	 * @param MemberIDs
	 */
	void OnDelMeetingMemberFailed(String error_code, String meeting_id);

	void OnDelMeetingMemberSuccess(String error_code, String meeting_id,
			StrList MemberIDs);

	/**
	 * meeting_master_info2nfo carries a MeetingState. start_time and deadline are longs, while
	 * locate and content are strings.
	 */
	void OnGetMeetingDetailInfo(String info, String meeting_id,
			AttachFileList PhotoFileIDArray,
			MeetingState meeting_master_info2nfo, long start_time,
			long deadline, String locate, String content);

	
	/**
	 * The push-project callbacks have no On prefix. This one pairs with GetPushProjectList,
	 * AddPushProjectSuccess and SetPushProjectStateSuccess below.
	 */
	void DelPushProjectSuccess(String code, String id);

	/**
	 * 创建人结束会议时，发送给创建人；
	 * 
	 * @param error_code
	 * @param meeting_id
	 * @param group_id
	 */
	void OnEndMeetingFailed(String error_code, String info);

	void OnEndMeetingSuccess(String error_code, String meeting_id,
			String group_id, long stop_time);

	/**
	 * 会议解散
	 * 
	 * @param error_code
	 * @param meeting_id
	 */
	void OnDismissMeetingFailed(String error_code, String info);

	void OnDismissMeetingSuccess(String error_code, String meeting_id);

	void OnUserExitGroupCheck(String error_code, String key_id,String msg);

	void OnAddGroupFileRecordSuccess(String error_code, String meeting_id,
			String group_id);

	void OnDelGroupFileRecordSuccess(String error_code, String meeting_id,
			String group_id);

	/**
	 * The list named group_id carries a GroupFileInfoList.
	 */
	void OnGetGroupFileRecordSuccess(String error_code,
			String meeting_id, GroupFileInfoList group_id);

	/**
	 * 获取系统通知信息回调
	 * 
	 * @param error_code
	 *            错误码，0：成功；其他：失败
	 * @param list
	 *            系统公告消息
	 */
	void OnGetSystemNotifyMsgSuccess(String error_code, int iElementNums,
			int iTotalElements, SystemNotifyMsgList list);

	/**
	 * 获取系统通知信息回调
	 * 
	 * @param error_code
	 *            错误码，0：成功；其他：失败
	 * @param list
	 *            系统公告消息
	 */
	void OnGetSystemNotifyMsgSuccess2(String error_code, int iElementNums,
			int iTotalElements, SystemNotifyMsgList2 list);

	/**
	 * 获取系统通知信息回调
	 * 
	 * @param error_code
	 *            错误码，0：成功；其他：失败
	 * @param list
	 *            系统公告消息
	 */
	void OnGetSystemNotifyMsgSuccess2_PC(String error_code, int iElementNums,
			int iTotalElements, SystemNotifyMsgList2 list);

	/**
	 * 获取系统通知信息回调
	 * 
	 * @param error_code
	 *            错误码，0：成功；其他：失败
	 * @param list
	 *            系统公告消息
	 */
	void OnGetSystemNotifyMsgSuccess_PC(String error_code, int iElementNums,
			int iTotalElements, SystemNotifyMsgList list);

	/**
	 * 发布信息信息通知(如通知回访等)
	 * 
	 * @param error_code
	 *            错误码，0：成功；其他：失败
	 * @param title
	 *            公告标题
	 * @param message
	 *            公告信息
	 */
	void OnPublishNoticeSuccess(String error_code, int ntype, String notice_id,
			String title, String message);

	/**
	 * 获取信息通知信息回调
	 * 
	 * @param error_code
	 *            错误码，0：成功；其他：失败
	 * @param notice_logo
	 *            公告ID
	 * @param meeting_id
	 * @param nTotal
	 * @param UserViewList
	 *            信息反馈情况数据
	 */
	void OnGetNoticeMessageByGroupIDSuccess(String error_code,
			String notice_logo, int meeting_id, int nTotal,
			NoticeMsgInfoList UserViewList);

	/**
	 * The failure form carries no error code, only the notice logo and a timestamp string.
	 */
	void OnGetNoticeMessageByGroupIDFailed(String notice_logo, String timestamp);

	/**
	 * 根据通知ID删除消息通知接口的返回值
	 * 
	 * @param error_code
	 *            错误码，0：成功；其他：失败
	 * @param notice_logo
	 */
	void OnDelNoticeMessageByNoticeIDSuccess(String error_code, String id);

	void OnDelNoticeMessageByNoticeIDFailed(String notice_logo,
			String timestamp, int use_id, String use_tps);

	void OnThirdExit(String result, String groupId);

	/**
	 * 登入账号
	 */

	void OnThirdCountLoginSuccess(String result, int code, String info);

	/**
	 * Login success and failure share the (result, code, info) signature, as do the send and
	 * message callbacks below.
	 */
	void OnThirdCountLoginFailed(String result, int code, String info);

	void OnThirdCountSendMsgSuccess(String result, int code, String info);

	void OnThirdCountSendMsgFailed(String result, int code, String info);

	void OnThirdCountMsg(String result, int code, String info);

	/**
	 * All three times are longs here, while the failure form passes dwLoginTime as a string.
	 */
	void OnUserLastLoginTimeSuccess(String sUserID, long dwLoginTime,
			long dwLogoutTime, long dwServerTime);

	void OnUserLastLoginTimeFailed(String sUserID, String dwLoginTime);

	/**
	 * Despite their names, iUnReadCnt carries a ChatType, dwServerTime carries a UserMsgInfoList2
	 * and dwServerTime2 carries a GroupMsgInfoList4.
	 */
	void OnGetMergerTransMsgSuccess(String dwMsgID, String userTel,
			ChatType iUnReadCnt, UserMsgInfoList2 dwServerTime,
			GroupMsgInfoList4 dwServerTime2);

	void OnGetMergerTransMsgFailed(String sUserID, String dwLoginTime);
	/**
	 * 获取用户发消息获群发消息时的状态列表
	 */
	void OnGetUserSendStatusList(String success,StrList list,StrList successList);

	void OnUserExitForIosSuccess(String type);

	void OnUserExitForIosFailed(String dwMsgID, String code);

	void OnGetUserSignedMsgSuccess(String server_time, String group_id,
			GroupMsgInfoList5 type);

	/**
	 * sUserID is a long here, while most callbacks pass user IDs as strings. The messages arrive
	 * as a UserMsgInfoList3.
	 */
	void OnGetMsgByUserIDSuccess(String val, long sUserID,
			int iElementNums, int iTotalElems, UserMsgInfoList3 psz_group_id);
	/**
     * 搜索当前用户的聊天消息
	 */
    void OnSearchUserMsgSuccess(String val,
            String psz_sender_id, String psz_msg_id,
            UserMsgInfoList3 sMyUserMsgs);
    
    /**
     * Group or meeting search results arrive as GroupMsgInfoList5, unlike the UserMsgInfoList3 of
     * the user search.
     */
    void OnSearchGroupOrMeetingMsgSuccess(String val,
            String group_id, String psz_msg_id,
            GroupMsgInfoList5 sGroupInfo);
    
    void OnGetPacketDetailInfoSuccess(String val,
            String psz_owner,String packet_name, String time, int account,
            int rcvd_account,int rcvd_amount,int available,int doing,
            PacketDetailList array);

    void OnGetUserPacketSuccess(String error_code,
            int iTotalElems);

    /**
     * The failure reports the query data together with the requested amount and packet count, both
     * ints.
     */
    void OnSendRedPacketFailed(String query_data, int amount,
            int packet_num);

    void OnSendRedPacketSuccess(String error_code, int amount,
            int packet_num);

    void OnThirdSendDeleteDocumentSuccess(String info, String nodeID,
            String phoneNum);
    
    /**
     * 返回用戶设备的文件消息记录
     */
    void OnUserDeviceFileMsgFailed(String error, String nodeID);

    /**
     * The first parameter is a string, while page number, page size and total are ints.
     */
    void OnUserDeviceFileMsgSuccess(String page_cound,
            int page_num, int page_size, int total, UserDeviceMsgList array);

    void OnUserRoamDeviceMessageSuccess(String error,
            int device,
            int nElements, int nTotalElements, UserDeviceMsgList UserMsgInfoArray);

    void OnUserRoamDeviceMessageFailed(String error, String device);

    /**
     * Unlike OnUserRoamDeviceMessageSuccess, this form carries no total element count.
     */
    void OnUserRoamDeviceMessageSuccess2(String error,
            int device,
            int nElements,  UserDeviceMsgList UserMsgInfoArray);

    void OnUserRoamDeviceMessageFailed2(String error, String device);
    /**
     * The paging fields come before the list, which has the same GroupInfoList type as
     * OnGroupDataList.
     */
    void OnGetAllOfficialGroupDateList(int page_num,
            int page_cound, int total, GroupInfoList node_info);
    
    void OnGetGroupUserExitRecordSuccess(String error_code,
            String group_id, GroupUserExitRecordList record_array);
    
    /**
     * Every license field, including the expiry and trial times, is passed as a string.
     */
    void OnGetLicenseInfoSuccess(String error_code, String psz_version,
            String license_status, String expired_time, String trial_time, String psz_control);
    /**
     * Owned groups and joined groups arrive as two separate GroupInfoList_Kubo arrays.
     */
    void OnGetAllGroupInfoSuccess_Kubo(String username, GroupInfoList_Kubo my_array, GroupInfoList_Kubo join_array);
    
    /**
     * 设置本群成员退群状态回调
     * @param error_code
     * @param group_id
     * @param status
     */
    void OnSetGroupUserExitStateSuccess(String error_code,
            String group_id, String status);

    void OnGroupMessageFailed(String error_code, String group_id);

    void OnMeetMessage(String sender, String meeting_id, MessageType MsgType,
            long dwSendTime, String sContent, FontInfo lpFontInfo, String sMsgID);

    void OnMeetMsgFailed(String error_code, String meeting_id);
    
    void OnSetGroupNameSuccess(String error_code,
          String group_id, String group_name);
    
	void OnSetGroupNameFailed(String error_code, String group_id);
	
	/**
	 * psz_src_user_id is declared int. This form delivers GroupMsgInfoList2, and the 4 and 5 forms
	 * below carry GroupMsgInfoList4 and GroupMsgInfoList5.
	 */
	void OnGroupRoamMessage3Success(String error,
            String target_id, 
            int psz_src_user_id, int elements_number, int total_number,
            GroupMsgInfoList2 array);

    void OnGroupRoamMessage3Failed(String error, String group);

    void OnGetFollowMsgSuccess_PC(String time, int page, int pageSize, FollowMsgInfoList list);

    void OnGetFollowMsgSuccess(String time, int page, int pageSize, FollowMsgInfoList list);

    void OnGetMeetingDetailInfoFailed(String error, String meetingId);

	/**
	 * dwLoginTime is a string here.
	 */
	void OnSetUserState(String dwLoginTime, UserState state);

	void OnSetGroupDisturbStateSuccess(String error, String username, int group_status);

	void OnChangeUserNameSuccess(String error, String username);

	void OnServerDeleteUserSuccess(String error, String username);

	/**
	 * The failure echoes start and len together with a timestamp.
	 */
	void OnGetGroupMsgDataListFailed(String error, String group_id, int start, int len, String timestamp);

	/**
	 * Group info comes in a GroupInfo form and a GroupInfo2 form. The failure form carries the
	 * group ID and the username.
	 */
	void OnGroupInfoWithMobileSuccess(GroupInfo result);

	void OnGroupInfoWithMobileSuccess2(GroupInfo2 result);

	void OnGroupInfoWithMobileFailed(String group_id,String username);
	
	/**
	 * 系统通知是否已读 1:显示有未读 0：无未读
	 * @param val 通知状态
	 */
	void OnSetSystemNoticeHasOpen(String time, int val,String error);

	/**
	 * Messages arrive as a plain StrList, together with the requested start and len.
	 */
	void OnGetUserMsgDataListSuccess(String val, String group_id,
			int start, int len, StrList msgs);

	void OnGetUserMsgDataListFailed(String error,
			String time, int start, int len,String val);

	void OnGetGroupMsgDataListSuccess(String val, String group_id,
			int start, int len, StrList msgs);

	/**
	 * Success and failure share time and username, and only success adds the success string.
	 */
	void OnSetGroupAdminSuccess(String time, String username,String success);
	void OnSetGroupAdminFailed(String time, String username);
	
	void OnRemoveGroupAdminSuccess(String time, String username, String success);

	void OnRemoveGroupAdminFailed(String time, String username);

	void OnGroupOffLineMessage(GroupOffLineMsgInfoList msg);

	void OnUserOffLineMessage(UserOffLineMsgInfoList msg);

	void OnSetClientUserChatStateSuccess(String error, String fileName, int result);

	void OnUserChatWave(String time, String msg);

	void OnUserRoamMessage2Success(String time, String videoId, int path, int auth, int result, UserMsgInfoList2 records);

	void OnUserRoamMessage2Failed(String error, String fileName);

	
	void OnGroupRoamMessage4Success(String error,
            String target_id, 
            int psz_src_user_id, int elements_number, int total_number,
            GroupMsgInfoList4 array);

	void OnUserOnlineList(UserLogInfoList list);

	void OnUserOnlineList3(UserLogInfo3List list);
	
	
	void OnDeleteOfficialGroupSuccess(String info, String gropid);

	 void OnDeleteOfficialGroupFailed(String info, String gropid);
	 
     /**
      * The state is an int here. The failure form passes only info and the group ID.
      */
     void OnSetOfficialGroupStateSuccess(String error_code,
             String group_id,int state);

	void OnGroupRoamMessage5Success(String error, String target_id, int src, int number, int totle, GroupMsgInfoList5 result);

	 void OnSetOfficialGroupStateFailed(String info, String gropid);
    
    void OnWorkingCyclePushDataMsg(String msg, int type);
    
    /**
     * The online-list callbacks differ only in list type: UserLogInfoList, UserLogInfo2List and
     * UserLogInfo3List.
     */
    void OnUserOnlineList2(UserLogInfo2List userLogInfoList);
	
	void OnGroupRoamMessageFailed(String error, String fileName);
    
    void GetPushProjectList(String erorCode, PushProjectInfoList list);
    
    /**
     * A final modifier on an abstract method's parameter is not part of the signature, so
     * implementations may declare response without it. The same applies to the final parameters
     * further down.
     */
    void AddPushProjectSuccess(String code,
    		String id,
    		final String response);
    
    void SetPushProjectStateSuccess(String errorCode,
            String id, int state, TerminalType terminalType);
    
    void OnAddFollowMsg(String psz_user_id, String psz_follow_user_id, String psz_msg_id, long nDataTime, String sMsgContent);
    
    void OnRemoveFollowMsg(String psz_user_id, String follow_user_id, String psz_msg_id);
    
    void OnRemoveRecentChatMsgSuccess(String user_id,final String peerId );
    
    void OnRemoveRecentChatMsgFailed(String user_id,final String peerId );
    
    /**
     * The three recent-chat forms differ only in list type.
     */
    void OnGetRecentChatMsgSuccess(String user_id,UserRecentChatInfoList peerId );
    
    void OnGetRecentChatMsgSuccess2(String user_id,UserRecentChatInfoList2 peerId );

    void OnGetRecentChatMsgSuccess3(String user_id,UserRecentChatInfoList3 peerId );
    
    /**
     * A recall carries both ChatType and MessageType, the isRecv and isGroup flags, and delTime as
     * a long.
     */
    void OnRevoCationUserMsgSuccess(String error_code, String userId,
            String peerId, ChatType MsgType, int nTotalElements, String fontName, String groupID, MessageType messageType,
            boolean isRecv, boolean isGroup, String extra, long delTime);

	/**
	 * Deletion passes the deleted message IDs as a StrList, where the recall form passes a single
	 * peerId.
	 */
	void OnDeleteUserMsgSuccess(String error_code, String userId,
			StrList delMsgIds, ChatType MsgType, boolean isRecv, String fontName, String string, String extra,
			long delTime);

	void OnSendAllUserOnlineTime(UserOnlineTimeInfoList list);

	/**
	 * Despite their names, dwDataTime carries a FontInfo and nDataTime is a string.
	 */
	void OnNoticeMessageSuccess(String user_id, final String peerId, MessageType msgType,String psz_json, String psz_msg_id, String string, FontInfo dwDataTime, String nDataTime);

	/**
	 * Same shape as OnNoticeMessageSuccess, except that psz_msg_id follows the message type
	 * directly and two plain strings come after it.
	 */
	void OnNewNoticeMessageSuccess(String user_id, final String peerId, MessageType msgType,String psz_msg_id, String string, String string2, FontInfo dwDataTime, String nDataTime);

	void OnNoticeMessageFailed(String user_id, final String peerId, int code, String info);

	
	void OnMobileGetRoleInGroupSuccess(String user_id,final String group_id, GroupRole role);
	
	void OnMobileGetRoleInGroupFailed(String user_id,final String group_id);
	
	/**
	 * The roaming results differ only in list type: UserMsgInfoList here, UserMsgInfoList3 in the
	 * PC form and in the form 3.
	 */
	void OnUserRoamMessageSuccess(String error_code,
            String peerId, int nElements, int nTotalElements,
            UserMsgInfoList UserMsgInfoArray);

	void OnUserRoamMessageFailed(String error_code,
			String peerId);

	void OnUserRoamMessage_PCSuccess(String error_code,
			String peerId, int nElements, int nTotalElements,
			UserMsgInfoList3 UserMsgInfoArray);

	void OnGroupRoamMessageSuccess(String err_code,
			String group_id, int nElements, int nTotalElements,
			GroupMsgInfoList GroupMsgInfoArray);

	void OnGroupRoamMessage_PCSuccess(String err_code,
			String group_id, int nElements, int nTotalElements,
			GroupMsgInfoList5 GroupMsgInfoArray);

	/**
	 * Unlike OnUserRoamMessage_PCSuccess, this form adds iPage before the counts.
	 */
	void OnUserRoamMessage3Success(String error_code, String userId, int iPage, int nElements, int nTotalElements,UserMsgInfoList3 UserMsgInfoArray);

    void OnThirdChat(String result, String group_id, String info);

    /**
     * Carries no key_id, unlike the third-party file-message forms.
     */
    void OnThirdUserMsg(final String sSenderID, final String sGroupID, final long lDataTime,
						final String sMsgContent, final FontInfo lpFontInfo);

	void OnThirdGroupDataList(String result, GroupInfoList2 node_info);

	void OnThirdGroupFileMsgSuccess(String query_data, String key_id,
			String meeting_id, String info);

	void OnThirdFileMsgSuccess(String result, String info);

}
