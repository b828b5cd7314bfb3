// Stand-in for the mall SDK's page addresses (the mall and its cart, on the shop the browser's own code names).
package net.norneria.android.ecom.config;

public class EcomUrls {
	public static String mallUrl = "http://h5.m.taobao.com/";
	public static String cartUrl = "http://h5.m.taobao.com/awp/base/cart.htm";
}
