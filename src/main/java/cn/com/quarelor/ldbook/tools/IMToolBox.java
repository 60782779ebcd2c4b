/*
 * Holds, in a lazily created shared instance, the group member list last returned by the instant
 * messaging interface, so other code can read it back.
 */
package cn.com.quarelor.ldbook.tools;

import cn.com.quarelor.ldbook.web.Method;

/**
 * 此类用于存放在 即时通讯 模块中接口回调的结果
 */
public class IMToolBox {
	private static IMToolBox instance;

	public static IMToolBox getInstance()
	{
		if(instance==null){
			instance = new IMToolBox();
		}
		return instance;
	}
	
	//调用获取群组人员接口返回的结果
	Method.StrList persons;
	
	public Method.StrList getPersons() {
		return persons;
	}

	public void setPersons(Method.StrList persons) {
		this.persons = persons;
	}
}
