/*
 * Holds one task record as a flat, serializable set of properties: almost all plain Strings, plus
 * an int type and a few booleans, each with a getter and setter that store and return the value
 * unchanged. Nothing here validates, converts or links fields. A getter returns exactly what its
 * setter last received, or the field's default if it was never set: null, 0, false, or an empty
 * title. The one exception is the item list, which is kept as JSON text; setItemList serializes an
 * array into it and getItemList parses a new array from it on every call. A few fields have two
 * accessors each, such as isFav with setIsFav and setFav, and master with getMaster and isMaster.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every field is a String, int or boolean, types that default Java serialization writes without
 * extra code.
 */
public class TaskModel implements Serializable {
    /**
     * Instances are mutable with no synchronization: each setter overwrites its field at once, so
     * an instance shared across threads needs outside locking.
     */
    private String nodeName;
    private String owner;
    /**
     * Identifier fields such as id, pid, instanceId, processId, nowProcessId and allId are
     * independent Strings; the class keeps no relation between them and never checks them for null
     * or empty.
     */
    private String id;
    private String pid;
    /**
     * Primitive int, so a task whose setType was never called reports 0, not null; it is the only
     * numeric field in the class.
     */
    private int type;     //类别
    /**
     * Initialised to the empty string, so getTitle returns "" rather than null until setTitle is
     * called; every other String field starts as null.
     */
    private String title = "";    //标题
    /**
     * Starts false; written by both setIsFav and setFav and read by isFav().
     */
    private boolean isFav;   //是否收藏
    /**
     * Kept as text; no accessor parses or formats it, so its format is whatever the setter
     * received, as with sendTime, createDate and planTime.
     */
    private String time;     //时间
    private String workFlowId;
    private String nowProcessId;
    private String stepIndex;
    private String receiveId;
    /**
     * Held as raw text; unlike itemList it has no accessor that parses it, so getCommentJson
     * returns the string unchanged.
     */
    private String commentJson;
    private String processId;
    private String allId;
    private String extend;
    /**
     * Stored as a String, so getIsCanDelay returns whatever text was set, or null, and not a
     * parsed flag.
     */
    private String isCanDelay;//是否可以延时
    /**
     * Primitive flag starting false; only setNotUpload changes it and only isNotUpload reads it.
     */
    private boolean notUpload;
    private String isBack;
    private String isForceBack;
    private String instanceId;
    private String userId;
    private String entrustUserName;
    private String sendTime;
    private String showFlag;
    private String status;

    public String getBwh() {
        return bwh;
    }

    public void setBwh(String bwh) {
        this.bwh = bwh;
    }

    /**
     * Declared after its getter and setter; Java resolves fields regardless of their position in
     * the class, so this order has no effect, as with fromUserName, busiNumber, swType and
     * receiveDeptName.
     */
    private String bwh;
    private String oldDeptid;
    private String oldDeptName;
    private String isDb;


    private String earlysignFlag;
    private String earlywarningFlag;
    private String dpSuperviseId;
    private String hyFwUrl;
    private String isHy;
    private String ifBtRed;


    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    private String fromUserName;
    private String cirStatues;//传阅状态
    private String isCyRead;

    /**
     * Kept as JSON text rather than as a JSONArray, so it stays a String like its neighbours;
     * setItemList and getItemList convert at the boundary, and each getter call returns a separate
     * array.
     */
    private String itemList;

    private String allDetailInfo;

    private String areaName;

    private String busiAddress;//经营地址

    private String businessTypeName;//行业
    private String businessTypeChildName;//子项
    private String businessTypeGrandsonName;//品种项

    private String caseGoal;

    private String comments;//留言

    private String contentText;//内容

    private String createDate;//创建时间

    private String cusName;//名称

    private String cusPhone;//电话

    private String delayStatus;//延时状态

    private String cusSex;//性别

    /**
     * A String, not a number; any arithmetic on the delay is left to callers.
     */
    private String delayDays;//延时天数

    private String delayReason;//延时原因

    private String formOriginName;

    private String formStatusName;

    private String formType;

    private String incomingPhone;//来电号码

    private String itemId;//事项id

    private String itemName;//事项名称

    private String jjcdName;//紧急程度

    private String planTime;//计划时限

    private String showRed;

    private String signStatus;

    /**
     * Like the other is- and if-prefixed String fields, this holds the raw text given to its
     * setter; no accessor here turns it into a boolean.
     */
    private String isCir;//是否传阅

    private String isSongyue;

    private String formId;

    private String color;

    private String isInvalid;

    private String govDep;

    /**
     * A real boolean, unlike most flags here; starts false and is changed only by setSelected.
     */
    private boolean isSelected;

    private String isRead;

    private String fwdw;

    private String wh;

    /**
     * Separate from receiveDeptid below: each has its own accessors, and setting one leaves the
     * other unchanged.
     */
    private String receive_deptId;

    private String message_type;

    private String receiveType;

    private String nodeId;

    /**
     * Read by both getMaster and isMaster, which return the same String.
     */
    private String master;
    private String messageId;
    /**
     * Distinct from receive_deptId above despite the similar name.
     */
    private String receiveDeptid;
    private String over;
    private String pdfPath;

    private String taskType;
    private String stayuserId;

    private String itemType;

    private String html;
    private String ifDj;
    private String isDel;
    private String jrdb;
    private String lwlb;
    private String postName;
    private String senderName;
    private String urgency;
    private String uid;

    public String getAllDetailInfo() {
        return allDetailInfo;
    }

    public void setAllDetailInfo(String allDetailInfo) {
        this.allDetailInfo = allDetailInfo;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getBusiAddress() {
        return busiAddress;
    }

    public void setBusiAddress(String busiAddress) {
        this.busiAddress = busiAddress;
    }

    public String getBusiNumber() {
        return busiNumber;
    }

    public void setBusiNumber(String busiNumber) {
        this.busiNumber = busiNumber;
    }

    private String busiNumber;

    public String getBusinessTypeChildName() {
        return businessTypeChildName;
    }

    public void setBusinessTypeChildName(String businessTypeChildName) {
        this.businessTypeChildName = businessTypeChildName;
    }

    public String getBusinessTypeGrandsonName() {
        return businessTypeGrandsonName;
    }

    public void setBusinessTypeGrandsonName(String businessTypeGrandsonName) {
        this.businessTypeGrandsonName = businessTypeGrandsonName;
    }

    public String getBusinessTypeName() {
        return businessTypeName;
    }

    public void setBusinessTypeName(String businessTypeName) {
        this.businessTypeName = businessTypeName;
    }

    public String getCaseGoal() {
        return caseGoal;
    }

    public void setCaseGoal(String caseGoal) {
        this.caseGoal = caseGoal;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCusName() {
        return cusName;
    }

    public void setCusName(String cusName) {
        this.cusName = cusName;
    }

    public String getCusPhone() {
        return cusPhone;
    }

    public void setCusPhone(String cusPhone) {
        this.cusPhone = cusPhone;
    }

    public String getCusSex() {
        return cusSex;
    }

    public void setCusSex(String cusSex) {
        this.cusSex = cusSex;
    }

    public String getDelayDays() {
        return delayDays;
    }

    public void setDelayDays(String delayDays) {
        this.delayDays = delayDays;
    }

    public String getDelayReason() {
        return delayReason;
    }

    public void setDelayReason(String delayReason) {
        this.delayReason = delayReason;
    }

    public String getDelayStatus() {
        return delayStatus;
    }

    public void setDelayStatus(String delayStatus) {
        this.delayStatus = delayStatus;
    }

    public String getFormOriginName() {
        return formOriginName;
    }

    public void setFormOriginName(String formOriginName) {
        this.formOriginName = formOriginName;
    }

    public String getFormStatusName() {
        return formStatusName;
    }

    public void setFormStatusName(String formStatusName) {
        this.formStatusName = formStatusName;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getIncomingPhone() {
        return incomingPhone;
    }

    public void setIncomingPhone(String incomingPhone) {
        this.incomingPhone = incomingPhone;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getJjcdName() {
        return jjcdName;
    }

    public void setJjcdName(String jjcdName) {
        this.jjcdName = jjcdName;
    }

    public String getPlanTime() {
        return planTime;
    }

    public void setPlanTime(String planTime) {
        this.planTime = planTime;
    }

    public String getShowFlag() {
        return showFlag;
    }

    public void setShowFlag(String showFlag) {
        this.showFlag = showFlag;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(String signStatus) {
        this.signStatus = signStatus;
    }

    public String getOldDeptid() {
        return oldDeptid;
    }

    public void setOldDeptid(String oldDeptid) {
        this.oldDeptid = oldDeptid;
    }

    public String getReceiveDeptid() {
        return receiveDeptid;
    }

    public void setReceiveDeptid(String receiveDeptid) {
        this.receiveDeptid = receiveDeptid;
    }

    public String getOldDeptName() {
        return oldDeptName;
    }

    public void setOldDeptName(String oldDeptName) {
        this.oldDeptName = oldDeptName;
    }

    public String getSwType() {
        return swType;
    }

    public void setSwType(String swType) {
        this.swType = swType;
    }

    public String getReceiveDeptName() {
        return receiveDeptName;
    }

    public void setReceiveDeptName(String receiveDeptName) {
        this.receiveDeptName = receiveDeptName;
    }

    private String swType;
    private String receiveDeptName;

    public String getIsCanDelay() {
        return isCanDelay;
    }

    public void setIsCanDelay(String isCanDelay) {
        this.isCanDelay = isCanDelay;
    }

    public String getEarlysignFlag() {
        return earlysignFlag;
    }

    public void setEarlysignFlag(String earlysignFlag) {
        this.earlysignFlag = earlysignFlag;
    }

    public String getEarlywarningFlag() {
        return earlywarningFlag;
    }

    public void setEarlywarningFlag(String earlywarningFlag) {
        this.earlywarningFlag = earlywarningFlag;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }



    public String getStayuserId() {
        return stayuserId;
    }

    public void setStayuserId(String stayuserId) {
        this.stayuserId = stayuserId;
    }

    public String getIsDb() {
        return isDb;
    }

    public void setIsDb(String isDb) {
        this.isDb = isDb;
    }

    public String getHyFwUrl() {
        return hyFwUrl;
    }

    public void setHyFwUrl(String hyFwUrl) {
        this.hyFwUrl = hyFwUrl;
    }

    public String getIsHy() {
        return isHy;
    }

    public void setIsHy(String isHy) {
        this.isHy = isHy;
    }

    public String getIfBtRed() {
        return ifBtRed;
    }

    public void setIfBtRed(String ifBtRed) {
        this.ifBtRed = ifBtRed;
    }

    public String getOver() {
        return over;
    }

    public void setOver(String over) {
        this.over = over;
    }


    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getReceive_deptId() {
        return receive_deptId;
    }

    public void setReceive_deptId(String receive_deptId) {
        this.receive_deptId = receive_deptId;
    }

    public String getReceiveType() {
        return receiveType;
    }

    public void setReceiveType(String receiveType) {
        this.receiveType = receiveType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setAllId(String allId) {
        this.allId = allId;
    }

    public String getAllId() {
        return allId;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }


    /**
     * Returns the empty string until setTitle is called, because of the field's initial value.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Reads the field that setIsFav and setFav both write.
     */
    public boolean isFav() {
        return isFav;
    }

    /**
     * Same effect as setFav; either call overwrites isFav.
     */
    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns 0 for a task whose type was never set.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getWorkFlowId() {
        return workFlowId;
    }

    public void setWorkFlowId(String workFlowId) {
        this.workFlowId = workFlowId;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }
    public String getCommentJson() {
        return commentJson;
    }

    public void setCommentJson(String commentJson) {
        this.commentJson = commentJson;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    /**
     * Returns false unless setNotUpload(true) was called.
     */
    public boolean isNotUpload() {
        return notUpload;
    }

    public void setNotUpload(boolean notUpload) {
        this.notUpload = notUpload;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }


    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * Despite the is-prefix this returns the master String, the same value as getMaster, or null
     * if unset.
     */
    public String isMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    /**
     * @return the formId
     */
    public String getFormId() {
        return formId;
    }

    /**
     * @param formId the formId to set
     */
    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStepIndex() {
        return stepIndex;
    }

    public void setStepIndex(String stepIndex) {
        this.stepIndex = stepIndex;
    }

    public String getNowProcessId() {
        return nowProcessId;
    }

    public void setNowProcessId(String nowProcessId) {
        this.nowProcessId = nowProcessId;
    }

    public String getUrgency() {
        return urgency;
    }

    public void setUrgency(String urgency) {
        this.urgency = urgency;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }




    /**
     * Returns the raw text set for isBack; no true or false interpretation is done here.
     */
    public String getIsBack() {
        return isBack;
    }

    public void setIsBack(String isBack) {
        this.isBack = isBack;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Parses itemList into a new JSONArray on each call, so edits to the returned array are lost
     * unless passed back through setItemList. For stored text [1,2] the result has length 2; for
     * text that is not a JSON array, such as abc, the constructor throws JSONException and an
     * empty array comes back instead.
     */
    public JSONArray getItemList() {
        try {
            return new JSONArray(itemList);
        } catch (JSONException e) {
            // The parse error is only printed, so callers cannot tell a malformed stored list from
            // an empty one.
            e.printStackTrace();
        }
        // Reached only after a JSONException, so callers get an empty array rather than null.
        return new JSONArray();
    }

    /**
     * Stores the array's JSON text, so later changes to the passed array are not reflected here; a
     * null argument throws NullPointerException on the toString call.
     */
    public void setItemList(JSONArray itemList) {
        this.itemList = itemList.toString();
    }

    public String getIsForceBack() {
        return isForceBack;
    }

    public void setIsForceBack(String isForceBack) {
        this.isForceBack = isForceBack;
    }

    public String getEntrustUserName() {
        return entrustUserName;
    }

    public void setEntrustUserName(String entrustUserName) {
        this.entrustUserName = entrustUserName;
    }

    public String getIsDel() {
        return isDel;
    }

    public void setIsDel(String isDel) {
        this.isDel = isDel;
    }

    public String getJrdb() {
        return jrdb;
    }

    public void setJrdb(String jrdb) {
        this.jrdb = jrdb;
    }

    public String getLwlb() {
        return lwlb;
    }

    public void setLwlb(String lwlb) {
        this.lwlb = lwlb;
    }

    public String getIfDj() {
        return ifDj;
    }

    public void setIfDj(String ifDj) {
        this.ifDj = ifDj;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getIsCyRead() {
        return isCyRead;
    }

    public void setIsCyRead(String isCyRead) {
        this.isCyRead = isCyRead;
    }

    public String getCirStatues() {
        return cirStatues;
    }

    public void setCirStatues(String cirStatues) {
        this.cirStatues = cirStatues;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }


    /**
     * Same value as isMaster().
     */
    public String getMaster() {
        return master;
    }

    /**
     * Alias of setIsFav; both write the same field.
     */
    public void setFav(boolean isFav) {
        this.isFav = isFav;
    }


    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getWh() {
        return wh;
    }

    public void setWh(String wh) {
        this.wh = wh;
    }

    public String getFwdw() {
        return fwdw;
    }

    public void setFwdw(String fwdw) {
        this.fwdw = fwdw;
    }

    /**
     * Returns false until setSelected(true) is called.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIsInvalid() {
        return isInvalid;
    }

    public void setIsInvalid(String isInvalid) {
        this.isInvalid = isInvalid;
    }

    public String getIsCir() {
        return isCir;
    }

    public void setIsCir(String isCir) {
        this.isCir = isCir;
    }

    public String getDpSuperviseId() {
        return dpSuperviseId;
    }

    public void setDpSuperviseId(String dpSuperviseId) {
        this.dpSuperviseId = dpSuperviseId;
    }

    public String getGovDep() {
        return govDep;
    }

    public void setGovDep(String govDep) {
        this.govDep = govDep;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getShowRed() {
        return showRed;
    }

    public void setShowRed(String showRed) {
        this.showRed = showRed;
    }

    public String getIsSongyue() {
        return isSongyue;
    }

    public void setIsSongyue(String isSongyue) {
        this.isSongyue = isSongyue;
    }

}
