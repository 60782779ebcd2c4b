package cn.com.quarelor.ldbook.listener;

import cn.com.quarelor.ldbook.web.Method;

/**
 * The answers to asking the IM server for the files exchanged with a person or between this
 * user's own devices.
 */
public interface FileRoamListener {

    void OnUserFileMsgSuccess(int total, Method.UserMsgInfoList2 list);

    void OnUserDeviceFileMsgSuccess(int total, Method.UserDeviceMsgList list);

    void OnUserFileMsgFailed(String errMsg);
}
