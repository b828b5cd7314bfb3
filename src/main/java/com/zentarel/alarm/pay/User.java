/*
 * Bmob user record extended with a paid flag and a count of devices, stored with the account on
 * the server.
 */
package com.zentarel.alarm.pay;

import cn.bmob.v3.BmobUser;

public class User extends BmobUser {
	private Boolean ispay;

	private Integer imeinum;

	public void setIspay(boolean tur)
	{
		ispay = tur;
	}
	public boolean getIsPay()
	{
		return ispay;
	}
	 
	public void setImeinum(Integer integer) {
		imeinum = integer;
		
		}
		
		public Integer getImeinum() {
		return imeinum;
		}

	public User() {
		super();
	}

}
