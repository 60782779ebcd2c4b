package com.example.sslvpn_android_client;

/**
 * A web resource the gateway offers: the gateway address it is reached through, and from the JSON
 * form also its link and protocol.
 */
public class Res_Web extends Res_Base {

	private String url;
	private String href;
	private String protocol;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
}
