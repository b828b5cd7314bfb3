/*
 * Loads background images by file name from a fixed external-storage folder, decoding them at
 * reduced size and keeping the results in a per-instance soft-reference cache. loadDrawable
 * returns a cached drawable at once while it is still reachable. Otherwise it decodes on a new
 * thread, caches the result and passes it to the callback through a Handler on the calling thread,
 * returning null straight away.
 */
package com.zentarel.alarm.backgruond;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncImageLoader {
	private static String TAG="AsyncImageLoader";
	private HashMap<String, SoftReference<Drawable>> imageCache;
	private final File folder;  //本实例的背景图片目录
	/**
	 * These fields are static, so a second instance replaces the context, options and folder used
	 * by the static loadImageFromUrl.
	 */
	private static Context mcontext;  //应用上下文对象
	private static BitmapFactory.Options options;  //图片选项对象
	private static File   bgfile;  //背景图片目录
	
 /**
  * An id of 0 selects the background folder; any other id selects the ring-screen background
  * folder.
  */
 public AsyncImageLoader(Context context,int id) {
		AsyncImageLoader.mcontext=context; //初始化上下文
		options=new BitmapFactory.Options();  //初始化选项对象
		// With a sample size of 8, a 1920x1080 image decodes to 240x135.
		options.inSampleSize=8;  //按1/8采样解码
		if (id==0) {
			bgfile=new File(Environment.getExternalStorageDirectory().getPath()+"/.Alarmone/BackGround/");   //背景图目录
		}
		else {
			bgfile=new File(Environment.getExternalStorageDirectory().getPath()+"/.Alarmone/RingBackground/");  //响铃界面背景图目录
		}
		
		folder = bgfile;
		imageCache = new HashMap<String, SoftReference<Drawable>>();  //图片缓存
	}
		
		public Drawable loadDrawable(final String imageUrl, final String Tag, final ImageCallback imageCallback) {
			SoftReference<Drawable> softReference;
			synchronized (imageCache) {
				softReference = imageCache.get(imageUrl);
			}
			// An entry whose drawable was cleared, or a null cached after a failed load, falls
			// through and starts a fresh load.
			if (softReference != null) {    //当前图片缓存处理
				Drawable drawable = softReference.get();
				if (drawable != null) {
					Log.i(TAG, "资源相同");
					return drawable;
				}if (drawable==null) {
					Log.i(TAG, "资源已经被回收");
				}
			}
			// Created on the calling thread, so that thread needs a Looper; imageLoaded then runs
			// on that thread, not on the worker.
			final Handler handler = new Handler() {         //在创建线程中回调加载结果
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl,Tag);
				}
			};
			new Thread() {
				public void run() {
					Drawable drawable;
					try {
						drawable = loadImageFromFolder(imageUrl, folder);
					} catch (RuntimeException e) {
						Log.e(TAG, "load failed: " + imageUrl, e);
						drawable = null;
					}
					// The HashMap is written from worker threads under its own lock.
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable)); //以软引用缓存
					}
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}.start();
			// Null tells the caller the drawable will arrive later through the callback.
			return null;
		}
		
		public static Drawable loadImageFromUrl(String url) {  //按文件名加载背景图
			return loadImageFromFolder(url, bgfile);
		}

		private static Drawable loadImageFromFolder(String url, File folder) {
		   Drawable drawable;
			try {
				//本地加载方式
				if (url.equals("ringself0")) {
					drawable=new ColorDrawable(Color.BLACK);
				}
				else {
					// decodeFile returns null when the file is missing or cannot be decoded; the
					// BitmapDrawable is built around the result either way.
					Bitmap bit=BitmapFactory.decodeFile(folder.getPath()+"/"+url, options);
					 drawable=new BitmapDrawable(mcontext.getResources(), bit);
					 
				}
					return drawable;
			} catch (Exception e) {
				// The original exception is kept as the cause.
				throw new RuntimeException(e);
			} 
		}

		/**
		 * Receives the drawable, which is null when loading failed, along with the name and tag
		 * that were passed to loadDrawable.
		 */
		public interface ImageCallback {     //回引接口，提供图片处理回调机制
			public void imageLoaded(Drawable imageDrawable, String imageUrl,String tag);
		}
	}
