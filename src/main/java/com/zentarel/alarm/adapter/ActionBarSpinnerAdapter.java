/*
 * Spinner adapter for the action bar that keeps two copies of the first three titles. One copy
 * fills the drop-down list and never changes. The other fills the collapsed view, and settitledata
 * and rebacktitle swap its second entry with a time string and back. Both calls also switch the
 * collapsed view's layout and redraw it.
 */
package com.zentarel.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentarel.alarm.R;

public class ActionBarSpinnerAdapter extends ArrayAdapter<String> {
	private String[] titles;
	private String[] actionbartitles;
	private LayoutInflater inflater;
	private DropDownHolder dropdownholder;
	private int titleaction = 0;

	public ActionBarSpinnerAdapter(Context context, int textViewResourceId,
			String[] data) {
		// The data must hold at least three entries, or the copy loop throws; only the first three
		// are copied.
		super(context, textViewResourceId, data);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titles = new String[3];
		actionbartitles = new String[3];
		for (int i = 0; i < 3; i++) {
			titles[i] = data[i];
			actionbartitles[i] = data[i];
		}

	}

	/**
	 * Shows the given time in place of the second collapsed title and switches getView to the
	 * event-time layout.
	 */
	public void settitledata(String time) {
		actionbartitles[1] = time;
		titleaction = 1;
		notifyDataSetChanged();
	}

	/**
	 * Restores the second collapsed title from the unchanged copy and goes back to the default
	 * layout.
	 */
	public void rebacktitle() {
		actionbartitles[1] = titles[1];
		titleaction = 0;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on each call and convertView is not reused, so a layout switch
		// takes effect on the next redraw.
		View row = null;
		TextView title = null;
		if (titleaction == 0) {
			row = inflater.inflate(R.layout.actionbarspinneritem, null);
			title = (TextView) row.findViewById(R.id.actionbarspinneritem);
		} else {
			row = inflater.inflate(R.layout.actionbareventtimespinnertitem, null);
			title = (TextView) row.findViewById(R.id.actionbarspinneritem);
		}
		title.setText(actionbartitles[position]);
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		// Drop-down rows are reused: the TextView is looked up once and kept in the row's tag.
		if (convertView == null) {
			dropdownholder = new DropDownHolder();
			convertView = inflater.inflate(R.layout.actionbarspinnercontent,
					null);
			dropdownholder.droptext = (TextView) convertView
					.findViewById(R.id.actionbarspinnercontent);
			convertView.setTag(dropdownholder);
		} else {
			dropdownholder = (DropDownHolder) convertView.getTag();
		}
		dropdownholder.droptext.setText(titles[position]);
		return convertView;
	}

	private class DropDownHolder {
		TextView droptext;
	}
}
