/*
 * Lets the user pick a ring from the device's sounds and plays each one as it is tapped. The
 * adapter lists internal sounds flagged as notifications, keeping each row's file path and title.
 * A tap checks that row, stores page 0, the position, the title and the path in static fields of
 * EventSetActivity, and restarts the shared alarmMediaPlayer on that sound, looping on the alarm
 * stream. OK notifies RingChoiceListener and closes the dialog. Any dismissal stops a sound that
 * is still playing.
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
import com.zentarel.alarm.set.EventSetActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SetRingDialog extends SimpleDialogFragment {
	public static String TAG = "jayne";
	private static String title;
	private static RingChoiceListener ringchoicelistener;
	/**
	 * Column order matters: the adapter reads column 1 (DATA) and column 2 (TITLE) by index.
	 */
	private String[] musicvalues = { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.IS_ALARM };
	private LayoutInflater inflater;
	CustomDialogItemSelectedListener mListener;
	/**
	 * Kept in a field so the click listener can move the selection and read the tapped row.
	 */
	DefaultEventMusicAdapter  defaultadapter;
		/**
		 * Stores the title and listener in static fields before the fragment is created, so build
		 * reads the values from the latest call.
		 */
		public static void show(FragmentActivity activity, String tit,
			RingChoiceListener ringchoicelistener1) {
		title = tit;
		ringchoicelistener = ringchoicelistener1;
		new SetRingDialog().show(activity.getSupportFragmentManager(), TAG);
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
		ListView defaultmusiclistview;
		builder.setTitle(title);
		inflater = (LayoutInflater) this.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		defaultmusiclistview = (ListView) inflater.inflate(
				R.layout.musicpageritemlayout, null);
		 // Created after inflater is set, because getView inflates its rows with that inflater.
		 defaultadapter =new DefaultEventMusicAdapter(0);
			defaultmusiclistview.setAdapter(defaultadapter);
			// Checks the row at EventSetActivity.defaultringid: an id of 2 checks the third title,
			// and an id beyond the last row checks none.
			defaultadapter.setposition(EventSetActivity.defaultringid);
			defaultmusiclistview
				.setOnItemClickListener(new DefaultMusicItemOnClickListener());
		builder.setView(defaultmusiclistview);
		builder.setPositiveButton(getString(R.string.ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The choice is already in EventSetActivity from the last tap; this call
						// only signals the listener.
						if (ringchoicelistener != null) {
							ringchoicelistener.choiceringed();
						}
						dismiss();
					}
				});

		return builder;
	}

	private class DefaultEventMusicAdapter extends BaseAdapter {
		public ArrayList<HashMap<String, String>> musiclist;
		private MusicViewHolder musicviewholder;
		private int choiceposition = -1;

		/**
		 * i selects the source. 0 lists internal sounds with is_notification = 1, sorted by
		 * title_key. Any other value lists external audio whose display name matches %.mp3, %.ogg
		 * or %.aac.
		 */
		public DefaultEventMusicAdapter(int i) {
			if (i == 0) {
				Cursor defaultcursor = null;
				try{
					// A failed internal query is swallowed and leaves the cursor null, which gives
					// an empty list.
					defaultcursor = getActivity().getContentResolver().query(
						MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
						musicvalues, "is_notification = 1", null, "title_key");}
				catch(Exception e){}
				musiclist = new ArrayList<HashMap<String, String>>();
				if (defaultcursor != null) {
					// On an empty cursor moveToFirst leaves it after the last row, so the loop is
					// skipped.
					defaultcursor.moveToFirst();
					if ((!defaultcursor.isAfterLast())) {
						while (!defaultcursor.isAfterLast()) {
							HashMap<String, String> hashmap = new HashMap<String, String>();
							hashmap.put("musicdata", defaultcursor.getString(1)
									.toString());
							hashmap.put("musictitle",
									defaultcursor.getString(2).toString());
							musiclist.add(hashmap);
							defaultcursor.moveToNext();
						}
					}
					defaultcursor.close();
				}
			} else {
				// This query is not in a try, so an exception from it propagates out of the
				// constructor.
				Cursor sdcursor = getActivity().getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						musicvalues,
						"_display_name like ? OR _display_name like ? OR _display_name like ?",
						new String[] { "%.mp3", "%.ogg", "%.aac" },
						"title_key");
				musiclist = new ArrayList<HashMap<String, String>>();
				if (sdcursor != null) {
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
			// The radio is set on every bind, so a recycled row never keeps the check of the row
			// it showed before.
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

	private class DefaultMusicItemOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Uri musicuri;
			// Created if absent, so isPlaying and release below have a player to act on.
			if (EventSetActivity.alarmMediaPlayer == null) {
				EventSetActivity.alarmMediaPlayer = new MediaPlayer();
			}
			if (EventSetActivity.alarmMediaPlayer.isPlaying()) {
				EventSetActivity.alarmMediaPlayer.stop();
			}
			// Released before the try, so the old instance is freed even if setting up the new one
			// fails.
			EventSetActivity.alarmMediaPlayer.release();
			// Page 0, the index, the title and the path are stored before playback starts, so a
			// sound that fails to play is still saved as the choice.
			EventSetActivity.choicedefaultringpage = 0;
			EventSetActivity.choicedefaultringid = position;
			defaultadapter.setposition(position);
			defaultadapter.notifyDataSetChanged();
			HashMap<String, String> hashmap = defaultadapter.musiclist
					.get(position);
			EventSetActivity.choicedefaultringtitle = hashmap.get("musictitle");
			musicuri = Uri.parse(hashmap.get("musicdata"));
			EventSetActivity.choicedefaultringaddress = hashmap.get("musicdata");
			try {
				// A fresh player is needed because the previous one was released above and cannot
				// be used again.
				EventSetActivity.alarmMediaPlayer = new MediaPlayer();
				EventSetActivity.alarmMediaPlayer.setDataSource(getActivity(),
						musicuri);
				EventSetActivity.alarmMediaPlayer
						.setAudioStreamType(AudioManager.STREAM_ALARM);
				EventSetActivity.alarmMediaPlayer.setLooping(true);
				// prepare is synchronous, so start runs only once the file is ready; any failure
				// is printed and the tap plays nothing.
				EventSetActivity.alarmMediaPlayer.prepare();
				EventSetActivity.alarmMediaPlayer.start();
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

	public interface RingChoiceListener {
		public void choiceringed();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (EventSetActivity.alarmMediaPlayer != null
				&& EventSetActivity.alarmMediaPlayer.isPlaying()) {
			EventSetActivity.alarmMediaPlayer.stop();
		}
	}

}
