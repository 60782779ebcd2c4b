/*
 * Holds the app's menu model and builds the addresses of its server calls. init takes a JSON
 * object and reads its columns array into the main, common and project menu lists and a
 * pid-to-link map, then reads its tags array into the sub-task list. initBeginColumn and
 * initBeginColumn1 can later replace the common list from other arrays. The getters hand out these
 * same list objects, so callers see every later clear and refill. The remaining methods append a
 * fixed path to a base read from Constant at call time, and many return String.format templates
 * whose %s slots the caller fills in order.
 */
package cn.com.quarelor.oa.tools;

import android.text.TextUtils;

import cn.com.quarelor.oa.models.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtil {

    /**
     * Menu codes are plain ints, so two names with the same value count as the same code wherever
     * they are compared.
     */
    public static final int JDGL_CONSTANT = 23;// 督办工作
    public static final int QJSQ_CONSTANT = 14;// 请假申请
    public static final int RCGL_CONSTANT = 6;// 日程提醒
    public static final int GPSKQ_CONSTANT = 11;// GPS考勤
    public static final int QJGL_CONSTANT = 21;// 请假管理
    public static final int YCC_CONSTANT = 8;// 用车申请
    public static final int HYGL_CONSTANT = 9;// 车辆管理
    public static final int PSFK_CONSTANT = 10;
    public static final int BEGIN_CONSTANT = 0; // 我的事务
    public static final int BGYP_CONSTANT = 25;// 会议安排
    public static final int BGYP_CONSTANT_JSJ = 89;// 会议安排
    public static final int RWJB_CONSTANT = 26;// 下属任务
    public static final int WORKPLAN_CONSTANT = 13;// 工作纪律
    public static final int SXHB_CONSTANT = 28; // 手写会办
    public static final int YGCC_CONSTANT = 87;// 员工出差

    public static final int LDDJ_CONSTANT = 86;// 领导日程批示

    public static final int SXFQ_CONSTANT = 40; // 收文分拣
    public static final int TXL_CONSTANT = 7;// 通讯录
    public static final int DZJC_CONSTANT = 30;// 单证交接
    public static final int NBYJ_CONSTANT = 3; // 内部邮件
    public static final int ZDGZ_CONSTANT = 17;// 重点关注
    public static final int FZJC = 35;// 发文登记
    public static final int GLOBAL_SCHEDULE = 55;// 全局执行情况
    public static final int FQGL_ST = 666; // 发起的事务
    public static final int RWLR = 90;// 任务录入
    public static final int RWGL_MENU = 46; // 任务管理
    public static final int HYYW_CONSTANT = 41;// 会议议题
    public static final int ZBAP_RC = 1010;// 中标安排日程
    public static final int GZAP_RC = 1000; // 工作安排日程
    public static final int WCPH_MENU = 42; // 完成排行
    /**
     * Same value as HYYW_CONSTANT (41), so the two cannot both be case labels in one switch, and a
     * test for either one also matches the other.
     */
    public static final int FXTJ_MENU = 41;// 分项统计
    public static final int LDPT_CONSTANT = 50;// 领导批条
    public static final int FILE_MENU = 45; // 全局文件柜
    public static final int MEETING_MENU = 44;// 会议提醒
    public static final int INNER_MAIL = 48; // 内部邮件
    public static final int BWDJ_CONSTANT = 18; // 不外抵借
    public static final int BWSQ_CONSTANT = 19; // 不外申领
    public static final int RWZX_KQDK = 43; // 任务中心考勤打卡
    public static final int TZGG_CONSTANT = 2;// 通知公告
    public static final int ZWDB_CONSTANT = 4;// 综务督办
    public static final int RWZX_CONSTANT = 1;// 任务中心
    public static final int GZRZ_CONSTANT = 5;// 工作日志
    public static final int QUITAPP_CONSTANT = 12;// 退出
    /**
     * Same value as RWGL_MENU (46), so the two cannot both be case labels in one switch, and a
     * test for either one also matches the other.
     */
    public static final int TO_MEET = 46;// 视频会议
    public static final int ZRYQ_MENU = 47; // 责任约请

    public static final int ZCGL_CONSTANT = 24;// 资产管理

    public static final int FWGZ = 105;// 发文拟稿

    public static final int FAV_DOCU = 106;// 我的收藏
    public static final int DUTY = 107;
    public static final int ALL_DOCUMENTS_CONSTANT = 58;// 全部公文
    public static final int MY_FAV_CONSTANT = 59;// 我的收藏
    public static final int GZRJ_OLD = 61;// 工作日记

    public static final int GZZD = 62;// 工作周待
    public static final int GSDT = 63;// 公司动态
    public static final int XXZX = 64;// 信息中心
    public static final int GWJD_CONSTANT = 88;// 公务接待
    public static final int BJZX = 67;// 我的日程
    public static final int DZTXL = 132;// 电子通讯录
    public static final int DCZL = 66;// 调查资料
    public static final int ZWJB = 108;// 综务简报
    public static final int CBZX = 109;// 财报中心
    public static final int CJKS = 110;// 出纳结款
    public static final int MEET_MANAGEMENT1 = 2020;// 参会班子领导使用
    public static final int MEET_MANAGEMENT2 = 2021;// 会议工作人员
    public static final int DCDB = 93;// 调查督办
    public static final int YZRC = 92;// 集团领导日程批示
    public static final int FAV_DOCU_CC = 206;// 传阅件收藏
    public static final int SC_DOCU_CC = 303;// 传阅件收藏-添加收藏

    public static final int DT = 94;
    public static final int DATA = 95;
    public static final int LDRC = 96; // 领导日程
    public static final int JB = 91;// 集团领导阅读简报
    public static final int DATA_STATICS = 202;// 数据统计
    public static final int YCGL_ZWT = 203;// 用车管理
    public static final int WLYP = 97; // 领导批条
    public static final int RYQX = 98;// 人员权限
    public static final int ZWYQ = 99;// 综务约请
    public static final int SEARCH_ALL = 100; // 搜索全部
    public static final int TASK_LIST_RESULT = 101;// 代办数量
    public static final int WP = 82;
    /**
     * Created lazily by getInstance on its first call and returned on every later call, so the
     * lists and map below are shared by every caller that holds it.
     */
    private static ApiUtil instance;
    /**
     * Maps each column's pid to its link and is filled by parseMainColumn. A later column with the
     * same pid overwrites the earlier entry, and columns that are later dropped or moved to the
     * common list are still recorded here.
     */
    private Map<String, String> itemApi;
    /**
     * Created once in the constructor and afterwards only cleared and refilled, never replaced, so
     * list references handed out by the getters stay valid.
     */
    private List<MenuItem> mainColumn, subTaskColumn, beginColumn, projectColumn;

    public static ApiUtil getInstance() {
        if (instance == null) {
            instance = new ApiUtil();
        }
        return instance;
    }

    private ApiUtil() {
        // The constructor is private, so getInstance is the only way to get an object. Empty
        // collections are made up front, so the getters never return null, even before init runs.
        itemApi = new HashMap<String, String>();
        mainColumn = new ArrayList<MenuItem>();
        subTaskColumn = new ArrayList<MenuItem>();
        beginColumn = new ArrayList<MenuItem>();
        projectColumn = new ArrayList<MenuItem>();
    }

    /**
     * 获取手机首页栏目数据
     * @return
     */
    public List<MenuItem> getMainColumn() {
        // Returns the live list, not a copy, so the next init empties and refills what the caller
        // holds. When parseMainColumn routes pids above 1000 to the project list, those pids are
        // not in this one.
        return mainColumn;
    }

    /**
     * 获取常用栏目数据
     * @return
     */
    public List<MenuItem> getBeginColumn() {
        // Holds whatever the last of parseMainColumn, initBeginColumn or initBeginColumn1 put in
        // it, because each of them clears the list first.
        return beginColumn;
    }

    /**
     * 获取项目工区数据
     * @return
     */
    public List<MenuItem> getProjectColumn() {
        // Only parseMainColumn adds to this list, and only under its app-name check for pids above
        // 1000; in every other case it is empty after init.
        return projectColumn;
    }

    /**
     * 初始化数据
     */
    public void init(JSONObject jsonObject) {
        // Columns are parsed before tags. If the columns step throws, including a
        // NumberFormatException from a non-numeric pid, the tags step never runs and the exception
        // does not reach the caller. Lists keep whatever was added before the failure.
        try {
            parseMainColumn(jsonObject.getJSONArray("columns"));
            parseSubTaskColumn(jsonObject.getJSONArray("tags"));
        } catch (Exception e) {
        }
    }

    /**
     * 常用工具
     * @param jsonArray
     * @throws JSONException
     */
    public void initBeginColumn(JSONArray jsonArray) throws JSONException {
        // Clears first, so repeated calls replace the list rather than append to it. Each key is
        // read with a getter that throws JSONException when the key is missing, which leaves the
        // list holding only the items added before that entry. Ids are fixed to "0", unlike the
        // "8888" that parseMainColumn gives to common items.
        beginColumn.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            MenuItem menuItem = new MenuItem();
            JSONObject column = jsonArray.getJSONObject(i);
            menuItem.setIcon(column.getString("icon"));
            menuItem.setId("0");
            menuItem.setLinkUrl(column.getString("link"));
            menuItem.setIndex(column.getInt("sort"));
            menuItem.setTitle(column.getString("title"));
            menuItem.setBeginType(column.getString("type"));
            beginColumn.add(menuItem);
        }
    }

    /**
     * 常用工具
     * @param jsonArray
     * @throws JSONException
     */
    public void initBeginColumn1(JSONArray jsonArray) throws JSONException {
        // Replaces the list on each call like initBeginColumn, but reads the keys that
        // parseMainColumn uses and keeps the server pid as the id. Unlike parseMainColumn, a
        // missing or non-numeric index throws here instead of falling back to 100, and no begin
        // type is set.
        beginColumn.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            MenuItem menuItem = new MenuItem();
            JSONObject column = jsonArray.getJSONObject(i);
            menuItem.setIcon(column.getString("icon_yuan"));// 0 原始2圆形

            menuItem.setLinkUrl(column.getString("actionurl"));
            menuItem.setIndex(column.getInt("index"));
            menuItem.setTitle(column.getString("columnname"));
            menuItem.setId(column.getString("pid"));
            beginColumn.add(menuItem);
        }
    }

    /**
     * Returns the live list of tag entries filled by parseSubTaskColumn.
     */
    public List<MenuItem> getSubTaskColumn() {
        return subTaskColumn;
    }

    /**
     * 首页
     * @param jsonArray
     * @throws JSONException
     */
    private void parseMainColumn(JSONArray jsonArray) throws JSONException {
        // The three lists are cleared together, so this call also resets the common list. itemApi
        // is not cleared, so a pid that is absent from this payload keeps the link it got from an
        // earlier one.
        mainColumn.clear();
        beginColumn.clear();
        projectColumn.clear();
        // Read once; two substring tests on it below decide whether the pid-1 link is trimmed and
        // how items are routed between lists.
        String appName = Constant.APP();

        for (int i = 0; i < jsonArray.length(); i++) {
            MenuItem menuItem = new MenuItem();
            JSONObject column = jsonArray.getJSONObject(i);
            // The menu item always keeps this raw link; only the copy stored in itemApi may be
            // trimmed.
            String actionurl = column.getString("actionurl");
            //该应用的一级栏目 单独处理链接路径
            if (appName.contains("中威") && column.getString("pid").equals("1")
                    && actionurl.contains("/functions/")) {
                //截取到 /functions/ 为止的路径
                String str = "/functions/";
                // The contains test above guarantees indexOf is not -1. Example: for the link
                // "a/functions/b", indexOf is 1 and the marker is 11 characters long, so
                // substring(0, 12) stores "a/functions/".
                int indexOf = actionurl.indexOf(str);
                itemApi.put(column.getString("pid"), actionurl.substring(0, indexOf + str.length()));
            } else {
                itemApi.put(column.getString("pid"), actionurl);
            }
            try {
                // getInt fails when index is missing or not numeric. Such a column gets 100 as its
                // sort index instead of aborting the whole parse.
                menuItem.setIndex(column.getInt("index"));
            } catch (Exception e) {
                menuItem.setIndex(100);
            }
            String id = column.getString("pid");
            menuItem.setId(id);
            // Title and icon are set only when the key exists and is not JSON null; otherwise the
            // item keeps its own defaults.
            if (!column.isNull("columnname")) {
                menuItem.setTitle(column.getString("columnname"));
            }
            if (!column.isNull("icon_yuan")) {
                menuItem.setIcon(column.getString("icon_yuan"));
            }
            menuItem.setLinkUrl(actionurl);
            // The visibility flag is optional, and without it the item goes on to the main or
            // project list. With "0" the pid is replaced by 8888 before the item joins the common
            // list, so callers see that code instead of the pid. With "2" the item is dropped,
            // although its link was already stored in itemApi above.
            if (column.has("isShow")) {
                //isShow为0表示常用栏目
                if ("0".equals(column.getString("isShow"))) {
                    menuItem.setId("8888");
                    beginColumn.add(menuItem);
                    continue;
                } else if ("2".equals(column.getString("isShow"))) {
                    continue;
                }
            }
            // Under this name check the item is routed by pid: "1001" goes to projectColumn, while
            // "1000" and below go to mainColumn. parseInt throws on a non-numeric pid and ends the
            // parse.
            if (appName.contains("e路阳光")) {
                if (Integer.parseInt(id) > 1000) {
                    projectColumn.add(menuItem);
                } else {
                    mainColumn.add(menuItem);
                }
            } else {
                mainColumn.add(menuItem);
            }
        }
        // Under the first name check this stores key 1's current value back under key 1, leaving
        // it unchanged, or adding a null entry when the key is absent. Otherwise, when key 1 is
        // missing or empty, pid 2's link is copied into it. For example, a payload whose pid-1
        // link is "" ends with pid 2's link under key 1.
        if (appName.contains("中威")) {
            itemApi.put(String.valueOf(1), itemApi.get("1"));
        } else {
            if (TextUtils.isEmpty(itemApi.get("1"))) {
                itemApi.put(String.valueOf(1), itemApi.get("2"));
            }

        }
    }

    /**
     * 子任务
     * @param jsonArray
     * @throws JSONException
     */
    public void parseSubTaskColumn(JSONArray jsonArray) throws JSONException {
        // Replaces the sub-task list on each call. name, actionurl and index are all required, and
        // a missing one throws with the list partly filled. Items keep the array's order; index is
        // stored but not used for sorting here.
        subTaskColumn.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject column = jsonArray.getJSONObject(i);
            MenuItem menuItem = new MenuItem();
            menuItem.setTitle(column.getString("name"));
            menuItem.setLinkUrl(column.getString("actionurl"));
            menuItem.setIndex(column.getInt("index"));
            subTaskColumn.add(menuItem);
        }
    }

    /**
     * Built on the function base rather than the workflow base. The column id is fixed, so the
     * result is used as is, without formatting.
     */
    public String TASK_CENTER_COLUMN_URL() {
        return Constant.FUNCTION_URL() + "settings_secondColumn.do?columnId=10000001";
    }

    public String TASK_CENTER_COLUMN_NUM() {
        // A template with two slots filled in order, type then userId; for example,
        // String.format(url, "1", "42") ends with type=1&userId=42.
        return Constant.WORKFLOW_URL() + "table_getItemsCountOfMoblie.do?type=%s&userId=%s";
    }

    /**
     * 收藏
     * @return
     */
    public String toFav() {
        // Same address as TO_FAV_URL. It has no query string, so the caller supplies any
        // parameters separately.
        return Constant.WORKFLOW_URL() + "table_addFavouriteOfMobile.do";
    }

    /**
     * 取消收藏
     * @return
     */
    public String cancelFav() {
        // Same address as TO_UNFAV_URL.
        return Constant.WORKFLOW_URL() + "table_deletefavouriteOfMobile.do";
    }

    /**
     * 退回
     * @return
     */
    public String RECYCLE_TASK_URL() {
        // Four slots in order: instanceId, stepIndex, userId, status. ZFB_RECYCLE_TASK_URL is the
        // same call with a fifth slot for processId.
        return Constant.WORKFLOW_URL()
                + "table_recycleTask.do?instanceId=%s&stepIndex=%s&userId=%s&status=%s";
    }

    /**
     * 回退请求接口
     *
     * @return
     */
    public String ZFB_RECYCLE_TASK_URL() {
        return Constant.WORKFLOW_URL()
                + "table_recycleTask.do?instanceId=%s&stepIndex=%s&userId=%s&status=%s&processId=%s";
    }

    /**
     * 广州退回
     * @return
     */
    public String RECYCLE_TASK_URL_GC() {
        // Uses a different endpoint from RECYCLE_TASK_URL and has no slots.
        return Constant.WORKFLOW_URL() + "table_saveSendback.do";
    }

    /**
     * 广州强制退回
     * @return
     */
    public String FORCE_BACK_URL() {
        // Two slots: processId, then userId.
        return Constant.WORKFLOW_URL()
                + "tableExtend_doForceBack.do?processId=%s&userId=%s";
    }

    /**
     * card
     * @return
     */
    public String SEND_ONLYSAVEOFMOBILE() {
        return Constant.WORKFLOW_URL() + "table_onlySaveOfMobile.do";
    }

    /**
     * 附件信息
     * @return
     */
    public String ATTACHINFO_OF_MOBILE_URL() {
        // Two slots: boxId, then recId.
        return Constant.WORKFLOW_URL()
                + "toRecDoc_getAttachInfoOfMobile.do?boxId=%s&recId=%s";
    }

    /**
     * 下载数据
     * @return
     */
    public String DOWNLOAD_DATA_URL() {
        return Constant.WORKFLOW_URL() + "table_getAllTrueJson.do";
    }

    public String FILEUPLOAD_URL() {
        // Three slots in order: uploadfilename, userId, instanceId. A file name containing
        // characters reserved in URLs must be encoded before formatting, or the query string
        // breaks.
        return Constant.WORKFLOW_URL()
                + "attachment_uploadAtt4M.do?uploadfilename=%s&userId=%s&instanceId=%s";
    }

    public String DOWNLOAD_DATA_URL_GC() {

        // Same template as DOWNLOAD_DATA_URL_NEW, with one receiveId slot.
        return Constant.WORKFLOW_URL()
                + "table_getTrueJsonOfMobile.do?receiveId=%s";
    }

    /**
     * 获取收文详情
     * @return
     */
    public String REC_TOACPTDOCPAGE_URL() {
        // Five slots in order: id, djlx, swlx, isty, userId.
        return Constant.WORKFLOW_URL()
                + "rec_toAcptDocPage.do?id=%s&djlx=%s&swlx=%s&isty=%s&userId=%s";
    }

    /**
     * 查看任务办理流程
     * @return
     */
    public String TASK_FOLLOW_URL() {
        // Three slots in order: instanceId, userId, type.
        return Constant.WORKFLOW_URL()
                + "tableExtend_followShip.do?instanceId=%s&userId=%s&type=%s";
    }

    /**
     * 催办
     * @return
     */
    public String TASK_REISSUE_URL() {
        return Constant.WORKFLOW_URL() + "tableExtend_doReissue.do";
    }

    public String HAND_ROUND_URL() {
        return Constant.WORKFLOW_URL() + "business_addHandRoundShip.do";
    }

    public String DOWNLOAD_DATA_URL_NEW() {
        return Constant.WORKFLOW_URL()
                + "table_getTrueJsonOfMobile.do?receiveId=%s";
    }

    public String DOWNLOAD_DATA_URL_New() {
        // Differs from DOWNLOAD_DATA_URL_NEW in endpoint and in taking recId instead of receiveId.
        return Constant.WORKFLOW_URL()
                + "table_getAllTrueJsonNew.do?recId=%s";
    }

    /**
     * 请求权限请求环节信息
     * @return
     */
    public String QXLD_ZHTORECDOC_URL() {
        return Constant.WORKFLOW_URL()
                + "qxldzhToRecDoc_toViewQxldzhInfoMobile.do?instanceId=%s";
    }

    /**
     * 请求权限接收
     * @return
     */
    public String RECEIVE_ANDINNERFORLDZH_MOBILE_URL() {
        return Constant.WORKFLOW_URL()
                + "qxldzhToRecDoc_receiveAndInnerForLdzhMobile.do";
    }

    /**
     * 请求权限回退
     * @return
     */
    public String QXLDZHTORECDOC_SENDBACKNEWMOBILE() {
        return Constant.WORKFLOW_URL()
                + "qxldzhToRecDoc_sendBackNewMobile.do";
    }

    /**
     * 快服清收文接收
     * @return
     */
    public String KFQ_TO_RECDOC_SQ_URL() {
        return Constant.WORKFLOW_URL()
                + "kfqToRecDoc_updateToRecDocOfMobile.do";
    }

    public String ZWT_APPLYFORDELAYMOBILE() {
        return Constant.WORKFLOW_URL()
                + "table_applyForDelayMobile.do";
    }

    /**
     * 接收/拒绝
     * @return
     */
    public String TABLE_UPDATE_RECEIVE_STATE() {
        // Two slots: id, then blState.
        return Constant.WORKFLOW_URL()
                + "table_updateReceiveState.do?id=%s&blState=%s";
    }

    /**
     * 获取待办数据
     * @return
     */
    public String getLinkPlatFormTodoList() {
        // Same address as getMainTodoList.
        return Constant.WORKFLOW_URL() + "table_getTodoListOfMobile.do";
    }

    /**
     * 督办回复
     * @return
     */
    public String ZWT_SUPERVISEREPLYFORLDZH() {
        return Constant.WORKFLOW_URL()
                + "table_superviseReplyForLdzh.do";
    }

    /**
     * 获取待办数量
     * @return
     */
    public String getLinkPlatFormTaskCount() {
        // Same template as getTaskCount, with slots type then userId; getTaskCount1 is the same
        // endpoint without the query.
        return Constant.WORKFLOW_URL()
                + "table_getTodoCountOfMobile.do?type=%s&userId=%s";
    }

    /**
     * 界面执行结束
     * @return
     */
    public String DOWNLOAD_TRUE_URL() {
        // Same address as SAVE_ELEMENT_URL.
        return Constant.WORKFLOW_URL()
                + "table_saveElementAndSendNextForMobile.do";
    }

    /**
     * 拒绝超期
     * @return
     */
    public String TABLE_UPDATEOVERENDREASON() {
        return Constant.WORKFLOW_URL()
                + "table_updateOverEndReasonOfMoblie.do";
    }

    /**
     * 作废
     * @return
     */
    public String TABLE_INVALIDOFMOBLIE() {
        return Constant.WORKFLOW_URL()
                + "table_invalidOfMoblie.do";
    }

    /**
     * 协同获取合适环节
     * @return
     */
    public String ELIGIBLE_NODE_URL() {
        return Constant.WORKFLOW_URL() + "table_getEligibleNode.do.do";
    }

    /**
     * 附件地址
     * @return
     */
    public String ATTACHMENT_SERVER() {

        return Constant.WORKFLOW_URL()
                + "table_getAttForMobile.do";

    }

    /**
     * 收藏
     * @return
     */
    public String TO_FAV_URL() {
        return Constant.WORKFLOW_URL()
                + "table_addFavouriteOfMobile.do";
    }

    /**
     * 取消收藏
     * @return
     */
    public String TO_UNFAV_URL() {
        return Constant.WORKFLOW_URL()
                + "table_deletefavouriteOfMobile.do";
    }

    public String PERSON_COMMENT_DATA_URL() {
        return Constant.WORKFLOW_URL()
                + "personComment_getPersonComment.do";
    }

    /**
     * 获取下一环节信息
     * @return
     */
    public String DEPARTMENT_URL() {
        // Three slots in order: nodeId, routType, userId. DEPARTMENT_ALL_URL and
        // DEPARTMENT_ALL_DEPT_URL reuse this endpoint with status fixed and leave only userId to
        // fill.
        return Constant.WORKFLOW_URL()
                + "table_toAndroidDepartmentJsp.do?nodeId=%s&routType=%s&userId=%s";
    }

    /**
     * 全局任务情况
     * @return
     */
    public String DEPARTMENT_ALL_URL() {
        return Constant.WORKFLOW_URL()
                + "table_toAndroidDepartmentJsp.do?status=all&userId=%s";
    }

    /**
     * 全部流程
     * @return
     */
    public String DEPARTMENT_ALL_DEPT_URL() {
        return Constant.WORKFLOW_URL()
                + "table_toAndroidDepartmentJsp.do?status=allDep&userId=%s";
    }

    /**
     * 领导日程批示
     * @return
     */
    public String ARRANGE_LIST_URL() {
        // Uses the function base, not the workflow base used by the task calls around it.
        return Constant.FUNCTION_URL() + "manage/mobile_getNoticesList.do";
    }

    /**
     * 撤回
     * @return
     */
    public String GETBACK_URL() {
        // Same address as TASK_RECV_URL_GC.
        return Constant.WORKFLOW_URL() + "table_receiveLowerByMobile.do";
    }

    public String DEPART_ID_FOR_IM() {
        // One slot, for userId.
        return Constant.WORKFLOW_URL()
                + "table_getRootIdByUserId.do?userId=%s";
    }

    /**
     * 获取邮件数量
     * @return
     */
    public String GET_MAIL_COUNT() {
        // The mail and SMS counts share the function base and each takes only userId.
        return Constant.FUNCTION_URL()
                + "mobileSms_getMailsCount.do?userId=%s";
    }

    /**
     * 获取短信数量
     * @return
     */
    public String GET_SMS_COUNT() {
        return Constant.FUNCTION_URL()
                + "mobileSms_getMsgsCount.do?userId=%s";
    }

    /**
     * 获取代办的数量
     * @return
     */
    public String getTaskCount() {
        return Constant.WORKFLOW_URL()
                + "table_getTodoCountOfMobile.do?type=%s&userId=%s";
    }

    /**
     * 获取代办的数量  传不用的参数
     * @return
     */
    public String getTaskCount1() {
        // The getTaskCount endpoint without query slots, so the caller passes type and userId some
        // other way.
        return Constant.WORKFLOW_URL()
                + "table_getTodoCountOfMobile.do";
    }

    /**
     * 获取代办数据
     * @return
     */
    public String getMainTodoList() {
        return Constant.WORKFLOW_URL() + "table_getTodoListOfMobile.do";
    }

    public String addPressMsg() {
        return Constant.WORKFLOW_URL() + "business_addPressMsg.do";
    }

    /**
     * 第一次保存数据
     * @return
     */
    public String SAVE_FIRST_CHILD_ELEMENT_URL() {
        return Constant.WORKFLOW_URL()
                + "table_getChildFirstOfMoblie.do";
    }

    /**
     * 结束
     * @return
     */
    public String END_ELEMENT_URL() {
        return Constant.WORKFLOW_URL() + "table_endForMobile.do";
    }

    /**
     * 待办
     * @return
     */
    public String TODO_URL() {
        // Ends at "pdfPath=" with no slot, so the caller appends the path value directly and does
        // not use String.format.
        return Constant.WORKFLOW_URL()
                + "table_getPdfForMobile.do?pdfPath=";
    }

    /**
     * 发送
     * @return
     */
    public String TODO_SEND_URL() {
        // Four slots in order: isHtml, isSend, fprocessid, userid; device is fixed to 1.
        return Constant.WORKFLOW_URL()
                + "selectTree_showReceiveDepts.do?isHtml=%s&isSend=%s&fprocessid=%s&userid=%s&device=1";
    }

    /**
     * 发送并督办
     * @return
     */
    public String DO_SEND_URL() {
        // isSupervise is fixed to 1 and no slots remain; any further parameter must be appended
        // with & because the query has already started.
        return Constant.WORKFLOW_URL()
                + "selectTree_showReceiveDeptsNew.do?isSupervise=1";
    }

    public String TO_ANDROID_DEPARTMENT_SEND() {
        return Constant.WORKFLOW_URL()
                + "selectTree_toAndroidDepartmentSendJsp.do?userId=%s";
    }

    public String TABLE_FILEDOCOFMOBILE() {
        return Constant.WORKFLOW_URL() + "table_doFileDocOfMoblie.do";
    }

    public String SEND_DOCOFMOBILE() {
        return Constant.WORKFLOW_URL() + "table_sendDocOfMobile.do";
    }

    /**
     * 获取节点 信息
     * @return
     */
    public String NODE_INFO_SUMBIT_URL() {
        return Constant.WORKFLOW_URL()
                + "selectTree_showReceiveDepts.do?isHtml=%s&userid=%s&isMobile=%s&mobileTreeValue=%s";
    }

    /**
     * 保存数据
     * @return
     */
    public String SAVE_ELEMENT_URL() {
        return Constant.WORKFLOW_URL()
                + "table_saveElementAndSendNextForMobile.do";
    }

    /**
     * 任务办理数据提交
     * @return
     */
    public String SEND_URL() {
        return Constant.WORKFLOW_URL() + "table_sendDocForMobile.do";
    }

    public String SEND_URL_GC() {
        // A different endpoint from SEND_URL: sendForMobile rather than sendDocForMobile.
        return Constant.WORKFLOW_URL() + "table_sendForMobile.do";
    }

    /**
     * 再次数据保存
     * @return
     */
    public String EXTEND_SAVE_ELEMENT_URL() {
        return Constant.WORKFLOW_URL()
                + "table_saveForChildMoblie.do";
    }

    /**
     * 添加评论
     * @return
     */
    public String SAVE_SYCOMMENT_URL() {
        return Constant.WORKFLOW_URL()
                + "table_saveSyCommentOfMobile.do";
    }

    /**
     * 结束子环节
     * @return
     */
    public String EXTEND_END_ELEMENT_URL() {
        return Constant.WORKFLOW_URL()
                + "table_endForChildMobile.do";
    }

    /**
     * 判断是否当前流程走的最后一个环节
     * @return
     */
    public String LAST_PERSON_URL() {
        return Constant.WORKFLOW_URL()
                + "table_isLastPassPerson.do";
    }

    /**
     * 请求会议
     * @return
     */
    public String requestMeeting() {
        // Each request method below fixes its own itemId and jsonType=new and leaves only the
        // userId slot. requestHandler has no slot and sets needFj=0 instead.
        return Constant.WORKFLOW_URL()
                + "table_getFirstOfMoblie.do?userId=%s&itemId=2EA28CF8-5A03-4FF3-A471-040705452A6F&jsonType=new";
    }

    /**
     * 请求车辆
     * @return
     */
    public String requestCar() {
        return Constant.WORKFLOW_URL()
                + "table_getFirstOfMoblie.do?userId=%s&itemId=10B9A101-B0F0-4D38-9515-FCA9FAC26C55&jsonType=new";
    }

    /**
     * 请求办公用品
     * @return
     */
    public String requestWork() {
        return Constant.WORKFLOW_URL()
                + "table_getFirstOfMoblie.do?userId=%s&itemId=E5D24935-2458-4E14-A09E-70B8B4D3B75C&jsonType=new";
    }

    /**
     * 请求假期
     * @return
     */
    public String requestHoliday() {
        return Constant.WORKFLOW_URL()
                + "table_getFirstOfMoblie.do?userId=%s&itemId=A1F9962A-6CE1-4D5B-A4CF-D86157289121&jsonType=new";
    }

    /**
     * 请求会务
     * @return
     */
    public String requestHandler() {
        return Constant.WORKFLOW_URL()
                + "table_getFirstOfMoblie.do?itemId=BC67FAD1-8BB5-4187-8ADA-F012E62B5D1D&needFj=0";
    }

    public String SEND_FAKENODEFORMOBILE() {
        return Constant.WORKFLOW_URL()
                + "table_sendFakeNodeForMobile.do";
    }

    public String TABLE_BACKTONODEFORMOBILE() {
        return Constant.WORKFLOW_URL()
                + "table_backToNodeForMobile.do";
    }

    public String SELF_CONTACT_URL() {
        // Personal contacts take a userId slot; the department contact address below takes none.
        return Constant.FUNCTION_URL()
                + "employeeJson_searchForPersonal.do?userId=%s";
    }

    public String DEPART_CONTACT_URL() {
        return Constant.FUNCTION_URL()
                + "employeeJson_searchForDepartment4New.do";
    }

    public final String FILES_NUM_URL() {
        return Constant.FUNCTION_URL()
                + "fileForJson_getShareFileNumber.do";
    }

    public String FILES_URL() {
        return Constant.FUNCTION_URL() + "fileForJson_getFileFolder.do";
    }

    /**
     * 最新文件柜
     * @return
     */
    public String FILES_LAST_URL() {
        return Constant.FUNCTION_URL() + "fileForJson_getNewFileNum.do";
    }

    public String FILE_DOWNLOAD_URL() {
        return Constant.FUNCTION_URL() + "fileForJson_downLoad.do";
    }

    public String FILE_SEARCH_URL() {
        return Constant.FUNCTION_URL() + "fileForJson_getFileList.do";
    }

    public String FILE_SEARCH_NEW_URL() {
        return Constant.FUNCTION_URL() + "fileForJson_getFileFolderForSearch.do";
    }

    public static String CLOUD_DISK_URL() {
        // Static, so it can be called without getInstance; it has one slot, for loginname.
        return Constant.FUNCTION_URL()
                + "cloudDisk_toCloudDiskByMobile.do?loginname=%s";
    }

    public String NOTIFY_LIST_URL() {
        // Chooses between two notice endpoints by the NOTICE setting: 0 selects the mobile_ path
        // and any other value the ns_ path. NOTIFY_LIST_SEARCH_URL and NOTIFY_DETAIL_URL branch on
        // the same test, so all three switch together.
        if (Constant.getValue("NOTICE", 1) == 0) {
            return Constant.FUNCTION_URL()
                    + "manage/mobile_getNoticeList.do";
        } else {
            return Constant.FUNCTION_URL()
                    + "manage/ns_getNoticeListForMobile.do";
        }
    }

    public String ZRYQ_LIST_URL() {

        return Constant.FUNCTION_URL()
                + "zryqManage/zryq_getNoticeListForMobile.do";
    }

    /**
     * 质询
     * @return
     */
    public String URL_CONSULT_LIST() {
        return Constant.FUNCTION_URL()
                + "consult_getConsultListForMobile.do";
    }

    /**
     * 质询内容
     * @return
     */
    public String URL_CONSULT_DETAIL() {

        return Constant.FUNCTION_URL()
                + "consult_getConsultToRead.do";
    }

    /**
     * 获取未读通知
     * @return
     */
    public String NOTIFY_LIST_UN_READ_URL() {
        return Constant.FUNCTION_URL()
                + "manage/mobile_getNotReadNoticeList.do";
    }

    public String NOTIFY_LIST_SEARCH_URL() {
        // When NOTICE is not 0, search returns the same address as NOTIFY_LIST_URL.
        if (Constant.getValue("NOTICE", 1) == 0) {
            return Constant.FUNCTION_URL()
                    + "manage/mobile_queryNotice.do";
        } else {
            return Constant.FUNCTION_URL()
                    + "manage/ns_getNoticeListForMobile.do";
        }
    }

    public String diaryEditUrl() {
        // One userId slot; the three diary methods below each take a single id or userId slot.
        return Constant.FUNCTION_URL()
                + "mobile_toAddWorkDiary4Mobile.do?userId=%s";
    }

    public String diaryDetailUrl() {
        return Constant.FUNCTION_URL() + "mobile_readWorkDiary.do?id=%s";
    }

    public String diaryWorkEditUrl() {
        return Constant.FUNCTION_URL()
                + "mobile_toEditWorkDiary4Mobile.do?id=%s";
    }

    public String diaryOtherUrl() {
        return Constant.FUNCTION_URL()
                + "mobile_getEmpByLeaderId.do?userId=%s";
    }

    /**
     * 无附件
     * @return
     */
    public String NOTIFY_DETAIL_URL() {
        if (Constant.getValue("NOTICE", 1) == 0) {
            return Constant.FUNCTION_URL()
                    + "manage/mobile_getOneNoticetoRead.do";
        } else {
            return Constant.FUNCTION_URL()
                    + "manage/ns_getOneNoticetoRead.do";
        }
    }

    public String ZRYQ_DETAIL_URL() {

        return Constant.FUNCTION_URL()
                + "zryqManage/zryq_getOneNoticetoRead.do";
    }

    /**
     * 处理日程提醒 获取日程数据
     * @return
     */
    public String SCHEDULE_DATA_URL() {
        return Constant.FUNCTION_URL()
                + "remind_getJScheduleData.do";
    }

    /**
     * 获取日程分人数据
     * @return
     */
    public String SCHEDULE_USER_DATA_URL() {
        // The slot's parameter name is spelled userid in lower case, unlike most templates here.
        return Constant.FUNCTION_URL()
                + "day_getLeaderList.do?userid=%s";
    }

    /**
     * 更新日程状态
     * @return
     */
    public String SCHEDULE_STATE_URL() {
        return Constant.FUNCTION_URL()
                + "remind_updateScheduleState.do";
    }

    /**
     * 添加日程
     * @return
     */
    public String SCHEDULE_ADD_URL() {
        return Constant.FUNCTION_URL()
                + "remind_addJSchedule.do";
    }

    /**
     * 通过id获取日程详情
     * @return
     */
    public String SCHEDULE_QUERY_URL() {

        return Constant.FUNCTION_URL()
                + "remind_querySchedule.do";
    }

    /**
     * 根据人员id获取日程列表
     * @return
     */
    public String SCHEDULE_LIST_URL() {
        return Constant.FUNCTION_URL()
                + "remind_getScheduleList.do";
    }

    public String SCHEDULE_PERSON_TREE_URL() {

        return Constant.FUNCTION_URL()
                + "settings_makeTreejump.do?userid=%s";
    }

    public final static String PERSON_MAIL() {

        // Static and built on the mail base instead of the function base; schedule and status are
        // fixed, and only userId is filled.
        return Constant.MAIL_BASE_URL()
                + "departmentTree_showDepts4M.do?userId=%s&schedule=1&status=all";
    }

    public String SCHEDULE_DELETE_URL() {
        return Constant.FUNCTION_URL()
                + "remind_deleteSchedule.do";
    }

    /**
     * 按月获取日程
     * @return
     */
    public String SCHEDULE_DATA_MONTH() {
        return Constant.FUNCTION_URL()
                + "remind_getScheduleByMonth.do";
    }

    /**
     * 按一天获取日程
     * @return
     */
    public String SCHEDULE_DATA_DAY() {
        return Constant.FUNCTION_URL()
                + "remind_getScheduleByDay.do";
    }

    public String DIARY_LIST() {
        // DIARY_LIST and DIARY_MY_LIST return the same address, as do DIARY_SEARCH and
        // DIARY_MY_SEARCH.
        return Constant.FUNCTION_URL()
                + "mobile_getWorkLogByUserId.do";
    }

    public String DIARY_OTHER_LIST() {
        return Constant.FUNCTION_URL()
                + "mobile_getOtherWorkDiary.do";
    }

    public String DIARY_SEARCH() {
        return Constant.FUNCTION_URL()
                + "mobile_searchWorkLog.do";
    }

    public String DIARY_MY_LIST() {
        return Constant.FUNCTION_URL()
                + "mobile_getWorkLogByUserId.do";
    }

    public String DIARY_MY_SEARCH() {
        return Constant.FUNCTION_URL()
                + "mobile_searchWorkLog.do";
    }

    public String DIARY_ADD() {
        return Constant.FUNCTION_URL()
                + "mobile_addWorkLogByUserId.do";
    }

    public String DIARY_DELETE() {
        return Constant.FUNCTION_URL()
                + "mobile_deleteWorkLogById.do";
    }

    public String DIARY_COMMENT() {
        return Constant.FUNCTION_URL()
                + "mobile_getCriticismForWorkLog.do";
    }

    public String DIARY_WORK_LIST() {
        return Constant.FUNCTION_URL()
                + "mobile_getWorkLog.do";
    }

    public String DIARY_COMMENT_WORK() {
        return Constant.FUNCTION_URL()
                + "mobile_addCriticismForWorkLog.do";
    }

    public String HANDLE_FORWARD_URL() {
        return Constant.WORKFLOW_URL()
                + "table_getPdfPathForChatMobile.do";
    }

    /**
     * 关注
     * @return
     */
    public String TABLE_ADDATTENTIONOFMOBILE() {
        return Constant.WORKFLOW_URL()
                + "table_addAttentionOfMobile.do";
    }

    public String HANDLE_FORWARD_URL_NEW() {
        return Constant.WORKFLOW_URL()
                + "table_getPdfPathForChatMobileNew.do";
    }

    public String HANDLE_MAIL_FORWARD_URL() {
        return Constant.WORKFLOW_URL()
                + "table_getPdfPathForMailMobile.do";
    }

    // ====================================================
    // 以下是个人事务接口
    // ====================================================
    public String READ_FILE_URL() {
        return Constant.WORKFLOW_URL()
                + "table_removeToReadDofile.do";
    }

    public String getBQList() {
        // One slot, for userId.
        return Constant.FUNCTION_URL()
                + "stickyNote_getStickyNoteList4Mobile.do?userId=%s";
    }

    /**
     * 收文详情
     * @return
     */
    public String RECV_DETAIL_URL() {

        return Constant.WORKFLOW_URL()
                + "toRecDoc_getAllTrueJson.do?recId=%s";
    }

    /**
     * 收文详情 已接收传用户id
     * @return
     */
    public String RECV_DETAIL_URL_New() {

        // Same endpoint as RECV_DETAIL_URL, with a userId slot after recId.
        return Constant.WORKFLOW_URL()
                + "toRecDoc_getAllTrueJson.do?recId=%s&userId=%s";
    }

    /**
     * 职业圈详情
     * @return
     */
    public String WORK_DETAIL_URL() {

        return Constant.WORKFLOW_URL()
                + "table_getZYQTrueJsonOfMobile.do?instanceId=%s";

    }

    /**
     * 职业圈图片语音详情
     */
    public String getMediaUrl() {
        // The slot sits inside the path before the .media suffix, so the formatted value becomes
        // the file name; for example, "abc" yields commentAtt/abc.media.
        return Constant.WORKFLOW_URL()
                + "form/html/workflow/mobile/commentAtt/%s.media";
    }

    /**
     * 上传语音图片
     * @return
     */
    public String UPLOAD_MEDIA() {
        return Constant.WORKFLOW_URL()
                + "attachment_uploadFile4M.do";
    }

    /**
     * 收文查看是否接收
     * @return
     */
    public String HAD_RECV_URL() {
        return Constant.WORKFLOW_URL()
                + "table_isToRecDoc.do?userId=%s";
    }

    public String HAD_RECV_URL_GC() {
        // Same slot pattern as HAD_RECV_URL but a different endpoint.
        return Constant.WORKFLOW_URL()
                + "ztree_getUserFromCommGrpForMobile.do?userId=%s";
    }

    /**
     * 收文接收
     * @return
     */
    public String TASK_RECV_URL() {
        return Constant.WORKFLOW_URL()
                + "toRecDoc_updateToRecDocOfMobile.do";
    }

    /**
     * 级联删除办理意见
     * @return
     */
    public String TASK_DEL_URL() {
        // One slot, for instanceId.
        return Constant.WORKFLOW_URL()
                + "table_falseDeleteDoFile.do?instanceId=%s";
    }

    /**
     * 分享附件
     * @return
     */
    public String TABLE_SHAREATTS() {
        return Constant.WORKFLOW_URL()
                + "table_shareAtts.do";
    }

    /**
     * 获取分享人信息
     * @return
     */
    public String TABLE_GETUSERIDFROMTRUEJSON() {
        return Constant.WORKFLOW_URL()
                + "table_getUseridFromTrueJsonOfMobile.do";
    }

    public String TASK_RECV_URL_GC() {
        return Constant.WORKFLOW_URL()
                + "table_receiveLowerByMobile.do";
    }

    public String TASK_RECV_URL_GC2() {
        return Constant.WORKFLOW_URL()
                + "rec_updateDoFileGzReceive.do";
    }

    public String RECV_TO_DO_URL() {
        return Constant.WORKFLOW_URL()
                + "table_innerPendingOfMobile.do";
    }

    public String RECV_AND_TO_DO_URL() {
        return Constant.WORKFLOW_URL()
                + "table_receiveAndInnerPending.do";
    }

    public String RECV_TO_DO_HANDLE_URL() {
        return Constant.WORKFLOW_URL()
                + "table_innerPendingOfMobile2.do";
    }

    public String RECV_TO_DO_URL_GC() {
        return Constant.WORKFLOW_URL()
                + "table_innerPendingLowRecOfMobile.do";
    }

    public String RECV_TO_DO_URL_GC_TZ() {
        return Constant.WORKFLOW_URL()
                + "table_reInnerPendingOfMobile.do";
    }

    public String UPDATE_UPDATEINVALID() {
        // One slot, for id.
        return Constant.WORKFLOW_URL()
                + "table_updateInvalid.do?id=%s";
    }

    public String REQUEST_PERMISSION() {
        // Built on the function base with one userId slot.
        return Constant.FUNCTION_URL()
                + "login_getEntrustFlag.do?userId=%s";
    }

    public String UPLOAD_READ_LIST_URL() {
        return Constant.WORKFLOW_URL()
                + "business_getHandRoundShips4Mobile.do";
    }

    /**
     * 领导阅读已阅
     * @return
     */
    public String BACK_HAND_ROUND_URL() {
        return Constant.WORKFLOW_URL()
                + "business_getBackHandRound.do?id=%s";
    }

    /**
     * 推荐 (阅件和催办推荐)
     * @return
     */
    public String SAVE_COMMENT_URL() {
        return Constant.WORKFLOW_URL()
                + "business_saveComment.do";
    }

    /**
     * 阅件催办 不读原因
     * @return
     */
    public String TURN_NEED_URL() {
        return Constant.WORKFLOW_URL()
                + "turnNeed_saveTurnNeed.do";
    }

    /**
     * 推送结果获取
     * @return
     */
    public String getServerUrl() {
        return Constant.WORKFLOW_URL() + "socket_isThisStepOver.do";
    }

    /**
     * 自动处理各环节
     * @return
     */
    public String AUTO_OPERATE_URL() {
        return Constant.WORKFLOW_URL()
                + "tableExtend_getAutoJson.do";
    }

    /**
     * 内部收文转办自动办理接口
     * @return
     */
    public String AUTO_OPERATE_URL2() {

        return Constant.WORKFLOW_URL()
                + "table_onlySave4List.do";
    }

    /**
     * 注册
     */
    public String REGISTER_URL() {
        // Reads the base from a Constant setting directly rather than through a URL helper, so
        // that value must end with a separator for the page path to join correctly.
        return Constant.getValue("ERSUNSHINE") + "mobileAPP/register.html";
    }

    /**
     * 请求是否为领导
     * @return
     */
    public String LD_PERSON() {
        return Constant.WORKFLOW_URL()
                + "tableExtend_getLeaderIds.do?userId=%s";
    }

    public String OPERATE_READ() {
        return Constant.WORKFLOW_URL()
                + "table_setCirStatusForMobile.do";
    }

    /**
     * 发送评论
     * @return
     */
    public String COMMENT_URL() {
        return Constant.WORKFLOW_URL()
                + "table_createFirstFormByComment.do";
    }

    /**
     * 编辑评论
     * @return
     */
    public String UPDATE_COMMENT_URL() {
        return Constant.WORKFLOW_URL()
                + "table_updatePersonalCommentByMobile.do";
    }

    /**
     * 删除评论
     * @return
     */
    public String DELETE_COMMENT_URL() {
        return Constant.WORKFLOW_URL()
                + "table_deletePersonalCommentByMobile.do";
    }

    public String GET_NOTICE_COUNT_URL() {
        // Three slots in order: userId, status, column.
        return Constant.ERSUNSHINE_URL()
                + "mobile_getNoticeCountJson.do?userId=%s&status=%s&column=%s";
    }

    public String GET_OA_INFO_URL() {

        // The base comes from the WORKFLOWHTML setting, not from WORKFLOW_URL; three slots in
        // order: userId, status, column.
        return Constant.getValue("WORKFLOWHTML")
                + "table_searchByStatus.do?userId=%s&status=%s&column=%s";
    }

    public String OA_INFO_DETAIL_URL() {

        return Constant.getValue("WORKFLOWHTML")
                + "table_getTodoListForMobile.do?userId=%s";
    }

    public String GET_NOTICE_DETAIL_URL() {

        // A page on the same base as GET_NOTICE_COUNT_URL, with one userId slot.
        return Constant.ERSUNSHINE_URL()
                + "mobileAPP/notice_list.html?userId=%s";

    }

    public String COMMENT_CHANGE_TYPE_URL() {
        // The type parameter holds two slots joined by a comma, so the call takes three values:
        // recId, then the two type parts. For example, ("9", "a", "b") gives recId=9&type=a,b.
        return Constant.WORKFLOW_URL()
                + "toRecDoc_changeType.do?recId=%s&type=%s,%s";
    }

    public String TABLE_GETUNRELATEDLIST_URL() {

        return Constant.WORKFLOW_URL()
                + "toRecDoc_getUnRelatedListOfMobile.do";
    }

    /**
     * 发文拟稿获取文号
     * @return
     */
    public String NUMBER_GETNUMOFMOBILE_URL() {
        return Constant.WORKFLOW_URL()
                + "docNumber_getNumOfMobile.do";
    }

    public String CAN_SEND_SMS_FOR_MOBILE() {
        return Constant.WORKFLOW_URL()
                + "table_judgeCanSendMsgForMobile.do";
    }

    public String FOLLOW_RELATION_DATA_URL() {
        // One slot, for userId.
        return Constant.WORKFLOW_URL()
                + "table_getFollowRelationShipOfMobile.do?userId=%s";
    }

    /**
     * 可调派接口
     * @return
     */
    public String DO_FINISH_URL() {
        // One slot, for dpSuperviseId.
        return Constant.WORKFLOW_URL()
                + "tableExtend_doFinish.do?dpSuperviseId=%s";
    }

    /**
     * 督办 调派/再次调派 强制督办
     * @return
     */
    public String BATCH_URL() {
        return Constant.WORKFLOW_URL()
                + "tableExtend_doSendAgain.do";
    }

    public String SEND_DOC_URL() {
        return Constant.WORKFLOW_URL() + "table_sendDoc.do";
    }

    /**
     * 已办/事务/我收藏的分享
     * @return
     */
    public String SHARE_TO_OTHER() {
        return Constant.WORKFLOW_URL()
                + "table_getPdfPathForShareMobile.do";
    }

    /**
     * 分享到聊天
     * @return
     */
    public String MEETING_FORWARD_FILE() {

        return Constant.FUNCTION_URL()
                + "moblie_shareFileToChart.do";
    }

    /**
     * 获得Android 的version
     * @return
     */
    public String APP_VERSION() {

        // Two slots: userId, then versionId.
        return Constant.FUNCTION_URL()
                + "appVersion_saveAppVersion.do?userId=%s&versionId=%s";
    }

    /**
     * 广州加密
     * @return
     */
    public String ENCYPT() {
        // Built on the TRUE_IDS base with one content slot. The value goes into the query as
        // given, so characters reserved in URLs must be encoded first.
        return Constant.TRUE_IDS()
                + "user/sm3Encrypt?content=%s";
    }

    /**
     * 天气接口
     * @return
     */
    public String WEATHER_URL() {
        // An absolute address with no slots and no configured base, so the server settings read
        // from Constant do not affect it.
        return "http://api.k780.com/?app=weather.today&weaid=402&appkey=YOUR_APP_KEY&sign=YOUR_SIGN&format=json";
    }
}
