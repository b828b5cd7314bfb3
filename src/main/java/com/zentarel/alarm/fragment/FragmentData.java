/*
 * Holds public static ints shared across fragments: list type, page paddings and creation flags,
 * read and written directly with no synchronization or reset.
 */
package com.zentarel.alarm.fragment;

public class FragmentData
{
	/**
	 * accountnum是用来规定当前的accountfragment显示的列表类型
	 */
	public static int accountnum;
	/**
	 * 当前创建钩子事件fragment所需要的页面高度
	 */
	public static int paddingtop;
	public static int paddingbottom;
	/**
	 * alarmcreatefragment类型规定
	 */
	public static int isalarmcreate;
	
	public static int isnapcreate;
	/**
	 * EventListFragment 所用钩子数据，标志此fragment是否刚刚创建
	 */
	public static int iseventcreate;
	
	/**
	 * LocationFragment所用数据，标志此fragment是否刚刚创建
	 */
	public static int islocationcreate;
	/**
	 * 是否需要跳转到createeventfragment
	 */
	public static int isgotoeventview;
}
