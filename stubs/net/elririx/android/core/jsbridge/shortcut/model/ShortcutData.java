// Stand-in for the ad SDK core's launcher-shortcut description.
package net.elririx.android.core.jsbridge.shortcut.model;

public class ShortcutData {
	String desc, iconPath, iconAddr, target, type, name, extra;

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setIconAddr(String iconAddr) {
		this.iconAddr = iconAddr;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getName() {
		return name;
	}

	public String getTarget() {
		return target;
	}
}
