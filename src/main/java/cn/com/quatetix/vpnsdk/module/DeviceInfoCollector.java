/*
 * Builds a plain-text device report: the app's version code and name, then one key=value line for
 * each readable field of android.os.Build. setContext must run first, because buildDeviceInfo
 * reads the package manager from the stored context.
 */
package cn.com.quatetix.vpnsdk.module;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfoCollector {
	private static Context context;
	
	public static void setContext(Context context) {
		DeviceInfoCollector.context = context;
	}
	
	public static StringBuilder buildDeviceInfo() {
		Map<String, String> devInfo = new HashMap<String, String>();
		Build tempDev = new Build();
		Field[] devFields = Build.class.getDeclaredFields();
		for (Field field: devFields) {
			try {
				field.setAccessible(true);
				// A null value throws on toString and that field is skipped, as is any field that
				// reflection cannot read.
				devInfo.put(field.getName(), field.get(tempDev).toString());
			} catch (Exception e) {
				continue;
			}
		}
		PackageManager pkgManager = context.getPackageManager();
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = pkgManager.getPackageInfo(context.getPackageName(), 8192);
		} catch (Exception e) {
		}
		StringBuilder sBuilder = new StringBuilder();
		// If the package lookup fails, the report holds only the Build lines.
		if (pkgInfo != null) {
			sBuilder.append("version code: "+pkgInfo.versionCode+"\n");
			sBuilder.append("version name: "+pkgInfo.versionName+"\n");
		}
		// HashMap iteration order is unspecified, so the order of the Build lines is not fixed.
		for (Map.Entry<String, String> entry:devInfo.entrySet()) {
			sBuilder.append(entry.getKey()+"="+entry.getValue()+"\n");
		}
		
		return sBuilder;
	}
}
