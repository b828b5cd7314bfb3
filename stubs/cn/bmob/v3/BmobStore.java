// Stand-in for the Bmob cloud tables: rows are kept as JSON in the app's own SharedPreferences.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BmobStore {
	static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(Bmob.STORE, Context.MODE_PRIVATE);
	}

	static String table(Class<?> type) {
		return BmobUser.class.isAssignableFrom(type) ? "_User" : type.getSimpleName();
	}

	static JSONArray rows(Context context, String table) {
		try {
			return new JSONArray(prefs(context).getString("table." + table, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/** Adds the object as a new row, or replaces the row with its objectId. */
	static boolean write(Context context, BmobObject object) {
		try {
			String table = table(object.getClass());
			JSONArray rows = rows(context, table);
			if (object.objectId == null) {
				// The objectId is made here as a random UUID on the phone; with the Bmob SDK the
				// cloud assigns it when the first save succeeds.
				object.objectId = UUID.randomUUID().toString();
			}
			JSONObject row = toJson(object);
			JSONArray out = new JSONArray();
			boolean replaced = false;
			for (int i = 0; i < rows.length(); i++) {
				JSONObject old = rows.getJSONObject(i);
				if (object.objectId.equals(old.optString("objectId"))) {
					for (java.util.Iterator<String> it = row.keys(); it.hasNext();) {
						String key = it.next();
						old.put(key, row.get(key));
					}
					replaced = true;
				}
				out.put(old);
			}
			if (!replaced) {
				out.put(row);
			}
			return prefs(context).edit().putString("table." + table, out.toString()).commit();
		} catch (Exception e) {
			return false;
		}
	}

	/** Rows of the object's table whose column equals every given value. */
	static <T> List<T> find(Context context, Class<T> type, JSONObject where) throws Exception {
		JSONArray rows = rows(context, table(type));
		List<T> found = new ArrayList<T>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			boolean match = true;
			for (java.util.Iterator<String> it = where.keys(); it.hasNext();) {
				String key = it.next();
				if (!where.get(key).equals(row.opt(key))) {
					match = false;
				}
			}
			if (match) {
				found.add(fromJson(row, type));
			}
		}
		return found;
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	static JSONObject toJson(Object object) throws Exception {
		JSONObject row = new JSONObject();
		for (Field f : fields(object.getClass())) {
			Object value = f.get(object);
			if (value != null) {
				row.put(f.getName(), value);
			}
		}
		return row;
	}

	/** A column the row lacks reads as false or 0 for boolean and number fields, never null. */
	static <T> T fromJson(JSONObject row, Class<T> type) throws Exception {
		T object = type.newInstance();
		for (Field f : fields(type)) {
			Class<?> t = f.getType();
			if (t == Boolean.class || t == boolean.class) {
				f.set(object, row.optBoolean(f.getName(), false));
			} else if (t == Integer.class || t == int.class) {
				f.set(object, row.optInt(f.getName(), 0));
			} else if (t == Long.class || t == long.class) {
				f.set(object, row.optLong(f.getName(), 0L));
			} else if (t == String.class && row.has(f.getName())) {
				f.set(object, row.getString(f.getName()));
			}
		}
		return object;
	}
}
