/*
 * Reacts to app installs. For each added package, it wraps the package name in a PackageAddedTask
 * and hands it to EcomService to run off the main thread. Removals are received but ignored.
 */
package net.norneria.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.norneria.android.module.install.PackageAddedTask;

/**
 * 应用安装卸载广播
 */
public class EcomReceiver extends BroadcastReceiver {
	
	//实例id
	private int instanceId;
	//自增器
	private static int instanceCount = 0;
	
	/**
	 * 构造函数
	 */
	public EcomReceiver(){
		// Each construction takes the next number from the static counter, so instances in one
		// process get ids 1, 2, 3 and so on.
		instanceId = ++instanceCount;
	}
	
	 @Override
	 public final void onReceive(Context context, Intent intent){
		try{
			String action = intent.getAction();
			if(Intent.ACTION_PACKAGE_ADDED.equals(action)){//安装
				//检测安装的应用
				String packageName = net.norneria.android.common.text.StringUtil.clean(intent.getData().getSchemeSpecificPart());
				if (packageName != null) {
					//应用安装
					PackageAddedTask task = new PackageAddedTask(packageName);
					//异步提交
					Intent serviceIntent = new Intent(context , EcomService.class);
					// The task travels inside the service intent, so the receiver returns quickly
					// and the work runs in the service.
					task.writeTo(serviceIntent);
					context.startService(serviceIntent);
				}
			}else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){//卸载
				
			}
		}catch (Throwable e) {
			// Failures are logged rather than rethrown, so a bad broadcast does not crash the
			// process.
			Log.e("EcomReceiver", "onReceive failed", e);
		}
     }
}
