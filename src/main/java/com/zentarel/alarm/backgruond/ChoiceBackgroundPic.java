/*
 * Lets the user pick the main background from four built-in entries and the .jpg files in the
 * Instant/BackGround folder on external storage, add a new one by picking and cropping a gallery
 * image, or delete an added one. getpicdata rebuilds the list of entries on a worker thread and
 * swaps it into filepathlist on the UI thread, where the grid adapter reads it. Picking an added
 * or new image scales it to the screen, stores a raw and a blurred copy in the app's files
 * directory, and records the name in the "MyPrefsFile" preferences with "backgroundchange" set to
 * true.
 */
package com.zentarel.alarm.backgruond;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentarel.alarm.R;
import com.zentarel.alarm.bitmapblur.BlurRenderer;
import com.zentarel.alarm.bitmapblur.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ChoiceBackgroundPic extends Activity {
	private ProgressDialog dialog;
	Bitmap image = null;
	/**
	 * Screen size rounded down to a multiple of 4; it is used as the scaling target, the crop
	 * aspect ratio and the base of the blur radius.
	 */
	private int screenwidth, screenheight;
	private GridView bggridview;
	private MyBgGridViewAdapter bgadapter;
	private LayoutInflater inflater;
	/**
	 * Flat list of pairs: index position*2 holds the picture name and position*2+1 holds "1" if it
	 * is the current background, else "0". Every reader relies on this pairing.
	 */
	private ArrayList<String> filepathlist;
	private File bgfile;
	private File sdcardTempFile;
	/**
	 * Name of the current background: "self0" to "self3" for built-ins, otherwise a file name
	 * inside bgfile.
	 */
	private String bgpicname = "";
	private int viewheight = 0, viewwidth = 0;
	private BlurRenderer blurrenderer;
	/**
	 * Working list that getpicdata fills off the UI thread before it is published as filepathlist.
	 */
	private ArrayList<String> filesearchlist;
	/**
	 * True until the first pre-draw pass has sized the grid and created the adapter; it keeps that
	 * setup from running on every redraw.
	 */
	private boolean isdrawdone = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choicebackgroundlayout);
		bggridview = (GridView) findViewById(R.id.choicebggridview);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SharedPreferences settings = getSharedPreferences("MyPrefsFile",
				MODE_MULTI_PROCESS);
		blurrenderer = new BlurRenderer(this);
		bgpicname = settings.getString("bgpicname", "self0");
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenwidth = metric.widthPixels;
		screenheight = metric.heightPixels;
		// Integer division then multiplication drops the remainder, so a width of 1082 becomes
		// 1080.
		screenwidth = (screenwidth / 4) * 4;
		screenheight = (screenheight / 4) * 4;
		ViewTreeObserver vto = bggridview.getViewTreeObserver();
		// the view size is only known once the layout is about to be drawn
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// The listener stays registered and fires before every frame, so the flag limits
				// setup to the first pass, once the decor view has a real size. Returning true
				// lets each draw go ahead.
				if (isdrawdone) {
					viewheight = getviewheight();
					viewwidth = getviewwidth();
					// The adapter must be set before getpicdata, because the UI-thread half of
					// getpicdata calls notifyDataSetChanged on it.
					bgadapter = new MyBgGridViewAdapter(ChoiceBackgroundPic.this);
					bggridview.setAdapter(bgadapter);
					isdrawdone = false;
					getpicdata();
				}
				return true;
			}
		});
		bggridview.setOnItemClickListener(new MyItemOnClickListener());
		bggridview.setOnItemLongClickListener(new MyGridViewOnLongClick());
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.setmainbg);
		actionbar.setIcon(R.drawable.actionbar_ic_settings);
	}

	private class MyGridViewOnLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Positions 0 to 3 are the built-in backgrounds, which cannot be deleted.
			if (position <= 3) {
				Toast.makeText(ChoiceBackgroundPic.this,
						getString(R.string.enabledeletedefault),
						Toast.LENGTH_SHORT).show();
			} else {
				showdeletedialog(position);
			}
			return true;
		}
	}

	/**
	 * Asks for confirmation, then deletes the added picture at the given grid position from bgfile
	 * and reloads the list. Callers pass only positions above 3, so the position 0 branch is not
	 * reached from the long-click path.
	 */
	private void showdeletedialog(final int position) {
		String timeshowmessage = getString(R.string.deletebackground);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(timeshowmessage);
		builder.setTitle(getString(R.string.deletenotice));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (position == 0) {
							Toast.makeText(ChoiceBackgroundPic.this,
									getString(R.string.enabledeletedefault),
									Toast.LENGTH_SHORT).show();
						} else {
							if (filepathlist.get(position * 2 + 1).equals("1")) {  // deleting the current background: fall back to the default
								File deletefile = new File(bgfile.getPath()
										+ "/"
										+ filepathlist.get(position * 2));
								try {
									// The delete result is ignored; the reload that follows shows
									// whether the file is gone.
									deletefile.delete();
								} catch (Exception e) {
								}
								SharedPreferences settings = getSharedPreferences(
										"MyPrefsFile", MODE_MULTI_PROCESS);
								SharedPreferences.Editor editor = settings
										.edit();
								editor.putBoolean("backgroundchange", true);
								editor.putString("bgpicname", "self0");
								editor.commit();
								bgpicname = "self0";
								getpicdata();
							}else {
								File deletefile = new File(bgfile.getPath()
										+ "/"
										+ filepathlist.get(position * 2));
								try {
									deletefile.delete();
									getpicdata();
									// This refresh runs against the old list; the list without the
									// deleted file appears when getpicdata's UI-thread step
									// publishes it.
									bgadapter.notifyDataSetChanged();
								} catch (Exception e) {
								}
							}
						}
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private class MyItemOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SharedPreferences settings = getSharedPreferences("MyPrefsFile",
					MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = settings.edit();
			// Positions 0 to 3 map to "self0" to "self3" and only need the preference and list
			// refreshed. Any higher position is a file that has to be scaled and blurred first.
			switch (position) {
			case 0:
				editor.putBoolean("backgroundchange", true);
				editor.putString("bgpicname", "self0");
				bgpicname = "self0";
				editor.commit();
				Toast.makeText(ChoiceBackgroundPic.this,
						getString(R.string.bgsetdone), Toast.LENGTH_SHORT)
						.show();
				getpicdata();
				break;
			case 1:
				editor.putBoolean("backgroundchange", true);
				editor.putString("bgpicname", "self1");
				editor.commit();
				bgpicname = "self1";
				Toast.makeText(ChoiceBackgroundPic.this,
						getString(R.string.bgsetdone), Toast.LENGTH_SHORT)
						.show();
				getpicdata();
				break;
			case 2:
				editor.putBoolean("backgroundchange", true);
				editor.putString("bgpicname", "self2");
				editor.commit();
				bgpicname = "self2";
				Toast.makeText(ChoiceBackgroundPic.this,
						getString(R.string.bgsetdone), Toast.LENGTH_SHORT)
						.show();
				getpicdata();
				break;
			case 3:
				editor.putBoolean("backgroundchange", true);
				editor.putString("bgpicname", "self3");
				editor.commit();
				bgpicname = "self3";
				Toast.makeText(ChoiceBackgroundPic.this,
						getString(R.string.bgsetdone), Toast.LENGTH_SHORT)
						.show();
				getpicdata();
				break;
			default:
				changebackground(position);
				break;
			}
		}
	}

	/**
	 * Handles only entries whose flag is "0"; tapping the current background does nothing. The
	 * work runs on a new thread behind a progress dialog. That thread shares the image and
	 * bgpicname fields with setbackground.
	 */
	private void changebackground(int position) {
		if (filepathlist.get(position * 2 + 1).equals("0")) {
			bgpicname = filepathlist.get(position * 2);
			final String picname = bgpicname;
			showsetdialog();
			String BLURRED_IMG_PATH = "blurred_image.jpg";
			String RAW_IMG_PATH = "raw_image.jpg";
			final File blurredImage = new File(getFilesDir() + BLURRED_IMG_PATH);
			final File rawImage = new File(getFilesDir() + RAW_IMG_PATH);
			if (image != null) {
				image.recycle();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap newimage =BitmapFactory.decodeFile(bgfile.getPath()+"/"+picname);
					if (newimage == null) {
						dismisssetdialog();
						return;
					}
					// The two factors scale each axis separately to the screen size, so the aspect
					// ratio is not kept. For example, 540x960 to a 1080x1920 screen gives 2.0 and
					// 2.0, while 1000x1000 gives 1.08 and 1.92.
					float newwidth = ((float) screenwidth / newimage.getWidth());
					float newheight = ((float) screenheight / newimage
							.getHeight());
					Matrix matrix = new Matrix();
					matrix.postScale(newwidth, newheight);
					Bitmap image = Bitmap.createBitmap(newimage, 0, 0,
							newimage.getWidth(), newimage.getHeight(), matrix,
							true);
					ImageUtils.storeImage(image, rawImage,0);
					blurrenderer
							.setBlurRadius((screenwidth / 120) * 4);
					Bitmap newImg = blurrenderer.applyBlur(image);
					ImageUtils.storeImage(newImg, blurredImage, 1);
					newImg.recycle();
					image.recycle();
					newimage.recycle();
					SharedPreferences settings = getSharedPreferences(
							"MyPrefsFile", MODE_MULTI_PROCESS);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("backgroundchange", true);
					editor.putString("bgpicname", picname);
					// The preference is written only after both image files are stored.
					editor.commit();
					ChoiceBackgroundPic.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getpicdata();
							Toast.makeText(ChoiceBackgroundPic.this,
									getString(R.string.bgsetdone),
									Toast.LENGTH_SHORT).show();
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				}
			}).start();
		}
	}

	private void getpicdata() { // fills the list with pairs of (picture name, "1" if selected else "0")
		Thread thread = new Thread(new Runnable() {
			public void run() {
				final ArrayList<String> filesearchlist = new ArrayList<String>();
				for (int i = 0; i < 4; i++) { // built-in backgrounds
					filesearchlist.add("self" + i);
					if (("self" + i).equals(bgpicname)) {
						filesearchlist.add("1");
					} else {
						filesearchlist.add("0");
					}
				}
				// The folder is created here if it is missing. bgfile is also read later by the
				// delete and change paths.
				bgfile = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/Instant/BackGround/");
				if (!bgfile.exists()) {
					bgfile.mkdirs();
				}
				String[] filespath = bgfile.list();
				// If the folder cannot be listed, the new list is never published and the grid
				// keeps its previous contents.
				if (filespath != null) {
					int filesnum = filespath.length;
					for (int i = 0; i < filesnum; i++) { // user-added backgrounds
						File pathfile = new File(filespath[i]);
						if (pathfile.isDirectory()) {
						} else {
							if (isimagefile(pathfile.getPath())) {
								filesearchlist.add(pathfile.getPath());
								// The match uses the bare file name, so added pictures are marked
								// current only when bgpicname holds a file name.
								if (filespath[i].equals(bgpicname)) {
									filesearchlist.add("1");
								} else {
									filesearchlist.add("0");
								}
							}
						}
					}
					ChoiceBackgroundPic.this.runOnUiThread(new Runnable() {
						public void run() {
							// The swap runs on the UI thread, so the adapter never sees a
							// half-built list.
							filepathlist = filesearchlist;
							bgadapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 * Feeds the grid from filepathlist, one cell per pair, and loads thumbnails through
	 * AsyncImageLoader.
	 */
	private class MyBgGridViewAdapter extends BaseAdapter {
		private ViewHolder viewholder;
		private AsyncImageLoader asyncImageLoader;
		private int URLCOUNT = 0;

		public MyBgGridViewAdapter(Context context) {
			// Starts the shared list empty so getCount returns 0 until the first getpicdata
			// finishes.
			filepathlist = new ArrayList<String>();
			asyncImageLoader = new AsyncImageLoader(context, 0);
		}

		@Override
		public int getCount() {
			// Two list entries per cell, so 10 entries give 5 cells.
			return filepathlist.size() / 2;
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
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = (RelativeLayout) inflater.inflate(
						R.layout.bgitemlayout, null);
				viewholder.bgimageview = (ImageView) convertView
						.findViewById(R.id.bgitemimageview);
				viewholder.flagimageview = (ImageView) convertView
						.findViewById(R.id.bgitemfalgimageview);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						(int) (viewwidth / 2.2), (int) (viewheight / 2.2)));
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			if ((filepathlist.get(position * 2 + 1)).equals("1")) {
				viewholder.flagimageview.setVisibility(View.VISIBLE);
			} else {
				viewholder.flagimageview.setVisibility(View.GONE);
			}
			// The counter makes every tag unique across calls, for example "self0" plus 7 gives
			// "self07". A recycled view gets a new tag, so a late callback from its old load finds
			// no view and leaves it unchanged.
			String Tag = filepathlist.get(position * 2) + URLCOUNT;
			viewholder.bgimageview.setTag(Tag);
			URLCOUNT++;
			Drawable cachedImage = asyncImageLoader.loadDrawable(
					filepathlist.get(position * 2), Tag,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl, String Tag) {
							ImageView imageViewByTag = (ImageView) bggridview
							.findViewWithTag(Tag);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A non-null return is shown at once. Otherwise the image arrives through the
			// callback, which looks the view up by its tag.
			if (cachedImage != null) {
				viewholder.bgimageview.setImageDrawable(cachedImage);
			}
			return convertView;
		}
	}

	public class ViewHolder {
		private ImageView bgimageview;
		private ImageView flagimageview;
	}

	private boolean isimagefile(String path) { // only .jpg files count as backgrounds
		// lastIndexOf returns -1 when there is no dot, so the whole string is compared. The
		// comparison ignores case, so ".JPG" also counts.
		String fileformat = path.substring(path.lastIndexOf(".") + 1,
				path.length());
		if (fileformat.equalsIgnoreCase("jpg")) {
			return true;
		} else {
			return false;
		}
	}

	private void showsetdialog() {
		// A single dialog is created lazily and reused for every set operation.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
		}
		dialog.setMessage(getString(R.string.controlingpic));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	private void dismisssetdialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.addbackground, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.addbackground) {
			Date date = new Date();
			// The new file name is the current time in milliseconds plus ".jpg". The name is
			// unique per add, and the picture is listed after the four built-ins.
			String newpicname = (date.getTime()) + ".jpg";
			sdcardTempFile = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ "/Instant/BackGround/" + newpicname);
			try {
				// Any file already at that path is removed before the crop tool writes its output
				// there.
				sdcardTempFile.delete();
			} catch (Exception e) {
			}
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			// Request code 2 is the gallery pick; onActivityResult chains it into the crop with
			// request code 3.
			startActivityForResult(intent, 2);
		} else {
			// Every other item, including the action bar home button, closes the screen with the
			// same slide animation as Back.
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			if (data != null) {
				Intent wallintent = new Intent("com.android.camera.action.CROP");
				wallintent.setDataAndType(data.getData(), "image/*");
				// The crop tool writes its result to sdcardTempFile rather than returning it in
				// the Intent. The aspect extras use the screen size so the crop matches the screen
				// shape.
				wallintent.putExtra("output",
						Uri.fromFile(sdcardTempFile));
				wallintent.putExtra("crop", "true");
				wallintent.putExtra("aspectX", screenwidth);
				wallintent.putExtra("aspectY", screenheight);
				startActivityForResult(wallintent, 3);
			}
			break;
		case 3:
			// A null Intent is treated as a cancelled crop, and nothing is stored.
			if (data != null) {
				setbackground();
			}
			break;
		}
	}

	/**
	 * Same scale, store and blur pipeline as changebackground, applied to the cropped file at
	 * sdcardTempFile. It runs only if the crop tool actually wrote that file.
	 */
	private void setbackground() {
		String BLURRED_IMG_PATH = "blurred_image.jpg";
		String RAW_IMG_PATH = "raw_image.jpg";
		final File blurredImage = new File(getFilesDir() + BLURRED_IMG_PATH);
		final File rawImage = new File(getFilesDir() + RAW_IMG_PATH);
		if (sdcardTempFile.exists()) {
			bgpicname = sdcardTempFile.getName();
			final String picname = bgpicname;
			showsetdialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Frees the previous screen-sized bitmap before a new one is decoded.
					if (image != null) {
						image.recycle();
					}
					Bitmap newimage = BitmapFactory
							.decodeFile(sdcardTempFile.getAbsolutePath());
					if (newimage == null) {
						dismisssetdialog();
						return;
					}
					float newwidth = ((float) screenwidth / newimage.getWidth());
					float newheight = ((float) screenheight / newimage.getHeight());
					Matrix matrix = new Matrix();
					matrix.postScale(newwidth, newheight);
					Bitmap image = Bitmap.createBitmap(newimage, 0, 0,
							newimage.getWidth(), newimage.getHeight(), matrix,
							true);
					ImageUtils.storeImage(image, rawImage,0);
					blurrenderer
							.setBlurRadius((screenwidth / 120) * 4);
					Bitmap newImg = blurrenderer.applyBlur(image);
					ImageUtils.storeImage(newImg, blurredImage, 1);
					image.recycle();
					newImg.recycle();
					newimage.recycle();
					SharedPreferences settings = getSharedPreferences(
							"MyPrefsFile", MODE_MULTI_PROCESS);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("backgroundchange", true);
					editor.putString("bgpicname", picname);
					editor.commit();
					ChoiceBackgroundPic.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getpicdata();
							bgadapter.notifyDataSetChanged();
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				}
			}).start();
		}
	}

	private int getviewheight() { // window height without the status bar
		View view = getWindow().getDecorView();
		int height = view.getHeight();
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is where the visible area starts below the status bar; for example, a
		// 1920-pixel decor with top 75 gives 1845.
		return height - frame.top;
	}

	private int getviewwidth() {
		View view = getWindow().getDecorView();
		return view.getWidth();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count check means a held key closes the screen only once. The exit animation
		// matches the home button path.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
