// Stand-in for Bmob's ResetPasswordListener: answer of BmobUser.resetPassword.
package cn.bmob.v3.listener;

public abstract class ResetPasswordListener {
	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
