// Stand-in for the payment SDK's order upload: there is no payment service, so nothing is submitted.
package net.quavavel.android.task;

import android.content.Context;
import android.os.AsyncTask;

public class SubmitOrderTask extends AsyncTask<Void, Void, Void> {
	public SubmitOrderTask(Context context, String userId, String sessionId) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
