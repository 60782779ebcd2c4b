/*
 * Drives an SSL VPN client's login steps against an HTTPS gateway through one process-wide
 * instance. Public calls for account, certificate, SMS and password-change requests check their
 * input on the caller's thread, then do the network exchange on a new thread. Most results go to
 * sendMessage as a JSON string, and sendMessage passes them on to the registered Handlers and
 * broadcast actions; changePassword instead sends bare codes to the Handler it is given. The first
 * authentication step fills shared static state: the resolved IP, the host URL, the cookies and
 * the session id. The SMS, phone, version-probe and exit requests read that state, so an
 * authentication must come first. The flagOldApi switch changes what listeners receive: bare
 * integer codes instead of JSON.
 */
package com.example.sslvpn_android_client;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Singleton: the constructor is private and the only instance is created when the class loads.
 * Many fields are static while others belong to that instance; with a single instance both kinds
 * act as shared state across threads.
 */
public class VPNServiceManager {

	/**
	 * Use to debug.
	 */
	private static final String TAG = "VPNServiceManager";

	/**
	 * VPNServiceManager instance.
	 */
	private static VPNServiceManager vpnServiceManager = new VPNServiceManager();

	/**
	 * Written only by startVPNService when the service is already online.
	 */
	private static Message msg;

	/**
	 * Reset to -1 at the start of each authentication entry point; the worker threads keep their
	 * own local variables with this name.
	 */
	private static int nextAuthentication = -1;
	
	/**
	 * Starts at 40, the same value as AUTH_FAILED, and entry points reset it to that value.
	 */
	private static int result = 40;
	
	/**
	 * Numeric address that InetAddress resolves from the user-supplied server string. Worker
	 * threads write it, and authWithAccountPrepare and stopService read it to build their URLs.
	 */
	public static String IP = null;
	
	/**
	 * Set to true by startServiceByLocal and kickUser and never set back to false here. It changes
	 * how setErrorCode maps codes and what sendMessage delivers.
	 */
	public boolean flagOldApi = false;//false is new   true is old 
	
	/**
	 * The "value" field of the last JSON body read by parseSMSCode, or "" when that field is
	 * absent. authWithSMSCode treats it as the location of the next page.
	 */
	private static String value;
	
	/**
	 * Stored by authWithAccount before its thread starts, because authWithAccountPrepare reads
	 * these fields. kickOutCurrentUser reuses whatever the last account login left here.
	 */
	public String name = null;
	public String password = null;
	
	public String certificatePath = null;
	public String certificatePassword = null;
	
	public static String host;
	
	/**
	 * Set to true by stopService.
	 */
	public static boolean isExitFlag = false;
	
	/**
	 * The 32 characters that follow the session cookie name, taken from cookies by parseSession.
	 * The SMS, phone-number and getConnInfo requests send it back as that cookie.
	 */
	public static String session;
	
	/**
	 * Base timeout of 30000 ms. The account login uses four times this for both connect and read,
	 * which is 120000 ms.
	 */
	private static final int CONN_TIMEOUT_COUNT = 30000;//ms
	
	/**
	 * Extra key under which sendMessage puts its payload on each broadcast intent.
	 */
	private static final String MESSAGE_CODE = "MESSAGE_CODE";
	
	/**
	 * Save the handler that need to send message to.
	 */
	private Set<Handler> mHandlerSet = new HashSet<Handler>();

	/**
	 * Save the reflection for broadcast
	 */
	private Set<String> locationBroadcastReceiverSet = new HashSet<String>();

	/**
	 * Save the resource info
	 */
	private String resourceInfo;

	/**
	 * Store the IP resource
	 */
	private List<Res_IP> res_IPs = null;

	/**
	 * Store the ShortCut resource
	 */
	private List<Res_ShortCut> res_ShortCuts = null;

	/**
	 * Store the web resource
	 */
	private List<Res_Web> res_Webs = null;

	/**
	 * Result code, -1 means no error.
	 */
	private int errorCode = VPN_SERVICE_NO_ERROR;
	
	/**
	 * Port number.
	 */
	public int port = 0;

	/**
	 * Store cookie
	 */
	public static String cookies = null;

	/**
	 * Used to login system again.
	 */
	public static final int VPN_SERVICE_LOGIN_AGAIN = 0;
	/**
	 * The posted data is wrong.
	 */
	public static final int VPN_SERVICE_DATA_ERROR = 1;
	/**
	 * The username or the password is wrong.
	 */
	public static final int VPN_SERVICE_USER_PASSWD_ERROR = 2;
	/**
	 * Local authentication failure.
	 */
	public static final int VPN_SERVICE_LOCAL_AUTH_FAIL = 3;
	/**
	 * File request error.
	 */
	public static final int VPN_SERVICE_FILE_REQ_ERROR = 4;
	/**
	 * Maximum number of online users.
	 */
	public static final int VPN_SERVICE_MAX_ONLINE = 5;
	/**
	 * The hardware information does not match.
	 */
	public static final int VPN_SERVICE_NOT_MATHCH = 6;
	/**
	 * Captcha errors.
	 */
	public static final int VPN_SERVICE_VALID_CODE_ERROR = 7;
	/**
	 * Lock user.
	 */
	public static final int VPN_SERVICE_USER_LOCKED = 8;
	/**
	 * No additional users can be added.
	 */
	public static final int VPN_SERVICE_PUBLIC_ERROR = 9;
	/**
	 * The state of the user is disable.
	 */
	public static final int VPN_SERVICE_USER_DISABLE = 10;
	/**
	 * The account is out of its time limit.
	 */
	public static final int VPN_SERVICE_TIME_LIMIT = 11;
	/**
	 * Period error.
	 */
	public static final int VPN_SERVICE_PERIOD_ERROR = 12;
	/**
	 * IP locked.
	 */
	public static final int VPN_SERVICE_IP_LOCKED = 13;
	/**
	 * Reported with the same text as VPN_SERVICE_IP_LOCKED by makeReason.
	 */
	public static final int VPN_SERVICE_IP_LOCKED_CODE = 14;
	/**
	 * The authentication type is not enabled.
	 */
	public static final int VPN_SERVICE_AUTH_TYPE_FAIL = 15;
	/**
	 * The assistant right to login to reject visits.
	 */
	public static final int VPN_SERVICE_HELPER_DENIED = 16;
	/**
	 * The user is invalid
	 */
	public static final int VPN_SERVICE_USER_INVALID = 17;
	/**
	 * Invalid parameter
	 */
	public static final int PARAMETER_INVALID = 50;
	/**
	 * Login timeout
	 */
	public static final int VPN_SERVICE_TIME_OUT_ERROR = 18;
	/**
	 * Session ended because the online time limit was exceeded.
	 */
	public static final int VPN_SERVICE_ONLINT_TIME_OVER = 19;
	/**
	 * the VPN service is already online
	 */
	public static final int VPNSERVICE_IS_ONLINE = 51;
	/**
	 * Connecting to the authentication server failed
	 */
	public static final int VPN_SERVICE_CON_FAIL = 24;
	/**
	 * Authentication failed for multiple reason
	 */
	public static final int VPN_SERVICE_AUTH_FAIL = 25;
	/**
	 * The user has been logged in
	 */
	public static final int VPN_SERVICE_KICK_USER = 22;
	/**
	 * Result that authWithSMSCode reports when the SMS reply's type is 23.
	 */
	public static final int VPN_SERVICE_NO_RESOURCE = 23;
	
	//ChangePassword result
	public static final int VPN_SERVICE_CHANGEPASSWORD_SUCCESS = 2020;
	/**
	 * Like 2020, each of these codes is sent as the what of an empty message to the Handler passed
	 * to changePassword; none of them goes through sendMessage.
	 */
	public static final int VPN_SERVICE_CHANGEPASSWORD_FAIL = 2021;
	public static final int VPN_SERVICE_CHANGEPASSWORD_NOT_NULL = 2022;
	public static final int VPN_SERVICE_CHANGEPASSWORD_UNMODIFIED = 2023;
	public static final int VPN_SERVICE_CHANGEPASSWORD_ILLEGAL_CHARACTERS = 2024;
	public static final int VPN_SERVICE_CHANGEPASSWORD_TOO_LONG = 2025;
	public static final int VPN_SERVICE_CHANGEPASSWORD_TOO_SHORT = 2026;
	public static final int VPN_SERVICE_CHANGEPASSWORD_CONTAIN_USERNAME = 2027;
	public static final int VPN_SERVICE_CHANGEPASSWORD_NOT_STRENGTH = 2028;
	public static final int VPN_SERVICE_CHANGEPASSWORD_DISABLE_CHPWD = 2029;
	/**
	 * These two are not results. They are the values of changePassword's changePasswordType
	 * argument. FIRST allows a change even when the user's change flag is 0, and it selects the
	 * first-login endpoint when the version probe fails.
	 */
	public static final int VPN_SERVICE_CHANGEPASSWORD_TYPE_GENERAL = 2031;
	public static final int VPN_SERVICE_CHANGEPASSWORD_TYPE_FIRST = 2032;
	
	//The reason code is 20xx, occurrence in VPNserver module.
	/**
	 * VPN Server connected successfully
	 */
	public static final int VPN_SERVICE_CONNECT_SUCCESS = 2001;
	/**
	 * VPN Client exit normally
	 */
	public static final int VPN_SERVICE_CONNECT_EXIT = 2002;
	/**
	 * VPN Client connection be broken
	 */
	public static final int VPN_SERVICE_CONNECT_CLOSED = 2003;
	/**
	 * IO error
	 */
	public static final int VPN_SERVICE_CONNECT_IOERROR = 2004;
	/**
	 * VPN reconnectting
	 */
	public static final int VPN_SERVICE_RECONNECT = 2005;
	/**
	 * Get Tap info failed
	 */
	public static final int VPN_SERVICE_GET_TAP_INFO_FAILED = 2012;
	/**
	 * Get resource failed
	 */
	public static final int VPN_SERVICE_GET_IP_RES_FAILED = 2013;
	/**
	 * Get SA failed
	 */
	public static final int VPN_SERVICE_GET_SA_FAILED = 2014;
	/**
	 * Handshark failed
	 */
	public static final int VPN_SERVICE_HANDSHAKE_FAILED = 2015;
	/**
	 * First login of the user.
	 */
	public static final int VPN_SERVICE_FIRSTLOGIN = 2016;
	/**
	 * The virtual network adapter init failed, please restart system.
	 */
	public static final int VPN_SERVICE_RESTART_SYSTEM = 2017;

	/**
	 * No error.
	 */
	public static final int VPN_SERVICE_NO_ERROR = -1;
	
	//result code
	public static final int AUTHENTICATION_SUCCESS = 10000;
	/**
	 * Same value as VPN_SERVICE_NO_ERROR.
	 */
	public static final int AUTHENTICATION_FAILED = -1;
	/**
	 * Next-step code from statusCodeWithString meaning no further step is needed. It has the same
	 * value, 0, as VPN_SERVICE_LOGIN_AGAIN.
	 */
	public static final int AUTHENTICATION_FINISH = 0;
	
	/**
	 * Next-step codes from statusCodeWithString. They are placed in the "nextAuthentication" field
	 * of a reply so the listener knows which step to show next.
	 */
	public static final int NEXT_AUTHENTICATION_SMS = 1;
	public static final int NEXT_AUTHENTICATION_CERTIFICATION = 2;
	public static final int NEXT_AUTHENTICATION_CHANGE_PWD = -2;
	public static final int NO_MOBILE_PHONENUMBER_CONFIGURED = -3;
	
	/**
	 * Result for failed connects, reads and address lookups.
	 */
	public static final int NETWORK_CONNECTION_ERROR = 91;
	
	/**
	 * Result codes for the SMS step: no phone number configured, code request refused, and wrong
	 * code entered.
	 */
	public static final int AUTH_SMS_TELNUM_NULL = 80;
	public static final int AUTH_SMS_CODE_REQUEST_FAIL = 81;
	public static final int AUTH_SMS_CODE_INPUT_ERROR = 82;
	
	/**
	 * Default result of every worker thread until a better code is known.
	 */
	public static final int AUTH_FAILED = 40;
	
	/**
	 * Values of the "type" field of a JSON reply, naming which request the reply answers.
	 */
	public static final int REPLY_ACCOUNT_PASSWORD_AUTHENTICATION = 1;
	public static final int REPLY_CERTIFICATE_AUTHENTICATION = 2;
	public static final int REPLY_REQUEST_TELPHONE_NUMBER = 3;
	public static final int REPLY_REQUEST_SMS_CODE = 4;
	public static final int REPLY_SEND_SMS_CODE = 5;
	public static final int REPLY_GET_USER_INFO = 6;
	public static final int REPLY_REQUEST_RESOURCE = 7;
	public static final int REPLY_START_VPN_SERVICE = 8;
	public static final int REPLY_LOGOUT = 9;
	/**
	 * Construct method.
	 */
	private VPNServiceManager() {

	}

	/**
	 * @return VPNServiceManager instance
	 */
	public static VPNServiceManager getVpnServiceManager() {
		// The instance is created eagerly, so this never returns null.
		return vpnServiceManager;
	}

	public boolean isOnline() {
		// The online state is held by SSLVPNService, not by this class.
		return SSLVPNService.isOnline;
	}

	/**
	 * Starts SSL VPN authentication with username and password on a
	 * background thread. The result is delivered to the registered handlers
	 * and broadcast receivers.
	 * 
	 * @param context
	 *            Application context, can not be null
	 * @param IP
	 *            Server address, can not be null
	 * @param port
	 *            Port number
	 * @param name
	 *            the username of SSL VPN System
	 * @param password
	 *            the password of the user account
	 * @return false if the service is already online or a parameter is
	 *         invalid, true if the authentication was started
	 */
	public boolean authWithAccount(final Context context, final String IP,
			final int port, final String name, final String password) {
		LogTool.Log(Log.INFO, TAG, "authWithAccount()");
		
		// Cleared first so that listeners in the old API do not see an error code left over from
		// an earlier attempt.
		setErrorCode(VPN_SERVICE_NO_ERROR);
		final Message msg = Message.obtain();
		
		result = AUTH_FAILED;
		nextAuthentication = -1;
		
		// A login is refused while connected; the reply carries VPNSERVICE_IS_ONLINE, and no
		// thread is started.
		if (isOnline()) {
			setErrorCode(VPNSERVICE_IS_ONLINE);
			msg.obj = makeMessage(REPLY_ACCOUNT_PASSWORD_AUTHENTICATION, VPNSERVICE_IS_ONLINE, -1, makeReason(context, VPNSERVICE_IS_ONLINE));
			sendMessage(context, msg);
			return false; 
		}
		
		// Empty strings are rejected as well as nulls; the port is not checked.
		if (IP==null||IP.equals("")||name==null||name.equals("")||password==null||password.equals("")) {
			setErrorCode(PARAMETER_INVALID);
			msg.obj = makeMessage(REPLY_ACCOUNT_PASSWORD_AUTHENTICATION, PARAMETER_INVALID, -1, makeReason(context, PARAMETER_INVALID));
			sendMessage(context, msg);
			return false;
		}

		// Stored on the singleton before the thread starts, because authWithAccountPrepare reads
		// name, password and port from these fields.
		this.port = port;
		this.name = name;
		this.password = password;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL("https://" + IP);
					VPNServiceManager.IP = InetAddress.getByName(url.getHost()).getHostAddress();
					authWithAccountPrepare(context, false, msg);
				} catch (Exception e) {
					setErrorCode(NETWORK_CONNECTION_ERROR);
					msg.obj = makeMessage(REPLY_ACCOUNT_PASSWORD_AUTHENTICATION, NETWORK_CONNECTION_ERROR, -1, makeReason(context, NETWORK_CONNECTION_ERROR));
					sendMessage(context, msg);
					e.printStackTrace();
				}
			}
		}).start();
		// True only means the attempt started; the outcome arrives later through sendMessage.
		return true;
	}
	
	/**
	 * Starts SSL VPN authentication with a client certificate on a background
	 * thread. The result is delivered to the registered handlers and
	 * broadcast receivers.
	 * 
	 * @param context
	 *            Application context, can not be null
	 * @param IP
	 *            Server address, can not be null
	 * @param port
	 *            Port number,construct port
	 * @param certificatePath
	 *            Certificate path, can not be null
	 * @param certificatePassword
	 *            Certificate password, can not be null
	 * @param isOnlyCert
	 *            true if the certificate is the only authentication step
	 */
	@SuppressWarnings("static-access")
	public void authWithCertificationPath(final Context context, final String IP,
			final String port, final String certificatePath,
			final String certificatePassword, final boolean isOnlyCert) {
		setErrorCode(VPN_SERVICE_NO_ERROR);
		LogTool.Log(Log.INFO, TAG, "authWithCertificationPath()");
		
		result = AUTH_FAILED;
		nextAuthentication = -1;
		final Message msg = Message.obtain();
		
		if (isOnline()) {
			setErrorCode(VPNSERVICE_IS_ONLINE);
			msg.obj = makeMessage(REPLY_CERTIFICATE_AUTHENTICATION, VPNSERVICE_IS_ONLINE, -1, makeReason(context, VPNSERVICE_IS_ONLINE));
			sendMessage(context, msg);
			return; 
		}
		
		// Only nulls are rejected here; an empty string passes this check.
		if (IP == null || port == null || certificatePath == null || certificatePassword == null) {
			setErrorCode(PARAMETER_INVALID);
			msg.obj = makeMessage(REPLY_CERTIFICATE_AUTHENTICATION, PARAMETER_INVALID, -1, makeReason(context, PARAMETER_INVALID));
			sendMessage(context, msg);
			return;
		}
		try {
			// The port arrives as text and is parsed on the caller's thread. For example, "443"
			// gives 443, while "abc" gives a PARAMETER_INVALID reply and no thread.
			this.port = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			setErrorCode(PARAMETER_INVALID);
			msg.obj = makeMessage(REPLY_CERTIFICATE_AUTHENTICATION, PARAMETER_INVALID, -1, makeReason(context, PARAMETER_INVALID));
			sendMessage(context, msg);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// These locals hide the static fields of the same names; the finally block reports
				// the locals.
				int result = AUTH_FAILED;
				int nextAuthentication = -1;
				try {
					URL url = new URL("https://" + IP);
					VPNServiceManager.IP = InetAddress.getByName(url.getHost()).getHostAddress();
					host = "https://" + VPNServiceManager.IP + ":" + port;
				} catch (UnknownHostException e) {
					e.printStackTrace();
					setErrorCode(NETWORK_CONNECTION_ERROR);
					msg.obj = makeMessage(REPLY_CERTIFICATE_AUTHENTICATION, NETWORK_CONNECTION_ERROR, -1, makeReason(context, NETWORK_CONNECTION_ERROR));
					sendMessage(context, msg);
					return;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					setErrorCode(NETWORK_CONNECTION_ERROR);
					msg.obj = makeMessage(REPLY_CERTIFICATE_AUTHENTICATION, NETWORK_CONNECTION_ERROR, -1, makeReason(context, NETWORK_CONNECTION_ERROR));
					sendMessage(context, msg);
					return;
				}
				String loginUrl = host + "/certLogin";

    			Certificate_HttpClient certificateHttpClient = new Certificate_HttpClient();
				// The client is built from the certificate file and its password. A null client is
				// reported as AUTH_FAILED without changing the stored error code.
				HttpClient httpClient = certificateHttpClient.getNewHttpClient(certificatePath, certificatePassword);
				if (httpClient == null) {
					msg.obj = makeMessage(REPLY_CERTIFICATE_AUTHENTICATION, AUTH_FAILED, -1, makeReason(context, AUTH_FAILED));
					sendMessage(context, msg);
					return;
				}
				try {
					HttpGet httpGet = new HttpGet(loginUrl);
					httpGet.setHeader("User-Agent", "Android");
					// When the certificate is a second step, the cookies from the earlier account
					// login are sent so the gateway links this request to that session.
					if (!isOnlyCert) {
						if (cookies != null) {
							BasicHeader cookieHeader = new BasicHeader("Cookie", cookies);
							httpGet.addHeader(cookieHeader);
						} 
					}
					HttpResponse response = httpClient.execute(httpGet);
					// "-1" stays the result code when the gateway sends no x-errcode header.
					String errorCode = "-1";
					Header header = response.getFirstHeader("x-errcode");
					if (header != null) {
						errorCode = header.getValue();
					}
					// Every response header is printed to standard output.
					Header[] headers = response.getAllHeaders();
					for (Header head : headers) {
						System.out.println(head);
					}
					LogTool.Log(Log.INFO, TAG, "authWithCertificationPath()" + response.getStatusLine());
					int code = response.getStatusLine().getStatusCode();
					Header locationHeader = response.getFirstHeader("Location");
					String location = locationHeader != null ? locationHeader.getValue() : "";
					// A non-200 reply is the redirect to the next page, so the Location header
					// decides the next step. On 200 the x-errcode value is parsed as the result
					// instead.
					if (200 != code) {
						if (isOnlyCert) {
							// Cookies are captured only when the certificate is the sole step;
							// otherwise the session from the account login is kept. CookieManager
							// is used as a parser here: each Set-Cookie is stored under the key
							// "cookie", the joined string is read back, and then all cookies are
							// removed.
							Header[] cookieHeaders = response.getHeaders("Set-Cookie");
							CookieManager cookieManager = CookieManager.getInstance();
							if (cookieHeaders != null) {
								for (Header cookie: cookieHeaders) {
									cookieManager.setCookie("cookie", cookie.toString());
								}
							}
							VPNServiceManager.cookies = cookieManager.getCookie("cookie"); 
							cookieManager.removeAllCookie();
							session = parseSession(cookies);
						}
						// A missing Location header gives "", which statusCodeWithString maps to
						// -1 and getResult maps to AUTH_FAILED.
						nextAuthentication = statusCodeWithString(location);
						result = getResult(nextAuthentication);
					} else {
						result = Integer.parseInt(errorCode);	
					}
				} catch (ClientProtocolException e) {
					result = AUTH_FAILED;
					LogTool.printStackTrace(e);
				} catch (IOException e) {
					result = AUTH_FAILED;
					LogTool.Log(Log.ERROR, TAG, "authCertificate IOException " + e.toString()) ;
				} finally {
					// The finally block sends one reply per attempt, even after an exception.
					msg.obj = makeMessage(REPLY_CERTIFICATE_AUTHENTICATION, result, nextAuthentication, makeReason(context, result));
					sendMessage(context, msg);
				}
			}
		}).start();
	}

	/**
	 * Sends the name, password, IP and port left by the last authWithAccount call to the kick
	 * path. It replies with the account-login type because it goes through the same routine.
	 */
	public boolean kickOutCurrentUser(final Context context){
		LogTool.Log(Log.INFO, TAG, "kickOutCurrentUser()");
		
		setErrorCode(VPN_SERVICE_NO_ERROR);
		final Message msg = Message.obtain();
		
		result = AUTH_FAILED;
		nextAuthentication = -1;
		
		if (isOnline()) {
			setErrorCode(VPNSERVICE_IS_ONLINE);
			msg.obj = makeMessage(REPLY_ACCOUNT_PASSWORD_AUTHENTICATION, VPNSERVICE_IS_ONLINE, -1, makeReason(context, VPNSERVICE_IS_ONLINE));
			sendMessage(context, msg);
			return false; 
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				authWithAccountPrepare(context, true, msg);
			}

		}).start();
		return true;
	}

	/**
	 * Builds the login URL, posts the credentials as a form, and turns the gateway's reply into a
	 * result and a next-step code. It always ends by sending one
	 * REPLY_ACCOUNT_PASSWORD_AUTHENTICATION message.
	 */
	private void authWithAccountPrepare(Context context, boolean isCallUser , Message msg) {

		LogTool.Log(Log.INFO, TAG, "authWithAccountPrepare()");
		HttpURLConnection conn = null;
		int result = AUTH_FAILED;
		int nextAuthentication = -1;
		
		try {
			
			host = "https://" + IP + ":" + port;
			URL url = new URL(host);
			
			if(isCallUser){
				url = new URL(host + "/kick_other_user/");
			}
			
			// The password is Base64 of its UTF-8 bytes and is then URL-encoded, because Base64
			// output contains + / = and DEFAULT adds a trailing newline. For example, "abc"
			// becomes "YWJj\n", which is sent as "YWJj%0A".
			String para = URLEncoder.encode(name);
			String p = Base64.encodeToString(password.getBytes("UTF-8"),
					Base64.DEFAULT);

			String data = "u_name=" + para + "&pawd="
					+ URLEncoder.encode(p) + "&language=1&";

			// Content-Length is the byte length of this encoded form, not its character count.
			byte[] bytes = data.getBytes();

			LogTool.Log(Log.INFO, TAG, url.toString());

			FakeX509TrustManager.allowAllSSL();

			conn = (HttpURLConnection) url.openConnection();
			// 4 × 30000 gives a 120000 ms limit for both connect and read.
			conn.setConnectTimeout(CONN_TIMEOUT_COUNT * 4);
			conn.setReadTimeout(CONN_TIMEOUT_COUNT * 4);
			// Redirects are turned off so the 3xx reply and its Location header reach this code.
			// The static call changes the default for HttpURLConnection objects created later in
			// the process as well.
			conn.setInstanceFollowRedirects(false);
			HttpURLConnection.setFollowRedirects(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("user-agent", "Android");
			conn.setRequestProperty("Content-Length", bytes.length + "");

			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);

			// Reading the response code completes the request.
			int statusCode = conn.getResponseCode();
			String statusMsg = conn.getResponseMessage();

			// Any status other than 200 is taken as the redirect that leads to the next login
			// page.
			if (statusCode != 200) {

				// The list is null when the gateway sets no cookies.
				List<String> cookieList = conn.getHeaderFields().get("Set-Cookie");
				CookieManager cookieManager = CookieManager
						.getInstance();

				if (cookieList != null) {
					for (String cookie : cookieList) {
						cookieManager.setCookie("cookie", cookie);
					}
				}

				cookies = cookieManager.getCookie("cookie");
				cookieManager.removeAllCookie();
				
				session = parseSession(cookies);

	        	// If the Location header is missing, statusCodeWithString throws
	        	// NullPointerException, and the generic catch turns it into AUTH_FAILED.
	        	String location = conn.getHeaderField("Location");
	        	nextAuthentication = statusCodeWithString(location);
	        	result = getResult(nextAuthentication);
			}else{
				// On 200 the gateway puts its error code in the reason phrase. For example, "2"
				// gives VPN_SERVICE_USER_PASSWD_ERROR; a non-numeric phrase reaches the generic
				// catch and gives AUTH_FAILED.
				nextAuthentication = -1;
				result = Integer.parseInt(statusMsg);
			}		
		} catch (MalformedURLException e) {
			result = AUTH_FAILED;
			LogTool.Log(Log.ERROR, TAG, "authUser MalformedURLException "+ e.toString()) ;
		} catch (IOException e) {
			// Timeouts, refused connections and other I/O failures give NETWORK_CONNECTION_ERROR.
			result = NETWORK_CONNECTION_ERROR;
			LogTool.Log(Log.ERROR, TAG, "authUser IOException " + e.toString()) ;
		} catch (Exception e) {
			result = AUTH_FAILED;
			e.printStackTrace();
		}finally {
			// The error code is stored only on failure; both branches disconnect.
			if (result != AUTHENTICATION_SUCCESS) {
				setErrorCode(result);
				if (conn != null) {
					conn.disconnect();
				}
			}else if (conn != null) {
				conn.disconnect();
			}

			// nextAuthentication tells the listener which step follows, such as SMS, certificate
			// or password change.
			msg.obj = makeMessage(REPLY_ACCOUNT_PASSWORD_AUTHENTICATION, result, nextAuthentication, makeReason(context, result));
			sendMessage(context, msg);
		}
		
	}
	
	/**
	 * Asks the gateway for the user's phone attributes, using the session cookie from the last
	 * login.
	 */
	public void requestTelephoneNumber(final Context context) {
		LogTool.Log(Log.INFO, TAG, "requestTelephoneNumber()");
		
		final Message msg = Message.obtain();
		
		new Thread(new Runnable() {
			public void run() {
				BufferedInputStream smsCode = null;
				try {
					URL url = new URL(host + "/virtualRequest/user_attr");
					
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(CONN_TIMEOUT_COUNT);
					conn.setReadTimeout(CONN_TIMEOUT_COUNT);
					conn.setRequestProperty("user-agent", "Android");
					conn.setRequestProperty("Cookie", "Dptech_SSLID=" + session);
					smsCode = new BufferedInputStream(conn.getInputStream());
					
					// A numeric reason phrase is an error code. Any other phrase makes parseInt
					// throw NumberFormatException, and that catch is the path that reads the JSON
					// body.
					String statusCode = conn.getResponseMessage();
					msg.obj = makeMessage(REPLY_REQUEST_TELPHONE_NUMBER, Integer.parseInt(statusCode), makeReason(context, Integer.parseInt(statusCode)));
					smsCode.close();
					conn.disconnect();
				} catch (NumberFormatException e) {
					// parseTelephoneNumber consumes and closes the stream. A body of type 0 gives
					// success with the number and retry time; another type gives
					// AUTH_SMS_TELNUM_NULL; an unreadable body gives NETWORK_CONNECTION_ERROR.
					TelephoneNumber t = parseTelephoneNumber(smsCode);
					if (t != null) {
						if (t.getType() == 0) {
							msg.obj = makeSmsInfoMessage(REPLY_REQUEST_TELPHONE_NUMBER, AUTHENTICATION_SUCCESS, t, makeReason(context, AUTHENTICATION_SUCCESS));
						}else {
							msg.obj = makeMessage(REPLY_REQUEST_TELPHONE_NUMBER, AUTH_SMS_TELNUM_NULL, makeReason(context, AUTH_SMS_TELNUM_NULL));
						}
					}else{
						msg.obj = makeMessage(REPLY_REQUEST_TELPHONE_NUMBER, NETWORK_CONNECTION_ERROR, makeReason(context, NETWORK_CONNECTION_ERROR));
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					msg.obj = makeMessage(REPLY_REQUEST_TELPHONE_NUMBER, NETWORK_CONNECTION_ERROR, makeReason(context, NETWORK_CONNECTION_ERROR));
					e.printStackTrace();
				}finally{
					// The reply is sent from the finally block, so the branches above only fill
					// msg.obj.
					sendMessage(context, msg);
				}
			};
		}).start();
		
	}
	
	/**
	 * Asks the gateway to send an SMS code. Any failure also ends the session.
	 */
	public void requestSMSCode(final Context context){
		LogTool.Log(Log.INFO, TAG, "requestSMSCode()");
		result = AUTH_FAILED;
		final Message msg = Message.obtain();

		new Thread(new Runnable() {
			public void run() {
				BufferedInputStream smsCode = null;
				int result = AUTH_FAILED;
				try {
						URL url = new URL(host + "/virtualRequest/AUTH_CODE");
						
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(CONN_TIMEOUT_COUNT);
						conn.setReadTimeout(CONN_TIMEOUT_COUNT);
						conn.setRequestProperty("user-agent", "Android");
						conn.setRequestProperty("Cookie", "Dptech_SSLID=" + session);
						smsCode = new BufferedInputStream(conn.getInputStream());
						String statusCode = conn.getResponseMessage();
						// The reason phrase "success" means a JSON body follows, and "failure"
						// means the request was refused. Any other phrase is parsed as an error
						// code; a non-numeric phrase reaches the generic catch and gives
						// NETWORK_CONNECTION_ERROR.
						if (!statusCode.equals("success")) {
							smsCode.close();
							conn.disconnect();
							if (statusCode.equals("failure")) {
								result = AUTH_SMS_CODE_REQUEST_FAIL;
							}else {
								result = Integer.parseInt(statusCode);
							}
						}else {
							// A type of 0 means the code was sent. A return of -10 means the body
							// could not be read or parsed.
							int  n = parseSMSCode(smsCode);
							if (n != -10) {
								if (n == 0) {
									result = AUTHENTICATION_SUCCESS;
								}else {
									result = AUTH_SMS_CODE_REQUEST_FAIL;
								}
							}else {
								result = NETWORK_CONNECTION_ERROR;
							}
						}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					result = NETWORK_CONNECTION_ERROR;
					e.printStackTrace();
				}finally{
					// A failed request runs stopService, which stops the VPN service and sends the
					// exit request when cookies are present.
					if(result != AUTHENTICATION_SUCCESS){
						stopService(context);
					}
					msg.obj = makeMessage(REPLY_REQUEST_SMS_CODE, result, makeReason(context, result));
					sendMessage(context, msg);
				}
				
			};
		}).start();
	}

	/**
	 * Posts the code the user typed and maps the gateway's reply to a result and a next step.
	 */
	public void authWithSMSCode(final Context context, final String smsCode){
		LogTool.Log(Log.INFO, TAG, "authWithSMSCode()");
		
		result = AUTH_FAILED;
		nextAuthentication = -1;
		
		final Message msg = Message.obtain();

		new Thread(new Runnable() {
			public void run() {
				BufferedInputStream sms = null;
				int result = AUTH_FAILED;
				int nextAuthentication = -1;
				try {
					URL url = new URL(host + "/virtualRequest/AUTH_CODE");
					
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(CONN_TIMEOUT_COUNT);
					conn.setReadTimeout(CONN_TIMEOUT_COUNT);
					conn.setRequestProperty("user-agent", "Android");
					conn.setRequestProperty("Cookie", "Dptech_SSLID=" + session);
					
					// The code is not URL-encoded; "123456" is sent as "vCode=123456", which is 12
					// bytes. setDoOutput makes HttpURLConnection send a POST.
					byte[] bytes = new StringBuffer().append("vCode=").append(smsCode).toString().getBytes();  
					
					conn.setRequestProperty("Content-Length", bytes.length+"");
	
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(bytes);
					
					sms = new BufferedInputStream(conn.getInputStream());
					
					// As in the other SMS calls, a numeric reason phrase is an error code and a
					// non-numeric one leads into the catch below.
					String statusCode = conn.getResponseMessage();
					result = Integer.parseInt(statusCode);
				} catch (NumberFormatException e) {
					// For type 0, the body's "value" field holds the next page location. For
					// example, a value containing "/sslvpn/html/sslvpn_usbkey" gives next step 2
					// and result AUTHENTICATION_SUCCESS. If the field is missing, the value is "",
					// which gives -1 and AUTH_FAILED.
					int  n = parseSMSCode(sms);
					if (n == 0) {
						nextAuthentication = statusCodeWithString(value);
						result = getResult(nextAuthentication);
					}else if(n == -10){
						result = NETWORK_CONNECTION_ERROR;
					} else if(n == 23){
						result = VPN_SERVICE_NO_RESOURCE;
					} else{
						result = AUTH_SMS_CODE_INPUT_ERROR;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// A wrong code keeps the session so the user can try again; every other
					// failure ends it.
					if(result != AUTHENTICATION_SUCCESS && result != AUTH_SMS_CODE_INPUT_ERROR){
						stopService(context);
					}
					msg.obj = makeMessage(REPLY_SEND_SMS_CODE, result, nextAuthentication, makeReason(context, result));
					
					sendMessage(context, msg);
				}
			};
		}).start();
	}
	
	/**
	 * Reads the whole body, joining lines with a leading newline, which JSON allows as whitespace.
	 * It returns null if the body is not JSON or "type" or "value" is missing.
	 */
	private TelephoneNumber parseTelephoneNumber(InputStream in){
		StringBuffer sb = new StringBuffer();
		String temp = null;
		BufferedReader br = null;
		TelephoneNumber t = null;
		try {
			br = new BufferedReader(new InputStreamReader(in));  
			
			while ((temp = br.readLine()) != null) {
				sb.append("\n").append(temp);
			}  
			
			JSONObject json = new JSONObject(sb.toString());
			
			t = new TelephoneNumber();

			t.setType(json.getInt("type"));
			t.setTelephoneNumber(json.getString("value"));
			// Only type 0 must carry "retryTime"; if it is absent, parsing fails and null is
			// returned.
			if (t.getType() == 0) {
				t.setRetryTime(json.getInt("retryTime"));
				t.setTelephoneNumber(json.getString("value"));
			}

			return t;
		} catch (Exception e) {
			LogTool.printStackTrace(e);
		} finally {
			// Closes the caller's stream as well as the reader, so callers must not read the
			// stream again.
			try {
				if (in != null)
					in.close();
				if (br != null)
					br.close();
			} catch (IOException e) {
				LogTool.printStackTrace(e);
			}
		}
		return null;
	}	
	
	/**
	 * Returns the body's "type", or -10 when the body cannot be read or parsed. It also stores
	 * "value" in the static field as a side effect.
	 */
	private int parseSMSCode(InputStream smsCode){
		StringBuffer sb = new StringBuffer();
		String temp = null;
		int n = -10;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(smsCode));
			
			while ((temp = br.readLine()) != null) {
				sb.append("\n").append(temp);
			}  
			
			JSONObject json = new JSONObject(sb.toString());
			
			n = json.getInt("type");
			value = json.optString("value");
			
			return n;
		} catch (Exception e) {
			LogTool.printStackTrace(e);
		}finally{
			try {
				if (smsCode != null)
					smsCode.close();
				if (br != null)
					br.close();
			} catch (IOException e) {
				LogTool.printStackTrace(e);
			}
		}
		return n;
	}
	
	/**
	 * Turns a next-step code into a result. FINISH, SMS and certificate count as
	 * AUTHENTICATION_SUCCESS because the login has moved on. Change-password and no-phone pass
	 * through as themselves. Everything else, including -1, stays AUTH_FAILED. For example, 2
	 * gives 10000 and -1 gives 40.
	 */
	private int getResult(int nextAuil) {
		int authResult = AUTH_FAILED;
		
		switch (nextAuil) {
		case NO_MOBILE_PHONENUMBER_CONFIGURED:
			authResult = NO_MOBILE_PHONENUMBER_CONFIGURED;
			break;
		case NEXT_AUTHENTICATION_CHANGE_PWD:
			getUserInfo();
			authResult = NEXT_AUTHENTICATION_CHANGE_PWD;
			break;
		case AUTHENTICATION_FINISH:
		case NEXT_AUTHENTICATION_SMS:
		case NEXT_AUTHENTICATION_CERTIFICATION:
			authResult = AUTHENTICATION_SUCCESS;
			break;
		default:
			break;
		}
		
		return authResult;
	}
	
	/**
	 * The session id is taken as exactly 32 characters after the cookie name and "=", which
	 * together are 13 characters long. If the name starts at index 0, the id spans indexes 13 to
	 * 45, so a shorter string returns null. A null string or a missing name also returns null.
	 */
	private static String parseSession(String cookies) {
		if (cookies == null) {
			return null;
		}
		int begin = cookies.indexOf("Dptech_SSLID=");
		if (begin == -1) {
			return null;
		}
		begin += ("Dptech_SSLID=").length();
		int end = begin + 32;
		if (end > cookies.length()) {
			return null;
		}
		return cookies.substring(begin, end);
	}
	
	/**
	 * Checks the location for known page paths in order, and the first match decides the step. For
	 * example, ".../sslvpn/html/sslvpn_message.html" gives NEXT_AUTHENTICATION_SMS. No match gives
	 * -1, and a null location throws NullPointerException.
	 */
	private int statusCodeWithString(String s) {
		int statusCode = -1;
		if (s.contains("sslvpn_simple_res.xml") || s.contains("sslvpn_simple_res_en.xml")) {
			statusCode = AUTHENTICATION_FINISH;
		} else if (s.contains("/sslvpn/html/change_password.htm") || s.contains("/sslvpn/html/change_password_en.htm")||s.contains("/sslvpn/html/flogin_chpwd.html")||s.contains("/sslvpn/html/flogin_chpwd_en.html")) {
			statusCode = NEXT_AUTHENTICATION_CHANGE_PWD;
		} else if (s.contains("/sslvpn/html/sslvpn_message")) {
			statusCode = NEXT_AUTHENTICATION_SMS;
		} else if (s.contains("/sslvpn/html/sslvpn_usbkey")) {
			statusCode = NEXT_AUTHENTICATION_CERTIFICATION;
		} else if (s.contains("/sslvpn/html/sslvpn_system_warning")) {
			statusCode = NO_MOBILE_PHONENUMBER_CONFIGURED;
		} 
		return statusCode;
	}
	
	/**
	 * Builds the reply JSON by concatenation. The reason is inserted raw, so it must already be
	 * valid JSON, as makeReason's quoted strings are. For example, (1, 40, -1, "\"Failed to
	 * auth!\"") gives {"type":1,"result":40,"nextAuthentication":-1,"reason":"Failed to auth!"}.
	 */
	public static String makeMessage(int type, int result, int nextAthu, String reason){
		StringBuffer json = new StringBuffer();
		json.append("{\"type\":").append(type).append(",\"result\":").append(result).append(",\"nextAuthentication\":").append(nextAthu).append(",\"reason\":").append(reason).append("}");
		return json.toString();
	}
	
	/**
	 * The phone number is quoted with JSONObject.quote because it is free text; t must not be
	 * null.
	 */
	public static String makeSmsInfoMessage(int type, int result, TelephoneNumber t, String reason){
		StringBuffer json = new StringBuffer();
		json.append("{\"type\":").append(type)
				.append(",\"result\":").append(result)
				.append(",\"phoneNumber\":").append(JSONObject.quote(t.getTelephoneNumber()))
				.append(",\"retryTime\":").append(t.getRetryTime())
				.append(",\"reason\":").append(reason).append("}");
		return json.toString();
	}
	
	/**
	 * Same as the four-argument form but without the nextAuthentication field.
	 */
	public static String makeMessage(int type, int result, String reason){
		StringBuffer json = new StringBuffer();
		json.append("{\"type\":").append(type).append(",\"result\":").append(result).append(",\"reason\":").append(reason).append("}");
		return json.toString();
	}
	
	/**
	 * info is placed raw inside the brackets, so it must be zero or more comma-separated JSON
	 * values.
	 */
	public static String makeUserResourceMessage(int type, int result, String info, String reason){
		StringBuffer json = new StringBuffer();
		json.append("{\"type\":").append(type).append(",\"result\":").append(result).append(",\"data\":[").append(info).append("],\"reason\":").append(reason).append("}");
		return json.toString();
	}
	
	/**
	 * Produces the same layout as makeUserResourceMessage.
	 */
	public static String makeUserInfoMessage(int type, int result, String info, String reason){
		StringBuffer json = new StringBuffer();
		json.append("{\"type\":").append(type).append(",\"result\":").append(result).append(",\"data\":[").append(info).append("],\"reason\":").append(reason).append("}");
		return json.toString();
	}
	
	/**
	 * Each case gives an English and a Chinese text that are already JSON-quoted, ready for
	 * makeMessage; the success case is a JSON array of two texts. Codes with no case, such as
	 * VPN_SERVICE_CONNECT_EXIT, get the generic connection-error text.
	 */
	public String makeReason(Context context, int code){
		String r[] = null;
		switch (code) {
		case NO_MOBILE_PHONENUMBER_CONFIGURED:
			r = new String[]{"\"Not configured phone number!\"","\"未配置手机号!\""};
			break;
		case NEXT_AUTHENTICATION_CHANGE_PWD:
			r = new String[]{"\"The next step is to force the password change!\"","\"下一步为强制修改密码!\""};
			break;
		case AUTHENTICATION_SUCCESS:
			r = new String[]{"[\"Successed\", \"成功\"]","[\"Successed\", \"成功\"]"};
			break;
		case VPNSERVICE_IS_ONLINE:
			r = new String[]{"\"VPN service is online!\"","\"VPN服务已连接！\""};
			break;
		case PARAMETER_INVALID:
					r = new String[]{"\"Invalid parameter!\"","\"参数无效!\""};
			break;	
		case AUTH_FAILED:
			r = new String[]{"\"Failed to auth!\"","\"认证失败!\""};
			break;
		case NETWORK_CONNECTION_ERROR:
			r = new String[]{"\"Network connection error!\"","\"网络连接异常!\""};
			break;
		case VPN_SERVICE_IP_LOCKED:
			r = new String[]{"\"Your IP has been locked!\"","\"您的IP已经被锁定，请稍后再试!\""};
			break;
		case VPN_SERVICE_IP_LOCKED_CODE:
			r = new String[]{"\"Your IP has been locked!\"","\"您的IP已经被锁定，请稍后再试!\""};
			break;
		case VPN_SERVICE_LOGIN_AGAIN:
			r = new String[]{"\"The login session hsa been canceled by administrator or the account has been logged elsewhere!\"","\"此次登录会话已被管理员注销或此账号已在其它地方登录!\""};
			break;
		case VPN_SERVICE_DATA_ERROR:
			r = new String[]{"\"Your post data is error!\"","\"您发送的数据有误!\""};
			break;
		case VPN_SERVICE_LOCAL_AUTH_FAIL:
			r = new String[]{"\"Username ,password or database wrong!\"","\"用户名密码认证失败!\""};
			break;
		case VPN_SERVICE_FILE_REQ_ERROR:
			r = new String[]{"\"File request error!\"","\"请求文件失败!\""};
			break;
		case VPN_SERVICE_MAX_ONLINE:
			r = new String[]{"\"Beyond count of max online user!\"","\"超过最大在线用户数限制!\""};
			break;	
		case VPN_SERVICE_NOT_MATHCH:
			r = new String[]{"\"The hardware information do not match!\"","\"硬件信息不匹配，请联系管理员!\""};
			break;
		case VPN_SERVICE_VALID_CODE_ERROR:
			r = new String[]{"\"Valid code error!\"","\"验证码错误!\""};
			break;
		case VPN_SERVICE_PUBLIC_ERROR:
			r = new String[]{"\"The number of public account is excess!\"","\"账户公用个数达到上限!\""};
			break;
		case VPN_SERVICE_USER_LOCKED:
			r = new String[]{"\"Your account has been locked!\"","\"该账户已被锁定，请联系管理员!\""};
			break;	
		case VPN_SERVICE_USER_DISABLE:
			r = new String[]{"\"The state of the user is disable!\"","\"账户未启用，请联系管理员!\""};
			break;
		case VPN_SERVICE_TIME_LIMIT:
			r = new String[]{"\"The account has been out of time limit!\"","\"账户已过期，请联系管理员!\""};
			break;
		case VPN_SERVICE_PERIOD_ERROR:
			r = new String[]{"\"Login at wrong period!\"","\"此时段不允许该用户登录!\""};
			break;
		case VPN_SERVICE_USER_PASSWD_ERROR:
			r = new String[]{"\"Wrong Username or Password!\"","\"用户名密码不匹配!\""};
			break;
		case VPN_SERVICE_AUTH_TYPE_FAIL:
			r = new String[]{"\"Authentication failed, the authentication is not enabled!\"","\"认证失败，未启用该认证!\""};
			break;
		case VPN_SERVICE_HELPER_DENIED:
			r = new String[]{"\"Helper accesses denied!\"","\"不允许使用小助手登录，请联系管理员!\""};
			break;
		case VPN_SERVICE_USER_INVALID:
			r = new String[]{"\"The account is invalid!\"","\"用户名无效，请重新登录!\""};
			break;
		case VPN_SERVICE_TIME_OUT_ERROR:
			r = new String[]{"\"Due to the long time no operation,the login session has been canceled!\"","\"由于长时间未操作，此次登录会话已被注销!\""};
			break;
		case VPN_SERVICE_ONLINT_TIME_OVER:
			r = new String[]{"\"Online time over, please login again!\"","\"在线时间过长，请重新登录!\""};
			break;
		case VPN_SERVICE_AUTH_FAIL:
			r = new String[]{"\"Authentication failed!\"","\"账号认证失败!\""};
			break;
		case AUTH_SMS_TELNUM_NULL:
			r = new String[]{"\"Not configured phone number!\"","\"未配置手机号!\""};
			break;
		case AUTH_SMS_CODE_REQUEST_FAIL:
			r = new String[]{"\"Failed to request valid code!\"","\"验证码请求失败!\""};
			break;
		case AUTH_SMS_CODE_INPUT_ERROR:
			r = new String[]{"\"Failed to auth!\"","\"认证失败!\""};
			break;
		case VPN_SERVICE_KICK_USER:
			r = new String[]{"\"The user has been logged in!\"","\"用户已登录!\""};
			break;	
		case VPN_SERVICE_NO_RESOURCE:
			r = new String[]{"\"No resource, configure the resource!\"","\"资源为空，请配置资源!\""};
			break;
		case VPN_SERVICE_CON_FAIL:
			r = new String[]{"\"Connect authentication server failed!\"","\"连接认证服务器失败!\""};
			break;
		case VPN_SERVICE_CONNECT_SUCCESS:
			r = new String[]{"\"VPN service connected!\"","\"VPN服务连接成功！\""};
			break;
		case VPN_SERVICE_RECONNECT:
			r = new String[]{"\"VPN service reconnect!\"","\"VPN服务正在重连！\""};
			break;
		case VPN_SERVICE_CONNECT_CLOSED:
			r = new String[]{"\"VPN service disconnected, login again!\"","\"VPN服务已断开，请重新登录！\""};
			break;
		case VPN_SERVICE_CONNECT_IOERROR:
			r = new String[]{"\"Connection is unusual, please check the network Settings or the address is correct!\"","\"连接异常，请检查网络设置或地址是否正确！\""};
			break;
		case VPN_SERVICE_GET_TAP_INFO_FAILED:
			r = new String[]{"\"Get tap info failed, login again!\"","\"获取虚拟网卡信息失败，请重新登录！\""};
			break;
		case VPN_SERVICE_GET_IP_RES_FAILED:
			r = new String[]{"\"Get resource failed, login again!\"","\"获取资源失败，请重新登录！\""};
			break;
		case VPN_SERVICE_GET_SA_FAILED:
			r = new String[]{"\"get SA failed,login again！\"","\"获取SA失败，请重新登录！\""};
			break;
		case VPN_SERVICE_HANDSHAKE_FAILED:
			r = new String[]{"\"Connection is unusual, please check the network Settings or the address is correct!\"","\"连接异常，请检查网络设置或地址是否正确！\""};
			break;
		case VPN_SERVICE_RESTART_SYSTEM:
			r = new String[]{"\"The virtual network adapter init failed, please restart system!\"","\"虚拟网络适配器初始化失败,请重启系统!\""};
			break;
		default:
			r = new String[]{"\"Connection is unusual, please check the network Settings or the address is correct!\"","\"连接异常，请检查网络设置或地址是否正确！\""};
			break;
		}
		
		// The Chinese text is used only when isChinese reports a Chinese locale.
		if (isChinese(context)) {
			return r[1];
		}
		return r[0];
	}
	
	/**
	 * 判断是不是中文
	 * @param context
	 */
	private boolean isChinese(Context context){
		// Compares the locale's language code, so "zh" gives true and "en" gives false.
		String lang =context.getResources().getConfiguration().locale.getLanguage();
		if(lang.endsWith("zh")){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Start SSL VPN Service, after must call authentication interface
	 * 
	 * @param context
	 *            Application context, can not be null
	 */
	public void startVPNService(Context context) {
		// When the service is already online, this sends an online reply instead of starting the
		// service again. In the old API, sendMessage calls this method itself after a successful
		// account login.
		if (isOnline()) {
			setErrorCode(VPNSERVICE_IS_ONLINE);
			msg = Message.obtain();
			
			msg.obj = makeMessage(REPLY_START_VPN_SERVICE, VPNSERVICE_IS_ONLINE, makeReason(context, VPNSERVICE_IS_ONLINE));
			sendMessage(context, msg);
		}else {
			Intent intent = new Intent(context, SSLVPNService.class);
			context.startService(intent);
		}
		
	}

	/**
	 * Change Password
	 * 
	 * @param oldPassword
	 * @param newPassword
	 */
	public void changePassword(final Context context, final String oldPassword,
			final String newPassword,final int changePasswordType,final Handler handler) {
		
		// userInfo must be set through setUserInfo before this call. A change flag of 0 blocks
		// ordinary changes, but a forced first-login change still goes through.
		if(userInfo.getEn_chpwd() == 0 && changePasswordType != VPN_SERVICE_CHANGEPASSWORD_TYPE_FIRST){
			handler.sendEmptyMessage(VPN_SERVICE_CHANGEPASSWORD_DISABLE_CHPWD);
			return;
		}
		
		// The checks run in order, and only the first failure is sent to the handler.
		if (oldPassword==null||newPassword==null||oldPassword.equals("")||newPassword.equals("")) {
			handler.sendEmptyMessage(VPN_SERVICE_CHANGEPASSWORD_NOT_NULL);
			return ;
		}else if (newPassword.equals(oldPassword)) {
			handler.sendEmptyMessage(VPN_SERVICE_CHANGEPASSWORD_UNMODIFIED);
			return;
		}else if (newPassword.indexOf("&")!=-1||newPassword.indexOf("<")!=-1||newPassword.indexOf(">")!=-1||newPassword.indexOf(" ")!=-1||newPassword.indexOf("?")!=-1||newPassword.indexOf("'")!=-1||newPassword.indexOf("\"")!=-1||newPassword.indexOf("\\")!=-1||newPassword.indexOf("/")!=-1) {
			handler.sendEmptyMessage(VPN_SERVICE_CHANGEPASSWORD_ILLEGAL_CHARACTERS);
			return;
		}else if (this.userInfo.getPassword_level()==3&&newPassword.length()>16) {
			handler.sendEmptyMessage(VPN_SERVICE_CHANGEPASSWORD_TOO_LONG);
			return;
		}else if (this.userInfo.getPassword_level()==2) {
			// Level 2 requires 8 to 16 characters and no occurrence of the username. All three
			// failures are reported as CONTAIN_USERNAME.
			if (newPassword.length()>16||newPassword.length()<8||newPassword.indexOf(this.userInfo.getUsername())!=-1) {
				handler.sendEmptyMessage(VPN_SERVICE_CHANGEPASSWORD_CONTAIN_USERNAME);
				return;
			}
		}else if (this.userInfo.getPassword_level()==1) {
			// Level 1 also requires at least one digit, one uppercase letter and one lowercase
			// letter. For example, "Abcdefg1" passes unless it contains the username, while
			// "abcdefg1" fails because it has no uppercase letter. Any other level gets only the
			// earlier checks.
			Pattern p = Pattern.compile(".*\\d+.*");
			Matcher m = p.matcher(newPassword);
			Pattern p1 = Pattern.compile(".*[A-Z]+.*");
			Matcher m1 = p1.matcher(newPassword);
			Pattern p2 = Pattern.compile(".*[a-z]+.*");
			Matcher m2 = p2.matcher(newPassword);
			if (!m.matches()||!m1.matches()||!m2.matches()||newPassword.length()>16||newPassword.length()<8||newPassword.indexOf(this.userInfo.getUsername())!=-1) {
				handler.sendEmptyMessage(VPN_SERVICE_CHANGEPASSWORD_NOT_STRENGTH);
				return;
			}
		}
	
		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(host+"/update_passwd/");
					String postData = "old_passwd="+URLEncoder.encode(oldPassword)+"&new_passwd="+URLEncoder.encode(newPassword);
					// Probes the version page. When the probe returns null and this is a
					// first-login change, the first-login endpoint is used with a trailing "&".
					// When the probe succeeds, its stream is only closed.
					InputStream versionInfo = getConnInfo("/sslvpn/action/VPNVersion");
					if(versionInfo == null){
						if(changePasswordType == VPN_SERVICE_CHANGEPASSWORD_TYPE_FIRST){
							url = new URL(host+"/flogin_chpwd/");
							postData += "&";
						}
					}else{
						versionInfo.close();
					}
					byte[] bytes = postData.getBytes();
					LogTool.Log(Log.INFO, TAG, "1()"+url);

					FakeX509TrustManager.allowAllSSL();
				   
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// This request uses 5 s timeouts, shorter than the login timeouts.
					conn.setConnectTimeout(5*1000);
					conn.setReadTimeout(5*1000);
					// Sends the full stored cookie string, not only the session cookie.
					conn.setRequestProperty("Cookie", VPNServiceManager.vpnServiceManager.getCookie());
					conn.setInstanceFollowRedirects(false);
					HttpURLConnection.setFollowRedirects(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					conn.setRequestProperty("Content-Length", bytes.length+"");

					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(bytes);
					
					int statusCode = conn.getResponseCode();
					String statusMsg = conn.getResponseMessage();
					LogTool.Log(Log.INFO, TAG, "status = "+statusCode + "  statusMsg = "+statusMsg);

					// Only the first read of up to 64 bytes is kept, which is enough for the
					// leading "type" field of the reply.
					byte buffer[] = new byte[64];
					int read = conn.getInputStream().read(buffer);
					LogTool.Log(Log.INFO, TAG, "buffer = "+new String(buffer));
					conn.disconnect();
					// Success requires status 200 and the reason phrase "vCode"; anything else is
					// reported as a failed change.
					if (statusCode != 200 || !statusMsg.equals("vCode")) {
						handler.sendEmptyMessage(VPN_SERVICE_CHANGEPASSWORD_FAIL);
						return;
					}
					if (read<=0) {
						handler.sendEmptyMessage(VPN_SERVICE_CHANGEPASSWORD_FAIL);
						return;
					}
					
					String info = new String(buffer);
					// The type is cut out between the 8-character prefix {"type": and the first
					// comma. For example, {"type":0,...} gives substring(8, 9) = "0", which means
					// success. A reply without a comma throws, and the RuntimeException catch
					// reports a failed change.
					int start = "{\"type\":".length();
					int end = info.indexOf(",");
					int type = Integer.valueOf(info.substring(start, end));
					if (type==0) {
						handler.sendEmptyMessage(VPN_SERVICE_CHANGEPASSWORD_SUCCESS);
					}else{
						handler.sendEmptyMessage(VPN_SERVICE_CHANGEPASSWORD_FAIL);
					}
				} catch (IOException e) {
					handler.sendEmptyMessage(VPN_SERVICE_CONNECT_IOERROR);
				} catch (RuntimeException e) {
					handler.sendEmptyMessage(VPN_SERVICE_CHANGEPASSWORD_FAIL);
				}
			}
		}).start();
		return;
	}
	
	/**
	 * Sends a GET to host plus path with the session cookie. It returns a buffered body stream
	 * only on status 200 when the reason phrase is not "login_again", and null otherwise. The
	 * caller must close the stream it gets.
	 */
	private InputStream getConnInfo(String url) {
		InputStream response = null;
		try {
			
			FakeX509TrustManager.allowAllSSL();
			
			LogTool.Log(Log.INFO, TAG, host + url);

			HttpURLConnection httpConn = (HttpURLConnection) new URL(host + url).openConnection();
			httpConn.setConnectTimeout(CONN_TIMEOUT_COUNT);
			httpConn.setReadTimeout(CONN_TIMEOUT_COUNT);
			httpConn.setRequestProperty("Cookie", "Dptech_SSLID=" + session);

			int status = httpConn.getResponseCode();
			String statusMsg = httpConn.getResponseMessage();

			LogTool.Log(Log.INFO, TAG, status + " " + statusMsg);

			if (status == 200 && !statusMsg.equals("login_again")) {
				response = new BufferedInputStream(httpConn.getInputStream());
			}

		} catch (MalformedURLException e) {
			LogTool.Log(Log.ERROR, TAG, "getConnInfo MalformedURLException "+ e.toString()) ;
		} catch (IOException e) {
			LogTool.Log(Log.ERROR, TAG, "getConnInfo IOException " + e.toString()) ;
		}

		return response;
	}
	
	/**
	 * Exit from VPN service
	 * 
	 * @param context
	 *            Application context, can not be null
	 */
	public void stopService(Context context) {
		// Marks the exit, tells the service's handler the client is exiting, and stops the
		// service. Then, on a new thread, it tells the gateway to end the session.
		isExitFlag = true;
		if (SSLVPNService.mHandler!=null) {
			SSLVPNService.mHandler.sendEmptyMessage(VPNServiceManager.VPN_SERVICE_CONNECT_EXIT);
		}

		Intent intent = new Intent(context, SSLVPNService.class);
		intent.setAction("com.example.sslvpn_android_client.SSLVPNService");
		context.stopService(intent);
		
		new Thread(new Runnable() {
			public void run() {
				try {
					// Without cookies from a login there is no session to end, so nothing is sent.
					if (cookies ==null) {
						return;
					}
					FakeX509TrustManager.allowAllSSL();
					// Uses the IP and port left by the last authentication.
					String url = "https://" + IP+":"+VPNServiceManager.vpnServiceManager.port;				
					URL exitUrl = new URL(url + "/sslvpn/SSLVPN_IP_EXIT");
					HttpURLConnection conn = (HttpURLConnection) exitUrl.openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.setRequestProperty("Cookie", VPNServiceManager.cookies);
					// Reading the reason phrase sends the request; its value is only logged.
					String statusMsg = conn.getResponseMessage();
					LogTool.Log(Log.INFO, TAG, "sendExitMsg() statusMsg" + statusMsg);
					conn.disconnect();
				} catch (Exception e) {
					LogTool.printStackTrace(e);
				}
			};
			
		}).start();
		
	}

	/**
	 * Add Handler, in order get some notice for VPN Service
	 * 
	 * @param handler
	 * @return
	 */
	public boolean addHandler(Handler handler) {
		// Null is rejected. The set ignores duplicates and returns false when the handler is
		// already registered.
		if (handler == null)
			return false;
		return mHandlerSet.add(handler);
	}

	/**
	 * Add BroadcastReceiver, in order get some notice for VPN Service
	 * 
	 * @param className
	 * @return
	 */
	public boolean addBroadcastReceiver(String className) {
		if (className == null)
			return false;
		// sendMessage uses each stored string as the action of a broadcast Intent.
		return this.locationBroadcastReceiverSet.add(className);
	}

	/**
	 * @param handler
	 * @return
	 */
	public boolean removeHandler(Handler handler) {
		if (handler == null)
			return false;
		return mHandlerSet.remove(handler);
	}

	/**
	 * @param className
	 * @return
	 */
	public boolean removeBroadcastReceiver(String className) {
		if (className == null)
			return false;
		return this.locationBroadcastReceiverSet.remove(className);
	}

	/**
	 * Parses msg.obj and delivers it. In the old API, a successful account login starts the VPN
	 * service, and only failures are delivered, as a bare code: the stored error code when one is
	 * set, otherwise the result. For example, a lookup failure stores 2004 through setErrorCode,
	 * so the handler gets 2004 instead of 91. In the new API, each handler gets its own copy from
	 * Message.obtain, because one Message cannot be queued twice, and broadcasts carry the JSON
	 * text. Any exception is only printed, so nothing is delivered.
	 */
	void sendMessage(Context context, Message msg) {
		try {
			JSONObject json = new JSONObject((String) msg.obj);
			int r = json.getInt("result");
			int type = json.getInt("type");
			if (flagOldApi) {
				if (type == REPLY_ACCOUNT_PASSWORD_AUTHENTICATION) {
					if (r == AUTHENTICATION_SUCCESS) {
						startVPNService(context);
					}
				}
			}
			for (Iterator<Handler> iterator = mHandlerSet.iterator(); iterator.hasNext();) {
				Handler handler = iterator.next();
				if (flagOldApi) {
					if (r != AUTHENTICATION_SUCCESS) {
						r = getErrorCode() == VPN_SERVICE_NO_ERROR ? r : getErrorCode();
						handler.sendEmptyMessage(r);
					}
				}else {
					handler.sendMessage(Message.obtain(msg));
				}
			}
			for (Iterator<String> iterator = locationBroadcastReceiverSet.iterator(); iterator.hasNext();) {
				String string = iterator.next();
				Intent intent = new Intent(string);
				if (flagOldApi) {
					if (r != AUTHENTICATION_SUCCESS) {
						r = getErrorCode() == VPN_SERVICE_NO_ERROR ? r : getErrorCode();
						intent.putExtra(MESSAGE_CODE, r+"");
						context.sendBroadcast(intent);
					}
				}else {
					intent.putExtra(MESSAGE_CODE, new JSONObject((String) msg.obj).toString());
					context.sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return IP resource info
	 */
	public List<Res_IP> getRes_IPs() {
		// Null until setRes_IPs is called.
		return res_IPs;
	}

	/**
	 * @param res_IPs
	 *            IP resource info
	 */
	void setRes_IPs(List<Res_IP> res_IPs) {
		this.res_IPs = res_IPs;
	}

	/**
	 * @return ShortCut resource info
	 */
	public List<Res_ShortCut> getRes_ShortCuts() {
		return res_ShortCuts;
	}

	/**
	 * @param res_ShortCuts
	 *            ShortCut resource info
	 */
	void setRes_ShortCuts(List<Res_ShortCut> res_ShortCuts) {
		this.res_ShortCuts = res_ShortCuts;
	}

	/**
	 * @return Web resource info
	 */
	public List<Res_Web> getRes_Webs() {
		return res_Webs;
	}

	/**
	 * @param res_Webs
	 *            Web resource info
	 */
	void setRes_Webs(List<Res_Web> res_Webs) {
		this.res_Webs = res_Webs;
	}

	public String getResourceInfo() {
		return resourceInfo;
	}

	public void setResourceInfo(String resourceInfo) {
		this.resourceInfo = resourceInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * In the old API, AUTH_FAILED and PARAMETER_INVALID become VPN_SERVICE_CONNECT_CLOSED, so 40
	 * is stored as 2003. NETWORK_CONNECTION_ERROR becomes VPN_SERVICE_CONNECT_IOERROR. Every other
	 * code is stored unchanged.
	 */
	public void setErrorCode(int errCode) {
		if (flagOldApi) {
			switch (errCode) {
			case AUTH_FAILED:
			case PARAMETER_INVALID:
				errCode = VPN_SERVICE_CONNECT_CLOSED;
				break;
			case NETWORK_CONNECTION_ERROR:
				errCode = VPN_SERVICE_CONNECT_IOERROR;
			default:
				break;
			}
		}
		this.errorCode = errCode;
	}
	
	/**
	 * Returns the static cookie string shared by every caller.
	 */
	public String getCookie() {
		return cookies;
	}

	void setCookie(String cookie) {
		cookies = cookie;
	}

	/**
	 * Holds the user's password rules and change flag, which changePassword reads; it is null
	 * until setUserInfo is called.
	 */
	private UserInfo userInfo;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * 为了向下兼容
	 * 
	 * @param context
	 */
	public void startServiceByLocal(Context context, String ip,
			int port, String name, String password) {
		// Switches to the old API for the rest of the process, then runs authWithAccount and
		// ignores its return value.
		LogTool.Log(Log.INFO, TAG, "startServiceByLocal");
		flagOldApi = true;
		authWithAccount(context, ip, port, name, password);
	}
	
	public void kickUser(Context context){
		LogTool.Log(Log.INFO, TAG, "kickUser");
		// Also switches to the old API, then runs kickOutCurrentUser with the credentials stored
		// by the last login.
		flagOldApi = true;
		kickOutCurrentUser(context);
	}
}
