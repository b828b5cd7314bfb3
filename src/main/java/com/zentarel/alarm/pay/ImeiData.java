/*
 * A Bmob data object pairing a UserName with a UserImei string; the accessors only set and return
 * these two fields.
 */
package com.zentarel.alarm.pay;

import cn.bmob.v3.BmobObject;

public class ImeiData extends BmobObject {
	private String UserName;
	private String UserImei;

	public void setUserName(String username) {
		this.UserName = username;
	}

	public String getUserName() {
		return this.UserName;
	}

	public void setUserImei(String userimei) {
		this.UserImei = userimei;
	}

	public String getUserImei() {
		return this.UserImei;
	}

}
