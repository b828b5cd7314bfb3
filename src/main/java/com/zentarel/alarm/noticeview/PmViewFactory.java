/*
 * The constructor only calls initview; initview, getPmView and setPmviewcallback have empty
 * bodies, so the Context and callback are ignored.
 */
package com.zentarel.alarm.noticeview;

import android.content.Context;
import android.view.View;

public class PmViewFactory {

	public PmViewFactory(Context mcontext) {
		initview();

	}

	private void initview() {

	}

	public void getPmView() {

	}
	
	public void setPmviewcallback(PmViewCallBack pmviewcallback) {

	}

	public interface PmViewCallBack {
		public void pmviewgetdone(View pmview);
	}
}
