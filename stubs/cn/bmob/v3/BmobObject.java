// Stand-in for Bmob's BmobObject: a row whose fields map to columns by name, kept by the local BmobStore.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject {
	String objectId;

	public void save(Context context) {
		BmobStore.write(context, this);
	}

	public void save(Context context, SaveListener listener) {
		if (BmobStore.write(context, this)) {
			listener.onSuccess();
		} else {
			listener.onFailure(9015, "save failed");
		}
	}

	public void updateObject(Context context, UpdateListener listener) {
		if (objectId != null && BmobStore.write(context, this)) {
			listener.onSuccess();
		} else {
			listener.onFailure(9015, "no such object");
		}
	}
}
