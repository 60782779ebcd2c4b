/*
 * Defines a row of the my_file table as an ActiveAndroid model. Each of its seventeen String
 * fields is bound to a column by its annotation, and the class adds only plain getters and
 * setters. Reading and writing rows goes through the inherited Model methods such as save and
 * delete, so no value is checked or converted on the way in or out.
 */
package cn.com.quarelor.oa.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The table name given here is the one that raw SQL or query strings must use, not the class name.
 */
@Table(name = "my_file")
public class MyFileObj extends Model{
    /**
     * Column names match the field names except for fileTime, so where clauses can use the field
     * spelling for every other column.
     */
    @Column(name = "userId")
    private String userId;
    @Column(name = "processId")
    private String processId;
    @Column(name = "formId")
    private String formId;
    @Column(name = "itemId")
    private String itemId;
    @Column(name = "instanceId")
    private String instanceId;
    /**
     * This flag-like value is stored as text, as are isfavourite and uploadFlag. Comparisons must
     * match the exact string the caller wrote, not a boolean.
     */
    @Column(name = "isMaster")
    private String isMaster;
    @Column(name = "itemType")
    private String itemType;
    @Column(name = "nodeId")
    private String nodeId;
    @Column(name = "filePath")
    private String filePath;
    @Column(name = "title")
    private String title;
    /**
     * The column is file_time, not fileTime, so any query that filters or orders by this value has
     * to use the underscored name. The value is text, so ordering by it sorts lexically.
     */
    @Column(name = "file_time")
    private String fileTime;
    @Column(name = "isfavourite")
    private String isfavourite;
    @Column(name = "trueJson")
    private String trueJson;
    @Column(name = "trueForm")
    private String trueForm;
    @Column(name = "workFlowId")
    private String workFlowId;
    @Column(name = "extend")
    private String extend;
    @Column(name = "uploadFlag")
    private String uploadFlag;

    /**
     * Accessors only read or write the in-memory field. The stored row keeps its old values until
     * save is called on the instance.
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileTime() {
        return fileTime;
    }

    public void setFileTime(String fileTime) {
        this.fileTime = fileTime;
    }

    public String getTrueJson() {
        return trueJson;
    }

    public void setTrueJson(String trueJson) {
        this.trueJson = trueJson;
    }

    public String getTrueForm() {
        return trueForm;
    }

    public void setTrueForm(String trueForm) {
        this.trueForm = trueForm;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(String isMaster) {
        this.isMaster = isMaster;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getWorkFlowId() {
        return workFlowId;
    }

    public void setWorkFlowId(String workFlowId) {
        this.workFlowId = workFlowId;
    }

    public String getIsfavourite() {
        return isfavourite;
    }

    public void setIsfavourite(String isfavourite) {
        this.isfavourite = isfavourite;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    public void setUploadFlag(String uploadFlag) {
        this.uploadFlag = uploadFlag;
    }
    public String getUploadFlag() {
        return uploadFlag;
    }
}
