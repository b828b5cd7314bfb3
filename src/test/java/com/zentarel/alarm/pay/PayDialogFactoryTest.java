/*
 * Tests the pay dialogs that PayDialogFactory builds on a plain Activity: registering through the
 * first dialog, logging in as a paid user, and a failed login. Each step clicks a view in the
 * latest dialog and then idles the main looper, so the next dialog, toast or flag change is in
 * place before the test reads it. signUp creates records directly, and logIn walks the dialogs
 * from the first one. The static InstantPay.ispay is reset before each test because a paid login
 * sets it.
 */
package com.zentarel.alarm.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.InsertListener;

import com.zentarel.alarm.AppTestRunner;
import com.zentarel.alarm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PayDialogFactoryTest {
	private Activity activity;

	@Before
	public void setUp() {
		InstantPay.ispay = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static void click(int id) {
		// The view is found in whichever dialog was shown last, so the order of clicks decides
		// which dialog is searched.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Idling runs the work the click posted, such as showing the next dialog, before the
		// caller calls getLatestDialog again.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Test code only: a user record made through the stand-in's normal sign-up, paid or not. */
	private void signUp(String name, boolean paid) {
		User user = new User();
		user.setUsername(name);
		user.setPassword("secret");
		user.setEmail(name);
		user.setIspay(paid);
		user.signUp(activity, new InsertListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(String msg) {
				throw new AssertionError(msg);
			}
		});
	}

	private void logIn(String name, String password) {
		new PayDialogFactory(activity).showpayfirstdialog();
		// In the first dialog this view leads to the login dialog, which is the latest dialog once
		// click returns.
		click(R.id.buyentextview);
		Dialog login = ShadowDialog.getLatestDialog();
		type(login, R.id.logoinusenameedittext, name);
		type(login, R.id.logoinpasswordedittext, password);
		click(R.id.paylogoinbtn);
	}

	@Test
	public void signUpThenLogInLeavesTheUserUnpaid() {
		new PayDialogFactory(activity).showpayfirstdialog();
		// buybtn in the first dialog opens the registration dialog.
		click(R.id.buybtn);
		Dialog register = ShadowDialog.getLatestDialog();
		type(register, R.id.regisiterusernameeditext, "ann@example.com");
		type(register, R.id.regisiterpasswordtext, "secret");
		type(register, R.id.regisitersecondpasswordtext, "secret");
		click(R.id.pay_regisiter_btn);
		// Registering also leaves the new user as the current BmobUser, and it is stored unpaid.
		User user = BmobUser.getCurrentUser(activity, User.class);
		assertNotNull(user);
		assertFalse(user.getIsPay());
		assertFalse(InstantPay.ispay);
	}

	@Test
	public void paidUserLoggingInIsPaid() {
		signUp("bob@example.com", true);
		logIn("bob@example.com", "secret");
		assertTrue(InstantPay.ispay);
		// A paid login ends with a dialog holding the success button.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.paysuccessbtn));
	}

	@Test
	public void wrongPasswordShowsTheFailure() {
		signUp("cat@example.com", false);
		logIn("cat@example.com", "wrong");
		// The failed login shows this exact toast text, and ispay keeps the false value set in
		// setUp.
		assertEquals("登录失败，请检查用户名密码或网络连接", ShadowToast.getTextOfLatestToast());
		assertFalse(InstantPay.ispay);
	}
}
