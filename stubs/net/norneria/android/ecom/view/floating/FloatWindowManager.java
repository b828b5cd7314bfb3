// Stand-in for the mall SDK's floating window: a small "Mall" button over other apps that opens the mall.
package net.norneria.android.ecom.view.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import net.norneria.android.ecom.EcManager;

public class FloatWindowManager {
	private static Button window;
	private static final Handler main = new Handler(Looper.getMainLooper());

	public static void show(final Context context) {
		if (window == null) {
			window = new Button(context);
			window.setText("Mall");
			window.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EcManager.showEcomView(context);
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(window, params);
		}
		window.setVisibility(View.VISIBLE);
	}

	public static boolean isShowing() {
		return window != null && window.getVisibility() == View.VISIBLE;
	}

	/** Safe from any thread: the window is changed on the main thread. */
	public static void hideWindow(Context context) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (window != null) {
					window.setVisibility(View.GONE);
				}
			}
		});
	}

	/** Safe from any thread: the window is removed on the main thread. */
	public static void removeWindow(final Context context) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (window != null) {
					((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(window);
					window = null;
				}
			}
		});
	}
}
