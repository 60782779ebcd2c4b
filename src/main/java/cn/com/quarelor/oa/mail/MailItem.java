/*
 * Serializable data holder for one mail list row, with public string fields filled directly by
 * callers, plus an icon resource, a count and a selection flag.
 */
package cn.com.quarelor.oa.mail;

import cn.com.quarelor.oa.models.MailDBModel;

import java.io.Serializable;

public class MailItem implements Serializable {
	// 邮件id
	public String messageId;
	// 接收人名字
	public String otherName;
	// 邮件主题
	public String title;
	// 邮件内容概要
	public String desc;
	// 接收人id
	public String otherId;
	// 是否读过
	public String isRead;
	// 收件时间
	public String date;
	// 是否有附件
	public String isHaveAttach;
	// 邮件对象
	public MailDBModel dbModel;
	
	public int count;
	public int drawable;
	public boolean selected;
	public String type;

	public MailItem() {

	}

	/**
	 * Builds an entry with only an icon, title and count; the mail fields stay null.
	 */
	public MailItem(int drawable, String title, int count) {
		this.title = title;
		this.drawable = drawable;
		this.count = count;
	}
}
