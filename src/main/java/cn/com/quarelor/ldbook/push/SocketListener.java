package cn.com.quarelor.ldbook.push;

/**
 * 连接状态回调，由持有连接的服务实现（AutostartServer）。
 */
public interface SocketListener
{

	/**
	 * 连接失败或断开：清掉连接状态并关闭连接。
	 */
	void disConnectIM();

	/**
	 * 连接意外断开后重新连接。
	 */
	void reConnect();

}
