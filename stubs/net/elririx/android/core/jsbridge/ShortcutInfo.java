// Stand-in for the ad SDK core's shared-url description.
package net.elririx.android.core.jsbridge;

public interface ShortcutInfo {
	void setDesc(String desc);

	void setSummary(String summary);

	void setUrl(String url);

	void setCid(String cid);
}
