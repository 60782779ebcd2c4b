/*
 * One shortcut resource: the base class takes ID, name and description, and this class adds the
 * shortcut text and numeric net, mask and hide values read from SHORTCUT_RESES elements.
 */
package com.example.sslvpn_android_client;

public class Res_ShortCut extends Res_Base{

	// 虚拟网络开始地址
	private long net;
	// 虚拟网络掩码
	private long mask;
	// ShortCut
	private String shortcut;
	// 隐藏前缀
	private long hide;
	
	/**
	 * parseRes_ShortCut builds entries with this constructor and never sets an ID.
	 */
	public Res_ShortCut() {

	}

	public Res_ShortCut(int ID, String name, String descript,
			String shortcut, long net, long mask,long hide) {
		super(ID, name, descript);
		this.shortcut = shortcut;
		this.net = net;
		this.mask = mask;
		this.hide = hide;
	}

	public long getNet() {
		return net;
	}

	public void setNet(long net) {
		this.net = net;
	}

	public long getMask() {
		return mask;
	}

	public void setMask(long mask) {
		this.mask = mask;
	}

	public String getShortcut() {
		return shortcut;
	}

	public void setShortcut(String shortcut) {
		this.shortcut = shortcut;
	}

	public long getHide() {
		return hide;
	}

	public void setHide(long hide) {
		this.hide = hide;
	}
	
}
