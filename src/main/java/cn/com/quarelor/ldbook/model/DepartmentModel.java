/*
 * Plain data holder for one record with many private fields. Each field has one getter and one
 * setter that read or write it directly, and the class has no logic of its own.
 */
package cn.com.quarelor.ldbook.model;

import java.util.List;

public class DepartmentModel {

	/**
	 * allMsgs, allReplys, todayMsgs and the other int fields accept any value; no setter checks a
	 * range or sign.
	 */
	private int allMsgs;
	private int allReplys;
	private String bsnumber;
	private String columnCode;
	private String columnDesc;
	private String columnFatherId;
	private String columnFatherName;
	private String columnId;
	private String columnImg;
	private String columnName;
	private String columnSerial;
	private String columnSimpleName;
	private int columnSort;
	private int columnStatus;
	private String columnType;
	private String columnUrl;
	private String contextFtl;
	private int earlyTime;
	private String externalUrl;
	/**
	 * The boolean is read through isHavaChild, keeping the field's spelling, so callers and any
	 * name-based mapping must use that exact name.
	 */
	private boolean havaChild;
	private String indexId;
	/**
	 * isDiscuss, isOne, isPdf, isReadLimit and isSpecial are ints rather than booleans, so they
	 * can hold values other than 0 and 1, and callers compare numbers.
	 */
	private int isDiscuss;
	private int isOne;
	private int isPdf;
	private int isReadLimit;
	private int isSpecial;
	/**
	 * Times such as lasttime and publishTime are kept as raw strings; nothing here parses or
	 * checks their format.
	 */
	private String lasttime;
	private String listFtl;
	/**
	 * Accessors for the m-prefixed fields capitalise the prefix, e.g. getMContextFtl and
	 * setMContextFtl.
	 */
	private String mContextFtl;
	private String mListFtl;
	private String mSpecialFtl;
	private String modelId;
	/**
	 * Element type is unknown, so readers must cast elements; the getter returns this same list
	 * object, so changes made through it show here.
	 */
	private List<?> msgMapList;
	private String publishTime;
	private String readPassword;
	private String ruleId;
	private String siteId;
	private String specialFtl;
	private int todayMsgs;
	private String updateFrequency;
	private List<?> visitorList;
	/**
	 * The only field with an explicit start value; a new object starts unchecked, and only
	 * setCheck changes it.
	 */
	private boolean isCheck = false;

	public int getAllMsgs() {
		return allMsgs;
	}

	public void setAllMsgs(int allMsgs) {
		this.allMsgs = allMsgs;
	}

	public int getAllReplys() {
		return allReplys;
	}

	public void setAllReplys(int allReplys) {
		this.allReplys = allReplys;
	}

	public String getBsnumber() {
		return bsnumber;
	}

	public void setBsnumber(String bsnumber) {
		this.bsnumber = bsnumber;
	}

	public String getColumnCode() {
		return columnCode;
	}

	public void setColumnCode(String columnCode) {
		this.columnCode = columnCode;
	}

	public String getColumnDesc() {
		return columnDesc;
	}

	public void setColumnDesc(String columnDesc) {
		this.columnDesc = columnDesc;
	}

	public String getColumnFatherId() {
		return columnFatherId;
	}

	public void setColumnFatherId(String columnFatherId) {
		this.columnFatherId = columnFatherId;
	}

	public String getColumnFatherName() {
		return columnFatherName;
	}

	public void setColumnFatherName(String columnFatherName) {
		this.columnFatherName = columnFatherName;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public String getColumnImg() {
		return columnImg;
	}

	public void setColumnImg(String columnImg) {
		this.columnImg = columnImg;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnSerial() {
		return columnSerial;
	}

	public void setColumnSerial(String columnSerial) {
		this.columnSerial = columnSerial;
	}

	public String getColumnSimpleName() {
		return columnSimpleName;
	}

	public void setColumnSimpleName(String columnSimpleName) {
		this.columnSimpleName = columnSimpleName;
	}

	public int getColumnSort() {
		return columnSort;
	}

	public void setColumnSort(int columnSort) {
		this.columnSort = columnSort;
	}

	public int getColumnStatus() {
		return columnStatus;
	}

	public void setColumnStatus(int columnStatus) {
		this.columnStatus = columnStatus;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public String getColumnUrl() {
		return columnUrl;
	}

	public void setColumnUrl(String columnUrl) {
		this.columnUrl = columnUrl;
	}

	public String getContextFtl() {
		return contextFtl;
	}

	public void setContextFtl(String contextFtl) {
		this.contextFtl = contextFtl;
	}

	public int getEarlyTime() {
		return earlyTime;
	}

	public void setEarlyTime(int earlyTime) {
		this.earlyTime = earlyTime;
	}

	public String getExternalUrl() {
		return externalUrl;
	}

	public void setExternalUrl(String externalUrl) {
		this.externalUrl = externalUrl;
	}

	public boolean isHavaChild() {
		return havaChild;
	}

	public void setHavaChild(boolean havaChild) {
		this.havaChild = havaChild;
	}

	public String getIndexId() {
		return indexId;
	}

	public void setIndexId(String indexId) {
		this.indexId = indexId;
	}

	public int getIsDiscuss() {
		return isDiscuss;
	}

	public void setIsDiscuss(int isDiscuss) {
		this.isDiscuss = isDiscuss;
	}

	public int getIsOne() {
		return isOne;
	}

	public void setIsOne(int isOne) {
		this.isOne = isOne;
	}

	public int getIsPdf() {
		return isPdf;
	}

	public void setIsPdf(int isPdf) {
		this.isPdf = isPdf;
	}

	public int getIsReadLimit() {
		return isReadLimit;
	}

	public void setIsReadLimit(int isReadLimit) {
		this.isReadLimit = isReadLimit;
	}

	public int getIsSpecial() {
		return isSpecial;
	}

	public void setIsSpecial(int isSpecial) {
		this.isSpecial = isSpecial;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	public String getListFtl() {
		return listFtl;
	}

	public void setListFtl(String listFtl) {
		this.listFtl = listFtl;
	}

	public String getMContextFtl() {
		return mContextFtl;
	}

	public void setMContextFtl(String mContextFtl) {
		this.mContextFtl = mContextFtl;
	}

	public String getMListFtl() {
		return mListFtl;
	}

	public void setMListFtl(String mListFtl) {
		this.mListFtl = mListFtl;
	}

	public String getMSpecialFtl() {
		return mSpecialFtl;
	}

	public void setMSpecialFtl(String mSpecialFtl) {
		this.mSpecialFtl = mSpecialFtl;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getReadPassword() {
		return readPassword;
	}

	public void setReadPassword(String readPassword) {
		this.readPassword = readPassword;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSpecialFtl() {
		return specialFtl;
	}

	public void setSpecialFtl(String specialFtl) {
		this.specialFtl = specialFtl;
	}

	public int getTodayMsgs() {
		return todayMsgs;
	}

	public void setTodayMsgs(int todayMsgs) {
		this.todayMsgs = todayMsgs;
	}

	public String getUpdateFrequency() {
		return updateFrequency;
	}

	public void setUpdateFrequency(String updateFrequency) {
		this.updateFrequency = updateFrequency;
	}

	public List<?> getMsgMapList() {
		return msgMapList;
	}

	public void setMsgMapList(List<?> msgMapList) {
		this.msgMapList = msgMapList;
	}

	public List<?> getVisitorList() {
		return visitorList;
	}

	public void setVisitorList(List<?> visitorList) {
		this.visitorList = visitorList;
	}

	/**
	 * Boolean accessor pair isCheck and setCheck, not getIsCheck.
	 */
	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
