/*
 * Plain holder for a customer's id, name and four address strings, with public fields and matching
 * getters and setters; nothing is validated or parsed.
 */
package cn.com.quarelor.model;

/**
 * 客户信息数据模型
 */
public class CustomerModel {
	public int cid;//客户id
	public String fileip;//文件ip地址
	public String chatip;//聊天ip地址
	public String cname;//客户名称
	/**
	 * Like the other addresses, kept as raw text.
	 */
	public String p2pip;
	public String httpip;
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public String getFileip() {
		return fileip;
	}
	public void setFileip(String fileip) {
		this.fileip = fileip;
	}
	public String getChatip() {
		return chatip;
	}
	public void setChatip(String chatip) {
		this.chatip = chatip;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getP2pip() {
		return p2pip;
	}

	public void setP2pip(String p2pip) {
		this.p2pip = p2pip;
	}
	public String getHttpip() {
		return httpip;
	}
	public void setHttpip(String httpip) {
		this.httpip = httpip;
	}
}
