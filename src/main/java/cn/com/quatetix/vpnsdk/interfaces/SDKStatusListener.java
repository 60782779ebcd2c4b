package cn.com.quatetix.vpnsdk.interfaces;

/**
 * errorCode 0 means success; status carries progress such as 2000 or 2001.
 */
public interface SDKStatusListener {
	/*
	 * @param errorCode eg.: SDK_MANAGER_STATUS_SUCCESS
	 * 
	 * @param status eg.: SDK_MANAGER_RECVING_INFO
	 */
	public void onSdKStatusListener(int sdkType, int errorCode, int status,
			String msg);
}
