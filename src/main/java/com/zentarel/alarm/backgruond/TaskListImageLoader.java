/*
 * Loads drawable resources by id for list rows, keeping them in a soft-reference cache. On a cache
 * hit loadDrawable returns the drawable at once. On a miss it returns null, loads the drawable on
 * a new thread, caches it and sends it through a Handler created on the calling thread, which then
 * runs the callback with the id and tag. The Handler is created without a looper argument, so
 * loadDrawable must be called from a thread that has a looper.
 */
package com.zentarel.alarm.backgruond;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class TaskListImageLoader{
	/**
	 * Static, so every instance loads through the context passed to the most recent constructor.
	 */
	private static Context mcontext;
	private HashMap<Integer,SoftReference<Drawable>>imageCache;//停靠池
	
	public TaskListImageLoader(Context context){
		mcontext=context;
		imageCache=new HashMap<Integer,SoftReference<Drawable>>();
	}//CONSTRUCTOR
	
	public Drawable loadDrawable(final int bgid,final String Tag,final TaskImageCallback imageCallback){
		
		synchronized(imageCache){
		if(imageCache.containsKey(bgid)){
			SoftReference<Drawable>softReference=imageCache.get(bgid);
			Drawable cached=softReference.get();
			// A cleared soft reference falls through and loads the drawable again.
			if(cached!=null)return cached;
		}//hashmap中有这个drawable，被软引用包裹起来的
		}
		final Handler handler=new Handler(){
			public void handleMessage(Message message){
				imageCallback.imageLoaded((Drawable)message.obj, bgid, Tag);
			}//handle
		};//handler匿名类

		new Thread(){public void run(){
			Drawable drawable=loadImageFromUrl(bgid);
			synchronized(imageCache){
				imageCache.put(bgid, new SoftReference<Drawable>(drawable));
			}
			Message message=handler.obtainMessage(0, drawable);
			handler.sendMessage(message);
		}}.start();//thread start
		
		return null;
	}//loadDrawable
	
	public static Drawable loadImageFromUrl(int bgid){
		return mcontext.getResources().getDrawable(bgid);
	}//loadImageFromUrl
	
	public interface TaskImageCallback{
		public void imageLoaded(Drawable imageDrawable,int bgid,String Tag);
	}//public interface imageLoaded
	
}//
