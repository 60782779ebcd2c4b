package com.example.sslvpn_android_client;

/**
 * The gateway's answer to an SMS-code request: type 0 means the code was sent to the phone number
 * (value) and may be asked again after retryTime seconds.
 */
public class TelephoneNumber {

	private int type;
	private String telephoneNumber;
	private int retryTime;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	public void setTelephoneNumber(String telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	public int getRetryTime() {
		return retryTime;
	}

	public void setRetryTime(int retryTime) {
		this.retryTime = retryTime;
	}
}
