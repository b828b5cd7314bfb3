/*
 * Lets the user pick a ring from the device's internal alarm sounds and plays each one as it is
 * tapped. When build runs, the adapter queries MediaStore once and keeps each row's file path and
 * title. A tap marks that row's radio button, copies the title, path, page 1 and position into
 * static fields of LocationSetActivity, and restarts the shared alarmMediaPlayer on that sound,
 * looping on the alarm stream. OK notifies LocationRingChoiceListener and closes the dialog. Every
 * dismissal stops a sound that is still playing.
 */
package com.zentarel.alarm.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentarel.alarm.R;
import com.zentarel.alarm.set.LocationSetActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SetLocationRingDialog extends SimpleDialogFragment {
	public static String TAG = "jayne";
	/**
	 * Static, like the listener below, so show can set them before the fragment is created, and
	 * build reads them later.
	 */
	private static String title;
	private static LocationRingChoiceListener ringchoicelistener;
	/**
	 * Column order matters: the adapter reads column 1 (DATA) and column 2 (TITLE) by index.
	 */
	private String[] musicvalues = { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.IS_ALARM };
	private LayoutInflater inflater;
	CustomDialogItemSelectedListener mListener;
	private LocationEventMusicAdapter locationdefaultadapter;

	public static void show(FragmentActivity activity, String tit,
			LocationRingChoiceListener ringchoicelistener1) {
		title = tit;
		ringchoicelistener = ringchoicelistener1;
		new SetLocationRingDialog().show(activity.getSupportFragmentManager(),
				TAG);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null
				&& targetFragment instanceof CustomDialogItemSelectedListener) {
			mListener = (CustomDialogItemSelectedListener) targetFragment;
		} else if (getActivity() instanceof CustomDialogItemSelectedListener) {
			mListener = (CustomDialogItemSelectedListener) getActivity();
		}
	}

	@Override
	public Builder build(Builder builder) {
		ListView locationmusiclistview;
		builder.setTitle(title);
		inflater = (LayoutInflater) this.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		locationmusiclistview = (ListView) inflater.inflate(
				R.layout.musicpageritemlayout, null);
		// Created after inflater is set, because getView inflates its rows with that inflater.
		locationdefaultadapter = new LocationEventMusicAdapter(0);
		locationmusiclistview.setAdapter(locationdefaultadapter);
		// Checks the row at LocationSetActivity.locationringid, so an id of 3 checks the fourth
		// title. An id beyond the last row checks none.
		locationdefaultadapter.setposition(LocationSetActivity.locationringid);
		locationmusiclistview
				.setOnItemClickListener(new SdMusicItemOnClickListener());
		builder.setView(locationmusiclistview);
		builder.setPositiveButton(getString(R.string.ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The choice is already stored in LocationSetActivity by the last tap;
						// this call only signals the listener.
						if (ringchoicelistener != null) {
							ringchoicelistener.choiceringed();
						}
						dismiss();
					}
				});

		return builder;
	}

	private class LocationEventMusicAdapter extends BaseAdapter {
		public ArrayList<HashMap<String, String>> musiclist;
		private MusicViewHolder musicviewholder;
		private int choiceposition = -1;

		public LocationEventMusicAdapter(int i) {

			// A failed query is swallowed and leaves the cursor null, which gives an empty list
			// and a dialog with no rows.
			Cursor sdcursor = null;
			try {
				sdcursor = getActivity().getContentResolver().query(
						MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
						musicvalues, "is_alarm = 1", null, "title_key");
			} catch (Exception e) {
			}
			musiclist = new ArrayList<HashMap<String, String>>();
			if (sdcursor != null) {
				// On an empty cursor moveToFirst leaves it after the last row, so the loop is
				// skipped and the list stays empty.
				sdcursor.moveToFirst();
				if ((!sdcursor.isAfterLast())) {
					while (!sdcursor.isAfterLast()) {
						HashMap<String, String> hashmap = new HashMap<String, String>();
						hashmap.put("musicdata", sdcursor.getString(1)
								.toString());
						hashmap.put("musictitle", sdcursor.getString(2)
								.toString());
						musiclist.add(hashmap);
						sdcursor.moveToNext();
					}
				}
				sdcursor.close();
			}
		}

		@Override
		public int getCount() {
			return musiclist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: a new row looks up its views once and stores them as the tag; a
			// recycled row reuses them.
			if (convertView == null) {
				musicviewholder = new MusicViewHolder();
				convertView = inflater
						.inflate(R.layout.musicchoicelayout, null);
				musicviewholder.musictitle = (TextView) convertView
						.findViewById(R.id.musictextview);
				musicviewholder.musictitle.setTextColor(getResources()
						.getColor(R.color.createcontext));
				musicviewholder.musicradiobutton = (RadioButton) convertView
						.findViewById(R.id.musicradiobutton);
				musicviewholder.musicradiobutton.setChecked(false);
				convertView.setTag(musicviewholder);
			} else {
				musicviewholder = (MusicViewHolder) convertView.getTag();
			}

			HashMap<String, String> hashmap = musiclist.get(position);
			musicviewholder.musictitle.setText(hashmap.get("musictitle"));
			// The radio is set on every bind, not only when the row is created, so a recycled row
			// never keeps the check of the row it showed before.
			if (position == choiceposition) {
				musicviewholder.musicradiobutton.setChecked(true);
			} else {
				musicviewholder.musicradiobutton.setChecked(false);
			}
			return convertView;
		}

		/**
		 * Only records the index; the caller must call notifyDataSetChanged to redraw the radios.
		 */
		private void setposition(int i) {
			choiceposition = i;
		}

		private class MusicViewHolder {
			TextView musictitle;
			RadioButton musicradiobutton;
		}
	}

	private class SdMusicItemOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Uri musicuri;
			// Created if absent, so the isPlaying check below has a player to ask.
			if (LocationSetActivity.alarmMediaPlayer == null) {
				LocationSetActivity.alarmMediaPlayer = new MediaPlayer();
			}
			if (LocationSetActivity.alarmMediaPlayer.isPlaying()) {
				LocationSetActivity.alarmMediaPlayer.stop();
			}
			locationdefaultadapter.setposition(position);
			locationdefaultadapter.notifyDataSetChanged();
			HashMap<String, String> hashmap = locationdefaultadapter.musiclist
					.get(position);
			LocationSetActivity.choicelocationringtitle = hashmap.get("musictitle");
			LocationSetActivity.choicelocationringaddress = hashmap
					.get("musicdata");
			LocationSetActivity.choicelocationringpage = 1;
			// The position indexes this dialog's list as sorted by title_key.
			LocationSetActivity.choicelocationringid = position;
			musicuri = Uri.parse(hashmap.get("musicdata"));
			try {
				// The old player is released and replaced rather than reused, since a stopped
				// MediaPlayer must be reset before it can take a new data source.
				LocationSetActivity.alarmMediaPlayer.release();
				LocationSetActivity.alarmMediaPlayer = new MediaPlayer();
				LocationSetActivity.alarmMediaPlayer.setDataSource(
						getActivity(), musicuri);
				LocationSetActivity.alarmMediaPlayer
						.setAudioStreamType(AudioManager.STREAM_ALARM);
				LocationSetActivity.alarmMediaPlayer.setLooping(true);
				// prepare is synchronous, so start runs only once the file is ready. Any failure
				// is printed and the tap plays nothing, but the choice above stays recorded.
				LocationSetActivity.alarmMediaPlayer.prepare();
				LocationSetActivity.alarmMediaPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	public interface LocationRingChoiceListener {
		public void choiceringed();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (LocationSetActivity.alarmMediaPlayer != null
				&& LocationSetActivity.alarmMediaPlayer.isPlaying()) {
			LocationSetActivity.alarmMediaPlayer.stop();
		}
	}

}
