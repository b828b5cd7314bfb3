// Stand-in for Bmob's UpdateListener: answer of BmobObject.updateObject.
package cn.bmob.v3.listener;

public abstract class UpdateListener {
	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
