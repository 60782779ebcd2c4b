/*
 * Plain holder of the ID, name and description shared by gateway resources. ID has no setter, so
 * the no-argument constructor leaves it 0, and name and descript null until set.
 */
package com.example.sslvpn_android_client;

/**
 * What every gateway resource has: its ID, name and description.
 */
public class Res_Base {

	private int ID;
	private String name;
	private String descript;

	public Res_Base() {

	}

	public Res_Base(int ID, String name, String descript) {
		this.ID = ID;
		this.name = name;
		this.descript = descript;
	}

	public int getID() {
		return ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}
}
