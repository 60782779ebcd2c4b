package com.example.sslvpn_android_client;

/**
 * The signed-in user as the gateway describes them: name, group, password rules (level 1-3,
 * whether the user may change it) and phone.
 */
public class UserInfo {

	private String username;
	private String group_name;
	private int password_level;
	private int en_chpwd;
	private String phone;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public int getPassword_level() {
		return password_level;
	}

	public void setPassword_level(int password_level) {
		this.password_level = password_level;
	}

	public int getEn_chpwd() {
		return en_chpwd;
	}

	public void setEn_chpwd(int en_chpwd) {
		this.en_chpwd = en_chpwd;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
