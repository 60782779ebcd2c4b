/*
 * Holds the values of one TAP_INFO element: network, mask, vGW and main and spare DNS, each kept
 * as a long.
 */
package com.example.sslvpn_android_client;

public class TapInfo {

	// 虚拟网络开始地址
	private long vNet;
	// 虚拟网络掩码
	private long vMask;
	// vGW
	private long vGW;
	// 主DNS
	private long vMainDNS;
	// 备DNS
	private long vSpareDNS;
	
	public TapInfo() {

	}

	/**
	 * Arguments go in the order network, mask, vGW, main DNS, spare DNS. The accessors drop the v
	 * prefix of the fields, so vMainDNS is read with getMainDNS.
	 */
	public TapInfo(long vNet, long vMask, long vGW, long vMainDNS, long vSpareDNS) {
		this.vNet = vNet;
		this.vMask = vMask;
		this.vGW = vGW;
		this.vMainDNS = vMainDNS;
		this.vSpareDNS = vSpareDNS;
	}

	public long getMainDNS() {
		return vMainDNS;
	}

	public void setMainDNS(long vMainDNS) {
		this.vMainDNS = vMainDNS;
	}

	public long getSpareDNS() {
		return vSpareDNS;
	}

	public void setSpareDNS(long vSpareDNS) {
		this.vSpareDNS = vSpareDNS;
	}

	public long getNet() {
		return vNet;
	}

	public void setNet(long vNet) {
		this.vNet = vNet;
	}

	public long getMask() {
		return vMask;
	}

	public void setMask(long vMask) {
		this.vMask = vMask;
	}

	public long getGW() {
		return vGW;
	}

	public void setGW(long vGW) {
		this.vGW = vGW;
	}
}
