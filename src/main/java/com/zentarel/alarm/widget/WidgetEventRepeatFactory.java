/*
 * Shows a dialog for editing an event's repeat rule and writes the result into the creating
 * fragment's shared REPEAT_FREQ, REPEAT_INTERVAL, REPEAT_BYDAY, REPEAT_COUNT and REPEAT_UNTIL
 * fields. The constructor builds the dialog once: a mode spinner (day, week, month, year) swaps
 * one of four lazily inflated content layouts into a frame, and an end-type spinner picks between
 * no end, an end date and a repeat count. Both spinners start from the fragment's saved fields.
 * Pressing done checks the inputs, rebuilds the fields and an RRULE string plus a localized
 * summary, and passes both to the registered EventRepeatDoneListener. An end date picked in the
 * date picker comes back through onDateSet.
 */
package com.zentarel.alarm.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.zentarel.alarm.R;

import java.util.Calendar;

/**
 * 
 * <p>  日程重复设置对话框。分天、星期、月、年四种重复方式  </p>
 * <p>  在此类中，根据所选属性生成 RRULE  </p>
 * @see WidgetEventCreateFragment
 *
 */
public class WidgetEventRepeatFactory implements CalendarDatePickerDialog.OnDateSetListener {
	/**
	 * RRULE weekday codes, index 0 = Monday to 6 = Sunday; weekdaybtns, weekselecteds and the
	 * weeks label array use the same indexes.
	 */
	private String[] ruleweek = {"MO","TU","WE","TH","FR","SA","SU"};
	
	private String[] repeatstrings;
	/**
	 * End date, kept in UTC: begin time plus one month by default, replaced by a saved
	 * REPEAT_UNTIL or a picked date, and written out as UNTIL.
	 */
	private Time untiltime;
	/**
	 * Event start in milliseconds; the month mode derives its "n-th weekday" label and BYDAY value
	 * from it.
	 */
	private long begintime;

	private String[] weeks;
	private String[] month_week_flags;

	/**
	 * Selected weekdays, Monday first; filled from REPEAT_BYDAY on the first week inflation and
	 * then updated by WeekClickListener.
	 */
	private boolean [] weekselecteds;
	private FrameLayout repeatcontentlayout;
	private EventRepeatDoneListener donelistener;
	private LinearLayout repeatlayout,weeklayout1;
	private LinearLayout dayrepeatlayout, weekrepeatlayout, monthrepeatlayout,yearrepeatlayout;
	private EditText dayinterval, weekinterval, monthinterval, yearinterval,repeatcounttimesedittext;
	private RadioButton month_same_week_btn, month_same_day_btn;
	/**
	 * Eight buttons: indexes 0 to 6 are Monday to Sunday; index 7 is only sized by
	 * onPreDrawListener, gets no click listener and is never counted as a day.
	 */
	private Button [] weekdaybtns;
	private Resources res;
	private Context mContext;
	private Spinner repeatmondespinner, repeattypespinner;
	private WidgetEventCreateFragment createfragment;
	private LayoutInflater inflater;
	private Dialog repeatdialog;
	private Button repeatuntiltimebtn;
	private TextView repeatcounttimestitletext;
	/**
	 * Sizes the weekday buttons from the row width before the first draw, when the width is known;
	 * with a 400 px row each button is 75x75 px with 12 px side margins.
	 */
	private final ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			// Removed first so the resize runs once; otherwise setLayoutParams would trigger
			// another layout and this listener again on every draw.
			weeklayout1.getViewTreeObserver().removeOnPreDrawListener(WidgetEventRepeatFactory.this.onPreDrawListener);
			int width = weeklayout1.getWidth() / 4;
			for (int i=0;i<8;i++){
				LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams)weekdaybtns[i].getLayoutParams();
				layoutparams.height = width *3 / 4;
				layoutparams.width = width *3 / 4;
				layoutparams.leftMargin = width /8;
				layoutparams.rightMargin = width /8;
				weekdaybtns[i].setLayoutParams(layoutparams);
			}
			
			return true;
		}
	};
	

	/**
	 * Builds and configures the whole dialog at once, so createfragment's REPEAT_* fields must
	 * already hold the values to edit.
	 */
	public WidgetEventRepeatFactory(Context context,String rrule, long time,   
			WidgetEventCreateFragment createfragment){
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		repeatstrings = mContext.getResources().getStringArray(R.array.eventrepeatmode);
		this.createfragment = createfragment;
		begintime = time;
		res = mContext.getResources();
		month_week_flags = res.getStringArray(R.array.repeatnoth_week_flags);
		weeks = res.getStringArray(R.array.weekselect);
		untiltime = new Time();
		untiltime.timezone = "UTC";
	    untiltime.set(time);
	    // Moves the default end date one month past the start; normalize rolls overflow over, so
	    // Jan 31 becomes Feb 31 and then early March.
	    untiltime.month = untiltime.month + 1;
	    untiltime.normalize(true);
		initdialog();
	}

	/**
	 * Runs its body only while repeatdialog is null. Order matters: the spinners get adapters and
	 * listeners first, then analysis_rrule moves them to the saved mode and end type.
	 */
	public void initdialog(){
		if (repeatdialog == null){
			repeatdialog = new Dialog(mContext, R.style.dialog1);
			repeatlayout = (LinearLayout)inflater.inflate(R.layout.event_repeat_dialog_content_layout, null);
			
			repeatmondespinner = (Spinner)repeatlayout.findViewById(R.id.repeatmondespinner);
			repeatcontentlayout = (FrameLayout)repeatlayout.findViewById(R.id.repeatecontentlayout);
			repeattypespinner = (Spinner)repeatlayout.findViewById(R.id.event_repeat_type_spinner);
			repeatcounttimesedittext = (EditText)repeatlayout.findViewById(R.id.repeate_counttimes_edit);
			repeatcounttimesedittext.addTextChangedListener(new repeatcounttextwatch());
			
			repeatuntiltimebtn = (Button)repeatlayout.findViewById(R.id.repeat_until_day_btn);
			repeatcounttimestitletext = (TextView)repeatlayout.findViewById(R.id.repeat_count_times_titletext);
			
			repeatuntiltimebtn.setOnClickListener(new EventUntilClick());
			
			
			Button donebtn = (Button)repeatlayout.findViewById(R.id.repeatsetbtn);
			donebtn.setOnClickListener(new DoneClickListener());
			
			repeatdialog.setContentView(repeatlayout);
			
			WindowManager.LayoutParams lp = repeatdialog.getWindow().getAttributes();
		    // Width is 90% of the screen width the fragment recorded; the height is set to that
		    // same screen width.
		    lp.width = (int)(WidgetEventCreateFragment.screenwidth * 0.9f); //设置宽度
		    lp.height = WidgetEventCreateFragment.screenwidth;//设置高度
		    repeatdialog.getWindow().setAttributes(lp);
			
		    
		    
		    initspinner();
		    initrepeattype(1);
		    
		    analysis_rrule();
		    	    
		}
	}
	
	/**
	 * Selects the mode spinner position from REPEAT_FREQ and the end-type position from the saved
	 * COUNT and UNTIL; the selection listeners then inflate and fill the matching views.
	 */
	private void analysis_rrule(){
		initrepeatmodelayout(createfragment.REPEAT_FREQ);
		
		
		int repeattype = init_repeat_type();
		initrepeattype(repeattype);
	}
	
	/**
	 * Both empty gives 0 (no end); only UNTIL set gives 1 (end date); a non-empty COUNT gives 2
	 * even when UNTIL is also set.
	 */
	private int init_repeat_type(){
		int repeattype;
		if (createfragment.REPEAT_COUNT.equals("") && (createfragment.REPEAT_UNTIL.equals(""))){
			repeattype = 0;
		}
		else{
			if(createfragment.REPEAT_COUNT.equals("")){
				repeattype = 1;
			}else {
				repeattype = 2;
			}
		}
		return repeattype;
	}
	
	/**
	 * A frequency other than the four listed leaves the weekly default from initspinner selected.
	 */
	private void initrepeatmodelayout(String repeatmode){
		if (repeatmode.equals("DAILY")){
			repeatmondespinner.setSelection(0);
		}
		else {
			if (repeatmode.equals("WEEKLY")){
				repeatmondespinner.setSelection(1);
			}
			else {
				if(repeatmode.equals("MONTHLY")){
					repeatmondespinner.setSelection(2);
				}
				else 
					if (repeatmode.equals("YEARLY")){
						repeatmondespinner.setSelection(3);
					}
			}
		}
	}
	
	/**
	 * Inflated once and reused; the interval is reloaded from the fragment each time, so unsaved
	 * edits are lost when switching modes.
	 */
	private void init_day_repeat_layout(){
		if (dayrepeatlayout == null){
			dayrepeatlayout = (LinearLayout)inflater.inflate(R.layout.repeat_day_layout, null);
			dayinterval = (EditText)dayrepeatlayout.findViewById(R.id.day_interval_edit);
			dayinterval.addTextChangedListener(new repeatdaytextwatch());
		}
		dayinterval.setText(createfragment.REPEAT_INTERVAL);
		repeatcontentlayout.removeAllViews();
		repeatcontentlayout.addView(dayrepeatlayout);
	}
	
	private void init_week_repeat_layout(){
		
		// Day selection is parsed from REPEAT_BYDAY only on the first inflation. Later calls reuse
		// weekselecteds, which the day buttons keep up to date when clicked.
		if (weekrepeatlayout == null){
			weekrepeatlayout = (LinearLayout)inflater.inflate(R.layout.repeat_week_layout, null);
			weekinterval = (EditText)weekrepeatlayout.findViewById(R.id.weekinterval);
			weekinterval.addTextChangedListener(new repeatweektextwatch());
			
			weekdaybtns = new Button[8];
			weekdaybtns[0] = (Button)weekrepeatlayout.findViewById(R.id.week_repeat_monday);
			weekdaybtns[1] = (Button)weekrepeatlayout.findViewById(R.id.week_repeat_tuesday);
			weekdaybtns[2] = (Button)weekrepeatlayout.findViewById(R.id.week_repeat_wednesday);
			weekdaybtns[3] = (Button)weekrepeatlayout.findViewById(R.id.week_repeat_thursday);
			weekdaybtns[4] = (Button)weekrepeatlayout.findViewById(R.id.week_repeat_friday);
			weekdaybtns[5] = (Button)weekrepeatlayout.findViewById(R.id.week_repeat_saturday);
			weekdaybtns[6] = (Button)weekrepeatlayout.findViewById(R.id.week_repeat_sunday);
			weekdaybtns[7] = (Button)weekrepeatlayout.findViewById(R.id.week_repeat_noday);
			
			WeekClickListener weekclick = new WeekClickListener();
			
			for (int i=0;i<7;i++){
				weekdaybtns[i].setOnClickListener(weekclick);
			}
			
			weeklayout1 = (LinearLayout)weekrepeatlayout.findViewById(R.id.weeklayout1);
			// Button sizes depend on the row width, which is only known after layout, hence the
			// pre-draw hook.
			weeklayout1.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
			
			weekselecteds = new boolean[7];
			
			// An empty BYDAY splits into one empty string, and codes with a numeric prefix such as
			// "3TU" match no entry; getselectweek returns -1 for both and they are skipped.
			String[] weekselects = createfragment.REPEAT_BYDAY.split(",");
			for (int i=0;i<weekselects.length;i++){
				int position = getselectweek(weekselects[i]);
				
				if (position != -1)
					weekselecteds[position] = true;
			}
		}
		
		// Restores the selected state of the buttons from weekselecteds on every show.
		for(int i=0;i<7;i++){
			weekdaybtns[i].setSelected(weekselecteds[i]);
		}
		
		
		weekinterval.setText(createfragment.REPEAT_INTERVAL);
		repeatcontentlayout.removeAllViews();
		repeatcontentlayout.addView(weekrepeatlayout);
	}
	
	/**
	 * Linear lookup of an exact code in ruleweek; returns its index from 0 to 6, or -1 if it does
	 * not match.
	 */
	private int getselectweek(String week){
		int position = -1;
		
		for (int i=0;i<7;i++){
			if (week.equals(ruleweek[i])){
				position = i;
				break;
			}
		}
		
		return position;
	}
	
	private void init_month_repeat_layout(){
		if (monthrepeatlayout == null){
			monthrepeatlayout = (LinearLayout)inflater.inflate(R.layout.repeat_month_layout, null);
			monthinterval = (EditText)monthrepeatlayout.findViewById(R.id.monthinterval);
			monthinterval.addTextChangedListener(new repeatmonthtextwatch());
			month_same_day_btn = (RadioButton)monthrepeatlayout.findViewById(R.id.month_same_day_btn);
			month_same_week_btn = (RadioButton)monthrepeatlayout.findViewById(R.id.month_same_week_btn);
			
			MonthTypeClickListener monthclicklistener = new MonthTypeClickListener();
			month_same_day_btn.setOnClickListener(monthclicklistener);
			month_same_week_btn.setOnClickListener(monthclicklistener);
			
			// The radio state is set only on first inflation: "same weekday" only for a saved
			// MONTHLY rule with a BYDAY, otherwise "same day of month".
			if(createfragment.REPEAT_FREQ.equals("MONTHLY"))
			{
				if(createfragment.REPEAT_BYDAY.equals(""))
				{
					month_same_day_btn.setChecked(true);
					month_same_week_btn.setChecked(false);
				}else{
					month_same_day_btn.setChecked(false);
					month_same_week_btn.setChecked(true);
				}
			}else{
				month_same_day_btn.setChecked(true);
				month_same_week_btn.setChecked(false);
			}						
		}
		
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTimeInMillis(begintime);
		
		
		// (DAY_OF_WEEK + 5) % 7 maps Calendar's Sunday=1..Saturday=7 onto ruleweek order: Monday 2
		// gives 0, Sunday 1 gives 6. The 15th of a month is its third such weekday, which gives
		// flag index 2.
		month_same_week_btn.setText(month_week_flags[calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH) - 1] + weeks[(calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7]);
		
		monthinterval.setText(createfragment.REPEAT_INTERVAL);
		repeatcontentlayout.removeAllViews();
		repeatcontentlayout.addView(monthrepeatlayout);
	}
	
	private void init_year_repeat_layout(){
		if (yearrepeatlayout == null){
			yearrepeatlayout = (LinearLayout)inflater.inflate(R.layout.repeat_year_layout, null);
			yearinterval = (EditText)yearrepeatlayout.findViewById(R.id.yearinterval);
			yearinterval.addTextChangedListener(new repeatyeartextwatch());
		
		}
		yearinterval.setText(createfragment.REPEAT_INTERVAL);
		repeatcontentlayout.removeAllViews();
		repeatcontentlayout.addView(yearrepeatlayout);
	}
	
	/**
	 * begintime is always refreshed; the weekday label only if the month layout has already been
	 * inflated. Otherwise init_month_repeat_layout reads begintime when it is first shown.
	 */
	public void show(Calendar time){
		// The dialog is reused between calls, so the previous mode, inputs and weekday selection
		// are still there.
		repeatdialog.show();
		begintime = time.getTimeInMillis();
		if(month_same_week_btn!=null)
		{
			month_same_week_btn.setText(month_week_flags[time.get(Calendar.DAY_OF_WEEK_IN_MONTH) - 1] + weeks[(time.get(Calendar.DAY_OF_WEEK) + 5) % 7]);
		}
	}
	
	private void initspinner(){
		ArrayAdapter<String> spinnerdataList = new ArrayAdapter<String>(mContext, R.layout.alarmcreatespinneritem, repeatstrings);
		spinnerdataList.setDropDownViewResource(R.layout.actionbarspinnercontent);
		RepeatModeAdapter repeatmodeadapter = new RepeatModeAdapter();
		
		repeatmondespinner.setAdapter(repeatmodeadapter);
		// Weekly is the starting mode; analysis_rrule then replaces it with the saved frequency.
		repeatmondespinner.setSelection(1);
		
		
		repeatmondespinner.setOnItemSelectedListener(new RepeatModeSelectListener());

	}
	
	/**
	 * Replaces the adapter and listener on each call; selecting the position shows or hides the
	 * end-date button and the count field.
	 */
	private void initrepeattype(int type){
		RepeatTypeAdapter typeadapter = new RepeatTypeAdapter();
		repeattypespinner.setAdapter(typeadapter);
		repeattypespinner.setSelection(type);
		repeattypespinner.setOnItemSelectedListener(new EventTypeSelectListener());
	}
	
	public void setDoneListener(EventRepeatDoneListener listener){
		donelistener = listener;
	}
	
	/**
	 * Positions 0 to 3 match RepeatModeAdapter's four items and the mode numbers DoneClickListener
	 * reads.
	 */
	private class RepeatModeSelectListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
				
			switch(position){
			case 0:
				init_day_repeat_layout();
				break;
			case 1:
				
				init_week_repeat_layout();
				
				break;
			case 2:
				init_month_repeat_layout();
				break;
			case 3:
				init_year_repeat_layout();
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	/**
	 * Keeps the two radio buttons exclusive: after a click, the other button is set to the
	 * opposite state.
	 */
	private class MonthTypeClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.month_same_day_btn){
				month_same_week_btn.setChecked(!month_same_day_btn.isChecked());
			}else {
				month_same_day_btn.setChecked(!month_same_week_btn.isChecked());
			}
		}
		
	}
	
	/**
	 * Toggles the clicked day and copies the new state into weekselecteds at the index whose
	 * button is the same object as v.
	 */
	private class WeekClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			v.setSelected(!v.isSelected());
			for (int i=0;i<7;i++){
				if (weekdaybtns[i] == v) weekselecteds[i] = v.isSelected();
			}
		}
		
	}
	
	/**
	 * Positions match RepeatTypeAdapter: 0 no end, 1 end date, 2 repeat count.
	 */
	private class EventTypeSelectListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
			switch(position)
			{
			case 0://无限时重复
				repeatcounttimesedittext.setVisibility(View.GONE);
				repeatuntiltimebtn.setVisibility(View.GONE);
				repeatcounttimestitletext.setVisibility(View.GONE);
				break;
			case 1://限时重复
				repeatcounttimesedittext.setVisibility(View.GONE);
				repeatuntiltimebtn.setVisibility(View.VISIBLE);
				repeatcounttimestitletext.setVisibility(View.GONE);
				
				// With no saved UNTIL the button shows the default end date; otherwise the saved
				// value is parsed into untiltime, and that is what done writes.
				if (createfragment.REPEAT_UNTIL.equals("")){
					
					repeatuntiltimebtn.setText(untiltime.format3339(true));
				}else {
					untiltime.parse(createfragment.REPEAT_UNTIL);
					repeatuntiltimebtn.setText(untiltime.format3339(true));
				}
				break;
			case 2:
				repeatcounttimesedittext.setVisibility(View.VISIBLE);
				repeatuntiltimebtn.setVisibility(View.GONE);
				repeatcounttimestitletext.setVisibility(View.VISIBLE);
				
				if (!(createfragment.REPEAT_COUNT.equals(""))){
					repeatcounttimesedittext.setText(createfragment.REPEAT_COUNT);
				}
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
			
		}
		
	}
	
	
	/**
	 * Provides the four mode rows from repeatstrings; it inflates a new view on each call and does
	 * not reuse convertView.
	 */
	private class RepeatModeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout repeatitemlayout = (LinearLayout)inflater.inflate(R.layout.repeat_item_layout, null);
			TextView itemtext = (TextView)repeatitemlayout.findViewById(R.id.repeatitem);
			itemtext.setText(repeatstrings[position]);
			return repeatitemlayout;
		}
		
		
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			LinearLayout repeatdroplayout = (LinearLayout)inflater.inflate(R.layout.repeat_dropitem_layout, null);
			TextView text = (TextView)repeatdroplayout.findViewById(R.id.repeatdropitem);
			text.setText(repeatstrings[position]);
			return repeatdroplayout;
		}
		
	}
	
	
	/**
	 * The closed spinner shows the entries of contents, while the drop-down list shows titles;
	 * both arrays must hold at least three entries.
	 */
	private class RepeatTypeAdapter extends BaseAdapter{
			private String[] titles = mContext.getResources().getStringArray(R.array.event_repeat_time_type);
			private String[] contents = mContext.getResources().getStringArray(R.array.event_repeat_time_type_title);
			@Override
			public int getCount() {
				return 3;
			}
	
			@Override
			public Object getItem(int position) {
				return null;
			}
	
			@Override
			public long getItemId(int position) {
				return position;
			}
	
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout repeatitemlayout = (LinearLayout)inflater.inflate(R.layout.repeat_item_layout, null);
				TextView itemtext = (TextView)repeatitemlayout.findViewById(R.id.repeatitem);
				itemtext.setText(contents[position]);
				return repeatitemlayout;
			}
			
			
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				LinearLayout CheckedTextView = (LinearLayout)inflater.inflate(R.layout.actionbarspinnercontent, null);
				TextView text = (TextView)CheckedTextView.findViewById(R.id.actionbarspinnercontent);
				text.setText(titles[position]);
				return CheckedTextView;
			}
			
		}
	
	
	private class DoneClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Without a listener nothing is validated or written and the dialog just closes; a
			// failed check returns early and leaves the dialog open.
			if (donelistener != null){
				
				String rruletitle = "";
				int repeatmode = repeatmondespinner.getSelectedItemPosition();
				
				// This pass only rejects input. Done is ignored when the interval is empty, or when
				// the count is empty while the count type is chosen.
				if ((repeattypespinner.getSelectedItemPosition() == 2) &&
						(repeatcounttimesedittext.getText().toString().equals(""))){
					return;
				}
				switch(repeatmode){
				case 0:
					if (dayinterval.getText().toString().equals("")){
						return;
					}
					break;
				case 1:
					if (weekinterval.getText().toString().equals("")){
						return;
					}
					
					boolean isSelected = false;
					for (int i=0;i<7;i++){
						if (weekdaybtns[i].isSelected()){
							isSelected = true;
						}
					}
					
					if (!isSelected) return;
					
					break;
				case 2:
					if (monthinterval.getText().toString().equals("")){
						return;
					}
					break;
				case 3:
					if (yearinterval.getText().toString().equals("")){
						return;
					}
					break;
				}
				
				// From here the fragment's fields are overwritten, so they hold the new rule even
				// before RepeatDone is called.
				switch(repeatmode){
				case 0:
					createfragment.REPEAT_FREQ = "DAILY";
					createfragment.REPEAT_INTERVAL = dayinterval.getText().toString();
					createfragment.REPEAT_BYDAY = "";
					
					rruletitle = res.getString(R.string.rrule_repeatdaytitle1) 
							+ createfragment.REPEAT_INTERVAL +
							res.getString(R.string.rrule_repeatdaytitle2);
					
					break;
				case 1:
					createfragment.REPEAT_FREQ = "WEEKLY";
					createfragment.REPEAT_INTERVAL = weekinterval.getText().toString();
					// BYDAY is rebuilt from scratch as a comma list in Monday-to-Sunday order,
					// e.g. "MO,WE,FR". weekrules builds the matching localized label in step.
					createfragment.REPEAT_BYDAY = "";
					
					String weekrules = "";
					
					for (int i=0;i<7;i++){
						if (weekdaybtns[i].isSelected()){
							if (createfragment.REPEAT_BYDAY.equals("")){
								createfragment.REPEAT_BYDAY += ruleweek[i];
								weekrules += weeks[i];
							}else{
								createfragment.REPEAT_BYDAY += ("," + ruleweek[i]);
								weekrules += ("," + weeks[i]);
							}
						}
					}
					
					rruletitle = res.getString(R.string.rrule_repeatdaytitle1) 
							+ createfragment.REPEAT_INTERVAL +
							res.getString(R.string.rrule_repeatweekintervaltitle) 
							+ " " + weekrules;
					
					break;
				case 2:
					createfragment.REPEAT_FREQ = "MONTHLY";
					createfragment.REPEAT_INTERVAL = monthinterval.getText().toString();
					rruletitle = res.getString(R.string.rrule_repeatdaytitle1) 
							+ createfragment.REPEAT_INTERVAL +
							res.getString(R.string.rrule_repeatmonthintervaltitle);
					// Same-day mode clears BYDAY and relies on the event start date; same-weekday
					// mode derives an ordinal BYDAY from begintime.
					if(month_same_day_btn.isChecked()){
						createfragment.REPEAT_BYDAY = "";
					}
					else {
						Calendar calendar = Calendar.getInstance();
												
						calendar.setTimeInMillis(begintime);
						
						// Example: the third Tuesday gives week 1 and weekflag 3, so BYDAY becomes
						// "3TU"; a fifth Tuesday becomes "-1TU".
						int week = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
						int weekflag = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
						// the fifth occurrence is written as the last one (-1)
						if (weekflag == 5)
							weekflag = -1;
						
						createfragment.REPEAT_BYDAY = weekflag + ruleweek[week] ;
						rruletitle += "(" + month_week_flags[calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH) - 1] + weeks[(calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7] + ")";
					}
					break;
				case 3:
					createfragment.REPEAT_FREQ = "YEARLY";
					createfragment.REPEAT_INTERVAL = yearinterval.getText().toString();
					
					rruletitle = res.getString(R.string.rrule_repeatdaytitle1) 
							+ createfragment.REPEAT_INTERVAL +
							res.getString(R.string.rrule_repeatyear_title);
					
					break;
				}
				
				// COUNT and UNTIL are exclusive: each end type clears the field it does not use.
				int repeattype = repeattypespinner.getSelectedItemPosition();
				switch(repeattype){
				case 0:
					createfragment.REPEAT_COUNT = "";
					createfragment.REPEAT_UNTIL = "";
					break;
				case 1:
					createfragment.REPEAT_COUNT = "";
					// Writes the end date in RFC 2445 form, while the summary reuses the date text
					// shown on the button.
					createfragment.REPEAT_UNTIL = untiltime.format2445();
					rruletitle += " ;" + res.getString(R.string.rrule_repeat_until_title) + repeatuntiltimebtn.getText().toString();
					break;
				case 2:
					createfragment.REPEAT_COUNT = repeatcounttimesedittext.getText().toString();
					createfragment.REPEAT_UNTIL = "";
					rruletitle += " ;" + res.getString(R.string.rrule_repeat_count_times ) + createfragment.REPEAT_COUNT + res.getString(R.string.rrule_repeatcounttimes);
					break;
				}
								
				// Optional parts are added only when non-empty and INTERVAL only when it isn't
				// "1"; every 2 weeks on Monday and Wednesday for 5 times gives
				// "FREQ=WEEKLY;COUNT=5;INTERVAL=2;BYDAY=MO,WE". WKST is only passed through from
				// the fragment.
				String rrule =		 "FREQ=" + createfragment.REPEAT_FREQ + 
									(createfragment.REPEAT_COUNT.equals("")?"":(";COUNT=" + createfragment.REPEAT_COUNT)) + 
									(createfragment.REPEAT_UNTIL.equals("")?"":(";UNTIL=" + createfragment.REPEAT_UNTIL)) + 
									(createfragment.REPEAT_INTERVAL.equals("1")?"":(";INTERVAL=" + createfragment.REPEAT_INTERVAL)) + 
									(createfragment.REPEAT_WKST.equals("")?"":(";WKST=" + createfragment.REPEAT_WKST)) + 
									(createfragment.REPEAT_BYDAY.equals("")?"":(";BYDAY=" + createfragment.REPEAT_BYDAY));

				donelistener.RepeatDone(rrule, rruletitle);
			}
			// Reached only after a successful save or when no listener is set.
			repeatdialog.dismiss();
		}
		
	}
	
	private class EventUntilClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			FragmentManager fm = createfragment.getChildFragmentManager();
			
			Time pickertime = untiltime;
			// With no saved end date the picker opens at today, not at the default untiltime shown
			// on the button.
			if (createfragment.REPEAT_UNTIL.equals("")){
				pickertime = new Time(untiltime.timezone);
				pickertime.setToNow();
			}
			
	         CalendarDatePickerDialog calendarDatePickerDialog = CalendarDatePickerDialog.newInstance(
					 WidgetEventRepeatFactory.this,
					pickertime.year, pickertime.month, pickertime.monthDay);
	         calendarDatePickerDialog.show(fm, "fragment_date_picker_name");
		}
		
	}
	
	/**
	 * Replaces an interval of exactly "0" with "1". The setText call runs this watcher again, but
	 * "1" stops the repeat. Other text such as "00" is left as typed.
	 */
	private class repeatdaytextwatch implements TextWatcher{
		

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().equals("0")){
				dayinterval.setText("1");
				return;
			}
		}
	}

	private class repeatweektextwatch implements TextWatcher{
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().equals("0")){
				weekinterval.setText("1");
				return;
			}
		}
	
	}

	private class repeatmonthtextwatch implements TextWatcher{
		

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().equals("0")){
				monthinterval.setText("1");
				return;
			}
		}
	}

	private class repeatyeartextwatch implements TextWatcher{
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().equals("0")){
				yearinterval.setText("1");
				return;
			}
		}
	}
	
	/**
	 * Same exact "0" to "1" rule for the repeat count; an empty count is rejected instead when
	 * done is pressed.
	 */
	private class repeatcounttextwatch implements TextWatcher{
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().equals("0")){
				repeatcounttimesedittext.setText("1");
				return;
			}
		}
	}
	
	/**
	 * Receives the RRULE string and the localized summary after a successful done.
	 */
	public static interface EventRepeatDoneListener{
		public void RepeatDone(String rrule, String rruletitle);
	}

	@Override
	public void onDateSet(CalendarDatePickerDialog dialog, int year,
			int monthOfYear, int dayOfMonth) {
		
		// Time.set(day, month, year) makes untiltime a date with no time of day, still in UTC; the
		// picker's month is 0-based, as Time's is.
		untiltime.set(dayOfMonth, monthOfYear, year);
		untiltime.normalize(true);
		
		repeatuntiltimebtn.setText(untiltime.format3339(true));
	}
	
}
