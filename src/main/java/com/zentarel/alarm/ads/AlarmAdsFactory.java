/*
 * Builds the ad cards shown inside a NoticeViewFactory: a shop card, an app-recommend card and a
 * remove-ad card. Each builder inflates its layout with no parent, finds its views, wires click
 * listeners and returns the detached view for the caller to attach. The shop and app cards follow
 * one pattern: an info button opens AdAboutActivity with a slide transition, and the main button
 * slides up from below while two images and a text line fade in, all after a 400 ms delay. The
 * remove-ad card saves a preference and then calls back into the owning factory.
 */
package com.zentarel.alarm.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentarel.alarm.R;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.noticeview.AdAboutActivity;
import com.zentarel.alarm.noticeview.NoticeViewFactory;

import net.norneria.android.EcomManager;
import net.norneria.android.ecom.EcManager;

public class AlarmAdsFactory {
	/**
	 * Owning card factory; only the remove-ad card's button calls back into it.
	 */
	private NoticeViewFactory parent;
	/**
	 * Used for inflating, loading resources and starting activities; the info buttons cast it to
	 * MainActivity, so the shop and app cards must be built with that activity as the context.
	 */
	private Context mContext;

	/**
	 * 构造函数，需要有一个主上下文
	 * @param context 主上下文
	 * @param parent  所属的卡片工厂
	 */
	public AlarmAdsFactory(Context context, NoticeViewFactory parent) {
		super();
		this.mContext = context;
		this.parent = parent;
	}
	/**
	 * Initialises the EcomManager singleton on every call, before the returned card's shop button
	 * can be tapped and open the shop view.
	 */
	public View getadtaobaolayout(){
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		View adview = mInflater.inflate(R.layout.adtaobaolayout, null);
		final Button gototaobaobtn = (Button)adview.findViewById(R.id.gototaobaobtn);
		EcomManager.getInstance(mContext).init("YOUR_APP_ID","YOUR_APP_SECRET",false);
		gototaobaobtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			EcManager.showEcomView(mContext);
			}
		});
		final ImageButton adbtn = (ImageButton)adview.findViewById(R.id.smartipsetbtn);
		adbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent adintent = new Intent();
				adintent.setClass(mContext, AdAboutActivity.class);
				// Called right after startActivity so the slide animation replaces the default
				// transition for this launch.
				mContext.startActivity(adintent);
				((MainActivity)mContext).overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		ImageView adtaobaoimage1 = (ImageView) adview.findViewById(R.id.adtaobaoimage1);
		ImageView adtaobaoimage2 = (ImageView) adview.findViewById(R.id.adtaobaoimage2);
		TextView linetext = (TextView) adview.findViewById(R.id.adline1);
		Animation buybtnanim = AnimationUtils.loadAnimation(mContext,
				R.anim.in_from_down);
		Animation buybtnanim2 = AnimationUtils.loadAnimation(mContext,
				R.anim.alpha_in);
		// The button gets its own slide-in animation; a single fade Animation instance is shared
		// by both images and the text line, so those three run in step.
		buybtnanim.setStartOffset(400);
		// The images and the text line fade in after the same 400 ms offset.
		buybtnanim2.setStartOffset(400);
		gototaobaobtn.startAnimation(buybtnanim);
		adtaobaoimage2.startAnimation(buybtnanim2);
		adtaobaoimage1.startAnimation(buybtnanim2);
		linetext.startAnimation(buybtnanim2);
		return  adview;
	}
	
	/**
	 * Same pattern as the shop card, using the app layout and without the EcomManager setup.
	 */
	public View getAppRecommendlayout(){
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		View appview = mInflater.inflate(R.layout.adapprecommendlayout, null);
		final Button gotoappbtn = (Button)appview.findViewById(R.id.gotoappbtn);
		final ImageButton adbtn = (ImageButton)appview.findViewById(R.id.smartipsetbtn);
		adbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent adintent = new Intent();
				adintent.setClass(mContext, AdAboutActivity.class);
				mContext.startActivity(adintent);
				((MainActivity)mContext).overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				
			}
		});
		ImageView adappimage1 = (ImageView) appview.findViewById(R.id.adappimage1);
		ImageView adappimage2 = (ImageView) appview.findViewById(R.id.adappimage2);
		TextView linetext = (TextView) appview.findViewById(R.id.adline1);
		Animation gotostoreanim = AnimationUtils.loadAnimation(mContext,
				R.anim.in_from_down);
		Animation gotostoreanim2 = AnimationUtils.loadAnimation(mContext,
				R.anim.alpha_in);
		gotostoreanim.setStartOffset(400);
		gotostoreanim2.setStartOffset(400);
		gotoappbtn.startAnimation(gotostoreanim);
		adappimage2.startAnimation(gotostoreanim2);
		adappimage1.startAnimation(gotostoreanim2);
		linetext.startAnimation(gotostoreanim2);
		gotoappbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				
			}
		});
		return  appview;
	}
	
	
	/**
	 * Builds the remove-ad card; both typefaces are created from assets each time this method
	 * runs.
	 */
	public View getRemoveAdlayout() {
		AssetManager mgr = mContext.getAssets();
		Typeface lighttf = Typeface.createFromAsset(mgr,
				"fonts/Roboto-Light.ttf");
		Typeface boldtf = Typeface.createFromAsset(mgr,
				"fonts/MontserratAlternates-Regular.ttf");
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		View removecard = mInflater.inflate(R.layout.noticeview_removead_layout,
				null);
		final Button seebtn = (Button) removecard.findViewById(R.id.see_it_btn);
		seebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores couldin = 2 in MyPrefsFile; commit writes synchronously, so the value is
				// saved before the parent is asked to remove the card.
				SharedPreferences settings = mContext.getSharedPreferences(
						"MyPrefsFile", android.content.Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("couldin", 2);
				editor.commit();
				parent.autoremovecard();

			}
		});
		// 设置字体
		TextView titletext = (TextView) removecard.findViewById(R.id.seeit_title1);
		TextView titletext2 = (TextView) removecard.findViewById(R.id.seeit_title2);
		TextView smartiptext = (TextView) removecard.findViewById(R.id.smartiptitle);
		// The title line uses Montserrat Alternates and the two subtitles use Roboto Light.
		smartiptext.setTypeface(boldtf);
		titletext.setTypeface(lighttf);
		titletext2.setTypeface(lighttf);
		return removecard;
	}
	

}
