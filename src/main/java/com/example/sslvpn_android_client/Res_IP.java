/*
 * Holds one IP resource entry: numeric net, mask and hide values plus an optional name, filled
 * through the setters by PullParseXml.parseRes_IP.
 */
package com.example.sslvpn_android_client;

public class Res_IP {

	// 虚拟IP名
	private String name;
	// 虚拟网络开始地址
	private long net;
	// 虚拟网络掩码
	private long mask;
	// 前缀
	private long hide;

	/**
	 * parseRes_IP builds entries with this constructor and sets only net, mask and hide, so name
	 * stays null for parsed entries.
	 */
	public Res_IP() {

	}

	public Res_IP(long net, long mask, long hide, String name) {
		super();
		this.net = net;
		this.mask = mask;
		this.hide = hide;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public long getHide() {
		return hide;
	}

	public void setHide(long hide) {
		this.hide = hide;
	}

}
