/*
 * Holds app-wide constants shared by the rest of the program: enums for transfer and audio/video
 * events, integer flags and activity request codes, message protocol markers and split patterns,
 * intent and preference keys, and many URL strings. Many URL entries are format templates whose %s
 * slots are filled in order, and many are relative paths with no host. Several fields are computed
 * from MyApp, Constant, Environment and string resources during class initialization. Whatever
 * those return when C is first loaded is kept for the life of the process.
 */
package cn.com.quarelor.ldbook.util;

import android.os.Environment;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.oa.tools.Constant;

import java.io.File;

/**
 * All members are static and read as C.NAME.
 */
public class C {
    
    /**
     * After INIT_VALUE the six values pair a send with a receive for file, video and audio, in
     * that order.
     */
    public static enum TRANSFERTYPE {
        /**
         * 初始值
         */
        INIT_VALUE,
        /**
         * 发送文件
         */
        DLG_SEND_FILE,
        /**
         * 接受文件
         */
        DLG_RECV_FILE,
        /**
         * 发送视频
         */
        DLG_SEND_VEDIO,
        /**
         * 接受视频
         */
        DLG_RECV_VEDIO,
        /**
         * 发送音频
         */
        DLG_SEND_AUDIO,
        /**
         * 接受音频
         */
        DLG_RECV_AUDIO
    }
    
    /**
     * Three audio values then three video values in matching order, so AUDIO_X and VIDEO_X line up
     * by position.
     */
    public static enum AVTYPE {
        AUDIO_RECVDATA,
        /**
         * 音频停止
         */
        AUDIO_STOP,
        /**
         * 接收到语音数据
         */
        AUDIO_RECV,
        /**
         * 接收到视频数据
         */
        VIDEO_RECVDATA,
        /**
         * 视频停止
         */
        VIDEO_STOP,
        /**
         * 接收到对方视频数据
         */
        VIDEO_RECV
    }
    
    /**
     * Media-kind flags: AUDIO is 1 and VIDEO is 0, so an int left at its default 0 reads as video.
     */
    public static final int AUDIO = 1;
    public static final int VIDEO = 0;
    
    /**
     * SIP direction codes; SIP_CALL shares the value 1 with AUDIO, so an int holding one of these
     * must not be compared against the media flags.
     */
    public static final int SIP_CALL = 1;
    public static final int SIP_TAKE = 2;
    
    /**
     * The field and the same-named method below return different literals, so C.BASE_VPN_URL and
     * C.BASE_VPN_URL() are not interchangeable.
     */
    public static final String BASE_VPN_URL = "203.0.113.4";

    public static String BASE_VPN_URL() {
        return "203.0.113.12";
    }
    
    public static final String BASE_VPN_URL_TZ = "203.0.113.5";
    /**
     * Host and port are separate strings; the port is text, so it must be parsed where a number is
     * needed.
     */
    public static final String VPN_HOST = "203.0.113.10";
    public static final String VPN_PORT = "4433";
    
    public static final String KEY_MODEL = "KEY_MODEL";
    /**
     * Read from MyApp once at class load. It must stay above UPDATE_URL, AD_ULR and the other
     * fields that append to it, because static initializers run in text order.
     */
    public static final String FILE_BASE_URL = MyApp.getInstance().getFileBaseUrl();
    public static final String ZWKJ_WEB= "http://www.vendor.example/";
    public static final String QUARELOR_MAIL = "http://mail.vendor.example";
    public static final String PRESENTATION_APK_URL = "http://app.vendor.example/apk/wordpad/2.0.2/app.apk";
    /**
     * Concatenated once from Constant values at class load; the two %s slots take the username
     * then the password, while service, loginUrl and submit are fixed in the query.
     */
    public static final String OA_LOGIN = Constant.getValue("SSO_URL") + "remoteLogin?username=%s&password=%s"
        + "&service=" + Constant.getValue("LOGIN_SERVICE") + "&loginUrl=" + Constant.getValue("LOGIN_URL") + "&submit=true";
    /**
     * Same username/password template as OA_LOGIN but on the loginIn path; the next three use the
     * TrueIDS base instead of SSO_URL.
     */
    public static final String OA_TRUEIDS = Constant.getValue("SSO_URL") + "loginIn?username=%s&password=%s";
    public static final String OA_TRUEIDS_LOGININ = Constant.getValue("TrueIDS") + "loginIn?username=%s&password=%s";
    public static final String OA_SSO_JJTX = Constant.getValue("TrueIDS") + "user/loginOn?username=%s&password=%s";
    /**
     * Three %s slots in order: login name, old password, new password.
     */
    public static final String OA_PWD = Constant.getValue("TrueIDS") + "user/modifyPwd?loginName=%s&oldPwd=%s&pwd=%s";

    /**
     * Resolved from MyApp at class load, like FILE_BASE_URL, and not refreshed afterwards.
     */
    public static final String NEW_BASE_URL = MyApp.getInstance().getFriendCircle();

    public static final String YJT_BASE_URL = "http://203.0.113.1:2888/tzyj/";
    public static final String YJT_WORKFLOW_BASE_URL = "http://203.0.113.3:9095/trueWorkFlow/";

    /**
     * Nine list endpoints, one per category; the trailing numbers are the array indexes.
     * DETAIL_URLS must keep the same order so index i picks the matching detail endpoint.
     */
    public static final String[] LIST_URLS = { "yjgljg_getYjjgLmy.do", // 应急管理机构  0
            "emergencyPerson_getPersonLmy.do", //应急响应人员 1
            "keyProtect_getKeyProtectionLmy.do", //重点保护目标 2
            "keyDanger_getKeyDangerLmy.do", //重点危险源 3
            "expertGroup_getExpertGroupLmy.do", //专家组 4
            "expert_getExpertLmy.do",//专家 5
            "rescueTeam_getRescueTeamLmy.do", //专业救援队伍 6
            "emergencySource_getEmergencySourceLmy.do",//应急资源  7
            "shelter_getShelterLmy.do" }; //避难场所 8

    /**
     * Parallel to LIST_URLS: nine entries in the same category order.
     */
    public static final String[] DETAIL_URLS = { "yjgljg_toViewYjgljg.do",//应急管理机构
            "emergencyPerson_toViewPerson.do",//应急响应人员
            "keyProtect_toViewProtection.do",//重点保护目标
            "keyDanger_toViewDanger.do",//重点危险源
            "expertGroup_toViewExpertGroup.do",//专家组
            "expert_toViewExpert.do",//专家
            "rescueTeam_toViewRescueTeam.do",//专业救援队伍
            "emergencySource_toViewEmergencySource.do",//应急资源
            "shelter_toViewShelter.do" };//避难场所

    /**
     * The single %s is the marker position; the two variants differ only in zoom (17 vs 14) and
     * image size (450*270 vs 360*195).
     */
    public static final String URL_MAP_STATIC_IMG = "http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=17&size=450*270";
    public static final String URL_MAP_STATIC_IMG_SMALL = "http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=14&size=360*195";

    /**
     * 当网络超时的时间设制
     */
    public static final int CONNECT_TIMEOUT = 5000;

    /**
     * 支持的消息类型
     */
    public static final String TYPE_FILE = "file";
    public static final String TYPE_IMG = "image";
    public static final String TYPE_SOUND = "sound";
    public static final String TYPE_STRING = "string";

    /**
     * TOFF_MSG's value is spelled TOOFF::, so matching must use the constant and not text built
     * from the field name.
     */
    public static final String ALLIF_MSG = "ALLIF::";// 在线状态码
    public static final String NEOFF = "NEOFF::";// 上线状态码
    public static final String TOFF_MSG = "TOOFF::";// 离线状态码
    public static final String VIDEO_FINISH = "video_finish";

    public static final String LOGIN_MSG = "LOGIN";// 登录消息
    /**
     * Differs from LOGIN_MSG only in letter case, so only a case-sensitive comparison tells the
     * two apart.
     */
    public static final String LOGOUT_FLAG = "Login";
    public static final String REFERSH_MSG = "im_refersh_msg";// 刷新消息
    /**
     * A literal separator, not a regex; its $ characters would act as anchors if passed unchanged
     * to String.split.
     */
    public static final String MESSAGE_SPLIT = "#!@$#";// 消息分隔符
    public static final String KEYWORD_REPLACE = "*";// 屏蔽关键词替换字符
    public static final String KEYWORD_UPDATE_TIME = "keyword_time";// 上次屏蔽关键字更新时间

    public static final String SEND_MSG = "im_send_msg";// 发送消息
    public static final String IM_ONLINE_MSG = "im_online_msg";// 上下线消息
    /**
     * 通话消息
     */
    public static final String IM_CALL_MSG = "trueim_call_msg";
    public static final String RECEIVE_MSG = "im_receive_msg";
    public static final String NOTICE_MSG = "im_notice_msg";
    public static final String VIDEO_MSG = "video_msg";
    public static final String CONNECT_CMD = "connect_cmd";
    public static final String CALL_TYPE = "call_type";
    public static final String CLIENT_TYPE = "client_type";
    /**
     * Also literal text: ^, * and $ are regex metacharacters, so splitting on it needs quoting.
     */
    public static final String MSG_SPLIT = "#^&*!$$#";
    /**
     * Already a regex: the escaped pipes match a literal ||, so it can go straight to
     * String.split.
     */
    public static final String TWO_SPLIT_LINE = "\\|\\|";
    public static final String NOTICE_TAG = "$^$";// 通知消息分隔符
    public static final String NOTICE_TAG_SPLITE = "\\u0024\\u005E\\u0024";

    public static final String MY_PWD = "PLACEHOLDER_KEY_";

    public static final String CMD = "cmd";
    public static final String CLIENT_ID = "client_id";

    public static final String MAC_ADDRESS = "mac_address";

    public static final String AUTHORITY_URL = "api/levelDetail?level=%s&vid=%s";

    public static final String LYGTX = "lyg";
    public static final String JJTX = "jjtx";
    public static final String XCZWXT = "xczwxt";
    public static final String TZTX = "tztx";
    public static final String CCZSJ = "syj_zwtx";
    public static final String TONGZTX = "tongztx";
    public static final String CDZWTX = "cdzwtx";
    public static final String ZFB = "zfb";
    public static final String ZWT = "zwt";
    public static final String GHJ = "ghj";
    public static final String GZTX = "gztx";
    public static final String GGTX = "ggtx";

    public static final String ZWTX = "zwtx";
    public static final String ELYG = "elyg";
    public static final String TZHLQ = "tzhlq";
    public static final String GCTX = "gctx";
    public static final String NTRSJ = "ntrsj";
    public static final String NTSW = "ntsw";
    public static final String NTCC = "ntcc";

    public static final String HTML_TZHLQ = "http://203.0.113.6/sso/images/tzhltx.png";
    
    /**
     * All three names hold the same string, so they address one shared preferences store and keys
     * written under any of them must not collide.
     */
    public static final String ICON_PREFERENCE = "LOGIN_PREFERENCE";
    public static final String LOGIN_PREFERENCE = "LOGIN_PREFERENCE";
    public static final String NAME_PREFERENCE = "LOGIN_PREFERENCE";

    public static final String CAN_CHANGE = "CAN_CHANGE";
    public static final String DEFAULT_CID = "1";

    public static final String TRAFFIC = "traffic";

    /**
     * The single %s is the userId.
     */
    public static final String APPLICATION_APP_URL = "https://203.0.113.1:3506/trueOA/mobileApp/mobileApp_getApps4Mobile.do?userId=%s";

    /**
     * Absolute because it starts with FILE_BASE_URL, unlike the bare api/ paths around it.
     */
    public static final String UPDATE_URL = FILE_BASE_URL + "static/update.xml";

    public static final String AD_ULR = FILE_BASE_URL + "api/adlist";

    /**
     * Relative paths like this carry no host and only form a full URL once joined to a base.
     */
    public static final String AVATAR_URL = "api/savephoto";
    public static final String REQUEST_FILE_URL = "postdata/%s";
    public static final String PersonRequest = "api/findims?vid=%s";

    public static final String REQUEST_DOWNLOG_URL = "files_download?fid=%s&userid=%s";
    public static final String REQUEST_DELETE_URL = "deletefile?fid=%s";// 删除云盘文件

    public static final String REPORT_EXCEPTION_URL = FILE_BASE_URL + "api/reportException";
    /**
     * Five %s slots in order: vid, cid, version, username, password.
     */
    public static final String PersonsRequest = "api/userlist?vid=%s&cid=%s&version=%s&username=%s&password=%s";

    /**
     * Two slots: meetingId then cid.
     */
    public static final String MEETING_USERS_URL = FILE_BASE_URL + "api/meetingusers?meetingId=%s&cid=%s";
    public static final String MEETING_DELETE_URL = FILE_BASE_URL + "api/delmeeting?meetingId=%s";

    public static final String FIRST_LIST_URL = "yakxx_getYjyaLmy.do";

    /**
     * Shared prefix of REQUEST_FILE_URL and the POST_* upload templates.
     */
    public static final String NEED_REPLACE_URL = "postdata";

    /**
     * The code value is appended straight after code=, with no %s slot; DB_NUMURL and YB_NUMURL
     * take mobileNum the same way.
     */
    public static final String CHECKING_URL = "http://203.0.113.2:10006/api/customer/info?code=";

    public static final String CHECK_URL = FILE_BASE_URL + "api/twlogin";
    public static final String NEW_LOGIN_URL = "api/userNewLogin?username=%s&password=%s&cid=%s";
    public static final String LOGIN_URL = "api/userlogin?username=%s&password=%s&cid=%s";
    public static final String VERSION_UPDATE_URL = "api/contactslist?uid=%s&vid=%s&level=%s";

    public static final String CONTACT_DEPART = "api/depart?vid=%s";

    public static final String CONTACT_DEPART_URL = "api/contact_depart?vid=%s&level=%s";
    public static final String CHANGE_PASS_URL = "api/editpswd";

    public static final String POST_IMG_URL = "postdata?type=%s";

    /**
     * Identical to POST_FILE_URL; both take type then other.
     */
    public static final String POST_RECORD_URL = "postdata?type=%s&other=%s";

    public static final String POST_FILE_URL = "postdata?type=%s&other=%s";
    public static final String POST_GROUP_FILE_NEW_URL = "uploadGroup";

    public static final String GROUP_FILE_URL = "file/files?groupid=%s&time=%s";
    public static final String FILE_REMOVE_URL = "file/file_remove?filepath=%s";

    /**
     * vid is fixed to 1 inside the string, so this one is not formatted.
     */
    public static final String DESERTJOB_URL = "api/resigning_list?vid=1";

    public static final String YEAR_DATA_URL = "http://data.customer.example/chart_toGetDq.do?dataType=0&tdsourcetag=s_pctim_aiomsg";
    public static final String PROGRESS_DATA_URL = "http://data.customer.example/chart_toGetDq.do?dataType=1&tdsourcetag=s_pctim_aiomsg";
    public static final String PROJECT_CONTENT = "http://203.0.113.9:8080/bpManage/xmgl_getAppList.do?empid={09A26CCC-0000-0000-5A43-A5A000000005}";
    public static final String XM_TJFX = "http://203.0.113.9:8080/bpManage/tjfx_appTjfx.do?empid={09A26CCC-0000-0000-5A43-A5A000000005}";

    public static final String YB_NUMURL = "http://203.0.113.3:9095/trueWorkFlow/mobile_getAllFileCount.do?mobileNum=";

    public static final String DB_NUMURL = "http://203.0.113.3:9095/trueWorkFlow/mobile_getMobileCount.do?type=0&mobileNum=";
    public static final String LOGIN_YK_URL = "api/temp_user?method=apply&mac=%s";
    public static final String YK_VERIFICSTION_URL = "api/temp_user?method=check&uuid=%s&mac=%s";

    public static final String TMP_USERS_REGISTER_URL = FILE_BASE_URL + "api/tmp_user";
    public static final String TMP_USERS_REMOVE = FILE_BASE_URL + "api/remove_tmpuser?userid=%s";
    /**
     * Absolute base ending in api/; CHANGE_NAME appends to it, so this must stay declared above
     * it.
     */
    public static final String MY_BASE_URL = MyApp.getInstance().getHttpBaseUrl() + "api/";

    public static final String KEYWORD_URL = "api/keyword?vid=%s&utime=%s";

    /**
     * 30 * 1000 = 30000, computed as int then widened to long.
     */
    public static final long HEART_BEAT = 30 * 1000;
    public static final String REPEAT_ACTION = "cn.com.quarelor.ldbook.update.alarm";
    public static final String RECEIVER_CALL = "android.SIP.INCOMING_CALL";
    public static final String NOTIFY_IMG = "notify_img";
    public static final int NOTIFICATION = 1001;

    public static final String XC_VIDEO = "http://203.0.113.2:10001/static/true.mp4";
    public static final String NJ_NJENVIRONMENTAL = "http://203.0.113.7:8989/njhbindex/";
    public static final String NJ_TRAFFIC = "http://203.0.113.7:8989/njjtindex/static/";

    public static final String CHANGE_NAME = MY_BASE_URL + "change_name";
    public static final String XIASHU_USERID = "XIASHU_USERID";
    public static final String LINDAO_USERID = "LINDAO_USERID";

    /**
     * Page sizes: 15 in general and 10 for the NTRSJ variant.
     */
    public static final int SYSTEM_PAGE_TOTAL = 15;
    public static final int SYSTEM_PAGE_TOTAL_NTRSJ = 10;

    /**
     * The only non-final field: mutable state shared by every user of C, starting at 0 until
     * something assigns it.
     */
    public static int CONTACT_VERSION_OPERATE_TYPE;

    public static final String CONTACT_DEPART_URL_4 = "dept/getDeptAndEmpInfos";
    /**
     * Three slots in order: vid, page, size.
     */
    public static final String EMP_URL_4 = "api/emps?vid=%s&page=%s&size=%s";

    public static final String VERSION_URL = "dept/getVersionInfo";

    public static final String NOTICE_List_SH_XUAN = "http://203.0.113.8:9687/trueNoticeManager/notice_getMobileNoticeList.do?userId=";
    public static final String NOTICE_UNREAD_SH_XUAN = "http://203.0.113.8:9687/trueNoticeManager/notice_getUnreadNotice.do?userId=";
    public static final String NOTICE_DUTY_SH_XUAN = "http://192.168.5.33:8080/trueNoticeManager/duty_getTitle.do?userId=";
    public static final String NOTICE_DOTYDETAIL_SHXUAN = "http://192.168.5.33:8080/trueNoticeManager/duty_getDutyListForApp.do?userId=%s&year=%s&month=%s";

    public static final String CHECK_URL_SH_XUAN = FILE_BASE_URL + "api/idCheck";

    /**
     * Four slots: id, sim, mac, username; the login template below adds password and cid.
     */
    public static final String REGISTER_URL_SH_XUAN = "api/idRegister?id=%s&sim=%s&mac=%s&username=%s";

    public static final String LOGIN_URL_SH_XUAN = "api/idLogin?id=%s&sim=%s&mac=%s&username=%s&password=%s&cid=%s";

    /**
     * Request codes: every value from 3021 to 3045 here, plus 3099, appears once, so any two can
     * be told apart when they reach the same result handler.
     */
    public static final int CREATE_MEETTING_EMPLOYEE = 3036;
    public static final int CREATE_MEETTING_CONTACT = 3037;

    public static final int FILE_UPLOAD_MEETING = 3038;

    public static final int CHOOSE_PIDS = 3039;

    public static final int CREATE_MEETING = 3041;

    /**
     * 3040 sits between CHOOSE_PIDS (3039) and CREATE_MEETING (3041), so a new code must be
     * checked against the whole set, not just the highest one.
     */
    public static final int PHOTO_MULTIPICKED_WITH_DATA = 3040;
    public static final int CHOOSE_AT_PERSONS = 3042;
    public static final int CHOOSE_DELETE_ITEMS = 3043;

    public static final int RECVTODO_LIST = 3045;

    public static final String MEETING_DOWNLOAD_URL = FILE_BASE_URL + "static/meeting_index.html";

    public static final String NT_TRUEWORKFLOW = "http://203.0.113.3:1683/trueWorkFlow/products/showdemo/home.html";
    public static final String NT_CHILDLIB = "http://www.ntclib.org.cn/setsg/index.htm";
    public static final String PANORAMA_URL = "http://720yun.com/t/e1123q88muf?pano_id=934586";
    public static final String SUPERVISOR_LOGIN = "http://203.0.113.11:2904/ERSunshine/mobile_registerLogin.do?loginName=%s&password=%s";

    public static final int CAMERA_WITH_DATA = 3023;
    public static final int PHOTO_DRAW = 3024;
    public static final int IMAGE_CROP = 3026;
    public static final int FILE_UPLOAD_DATA = 3025;
    public static final int PHOTO_PICKED_WITH_DATA = 3021;
    public static final int PHOTO_ONEPICKED_WITH_DATA = 3099;
    public static final int TO_LOGIN = 3032;
    public static final int REFERSH_CURRENT_MSG = 3034;

    public static final int CREATE_CHANNEL = 3028;
    public static final int PASSWORD_EDIT = 3027;
    public static final int TO_CONTACT = 3033;
    /**
     * 录像请求码
     */
    public static final int RECORD_VIDEO = 3035;
    /**
     * A second recording code, 3044, kept separate so two recording flows can be told apart.
     */
    public static final int RECORD_VIDEO2 = 3044;
    public static final int CHANNEL_MUMBER = 3030;

    public static final int CHANNEL_PAGE_TOTAL = 15;
    /**
     * PAGE_ROWS and PAGE_TOTAL both equal 8.
     */
    public static final int PAGE_ROWS = 8;
    public static final int PAGE_TOTAL = 8;
    
    public static final String ATTACHMENTS_FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tzyjt" + File.separator + "todoAttachments";
    
    /**
     * 朋友圈合图url  
     */
    public static final String head9Image = "trueMoments/moments/mergeImg?imgPath=%s&targetFile=%s&imgSize=%s";
    /**
     * Localized label read from resources at class load, so it keeps the language in effect then;
     * the appended (%s) is filled later by String.format.
     */
    public static final String FROM_DEPART = MyApp.getContext().getResources().getString(R.string.from_zzjg) + "(%s)";
    public static final String FROM_CONTACTS =  MyApp.getContext().getResources().getString(R.string.from_contact) + "(%s)";
}
