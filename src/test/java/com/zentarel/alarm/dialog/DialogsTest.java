package com.zentarel.alarm.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.zentarel.alarm.AppTestRunner;
import com.zentarel.alarm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class DialogsTest {

	public static class HostActivity extends FragmentActivity implements
			CustomDialogItemSelectedListener, ISimpleDialogListener {
		int selected = -1;
		int selectedTag = -1;
		int positiveCode = -1;

		@Override
		public void OnCuetemDialogItemSelected(int position, int tag) {
			selected = position;
			selectedTag = tag;
		}

		@Override
		public void onPositiveButtonClicked(int requestCode) {
			positiveCode = requestCode;
		}

		@Override
		public void onNegativeButtonClicked(int requestCode) {
		}
	}

	private static Button findButton(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void startFragementDialogHandsTheTappedRowToItsListenerAndCloses() {
		HostActivity activity = Robolectric.setupActivity(HostActivity.class);
		StartFragementDialog.show(activity, "Start screen", new String[] { "Timeline", "Calendar", "Alarms" }, 0, 7);
		ShadowLooper.idleMainLooper();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(StartFragementDialog.TAG);
		ListView list = findList(dialog.getDialog().getWindow().getDecorView());
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(2), 2, 2);
		ShadowLooper.idleMainLooper();

		assertEquals(2, activity.selected);
		assertEquals(7, activity.selectedTag);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(StartFragementDialog.TAG));
	}

	@Test
	public void simpleDialogReportsThePositiveButtonWithItsRequestCode() {
		HostActivity activity = Robolectric.setupActivity(HostActivity.class);
		SimpleDialogFragment dialog = SimpleDialogFragment.createBuilder(activity, activity.getSupportFragmentManager())
				.setTitle(R.string.app_name).setMessage(R.string.msncontent1)
				.setPositiveButtonText(R.string.ok).setNegativeButtonText(R.string.cancel)
				.setRequestCode(42).setTag("confirm").show();
		ShadowLooper.idleMainLooper();
		findButton(dialog.getDialog().getWindow().getDecorView(), activity.getString(R.string.ok)).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(42, activity.positiveCode);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("confirm"));
	}
}
