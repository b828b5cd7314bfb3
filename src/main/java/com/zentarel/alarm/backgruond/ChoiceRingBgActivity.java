/*
 * Lets the user choose the ring screen background from a grid of JPEG files in a folder on
 * external storage, with a fixed default tile first. The grid is filled only once the decor view
 * has been measured. getpicdata rescans the folder on a worker thread and swaps the result into
 * filepathlist on the UI thread. Picking a tile, or adding a picture through the gallery picker
 * and crop activities, scales the image to the screen size, blurs it, saves the blurred copy and
 * stores the chosen name under "ringbgpicname". Long-pressing a tile asks for confirmation, and
 * the dialog callback deletes the file.
 */
package com.zentarel.alarm.backgruond;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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
import com.zentarel.alarm.dialog.ISimpleDialogListener;
import com.zentarel.alarm.dialog.SimpleDialogFragment;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ChoiceRingBgActivity extends FragmentActivity implements ISimpleDialogListener{
	/**
	 * Scaled bitmap field, recycled if set; the worker threads in changebackground and
	 * setbackground keep their own scaled bitmaps in locals.
	 */
	Bitmap image = null;
	private GridView bggridview;
	private LayoutInflater inflater;
	/**
	 * Name of the selected file, or "ringself0" for the default; getpicdata compares folder
	 * entries against it to set each tile's flag.
	 */
	private String ringbgpicname="";
	/**
	 * Screen size in pixels, rounded down to a multiple of 4 in onCreate; used as the crop aspect
	 * ratio and as the scale target.
	 */
	private int screenwidth,screenheight;
	/**
	 * Output file for the crop activity, named in onOptionsItemSelected and read back by
	 * setbackground.
	 */
	private File sdcardTempFile;
	private BlurRenderer blurrenderer;
	private MyBgGridViewAdapter bgadapter;
	private ProgressDialog dialog;
	/**
	 * Flat list of pairs: index 2p holds the file name for grid position p and index 2p+1 holds
	 * "1" if that file is selected or "0" if not. filesearchlist is built off the UI thread and
	 * only then assigned here.
	 */
	private ArrayList<String> filepathlist,filesearchlist;
	/**
	 * Background folder, assigned inside getpicdata's thread; the click and delete handlers build
	 * file paths from it.
	 */
	private File bgfile;
	/**
	 * Decor view size measured in the pre-draw listener; the adapter sizes tiles from it.
	 */
	private int viewheight=0,viewwidth=0;
	
	@SuppressLint("InlinedApi")
	private void setstatus(){//android 4.4 以上版本设置导航栏半透明 
		Window win=getWindow();
		WindowManager.LayoutParams winParams=win.getAttributes();
		final int translucentFlag=WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		winParams.flags|=translucentFlag;
		win.setAttributes(winParams);
	}//setstatus
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            //状态栏
        if(Build.VERSION.SDK_INT>=19)setstatus();
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(false);
        tintManager.setNavigationBarTintEnabled(true);
        if(Build.VERSION.SDK_INT>=19)tintManager.setNavigationBarTintColor(Color.argb(0, 0, 0, 0));
		setContentView(R.layout.choicebackgroundlayout);
		bggridview=(GridView)findViewById(R.id.choicebggridview);
		inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		
		//取数据
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_MULTI_PROCESS);
		//初始化模糊entity
		try{
			// If the blur renderer cannot be built, the screen closes, because every background
			// change depends on it.
			blurrenderer=new BlurRenderer(this);
		}catch(Exception e){
			finish();
		}

		ringbgpicname=settings.getString("ringbgpicname","ringself0");

		//获取屏幕分辨率
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);  
		screenwidth = metric.widthPixels;  
		screenheight = metric.heightPixels;  
		//截短数据
		screenwidth=screenwidth/4*4;
		screenheight=screenheight/4*4;
		
		//铃声背景目录
		final File ringbgfile = new File(Environment.getExternalStorageDirectory().getPath()+"/.Alarmone/RingBackground/");
		if(!ringbgfile.exists())ringbgfile.mkdir();

		//treeviewobserver
		bggridview.getViewTreeObserver().addOnPreDrawListener(drawlistener);
		//添加监听
		bggridview.setOnItemClickListener(new MyItemOnClickListener());
		bggridview.setOnItemLongClickListener(new MyGridViewOnLongClick());
		//actionbar
		ActionBar actionbar=getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.setmainbg);
		 actionbar.setIcon(R.drawable.actionbar_ic_settings);
	}//onCreate
	
	private ViewTreeObserver.OnPreDrawListener drawlistener=new ViewTreeObserver.OnPreDrawListener(){

		@Override
		public boolean onPreDraw() {
			
			// Removed on the first call; otherwise every frame would build a new adapter and start
			// another folder scan.
			bggridview.getViewTreeObserver().removeOnPreDrawListener(this);//remove 掉
			viewheight=getviewheight();
			viewwidth=getviewwidth();
			// The adapter constructor resets filepathlist to an empty list, so getCount returns 0
			// until getpicdata posts its result.
			bgadapter=new MyBgGridViewAdapter(ChoiceRingBgActivity.this);
			bggridview.setAdapter(bgadapter);
			getpicdata();
			return true;
		}
		
	};

	private class MyItemOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				SharedPreferences settings = getSharedPreferences("MyPrefsFile",MODE_MULTI_PROCESS);
				SharedPreferences.Editor editor = settings.edit();
					// Position 0 is always the default entry, which has no file to load, so it
					// only resets the preference and refreshes the flags.
					switch(position){
					case 0: //默认
						editor.putString("ringbgpicname", "ringself0");
						ringbgpicname="ringself0";
						editor.commit();
						Toast.makeText(ChoiceRingBgActivity.this, getString(R.string.bgsetdone), Toast.LENGTH_SHORT).show();
						getpicdata();
						break;
					default:
						changebackground(position);
					break;
					}//switch position
		}//onItemClick
		
	}//class MyItemOnClickListener
	/**
	 * Reuses one dialog instance; the worker threads dismiss it when they finish.
	 */
	private void showsetdialog(){
		if(dialog==null)dialog=new ProgressDialog(this);
		dialog.setMessage(getString(R.string.controlingpic));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	private void dismisssetdialog(){
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if(dialog!=null&&dialog.isShowing())dialog.dismiss();
			}
		});
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.addbackground, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			// Builds a timestamp-named target file, removes any stale file with that name, then
			// opens the gallery picker with request code 2.
			if (item.getItemId() == R.id.addbackground){//选择壁纸
				Date date = new Date();
				String picname=date.getTime()+".jpg";
				sdcardTempFile = new File(Environment.getExternalStorageDirectory().getPath()+"/.Alarmone/RingBackground/"+picname);
				try{
					sdcardTempFile.delete();
				}catch(Exception e){}
				
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				try{
					startActivityForResult(intent, 2);
				}catch(Exception e){}
			}else {	
				// Any other item, such as the home/up button, closes the screen with the slide-out
				// animation.
				finish();
				ChoiceRingBgActivity.this.overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}
		return super.onOptionsItemSelected(item);
	}//onOptionsItemSelected

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A picked image is passed to the system crop activity, which writes into sdcardTempFile
		// and returns with request code 3.
		case 2:
        	if(data!=null){
	        	try{
		            Intent cropintent = new Intent("com.android.camera.action.CROP");
		            cropintent.setDataAndType(data.getData(), "image/*");
		            cropintent.putExtra("output", Uri.fromFile(sdcardTempFile));
		            cropintent.putExtra("crop", "true");
		            // The screen size is passed as the aspect ratio so the crop keeps the screen
		            // shape; 1080 x 1920 gives a 9:16 frame.
		            cropintent.putExtra("aspectX", screenwidth);
		            cropintent.putExtra("aspectY", screenheight);
		            startActivityForResult(cropintent, 3);
	        	}catch(Exception E){}
        	}
		break;
			
		// A non-null result means the crop finished; setbackground then processes the file.
		case 3:
			if(data!=null)setbackground();
		break;
		
		}
	}//onActivityResult

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if(requestCode<1){Toast.makeText(this, getString(R.string.enabledeletedefault), Toast.LENGTH_SHORT).show();}
		else if(filepathlist.get(requestCode*2+1).equals("1")){//正在使用,删除后要重新使用默认
			File deletefile=new File(bgfile.getPath()+"/"+filepathlist.get(requestCode*2));
			try{
				deletefile.delete();
			}catch(Exception e){}
			SharedPreferences settings = getSharedPreferences("MyPrefsFile",MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = settings.edit();
				editor.putString("ringbgpicname", "ringself0");
				editor.commit();
			ringbgpicname="ringself0";
			getpicdata();
		}//ringbgpicname.equals()
		else{
			File deletefile=new File(bgfile.getPath()+"/"+filepathlist.get(requestCode*2));
			try{
				deletefile.delete();
				getpicdata();
				bgadapter.notifyDataSetChanged();
			}catch(Exception e){}
		}
		
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}
	
	/**
	 * Consumes the long press by returning true, so a normal click does not also fire.
	 */
	private class MyGridViewOnLongClick implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(position<1)Toast.makeText(ChoiceRingBgActivity.this, getString(R.string.enabledeletedefault), Toast.LENGTH_SHORT).show();
			else showdeletedialog(position);
			return true;
		}
		
	}
	
	/**
	 * Uses the grid position as the dialog request code; onPositiveButtonClicked maps it back to
	 * the file.
	 */
	private void showdeletedialog(int position){
		SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
		.setTitle(R.string.deletenotice)
		.setMessage(R.string.deletebackground)
		.setPositiveButtonText(R.string.ok)
		.setNegativeButtonText(R.string.cancel)
		.setRequestCode(position)
		.setTag("calcelalarm")
		.show();
	}
	
	/**
	 * Runs the decode, scale and blur on a worker thread so the UI thread is not blocked, then
	 * refreshes the grid on the UI thread.
	 */
	private void changebackground(int position){
		// A tile whose flag is already "1" is the current background, so tapping it does nothing.
		if(filepathlist.get(position*2+1).equals("0")){//没有使用
			
			//设背景
			final String picname=filepathlist.get(position*2);
			showsetdialog();
			final String BLURRED_IMG_PATH = "ringblurred_image.jpg";
			final File blurredImage=new File(getFilesDir()+BLURRED_IMG_PATH);
			
	    	if(image!=null)image.recycle();
			new Thread(new Runnable(){
				public void run(){
					Bitmap newimage=BitmapFactory.decodeFile(bgfile.getPath()+"/"+picname);
					if(newimage==null){dismisssetdialog();return;}
			        // Each axis is scaled on its own, so the picture is stretched to the exact
			        // screen size: 2000x1500 onto 1080x1920 scales by 0.54 and 1.28.
			        float newwidth=(float)screenwidth/(float)newimage.getWidth();
			        float newheight=(float)screenheight/(float)newimage.getHeight();
			        Matrix matrix=new Matrix();
			        matrix.postScale(newwidth, newheight);
					Bitmap image=Bitmap.createBitmap(newimage, 0, 0, newimage.getWidth(), newimage.getHeight(),matrix, true);
					
					// Blur radius grows with screen width in steps of 4: 1080/120 = 9, so the
					// radius is 36; 720 gives 24.
					synchronized(blurrenderer){
					blurrenderer.setBlurRadius(screenwidth/120*4);
					Bitmap newImg=blurrenderer.applyBlur(image);
					ImageUtils.storeImage(newImg, blurredImage, 1);
					newImg.recycle();
					image.recycle();
					newimage.recycle();
					SharedPreferences settings = getSharedPreferences("MyPrefsFile",MODE_MULTI_PROCESS);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("ringbgpicname", picname);
					// The preference is committed before getpicdata runs on the UI thread, so the
					// new flag matches what was saved.
					editor.commit();
					ringbgpicname=picname;
					}
				//在界面刷新图形
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							getpicdata();
							Toast.makeText(ChoiceRingBgActivity.this, getString(R.string.bgsetdone), Toast.LENGTH_SHORT).show();
		        			if(dialog!=null&&dialog.isShowing())dialog.dismiss();
		        			
						}
					});

				}
			}).start();

		}
	}
	
	/**
	 * Always rebuilds the whole list; the default pair comes first, so grid position 0 stays the
	 * default no matter what the folder holds.
	 */
	private void getpicdata(){
		Thread thread=new Thread(new Runnable(){

			@Override
			public void run() {
				final ArrayList<String> filesearchlist=new ArrayList<String>();
				filesearchlist.add("ringself0");//默认
				if(ringbgpicname.equals("ringself0"))filesearchlist.add("1");
				else filesearchlist.add("0");
				
				bgfile = new File(Environment.getExternalStorageDirectory().getPath()+"/.Alarmone/RingBackground/");
				if(!bgfile.exists())bgfile.mkdir();
		        // list() returns bare names, so filepathlist holds names that callers join to
		        // bgfile's path; a null result (unreadable folder) leaves only the default entry.
		        String[] filespath = bgfile.list();
		        int filesnum=0;
		        if(filespath!=null)filesnum=filespath.length;
		        for(int i=0;i<filesnum;i++){
		        	File pathfile=new File(filespath[i]);
		        	if(pathfile.isDirectory())continue;
		        	if(!isimagefile(pathfile.getPath()))continue;
		        	filesearchlist.add(pathfile.getPath());
		        	// Each kept file adds two entries, its name and its flag, keeping the pair
		        	// layout that getCount and getView index by.
		        	if(filespath[i].equals(ringbgpicname))filesearchlist.add("1");//choice
		        	else filesearchlist.add("0");
		        }
		        ChoiceRingBgActivity.this.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						// The list is swapped and the adapter notified on the UI thread, so the
						// grid never reads a list that is still being filled.
						filepathlist=filesearchlist;
						bgadapter.notifyDataSetChanged();
					}});//runOnUi

			}});//thread
		thread.start();
	}//getpicdata
	
    /**
     * Compares the text after the last dot with "jpg", ignoring case: "a.JPG" passes and "a.png"
     * does not. A name with no dot is compared as a whole.
     */
    private boolean isimagefile(String path){
        if(path.substring(path.lastIndexOf(".") + 1, path.length()).equalsIgnoreCase("jpg"))return true;
        else return false;
    }//isimagefile
	
	/**
	 * Processes the cropped image like changebackground does, but reads sdcardTempFile and puts
	 * its name into ringbgpicname once the blurred copy is saved.
	 */
	private void setbackground(){
		final String BLURRED_IMG_PATH = "ringblurred_image.jpg";
		final File blurredImage=new File(getFilesDir()+BLURRED_IMG_PATH);
        // Nothing happens if the crop activity wrote no file.
        if(sdcardTempFile.exists()){
            final String picname=sdcardTempFile.getName();
            showsetdialog();
            //设背景
			new Thread(new Runnable(){
				public void run(){
					
					if(image!=null)image.recycle();
					Bitmap newimage=BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
					if(newimage==null){dismisssetdialog();return;}
			        float newwidth=(float)screenwidth/(float)newimage.getWidth();
			        float newheight=(float)screenheight/(float)newimage.getHeight();
			        Matrix matrix=new Matrix();
			        matrix.postScale(newwidth, newheight);
					Bitmap image=Bitmap.createBitmap(newimage, 0, 0, newimage.getWidth(), newimage.getHeight(),matrix, true);
					try{
						synchronized(blurrenderer){
						blurrenderer.setBlurRadius(screenwidth/120*4);
						Bitmap newImg=blurrenderer.applyBlur(image);
						ImageUtils.storeImage(newImg, blurredImage, 1);
						image.recycle();
						newImg.recycle();
						newimage.recycle();
						SharedPreferences settings = getSharedPreferences("MyPrefsFile",MODE_MULTI_PROCESS);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("ringbgpicname", picname);
						editor.commit();
						ringbgpicname=picname;
						}

					}catch(Exception e){
						e.printStackTrace();
						if(!image.isRecycled())image.recycle();
						if(!newimage.isRecycled())newimage.recycle();
					}
					
			ChoiceRingBgActivity.this.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					getpicdata();//刷新
					bgadapter.notifyDataSetChanged();
        			if(dialog!=null&&dialog.isShowing())dialog.dismiss();
				}
			});//runOnUI
					
		}}).start();
        }
	}//setbackground
	
	/**
	 * Caches a tile's two image views in the tile view's tag, so recycled tiles skip findViewById.
	 */
	public class ViewHolder{
		private ImageView bgimageview;
		private ImageView flagimageview;//当前背景标志
	}//class viewholder
	
	/**
	 * Reads the pair layout of filepathlist and loads thumbnails asynchronously, matching each
	 * result to its tile by a per-bind tag.
	 */
	private class MyBgGridViewAdapter extends BaseAdapter{
		private int URLCOUNT=0;	
		private ViewHolder viewholder;
		private AsyncImageLoader asyncImageLoader;

		public MyBgGridViewAdapter(Context context){
            ChoiceRingBgActivity.this.filepathlist=new ArrayList<String>();
			asyncImageLoader=new AsyncImageLoader(context,1);
		}//constructor
		@Override
		public int getCount() {
			// Two entries per tile, so a list of 6 strings shows 3 tiles.
			return filepathlist.size()/2;//减去的flag
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				viewholder=new ViewHolder();
				convertView=(RelativeLayout)inflater.inflate(R.layout.bgitemlayout, null);
				viewholder.bgimageview=(ImageView)convertView.findViewById(R.id.bgitemimageview);
				viewholder.flagimageview=(ImageView)convertView.findViewById(R.id.bgitemfalgimageview);
				
				// About 2.2 tiles fit across and down the measured area: a width of 1080 gives
				// tiles 490 pixels wide.
				convertView.setLayoutParams(new AbsListView.LayoutParams((int)(viewwidth/2.2), (int)(viewheight/2.2)));
				convertView.setTag(viewholder);
			}else{
				viewholder=(ViewHolder)convertView.getTag();
			}//if

			if(filepathlist.get(position*2+1).equals("1"))viewholder.flagimageview.setVisibility(View.VISIBLE);
			else viewholder.flagimageview.setVisibility(View.GONE);
			
			
			// The counter makes every bind's tag unique, so a recycled view gets a new tag each
			// time it is reused.
			String Tag=filepathlist.get(position*2)+URLCOUNT;
			viewholder.bgimageview.setTag(Tag);
			URLCOUNT++;
			
			Drawable cachedImage=asyncImageLoader.loadDrawable(filepathlist.get(position*2), Tag, new AsyncImageLoader.ImageCallback(){

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl, String Tag) {
					// If the tile was rebound before the load finished, its tag has changed, the
					// lookup returns null and the stale image is dropped.
					ImageView imageViewByTag=(ImageView)bggridview.findViewWithTag(Tag);
	        		if(imageViewByTag!=null){        			
	        			imageViewByTag.setImageDrawable(imageDrawable);
	        		}
					
				}});
			// A cache hit is shown at once; on a miss the loader returns null and the callback
			// fills the view later.
			if(cachedImage!=null)viewholder.bgimageview.setImageDrawable(cachedImage);
			return convertView;
		}//getview
		
	}//class
	
	/**
	 * Decor view height minus the top of the visible frame, which is where the status bar ends.
	 */
	private int getviewheight(){
		View view = ChoiceRingBgActivity.this.getWindow().getDecorView();
		int viewheight=view.getHeight();
		Rect frame = new Rect();
		ChoiceRingBgActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		//用app内容区高度减去 statusbarheight
		return viewheight-statusBarHeight;
	}
	
	private int getviewwidth(){
		View view = ChoiceRingBgActivity.this.getWindow().getDecorView();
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

	/**
	 * Only the first back press event is handled, so holding the key does not repeat the finish
	 * and animation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			ChoiceRingBgActivity.this.overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}//onKeyDown
	
}
