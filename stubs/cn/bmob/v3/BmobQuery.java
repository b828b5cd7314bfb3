// Stand-in for Bmob's BmobQuery: equality queries over a table of the local BmobStore.
package cn.bmob.v3;

import android.content.Context;

import java.lang.reflect.ParameterizedType;

import org.json.JSONObject;

import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {
	private final JSONObject where = new JSONObject();

	public void addWhereEqualTo(String key, Object value) {
		try {
			where.put(key, value);
		} catch (Exception e) {
		}
	}

	/** The table is the type argument of the listener, as in new FindListener<ImeiData>(){...}. */
	@SuppressWarnings("unchecked")
	public void findObjects(Context context, FindListener<T> listener) {
		try {
			Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
					.getActualTypeArguments()[0];
			listener.onSuccess(BmobStore.find(context, type, where));
		} catch (Exception e) {
			listener.onError(9015, e.toString());
		}
	}
}
