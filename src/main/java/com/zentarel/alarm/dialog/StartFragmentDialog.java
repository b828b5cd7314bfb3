/*
 * Shows a single-choice list dialog whose title and items travel in the fragment's arguments,
 * while the preselected index and a caller tag are kept in static fields. Its show method fills
 * those fields and the arguments and then displays a new instance. build creates a ListView backed
 * by an inner adapter that reads the items from the arguments and draws a radio button on each
 * row, checking only the row at the selected index. Tapping a row records the new index, closes
 * the dialog, and passes the index and the tag to the listener. Both static fields are shared by
 * all instances.
 */
package com.zentarel.alarm.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zentarel.alarm.R;

//单选列表对话框

public class StartFragmentDialog extends SimpleDialogFragment{
	//用于dialog的tag
	public static String TAG = "list";
	private static String ARG_TITLE="title";
	private static String ARG_ITEMS="items";
	private MyAdapter adapter;
	/**
	 * Index of the checked row: it is seeded by show and replaced on each tap. Because it is
	 * static, it stays set after the dialog closes.
	 */
	private static int selectid;
	/**
	 * Tag passed back unchanged with the tapped position so the listener can tell which list
	 * answered.
	 */
	private static int dialogtag;
	CustomDialogItemSelectedListener mListener ;

	public static void show(
			FragmentActivity activity, String title,String[] items,int id,int tag) {
		selectid=id;
		dialogtag=tag;
		StartFragmentDialog  listdialog=new  StartFragmentDialog();
		Bundle bundle=new Bundle();
		// Title and items go into the arguments bundle, so they live on the fragment rather than
		// in the static fields used for the index and tag.
		bundle.putString(ARG_TITLE, title);
		bundle.putStringArray(ARG_ITEMS, items);
		listdialog.setArguments(bundle);
		listdialog.show(activity.getSupportFragmentManager(), TAG);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Fragment targetFragment = getTargetFragment();
		// A target fragment that implements the callback takes priority over the activity; if
		// neither implements it, taps only close the dialog.
		if (targetFragment != null && targetFragment instanceof CustomDialogItemSelectedListener) {
			mListener = (CustomDialogItemSelectedListener) targetFragment;
		} else if( getActivity() instanceof CustomDialogItemSelectedListener ){
			mListener = (CustomDialogItemSelectedListener) getActivity();
		}
	}
	
	@Override
	public Builder build(Builder builder) {
		builder.setTitle(getdialogTitle());
		ListView listview = new ListView(getActivity());
		adapter=new MyAdapter(getActivity());
		listview.setAdapter(adapter);
		listview.setBackgroundColor(Color.rgb(245, 245, 245));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectid = position;
				adapter.notifyDataSetChanged();
				// The dialog is dismissed before the listener is called, and the listener receives
				// the row position, not the item text.
				dismiss();
				if(mListener!=null){
					mListener.OnCustomDialogItemSelected(position, dialogtag);
				}
				
			}

		});
		builder.setView(listview);
		
		// The only button is placed in the positive slot but carries the cancel text, and it only
		// closes the dialog without calling the listener.
		builder.setPositiveButton(getActivity().getString(R.string.cancel), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		return builder;
	}

	private String  getdialogTitle(){
		return getArguments().getString(ARG_TITLE);
	}
	
	private String[]  getItems(){
		return getArguments().getStringArray(ARG_ITEMS);
		
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private String[] itemstring;

		private MyAdapter(final Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemstring=getItems();
		}

		@Override
		public int getCount() {
			// The row count is read from the arguments each time, so a missing item array in the
			// arguments fails here.
			return getItems().length;
		}

		@Override
		public Object getItem(final int position) {
			return null;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			// A new row is inflated for every call, so convertView is never reused.
			View view = inflater.inflate(R.layout.custom_set_item_layout, null);
			final RadioButton text = (RadioButton) view
					.findViewById(R.id.list_item_text);
			// Only the row whose position equals the shared selectid is checked, and every other
			// row is cleared; if selectid is outside the list, no row is checked.
			if (position == selectid) {
				text.setChecked(true);
			} else {
				text.setChecked(false);
			}

			text.setText(itemstring[position]);
			return view;
		}

	}

}
