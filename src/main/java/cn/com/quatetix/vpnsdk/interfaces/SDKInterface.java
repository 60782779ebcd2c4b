/*
 * Gathers the SDK's numeric result codes, status values and string key names, and declares the
 * operations an implementing manager must provide. The codes fall into separate ranges:
 * native-call errors from 20001, SDK argument and state errors from 30000, VPN and related errors
 * from 100 to 131 plus 200, and cryptographic codes with 0x0A or 0x0B prefixes. The CERTINFO_NID
 * keys are written as 1000 to 1010 minus 900, so they equal 100 to 110 and share numbers with the
 * VPN statuses. A value's meaning therefore depends on which set the caller expects. Most
 * operations return void, so their outcome cannot come back as a return value.
 */
package cn.com.quatetix.vpnsdk.interfaces;

/**
 * Every field here is implicitly public, static and final with a constant initializer, so callers
 * compile the values into their own classes; changing a value means rebuilding those callers too.
 */
public interface SDKInterface {

	/**
	 * Zero means success here, and SDK_MANAGER_STATUS_SUCCESS, SDK_VPN_STATUS_SUCCESS and SEC_OK
	 * below are also zero, so a zero alone does not say which set produced it.
	 */
	int SDK_JNI_RET_SUCCESS = 0;

	/**
	 * Native-call error codes run one by one from 20001 to 20016 with no gaps. The next free
	 * number is 20017, which no constant in this interface uses.
	 */
	int SDK_JNI_RET_ERROR_INVALID_HANDLER = 20001;
	int SDK_JNI_RET_ERROR_CANNOT_FOUND_JAVA_CLASS = 20002;
	int SDK_JNI_RET_ERROR_DOWNLOAD_CERTIFICATE_FAILED = 20003;
	int SDK_JNI_RET_ERROR_CANNOT_GET_CERTIFICATE_NAME = 20004;
	int SDK_JNI_RET_ERROR_APPLY_CERTIFICATE_FAILED = 20005;
	int SDK_JNI_RET_ERROR_PIN_CODE_CHECK_ERROR = 20006;
	int SDK_JNI_RET_ERROR_BE_LOCKED = 20007;
	int SDK_JNI_RET_ERROR_GET_CERTIFICATE_FAILED = 20008;
	int SDK_JNI_RET_ERROR_CERTIFICATE_INVALID = 20009;
	int SDK_JNI_RET_ERROR_GET_DEPARTMENT_ERROR = 20010;
	int SDK_JNI_RET_ERROR_GET_SETTING_ERROR = 20011;
	int SDK_JNI_RET_ERROR_CHECK_PASSWORD_ERROR = 20012;
	int SDK_JNI_RET_ERROR_DEPARTMENTS_IS_EMPTY = 20013;
	int SDK_JNI_RET_ERROR_UNKNOWN_ERROR = 20014;
	int SDK_JNI_RET_ERROR_GET_EMAIL_IDENTIFY_CODE_ERROR = 20015;
	int SDK_JNI_RET_ERROR_LOGIN_FAILED_BECAUSE_NETWORK_REASON = 20016;

	/***********************
	 * sdk 返回值的定义
	 ***************************************/
	// 未初始化
	int SDK_ERROR_UNINIT = 30000;

	// 参数为空
	int SDK_ERROR_PARAM_IS_NULL = 30001;

	// 输入参数为空字符串
	int SDK_ERROR_PARAM_IS_EMPTY = 30002;

	// 输入参数无效
	int SDK_ERROR_PARAM_INVALID = 30003;

	// 输入的ip无效
	int SDK_ERROR_IP_INVALID = 30004;

	// 输入的端口无效
	int SDK_ERROR_PORT_INVALID = 30005;

	// 输入的email无效
	int SDK_ERROR_EMAIL_INVALID = 30006;

	// 输入的手机号码无效
	int SDK_ERROR_PHONE_INVALID = 30007;

	// 输入的验证码长度无效(长度小于6)
	int SDK_ERROR_INDENTIFICATE_CODE_LENGTH = 30008;

	// 输入的pin码长度无效(长度小于6或者大于32)
	int SDK_ERROR_PIN_CODE_LENGTH = 30009;

	// 输入的证书索引无效
	int SDK_ERROR_CERTIFICATE_INFO_INDEX = 30010;

	// 输入的证书index长度无效或者证书内容无效
	int SDK_ERROR_CERTIFICATE_LENGTH_TOO_LONG = 30011;

	// 申请邮箱过于频繁
	int SDK_ERROR_APPLY_EMAIL_TIME_TOO_SHORT = 30012;
	// 工作模式无效
	int SDK_ERROR_WORK_MODE_INVALID = 30013;
	// 操作input stream context 出错
	int SDK_ERROR_INPUT_CONTEXT_INVALID = 30014;
	// 输入的原始id无效
	int SDK_ERROR_INPUT_ORIID_INVALID = 30015;
	// changePinCode only support in phone shield mode
	int SDK_ERROR_CHANGE_PINCODE_ONLY_SUPPORT_IN_PHONE_SHIELD_MODE = 30016;

	// 创建文件失败
	int SDK_ERROR_CREATE_FILE_FAILED = 30017;

	// 初始化SDK失败
	int SDK_ERROR_INIT_FAILED = 30018;

	// 获取证书信息失败
	int SDK_ERROR_GET_CERTIFICATE_INFO_FAILED = 30019;

	// 获取策略文件失败
	int SDK_ERROR_GET_POLICY_FAILED = 30020;

	// 先申请证书
	int SDK_ERROR_APPLY_CERTIFICATE_FIRST = 30021;

	// 已经申请了证书
	int SDK_ERROR_HAS_ALREADY_APPLY_CERTIFICATE = 30022;

	// 手机盾模式不支持证书导入
	int SDK_ERROR_MOBILE_SHIELD_CANNOT_SUPPORT_LOAD_CERTIFICATE = 30023;

	// 未获取配置文件
	int SDK_ERROR_NOT_GET_SETTING_INFO = 30024;

	// HAS_ALREADY_LOGINED
	int SDK_ERROR_HAS_ALREADY_LOGINED = 30025;

	// HAS_ALREADY_LOGOUTED
	int SDK_ERROR_HAS_ALREADY_LOGOUTED = 30026;

	// SDK_ERROR_LOGIN_ERROR
	int SDK_ERROR_LOGIN_ERROR = 30027;

	/***************************** 登录方式的定义 *******************/
	int SDK_MANAGER_LOGIN_PASSWORD_TYPE = 1;
	/**
	 * Login types are 1, 2 and 3; none is 0, so a zero login type matches none of them.
	 */
	int SDK_MANAGER_LOGIN_PHONE_SHIELD_TYPE = 2;
	int SDK_MANAGER_LOGIN_SOFT_CERTIFICATE_TYPE = 3;
	
	
	/***************************** sdk执行过程中的状态定义 *******************/

	// 登录过程中的正常状态
	int SDK_MANAGER_RECVING_INFO = 2000;
	/**
	 * These two progress statuses, 2000 and 2001, use their own range, apart from every error code
	 * in this interface.
	 */
	int SDK_MANAGER_RECV_INFO_END = 2001;
	/**
	 * Both success statuses equal 0, the same value as SDK_JNI_RET_SUCCESS and SEC_OK.
	 */
	int SDK_MANAGER_STATUS_SUCCESS = 0;
	int SDK_VPN_STATUS_SUCCESS = 0;
	/**
	 * The 40000 to 40002 group puts a VPN policy error next to the logout results, so it is the
	 * name, not the range, that tells which flow a value belongs to.
	 */
	int SDK_VPN_SERVICE_LOGIN_ERROR_GET_POLICY_FAILED = 40000;
	/**
	 * Logout success is 40001, not 0, so a test for zero would not recognize a successful logout.
	 */
	int SDK_MANAGER_STATUS_LOGIN_OUT_SUCCESS = 40001;
	int SDK_MANAGER_STATUS_LOGIN_OUT_FAILED = 40002;
	/*****************************
	 * vpn执行过程中的状态定义
	 *******************/
	// 缺少参数
	int SDK_VPN_STATUS_ERROR_LACK_OF_PARAMETER = 100;
	// 不支持的算法
	int SDK_VPN_STATUS_ERROR_UNSUPPORT_ALGORITHM_ERROR = 101;
	// 非法的key
	int SDK_VPN_STATUS_ERROR_INVALID_KEY_ERROR = 102;
	// CA证书错误
	int SDK_VPN_STATUS_ERROR_CA_ERROR = 103;
	// CMP报文处理错误
	int SDK_VPN_STATUS_ERROR_CMP_ERROR = 104;
	// 证书编码错误
	int SDK_VPN_STATUS_ERROR_CERTIFICATE_ENCODE_ERROR = 105;
	// 证书解析错误
	int SDK_VPN_STATUS_ERROR_CERTIFICATE_PARSE_ERROR = 106;
	// 配置文件读取错误
	int SDK_VPN_STATUS_ERROR_PROPERTIE_READ_ERROR = 107;
	// 密钥对生成错误
	int SDK_VPN_STATUS_ERROR_KEYPAIR_ERROR = 108;
	// PCKS10 解析错误
	int SDK_VPN_STATUS_ERROR_PKCS10_PARSE_ERROR = 109;
	// 提供者错误
	int SDK_VPN_STATUS_ERROR_PROVIDER_ERROR = 110;
	// 请求PKCS10 错误
	int SDK_VPN_STATUS_ERROR_REQUEST_P10_ERROR = 111;
	// SQL错误
	int SDK_VPN_STATUS_ERROR_SQL_ERROR = 112;
	// 数据库连接失败
	int SDK_VPN_STATUS_ERROR_DB_CONNECT_ERROR = 113;
	// 邮箱验证失败
	int SDK_VPN_STATUS_ERROR_EMAIL_REFUSED_ERROR = 114;
	// 无效的验证码
	int SDK_VPN_STATUS_ERROR_INVALID_CODE_ERROR = 115;
	// 证书无法在指定时间内使用
	int SDK_VPN_STATUS_ERROR_CERT_NOT_ALLOWED_YET = 116;
	// 证书被拒绝
	int SDK_VPN_STATUS_ERROR_CERT_REFUSED = 117;
	// 发邮件错误
	int SDK_VPN_STATUS_ERROR_EMAIL_ERROR = 118;
	// license已经满了
	int SDK_VPN_STATUS_ERROR_LICENSE_FULL = 119;
	// tcp连接错误
	int SDK_VPN_STATUS_ERROR_TCP_ERROR = 120;
	// 申请证书失败
	int SDK_VPN_STATUS_ERROR_CERT_FAILED2ALLOW = 121;
	// 请求不存在
	int SDK_VPN_STATUS_ERROR_REQUEST_NOT_EXIST = 122;
	// SDK_VPN_STATUS_ERROR_RA_ERROR
	int SDK_VPN_STATUS_ERROR_RA_ERROR = 123;
	// SDK_VPN_STATUS_ERROR_SERVER_ERROR
	int SDK_VPN_STATUS_ERROR_SERVER_ERROR = 200;

	// RA初始化错误
	int RA_INIT_ERROR = 124;
	// 算法不支持
	int ALG_UNSUPPORT = 125;
	// 密码运算错误
	int CRYPTO_ERROR = 126;
	// 证书解析异常
	int CERT_PARSING_ERROR = 127;
	// 编码错误
	int ENCODE_ERROR = 128;
	// Bad key pair error
	int KEY_PUB_ERROR = 129;
	// 证书管理错误
	int CERT_MANAGE_ERROR = 130;
	// 邮箱业务错误
	int EMAIL_BUSYNESS = 131;

	/*****************************
	 * 密码服务器证书返回值定义
	 **********************************/
	int SEC_OK = 0x0;
	/**
	 * Cryptographic-service codes from SEC_FAIL to SEC_PIN_LEN_RANGE run one by one from
	 * 0x0A000001 to 0x0A000027, which is 1 to 39 in the low bits.
	 */
	int SEC_FAIL = 0x0A000001;
	int SEC_UNKNOWNERR = 0x0A000002;
	int SEC_NOTSUPPORTYETERR = 0x0A000003;
	int SEC_FILEERR = 0x0A000004;
	int SEC_INVALIDHANDLEERR = 0x0A000005;
	int SEC_INVALIDPARAMERR = 0x0A000006;
	int SEC_READFILEERR = 0x0A000007;
	int SEC_WRITEFILEERR = 0x0A000008;
	int SEC_NAMELENERR = 0x0A000009;
	/**
	 * The sequence is hexadecimal, so 0x0A00000A follows 0x0A000009, with a low part of 10.
	 */
	int SEC_KEYUSAGEERR = 0x0A00000A;
	int SEC_MODULUSLENERR = 0x0A00000B;
	int SEC_NOTINITIALIZEERR = 0x0A00000C;
	int SEC_OBJERR = 0x0A00000D;
	int SEC_MEMORYERR = 0x0A00000E;
	int SEC_TIMEOUTERR = 0x0A00000F;
	int SEC_INDATALENERR = 0x0A000010;
	int SEC_INDATAERR = 0x0A000011;
	int SEC_GENRANDERR = 0x0A000012;
	int SEC_HASHOBJERR = 0x0A000013;
	int SEC_HASHERR = 0x0A000014;
	int SEC_GENRSAKEYERR = 0x0A000015;
	int SEC_RSAMODULUSLENERR = 0x0A000016;
	int SEC_CSPIMPRTPUBKEYERR = 0x0A000017;
	int SEC_RSAENCERR = 0x0A000018;
	int SEC_RSADECERR = 0x0A000019;
	int SEC_HASHNOTEQUALERR = 0x0A00001A;
	int SEC_KEYNOTFOUNDERR = 0x0A00001B;
	int SEC_CERTNOTFOUNDERR = 0x0A00001C;
	int SEC_NOTEXPORTERR = 0x0A00001D;
	int SEC_DECRYPTPADERR = 0x0A00001E;
	int SEC_MACLENERR = 0x0A00001F;
	int SEC_BUFFER_TOO_SMALL = 0x0A000020;
	int SEC_KEYINFOTYPEERR = 0x0A000021;
	int SEC_EVENTERR = 0x0A000022;
	int SEC_DEVICE_REMOVED = 0x0A000023;
	/**
	 * The four PIN codes, 0x0A000024 to 0x0A000027, are consecutive. They are separate from
	 * SDK_JNI_RET_ERROR_PIN_CODE_CHECK_ERROR and SDK_JNI_RET_ERROR_BE_LOCKED in the 20000 range.
	 */
	int SEC_PIN_INCORRECT = 0x0A000024;
	int SEC_PIN_LOCKED = 0x0A000025;
	int SEC_PIN_INVALID = 0x0A000026;
	int SEC_PIN_LEN_RANGE = 0x0A000027;

	/**
	 * OR with SEC_OK, which is 0, leaves each value unchanged. SEC_USER_ALREADY_LOGGED_IN is
	 * therefore just 0x0A000028, and this block continues the sequence above up to 0x0A000032.
	 */
	int SEC_USER_ALREADY_LOGGED_IN = (SEC_OK | 0x0A000028);
	int SEC_USER_PIN_NOT_INITIALIZED = (SEC_OK | 0x0A000029);
	int SEC_USER_TYPE_INVALID = (SEC_OK | 0x0A00002A);
	int SEC_APPLICATION_NAME_INVALID = (SEC_OK | 0x0A00002B);
	int SEC_APPLICATION_EXISTS = (SEC_OK | 0x0A00002C);
	int SEC_USER_NOT_LOGGED_IN = (SEC_OK | 0x0A00002D);
	int SEC_APPLICATION_NOT_EXISTS = (SEC_OK | 0x0A00002E);
	int SEC_FILE_ALREADY_EXISTS = (SEC_OK | 0x0A00002F);
	int SEC_NO_ROOM = (SEC_OK | 0x0A000030);
	int SEC_FILE_NOT_EXIST = (SEC_OK | 0x0A000031);
	int SEC_REACH_MAX_CONTAINER_COUNT = (SEC_OK | 0x0A000032);

	/**
	 * This block uses the 0x0B prefix, and the OR with 0 again has no effect. Values run from
	 * 0x0B000050 to 0x0B000059, and the later ones start at 0x0B000060, so 0x0B00005A to
	 * 0x0B00005F are not assigned.
	 */
	int SEC_USER_NOT_VERFY_PIN = (SEC_OK | 0x0B000050);
	int SEC_NOT_SET_ADDR = (SEC_OK | 0x0B000051);
	int SEC_LOAD_ENGINE_ERROR = (SEC_OK | 0x0B000052);
	int SEC_UNKNOW_WORK_MODE = (SEC_OK | 0x0B000053);
	int SEC_NOT_MATCH_CERT_KEY = (SEC_OK | 0x0B000054);
	int SEC_KEY_TYPE_ERROR = (SEC_OK | 0x0B000055);
	int SEC_APPLIED_FOR_CERT = (SEC_OK | 0x0B000056);
	int SEC_CREATE_P10_ERROR = (SEC_OK | 0x0B000057);
	int SEC_NOT_YET_APPLIED_CERT = (SEC_OK | 0x0B000058);
	int SEC_NOT_SET_TUN_FD = (SEC_OK | 0x0B000059);
	/**
	 * These three are declared in descending order, 0x62, 0x61, 0x60; the order of declaration has
	 * no effect on the values.
	 */
	int SEC_FILE_CERT_PIN_ERROR = (SEC_OK | 0x0B000062);
	int SEC_CERT_ERROR = (SEC_OK | 0x0B000061);
	int SEC_CONNECT_GW_ERROR = (SEC_OK | 0x0B000060);
	/**
	 * 0x1010101 is 16843009 in decimal and carries neither the 0x0A nor the 0x0B prefix used by
	 * the other SEC codes.
	 */
	int SEC_MSSKF_SERVER_ERROR = 0x1010101;

	/***************************** 广播接收类型 *********************************/
	int MSG_TYPE_INIT = 1000;
	/**
	 * Message types continue from MSG_TYPE_INIT at 1000 and run to 1023 with no gaps, so a new
	 * type would take 1024.
	 */
	int MSG_TYPE_GET_IDENTIFICATE = 1001;
	int MSG_TYPE_GET_DEPARTMENTS = 1002;
	int MSG_TYPE_APPLY_CERTIFICATE = 1003;
	int MSG_TYPE_DOWNLOAD_CERTIFICATE = 1004;
	int MSG_TYPE_CHECK_CERTIFICATE_AND_PINCODE = 1005;
	int MSG_TYPE_CHECK_USER_NAME_AND_PASSWORD = 1006;
	int MSG_TYPE_GET_POLICY = 1007;
	int MSG_TYPE_LOAD_THIRD_CERTIFICATE = 1008;
	int MSG_TYPE_GET_ROUTE_INFO = 1009;
	int MSG_TYPE_GET_CERTIFICATE_INFO = 1010;
	int MSG_TYPE_CHANGE_PIN_CODE = 1011;
	int MSG_TYPE_SET_IP_PORT = 1012;
	int MSG_TYPE_SET_HANDLER = 1013;
	int MSG_TYPE_LOGIN_IN = 1014;
	int MSG_TYPE_LOGIN_OUT = 1015;
	int MSG_TYPE_SET_WORK_MODE = 1016;
	int MSG_TYPE_DESTROY = 1017;
	int MSG_TYPE_GET_SETTING_INFO = 1018;
	int MSG_TYPE_SET_USER_CERTIFICATE_INFO = 1019;
	int MSG_TYPE_GET_SIGN_CERTIFICATE_PRIVATE_KEY = 1020;
	int MSG_TYPE_GET_SIGN_CERTIFICATE = 1021;
	int MSG_TYPE_GET_ENCRYPT_PRIVATE_KEY = 1022;
	int MSG_TYPE_GET_ENCRYPT_CERTIFICATE = 1023;

	/*****************************
	 * pin code及username,password限制参数
	 **************************/
	int THIRD_CERTIFICATE_INPUT_MODE_SINGLE = 1;
	int THIRD_CERTIFICATE_INPUT_MODE_DOUBLE = 2;
	/**
	 * From here on, string constants name keys by their text. Two constants with equal text would
	 * name the same key, and every text in this interface is distinct.
	 */
	String SDK_WORK_MODE = "gateway_work_mode";

	String GATE_WAY_IP = "security_gateway_ip";
	String GATE_WAY_PORT = "security_gateway_port";

	String DOWNLOAD_CERTIFICATE_ID = "download_certificate_id";
	String CERTIFICATE_ID = "certificate_id";
	String CERTIFICATE_INDEX = "certificate_index";
	String CERTIFICATE_NAME = "certificate_name";
	String EMAIL_IDENTIFIED_CODE = "email_identified_code";
	String APP_FIRST_LOGIN = "app_first_login";
	String USER_EMAIL_ADDRESS = "user_email_addres";
	String USER_NAME = "user_name";
	String USER_PASSWORD = "user_password";
	String USER_PINCODE = "user_pin_code";
	String CURRENT_CERTIFICATE_MODE = "current_certificate_mode";
	/**
	 * Certificate source modes are 0, 1 and 3; no constant here has the value 2, so a mode of 2
	 * matches none of them.
	 */
	int APPLY_CERTIFICATE_FROM_MOBILE_SHIELD_MODE = 0;
	int APPLY_CERTIFICATE_FROM_SOFT_CERTIFICAE_MODE = 1;
	int APPLY_CERTIFICATE_FROM_THIRD_LOAD = 3;
	// 当前使用的软证书名称
	String CURRENT_SOFT_CERTIFICATE = "current_used_soft_certificate";
	// 当前使用的手机盾证书
	String CURRENT_PHONE_SHIELD_CERTIFICATE = "current_used_phone_shiled_certificate";

	int CERTIFICATE_BEFORE_CHECK_VALID_DAYS = 30;

	// 记住密码
	String SAVE_PASSWORD_DATE = "save_password_date";
	int REMEMBER_PASSWORD_DURATION_TIME = 15;

	// 判断是否第一次输入密码
	String USER_LOGIN_TYPE = "user_login_type";

	// 判断是否是登录或者是注销
	String REMEMBER_LOGIN_COMMAND_BEGIN_TIME = "remember_login_command_begin_time";
	// 密码输入间隔时间
	int INPUT_PASSWORD_INTERVALS_DAYS = 1;

	String B_SUCCESS_DOWNLOAD_CERTIFICATE = "b_success_download_certificate";
	String B_SUCCESS_APPLY_CERTIFICATE = "b_success_apply_certificate";
	String B_REMEMBER_PASSWORD = "b_remember_password";
	String B_REMEMBER_PINCODE = "b_remember_pin_code";
	String B_SUCCESS_LOGINED = "b_success_logined";

	// 是否加载签名证书成功
	String B_LOAD_SIGN_CERTIFICATE_SUCCEED = "b_load_sign_certificate_succeed";
	// 是否加载加密证书成功
	String B_LOAD_ENC_CERTIFICATE_SUCCEED = "b_load_enc_certificate_succeed";

	/******************************* 证书相关 ********************************************/
	String DEPARTMENTS = "departments";

	/**
	 * 1024 times 1024 gives 1,048,576, computed at compile time, which fits easily within int's
	 * maximum of 2,147,483,647.
	 */
	int _1M = 1024 * 1024;
	/** -------------- getIdentifyCode接口参数 --------------- **/

	// 证书类型未限制
	int CERT_TYPE_NO_KEYUSAGE = 0;
	// 证书类型为签名
	int CERT_TYPE_SIGNATURE = 1;
	// 证书类型为加密
	int CERT_TYPE_ENCIPHERMENT = 2;
	// 证书类型为签名+加密
	int CERT_TYPE_SIGNATURE_AND_ENCIPHERMENT = 3;

	/**
	 * The _TEMP key is a separate text from SIGN_CERTIFICATE_PRIVATE_KEY, so the two name
	 * different keys even though one name extends the other.
	 */
	String SIGN_CERTIFICATE_CONTENT = "sign_certificate_content";
	String ENCRYPT_CERTIFICATE_CONTENT = "encrypt_certificate_content";
	String ENCRYPT_CERTIFICATE_PRIVATE_KEY = "encrypt_certificate_private_key";
	String SIGN_CERTIFICATE_PRIVATE_KEY = "sign_certificate_private_key";
	String SIGN_CERTIFICATE_PRIVATE_KEY_TEMP = "sign_certificate_private_key_temp";

	/**
	 * certificate info key
	 */
	// version
	int CERTINFO_NID_VERSION = 1001 - 900;
	// serial number
	int CERTINFO_NID_SERIAL_NUMBER = 1002 - 900;
	// key type
	int CERTINFO_NID_KEY_TYPE = 1003 - 900;
	// signature algorithm
	int CERTINFO_NID_SIGNATURE_ALG_OID = 1004 - 900;
	// issuer common name
	int CERTINFO_NID_ISSUER_NAME = 1005 - 900;
	// subject common name
	int CERTINFO_NID_SUBJECT_NAME = 1006 - 900;
	// certificate common name
	int CERTINFO_NID_COMMON_NAME = 1000 - 900;
	// not valid before
	int CERTINFO_NID_NOT_BEFORE = 1007 - 900;
	// not valid after
	int CERTINFO_NID_NOT_AFTER = 1008 - 900;
	// public key
	int CERTINFO_NID_PUBLIC_KEY = 1009 - 900;
	// hash
	int CERTINFO_NID_HASH = 1010 - 900;

	/*
	 * The calls SDKManager implements.
	 */
	void sdkInit(android.content.Context context, String oriID);
	void setHandler(int handler);
	void getDepartmentInfos();
	void getIdentifyCode(String email);
	void checkPinCode(String pinCode);
	void checkPassword(String userName, String password);
	void changePinCode(String oldPin, String newPin);
	void getRouteInfo();
	void login();
	void loginOut();
	/**
	 * All five parameters are Strings in the order email, cn, dept, pin, code. Swapped arguments
	 * still compile, so callers must keep this order.
	 */
	void applyCertificate(String email, String cn, String dept, String pin, String code);
	void downloadCertificate(String pin);
	void getSettingInfo();
	void getCertificateInfo(int certificateType);
	/**
	 * The byte array and its length are separate parameters, and nothing in the signature ties len
	 * to info.length.
	 */
	void loadThirdCertificate(byte[] info, int len, String pin, int certFlage);
	boolean getBInited();
	cn.com.quatetix.vpnsdk.module.CertificateStore getCurCertificate();
	void setCurCertificate(cn.com.quatetix.vpnsdk.module.CertificateStore certificate);
	void setInputThirdCertMode(int mode);
	String encryptString(String clearData, String certID);
	String descryptString(String encryptData, String certID);
	/**
	 * Java passes int by value, so the int[] keylen is the only way here for a length to come back
	 * to the caller; a one-element array is enough.
	 */
	int MsskfGetSessionKey(byte[] SessionKey, int[] keylen);
	/**
	 * Input lengths are plain ints, while outLen is an int[] so that a length can come back the
	 * same way as keylen above.
	 */
	int MsskfEncrypt(byte[] cleardata, int cleardataLen, byte[] SessionKey, int keylen, byte[] encData, int[] outLen);
	/**
	 * Unlike MsskfEncrypt, this order puts both data arrays first and the session key last, with
	 * decDataLen a plain int and keylen an int[]. Several int and byte[] parameters sit side by
	 * side and a swap still compiles, so match this order exactly.
	 */
	int MsskfDecrypt(byte[] encData, int encDataLen, byte[] decData, int decDataLen, byte[] SessionKey, int[] keylen);
	boolean getBSuccessDownloadCertificate();
	void setBSuccessDownloadCertificate(boolean bSuccessDownloadCertificate);
	void setBLogined(boolean blogined);
	boolean getBLogined();
	String getSDKVersion();
	/**
	 * SDKStatusListener has one callback taking sdkType, errorCode, status and msg, with errorCode
	 * and status meant to be values from the constants above.
	 */
	void setStatusListener(SDKStatusListener listener);
	SDKStatusListener getStatusListener();
	void setBNetworkConnected(boolean connected);
	boolean getBNetworkConnected();
	void setServerInfo(String ip, int port);
	int getLoadCertificateMode();
	int getInputThirdCertMode();
	void sdkClearMsskfShieldData();
	void sdkDestroy();
}
