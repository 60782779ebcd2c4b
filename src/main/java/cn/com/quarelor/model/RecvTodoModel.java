/*
 * Serializable bean of ten String fields with plain getters and setters. Nothing is parsed or
 * checked, so fields such as applytime, dotime and swrq hold whatever text was set.
 */
package cn.com.quarelor.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing
 * fields changes it, and data serialized earlier will then fail to deserialize.
 */
public class RecvTodoModel implements Serializable{
	private String applytime;
	private String docguid;
	private String dotime;
	private String fwdw;
	private String gwlx;
	private String lwdw;
	private String swrq;
	private String title;
	private String wh;
	private String wjyh;
	public String getApplytime() {
		return applytime;
	}
	public void setApplytime(String applytime) {
		this.applytime = applytime;
	}
	public String getDocguid() {
		return docguid;
	}
	public void setDocguid(String docguid) {
		this.docguid = docguid;
	}
	public String getDotime() {
		return dotime;
	}
	public void setDotime(String dotime) {
		this.dotime = dotime;
	}
	public String getFwdw() {
		return fwdw;
	}
	public void setFwdw(String fwdw) {
		this.fwdw = fwdw;
	}
	public String getGwlx() {
		return gwlx;
	}
	public void setGwlx(String gwlx) {
		this.gwlx = gwlx;
	}
	public String getLwdw() {
		return lwdw;
	}
	public void setLwdw(String lwdw) {
		this.lwdw = lwdw;
	}
	public String getSwrq() {
		return swrq;
	}
	public void setSwrq(String swrq) {
		this.swrq = swrq;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getWh() {
		return wh;
	}
	public void setWh(String wh) {
		this.wh = wh;
	}
	public String getWjyh() {
		return wjyh;
	}
	public void setWjyh(String wjyh) {
		this.wjyh = wjyh;
	}
	
}
