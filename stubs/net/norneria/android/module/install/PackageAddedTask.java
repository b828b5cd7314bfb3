// Stand-in for the mall SDK's install report: there is no ad server, so the installed package is only logged.
package net.norneria.android.module.install;

import android.content.Context;
import android.content.Intent;

import net.norneria.android.common.log.DebugLog;
import net.norneria.android.module.service.task.ServiceTask;

public class PackageAddedTask implements ServiceTask {
	private static final long serialVersionUID = 1L;
	private final String packageName;

	public PackageAddedTask(String packageName) {
		this.packageName = packageName;
	}

	/** Puts this task where EcomService reads it. */
	public void writeTo(Intent intent) {
		intent.putExtra("uMJpK6hDkTmz", this);
	}

	@Override
	public void execute(Context context) {
		DebugLog.logMessage("package added: " + packageName);
	}
}
