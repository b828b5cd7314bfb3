// Stand-in for the payment SDK's payment request.
package net.quavavel.android;

public class UmiPaymentInfo {
	private int serviceType, payMoney, amount, minFee;
	private String desc, tradeno, customInfo, serverId, areaId, roleId, roleName, roleGrade;
	private boolean singlePayMode;

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public void setPayMoney(int payMoney) {
		this.payMoney = payMoney;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setTradeno(String tradeno) {
		this.tradeno = tradeno;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public int getServiceType() {
		return serviceType;
	}

	public int getPayMoney() {
		return payMoney;
	}

	public int getAmount() {
		return amount;
	}

	public int getMinFee() {
		return minFee;
	}

	public String getDesc() {
		return desc;
	}

	public String getTradeno() {
		return tradeno;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public String getServerId() {
		return serverId;
	}

	public String getAreadId() {
		return areaId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleGrade() {
		return roleGrade;
	}

	public boolean isSinglePayMode() {
		return singlePayMode;
	}
}
