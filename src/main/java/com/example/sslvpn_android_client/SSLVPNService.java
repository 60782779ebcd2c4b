/*
 * Runs a VPN tunnel on a worker thread inside an Android VpnService. onStartCommand resets the
 * static session flags and starts run(). run() asks the server for its version to choose JSON or
 * legacy XML endpoints. initTap fetches the virtual address, DNS servers and resource routes and
 * establishes the interface. startTun then handshakes over UDP, loads the SA into MyIPSec and
 * pumps packets between the interface and the UDP channel. Status codes go through mHandler to
 * handleMessage, which forwards replies to VPNServiceManager and stops the service on fatal codes,
 * and a timer posts HTTP keepalives once both success signals arrive.
 */
package com.example.sslvpn_android_client;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.CookieSyncManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state is static and is shared by the tunnel thread, the keepalive timer thread, short-lived
 * logging threads and the handler thread, so a new start overwrites whatever the previous session
 * left behind.
 */
public class SSLVPNService extends VpnService implements Handler.Callback, Runnable  {

	public static final String VPNSERVICE_NAME = "com.example.sslvpn_android_client.SSLVPNService";
	/**
	 * These two codes are the two halves of a successful connect; flagSuccess stores whichever
	 * arrived first, and connectSuccess runs once the other one arrives.
	 */
	public static final int VPN_SERVICE_CONNECT_SUCCESS_LOGIN = 20011;
	public static final int VPN_SERVICE_CONNECT_SUCCESS_RECEIVER = 20012;
	public static Handler mHandler;
	/**
	 * Shared scratch message, overwritten by handleMessage and sendMessage on every use.
	 */
	public static Message msg;
	/**
	 * Zero selects the legacy XML endpoints; any other parsed server version selects the JSON
	 * action endpoints.
	 */
	public static float sslvpnVersion;

	private static final int PORT_1701 = 1701;
	private static final int PORT_442 = 442;
	/**
	 * Used in milliseconds as both connect and read timeout for the HTTP requests in getConnInfo.
	 */
	private static final int CONN_TIMEOUT_COUNT = 30 * 1000;
	private static final String TAG = "SSLVPNService";

	/**
	 * TIMER_PERIOD is changed at runtime by sendKeepalive: 5000 ms after an I/O error, back to
	 * 30000 ms after a good reply, and scheduleKeepalive compares it with the period the task was
	 * built with.
	 */
	private static int TIMER_DELAY = 30 * 1000;
	private static int TIMER_PERIOD = 30 * 1000;

	private DeviceStateReceiver mDeviceStateReceiver = null;
	private Builder builder = new Builder();
	private static ParcelFileDescriptor mInterface;
	private static DatagramChannel tunnel;
	private static FileInputStream tapIn;
	private static FileOutputStream tapOut;
	private static String cookies;
	private static CookieSyncManager cookieSyncManager;
	/**
	 * Time of the last decoded packet written to the interface; the keepalive reports the seconds
	 * elapsed since then.
	 */
	private static long tapTime;
	
	/**
	 * Counters reported in each keepalive: encoded bytes sent and decoded bytes received; they are
	 * not reset between sessions.
	 */
	private static long Send_Bytes = 0;
	private static long Recv_Bytes = 0;

	/**
	 * Set when the keepalive reply reports the session ended, so the tunnel loop stops instead of
	 * reconnecting.
	 */
	private static boolean isTimeOutFlag = false;
	private static boolean isVpvServiceStop = false;
	private static int flagSuccess = 0;

	public static InputStream is;

	private static Thread mThread;

	/**
	 * Endpoint paths chosen in run() from sslvpnVersion before any tunnel, SA or user info request
	 * is made.
	 */
	public static String urlTapInfo, urlSA, urlUserInfo, session;

	private MyIPSec myIPSec = new MyIPSec();

	private static Timer timerAlive;
	private static TimerTask taskAlive;
	private static int keepaliveErrorCount;
	private String sendKeepalive_statusMsg;
	/**
	 * Keepalive URL, cached after first use and switched to the alternate path after three
	 * consecutive I/O errors.
	 */
	private URL url = null;

	VPNServiceManager vpnServiceManager = null;

	/**
	 * Destinations already reported by recordResAccessLog in this session; it is cleared on each
	 * start so every destination is reported again once.
	 */
	private static Set<String> ipSet;

	public List<Res_IP> res_IPs = null;
	public List<Res_ShortCut> res_ShortCuts = null;
	public List<Res_Web> res_Webs = null;

	public static boolean isOnline;

	// 启动VpnService
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Resets every session flag before starting the thread, because the previous session's
		// statics survive in the process.
		LogTool.Log(Log.INFO, TAG, "onStartCommand() intent-->" + intent);
		vpnServiceManager = VPNServiceManager.getVpnServiceManager();
		cookieSyncManager = CookieSyncManager.createInstance(this);
		cookieSyncManager.startSync();
		VPNServiceManager.isExitFlag = false;
		isTimeOutFlag = false;
		isVpvServiceStop = false;
		flagSuccess = 0;
		cookies = VPNServiceManager.cookies;
		// The handler is created once and kept in a static, bound to the looper of the thread that
		// first delivers a start command.
		if (mHandler == null) {
			mHandler = new Handler(this);
		}

		if (ipSet != null) {
			ipSet.clear();
		} else {
			ipSet = new TreeSet<String>();

		}
		// Drops a receiver left from a previous start so only one connectivity receiver stays
		// registered.
		if (mDeviceStateReceiver != null) {
			unregisterDeviceStateReceiver();
		}
		registerDeviceStateReceiver(mHandler);

		// A new tunnel thread per start; START_NOT_STICKY keeps the system from restarting the
		// service after it is killed.
		mThread = new Thread(this, "SSLVPNThread");
		mThread.start();
		return START_NOT_STICKY;
	}
	// 停止VpnService
	public void onDestroy() {
		LogTool.Log(Log.INFO, TAG, "onDestroy()");
		super.onDestroy();
		// The stop flag must be set before interrupting, so the InterruptedException from the
		// tunnel loop's sleeps lands in startTun's catch with the flag already set and returns
		// instead of reconnecting.
		isVpvServiceStop = true;
		stopThread();
		unregisterDeviceStateReceiver();
	}

	private void stopThread() {
		if (mThread != null) {
			// Interruption only takes effect at the sleeps in handshake and the packet loop; the
			// thread finishes through run()'s finally, which calls disconnect.
			mThread.interrupt();
			mThread = null;
		}
	}

	private void connectSuccess() {
		// Clearing flagSuccess makes the next session wait for both halves again before the
		// keepalive timer starts.
		flagSuccess = 0;
		isOnline = true;
		keepaliveTask();
		mHandler.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_CONNECT_SUCCESS);
	}

	private void sendMessage(int what, int code) {
		msg = Message.obtain();
		// The reply carries the code plus reason text built from it, wrapped by the manager into
		// the message object.
		String note = vpnServiceManager.makeReason(getApplicationContext(),
				code);
		msg.obj = VPNServiceManager.makeMessage(what, code, note);
		vpnServiceManager.sendMessage(SSLVPNService.this, msg);
	}

	@Override
	public boolean handleMessage(Message message) {

		LogTool.Log(Log.INFO, TAG, "handleMessage() " + message.what);
		if (message != null) {
			msg = Message.obtain();
			switch (message.what) {
			// 致命错误：记录错误码并停止服务
			case VPNServiceManager.VPN_SERVICE_LOGIN_AGAIN:
			case VPNServiceManager.VPN_SERVICE_TIME_OUT_ERROR:
			case VPNServiceManager.VPN_SERVICE_ONLINT_TIME_OVER:
			case VPNServiceManager.NETWORK_CONNECTION_ERROR:
			case VPNServiceManager.VPN_SERVICE_CONNECT_CLOSED:
			case VPNServiceManager.VPN_SERVICE_CONNECT_IOERROR:
			case VPNServiceManager.VPN_SERVICE_GET_TAP_INFO_FAILED:
			case VPNServiceManager.VPN_SERVICE_GET_IP_RES_FAILED:
			case VPNServiceManager.VPN_SERVICE_GET_SA_FAILED:
			case VPNServiceManager.VPN_SERVICE_RESTART_SYSTEM:
				vpnServiceManager.setErrorCode(message.what);
				vpnServiceManager.stopService(SSLVPNService.this);
				sendMessage(VPNServiceManager.REPLY_START_VPN_SERVICE, message.what);
				break;
			case VPNServiceManager.VPN_SERVICE_CONNECT_SUCCESS:
			case VPNServiceManager.VPN_SERVICE_RECONNECT:
				sendMessage(VPNServiceManager.REPLY_START_VPN_SERVICE, message.what);
				break;
			case VPNServiceManager.VPN_SERVICE_CONNECT_EXIT:
				vpnServiceManager.setErrorCode(VPNServiceManager.VPN_SERVICE_NO_ERROR);
				stopThread();
				break;
			case VPN_SERVICE_CONNECT_SUCCESS_LOGIN:
				// The receiver half already arrived, so the login half completes the connect.
				if (flagSuccess == VPN_SERVICE_CONNECT_SUCCESS_RECEIVER) {
					connectSuccess();
				} else {
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					// With no VPN network info, no receiver signal is waited for; instead the
					// thread waits 50 ms per IP and shortcut resource, capped at 5000 ms, e.g. 30
					// IPs and 20 shortcuts give 2500 ms and 120 resources give 5000, before
					// connecting.
					if (connManager
							.getNetworkInfo(ConnectivityManager.TYPE_VPN) == null) {
						LogTool.Log(Log.INFO, TAG, "No VPN Broadcast");
						new Thread(new Runnable() {
							public void run() {
								try {
									int threadSleepTime = 50 * (vpnServiceManager.getRes_IPs().size() + vpnServiceManager.getRes_ShortCuts().size());
									if(threadSleepTime > 5000){
										threadSleepTime = 5000;
									}
									Thread.sleep(threadSleepTime);
									connectSuccess();
								} catch (InterruptedException e) {
									LogTool.printStackTrace(e);
								}
							}
						}).start();
					} else {
						// Otherwise remember the login half and wait for the receiver code.
						flagSuccess = VPN_SERVICE_CONNECT_SUCCESS_LOGIN;
					}
				}
				break;
			case VPN_SERVICE_CONNECT_SUCCESS_RECEIVER:
				if (flagSuccess == VPN_SERVICE_CONNECT_SUCCESS_LOGIN) {
					connectSuccess();
				} else {
					flagSuccess = VPN_SERVICE_CONNECT_SUCCESS_RECEIVER;
				}
				break;
			default: {
				// Unlisted codes are recorded and reported but, unlike the fatal group, do not
				// stop the service.
				vpnServiceManager.setErrorCode(message.what);
				sendMessage(VPNServiceManager.REPLY_START_VPN_SERVICE, message.what);
			}
				break;

			}
		}
		return true;
	}

	@Override
	public synchronized void run() {

		LogTool.Log(Log.INFO, TAG, "run() Starting");
		try {

			is = getConnInfo("/sslvpn/action/VPNVersion");
			if(is != null){
				sslvpnVersion = parseVpnVersionByJson(is);
			}
			
			if(sslvpnVersion != 0){
				urlTapInfo = "/sslvpn/action/TunnelInfo";
				urlSA = "/sslvpn/action/SAInfo";
				urlUserInfo = "/sslvpn/action/UserInfo";
			}else{
				urlTapInfo = "/sslvpn/SSLVPN_IP_AUTHENTICATE";
				urlSA = "/sslvpn/SSLVPN_IP_SA_REQUEST";
				urlUserInfo = "/sslvpn/SSLVPN_USER_INFO";
			}
			
			// The tunnel only starts when the interface was established; failures inside either
			// step are logged and still end in disconnect.
			try {
				if (initTap()) {
					startTun();
				}
			} catch (Exception e) {
				LogTool.printStackTrace(e);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SSLVPNService.mHandler.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_CONNECT_IOERROR);
		} finally {
			// Runs on every exit path, so the descriptors, channel and receiver are released
			// however the tunnel ended.
			disconnect();
			LogTool.Log(Log.INFO, TAG, "run() Exiting");
		}
	}

	private void disconnect() {
		LogTool.Log(Log.INFO, TAG, "disconnect()");
		try {
			
			// Clears the shared resource lists so the user interface does not show resources from
			// a closed session.
			vpnServiceManager.setRes_IPs(null);
			vpnServiceManager.setRes_ShortCuts(null);
			vpnServiceManager.setRes_Webs(null);
			
			unregisterDeviceStateReceiver();
			// Cancels the keepalive task but keeps timerAlive, which scheduleKeepalive reuses next
			// session.
			if (taskAlive != null) {
				taskAlive.cancel();
				taskAlive = null;
			}
			if (mInterface != null) {
				mInterface.close();
				mInterface = null;
			}
			if (tunnel != null) {
				tunnel.close();
				tunnel = null;
			}
			if (tapIn != null) {
				tapIn.close();
				tapIn = null;
			}
			if (tapOut != null) {
				tapOut.close();
				tapOut = null;
			}
			// VpnService's default onRevoke stops the service; it is called here because the
			// tunnel ended on its own.
			onRevoke();
			cookies = null;
			if (cookieSyncManager != null) {
				cookieSyncManager.stopSync();
			}
		} catch (IOException e) {
			LogTool.printStackTrace(e);
		}
		
		isOnline = false;
		
		// CONNECT_CLOSED is only posted for an end the user did not request and no error explains,
		// so an error code already reported is not overwritten.
		if (!VPNServiceManager.isExitFlag) {
			if (vpnServiceManager.getErrorCode() == VPNServiceManager.VPN_SERVICE_NO_ERROR) {
				LogTool.Log(Log.INFO, TAG, "VpnService destroy");
				mHandler.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_CONNECT_CLOSED);
			}
		}
	}

	private boolean handshake(DatagramChannel tunnel)
			throws InterruptedException {

		LogTool.Log(Log.INFO, TAG, "handshake()");
		// The request is four zero bytes followed by the session string; a trimmed reply of
		// exactly "RECV" accepts the channel.
		ByteBuffer sendPacket = ByteBuffer.allocate(1024);
		ByteBuffer recvPacket = ByteBuffer.allocate(1024);
		try {
			sendPacket.put(new String("\0\0\0\0").getBytes());
			sendPacket.put(VPNServiceManager.session.getBytes());
			sendPacket.flip();
			// flip already leaves position at 0; the extra reset matches the rewind done before
			// each resend below.
			sendPacket.position(0);
			tunnel.write(sendPacket);

			// The channel is non-blocking, so this polls ten times at 500 ms, about five seconds,
			// resending the request after each empty or wrong reply.
			for (int i = 0; i < 10; i++) {
				Thread.sleep(500);
				int length = tunnel.read(recvPacket);
				if (length > 0) {
					String str = new String(recvPacket.array(), 0, length)
							.trim();
					if (str.equals("RECV")) {
						recvPacket.clear();
						return true;
					}
				}
				recvPacket.clear();
				sendPacket.position(0);
				tunnel.write(sendPacket);
			}
		} catch (IOException e) {
		}
		return false;
	}

	private void startTun() {
		
		LogTool.Log(Log.INFO, TAG, "startTun()");
		// send and recv wrap the same array, so outbound and inbound packets share one buffer and
		// are handled strictly one after the other in the loop below.
		byte[] packet = new byte[65535];
		ByteBuffer send = ByteBuffer.wrap(packet);
		ByteBuffer recv = ByteBuffer.wrap(packet);
		ByteBuffer keepalive = ByteBuffer.allocate(7);
		int len = 0;
		boolean idle;
		// Outbound plaintext is read at offset 24 so ipsecEncode can write the encoded packet from
		// index 0 in the same array; mtu 65511 keeps offset plus data within the 65535-byte array.
		int offset = 24;
		int mtu = packet.length - 24;
		// Counts failed attempts over this run; it is never reset, so the third exception ends the
		// run with NETWORK_CONNECTION_ERROR.
		int count = 0;
		int port = PORT_1701;
		long lastTime = 0;
		long currentTime = 0;
		InetSocketAddress serverAddress = null;

		tapTime = System.currentTimeMillis();
		// Each pass opens a fresh channel, handshakes, loads a new SA and pumps packets until an
		// exception sends control to the reconnect logic.
		while (true) {
			try {
				try {
					lastTime = System.currentTimeMillis();
					if (tunnel != null) {
						tunnel.close();
					}
					tunnel = DatagramChannel.open();
					tunnel.configureBlocking(false);
					tunnel.socket().setSendBufferSize(
							tunnel.socket().getSendBufferSize() * 2);
					tunnel.socket().setReceiveBufferSize(
							tunnel.socket().getReceiveBufferSize() * 2);
					// Protecting the socket sends its datagrams outside the VPN; without it the
					// tunnel's own traffic would loop back into the interface.
					if (!protect(tunnel.socket())) {
						throw new IllegalStateException(
								"Cannot protect the tunnel");
					}
					serverAddress = new InetSocketAddress(new URL(
							VPNServiceManager.host).getHost(), port);
					// Up to 20 handshakes: attempts 0 to 2 use port 1701, and from attempt 3 on
					// port 442 is used; with five-second handshakes this can take about 100
					// seconds.
					for (int i = 0; i < 20; i++) {

						if (i == 3) {
							serverAddress = new InetSocketAddress(new URL(
									VPNServiceManager.host).getHost(), port = PORT_442);
						}

						tunnel.connect(serverAddress);
						boolean hshke = handshake(tunnel);
						if (hshke) {
							break;
						} else {
							tunnel.disconnect();
						}
						// Only the last failed attempt throws; earlier failures just disconnect
						// and try again.
						if (i == 19) {
							throw new IOException("handShake failed");
						}
					}
					LogTool.Log(Log.INFO, TAG, "UDP_PORT = " + port);

					// The SA is requested after the handshake, so every reconnect loads fresh keys
					// into MyIPSec.
					byte[] sa = getSA();
					if (sa == null) {
						throw new IOException("get sa failed");
					}

					String saStr = new String(sa, "utf-8").trim();

					// ipsecInit returning 0 is taken as success; the interface streams are opened
					// only then.
					if (myIPSec.ipsecInit(saStr, saStr.length()) == 0) {
						tapIn = new FileInputStream(
								mInterface.getFileDescriptor());
						tapOut = new FileOutputStream(
								mInterface.getFileDescriptor());
						// Seven-byte payload written to the channel after five idle seconds;
						// position is rewound after each write so it can be reused.
						keepalive.clear();
						keepalive.put((byte) 0x00);
						keepalive.put((byte) 0x0F);
						keepalive.put((byte) 0x00);
						keepalive.put((byte) 0x00);
						keepalive.put((byte) 0x6E);
						keepalive.put((byte) 0x65);
						keepalive.put((byte) 0x74);
						keepalive.position(0);
						// Posts the login half of the success signal; the handler finishes the
						// connect once the receiver half also arrives or the fallback wait ends.
						mHandler.sendEmptyMessage(VPN_SERVICE_CONNECT_SUCCESS_LOGIN);
					} else {
						throw new IOException("init ipsec sa failed");
					}

					while (true) {
						idle = true;

						len = tapIn.read(packet, offset, mtu);

						if (len > 0) {
							// With the IPv4 header starting at byte 24, the protocol byte is at
							// 24+9=33, the destination address at 24+16=40..43 and, for a 20-byte
							// header, the destination port at 24+20+2=46..47.
							String ip = new StringBuilder()
									.append(packet[40] & 0xff).append(".")
									.append(packet[41] & 0xff).append(".")
									.append(packet[42] & 0xff).append(".")
									.append(packet[43] & 0xff).toString();
							int port_ = ((packet[46] & 0xff) << 8)
									+ (packet[47] & 0xff);
							byte prot = packet[33];
							// The destination is captured before encoding because ipsecEncode
							// rewrites the same array in place.
							len = myIPSec.ipsecEncode(packet, packet, offset,
									len);

							if (len > 0) {
								idle = false;
								Send_Bytes += len;
								// send has position 0, so this writes the encoded bytes
								// packet[0..len) that ipsecEncode produced.
								send.limit(len);
								tunnel.write(send);
							}

							send.clear();
							recordResAccessLog(ip, prot, port_);
						}

						// recv also starts at index 0; the encoded datagram is decoded into packet
						// from offset 24 and the plaintext is written from there.
						len = tunnel.read(recv);
						if (len > 0) {
							len = myIPSec.ipsecDecode(packet, offset, packet,
									len);
							if (len > 0) {
								idle = false;
								Recv_Bytes += len;
								tapTime = System.currentTimeMillis();
								tapOut.write(packet, offset, len);
							}
							recv.clear();
						}
						// lastTime moves on every packet, so the channel keepalive is sent only
						// after more than 5000 ms without traffic in either direction; the 1 ms
						// sleep keeps the loop from spinning.
						if (idle) {
							currentTime = System.currentTimeMillis();
							if (currentTime - lastTime > 5000) {
								tunnel.write(keepalive);
								
								keepalive.position(0);
								lastTime = currentTime;
							}
							Thread.sleep(1);
						} else {
							lastTime = System.currentTimeMillis();
						}
					}

				} catch (IllegalStateException e) {
					LogTool.Log(Log.DEBUG, TAG,
							"startTun IllegalStateException " + e.toString());
					LogTool.printStackTrace(e);
					return;
				}
			} catch (Exception e) {
				// A user exit, a session ended by the keepalive, or a stopped service each return
				// silently; otherwise the first two failures post RECONNECT and loop again.
				if (!VPNServiceManager.isExitFlag) {
					if (!isTimeOutFlag) {
						if (!isVpvServiceStop) {
							if (count >= 2) {
								mHandler.sendEmptyMessage(VPNServiceManager.NETWORK_CONNECTION_ERROR);
								return;
							} else {
								count++;
								mHandler.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_RECONNECT);
							}
							LogTool.Log(Log.ERROR, TAG, "startTun Exception "
									+ e.toString());
							LogTool.printStackTrace(e);
						}else{
							return;
						}
					} else {
						return;
					}
				} else {
					return;
				}
			} finally {
				// Runs before every retry and every return, so each pass starts with a
				// disconnected channel, reset buffers and cleared IPsec state.
				try {
					if (tunnel.isConnected()) {
						tunnel.disconnect();
					}
					send.clear();
					send.position(0);
					recv.clear();
					recv.position(0);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (myIPSec != null) {
					myIPSec.ipsecCleanup();
				}
			}
		}
	}

	// 获取服务端返回的数据
	private InputStream getConnInfo(String uri) {
		HttpURLConnection conn = null;
		try {
			FakeX509TrustManager.allowAllSSL();
			LogTool.Log(Log.INFO, TAG, VPNServiceManager.host + uri);
			URL url = new URL(VPNServiceManager.host + uri);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONN_TIMEOUT_COUNT);
			conn.setReadTimeout(CONN_TIMEOUT_COUNT);
			conn.setRequestProperty("Cookie", "Dptech_SSLID=" + VPNServiceManager.session);
			int responseCode = conn.getResponseCode();
			String rMsg = conn.getResponseMessage();
			LogTool.Log(Log.INFO, TAG, responseCode + " " + rMsg);
			if ((responseCode == HttpURLConnection.HTTP_OK)
					&& !(rMsg.equals("login_again"))) {
				InputStream data = new BufferedInputStream(
						conn.getInputStream());
				return data;
			}
			return null;
		}catch (MalformedURLException e) {
			LogTool.Log(Log.ERROR, TAG, "getConnInfo MalformedURLException " + e.toString());
		} catch (IOException e) {
			// An I/O failure also posts CONNECT_IOERROR, which handleMessage treats as fatal and
			// which stops the service, even for the version probe.
			mHandler.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_CONNECT_IOERROR);
			LogTool.Log(Log.ERROR, TAG, "getConnInfo IOException " + e.toString());
		}
		conn.disconnect();
		return null;
	}

	//获取服务端"TunnelInfo"返回的数据
	private TapInfo getTapInfo() {
		InputStream is = getConnInfo(urlTapInfo);
		if (is == null) {
			return null;
		}

		TapInfo tapInfo = null;
		if (sslvpnVersion == 0) {
			PullParseXml pullParseXml = new PullParseXml();
			tapInfo = pullParseXml.parseTapInfo(is);
		} else {
			tapInfo = ParseTapInfoByJson(is);
		}
		// User info is fetched as a side effect; its failure posts CONNECT_IOERROR but does not
		// change the returned tunnel info.
		getUserInfo();
		return tapInfo;
	}

	//获取服务端"SAInfo"返回的数据
	private byte[] getSA() {
		StringBuffer sb = new StringBuffer();
		InputStream is  = null;
		BufferedReader br = null;
		try {
			is  = getConnInfo(urlSA);
			if (is == null) {
				// Only a missing stream posts GET_SA_FAILED; a JSON parse failure returns null
				// silently and startTun throws instead.
				mHandler.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_GET_SA_FAILED);
				return null;
			}
			// The JSON body is rebuilt into the SA text; the legacy body is used as is, with each
			// line prefixed by a newline, and startTun trims the result.
			if (sslvpnVersion != 0) {
				return parseSAInfo(is);
			} else {
				br = new BufferedReader(new InputStreamReader(is));
				String temp = null;
				while ((temp = br.readLine()) != null) {
					sb.append("\n");
					sb.append(temp);
				}
				return sb.toString().getBytes();
			}
		} catch (IOException e) {
			mHandler.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_CONNECT_IOERROR);
			LogTool.printStackTrace(e);
		} finally {
			try {
				if(is != null)
					is.close();
				if(br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	//获取服务端"UserInfo"返回的数据
	private UserInfo getUserInfo() {
		InputStream is = getConnInfo(urlUserInfo);
		UserInfo userInfo = null;
		if (is == null) {
			mHandler.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_CONNECT_IOERROR);
			return null;
		} else {
			if (sslvpnVersion == 0) {
				PullParseXml pullParseXml = new PullParseXml();
				userInfo = pullParseXml.parseUserInfo(is);
			} else {
				userInfo = ParseUserInfoByJson(is);
			}
			// The parsed user info, possibly null after a parse error, is stored in the manager
			// for other screens.
			vpnServiceManager.setUserInfo(userInfo);
		}
		return userInfo;
	}
	
	//获取服务端版本
	private float parseVpnVersionByJson(InputStream is){
		float version = 0;
		BufferedReader br = null;
		try {
			StringBuffer sb = new StringBuffer();
			br = new BufferedReader(new InputStreamReader(is));
			String temp = null;
			while ((temp = br.readLine()) != null) {
				sb.append("\n");
				sb.append(temp);
			}
			JSONObject jsonObject = new JSONObject(sb.toString());
			String versionStr = jsonObject.optString("ServerVersion");
			// A missing or non-numeric ServerVersion makes parseFloat throw, leaving 0, so the
			// client uses the legacy endpoints; e.g. "2.0" yields 2.0.
			version = Float.parseFloat(versionStr);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (br != null)
					br.close();
			} catch (IOException e) {
				LogTool.printStackTrace(e);
			}
		}
		return version;
	}

	//解析用户信息
	private UserInfo ParseUserInfoByJson(InputStream is) {
		BufferedReader br = null;
		UserInfo mUserInfo = null;
		try {
			StringBuffer sb = new StringBuffer();
			br = new BufferedReader(new InputStreamReader(is));
			String temp = null;
			while ((temp = br.readLine()) != null) {
				sb.append("\n");
				sb.append(temp);
			}
			VPNServiceManager.makeUserInfoMessage(VPNServiceManager.REPLY_GET_USER_INFO,
					VPNServiceManager.AUTHENTICATION_SUCCESS, sb.toString(),
					vpnServiceManager.makeReason(getApplicationContext(),
							VPNServiceManager.AUTHENTICATION_SUCCESS));
			JSONObject jsonObj = new JSONObject(sb.toString());
			mUserInfo = new UserInfo();
			// optString and optInt give "" and 0 for missing keys, so a partial reply still
			// produces a UserInfo.
			mUserInfo.setUsername(jsonObj.optString("UserName"));
			mUserInfo.setGroup_name(jsonObj.optString("GroupName"));
			mUserInfo.setEn_chpwd(jsonObj.optInt("EnableChangePassword"));
			mUserInfo.setPassword_level(jsonObj.optInt("PassWordLevel"));

		} catch (Exception e) {
			LogTool.printStackTrace(e);
		} finally {
			try {
				if (is != null)
					is.close();
				if (br != null)
					br.close();
			} catch (IOException e) {
				LogTool.printStackTrace(e);
			}
		}
		return mUserInfo;
	}

	//解析SA数据
	private byte[] parseSAInfo(InputStream is) {
		BufferedReader br = null;
		String rspStr = null;
		StringBuffer sb = new StringBuffer();
		try {
			br = new BufferedReader(new InputStreamReader(is));
			String temp = null;
			while ((temp = br.readLine()) != null) {
				sb.append("\n");
				sb.append(temp);
			}
			JSONObject jsonObject = new JSONObject(sb.toString());

			// getJSONObject throws when IN or OUT is missing, which returns null and stops this
			// tunnel attempt.
			JSONObject OUT = jsonObject.getJSONObject("OUT");
			String outspi = OUT.optString("SPI");
			String outauthkey = OUT.optString("AuthKey");
			String outenckey = OUT.optString("EncKey");

			JSONObject IN = jsonObject.getJSONObject("IN");
			String inspi = IN.optString("SPI");
			String inauthkey = IN.optString("AuthKey");
			String inenckey = IN.optString("EncKey");

			StringBuffer tmpStr = new StringBuffer();
			// Two space-separated records joined by "?=", the inbound keys first, with the two
			// port numbers swapped between the halves; ipsecInit receives this text.
			tmpStr.append("52128" + " "
					+ "1701" + " "
					+ "33554690" + " " + inspi + " " + inauthkey
					+ " " + inenckey + "?=" + "1701" + " "
					+ "52128" + " "
					+ "33554690" + " " + outspi + " "
					+ outauthkey + " " + outenckey);
			rspStr = tmpStr.toString();
			return rspStr.getBytes();
		} catch (Exception e) {
			LogTool.printStackTrace(e);
		} finally {
			try {
				if (is != null)
					is.close();
				if (br != null)
					br.close();
			} catch (IOException e) {
				LogTool.printStackTrace(e);
			}
		}
		return null;
	}

	//解析Tap信息
	private TapInfo ParseTapInfoByJson(InputStream is) {
		BufferedReader br = null;
		TapInfo mTapinfo = null;
		try {
			StringBuffer sb = new StringBuffer();
			br = new BufferedReader(new InputStreamReader(is));
			String temp = null;
			while ((temp = br.readLine()) != null) {
				sb.append("\n");
				sb.append(temp);
			}
			JSONObject jsonObject = new JSONObject(sb.toString());
			
			mTapinfo = new TapInfo();
			
			// Addresses are stored as unsigned 32-bit values; IP2Intl turns a missing or malformed
			// string into 0.
			mTapinfo.setNet(IP2Intl(jsonObject.optString("VirIP")));
			mTapinfo.setMask(IP2Intl(jsonObject.optString("VirMask")));
			mTapinfo.setGW(IP2Intl(jsonObject.optString("GateWay")));
			
			JSONObject DNS = jsonObject.optJSONObject("DNS");
			
			// DNS is optional; an empty server string leaves that field unset, and setTapInfo
			// skips a value of 0.
			String main = DNS != null ? DNS.optString("Main") : "";
			String spare = DNS != null ? DNS.optString("Spare") : "";
			
			if(main.length() > 0){
				mTapinfo.setMainDNS(IP2Intl(main));
			}
			if(spare.length() > 0){
				mTapinfo.setSpareDNS(IP2Intl(spare));
			}
		} catch (Exception e) {
			mTapinfo = null;
			LogTool.printStackTrace(e);
		} finally {
			try {
				if (is != null)
					is.close();
				if (br != null)
					br.close();
			} catch (IOException e) {
				LogTool.printStackTrace(e);
			}
		}
		return mTapinfo;
	}
	
	//解析用户资源，IP，URL，WEB
	private void ParseUserResourceByJson(InputStream is) {
		BufferedReader br = null;
		// Fresh lists are assigned before parsing, so after an exception the fields hold whatever
		// was added while the manager keeps its previous lists.
		res_IPs = new ArrayList<Res_IP>();
		res_Webs = new ArrayList<Res_Web>();
		res_ShortCuts = new ArrayList<Res_ShortCut>();
		try {
			StringBuffer sb = new StringBuffer();
			br = new BufferedReader(new InputStreamReader(is));
			String temp = null;
			while ((temp = br.readLine()) != null) {
				sb.append("\n");
				sb.append(temp);
			}
			
			String resourceInfo = VPNServiceManager.makeUserResourceMessage(VPNServiceManager.REPLY_REQUEST_RESOURCE,
					VPNServiceManager.AUTHENTICATION_SUCCESS, sb.toString(),
					vpnServiceManager.makeReason(getApplicationContext(),
							VPNServiceManager.AUTHENTICATION_SUCCESS));
			
			
			vpnServiceManager.setResourceInfo(resourceInfo);
			
			
			JSONObject jsonObject = new JSONObject(sb.toString());
			JSONArray jsonArray = jsonObject.optJSONArray("ResourceGroups");
			if(jsonArray != null){
				for(int ii = 0; ii < jsonArray.length(); ii++){
					JSONObject jsonObj = jsonArray.optJSONObject(ii);
					// IP is optional per group, but Web and ShortCut use getJSONArray, so a group
					// lacking either throws and ends parsing.
					JSONArray ipArray = jsonObj.optJSONArray("IP");
					if(ipArray != null && ipArray.length() > 0){
						for (int i = 0; i < ipArray.length(); i++) {
							JSONObject jsonObj_ = ipArray.getJSONObject(i);
							Res_IP mRes_IP = new Res_IP();
							mRes_IP.setName(jsonObj_.getString("Name"));
							mRes_IP.setNet(IP2Intl(jsonObj_.optString("Net")));
							mRes_IP.setMask(IP2Intl(jsonObj_.optString("Mask")));
							mRes_IP.setHide(jsonObj_.optLong("Hide"));
							res_IPs.add(mRes_IP);
						}
					}
					
					JSONArray webArray = jsonObj.getJSONArray("Web");
					if(webArray.length() > 0){
						for (int i = 0; i < webArray.length(); i++) {
							JSONObject jsonObj_ = webArray.getJSONObject(i);
							Res_Web mRes_Web = new Res_Web();
							mRes_Web.setName(jsonObj_.optString("Name"));
							mRes_Web.setDescript(jsonObj_.optString("Describe"));
							mRes_Web.setUrl(VPNServiceManager.host);
							mRes_Web.setHref(jsonObj_.optString("Href"));
							mRes_Web.setProtocol(jsonObj_.optString("Protocol"));
							res_Webs.add(mRes_Web);
						}
					}
					
					JSONArray shortCutArray = jsonObj.getJSONArray("ShortCut");
					if(shortCutArray.length() > 0){
						for (int i = 0; i < shortCutArray.length(); i++) {
							JSONObject jsonObj__ = shortCutArray.getJSONObject(i);
							Res_ShortCut mRes_ShortCut = new Res_ShortCut();
							mRes_ShortCut.setName(jsonObj__.optString("Name"));
							mRes_ShortCut.setDescript(jsonObj__.optString("Describe"));
							mRes_ShortCut.setShortcut(jsonObj__.optString("Href"));
							mRes_ShortCut.setNet(IP2Intl(jsonObj__.optString("Host")));
							// Shortcut hosts get a full 32-bit mask, 0xFFFFFFFF, which getMaskBit
							// turns into a /32 host route.
							mRes_ShortCut.setMask(Long.parseLong("4294967295"));
							mRes_ShortCut.setHide(jsonObj__.optLong("Hide"));
							res_ShortCuts.add(mRes_ShortCut);
						}
					}
				}

				// The manager receives the lists only after every group parsed; with no
				// ResourceGroups array it is not updated.
				vpnServiceManager.setRes_IPs(res_IPs);
				vpnServiceManager.setRes_Webs(res_Webs);
				vpnServiceManager.setRes_ShortCuts(res_ShortCuts);
			}
			
		} catch (Exception e) {
			LogTool.printStackTrace(e);
		} finally {
			try {
				if (is != null)
					is.close();
				if (br != null)
					br.close();
			} catch (IOException e) {
				LogTool.printStackTrace(e);
			}
		}
	}

	//获取IP资源
	private List<Res_IP> getRes_IPs() {
		InputStream is2 = null;
		PullParseXml pullParseXml = new PullParseXml();
		is2 = getConnInfo("/sslvpn/SSLVPN_IP_RESOURCE_REQUEST");

		if (is2 == null) {
			mHandler.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_GET_IP_RES_FAILED);
			return null;
		} else {
			List<Res_IP> res_IPs = pullParseXml.parseRes_IP(is2);
			vpnServiceManager.setRes_IPs(res_IPs);
			return res_IPs;
		}
	}

	//获取URL资源
	private List<Res_ShortCut> getRes_ShortCuts() {
		InputStream is3 = null;
		PullParseXml pullParseXml = new PullParseXml();
		is3 = getConnInfo("/sslvpn/SSLVPN_SHORTCUT_RESOURCE_REQUEST");

		if (is3 == null) {
			mHandler.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_GET_IP_RES_FAILED);
			return null;
		} else {
			List<Res_ShortCut> res_ShortCuts = pullParseXml
					.parseRes_ShortCut(is3);
			vpnServiceManager.setRes_ShortCuts(res_ShortCuts);
			return res_ShortCuts;
		}
	}


	//获取WEB资源
	private List<Res_Web> getRes_Webs() {
		InputStream is4 = null;
		PullParseXml pullParseXml = new PullParseXml();
		is4 = getConnInfo("/sslvpn/SSLVPN_WEB_RESOURCE_REQUEST");
		if (is4 == null) {
			mHandler.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_GET_IP_RES_FAILED);
			return null;
		} else {
			List<Res_Web> res_Webs = pullParseXml.parseRes_Web(is4);
			vpnServiceManager.setRes_Webs(res_Webs);
			return res_Webs;
		}
	}

	//设置Tap信息
	private boolean setTapInfo(TapInfo tapinfo) {
		builder.setMtu(1300);
		builder.addAddress(Intl2IP(tapinfo.getNet()),
				getMaskBit(tapinfo.getMask()));
		long main = tapinfo.getMainDNS();
		long spare = tapinfo.getSpareDNS();
		if (0 != main) {
			builder.addDnsServer(Intl2IP(main));
		}
		
		if (0 != spare) {
			builder.addDnsServer(Intl2IP(spare));
		}
		return true;
	}

	/**
	 * Establishes the interface from the builder configured earlier, naming the session after the
	 * server host; failure posts RESTART_SYSTEM, which is fatal.
	 */
	private boolean getInterface() {

		LogTool.Log(Log.INFO, TAG, "Using the previous interface");
		try {
			if (mInterface != null) {
				// Closes the previous descriptor before establishing a new one.
				mInterface.close();
			}
			mInterface = builder.setSession(
					new URL(VPNServiceManager.host).getHost().toString())
					.establish();

			// establish()失败返回null时在此抛出异常
			mInterface.getFileDescriptor();

		} catch (Exception e) {
			LogTool.printStackTrace(e);
			mHandler.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_RESTART_SYSTEM);
			return false;
		}
		return true;
	}

	// 创建虚拟网卡
	private boolean setTapRoute(List<Res_IP> res_IPs,
			List<Res_ShortCut> res_ShortCuts) {

		// IP resources go through addRoute, which keeps the client's own virtual address out of
		// the routes when a resource covers it.
		for (Res_IP res_IP : res_IPs) {
			addRoute(IP2Intl(VPNServiceManager.IP), res_IP);
		}
		for (Res_ShortCut res_ShortCut : res_ShortCuts) {
			// Net 0 is what IP2Intl returns for a malformed host, so such shortcuts are skipped;
			// rejected routes are logged and skipped.
			if (res_ShortCut.getNet() != 0 && res_ShortCut.getNet() != -1) {
				try {
					builder.addRoute(Intl2IP(res_ShortCut.getNet()),
							getMaskBit(res_ShortCut.getMask()));
				} catch (IllegalArgumentException e) {

					LogTool.Log(Log.INFO, TAG,
							Intl2IP(res_ShortCut.getNet()) + "/"
									+ getMaskBit(res_ShortCut.getMask())
									+ " add failure!");

				}
			}
		}
		return true;
	}

	// 初始化虚拟网卡和路由
	private boolean initTap() {

		LogTool.Log(Log.INFO, TAG, "initTap()");
		TapInfo tapInfo = getTapInfo();
		if (tapInfo == null) {
			mHandler.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_GET_TAP_INFO_FAILED);
			return false;
		}

		if (sslvpnVersion == 0) {
			res_IPs = getRes_IPs();
			res_ShortCuts = getRes_ShortCuts();
			res_Webs = getRes_Webs();
		}else{
			InputStream is = getConnInfo("/sslvpn/action/UserResource");
			if (is != null) {
				//JSON 解析res_IPs res_ShortCuts res_Webs
				ParseUserResourceByJson(is);
			} else {
				mHandler.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_GET_IP_RES_FAILED);
			}
		}

		// A null list means its fetch failed and the failure code was already posted, so the
		// interface is not established.
		if (res_IPs == null || res_ShortCuts == null) {
			return false;
		}

		setTapInfo(tapInfo);

		// Routes are added when at least one of the two lists has entries.
		if (!(res_IPs.isEmpty() && res_ShortCuts.isEmpty())) {
			setTapRoute(res_IPs, res_ShortCuts);
		}
		return getInterface();
	}

	// 心跳
	private void keepaliveTask() {
		scheduleKeepalive(TIMER_DELAY);
	}

	/**
	 * One daemon timer is reused across sessions, and a task is only created when none is pending,
	 * so repeated calls do not stack keepalives.
	 */
	private void scheduleKeepalive(long delay) {
		if (timerAlive == null) {
			timerAlive = new Timer(true);
		}
		
		if (taskAlive == null) {
			taskAlive = new TimerTask() {
				// The task remembers the period it was scheduled with; after a successful
				// keepalive, if TIMER_PERIOD has since changed, it replaces itself with a task on
				// the new period, e.g. 30000 to 5000 after an I/O error and back after a good
				// reply.
				private final int period = TIMER_PERIOD;
				@Override
				public void run() {
					boolean flag = sendKeepalive();
					if (flag && period != TIMER_PERIOD && taskAlive == this) {
						cancel();
						taskAlive = null;
						scheduleKeepalive(TIMER_PERIOD);
						return;
					}
					// On failure the task stops itself: status "18" posts TIME_OUT_ERROR, "19"
					// posts ONLINT_TIME_OVER, and anything else, including "0", missing cookies or
					// too many I/O errors, posts LOGIN_AGAIN.
					if(!flag) {
						if (taskAlive != null) {
							taskAlive.cancel();
							taskAlive = null;
						}
						if ("18".equals(sendKeepalive_statusMsg)) {
							SSLVPNService.mHandler
									.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_TIME_OUT_ERROR);
						} else if ("19".equals(sendKeepalive_statusMsg)) {
							SSLVPNService.mHandler
									.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_ONLINT_TIME_OVER);
						} else {
							SSLVPNService.mHandler
									.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_LOGIN_AGAIN);
						}
					}
				}
			};
			timerAlive.schedule(taskAlive, delay, TIMER_PERIOD);
		}
	}

	// 发送心跳,判断服务器连接是否正常
	private boolean sendKeepalive() {
		try {
			// No cookies means no session to keep alive, which the task treats as a failed
			// keepalive.
			if(cookies == null){
				return false;
			}
			FakeX509TrustManager.allowAllSSL();
			if(url == null){
				url = new URL(VPNServiceManager.host + "/virtualRequest/"
						+ "SSLVPN_KEEP_ALIVE");
			}
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.setRequestProperty("Cookie", cookies);

			StringBuffer sb = new StringBuffer();
			// Body example: "Recv_Bytes=1200;Send_Bytes=800;tapTime=12", where tapTime is whole
			// seconds since the last decoded packet.
			sb.append("Recv_Bytes=" + Recv_Bytes + ";");
			sb.append("Send_Bytes=" + Send_Bytes + ";");
			sb.append("tapTime=" + (System.currentTimeMillis() - tapTime)
					/ 1000);
			byte[] data = sb.toString().getBytes();
			conn.setRequestProperty("Content-Length", data.length + "");
			conn.setDoOutput(true);
			OutputStream outStream = conn.getOutputStream();
			outStream.write(data);

			sendKeepalive_statusMsg = conn.getResponseMessage();
			
			conn.disconnect();

			// Status "0", "18" or "19" ends the session; isTimeOutFlag stops the tunnel loop from
			// reconnecting after the service is stopped.
			if (sendKeepalive_statusMsg.equals("0")
					|| sendKeepalive_statusMsg.equals("18")
					|| sendKeepalive_statusMsg.equals("19")) {
				isTimeOutFlag = true;
				return false;
			} else {
				keepaliveErrorCount = 0;
				TIMER_PERIOD = 30 * 1000;
			}
		} catch (MalformedURLException e) {
			LogTool.printStackTrace(e);
		} catch (IOException e) {
			LogTool.Log(Log.INFO, TAG, "connect_ioerror " + keepaliveErrorCount);
			// After an I/O error the task polls every 5 seconds; on the third consecutive error it
			// switches to the alternate keepalive URL at 30 seconds, and after more than 10 it
			// reports failure.
			TIMER_PERIOD = 5000; 
			keepaliveErrorCount++;
			if (keepaliveErrorCount == 3) {
				try {
					url = new URL(VPNServiceManager.host + "/sslvpn/"
							+ "SSLVPN_IP_KEEP_ALIVE");
					TIMER_PERIOD = 30 * 1000;
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}
			}
			if (keepaliveErrorCount > 10) {
				return false;
			}
		}
		return true;
	}

	// IP转换
	private long IP2Intl(String str) {
		if (!isIPv4(str)) {
			return 0;
		}
		long dst = 0;
		long[] values = new long[4];
		int i1, i2, i3;
		i1 = str.indexOf(".");
		i2 = str.indexOf(".", i1 + 1);
		i3 = str.indexOf(".", i2 + 1);

		values[0] = Long.parseLong(str.substring(0, i1));
		values[1] = Long.parseLong(str.substring(i1 + 1, i2));
		values[2] = Long.parseLong(str.substring(i2 + 1, i3));
		values[3] = Long.parseLong(str.substring(i3 + 1));
		dst = ((values[0] << 24) + (values[1] << 16) + (values[2] << 8)
				+ values[3]);
		return dst;
	}

	private String Intl2IP(long ip) {
		StringBuffer sb = new StringBuffer("");
		long[] values = new long[4];
		long temp = 0;
		temp = ip;
		ip &= 0xFF000000L;
		values[0] = (ip >>> 24);
		ip = temp;
		ip &= 0x00FF0000L;
		values[1] = (ip >>> 16);
		ip = temp;
		ip &= 0x0000FF00L;
		values[2] = (ip >>> 8);
		ip = temp;
		ip &= 0x000000FFL;
		values[3] = (ip);

		sb.append(String.valueOf(values[0]));
		sb.append(".");
		sb.append(String.valueOf(values[1]));
		sb.append(".");
		sb.append(String.valueOf(values[2]));
		sb.append(".");
		sb.append(String.valueOf(values[3]));
		return sb.toString();
	}

	/**
	 * 判断是否是合法的IP.
	 */
	private boolean isIPv4(String s) {
		// Matches the whole string against four dot-separated runs of digits.
		return Pattern.matches("[0-9]*[.][0-9]*[.][0-9]*[.][0-9]*", s);
	}

	// IP段之间添加路由
	private void addRoute(long myvip, Res_IP item) {
		long adr_net;
		// When the resource is 0/0 or contains the client's own virtual address, the route is
		// split so that address itself stays off the tunnel.
		if ((0 == item.getNet() && 0 == item.getMask())
				|| isInRange(myvip, item.getNet(), getMaskBit(item.getMask()))) {

			for (int i1 = 0; i1 < 32; i1++) {
				adr_net = (myvip ^ ((0x80000000L) >>> i1));
				adr_net = (adr_net >>> (31 - i1));
				adr_net = (adr_net << (31 - i1));
				try {
					if (0 == item.getNet() && 0 == item.getMask()) {
						builder.addRoute(Intl2IP(adr_net), i1 + 1);
					} else {

						if (isInRange(adr_net, item.getNet(),
								getMaskBit(item.getMask()))) {
							builder.addRoute(Intl2IP(adr_net), i1 + 1);
						}
					}
				} catch (IllegalArgumentException e) {
					LogTool.Log(Log.INFO, TAG,
							Intl2IP(adr_net) + "/" + (i1 + 1) + " add failure!");
				}
			}
		} else {
			// A resource not containing the own address becomes one route with its own prefix.
			try {
				builder.addRoute(Intl2IP(item.getNet()),
						getMaskBit(item.getMask()));
			} catch (IllegalArgumentException e) {
				LogTool.Log(
						Log.INFO,
						TAG,
						Intl2IP(item.getNet()) + "/"
								+ getMaskBit(item.getMask()) + " add failure!");
			}
		}

	}

	// 注册mobile网络状态变化广播
	private synchronized void registerDeviceStateReceiver(Handler mHandler) {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mDeviceStateReceiver = new DeviceStateReceiver(mHandler);
		// The receiver gets the service handler so connectivity changes reach handleMessage as
		// codes.
		this.registerReceiver(mDeviceStateReceiver, myIntentFilter);
	}

	// 取消注册mobile网络状态变化广播
	private synchronized void unregisterDeviceStateReceiver() {
		// Unregistering an unregistered receiver throws IllegalArgumentException, which is logged;
		// the field is only cleared after a successful unregister.
		if (mDeviceStateReceiver != null) {
			try {
				this.unregisterReceiver(mDeviceStateReceiver);
				mDeviceStateReceiver = null;
			} catch (IllegalArgumentException e) {
				LogTool.printStackTrace(e);
			}
		}
	}

	private void recordResAccessLog(final String ip, final byte protocol,
			final int port) {
		// Set.add returns false for a repeat, so each destination is reported once per session;
		// only the tunnel loop calls this method.
		if (ipSet.add(ip)) {
			new Thread(new Runnable() {

				public void run() {
					try {
						if (cookies == null)
							return;

						FakeX509TrustManager.allowAllSSL();
						URL url = new URL(VPNServiceManager.host
								+ "/sslvpn/SSLVPN_IP_RES_ACCESS_LOG");
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setConnectTimeout(1 * 1000);
						conn.setReadTimeout(1 * 1000);
						conn.setRequestProperty("Cookie", cookies);

						StringBuffer sb = new StringBuffer();
						sb.append(ip + ":" + port + ":" + protocol);
						byte[] data = sb.toString().getBytes();
						conn.setRequestProperty("Content-Length", data.length
								+ "");
						conn.setDoOutput(true);
						OutputStream outStream = conn.getOutputStream();
						outStream.write(data);
						String rMsg = conn.getResponseMessage();
						if (rMsg != null) {
							LogTool.Log(Log.INFO, TAG, rMsg);
						}
						conn.disconnect();
					} catch (IOException e) {
						
					}

				}
			}).start();
		}
	}

	/**
	 * Counts set bits in the low 32 bits without checking they are contiguous, e.g. 0xFFFFFF00
	 * gives 24.
	 */
	private int getMaskBit(long ma) {
		int count = 0;
		for (int i = 0; i < 32; i++) {
			if ((ma & 1L) == 1)
				count++;
			ma = (ma >> 1);
		}
		return count;
	}

	public static boolean isInRange(long ip, long cidrIp, long cidrPrefix) {
		int shift = (int) (32 - cidrPrefix);
		int netmask = -1 << shift;
		return (ip & netmask) == (cidrIp & netmask);
	}
}
