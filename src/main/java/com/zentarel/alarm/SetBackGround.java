/*
 * Shows a screen with a button that opens the system picker for any image type. It also makes an
 * "ialarm" folder under external storage if there is none. The picker is started for a result with
 * request code 0.
 */
package com.zentarel.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

public class SetBackGround extends Activity{

	private final int IMAGE_CODE=0;
	Button addbackgroundbutton;
	ImageView backgroundimageview;
	String path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backgroundlayout);
		
		addbackgroundbutton=(Button)findViewById(R.id.setbackgroundbutton);
		backgroundimageview=(ImageView)findViewById(R.id.backgroundimageview);
		
		try {
		
		File sdcardDir = Environment.getExternalStorageDirectory();
		// If the folder does not exist, it is created and the title is set to show the path; if
		// creation throws, the exception is ignored.
		path = sdcardDir.getPath()+"/ialarm";
		File path1 = new File(path);
		if (!path1.exists()) {
			path1.mkdirs();
		
		setTitle("paht ok,path:"+path);
			}
		} catch (Exception e) {
		}
		
		
		addbackgroundbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent getimageintent=new Intent("android.intent.action.GET_CONTENT");
				
				getimageintent.setType("image/*");
				
				startActivityForResult(getimageintent, IMAGE_CODE);
				
			}
		});
		
	}
	
}
