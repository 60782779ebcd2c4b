/*
 * Carries a message text and its recipient on top of an ItemRow; the four-argument constructor
 * also sets the row's checkbox state through the parent.
 */
package cn.com.quarelor.ldbook.model;

public class SimpleMsgItem extends ItemRow {
	private static final long serialVersionUID = -6351340668907806978L;
	private String msg;
	private String sendTo;
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getSendTo() {
		return sendTo;
	}
	public void setSendTo(String sendTo) {
		this.sendTo = sendTo;
	}
	public SimpleMsgItem(String msg, String sendTo,int orgCheckBox,int CheckBox) {
		// Only an orgCheckBox of exactly 1 becomes true; any other value, such as 0, 2 or -1,
		// passes false, while CheckBox is handed on unchanged.
		super(orgCheckBox==1,CheckBox);
		this.msg = msg;
		this.sendTo = sendTo;
	}
	public SimpleMsgItem() {
	
	}
	@Override
	public String toString() {
		return "SimpleMsgItem{msg='" + msg + "', sendTo='" + sendTo + "'}";
	}


}
