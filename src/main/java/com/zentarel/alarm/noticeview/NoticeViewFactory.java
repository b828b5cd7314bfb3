/*
 * Builds the card that fills a ListNoticeParentView. initfactory picks cards in priority order:
 * the first-run welcome, the stable card, the rating card once alarmshownum reaches 2, and
 * otherwise a progress placeholder followed by the next NoticeRule key. getkeynotice turns that
 * key into a weather, ad, app-recommend or remove-ads card, or clears the area and calls the
 * listener. After a swipe-delete the parent calls getnewnoticeview, which shows the second welcome
 * card once and otherwise reruns initfactory. Weather arrives asynchronously through a
 * WeatherFactory callback and a Handler.
 */
package com.zentarel.alarm.noticeview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarel.alarm.R;
import com.zentarel.alarm.ads.AlarmAdsFactory;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.fragment.MainFragment;
import com.zentarel.alarm.set.SmartipActivity;
import com.zentarel.alarm.stable.StableActivity;
import com.zentarel.alarm.stable.StableActivityForeign;

import java.util.Locale;

public class NoticeViewFactory {

	private boolean isfirst = false;
	private AlarmAdsFactory adfactory;
	private ListNoticeParentView mParentview;
	private Context mContext;
	private WeatherFactory wfactory;
	private Animation anim;
	private LayoutInflater inflater;
	private NoticeViewListener noticeviewlistener;
	private View weatherview;
	private NoticeRule noticerule;
	private int viewkey = -1;
	private SharedPreferences settings;
	boolean showstable;
	boolean showmark;
	public AssetManager mgr;
	public Typeface lighttf;
	public Typeface boldtf;
	private int screenwidth;
	private boolean isfahrenheit = false;

	public NoticeViewFactory(ListNoticeParentView parentview, Context context,
			FragmentManager fragment, NoticeViewListener listener) {
		noticeviewlistener = listener;
		mParentview = parentview;
		mContext = context;
		// Taken from a static field in MainFragment and used as the slide-out distance.
		screenwidth = MainFragment.screenwidth;
		String PREFS_NAME = "MyPrefsFile";
		settings = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_MULTI_PROCESS);
		// Both flags are read once. initfactory clears the fields after showing a card, so each of
		// these cards appears at most once per factory instance.
		showstable = settings.getBoolean("showstable", true);
		showmark = settings.getBoolean("readyconnent", true);
		mgr = mContext.getAssets();
		lighttf = Typeface.createFromAsset(mgr, "fonts/Roboto-Light.ttf");
		boldtf = Typeface.createFromAsset(mgr,
				"fonts/RobotoCondensed-Bold.ttf");
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		noticerule = new NoticeRule(mContext);
		// Shared slide-in animation. The TAOBAO card uses it as loaded here.
		anim = AnimationUtils.loadAnimation(mContext, R.anim.in_from_up);
		
		SharedPreferences noticepreference = mContext.getSharedPreferences(
				"com.zentarel.alarm_preferences",
				Context.MODE_MULTI_PROCESS);
		
		// Remembers the temperature unit so refreshweather can detect a change.
		isfahrenheit = noticepreference.getBoolean("weathertem", false);
		// A card is placed as soon as the factory is built.
		initfactory();
	}

	private void initfactory() {

		// The preference is cleared before the welcome is built, so it appears only on the first
		// launch. The field stays true so the next getnewnoticeview shows the second welcome card.
		isfirst = settings.getBoolean("InstantFirstNotice", true);
		int alarmshownum = settings.getInt("alarmshownum", 0);

		if (isfirst) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("InstantFirstNotice", false);
			editor.commit();
			getfirstnoticeview();
		} else if (showstable) {
			showstable = false;
			get_stable_card();
		} else if (showmark && alarmshownum >= 2) {
			showmark = false;
			get_marking_card();
		} else {
			// Placeholder shown until a card replaces it. For the weather key it stays until the
			// handler swaps in the view. For key -1 it is removed at once.
			mParentview.removeAllViews();
			LinearLayout progresslayout = (LinearLayout) inflater.inflate(
					R.layout.smartipprogressbarlayout, null);
			mParentview.addView(progresslayout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			getkeynotice(noticerule.getnextnoticekey());
		}
	}

	private void get_marking_card() {
		// Persisted before showing, so the rating card never returns on later launches.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("readyconnent", false);
		editor.commit();
		mParentview.removeAllViews();
		View marklayout = inflater.inflate(R.layout.noticecard_marking, null);
		Button gotomarkbtn = (Button) marklayout
				.findViewById(R.id.gotomarket);
		gotomarkbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Failures, such as no app able to open the market link, are ignored.
					Uri uri = Uri
							.parse("market://details?id=com.zentarel.alarm");
					Intent commentintent = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(commentintent);
				} catch (Exception e) {
				}
			}
		});
		TextView messagetext = (TextView) marklayout
				.findViewById(R.id.mark_message_text);
		TextView titletext = (TextView) marklayout
				.findViewById(R.id.smartiptitle);
		titletext.setTypeface(boldtf);
		Animation slideinanim = AnimationUtils.loadAnimation(mContext,
				R.anim.in_from_down);
		Animation fadeinanim = AnimationUtils
				.loadAnimation(mContext, R.anim.alpha_in);
		// The button slides in and the message fades in 400ms after the card.
		slideinanim.setStartOffset(400);
		fadeinanim.setStartOffset(400);
		gotomarkbtn.startAnimation(slideinanim);
		messagetext.startAnimation(fadeinanim);
		messagetext.setTypeface(lighttf);
		Animation inanim = AnimationUtils.loadAnimation(mContext,
				R.anim.noticeaniminformup);
		marklayout.startAnimation(inanim);
		mParentview.addView(marklayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Showing this card does not persist anything. Only the "not notice" button stores showstable
	 * as false, so otherwise the card comes back on the next launch.
	 */
	private void get_stable_card() {
		mParentview.removeAllViews();
		View stablelayout = inflater.inflate(R.layout.noticecard_stable, null);
		Button not_notice = (Button) stablelayout
				.findViewById(R.id.not_notice_stable_btn);
		Button show_notice = (Button) stablelayout
				.findViewById(R.id.show_stable_btn);
		TextView titletext = (TextView) stablelayout
				.findViewById(R.id.smartiptitle);
		titletext.setTypeface(boldtf);
		not_notice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				// After storing the choice, the card slides out and initfactory chooses the next
				// one.
				editor.putBoolean("showstable", false);
				editor.commit();
				autoremovecard();
			}

		});

		show_notice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String language = Locale.getDefault().getLanguage();
				String country = Locale.getDefault().getCountry();
				Intent intent = new Intent();
				// Locales zh_CN and zh_TW open StableActivity. Every other locale opens
				// StableActivityForeign.
				if ((language + "_" + country).equals("zh_CN")
						|| (language + "_" + country).equals("zh_TW")) {
					intent.setClass(mContext, StableActivity.class);
				} else {
					intent.setClass(mContext, StableActivityForeign.class);
				}
				mContext.startActivity(intent);
				((MainActivity) mContext).overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}

		});

		LinearLayout stable_btn_layout = (LinearLayout) stablelayout
				.findViewById(R.id.stable_btn_layout);
		TextView messagetext = (TextView) stablelayout
				.findViewById(R.id.stable_message_text);
		messagetext.setTypeface(lighttf);
		Animation slideinanim = AnimationUtils.loadAnimation(mContext,
				R.anim.in_from_down);
		Animation fadeinanim = AnimationUtils
				.loadAnimation(mContext, R.anim.alpha_in);
		slideinanim.setStartOffset(400);
		fadeinanim.setStartOffset(400);
		stable_btn_layout.startAnimation(slideinanim);
		messagetext.startAnimation(fadeinanim);
		Animation inanim = AnimationUtils.loadAnimation(mContext,
				R.anim.noticeaniminformup);
		stablelayout.startAnimation(inanim);
		mParentview.addView(stablelayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Slides the first child left by the screen width over 300 ms, then clears the area and reruns
	 * initfactory. A child must be present.
	 */
	public void autoremovecard() {
		ObjectAnimator slideoutanim = ObjectAnimator.ofFloat(
				mParentview.getChildAt(0), "x", -screenwidth);
		slideoutanim.setDuration(300);
		slideoutanim.start();
		slideoutanim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mParentview.removeAllViews();
				initfactory();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	private void getfirstnoticeview() {
		// This local settings shadows the field but reads the same preference file.
		SharedPreferences settings = mContext.getSharedPreferences(
				"MyPrefsFile", Context.MODE_MULTI_PROCESS);
		// The welcome card is wrapped in a ListNoticeItemView before being added.
		ListNoticeItemView itemview = new ListNoticeItemView(mContext);
		LinearLayout firstview = (LinearLayout) inflater.inflate(
				R.layout.smartipfirstlayout, null);
		ImageButton aboutbtn = (ImageButton) firstview
				.findViewById(R.id.smartipsetbtn);
		TextView firstnotice = (TextView) firstview
				.findViewById(R.id.firstnoticetext);
		TextView smartiptitle = (TextView) firstview
				.findViewById(R.id.smartiptitle);
		smartiptitle.setTypeface(boldtf);
		TextView hitext = (TextView) firstview
				.findViewById(R.id.firstnoticehitext);
		TextView hitext1 = (TextView) firstview
				.findViewById(R.id.firstnoticehitext1);
		// Falls back to "Alarmone" when no account name is stored.
		String username = settings.getString("accountname", "Alarmone");
		firstnotice.setText(username);
		firstnotice.setTypeface(lighttf);
		hitext.setTypeface(lighttf);
		hitext1.setTypeface(lighttf);

		itemview.addView(firstview, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Animation inanim = AnimationUtils.loadAnimation(mContext,
				R.anim.noticeaniminformup);
		itemview.startAnimation(inanim);
		mParentview.addView(itemview, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		aboutbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SmartipActivity.class);
				mContext.startActivity(intent);
				((MainActivity) mContext).overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}

		});
	}

	/**
	 * The follow-up welcome card. It is reached only through getnewnoticeview while isfirst is
	 * still true.
	 */
	private void getfirstnoticesecond() {
		mParentview.removeAllViews();
		LinearLayout secondlayout = (LinearLayout) inflater.inflate(
				R.layout.smartipfirstsecondlayout, null);
		ImageButton dialogbtn = (ImageButton) secondlayout
				.findViewById(R.id.smartipsetbtn);
		TextView smartiptitle = (TextView) secondlayout
				.findViewById(R.id.smartiptitle);
		smartiptitle.setTypeface(boldtf);
		TextView secondmessage = (TextView) secondlayout
				.findViewById(R.id.secondmessagetext);
		secondmessage.setTypeface(lighttf);
		dialogbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SmartipActivity.class);
				mContext.startActivity(intent);
				((MainActivity) mContext).overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}

		});
		mParentview.addView(secondlayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Animation inanim = AnimationUtils.loadAnimation(mContext,
				R.anim.noticeaniminformup);
		secondlayout.startAnimation(inanim);
	}

	/**
	 * Called by the parent after a swipe-delete. isfirst is cleared so the second welcome card
	 * appears only once.
	 */
	public void getnewnoticeview() {
		if (isfirst) {
			isfirst = false;
			getfirstnoticesecond();
		} else {
			initfactory();
		}
	}

	public interface NoticeViewListener {

		public void resetview();

	}

	/**
	 * Passes to NoticeRule so the given key can be picked again.
	 */
	public void setnewstate(int position) {
		noticerule.setnewkeystate(position);
	}

	/**
	 * The WeatherFactory is created once and reused. Its parent and callback are reset on every
	 * request.
	 */
	private void getweatherview() {
		if (wfactory == null) {
			wfactory = new WeatherFactory(mContext);
		}
		wfactory.setfather(this);
		wfactory.setweatherlistener(new Weatherback());
		wfactory.getWeatherView();
	}

	/**
	 * Reloads weather only when the unit preference has changed and the weather card is current
	 * (viewkey 0). For example, switching to Fahrenheit shows the progress placeholder and
	 * requests weather again. The stored unit is updated in every case.
	 */
	public void refreshweather(){
		SharedPreferences noticepreference = mContext.getSharedPreferences(
				"com.zentarel.alarm_preferences",
				Context.MODE_MULTI_PROCESS);
		boolean newweatherkey=noticepreference.getBoolean("weathertem", false);
		if(newweatherkey!=isfahrenheit&&viewkey==0){
			mParentview.removeAllViews();
			LinearLayout progresslayout = (LinearLayout) inflater.inflate(
					R.layout.smartipprogressbarlayout, null);
			mParentview.addView(progresslayout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			getkeynotice(0);
		}
		isfahrenheit=newweatherkey;
	}
	
	/**
	 * wfactory exists here, because a viewkey of 0 is only set by getkeynotice(0), which creates
	 * it.
	 */
	public void setweatherview(){
		if(viewkey==0){
			wfactory.setpayview();
		}
	}
	
	private class Weatherback implements WeatherFactory.Weatherdone {

		@Override
		public void returnview(View view) {
			// The view is handed to the handler so it is added on the handler's thread rather than
			// on whichever thread delivers the callback.
			weatherview = view;
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
		}

	}

	/**
	 * Replaces whatever is shown, such as the progress placeholder, with the weather view. If the
	 * view is null, the area is just cleared.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mParentview.removeAllViews();
			if (weatherview != null) {
				mParentview.addView(weatherview,
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				Animation anim = AnimationUtils.loadAnimation(mContext,
						R.anim.in_from_up);
				weatherview.startAnimation(anim);
			}
		}

	};

	/**
	 * viewkey records the current card for refreshweather and setweatherview.
	 */
	private void getkeynotice(int key) {
		viewkey = key;
		switch (key) {

		// Key -1 means every notice is used up: the area is emptied and the listener resets its
		// view.
		case NOTICEFREEREM:
			mParentview.removeAllViews();
			if (noticeviewlistener != null) {
				noticeviewlistener.resetview();
			}
			break;
		case WEATHERNEWS:
			getweatherview();
			break;
		case TAOBAO:
			mParentview.removeAllViews();
			// The ads factory is created lazily and shared by the three ad cases.
			if (adfactory == null) {
				adfactory = new AlarmAdsFactory(mContext, this);
			}
			View view = adfactory.getadtaobaolayout();
			mParentview.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			view.startAnimation(anim);
			break;
		case APPRECOMMEND:
			mParentview.removeAllViews();
			if (adfactory == null) {
				adfactory = new AlarmAdsFactory(mContext, this);
			}
			View recommendview = adfactory.getAppRecommendlayout();
			mParentview.addView(recommendview, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			anim = AnimationUtils.loadAnimation(mContext, R.anim.in_from_up);
			recommendview.startAnimation(anim);
			break;
		case ADGOTOPRO:
			mParentview.removeAllViews();
			if (adfactory == null) {
				adfactory = new AlarmAdsFactory(mContext, this);
			}
			View removeadview = adfactory.getRemoveAdlayout();
			mParentview.addView(removeadview, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			anim = AnimationUtils.loadAnimation(mContext, R.anim.in_from_up);
			removeadview.startAnimation(anim);
			break;
		default:
			break;
		}

	}

	/**
	 * These values line up with the NoticeRule keys 0–3 and its -1 result.
	 */
	private static final int NOTICEFREEREM = -1;
	private static final int WEATHERNEWS = 0;
	private static final int TAOBAO = 1;
	private static final int APPRECOMMEND = 2;
	private static final int ADGOTOPRO = 3;

	/**
	 * Replaces the listener passed to the constructor.
	 */
	public void SetNoticeViewListener(NoticeViewListener listener) {
		noticeviewlistener = listener;
	}

}
