/*
 * Serializable record of a user leaving a group, holding the user id, the name and the operation
 * time, all as strings.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

public class GroupUserExitPojo implements Serializable{

	private String szUserID;//用户id
	private	String szUserName;//名称
	private	String ulTime;//操作时间
	public GroupUserExitPojo(String szUserID, String szUserName, String ulTime) {
		this.szUserID = szUserID;
		this.szUserName = szUserName;
		this.ulTime = ulTime;
	}
	public String getSzUserID() {
		return szUserID;
	}
	public void setSzUserID(String szUserID) {
		this.szUserID = szUserID;
	}
	public String getSzUserName() {
		return szUserName;
	}
	public void setSzUserName(String szUserName) {
		this.szUserName = szUserName;
	}
	public String getUlTime() {
		return ulTime;
	}
	public void setUlTime(String ulTime) {
		this.ulTime = ulTime;
	}
	/**
	 * Null fields print as the text null inside the quotes.
	 */
	@Override
	public String toString() {
		return "GroupUserExitPojo{" +
				"szUserID='" + szUserID + '\'' +
				", szUserName='" + szUserName + '\'' +
				", ulTime='" + ulTime + '\'' +
				'}';
	}
}
