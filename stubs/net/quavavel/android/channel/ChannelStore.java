// Stand-in for the payment SDK's channel store (SharedPreferences).
package net.quavavel.android.channel;

import android.content.Context;
import android.content.SharedPreferences;

public class ChannelStore {
	private final SharedPreferences prefs;

	private ChannelStore(Context context) {
		prefs = context.getSharedPreferences("quavavel_channel", Context.MODE_PRIVATE);
	}

	public static ChannelStore getInstance(Context context) {
		return new ChannelStore(context);
	}

	public String getChannelId() {
		return prefs.getString("channel", null);
	}

	public String getChildChannelId() {
		return prefs.getString("childChannel", null);
	}

	public void save(String channel, String childChannel) {
		prefs.edit().putString("channel", channel).putString("childChannel", childChannel).commit();
	}
}
