// Stand-in for the ad SDK core's shared-url description, stamped with the SDK's id and version.
package net.elririx.android.core.jsbridge;

public class ShortcutInfoImpl implements ShortcutInfo {
	final String sdkId;
	final int sdkVersion;
	String desc;
	String summary;
	String url;
	String cid;

	public ShortcutInfoImpl(String sdkId, int sdkVersion) {
		this.sdkId = sdkId;
		this.sdkVersion = sdkVersion;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}
}
