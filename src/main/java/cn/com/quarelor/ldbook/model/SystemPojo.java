/*
 * Holds one message or notification record with no logic of its own: sender and receiver ids,
 * sender name, content, read flags, two time forms, workflow ids, titles, an image URL and an
 * attached TaskModel. Each field has a plain getter and setter, but many fields are public, so
 * code can also write them directly and skip the setters. Nothing links related fields, so the
 * caller must keep them consistent itself.
 */
package cn.com.quarelor.ldbook.model;

import cn.com.quarelor.oa.models.TaskModel;

public class SystemPojo {
	
	/**
	 * isRead and iReadState are separate fields; setRead and setiReadState each change only their
	 * own, so one can say read while the other does not.
	 */
	public boolean isRead;
	public int type;
	public int iReadState;
	public String szDstUserID;
	public String szMsgID;

	public String szSrcUserID;
	public String szSrcUserName;
	public String szMsgContent;

	/**
	 * aLongtime (a long) and ulTime (a String) are independent time fields; setting one leaves the
	 * other unchanged, and sendtime is a third, private one.
	 */
	public long aLongtime;
	public String ulTime;
	/**
	 * Unlike the public fields above, these private fields can only be reached through their
	 * accessors.
	 */
	private String sendtime;
	private String mailTitle;
	private String action;
	public String instanceId;
	private String processId;
	public String title;
	private String mobileAction;
	public String imageUrl;
	/**
	 * setModel keeps the TaskModel reference it is given, so a later change to that object is seen
	 * through getModel.
	 */
	private TaskModel model;
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getSzSrcUserID() {
		return szSrcUserID;
	}
	public void setSzSrcUserID(String szSrcUserID) {
		this.szSrcUserID = szSrcUserID;
	}
	public String getSzSrcUserName() {
		return szSrcUserName;
	}
	public void setSzSrcUserName(String szSrcUserName) {
		this.szSrcUserName = szSrcUserName;
	}
	public String getSzDstUserID() {
		return szDstUserID;
	}
	public void setSzDstUserID(String szDstUserID) {
		this.szDstUserID = szDstUserID;
	}
	public String getUlTime() {
		return ulTime;
	}
	public void setUlTime(String ulTime) {
		this.ulTime = ulTime;
	}
	public String getSzMsgContent() {
		return szMsgContent;
	}
	public void setSzMsgContent(String szMsgContent) {
		this.szMsgContent = szMsgContent;
	}
	public String getSzMsgID() {
		return szMsgID;
	}
	public void setSzMsgID(String szMsgID) {
		this.szMsgID = szMsgID;
	}
	public long getaLongtime() {
		return aLongtime;
	}
	public void setaLongtime(long aLongtime) {
		this.aLongtime = aLongtime;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getProcessId() {
		return processId;
	}
	public void setProcessId(String processId) {
		this.processId = processId;
	}
	public String getSendtime() {
		return sendtime;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
	public String getMailTitle() {
		return mailTitle;
	}
	public void setMailTitle(String mailTitle) {
		this.mailTitle = mailTitle;
	}
	public String getMobileAction() {
		return mobileAction;
	}
	public void setMobileAction(String mobileAction) {
		this.mobileAction = mobileAction;
	}
	/**
	 * The field and this method share the name isRead, which Java allows because fields and
	 * methods live in separate namespaces.
	 */
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public int getiReadState() {
		return iReadState;
	}
	public void setiReadState(int iReadState) {
		this.iReadState = iReadState;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public void setModel(TaskModel model) {
		this.model = model;
	}

	public TaskModel getModel() {
		return model;
	}
}
