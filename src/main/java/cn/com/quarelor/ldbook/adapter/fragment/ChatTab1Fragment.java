/*
 * Creates the fragment for one tab by choosing a JSON tab list from Constant, then instantiating
 * the class named in the entry at the given index.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.oa.tools.Constant;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatTab1Fragment extends Fragment {

	public static Fragment newInstance(int index) throws Exception {
		SharedPreferences sharedPreferences=MyApp.getContext().getSharedPreferences("zwtinfo", Context.MODE_PRIVATE);
		String tabList = Constant.getValue("TAB").toString().trim();
		if ("gctx".equals(MyApp.getInstance().getCustomizedID())) {
			if (IsFriend()) {
				tabList = Constant.getValue("TAB_FRIEND").toString().trim();
			}
		}
		if ("lyg".equals(MyApp.getInstance().getCustomizedID())) {
			// For "lyg", the special list is used unless the stored specialPerson flag is false,
			// and a missing flag counts as true.
			if ( sharedPreferences.getBoolean("specialPerson",true)) {
				tabList = Constant.getValue("TAB_SPECIAL").toString().trim();
			}
		}
		JSONArray jsonArray = new JSONArray(tabList);
		JSONObject jsonObject = jsonArray.getJSONObject(index);

		Class<?> c = Class.forName(jsonObject.getString("itemFragment"));

		// itemFragmentPad replaces itemFragment only when it is present, not JSON null, and
		// PAD_FLAG() is true; parsing, index and class errors propagate to the caller.
		if (!jsonObject.isNull("itemFragmentPad") && (Constant.PAD_FLAG())) {
			c = Class.forName(jsonObject.getString("itemFragmentPad"));
		}
		return (Fragment) c.newInstance();
	}
	/**
	 * 判断是不是好友
	 * @return
	 */
	public static boolean IsFriend(){
		boolean flag=false;
		SharedPreferences sp = MyApp.getContext().getSharedPreferences("friend", Context.MODE_PRIVATE);
		flag=sp.getBoolean("isfrend", false);
		return flag;
	}

}
