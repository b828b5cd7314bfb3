// Stand-in for the mall SDK's background task run by EcomService.
package net.norneria.android.module.service.task;

import android.content.Context;

import java.io.Serializable;

public interface ServiceTask extends Serializable {
	void execute(Context context);
}
