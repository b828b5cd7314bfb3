/*
 * Runs queued background tasks. IntentService hands each start intent in turn to its worker
 * thread, and any ServiceTask found in the intent is executed with this service as context.
 */
package net.norneria.android;

import android.app.IntentService;
import android.content.Intent;

import java.io.Serializable;

/**
 * EcomService
 */
public class EcomService extends IntentService {
	
	public EcomService(){
		// The string only names the worker thread.
		super("e298a29c3e4ed1313f3a82588d004ffa");
	}
	 
	@Override
	protected final void onHandleIntent(Intent intent){
		try {
			if (intent != null) {
				Serializable serializable = intent.getSerializableExtra("uMJpK6hDkTmz");
				// Intents without a ServiceTask are ignored. A throw from a task is swallowed, so
				// the next queued intent still runs.
				if (serializable instanceof net.norneria.android.module.service.task.ServiceTask) {
					net.norneria.android.module.service.task.ServiceTask task = (net.norneria.android.module.service.task.ServiceTask) serializable;
					task.execute(this);
				}	
			}
		} catch (Throwable e) {
		}
	}

}
