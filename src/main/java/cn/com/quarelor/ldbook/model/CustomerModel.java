/*
 * Plain data holder for a cid with its cname and the chat, file, p2p and http server addresses;
 * fields are public and also exposed through getters and setters.
 */
package cn.com.quarelor.ldbook.model;

public class CustomerModel {
	public int cid;
	/**
	 * Addresses are kept as plain strings with no parsing or checking.
	 */
	public String chatip;
	public String fileip;
	public String p2pip;
	public String httpip;
	
	public String cname;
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
