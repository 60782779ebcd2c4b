/*
 * Receives server responses and push events through the IReceiveCallback interface inside an
 * Android Service, and gives every callback a default body. Some bodies do nothing; the rest write
 * one line through Logger.w, built by joining a fixed label with the arguments. The class has no
 * fields, so callbacks share no state, and nothing in this code needs calls to arrive in any
 * particular order. Each handler sees only its own arguments. onBind returns null, so the service
 * hands no binder to clients, and subclasses can override just the callbacks they need.
 */
package cn.com.quarelor.ldbook.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.IReceiveCallback;
import cn.com.quarelor.ldbook.web.Method;

/**
 * Every IReceiveCallback method gets a concrete body here and none is final, so a subclass can
 * override only the events it handles and inherit a no-op or a log line for the rest. No Service
 * lifecycle method other than onBind is overridden, so creation, start and destruction behave as
 * in the platform Service.
 */
public class AbstractCallBackServer extends Service implements IReceiveCallback {


    /**
     * Empty: the user ID, push-project ID and szResult are dropped. A successful add leaves no log
     * line and no side effect unless a subclass overrides this.
     */
    @Override
    public void AddPushProjectSuccess(String szUserID, String szPushProjectID, String szResult) {

    }

    /**
     * Also a no-op, so deleting a push project leaves no trace at this level.
     */
    @Override
    public void DelPushProjectSuccess(String szUserID, String szPushProjectID) {

    }

    /**
     * Only logs. String concatenation turns each argument into text with String.valueOf. A null
     * list therefore prints as the word null instead of throwing, and a non-null list prints
     * whatever its own toString returns.
     */
    @Override
    public void GetPushProjectList(String szUserID, Method.PushProjectInfoList vPushProjectInfoList) {

        Logger.w("response==GetPushProjectList=="+" szUserID:"+ szUserID+ " vPushProjectInfoList:"+ vPushProjectInfoList);

    }

    /**
     * This callback and the friend, follow and group-file callbacks after it up to
     * OnAddGroupMemberSuccess are all empty, so these events are ignored by default.
     */
    @Override
    public void OnAcceptAddFrindUserIDSuccess(String szSrcUserID, String szDstUserID, String szReserved) {

    }

    @Override
    public void OnAddFollowMsg(String szSrcUserID, String szDstUserID, String szMsgID, long ulMsgTime, String szReserved) {

    }

    @Override
    public void OnAddFriendUserIDSuccess(String szSrcUserID, String szDstUserID, String szReserved) {

    }

    @Override
    public void OnAddGroupFailed_Kubo(String szSrcUserID, String szGroupID, String szErrMsg) {

    }

    @Override
    public void OnAddGroupFileRecordSuccess(String szSrcUserID, String szGroupID, String szFileID) {

    }

    /**
     * This GroupInfo variant is empty, while the GroupInfo2 variant just below logs. Which of the
     * two the caller invokes decides whether a member addition appears in the log at all.
     */
    @Override
    public void OnAddGroupMemberSuccess(String szSrcUserID, Method.GroupInfo info) {

    }

    @Override
    public void OnAddGroupMemberSuccess2(String szSrcUserID, Method.GroupInfo2 groupInfo2) {
        // groupInfo2 is printed through its toString, and with szSrcUserID it is the whole record
        // this handler keeps of the event.
        Logger.w("response==OnAddGroupMemberSuccess2=="+" szSrcUserID:"+ szSrcUserID+ " groupInfo2:"+ groupInfo2);

    }

    /**
     * Every callback in this class whose name ends in _Kubo has an empty body, including the add,
     * create and fetch-all group forms. By contrast, OnCreateGroupSuccess and OnCreateGroupFailed
     * further down do log.
     */
    @Override
    public void OnAddGroupMemberSuccess_Kubo(String szSrcUserID, Method.GroupInfo2 info) {

    }

    @Override
    public void OnAddGroupSuccess_Kubo(String szSrcUserID, String szGroupID, Method.GroupInfo2 info) {

    }

    @Override
    public void OnCleanSystemNotifyMsgSuccess(String szSrcUserID) {

    }

    @Override
    public void OnCreateGroupFailed_Kubo(String szCreaterID, String szErrMsg) {

    }

    @Override
    public void OnCreateGroupSuccess_Kubo(String szCreaterID, String szGroupID, String szGroupName) {

    }

    /**
     * Both outcomes of official-group creation are ignored. In the success case the member list
     * and the head picture are not read.
     */
    @Override
    public void OnCreateOfficialGroupFailed(String szCreaterID, String szErrMsg) {

    }

    @Override
    public void OnCreateOfficialGroupSuccess(String szCreaterID, String szGroupID, String szGroupName, String szGroupHeadPic, String szReserved, Method.StrList szMemberList) {

    }

    @Override
    public void OnDelGroupFileRecordSuccess(String szSrcUserID, String szGroupID, String szFileID) {

    }

    @Override
    public void OnDeleteSystemNotifyMsgSuccess(String szSrcUserID, String szNoticeID) {

    }

    @Override
    public void OnGetAllGroupInfoSuccess_Kubo(String szSrcUserID, Method.GroupInfoList_Kubo vGroupOwnerInfoList, Method.GroupInfoList_Kubo vGroupMemberInfoList) {

    }

    /**
     * The counts iTotalNum, iPageNum and iRequestNum arrive with the list, but nothing here reads
     * them.
     */
    @Override
    public void OnGetAllOfficialGroupDateList(int iTotalNum, int iPageNum, int iRequestNum, Method.GroupInfoList vGroupInfoList) {

    }

    /**
     * The plain and _PC follow-message results share one signature, and both are empty here.
     */
    @Override
    public void OnGetFollowMsgSuccess(String szSrcUserID, int iTotalNum, int iRequestNum, Method.FollowMsgInfoList vFollowMsgInfoList) {

    }

    @Override
    public void OnGetFollowMsgSuccess_PC(String szSrcUserID, int iTotalNum, int iRequestNum, Method.FollowMsgInfoList vFollowMsgInfoList) {

    }

    @Override
    public void OnGetGroupFileRecordSuccess(String szSrcUserID, String szGroupID, Method.GroupFileInfoList vGroupFileInfoList) {

    }

    /**
     * Failure and success of a group message page fetch are both no-ops, and iPageNo and iPageSize
     * are discarded.
     */
    @Override
    public void OnGetGroupMsgDataListFailed(String szSrcUserID, String szGroupID, int iPageNo, int iPageSize, String szErrMsg) {

    }

    @Override
    public void OnGetGroupMsgDataListSuccess(String szSrcUserID, String szGroupID, int iPageNo, int iPageSize, Method.StrList vGroupMsgList) {

    }

    @Override
    public void OnGetLicenseInfoSuccess(String szSrcUserID, String szLicenseID, String szLicenseName, String szLicenseTime, String szLicenseType, String szLicenseData) {

    }

    @Override
    public void OnGetMsgByUserIDSuccess(String szSrcUserID, long ulEndTime, int iRange, int iType, Method.UserMsgInfoList3 vUserMsgInfoList) {

    }

    /**
     * The red-packet detail arrives as several counts and amounts plus a list. None of them is
     * checked, stored or logged by default.
     */
    @Override
    public void OnGetPacketDetailInfoSuccess(String szSrcUserID, String szPacketID, String szPacketName, String szPacketType, int iTotalNum, int iRemainNum, int iAmount, int iRemainAmount, int iIdentity, Method.PacketDetailList vPacketDetailInfoList) {

    }

    /**
     * Of the three recent-chat result versions, only the third writes anything, and it writes just
     * its name.
     */
    @Override
    public void OnGetRecentChatMsgSuccess(String szSrcUserID, Method.UserRecentChatInfoList vUserInfoList) {

    }

    @Override
    public void OnGetRecentChatMsgSuccess2(String szSrcUserID, Method.UserRecentChatInfoList2 vUserInfoList) {

    }

    @Override
    public void OnGetRecentChatMsgSuccess3(String szSrcUserID, Method.UserRecentChatInfoList3 vUserInfoList) {
        // Neither szSrcUserID nor the list is printed, so the log shows that the callback arrived
        // but not what it carried.
        Logger.w("response==OnGetRecentChatMsgSuccess3==");

    }

    /**
     * All four system-notice result callbacks are empty: the plain one, version 2, and the _PC
     * forms of each.
     */
    @Override
    public void OnGetSystemNotifyMsgSuccess(String szSrcUserID, int iTotalSysMsgNumber, int iCountPerPage, Method.SystemNotifyMsgList vSystemNotifyMsgList) {

    }

    @Override
    public void OnGetSystemNotifyMsgSuccess2(String szSrcUserID, int iTotalSysMsgNumber, int iCountPerPage, Method.SystemNotifyMsgList2 vSystemNotifyMsgList) {

    }

    @Override
    public void OnGetSystemNotifyMsgSuccess2_PC(String szSrcUserID, int iTotalSysMsgNumber, int iCountPerPage, Method.SystemNotifyMsgList2 vSystemNotifyMsgList) {

    }

    @Override
    public void OnGetSystemNotifyMsgSuccess_PC(String szSrcUserID, int iTotalSysMsgNumber, int iCountPerPage, Method.SystemNotifyMsgList vSystemNotifyMsgList) {

    }

    @Override
    public void OnGetUserMsgDataListFailed(String szSrcUserID, String szDstUserID, int iPageNo, int iPageSize, String szErrMsg) {

    }

    @Override
    public void OnGetUserMsgDataListSuccess(String szSrcUserID, String szDstUserID, int iPageNo, int iPageSize, Method.StrList vUserMsgList) {

    }

    @Override
    public void OnGetUserPacketSuccess(String szSrcUserID, int iRemainAmount) {

    }

    /**
     * Both send-status lists are dropped without being read.
     */
    @Override
    public void OnGetUserSendStatusList(String szSrcUserID, Method.StrList vUserSendStatusList, Method.StrList szGroupSendStatusList) {

    }

    @Override
    public void OnGetUserSignedMsgSuccess(String szSrcUserID, String szGroupID, Method.GroupMsgInfoList5 vGroupMsgInfoList5) {

    }

    @Override
    public void OnGroupCreatorChangeSuccess(String szSrcUserID, String szGroupID, String strCreator) {

    }

    @Override
    public void OnGroupDataList(Method.GroupInfoList vGroupInfoList) {
        // Name only. The group list is not printed, so the line has the same length whatever the
        // list size.
        Logger.w("response==OnGroupDataList==");

    }

    @Override
    public void OnGroupDataList2(Method.GroupInfoList2 vGroupInfoList) {
        Logger.w("response==OnGroupDataList2==");

    }

    /**
     * Unlike the first two group-list callbacks, version 3 does not log at all.
     */
    @Override
    public void OnGroupDataList3(Method.GroupInfoList3 vGroupInfoList) {

    }

    @Override
    public void OnGroupInfoWithMobileSuccess(Method.GroupInfo groupInfo) {

    }

    @Override
    public void OnGroupInfoWithMobileSuccess2(Method.GroupInfo2 groupInfo2) {
        // Logs the GroupInfo2 object, while OnGroupInfoWithMobileSuccess just above, which takes a
        // GroupInfo, is empty.
        Logger.w("response==OnGroupInfoWithMobileSuccess2=="+" groupInfo2:"+ groupInfo2);

    }

    @Override
    public void OnGroupMessage(String szDstGroupID, String szSrcUserID, Method.MessageType typeMsg, long ulMsgTime, String szMsgText, Method.FontInfo fontInfo, String szMsgID) {
        // Logs every argument except szMsgText, so message bodies stay out of the log while IDs,
        // type and time remain. The first label has no colon, so a group ID g1 shows as
        // szDstGroupIDg1.
        Logger.w("response==OnGroupMessage=="+" szDstGroupID"+ szDstGroupID+" szSrcUserID:"+ szSrcUserID+ " typeMsg:"+ typeMsg+ " ulMsgTime:"+ ulMsgTime+ " fontInfo:"+ fontInfo+ " szMsgID:"+ szMsgID);

    }

    @Override
    public void OnGroupMessage3(String szDstGroupID, String szSrcUserID, Method.MessageType typeMsg, long ulMsgTime, String szMsgText, Method.FontInfo fontInfo, String szMsgID, boolean bIsCallMsg) {
        // Same as OnGroupMessage plus the call flag, which is printed under the label bCallMsg.
        // szMsgText is again left out.
        Logger.w("response==OnGroupMessage3=="+" szDstGroupID:"+ szDstGroupID+ " szSrcUserID:"+ szSrcUserID+ " typeMsg:"+ typeMsg+ " ulMsgTime:"+ ulMsgTime+ " fontInfo:"+ fontInfo+ " szMsgID:"+ szMsgID+ " bCallMsg:"+ bIsCallMsg);

    }

    @Override
    public void OnGroupMessageFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnGroupMessageFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szErrMsg);

    }

    /**
     * Offline group messages are ignored by default, so a subclass has to override this to act on
     * them.
     */
    @Override
    public void OnGroupOffLineMessage(Method.GroupOffLineMsgInfoList vGroupOffLineMsgInfoList) {

    }

    @Override
    public void OnGroupRoamMessage3Failed(String szSrcUserID, String szGroupID) {

    }

    /**
     * The version 3 and version 4 group roam results, the plain and _PC successes, and both
     * failures are no-ops. Only OnGroupRoamMessage5Success further down logs.
     */
    @Override
    public void OnGroupRoamMessage3Success(String szSrcUserID, String szGroupID, int iTotalMessageNum, int iPages, int iCountPerPage, Method.GroupMsgInfoList2 vGroupMsgInfoList2) {

    }

    @Override
    public void OnGroupRoamMessage4Success(String szSrcUserID, String szGroupID, int iTotalMessageNum, int iPages, int iCountPerPage, Method.GroupMsgInfoList4 vGroupMsgInfoList4) {

    }

    @Override
    public void OnGroupRoamMessageFailed(String szSrcUserID, String szGroupID) {

    }

    @Override
    public void OnGroupRoamMessageSuccess(String szSrcUserID, String szGroupID, int iTotalMessageNum, int iPages, Method.GroupMsgInfoList vGroupMsgInfoList) {

    }

    @Override
    public void OnGroupRoamMessage_PCSuccess(String szSrcUserID, String szGroupID, int iTotalMessageNum, int iPages, Method.GroupMsgInfoList5 vGroupMsgInfoList5) {

    }

    @Override
    public void OnH264EncodeNeedResetSuccess(String szUserID, String szChatID) {

    }

    /**
     * Heartbeat replies are swallowed. Neither the data string nor szRet is examined, so nothing
     * here reacts to any heartbeat result.
     */
    @Override
    public void OnHeartBeat(String szHeartbeatDataInfos, String szRet) {

    }

    @Override
    public void OnICEProcessMsgFailed(String szSrcUserID, String szDstUserID) {

    }

    /**
     * ICE state changes arrive with a Method.ICEState value but are not acted on or logged.
     */
    @Override
    public void OnICEProcessMsgSuccess(String szSrcUserID, String szDstUserID, Method.ICEState eState) {

    }

    @Override
    public void OnNotifyUserSendStatusSuccess(String szSrcUserID, String szDstUserID, boolean bStatus) {

    }

    @Override
    public void OnNoticeMessageFailed(String szSrcUserID, String szGroupID, int iResultCode, String szErrMsg) {
        // iResultCode is printed under the label errCode, followed by the message text after
        // szErrMsg.
        Logger.w("response==OnNoticeMessageFailed=="+" szSrcUserID:"+ szSrcUserID+ " szGroupID:"+ szGroupID+ " errCode:"+ iResultCode+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnNoticeMessageSuccess(String szDstGroupID, String szSrcUserID, Method.MessageType typeMsg, String szTitle, String szText, String szImgUrl, Method.FontInfo fontInfo, String szNoticeID) {
        // Unlike the chat-message handlers, this one prints the notice body szText, the title and
        // the image URL in full.
        Logger.w("response==OnNoticeMessageSuccess=="+" szDstGroupID:"+ szDstGroupID+ " szSrcUserID:"+ szSrcUserID+ " typeMsg:"+ typeMsg+ " szTitle:"+ szTitle+ " szText:"+ szText+ " szImgUrl:"+ szImgUrl+ " fontInfo:"+ fontInfo+ " szNoticeID:"+ szNoticeID);

    }

    @Override
    public void OnRefuseRecvFileFailed(String szSrcUserID, String szDstUserID) {

    }

    @Override
    public void OnRefuseRecvFileSuccess(String szSrcUserID, String szDstUserID, String szFileID) {

    }

    @Override
    public void OnRefuseVideoFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnRefuseVideoFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnRefuseVideoSuccess(String szSrcUserID, String szDstUserID, String strReserved) {
        // strReserved is printed as is, so an empty reserved value shows as the label followed by
        // nothing.
        Logger.w("response==OnRefuseVideoSuccess=="+" szSrcUserID:"+ szSrcUserID+ " szDstUserID:"+ szDstUserID+ " strReserved:"+ strReserved);

    }

    @Override
    public void OnRemoveFollowMsg(String szSrcUserID, String szDstUserID, String szMsgID) {

    }

    @Override
    public void OnSearchGroupOrMeetingMsgSuccess(String szSrcUserID, String szGroupID, String szSearchKeyword, Method.GroupMsgInfoList5 vGroupMsgInfoList5) {

    }

    @Override
    public void OnSearchUserMsgSuccess(String szSrcUserID, String szDstUserID, String szSearchKeyword, Method.UserMsgInfoList3 vUserMsgInfoList3) {

    }

    @Override
    public void OnSendAllUserOnlineTime(Method.UserOnlineTimeInfoList vUserOnlineTimeInfoList) {

    }

    @Override
    public void OnSendFileInfoBeforeTransferFailed(String szSrcUserID, String szDstUserID) {

    }

    @Override
    public void OnSendFileInfoBeforeTransferSuccess(String szSrcUserID, String szDstUserID, long ulFileSize, String szFileID) {

    }

    @Override
    public void OnSendRedPacketFailed(String szSrcUserID, int iAmount, int iPacketNum) {

    }

    @Override
    public void OnSendRedPacketSuccess(String szSrcUserID, int iAmount, int iPacketNum) {

    }

    @Override
    public void OnSendVideoGroupIDFailed(String szSrcUserID, String szDstUserID) {

    }

    @Override
    public void OnSendVideoGroupIDSuccess(String szSrcUserID, String szDstUserID, String szGroupID, int iRange) {

    }

    @Override
    public void OnServHasRecvDeviceMsg(String szDstUserID, String szMsgID, long ulMsgTime) {
        // The value after the label szSrcUserID: is the szDstUserID argument. The same holds in
        // the three OnServHasRecv callbacks that follow, which differ only in their tag.
        Logger.w("response==OnServHasRecvDeviceMsg=="+" szSrcUserID:"+ szDstUserID+ " szMsgID:"+ szMsgID+ " ulMsgTime:"+ ulMsgTime);

    }

    @Override
    public void OnServHasRecvGroupMsg(String szDstUserID, String szMsgID, long ulMsgTime) {
        Logger.w("response==OnServHasRecvGroupMsg=="+" szSrcUserID:"+ szDstUserID+ " szMsgID:"+ szMsgID+ " ulMsgTime:"+ ulMsgTime);

    }

    @Override
    public void OnServHasRecvMsg(String szDstUserID, String szMsgID, long ulMsgTime) {
        Logger.w("response==OnServHasRecvMsg=="+" szSrcUserID:"+ szDstUserID+ " szMsgID:"+ szMsgID+ " ulMsgTime:"+ ulMsgTime);

    }

    @Override
    public void OnServHasRecvMultiMsg(String szDstUserID, String szMsgID, long ulMsgTime) {
        Logger.w("response==OnServHasRecvMultiMsg=="+" szSrcUserID:"+ szDstUserID+ " szMsgID:"+ szMsgID+ " ulMsgTime:"+ ulMsgTime);

    }

    /**
     * The device-type result and the reported iCloudServerStatus are not read.
     */
    @Override
    public void OnSetAndoridDeviceTypeSuccess(String szReqUserID, String szDescription, int iCloudServerStatus) {

    }

    @Override
    public void OnSetGroupAdminFailed(String szCreaterID, String szErrMsg) {
        // Only the creator ID and error text are available on failure, so the log line carries no
        // group ID.
        Logger.w("response==OnSetGroupAdminFailed=="+" szCreaterID:"+ szCreaterID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnSetGroupAdminSuccess(String szCreaterID, String szGroupID, String szAdminID) {
        Logger.w("response==OnSetGroupAdminSuccess=="+" szCreaterID:"+ szCreaterID+ " szGroupID:"+ szGroupID+ " szAdminUserID:"+ szAdminID);

    }

    @Override
    public void OnSetGroupNameFailed(String szGroupID, String szErrMsg) {
        Logger.w("response==OnSetGroupNameFailed=="+" szGroupID:"+ szGroupID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnSetGroupNameSuccess(String szGroupID, String szReserved, String szNewGroupHeadPic) {
        // The second value, labelled szNewGroupName:, is the szReserved argument.
        Logger.w("response==OnSetGroupNameSuccess=="+" szGroupID:"+ szGroupID+ " szNewGroupName:"+ szReserved+ " szNewGroupHeadPic:"+ szNewGroupHeadPic);

    }

    @Override
    public void OnSetOfficialGroupStateFailed(String szSrcUserID, String szGroupID) {

    }

    @Override
    public void OnSetOfficialGroupStateSuccess(String szSrcUserID, String szGroupID, int iState) {

    }

    /**
     * The system-notice open flag, send status, user state, system notice message and third-party
     * chat callbacks that follow are all empty.
     */
    @Override
    public void OnSetSystemNoticeHasOpen(String szSrcUserID, int iHasOpen, String szDstUserID) {

    }

    @Override
    public void OnSetUserSendStatus(String szSrcUserID, String szDstUserID, boolean bState) {

    }

    @Override
    public void OnSetUserState(String szSrcUserID, Method.UserState eState) {

    }

    @Override
    public void OnSystemNotifyMsg(String szDstUserID, String szSrcUserID, String szMsgID, String szMsgText, long ulMsgTime, String szReserved) {

    }

    @Override
    public void OnThirdChat(String szDstUserID, String szSrcUserID, String szMsgText) {

    }

    /**
     * The five OnThirdCount callbacks carry iErrCode and szErrMsg even on success. All five are
     * empty, so no code here inspects those codes.
     */
    @Override
    public void OnThirdCountLoginFailed(String szSrcUserID, int iErrCode, String szErrMsg) {

    }

    @Override
    public void OnThirdCountLoginSuccess(String szSrcUserID, int iErrCode, String szErrMsg) {

    }

    @Override
    public void OnThirdCountMsg(String szSrcUserID, int iErrCode, String szErrMsg) {

    }

    @Override
    public void OnThirdCountSendMsgFailed(String szSrcUserID, int iErrCode, String szErrMsg) {

    }

    @Override
    public void OnThirdCountSendMsgSuccess(String szSrcUserID, int iErrCode, String szErrMsg) {

    }

    /**
     * The third-party exit, file, forward and group callbacks from here through OnUserDeviceRecv
     * are all no-ops.
     */
    @Override
    public void OnThirdExit(String szSrcUserID, String szDstUserID) {

    }

    @Override
    public void OnThirdFileMsgSuccess(String szSrcUserID, String szDstUserID) {

    }

    @Override
    public void OnThirdForwardSuccess(String szSrcUserID, String szDstUserID) {

    }

    @Override
    public void OnThirdGroupDataList(String szReqUserID, Method.GroupInfoList2 groupInfoList) {

    }

    @Override
    public void OnThirdGroupFileMessage(String szDstGroupID, String szSrcUserID, long ulMsgTime, String szMsgID, Method.FontInfo fontInfo, String szFileID) {

    }

    @Override
    public void OnThirdGroupFileMsgSuccess(String szSrcUserID, String szSessionID, String szDstUserID, String szFileID) {

    }

    @Override
    public void OnThirdSendDeleteDocumentSuccess(String szSrcUserID, String szDstUserID, String szFileID) {

    }

    @Override
    public void OnThirdUserFileMessage(String szDstUserID, String szSrcUserID, long ulMsgTime, String szMsgID, Method.FontInfo fontInfo, String szFileID) {

    }

    @Override
    public void OnThirdUserMsg(String szDstUserID, String szSrcUserID, long ulMsgTime, String szMsgID, Method.FontInfo fontInfo) {

    }

    @Override
    public void OnUserChatWave(String szUserID, String szSessionID) {

    }

    @Override
    public void OnUserDeviceRecv(String szDstUserID, Method.MessageType typeMsg, long ulMsgTime, String szMsgID, Method.FontInfo fontInfo, String szMsgText) {

    }

    @Override
    public void OnUserExitForIosFailed(String szCreaterID, String szErrMsg) {
        // The creator ID and error text are the only arguments, and both are printed.
        Logger.w("response==OnUserExitForIosFailed=="+" szCreaterID:"+ szCreaterID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnUserExitForIosSuccess(String szSrcUserID) {
        Logger.w("response==OnUserExitForIosSuccess=="+" szSrcUserID:"+ szSrcUserID);

    }

    @Override
    public void OnUserFileMsgFailed(String szSrcUserID, String szDstUserID) {
        // szDstUserID is printed after the label szErrMsg:. The same placement appears in the
        // device-roam, user-roam, SDP and device-file failure logs below.
        Logger.w("response==OnUserFileMsgFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szDstUserID);

    }

    @Override
    public void OnUserFileMsgSuccess(String szSrcUserID, String szDstUserID, int iTotalCount, int iCountPerPage, int iPages, Method.UserMsgInfoList2 vUserMessageList) {
        // Labels and values are offset. A call with 30, 10 and 3 prints iTotalMsgNum:30
        // iFilePage:10 iRequestMsgNum:3, where 10 is iCountPerPage and 3 is iPages.
        Logger.w("response==OnUserFileMsgSuccess=="+" szSrcUserID:"+ szSrcUserID+ " szDstUserID:"+ szDstUserID+ " iTotalMsgNum:"+ iTotalCount+ " iFilePage:"+ iCountPerPage+ " iRequestMsgNum:"+ iPages+ " vUserMsgInfoList:"+ vUserMessageList);

    }

    @Override
    public void OnUserKickNotify() {
        // Only records that the kick notice came. No other action is taken here.
        Logger.w("response==OnUserKickNotify==");

    }

    @Override
    public void OnUserLoginSuccess(boolean bChanged) {
        // bChanged is printed under the label bSuccess.
        Logger.w("response==OnUserLoginSuccess=="+" bSuccess:"+ bChanged);

    }

    @Override
    public void OnUserMessage(String szDstUserID, String szSrcUserID, Method.MessageType typeMsg, long ulMsgTime, String szMsgText, Method.FontInfo fontInfo, String szMsgID) {
        // szMsgText is not printed; the other six arguments are.
        Logger.w("response==OnUserMessage=="+" szDstUserID:"+ szDstUserID+ " szSrcUserID:"+ szSrcUserID+ " typeMsg:"+ typeMsg+ " ulMsgTime:"+ ulMsgTime+ " fontInfo:"+ fontInfo+ " szMsgID:"+ szMsgID);

    }

    @Override
    public void OnUserMessageFailed(String szSrcUserID, String szReason) {
        Logger.w("response==OnUserMessageFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szReason);

    }

    /**
     * Multi-device sync messages are neither logged nor handled by default.
     */
    @Override
    public void OnUserMessageSync(String szDstUserID, String szSrcUserID, Method.ChatType type, Method.MessageType typeMsg, long ulMsgTime, String szMsgID, Method.FontInfo fontInfo, String szMsgText) {

    }

    @Override
    public void OnUserOffFileMsgSuccess(String szSrcUserID, Method.UserMsgInfoList2 vUserOffLineMessageList) {

    }

    /**
     * Offline user messages and offline A/V request results are dropped unless overridden.
     */
    @Override
    public void OnUserOffLineMessage(Method.UserOffLineMsgInfoList vUserOffLineMsgInfoList) {

    }

    @Override
    public void OnUserOffRequestAVResult(String szSrcUserID, String szDstUserID, String szChatID, String szReserved, int iAvFlag) {

    }

    @Override
    public void OnUserOfflineNotify(String szSrcUserID) {

    }

    @Override
    public void OnUserOnlineList(Method.UserLogInfoList vUserOnlineList) {
        // Only the first online-list version logs, and only its name. Versions 2 and 3 and both
        // online-notify callbacks are empty.
        Logger.w("response==OnUserOnlineList==");

    }

    @Override
    public void OnUserOnlineList2(Method.UserLogInfo2List vUserOnlineList) {

    }

    @Override
    public void OnUserOnlineList3(Method.UserLogInfo3List vUserOnlineList) {

    }

    @Override
    public void OnUserOnlineNotify(String szSrcUserID, Method.TerminalType typeLoginTerminalType) {

    }

    @Override
    public void OnUserOnlineNotify1(String szSrcUserID, Method.TerminalType typeLoginTerminalType, String szReserved) {

    }

    @Override
    public void OnUserRoamDeviceMessageFailed(String szSrcUserID, String szDstUserID) {
        Logger.w("response==OnUserRoamDeviceMessageFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szDstUserID);

    }

    @Override
    public void OnUserRoamDeviceMessageFailed2(String szSrcUserID, String szDstUserID) {

    }

    @Override
    public void OnUserRoamDeviceMessageSuccess(String szSrcUserID, int iTotalCount, int iCountPerPage, int iPages, Method.UserDeviceMsgList vUserDeviceMsgList) {
        // Labels shift here. A call with 40, 20 and 2 reads iTotalMsgNum:40 iRequestMsgNum:20
        // iBeforeOrAfter:2, where 20 is iCountPerPage and 2 is iPages.
        Logger.w("response==OnUserRoamDeviceMessageSuccess=="+" szUserID:"+ szSrcUserID+ " iTotalMsgNum:"+ iTotalCount+ " iRequestMsgNum:"+ iCountPerPage+ " iBeforeOrAfter:"+ iPages+ " vUserMsgList:"+ vUserDeviceMsgList);

    }

    /**
     * The second success variant has no iPages argument and is empty, as is the second failure
     * variant above.
     */
    @Override
    public void OnUserRoamDeviceMessageSuccess2(String szSrcUserID, int iTotalCount, int iCountPerPage, Method.UserDeviceMsgList vUserDeviceMsgList) {

    }

    @Override
    public void OnUserRoamMessage2Failed(String szSrcUserID, String szDstUserID) {
        Logger.w("response==OnUserRoamMessage2Failed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szDstUserID);

    }

    @Override
    public void OnUserRoamMessage2Success(String szSrcUserID, String szDstUserID, int iTotalMessageNum, int iCountPerPage, int iPageNo, Method.UserMsgInfoList2 vUserMsgInfoList2) {
        // szDstUserID prints as szChatedUserID, iCountPerPage as iRequestMsgNum, and iPageNo as
        // iBeforeOrAfter.
        Logger.w("response==OnUserRoamMessage2Success=="+" szSrcUserID:"+ szSrcUserID+ " szChatedUserID:"+ szDstUserID+ " iTotalMsgNum:"+ iTotalMessageNum+ " iRequestMsgNum:"+ iCountPerPage+ " iBeforeOrAfter:"+ iPageNo+ " vUserMsgInfoList:"+ vUserMsgInfoList2);

    }

    /**
     * The version 3, plain and _PC user roam results and the plain failure are all empty.
     */
    @Override
    public void OnUserRoamMessage3Success(String szSrcUserID, String szDstUserID, int iTotalMessageNum, int iPages, int iCountPerPage, Method.UserMsgInfoList3 vGroupMsgInfoList3) {

    }

    @Override
    public void OnUserRoamMessageFailed(String szSrcUserID, String szGroupID) {

    }

    @Override
    public void OnUserRoamMessageSuccess(String szSrcUserID, String szDstUserID, int iTotalMessageNum, int iPages, Method.UserMsgInfoList vUserMsgInfoList) {

    }

    @Override
    public void OnUserRoamMessage_PCSuccess(String szSrcUserID, String szDstUserID, int iTotalMessageNum, int iPages, Method.UserMsgInfoList3 vUserMsgInfoList3) {

    }

    @Override
    public void OnWantBeFriendWithMe(String szDstUserID, String szSrcUserID) {

    }

    /**
     * The iServiceState value is not read.
     */
    @Override
    public void OnWorkingCyclePushDataMsg(String szUserID, int iServiceState) {

    }

    @Override
    public void OnRecvAVConnectState(String szUserID, String szChatID, int iType, int iState) {
        // szChatID prints under szDstUserID and iState under avConnectState. iType is not printed.
        Logger.w("response==OnRecvAVConnectState=="+" szSrcUserID:"+ szUserID+ " szDstUserID:"+ szChatID+ " avConnectState:"+ iState);

    }

    @Override
    public void OnNewNoticeMessageSuccess(String szDstUserID, String szSrcUserID, Method.MessageType typeMsg, String szTitle, String szText, String szImgUrl, Method.FontInfo fontInfo, String szNoticeID) {
        // szDstUserID is printed under the label szDstGroupID, the same text
        // OnNoticeMessageSuccess uses.
        Logger.w("response==OnNewNoticeMessageSuccess=="+" szDstGroupID:"+ szDstUserID+ " szSrcUserID:"+ szSrcUserID+ " typeMsg:"+ typeMsg+ " szTitle:"+ szTitle+ " szText:"+ szText+ " szImgUrl:"+ szImgUrl+ " fontInfo:"+ fontInfo+ " szNoticeID:"+ szNoticeID);

    }

    @Override
    public void OnMeetMessage(String szDstMeetingID, String szSrcUserID, Method.MessageType typeMsg, long ulMsgTime, String szMsgText, Method.FontInfo fontInfo, String szMsgID) {
        // Mirrors OnGroupMessage for meetings and likewise leaves out szMsgText.
        Logger.w("response==OnMeetMessage=="+" szDstMeetID:"+ szDstMeetingID+ " szSrcUserID:"+ szSrcUserID+ " typeMsg:"+ typeMsg+ " ulMsgTime:"+ ulMsgTime+ " fontInfo:"+ fontInfo+ " szMsgID:"+ szMsgID);

    }

    @Override
    public void OnMeetMsgFailed(String szSrcMeetingID, String szReason) {
        // The meeting ID argument is printed under the label szSrcUserID.
        Logger.w("response==OnMeetMsgFailed=="+" szSrcUserID:"+ szSrcMeetingID+ " szErrMsg:"+ szReason);

    }

    @Override
    public void OnDelFileInMeetSuccess(String szAdminID, String szMeetingID, String szFileID) {
        Logger.w("response==OnDelFileInMeetSuccess=="+" szSrcUserID:"+ szAdminID+ " szMeetingID:"+ szMeetingID+ " szFileID:"+ szFileID);

    }

    @Override
    public void OnDelFileInMeetFailed(String szUserID, String szStatusCode) {
        // The status code string is printed under the label szErrMsg.
        Logger.w("response==OnDelFileInMeetFailed=="+" szSrcUserID:"+ szUserID+ " szErrMsg:"+ szStatusCode);

    }

    @Override
    public void OnRequestAVSuccess(String szAdminID, String szMeetingID, int iStatusCode) {
        // szMeetingID prints under szDstUserID and iStatusCode under avFlag.
        Logger.w("response==OnRequestAVSuccess=="+" szSrcUserID:"+ szAdminID+ " szDstUserID:"+ szMeetingID+ " avFlag:"+ iStatusCode);

    }

    @Override
    public void OnRequestAVFailed(String szAdminID, String szMeetingID) {
        Logger.w("response==OnRequestAVFailed=="+" szSrcUserID:"+ szAdminID+ " szErrMsg:"+ szMeetingID);

    }

    @Override
    public void OnSendLocalSdpToRemoteSuccess(String szSrcUserID, String szDstUserID, String szSdpObjectName) {
        // The SDP object name is printed under the shorter label szSdp.
        Logger.w("response==OnSendLocalSdpToRemoteSuccess=="+" szSrcUserID:"+ szSrcUserID+ " szDstUserID:"+ szDstUserID+ " szSdp:"+ szSdpObjectName);

    }

    @Override
    public void OnSendLocalSdpToRemoteFailed(String szSrcUserID, String szDstUserID) {
        Logger.w("response==OnSendLocalSdpToRemoteFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szDstUserID);

    }

    @Override
    public void OnGetServTimeSuccess(String szSrcUserID, long ulCurSysTime) {
        // The server time is printed as the raw long, with no conversion or comparison to local
        // time.
        Logger.w("response==OnGetServTimeSuccess=="+" szSrcUserID:"+ szSrcUserID+ " ulCurSysTime:"+ ulCurSysTime);

    }

    @Override
    public void OnSetClientUserChatStateSuccess(String szSrcUserID, String strPeerID, int iChatState) {
        Logger.w("response==OnSetClientUserChatStateSuccess=="+" szSrcUserID:"+ szSrcUserID+ " szDstUserID:"+ strPeerID+ " iState:"+ iChatState);

    }

    @Override
    public void OnSetGroupDisturbStateSuccess(String szSrcUserID, String szGroupID, int iDisturbState) {
        Logger.w("response==OnSetGroupDisturbStateSuccess=="+" szSrcUserID:"+ szSrcUserID+ " szGroupID:"+ szGroupID+ " iDisturbState:"+ iDisturbState);

    }

    @Override
    public void OnRevoCationUserMsgSuccess(String szSrcUserID, String szDstUserID, String szMsgID, Method.ChatType chatType, int iMsgCount, String szLastMsg, String szLastMsgUserID, Method.MessageType lastMsgType, boolean bHasCallMsg, boolean bLastMessage, String szLastMsgID, long ulMsgTime) {
        // Prints every argument except ulMsgTime, which is accepted but not logged.
        Logger.w("response==OnRevoCationUserMsgSuccess=="+" szSrcUserID:"+ szSrcUserID+ " szDstUserID:"+ szDstUserID+ " szMsgID:"+ szMsgID+ " eChatType:"+ chatType+ " iMsgCount:"+ iMsgCount+ " szLastMsg:"+ szLastMsg+ " szLastMsgUserID:"+ szLastMsgUserID+ " szLastMsgType:"+ lastMsgType+ " bHasCallMsg:"+ bHasCallMsg+ " bLastMessage:"+ bLastMessage+ " szLastMsgID:"+ szLastMsgID);

    }

    @Override
    public void OnDeleteUserMsgSuccess(String szMsgUserID, String szDstUserID, Method.StrList szMsgIDList, Method.ChatType eChatType, boolean bLastMessage, String szLastMsgText, String szLastMsgTime, String szLastMsgUserID, long szMsgSendTime) {
        // szLastMsgTime prints under the label szLastMsgID, and the long szMsgSendTime is not
        // logged.
        Logger.w("response==OnDeleteUserMsgSuccess=="+" szUserID:"+ szMsgUserID+ " szChatID:"+ szDstUserID+ " szMsgIDList:"+ szMsgIDList+ " eChatType:"+ eChatType+ " bLastMsg:"+ bLastMessage+ " szLastMsgText:"+ szLastMsgText+ " szLastMsgID:"+ szLastMsgTime+ " szLastMsgUserID:"+ szLastMsgUserID);

    }

    @Override
    public void OnGetMergerTransMsgSuccess(String szSrcUserID, String szDstUserID, Method.ChatType chatType, Method.UserMsgInfoList2 vUserMsgInfoList2, Method.GroupMsgInfoList4 vGroupMsgInfoList4) {
        // Both lists are printed, and a list passed as null prints as null.
        Logger.w("response==OnGetMergerTransMsgSuccess=="+" szSrcUserID:"+ szSrcUserID+ " szDstUserID:"+ szDstUserID+ " eChatType:"+ chatType+ " vUserMsgInfoList:"+ vUserMsgInfoList2+ " vGroupMsgInfoList4:"+ vGroupMsgInfoList4);

    }

    @Override
    public void OnGetMergerTransMsgFailed(String szSrcUserID, String szErrorMsg) {
        Logger.w("response==OnGetMergerTransMsgFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrorMsg:"+ szErrorMsg);

    }

    @Override
    public void OnUserDeviceFileMsgSuccess(String szUserID, int iTotalMsgNum, int iFilePage, int iRequestMsgNum, Method.UserDeviceMsgList vUserDeivceMsgInfoList) {
        // All four counts and the list go into one line, under labels that match their parameter
        // names.
        Logger.w("response==OnUserDeviceFileMsgSuccess=="+" szUserID:"+ szUserID+ " iTotalMsgNum:"+ iTotalMsgNum+ " iFilePage:"+ iFilePage+ " iRequestMsgNum:"+ iRequestMsgNum+ " vUserDeivceMsgInfoList:"+ vUserDeivceMsgInfoList);

    }

    @Override
    public void OnUserDeviceFileMsgFailed(String szSrcUserID, String szDstUserID) {
        Logger.w("response==OnUserDeviceFileMsgFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szDstUserID);

    }

    @Override
    public void OnUserLastLoginTimeSuccess(String szUserID, long ulAndroidTime, long ulIOSTime, long ulPCTime) {
        // The three per-platform times are printed as raw longs. A zero prints as 0, with no
        // meaning applied to it here.
        Logger.w("response==OnUserLastLoginTimeSuccess=="+" szUserID:"+ szUserID+ " ulAndroidTime:"+ ulAndroidTime+ " ulIOSTime:"+ ulIOSTime+ " ulPCTime:"+ ulPCTime);

    }

    @Override
    public void OnUserLastLoginTimeFailed(String szUserID, String szError) {
        Logger.w("response==OnUserLastLoginTimeFailed=="+" szUserID:"+ szUserID+ " szError:"+ szError);

    }

    @Override
    public void OnUserNotify(String szUserID, String szMsg) {
        Logger.w("response==OnUserNotify=="+" szUserID:"+ szUserID+ " szMsg:"+ szMsg);

    }

    @Override
    public void OnDeleteOfficialGroupSuccess(String szSrcUserID, String szGroupID) {
        Logger.w("response==OnDeleteOfficialGroupSuccess=="+" szSrcUserID:"+ szSrcUserID+ " szGroupID:"+ szGroupID);

    }

    @Override
    public void OnDeleteOfficialGroupFailed(String szSrcUserID, String szGroupID) {
        Logger.w("response==OnDeleteOfficialGroupFailed=="+" szSrcUserID:"+ szSrcUserID+ " szGroupID:"+ szGroupID);

    }

    @Override
    public void OnUserEnableSuccess(String szSrcUserID, String szDescUserID, boolean bIsEnable) {
        // bIsEnable prints under bDisable, so true after that label means the bIsEnable argument
        // was true.
        Logger.w("response==OnUserEnableSuccess=="+" szSrcUserID:"+ szSrcUserID+ " szDescUserID:"+ szDescUserID+ " bDisable:"+ bIsEnable);

    }

    @Override
    public void OnPublishNoticeSuccess(String szSrcUserID, int iHaveNotice, String szNoticeID, String szNoticeTitle, String szNoticeType) {
        // Values sit under other names. A call with u1, 1, n7, Hello and news logs iNoticeType:1
        // szNoticeTitle:n7 szNoticeTime:Hello szNoticeSummery:news.
        Logger.w("response==OnPublishNoticeSuccess=="+" szSrcUserID:"+ szSrcUserID+ " iNoticeType:"+ iHaveNotice+ " szNoticeTitle:"+ szNoticeID+ " szNoticeTime:"+ szNoticeTitle+ " szNoticeSummery:"+ szNoticeType);

    }

    @Override
    public void OnServerDeleteUserSuccess(String szSrcUserID, String szDescUserID) {
        // The source user prints as szLogID and the described user as szDelUserID.
        Logger.w("response==OnServerDeleteUserSuccess=="+" szLogID:"+ szSrcUserID+ " szDelUserID:"+ szDescUserID);

    }

    @Override
    public void SetPushProjectStateSuccess(String szUserID, String szPushProjectID, int iState, Method.TerminalType type) {
        Logger.w("response==SetPushProjectStateSuccess=="+" szUserID:"+ szUserID+ " szPushProjectID:"+ szPushProjectID+ " iPushState:"+ iState+ " eTerminalType:"+ type);

    }

    @Override
    public void OnGroupRoamMessage5Success(String szSrcUserID, String szGroupID, int iTotalMessageNum, int iPages, int iCountPerPage, Method.GroupMsgInfoList5 vGroupMsgInfoList5) {
        // iPages prints as iRequestMsgNum and iCountPerPage as iBeforeOrAfter. The
        // GroupMsgInfoList5 is printed under the label vGroupMsgInfoList4.
        Logger.w("response==OnGroupRoamMessage5Success=="+" szSrcUserID:"+ szSrcUserID+ " szGroupID:"+ szGroupID+ " iTotalMsgNum:"+ iTotalMessageNum+ " iRequestMsgNum:"+ iPages+ " iBeforeOrAfter:"+ iCountPerPage+ " vGroupMsgInfoList4:"+ vGroupMsgInfoList5);

    }

    @Override
    public void OnSetGroupUserExitStateSuccess(String szUserID, String szGroupID, String szLimited) {
        // No space or colon comes before the last label. With szGroupID g1 and szLimited 1, the
        // line ends szGroupID:g1szLimited1.
        Logger.w("response==OnSetGroupUserExitStateSuccess=="+" szUserID:"+ szUserID+ " szGroupID:"+ szGroupID+ "szLimited"+ szLimited);

    }

    @Override
    public void OnUserExitGroupCheck(String szUserID, String szTime, String szGroupID) {
        // The group ID label is joined the same way, so time t and group g1 end as
        // szTime:tszGroupIDg1.
        Logger.w("response==OnUserExitGroupCheck=="+" szUserID:"+ szUserID+ " szTime:"+ szTime+ "szGroupID"+ szGroupID);

    }

    @Override
    public void OnChangeUserNameSuccess(String szUserID, String szUserName) {
        Logger.w("response==OnChangeUserNameSuccess=="+" szUserID:"+ szUserID+ " szUserName:"+ szUserName);

    }

    @Override
    public void OnDelNoticeMessageByNoticeIDSuccess(String szDstGroupID, String szNoticeMsgID) {
        Logger.w("response==OnDelNoticeMessageByNoticeIDSuccess=="+" szDstGroupID:"+ szDstGroupID+ " szNoticeMsgID:"+ szNoticeMsgID);

    }

    @Override
    public void OnDelNoticeMessageByNoticeIDFailed(String szSrcUserID, String szGroupID, int iResultCode, String szErrMsg) {
        // Same layout as OnNoticeMessageFailed, so the two failures are told apart only by their
        // tag.
        Logger.w("response==OnDelNoticeMessageByNoticeIDFailed=="+" szSrcUserID:"+ szSrcUserID+ " szGroupID:"+ szGroupID+ " errCode:"+ iResultCode+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnGroupInfoWithMobileFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnGroupInfoWithMobileFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnGetNoticeMessageByGroupIDSuccess(String szSrcUserID, String szGroupID, int iPageNum, int iTotalMsgNum, Method.NoticeMsgInfoList vNoticeMsgInfoList) {
        Logger.w("response==OnGetNoticeMessageByGroupIDSuccess=="+" szSrcUserID:"+ szSrcUserID+ " szGroupID:"+ szGroupID+ " iPageNum:"+ iPageNum+ " iTotalMsgNum:"+ iTotalMsgNum+ " vNoticeMsgInfoList:"+ vNoticeMsgInfoList);

    }

    @Override
    public void OnGetNoticeMessageByGroupIDFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnGetNoticeMessageByGroupIDFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnRemoveGroupAdminSuccess(String szCreaterID, String szGroupID, String szAdminID) {
        Logger.w("response==OnRemoveGroupAdminSuccess=="+" szCreaterID:"+ szCreaterID+ " szGroupID:"+ szGroupID+ " szAdminUserID:"+ szAdminID);

    }

    @Override
    public void OnRemoveGroupAdminFailed(String szCreaterID, String szErrMsg) {
        Logger.w("response==OnRemoveGroupAdminFailed=="+" szCreaterID:"+ szCreaterID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnAddGroupMemberFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnAddGroupMemberFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnDelGroupMemberSuccess(String szSrcUserID, String szGroupID, Method.StrList szDeletedUserList) {
        // The deleted-user list is printed through its toString under the label szDeltedUserList.
        Logger.w("response==OnDelGroupMemberSuccess=="+" szSrcUserID:"+ szSrcUserID+ " szGroupID:"+ szGroupID+ " szDeltedUserList:"+ szDeletedUserList);

    }

    @Override
    public void OnDelGroupMemberFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnDelGroupMemberFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnCreateGroupSuccess(String szCreaterID, String szGroupID, String szGroupName, Method.StrList szMemberList) {
        // The member list is printed in one piece, so a large group yields one long line.
        Logger.w("response==OnCreateGroupSuccess=="+" szCreaterID:"+ szCreaterID+ " szGroupID:"+ szGroupID+ " szGroupName:"+ szGroupName+ " szMemberList:"+ szMemberList);

    }

    @Override
    public void OnCreateGroupFailed(String szCreaterID, String szErrMsg) {
        Logger.w("response==OnCreateGroupFailed=="+" szCreaterID:"+ szCreaterID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnDismissGroupSuccess(String szCreaterID, String szGroupID) {
        Logger.w("response==OnDismissGroupSuccess=="+" szCreaterID:"+ szCreaterID+ " szGroupID:"+ szGroupID);

    }

    @Override
    public void OnDismissGroupFailed(String szCreaterID, String szErrMsg) {
        Logger.w("response==OnDismissGroupFailed=="+" szCreaterID:"+ szCreaterID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnMobileGetRoleInGroupSuccess(String szSrcUserID, String szGroupID, Method.GroupRole eRole) {
        Logger.w("response==OnMobileGetRoleInGroupSuccess=="+" szSrcUserID:"+ szSrcUserID+ " szGroupID:"+ szGroupID+ " eRole:"+ eRole);

    }

    @Override
    public void OnMobileGetRoleInGroupFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnMobileGetRoleInGroupFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnCreateMeetingSuccess(String szCreaterID, String szMeetingID, String szMeetingTitle, Method.StrList szMemberList, long ulStartTime, String szMeetingStartTime) {
        // Both start-time forms, the long ulStartTime and the string szMeetingStartTime, are
        // printed side by side.
        Logger.w("response==OnCreateMeetingSuccess=="+" szCreaterID:"+ szCreaterID+ " szMeetingID:"+ szMeetingID+ " szMeetingTitle:"+ szMeetingTitle+ " szMemberList:"+ szMemberList+ " ulStartTime:"+ ulStartTime+ " szMeetintStartTime:"+ szMeetingStartTime);

    }

    @Override
    public void OnCreateMeetingFailed(String szUserID, String szErrMsg) {
        Logger.w("response==OnCreateMeetingFailed=="+" szUserID:"+ szUserID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnAddMeetingMemberSuccess(String szSrcUserID, Method.MeetingInfo meetingInfo, Method.StrList szAddedUserList) {
        // The meeting info and the added-user list are both printed through their toString.
        Logger.w("response==OnAddMeetingMemberSuccess=="+" szSrcUserID:"+ szSrcUserID+ " meetingInfo:"+ meetingInfo+ " szAddedUserList:"+ szAddedUserList);

    }

    @Override
    public void OnAddMeetingMemberFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnAddMeetingMemberFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnDelMeetingMemberSuccess(String szSrcUserID, String szMeetingID, Method.StrList szDeletedUserList) {
        Logger.w("response==OnDelMeetingMemberSuccess=="+" szSrcUserID:"+ szSrcUserID+ " szMeetingID:"+ szMeetingID+ " szDeltedUserList:"+ szDeletedUserList);

    }

    @Override
    public void OnDelMeetingMemberFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnDelMeetingMemberFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnEndMeetingSuccess(String szCreaterID, String szMeetingID, String szConclusion, long ulEndTime) {
        Logger.w("response==OnEndMeetingSuccess=="+" szCreaterID:"+ szCreaterID+ " szMeetingID:"+ szMeetingID+ " szConclusion:"+ szConclusion+ " ulEndTime:"+ ulEndTime);

    }

    @Override
    public void OnEndMeetingFailed(String szCreaterID, String szErrMsg) {
        Logger.w("response==OnEndMeetingFailed=="+" szCreaterID:"+ szCreaterID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnDismissMeetingSuccess(String szCreaterID, String szMeetingID) {
        Logger.w("response==OnDismissMeetingSuccess=="+" szCreaterID:"+ szCreaterID+ " szMeetingID:"+ szMeetingID);

    }

    @Override
    public void OnDismissMeetingFailed(String szCreaterID, String szErrMsg) {
        Logger.w("response==OnDismissMeetingFailed=="+" szCreaterID:"+ szCreaterID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnMeetingDataList(Method.MeetingInfoList vMeetingInfoList) {
        // Name only, as with the group-list callbacks. The meeting list is not printed.
        Logger.w("response==OnMeetingDataList==");

    }

    @Override
    public void OnGetMeetingDetailInfo(String szSrcUserID, String szMeetingID, Method.AttachFileList szFileList, Method.MeetingState szState, long ulStartTime, long ulEndTime, String szMeetingTitle, String szConclusion) {
        // The file list and the MeetingState value are printed through their own text forms.
        Logger.w("response==OnGetMeetingDetailInfo=="+" szSrcUserID:"+ szSrcUserID+ " szMeetingID:"+ szMeetingID+ " szFileList:"+ szFileList+ " szState:"+ szState+ " ulStartTime:"+ ulStartTime+ " ulEndTime:"+ ulEndTime+ " szMeetingTitle:"+ szMeetingTitle+ " szConclusion:"+ szConclusion);

    }

    @Override
    public void OnGetMeetingDetailInfoFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnGetMeetingDetailInfoFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnUpFileFinishInMeetSuccess(String szMeetingID, Method.AttachFile stAttachFile) {
        Logger.w("response==OnUpFileFinishInMeetSuccess=="+" szMeetingID:"+ szMeetingID+ " stAttachFile:"+ stAttachFile);

    }

    @Override
    public void OnUpFileFinishInMeetFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnUpFileFinishInMeetFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szErrMsg);

    }

    @Override
    public void OnRemoveRecentChatMsgSuccess(String szSrcUserID, String szDstUserID) {
        Logger.w("response==OnRemoveRecentChatMsgSuccess=="+" szSrcUserID:"+ szSrcUserID+ " szDstUserID:"+ szDstUserID);

    }

    @Override
    public void OnRemoveRecentChatMsgFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnRemoveRecentChatMsgFailed=="+" szSrcUserID:"+ szSrcUserID+ " szErrMsg:"+ szErrMsg);

    }

    /**
     * With null returned, a bindService call gets no IBinder back, so clients cannot reach this
     * service by binding. A subclass that needs binding has to override this.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void OnGetGroupUserExitRecordSuccess(String szUserID,String szExitTime, Method.GroupUserExitRecordList eMessageExitList) {
        // Logs under the tag OnUserExitGroupCheck, the same tag as the callback above, and prints
        // szExitTime after the label szGroupID with no separator. The exit record list is not
        // logged.
        Logger.w("response==OnUserExitGroupCheck=="+" szUserID:"+ szUserID+ "szGroupID"+ szExitTime);

    }
}
