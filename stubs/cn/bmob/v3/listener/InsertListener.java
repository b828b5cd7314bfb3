// Stand-in for Bmob's InsertListener: answer of BmobUser.signUp and login.
package cn.bmob.v3.listener;

public abstract class InsertListener {
	public abstract void onSuccess();

	public abstract void onFailure(String msg);
}
