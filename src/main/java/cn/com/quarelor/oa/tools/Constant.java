/*
 * Resolves server endpoints, URL templates and feature switches from one IConfig store that wraps
 * the application object. Most string getters read a base address from that store on each call and
 * append a fixed path, and many results keep %s placeholders for String.format. Int getters pass a
 * fallback value to the store. The static fields are set in source order when the class first
 * loads, and MyOAApp.getInstance() must already return an instance by then. Fields built from
 * stored values keep the values read at that moment, while the getter methods read the store again
 * on every call.
 */
package cn.com.quarelor.oa.tools;

import android.content.res.Configuration;
import android.text.TextUtils;

import cn.com.quarelor.oa.activity.MyOAApp;

public class Constant {
    public static final boolean DEBUG = false;

    public static int SOCKET_SPACE_TIME = 20000;
    /**
     * Must stay above PASSWORD_URL and REQUEST_OA_ID, because static fields initialize in textual
     * order and those fields call getValue, which would use a still-null myConfig if this line
     * came later. It is the only store that getValue and putValue use.
     */
    private static IConfig myConfig = new ConfigProperties(MyOAApp.getInstance().getAPP());
    /**
     * Set once at class load, so a later putValue on this key does not change it. The four %s
     * take, in order, login name, old password, new password and repeated new password.
     */
    public static final String PASSWORD_URL = getValue("TRUEIDS")
            + "user/modifyPwd?loginName=%s&oldPwd=%s&pwd=%s&rePwd=%s";

    public static final String TRUE_IDS() {
        return getValue("TrueIDS");
    }

    public static final String TCP_IP() {
        return getValue("CUSTOMIZEDTCPIP");
    }

    /**
     * Passes 0 as the fallback argument to the int lookup instead of reading a string.
     */
    public static final int TCP_POST() {
        return getValue("TCP_POST", 0);
    }

    public static final String WEB_URL() {
        return getValue("WEB_URL");
    }

    public static final String CUSTOMIZEDUPDATE() {
        return getValue("CUSTOMIZEDUPDATE");
    }

    public static final String FILEBASEURL() {
        return getValue("FILEBASEURL");
    }

    public static final String FRIENDSCIRCLE() {
        return getValue("FRIENDSCIRCLE");
    }

    public static final String QDADDRESS() {
        return getValue("QD_ADDRESS");
    }

    public static final String IP() {
        return getValue("IP");
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so an unset RM selects the second branch.
     * With RM holding base B, service becomes B followed by oa_mobileLogin.do and loginUrl becomes
     * B followed by oa_mobileLoginFailed.do. Otherwise both values are built on FUNCTION_URL()
     * with the settings_ paths. In both branches the two %s are username then password.
     */
    public static final String SSO_URL() {
        String RM = getValue("RM");
        if (!TextUtils.isEmpty(RM)) {
            return getValue("SSO_URL")
                    + "remoteLogin?username=%s&password=%s&service=" + RM
                    + "oa_mobileLogin.do&loginUrl=" + RM
                    + "oa_mobileLoginFailed.do&submit=true";
        } else {
            return getValue("SSO_URL")
                    + "remoteLogin?username=%s&password=%s&service="
                    + FUNCTION_URL() + "settings_mobileLogin.do&loginUrl="
                    + FUNCTION_URL() + "settings_mobileLoginFailed.do&submit=true";
        }
    }

    /**
     * Returns a fixed empty string and does not read the store, unlike SOCKET_URL.
     */
    public static final String SOCKET_IP() {
        return "";
    }

    public static final String FUNCTION_URL() {
        return getValue("FUNCTIONS");
    }

    public static final String ERSUNSHINE_URL() {
        return getValue("ERSUNSHINE");
    }

    /**
     * Holds whatever SET_WORKFLOW_URL last stored and starts as "", so WORKFLOW_URL uses the
     * WORKFLOW key until that setter runs.
     */
    private static String workFlowType = "";

    public static final String WORKFLOW_URL() {
        // Only the exact lowercase string "true" selects the platform key. "TRUE", "" or null fall
        // through to WORKFLOW, and calling equals on the literal keeps a null from throwing.
        if ("true".equals(workFlowType)) {
            return getValue("LINK_PLATFORM_WORKFLOW_URL");
        } else {
            return getValue("WORKFLOW");
        }
    }

    public static final String LOG_UPLOAD_URL() {
        return getValue("LOG_UPLOAD");
    }

    /**
     * Changes the base that WORKFLOW_URL, PUSH_ADD and PUSH_DEL return from their next call
     * onward.
     */
    public static void SET_WORKFLOW_URL(String workflowtype) {

        workFlowType = workflowtype;
    }

    public static int SOCKET_PORT() {
        return 0;
    }

    public static String ICON_URL() {

        return getValue("RM") + "bz_getPic.do";
    }

    public static String FEEDBACK_RUL() {

        return FUNCTION_URL() + "employeeRight_addFeedBack.do";
    }

    public static boolean PAD_FLAG() {
        boolean flag = false;
        try {
            Configuration cfg = MyOAApp.getInstance().getAPP().getResources()
                    .getConfiguration();
            // Masking keeps only the screen-size bits, and the size constants ascend, so large and
            // xlarge layouts give true while small and normal give false.
            flag = (cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        } catch (Exception e) {
            // treat as phone when the configuration can't be read
        }
        return flag;
    }

    public static final String UPDATE_URL() {
        // Evaluated on every call, so the chosen key follows the current configuration. A large
        // layout reads APP_PAD_VERSION and any other layout reads APP_VERSION.
        if (PAD_FLAG()) {
            return getValue("APP_PAD_VERSION");
        } else {
            return getValue("APP_VERSION");
        }
    }


    public static final String THEME_URL() {

        return FUNCTION_URL() + "settings_theme.do";
    }

    public static final String AVATER_URL() {

        // PORTAL_URL() returns "", so the result is only the relative path with one %s for the
        // user id.
        return PORTAL_URL() + "portalInterface_getEmpImageInfoForMobile.do?userId=%s";
    }

    public static String ATTACHMENT_SERVER_D() {
        return FUNCTION_URL() + "mobileTrue_messageTrueSubmit_App.do";
    }

    public static String DOWNLOAD_DATA_URL_D() {
        return FUNCTION_URL() + "mobileTrue_messageTrueShow_App.do";
    }

    public static int CHOOSE_FILE() {
        return getValue("CHOOSE_FILE", 0);
    }


    /**
     * Relative templates with no base prepended. This one carries its own '?' before %s, while
     * HTML_FILE_URL does not, so whatever fills that %s must include any separator itself.
     */
    public static final String HTML_VERSION_URL = "version/version_info.do?%s";
    public static final String HTML_FILE_URL = "version/html_file.do%s";

    public static final String UPLOAD_USER_LOG_URL() {

        return FUNCTION_URL() + "mobileLog/log_addLoginLog.do";
    }

    public static final String PUSH_ADD() {
        // The result depends on SET_WORKFLOW_URL having run before this call.
        return WORKFLOW_URL() + "push_addPush.do";
    }

    public static final String PUSH_DEL() {
        return WORKFLOW_URL() + "push_delPush.do";
    }

    public static String MAIN_UNREAD() {

        return FUNCTION_URL() + "settings/settings_getUnreadCount4pad1.do?userId=%s";
    }

    public static String GG_NOTICES_UNREAD() {

        // Only userId is left as %s, and the id parameter is fixed in the string.
        return FUNCTION_URL() + "oldData_getCountNum.do?id=78B2C0C18B5B480D9044659928FAD128" +
                "&userId=%s";
    }

    public static String GG_MAIL_UNREAD() {
        return FUNCTION_URL() + "oldData_getCountNum.do?id=98B2C0C18B5B480D9044659928FAD128" +
                "&userId=%s";
    }

    public static final String DEPART_USER_URL() {

        return FUNCTION_URL() + "manage/mobile_toLoginForApp.do";

    }

    public static final String MAIN_COLUMN() {

        return FUNCTION_URL() + "settings_column1.do?userId=%s";

    }

    public static final String SCHE_DULE_COLUMN() {

        return FUNCTION_URL() + "settings_mobileWorkplanAndJB.do";

    }

    public static final String MAIN_updateCloumnOpen() {

        // The three %s are filled in order: userid, ids, type.
        return FUNCTION_URL() + "settings_updateCloumnOpen.do?userid=%s&ids=%s&type=%s";

    }

    public static final String MAIN_ugetIdsByUserid() {

        return FUNCTION_URL() + "settings_getIdsByUserid.do?userid=%s";

    }

    public static final String MAIN_COLUMN_PAD() {

        return FUNCTION_URL() + "settings_column.do?userId=%s";

    }

    public static final String BEGIN_COLUMN() {

        return FUNCTION_URL() + "portalInterface_getModuleJsonForMobile.do?isadd=1&type=1&userId=%s";

    }


    public static String CAR_STATE_URL() {

        // Ends in "userId=" with no placeholder, so callers append the id directly instead of
        // formatting.
        return FUNCTION_URL() + "carmanage_toCarStateMob.do?userId=";

    }

    ;

    public static String MEETING_ROOM_STATE_URL() {

        return FUNCTION_URL() + "meeting_toMeetingRoomStateMob.do";

    }

    ;

    public static final String PERSON_CHECK_URL() {

        return FUNCTION_URL() + "eattence_getButtonState.do?userId=%s";

    }

    ;

    public static final String PERSON_GO_CHECK_URL() {

        return FUNCTION_URL() + "eattence_personCheckCard.do?userId=%s&state=%s";

    }

    public static String PORTAL_URL() {
        return "";

    }

    public static final String SERVER_MAC_URL() {

        return FUNCTION_URL() + "setup_getServerMac4Mobile.do";

    }

    ;

    public static final String SOCK_ORIGIN() {
        return getValue("SOCKET_SYNC");
    }

    /**
     * mail
     */
    public static final String MAIL_BASE_URL() {
        return getValue("MAIL_URL");
    }

    public static final String APP() {
        return getValue("APP_NAME");
    }

    public static final int TEXT_SIZE() {
        return getValue("TEXT_SIZE", 21);
    }

    public static final int TEXT_DATE() {
        return getValue("TEXT_DATE", 0);
    }

    /**
     * favorite
     */
    public static final int FAV_FALG() {
        return getValue("FAV_FALG", 1);
    }

    public static final int SIGN_NEXT_LINE() {
        return getValue("SIGN_NEXT_LINE", 0);

    }

    public static final int PROCESSES_SHOW() {
        return getValue("PROCESSES_SHOW", 0);

    }

    public static final int INPUT_TYPE_TRUE() {
        return getValue("INPUT_TYPE_TRUE", 0);
    }

    public static final int TYPE_FACE() {
        return getValue("TYPE_FACE", 0);
    }

    /**
     * socket
     */
    public static final String SOCKET_URL() {
        return getValue("SOCKET_URL");
    }

    public static String LOGIN_OA() {
        // Two %s, username then password, appended to the TRUE_IDS() base. LOGIN_OA_TEST below
        // takes only the username.
        return TRUE_IDS()
                + "user/loginOn?username=%s&password=%s";
    }

    public static String LOGIN_OA_TEST() {
        return TRUE_IDS()
                + "user/loginOn?username=%s";
    }

    public static final String SPEAK_URL() {
        return FUNCTION_URL()
                + "speakPermission_addSpeakSign.do";
    }

    public static boolean LOG() {
        return false;
    }

    public static int SCHDULE_TYPE_POST() {
        return getValue("SCHEDULE_TYPE_POST", 0);
    }

    public static int FILE_NUM() {
        return getValue("FILE_NUM", 0);
    }

    /**
     * The fallback here is 1, as for FAV_FALG, DRAW_CUT, APP_BADGER and CLOUD_SHARE. Most other
     * switches fall back to 0.
     */
    public static int DRAW_ATTACH() {
        return getValue("DRAW_ATTACH", 1);
    }

    public static int SMS_REMIND() {
        return getValue("SMS_REMIND", 0);
    }

    public static int DRAW_CUT() {
        return getValue("DRAW_CUT", 1);
    }

    public static int ITEM_ICON() {
        return getValue("ITEM_ICON", 0);
    }

    ;

    public static boolean PUSH() {
        // True only when the stored value is exactly 1, so 0, 2 or an unset key with the 0
        // fallback all give false.
        return getValue("PUSH", 0) == 1;
    }

    ;

    public static int BACK_MODEL() {
        return getValue("BACK_MODEL", 0);
    }

    ;

    public static int TEMP_SAVE() {
        return getValue("TEMP_SAVE", 0);
    }

    ;

    public static int DURATION_LOG() {
        return getValue("DURATION_LOG", 0);
    }

    ;

    public static int HANDLE_FORWARD() {
        return getValue("HANDLE_FORWARD", 0);
    }

    ;

    /**
     * Every string getter in the class ends here, so each call reads the shared store again.
     */
    public static String getValue(String key) {
        return myConfig.getByKey(key);
    }

    /**
     * Affects the getter methods on their next call. PASSWORD_URL and REQUEST_OA_ID were fixed at
     * class load and keep their earlier values.
     */
    public static void putValue(String key, String keyv) {
        myConfig.putByKey(key, keyv);
    }


    /**
     * fault is the value handed to the store as the fallback for this key.
     */
    public static int getValue(String key, int fault) {
        return myConfig.getByKey(key, fault);
    }

    public static int APP_BADGER() {
        return Constant.getValue("APP_BADGER", 1);
    }

    public static int CLOUD_SHARE() {
        return Constant.getValue("CLOUD_SHARE", 1);
    }

    public static int LAUNCHER() {
        return Constant.getValue("LAUNCHER", 0);
    }

    ;

    public static int THEME_COLOR() {
        return getValue("THEME_COLOR", 0);
    }

    ;

    public static int PASSWORD() {
        return getValue("PASSWORD_EDIT", 0);
    }

    ;

    public static final int MEDIA() {
        return getValue("MEDIA_SUPPORT", 0);
    }

    /**
     * PAGE_SIZE and PAGE_TOTAL are separate values, 10 and 15. The request codes below are all
     * distinct, so a switch over them has no clashing cases.
     */
    public static final int PAGE_SIZE = 10;
    public static final int PAGE_TOTAL = 15;
    public static final int PHOTO_PICKED_WITH_DATA = 3021;
    public static final int CAMERA_WITH_DATA = 3023;
    public static final int FILE_UPLOAD_DATA = 3025;
    public static final int CREATE_MEETTING_EMPLOYEE = 3036;
    public static final int FILE_UPLOAD_MEETING = 3038;
    public static final int IMAGE_CROP = 3022;


    public static final String ACTION_ALARM = "cn.com.quarelor.oa.alarm";
    /**
     * Built once at class load from IP(), then a fixed port and path are appended, so the stored
     * IP value must end without a port or a trailing slash. The single %s takes a mobile number.
     */
    public static final String REQUEST_OA_ID = IP()
            + ":4681/ts/employee_getEmployeeByEmployeeMobile.do?EmployeeMobile=%s";
    public static final String SHARE_PER = "share_per";
    public static final String LOGOUT_FLAG = "login_flag";
    public static final String TIME_KEY = "time_key";
    public static final String OA_PREFERENCE = "oa_preference";

    public static final int MODE_TODO = 4;

    public static final String KEY_REMOTEVALUE = "key_remotevalue";
    public static final String LOGIN_ACTION = "login_action";
    public static final String REFRESH_LISTVIEW = "cn.com.quarelor.pro.ui.REFRESH_LISTVIEW";
    public static final String REFRESH_RECVTODO_LISTVIEW = "cn.com.quarelor.pro.ui.RECVTODO_LISTVIEW";
    public static final String QUIT_ACTION = "cn.com.quarelor.pro.ui.quit_action";

    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String MODE = "mode";
    public static final String TITLE = "title";
    public static final String PUSH_ACTION = "cn.com.quarelor.oa.tools.push_action";
    public static final String ALLDATA = "all_data";

    public static final String REFRESH_CONVERSATION = "cn.com.quarelor.chat.conversation";
    public static final String CLIENT_ID = "client_ID";
    /**
     * Written as a regular expression for String.split. '|' means alternation in a regex, so each
     * bar is escaped and the pattern matches a literal "||".
     */
    public static final String TWO_SPLIT_LINE = "\\|\\|";
    public static final String RECEIVE_MSG = "im_receive_msg";
    public static final String MEETING_FLAG = "meeting";
}
