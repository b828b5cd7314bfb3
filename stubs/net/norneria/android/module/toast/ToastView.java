// Stand-in for the mall SDK's toast: a plain Toast, long when asked for more than two seconds.
package net.norneria.android.module.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastView {
	private final Context context;

	public ToastView(Context context) {
		this.context = context;
	}

	public void show(String text, int ms) {
		Toast.makeText(context, text, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
