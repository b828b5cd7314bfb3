/*
 * Tracks which of four notice keys (0–3) are marked shown in keystate, with showednum counting the
 * marks. The constructor pre-marks key 3, keys 1 and 2 (isinput is forced true), and key 0 when
 * the weather preference is off. That leaves at most key 0 free. getnextnoticekey returns a random
 * unmarked key and marks it, or returns -1 once the count reaches four.
 */
package com.zentarel.alarm.noticeview;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class NoticeRule {

	private int showednum = 0;
	private Context mContext;
	private boolean[] keystate;
	private int allshownum = 4;

	public NoticeRule(Context context) {
		mContext = context;
		keystate = new boolean[allshownum];
		SharedPreferences noticepreference = mContext.getSharedPreferences(
				"com.zentarel.alarm_preferences",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences settings = mContext.getSharedPreferences(
				"MyPrefsFile", Context.MODE_MULTI_PROCESS);

		boolean isinput = settings.getBoolean("aboutkey", false);
		// The stored value is overwritten, so keys 1 and 2 always start marked.
		isinput = true;
		// key 3 is always treated as already shown
		keystate[3] = true;
		showednum++;
		if (isinput) {
			keystate[1] = true;
			keystate[2] = true;
			showednum += 2;
		}
		boolean isshowweather = noticepreference.getBoolean("showeather", true);
		keystate[0] = isshowweather ? false : true;
		if (!isshowweather)
			showednum++;
	}

	/**
	 * Example: with weather on, the count starts at 3 and only key 0 is free, so 0 is returned and
	 * the count becomes 4. The next call returns -1.
	 */
	public int getnextnoticekey() {
		int key = getrandomkey(allshownum);
		if (key >= 0) {
			keystate[key] = true;
		}
		otherchangestaterule(key);
		// Counted only when a key is returned.
		if (key >= 0) {
			showednum++;
		}
		return key;
	}

	/**
	 * Unmarks a key and lowers the count, so getrandomkey can return it again.
	 */
	public void setnewkeystate(int position) {
		keystate[position] = false;
		showednum--;
	}

	/**
	 * Keys 1 and 2 are paired: picking one also marks and counts the other.
	 */
	private void otherchangestaterule(int key) {
		switch (key) {
		case 1:
			keystate[2] = true;
			showednum++;
			break;
		case 2:
			keystate[1] = true;
			showednum++;
			break;
		default:
			break;
		}
	}

	/**
	 * Math.abs folds negative remainders into 0..3. Keys are redrawn until an unmarked one comes
	 * up.
	 */
	private int getrandomkey(int num) {
		if (showednum >= allshownum) {
			return -1;
		}
		Random random = new Random();
		int key = Math.abs(random.nextInt() % allshownum);
		while (keystate[key]) {
			key = Math.abs(random.nextInt() % allshownum);
		}
		return key;
	}
}
