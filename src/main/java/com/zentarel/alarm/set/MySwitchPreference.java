/*
 * A switch preference whose click is handed to an optional MySwitchClick listener.
 */
package com.zentarel.alarm.set;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class MySwitchPreference extends SwitchPreference {
	private MySwitchClick mMySwitchclick;

	public MySwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * super.onClick is never called, so the switch does not toggle or save itself, and without a
	 * listener a click does nothing.
	 */
	@Override
	protected void onClick() {
		if (mMySwitchclick != null)
			mMySwitchclick.switchclick();
	}

	public void setswitchclicklistener(MySwitchClick listener) {
		this.mMySwitchclick = listener;
	}

	public interface MySwitchClick {
		public void switchclick();
	}

}
