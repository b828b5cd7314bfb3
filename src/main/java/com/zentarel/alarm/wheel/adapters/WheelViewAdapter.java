package com.zentarel.alarm.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter interface
 */
public interface WheelViewAdapter {

	/**
	 * Number of items the wheel can show.
	 */
	public abstract int getItemsCount();

	/**
	 * View used for positions with no item; convertView may be reused if non-null.
	 */
	public abstract View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the object that gets notified when the data set changes.
	 */
	public abstract void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * 
	 * @param observer
	 *            the object to unregister.
	 */
	public abstract void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Builds or reuses convertView for the item at index, as in list adapters.
	 */
	public abstract View getItem(int index, View convertView, ViewGroup parent);

}
