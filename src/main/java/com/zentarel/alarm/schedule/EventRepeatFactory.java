/*
 * Builds and runs a dialog for editing an event's repeat rule, reading its starting values from
 * the REPEAT_* fields of an EventCreateFragment and writing the edited values back into them. The
 * constructor builds the dialog once. The mode spinner (daily, weekly, monthly, yearly) swaps one
 * of four lazily inflated sub-layouts into a shared frame, and the type spinner chooses between no
 * end, an end date picked in a date picker dialog, or a repeat count. Done validates the visible
 * fields, updates the fragment's fields, assembles an RRULE string and a readable title, and
 * passes both to the listener set through setDoneListener. show displays the dialog and refreshes
 * the start time that the monthly choice is based on.
 */
package com.zentarel.alarm.schedule;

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
 * Implements OnDateSetListener so the date picker opened by EventUntilClick reports the chosen
 * date back to onDateSet on this same object.
 */
public class EventRepeatFactory implements CalendarDatePickerDialog.OnDateSetListener {
	private LayoutInflater inflater;
	private String[] repeatstrings;
	private Context mContext;
	private LinearLayout repeatlayout;
	private LinearLayout dayrepeatlayout;
	private LinearLayout weekrepeatlayout;
	private LinearLayout monthrepeatlayout;
	private LinearLayout yearrepeatlayout;
	private Spinner repeatmondespinner;
	private Spinner repeattypespinner;
	private Button repeatuntiltimebtn;
	private FrameLayout repeatcontentlayout;
	private EditText repeatcounttimesedittext;
	private TextView repeatcounttimestitletext;
	private EditText dayinterval;
	private EditText weekinterval;
	private EditText monthinterval;
	private EditText yearinterval;
	/**
	 * End date for the "until" type, kept in UTC; it starts one month after the begin time and
	 * changes through onDateSet or by parsing REPEAT_UNTIL.
	 */
	private Time untiltime;
	private Dialog repeatdialog;
	private EventRepeatDoneListener donelistener;
	private RadioButton month_same_day_btn;
	private RadioButton month_same_week_btn;
	/**
	 * Eight buttons in Monday-first order; index 7 gets no click listener and only takes part in
	 * the sizing done by onPreDraw.
	 */
	private Button[] weekdaybtns;
	/**
	 * Seven flags parallel to the first seven buttons, so the week selection survives the week
	 * layout being swapped out of the frame and back.
	 */
	private boolean[] weekselecteds;
	private LinearLayout weeklayout1;
	/**
	 * Monday-first RRULE day codes; index i here matches weekdaybtns[i], weekselecteds[i] and
	 * weeks[i], which is why Calendar days are converted with (DAY_OF_WEEK + 5) % 7 below.
	 */
	private String[] ruleweek = new String[] { "MO", "TU", "WE", "TH", "FR",
			"SA", "SU" };
	/**
	 * Event start in milliseconds, set by the constructor and again by show; the monthly "same
	 * weekday" label and BYDAY value are derived from it.
	 */
	private long begintime;
	private String[] weeks;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK_IN_MONTH - 1, so it needs an entry for each of occurrences
	 * one to five.
	 */
	private String[] month_week_flags;
	private Resources res;
	/**
	 * Its REPEAT_* strings are both input and output of this dialog; every one is compared with ""
	 * through equals, so none may be null.
	 */
	private EventCreateFragment createfragment;

	public EventRepeatFactory(Context context, String rrule, long begintime,
			EventCreateFragment createfragment) {
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		repeatstrings = mContext.getResources().getStringArray(
				R.array.eventrepeatmode);
		this.createfragment = createfragment;
		EventRepeatFactory.this.begintime = begintime;
		res = mContext.getResources();
		month_week_flags = res.getStringArray(R.array.repeatnoth_week_flags);
		weeks = res.getStringArray(R.array.weekselect);
		// The default end date is one month after the start in UTC; Time months are zero-based and
		// normalize rolls overflow, so month 11 plus one becomes month 0 of the next year, and a
		// day beyond the end of the shorter month rolls into the month after it.
		untiltime = new Time();
		untiltime.timezone = "UTC";
		untiltime.set(begintime);
		untiltime.month++;
		untiltime.normalize(true);
		initdialog();
	}

	/**
	 * Guarded by the null check, so later calls do nothing; builds the views, wires their
	 * listeners, sizes the window and then sets both spinners.
	 */
	public void initdialog() {
		if (repeatdialog == null) {
			repeatdialog = new Dialog(mContext, R.style.dialog1);
			repeatlayout = (LinearLayout) inflater.inflate(
					R.layout.event_repeat_dialog_content_layout, null);
			repeatmondespinner = (Spinner) repeatlayout
					.findViewById(R.id.repeatmondespinner);
			repeatcontentlayout = (FrameLayout) repeatlayout
					.findViewById(R.id.repeatecontentlayout);
			repeattypespinner = (Spinner) repeatlayout
					.findViewById(R.id.event_repeat_type_spinner);
			repeatcounttimesedittext = (EditText) repeatlayout
					.findViewById(R.id.repeate_counttimes_edit);
			repeatcounttimesedittext
					.addTextChangedListener(new repeatcounttextwatch());
			repeatuntiltimebtn = (Button) repeatlayout
					.findViewById(R.id.repeat_until_day_btn);
			repeatcounttimestitletext = (TextView) repeatlayout
					.findViewById(R.id.repeat_count_times_titletext);
			repeatuntiltimebtn.setOnClickListener(new EventUntilClick());
			Button donebtn = (Button) repeatlayout
					.findViewById(R.id.repeatsetbtn);
			donebtn.setOnClickListener(new DoneClickListener());
			repeatdialog.setContentView(repeatlayout);
			WindowManager.LayoutParams lp = repeatdialog.getWindow()
					.getAttributes();
			// The window is 90% of the fragment's static screen width wide and as tall as that
			// full width, so screenwidth must already be set.
			lp.width = (int) (EventCreateFragment.screenwidth * 0.9f);
			lp.height = EventCreateFragment.screenwidth;
			repeatdialog.getWindow().setAttributes(lp);
			// Order matters: initspinner attaches the mode adapter with weekly preselected and
			// initrepeattype(1) attaches the type adapter, then analysis_rrule moves both
			// selections to match the fragment's saved rule.
			initspinner();
			initrepeattype(1);
			analysis_rrule();
		}

	}

	private void analysis_rrule() {
		initrepeatmodelayout(createfragment.REPEAT_FREQ);
		initrepeattype(init_repeat_type());
	}

	/**
	 * Returns the type spinner position: 0 when neither count nor until is set, 2 when a count is
	 * set (a count wins even if an until is also present), otherwise 1.
	 */
	private int init_repeat_type() {
		int type;
		if (createfragment.REPEAT_COUNT.equals("")
				&& createfragment.REPEAT_UNTIL.equals("")) {
			type = 0;
		} else {
			if (!createfragment.REPEAT_COUNT.equals("")) {
				type = 2;
			} else
				type = 1;
		}
		return type;
	}

	/**
	 * Positions 0 to 3 follow the order of RepeatModeAdapter and RepeatModeSelectListener; any
	 * other value, including an empty FREQ, keeps the current selection.
	 */
	private void initrepeatmodelayout(String freq) {
		if (freq.equals("DAILY")) {
			repeatmondespinner.setSelection(0);
		} else if (freq.equals("WEEKLY")) {
			repeatmondespinner.setSelection(1);
		} else if (freq.equals("MONTHLY")) {
			repeatmondespinner.setSelection(2);
		} else if (freq.equals("YEARLY")) {
			repeatmondespinner.setSelection(3);
		}
	}

	/**
	 * Inflates the daily layout on first use and reuses it afterwards; each call reloads the
	 * interval from REPEAT_INTERVAL, so an edit not yet confirmed with Done is replaced.
	 */
	private void init_day_repeat_layout() {
		if (dayrepeatlayout == null) {
			dayrepeatlayout = (LinearLayout) inflater.inflate(
					R.layout.repeat_day_layout, null);
			dayinterval = (EditText) dayrepeatlayout
					.findViewById(R.id.day_interval_edit);
			dayinterval.addTextChangedListener(new repeatdaytextwatch());
		}
		dayinterval.setText(createfragment.REPEAT_INTERVAL);
		// Clearing first keeps only the current mode's layout in the frame and avoids adding a
		// layout that still has the frame as its parent, which addView rejects.
		repeatcontentlayout.removeAllViews();
		repeatcontentlayout.addView(dayrepeatlayout);
	}

	private void init_week_repeat_layout() {
		if (weekrepeatlayout == null) {
			weekrepeatlayout = (LinearLayout) inflater.inflate(
					R.layout.repeat_week_layout, null);
			weekinterval = (EditText) weekrepeatlayout
					.findViewById(R.id.weekinterval);
			weekinterval.addTextChangedListener(new repeatweektextwatch());
			// Eight slots: the seven weekdays plus the noday button, looked up only so onPreDraw
			// can size it with the others.
			weekdaybtns = new Button[8];
			weekdaybtns[0] = (Button) weekrepeatlayout
					.findViewById(R.id.week_repeat_monday);
			weekdaybtns[1] = (Button) weekrepeatlayout
					.findViewById(R.id.week_repeat_tuesday);
			weekdaybtns[2] = (Button) weekrepeatlayout
					.findViewById(R.id.week_repeat_wednesday);
			weekdaybtns[3] = (Button) weekrepeatlayout
					.findViewById(R.id.week_repeat_thursday);
			weekdaybtns[4] = (Button) weekrepeatlayout
					.findViewById(R.id.week_repeat_friday);
			weekdaybtns[5] = (Button) weekrepeatlayout
					.findViewById(R.id.week_repeat_saturday);
			weekdaybtns[6] = (Button) weekrepeatlayout
					.findViewById(R.id.week_repeat_sunday);
			weekdaybtns[7] = (Button) weekrepeatlayout
					.findViewById(R.id.week_repeat_noday);
			WeekClickListener weekclick = new WeekClickListener();
			for (int i = 0; i < 7; i++) {
				weekdaybtns[i].setOnClickListener(weekclick);
			}
			weeklayout1 = (LinearLayout) weekrepeatlayout
					.findViewById(R.id.weeklayout1);
			// Sizing waits for the first pre-draw because the row has no width until it is laid
			// out; the listener field is initialized before the constructor body runs, so it is
			// already set here.
			weeklayout1.getViewTreeObserver()
					.addOnPreDrawListener(onPreDrawListener);

			// The selection is parsed from REPEAT_BYDAY only when the layout is first built; later
			// calls restore the buttons from weekselecteds, which clicks keep up to date.
			weekselecteds = new boolean[7];
			// An empty REPEAT_BYDAY splits into one empty string, and a monthly value such as
			// "3TU" carries a number prefix; neither matches a code, so getselectweek returns -1
			// and no day is marked.
			String[] weekselects = createfragment.REPEAT_BYDAY.split(",");
			for (int i = 0; i < weekselects.length; i++) {
				int index = getselectweek(weekselects[i]);
				if (index != -1) {
					weekselecteds[index] = true;
				}
			}
		}
		for (int i = 0; i < 7; i++) {
			weekdaybtns[i].setSelected(weekselecteds[i]);
		}
		weekinterval.setText(createfragment.REPEAT_INTERVAL);
		repeatcontentlayout.removeAllViews();
		repeatcontentlayout.addView(weekrepeatlayout);
	}

	/**
	 * Linear search over the seven codes: "WE" returns 2, while lowercase or unknown codes return
	 * -1.
	 */
	private int getselectweek(String daycode) {
		int week = -1;
		for (int i = 0; i < 7; i++) {
			if (daycode.equals(ruleweek[i])) {
				week = i;
				break;
			}
		}
		return week;
	}

	private void init_month_repeat_layout() {
		if (monthrepeatlayout == null) {
			monthrepeatlayout = (LinearLayout) inflater.inflate(
					R.layout.repeat_month_layout, null);
			monthinterval = (EditText) monthrepeatlayout
					.findViewById(R.id.monthinterval);
			monthinterval.addTextChangedListener(new repeatmonthtextwatch());
			month_same_day_btn = (RadioButton) monthrepeatlayout
					.findViewById(R.id.month_same_day_btn);
			month_same_week_btn = (RadioButton) monthrepeatlayout
					.findViewById(R.id.month_same_week_btn);
			month_same_day_btn.setOnClickListener(new MonthTypeClickListener());
			month_same_week_btn
					.setOnClickListener(new MonthTypeClickListener());
			// The radio pair is initialized only once: "same weekday" is checked only when the
			// saved rule is monthly with a BYDAY, otherwise "same day of month".
			if (createfragment.REPEAT_FREQ.equals("MONTHLY")) {
				if (createfragment.REPEAT_BYDAY.equals("")) {
					month_same_day_btn.setChecked(true);
					month_same_week_btn.setChecked(false);
				} else {
					month_same_day_btn.setChecked(false);
					month_same_week_btn.setChecked(true);
				}
			} else {
				month_same_day_btn.setChecked(true);
				month_same_week_btn.setChecked(false);
			}
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(begintime);
		// Example: a Tuesday on day 15 gives DAY_OF_WEEK_IN_MONTH 3 and DAY_OF_WEEK 3, so the
		// label is month_week_flags[2] plus weeks[(3 + 5) % 7] = weeks[1], the entry paired with
		// TU.
		month_same_week_btn.setText(month_week_flags[calendar
				.get(Calendar.DAY_OF_WEEK_IN_MONTH) - 1]
				+ weeks[(calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7]);
		monthinterval.setText(createfragment.REPEAT_INTERVAL);
		repeatcontentlayout.removeAllViews();
		repeatcontentlayout.addView(monthrepeatlayout);
	}

	/**
	 * Works like the daily layout: inflated once, interval reloaded on every call.
	 */
	private void init_year_repeat_layout() {
		if (yearrepeatlayout == null) {
			yearrepeatlayout = (LinearLayout) inflater.inflate(
					R.layout.repeat_year_layout, null);
			yearinterval = (EditText) yearrepeatlayout
					.findViewById(R.id.yearinterval);
			yearinterval.addTextChangedListener(new repeatyeartextwatch());
		}
		yearinterval.setText(createfragment.REPEAT_INTERVAL);
		repeatcontentlayout.removeAllViews();
		repeatcontentlayout.addView(yearrepeatlayout);
	}

	public void show(Calendar calendar) {
		repeatdialog.show();
		// Done reads begintime when it builds the monthly BYDAY, so the weekday rule follows the
		// calendar most recently passed here.
		begintime = calendar.getTimeInMillis();
		if (month_same_week_btn != null) {
			// The label is rebuilt from the passed calendar because begintime may have changed
			// since the month layout was first built; the label is only set up once that layout
			// exists.
			month_same_week_btn.setText(month_week_flags[calendar
					.get(Calendar.DAY_OF_WEEK_IN_MONTH) - 1]
					+ weeks[(calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7]);
		}
	}

	/**
	 * The mode spinner shows RepeatModeAdapter rows; weekly (position 1) stays selected until
	 * analysis_rrule applies the saved frequency.
	 */
	private void initspinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				R.layout.alarmcreatespinneritem, repeatstrings);
		adapter.setDropDownViewResource(R.layout.actionbarspinnercontent);
		RepeatModeAdapter modeadapter = new RepeatModeAdapter();
		repeatmondespinner.setAdapter(modeadapter);
		repeatmondespinner.setSelection(1);
		repeatmondespinner.setOnItemSelectedListener(new RepeatModeSelectListener());
	}

	/**
	 * Each call attaches a new adapter and listener, then selects i: 0 for no end, 1 for an until
	 * date, 2 for a count.
	 */
	private void initrepeattype(int i) {
		RepeatTypeAdapter typeadapter = new RepeatTypeAdapter();
		repeattypespinner.setAdapter(typeadapter);
		repeattypespinner.setSelection(i);
		repeattypespinner
				.setOnItemSelectedListener(new EventTypeSelectListener());
	}

	public void setDoneListener(EventRepeatDoneListener listener) {
		donelistener = listener;
	}

	/**
	 * Receives the assembled rule, e.g. FREQ=DAILY;INTERVAL=3, and a description built from
	 * localized string resources.
	 */
	public interface EventRepeatDoneListener {
		public void RepeatDone(String rrule, String rruletitle);
	}

	/**
	 * Swaps in the sub-layout for the chosen mode; each init method also reloads that mode's
	 * interval from the fragment.
	 */
	private class RepeatModeSelectListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (position) {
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
			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * The closed spinner shows entries of event_repeat_time_type_title while the drop-down shows
	 * event_repeat_time_type, so both arrays need at least three entries.
	 */
	private class RepeatTypeAdapter extends BaseAdapter {
		private String[] titles;
		private String[] contents;

		public RepeatTypeAdapter() {
			titles = mContext.getResources().getStringArray(
					R.array.event_repeat_time_type);
			contents = mContext.getResources().getStringArray(
					R.array.event_repeat_time_type_title);
		}

		@Override
		public int getCount() {
			// Three positions, matching the cases in EventTypeSelectListener and
			// DoneClickListener.
			return 3;
		}

		@Override
		public Object getItem(int position) {
			// Selections are read by position only, so no item object is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout repeatitemlayout = (LinearLayout) inflater.inflate(
					R.layout.repeat_item_layout, null);
			TextView itemtext = (TextView) repeatitemlayout
					.findViewById(R.id.repeatitem);
			itemtext.setText(contents[position]);
			return repeatitemlayout;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			LinearLayout dropdownlayout = (LinearLayout) inflater.inflate(
					R.layout.actionbarspinnercontent, null);
			TextView text = (TextView) dropdownlayout
					.findViewById(R.id.actionbarspinnercontent);
			text.setText(titles[position]);
			return dropdownlayout;
		}

	}

	/**
	 * Four rows from repeatstrings; positions 0 to 3 must stay in daily, weekly, monthly, yearly
	 * order for initrepeatmodelayout and Done.
	 */
	private class RepeatModeAdapter extends BaseAdapter {

		public RepeatModeAdapter() {
			super();
		}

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
			LinearLayout repeatitemlayout = (LinearLayout) inflater.inflate(
					R.layout.repeat_item_layout, null);
			TextView itemtext = (TextView) repeatitemlayout
					.findViewById(R.id.repeatitem);
			itemtext.setText((repeatstrings[position]));
			return repeatitemlayout;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			LinearLayout repeatdroplayout = (LinearLayout) inflater.inflate(
					R.layout.repeat_dropitem_layout, null);
			TextView text = (TextView) repeatdroplayout
					.findViewById(R.id.repeatdropitem);
			text.setText(repeatstrings[position]);
			return repeatdroplayout;
		}

	}

	private class WeekClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Toggles the button, then mirrors the new state into weekselecteds by matching the
			// clicked view by identity.
			v.setSelected(!v.isSelected());
			for (int i = 0; i < 7; i++) {
				if (weekdaybtns[i] == v) weekselecteds[i] = v.isSelected();
			}
		}

	}

	private class EventTypeSelectListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Shows only the controls the chosen end type needs and loads their saved values.
			switch (position) {
			case 0:
				repeatcounttimesedittext.setVisibility(View.GONE);
				repeatuntiltimebtn.setVisibility(View.GONE);
				repeatcounttimestitletext.setVisibility(View.GONE);
				break;
			case 1:
				repeatcounttimesedittext.setVisibility(View.GONE);
				repeatuntiltimebtn.setVisibility(View.VISIBLE);
				repeatcounttimestitletext.setVisibility(View.GONE);
				// format3339(true) gives date-only text; reselecting this position parses the
				// saved REPEAT_UNTIL again, replacing a date picked since the last Done.
				if (createfragment.REPEAT_UNTIL.equals("")) {
					repeatuntiltimebtn.setText(untiltime.format3339(true));
				} else {
					untiltime.parse(createfragment.REPEAT_UNTIL);
					repeatuntiltimebtn.setText(untiltime.format3339(true));
				}
				break;
			case 2:
				repeatcounttimesedittext.setVisibility(View.VISIBLE);
				repeatuntiltimebtn.setVisibility(View.GONE);
				repeatcounttimestitletext.setVisibility(View.VISIBLE);
				// With no saved count the field keeps whatever was typed before.
				if (!createfragment.REPEAT_COUNT.equals("")) {
					repeatcounttimesedittext
							.setText(createfragment.REPEAT_COUNT);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * Runs in three steps: validation that returns early and leaves the dialog open, writing the
	 * mode fields, then writing the end fields and assembling the rule. With no listener set
	 * nothing is validated or written and the dialog just closes.
	 */
	private class DoneClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (donelistener != null) {
				String rruletitle = "";
				int modeposition = repeatmondespinner.getSelectedItemPosition();
				switch (modeposition) {
				case 0:
					// Done is refused when the interval is empty, or when a count is chosen but
					// left empty.
					if (dayinterval.getText().toString().equals("")
							|| repeattypespinner.getSelectedItemPosition() == 2
							&& repeatcounttimesedittext.getText().toString()
									.equals("")) {
						return;
					}
					break;
				case 1:
					if (weekinterval.getText().toString().equals("")
							|| repeattypespinner.getSelectedItemPosition() == 2
							&& repeatcounttimesedittext.getText().toString()
									.equals("")) {
						return;
					}
					// Weekly also needs at least one day, checked from the buttons' selected
					// state.
					boolean isselect = false;
					for (int i = 0; i < 7; i++) {
						if (weekdaybtns[i].isSelected()) {
							isselect = true;
						}
					}
					if (!isselect) {
						return;
					}
					break;
				case 2:
					if (monthinterval.getText().toString().equals("")
							|| repeattypespinner.getSelectedItemPosition() == 2
							&& repeatcounttimesedittext.getText().toString()
									.equals("")) {
						return;
					}
					break;
				case 3:
					if (yearinterval.getText().toString().equals("")
							|| repeattypespinner.getSelectedItemPosition() == 2
							&& repeatcounttimesedittext.getText().toString()
									.equals("")) {
						return;
					}
					break;
				default:
					break;
				}

				switch (modeposition) {
				case 0:
					createfragment.REPEAT_FREQ = "DAILY";
					createfragment.REPEAT_INTERVAL = dayinterval.getText()
							.toString();
					createfragment.REPEAT_BYDAY = "";
					rruletitle = res.getString(R.string.rrule_repeatdaytitle1)
							+ createfragment.REPEAT_INTERVAL
							+ res.getString(R.string.rrule_repeatdaytitle2);
					break;
				case 1:
					createfragment.REPEAT_FREQ = "WEEKLY";
					createfragment.REPEAT_INTERVAL = weekinterval.getText()
							.toString();
					// BYDAY is rebuilt from scratch, comma-joined in Monday-first order: Monday
					// and Wednesday selected give "MO,WE" and a title ending in the matching weeks
					// entries.
					createfragment.REPEAT_BYDAY = "";
					String weekrules = "";
					for (int i = 0; i < 7; i++) {
						if (weekdaybtns[i].isSelected()) {
							if (createfragment.REPEAT_BYDAY.equals("")) {
								createfragment.REPEAT_BYDAY += ruleweek[i];
								weekrules += weeks[i];
							} else {
								createfragment.REPEAT_BYDAY += ("," + ruleweek[i]);
								weekrules += ("," + weeks[i]);
							}
						}
					}
					rruletitle = res.getString(R.string.rrule_repeatdaytitle1)
							+ createfragment.REPEAT_INTERVAL
							+ res.getString(R.string.rrule_repeatweekintervaltitle)
							+ " " + weekrules;
					break;
				case 2:
					createfragment.REPEAT_FREQ = "MONTHLY";
					createfragment.REPEAT_INTERVAL = monthinterval.getText()
							.toString();
					rruletitle = res.getString(R.string.rrule_repeatdaytitle1)
							+ createfragment.REPEAT_INTERVAL
							+ res.getString(R.string.rrule_repeatmonthintervaltitle);
					// "Same day" clears BYDAY so the rule repeats on the start's day of month;
					// otherwise BYDAY names the start's weekday occurrence.
					if (month_same_day_btn.isChecked()) {
						createfragment.REPEAT_BYDAY = "";
					} else {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(begintime);
						int weekday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
						int flag = calendar
								.get(Calendar.DAY_OF_WEEK_IN_MONTH);
						// the fifth occurrence is written as the last one of the month
						if(flag == 5){
							flag = -1;
						}
						// Example: the third Tuesday gives "3TU"; a fifth Friday becomes "-1FR".
						createfragment.REPEAT_BYDAY = flag + ruleweek[weekday];
						// The title indexes by the raw DAY_OF_WEEK_IN_MONTH, so a fifth occurrence
						// uses the fifth flag even though the rule reads -1.
						rruletitle += "("
								+ month_week_flags[calendar
										.get(Calendar.DAY_OF_WEEK_IN_MONTH) - 1]
								+ weeks[(calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7]
								+ ")";
					}
					break;
				case 3:
					createfragment.REPEAT_FREQ = "YEARLY";
					createfragment.REPEAT_INTERVAL = yearinterval.getText()
							.toString();
					rruletitle = res.getString(R.string.rrule_repeatdaytitle1)
							+ createfragment.REPEAT_INTERVAL
							+ res.getString(R.string.rrule_repeatyear_title);
					break;
				default:
					break;
				}

				int typeposition = repeattypespinner.getSelectedItemPosition();
				switch (typeposition) {
				case 0:
					createfragment.REPEAT_COUNT = "";
					createfragment.REPEAT_UNTIL = "";
					break;
				case 1:
					createfragment.REPEAT_COUNT = "";
					// Written in the compact RFC 2445 form, the same form Time.parse reads back
					// when the until type is selected again; the title reuses the button's
					// date-only text.
					createfragment.REPEAT_UNTIL = untiltime.format2445();
					rruletitle += " ;"
							+ res.getString(R.string.rrule_repeat_until_title)
							+ repeatuntiltimebtn.getText().toString();
					break;
				case 2:
					// Copied as typed; validation has already rejected an empty count, and the
					// watcher turns "0" into "1".
					createfragment.REPEAT_COUNT = repeatcounttimesedittext
							.getText().toString();
					createfragment.REPEAT_UNTIL = "";
					rruletitle += " ;"
							+ res.getString(R.string.rrule_repeat_count_times)
							+ createfragment.REPEAT_COUNT
							+ res.getString(R.string.rrule_repeatcounttimes);
					break;
				default:
					break;
				}
				// The parts are built in a fixed order: COUNT and UNTIL only when set, INTERVAL
				// left out when it is "1", WKST and BYDAY last when set.
				String rrule = "FREQ="
						+ createfragment.REPEAT_FREQ
						+ (createfragment.REPEAT_COUNT.equals("") ? ""
								: ";COUNT=" + createfragment.REPEAT_COUNT)
						+ (createfragment.REPEAT_UNTIL.equals("") ? ""
								: ";UNTIL=" + createfragment.REPEAT_UNTIL)
						+ (createfragment.REPEAT_INTERVAL.equals("1") ? ""
								: ";INTERVAL=" + createfragment.REPEAT_INTERVAL)
						+ (createfragment.REPEAT_WKST.equals("") ? ""
								: ";WKST=" + createfragment.REPEAT_WKST)
						+ (createfragment.REPEAT_BYDAY.equals("") ? ""
								: ";BYDAY=" + createfragment.REPEAT_BYDAY);
				// Example: weekly, interval "2", count "5", BYDAY "MO,WE" and no WKST give
				// FREQ=WEEKLY;COUNT=5;INTERVAL=2;BYDAY=MO,WE.
				donelistener.RepeatDone(rrule, rruletitle);
			}

			// Reached after RepeatDone or when no listener is set; the validation returns above
			// skip it.
			repeatdialog.dismiss();
		}

	}

	private class EventUntilClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			FragmentManager fm = createfragment.getChildFragmentManager();
			// pickertime is the untiltime object itself and is only read; with no saved until the
			// picker opens on today in UTC rather than on the default end date.
			Time pickertime = untiltime;
			if (createfragment.REPEAT_UNTIL.equals("")) {
				pickertime = new Time(untiltime.timezone);
				pickertime.setToNow();
			}
			CalendarDatePickerDialog calendarDatePickerDialog = CalendarDatePickerDialog
					.newInstance(EventRepeatFactory.this, pickertime.year,
							pickertime.month, pickertime.monthDay);
			calendarDatePickerDialog.show(fm, "fragment_date_picker_name");
		}

	}

	@Override
	public void onDateSet(CalendarDatePickerDialog dialog, int year,
			int monthOfYear, int dayOfMonth) {
		// Time.set(monthDay, month, year) sets a date with zero time; the fields come back in the
		// zero-based month form passed to newInstance. REPEAT_UNTIL is written only at Done.
		untiltime.set(dayOfMonth, monthOfYear, year);
		untiltime.normalize(true);
		repeatuntiltimebtn.setText(untiltime.format3339(true));
	}

	// sizes the weekday buttons once the row width is known
	private final ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

		@Override
		public boolean onPreDraw() {
			// Removed first so the sizing runs once, on the first pre-draw after the week layout
			// is attached.
			weeklayout1.getViewTreeObserver().removeOnPreDrawListener(this);
			// Example: a row 800 wide gives width 200, so each button is 150 with margins of 25 on
			// each side, filling exactly a quarter of the row.
			int width =  weeklayout1
					.getWidth() / 4;
			for (int i = 0; i < 8 ; i++) {
				LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) weekdaybtns[i]
						.getLayoutParams();
				layoutparams.height = width * 3 / 4;
				layoutparams.width = width * 3 / 4;
				layoutparams.leftMargin = width / 8;
				layoutparams.rightMargin = width / 8;
				weekdaybtns[i].setLayoutParams(layoutparams);
			}
			// Returning true lets the pending draw go ahead with the new sizes.
			return true;
		}
	};

	private class repeatcounttextwatch implements TextWatcher {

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
			// Only the exact text "0" is replaced; the setText call runs this watcher again with
			// "1", which is left alone. Empty text passes here and is rejected by Done.
			if (s.toString().equals("0")) {
				repeatcounttimesedittext.setText("1");
			}
		}

	}

	private class repeatdaytextwatch implements TextWatcher {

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
			// Same rule as the count field: a day interval of exactly "0" becomes "1".
			if (s.toString().equals("0")) {
				dayinterval.setText("1");
			}
		}

	}

	private class repeatweektextwatch implements TextWatcher {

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
			// A week interval of exactly "0" becomes "1".
			if (s.toString().equals("0")) {
				weekinterval.setText("1");
			}
		}

	}

	private class repeatyeartextwatch implements TextWatcher {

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
			// A year interval of exactly "0" becomes "1".
			if (s.toString().equals("0")) {
				yearinterval.setText("1");
			}
		}

	}

	private class repeatmonthtextwatch implements TextWatcher {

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
			// A month interval of exactly "0" becomes "1".
			if (s.toString().equals("0")) {
				monthinterval.setText("1");
			}
		}

	}

	private class MonthTypeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Keeps the pair exclusive: the other button is set to the opposite of the clicked
			// one's state.
			if (v.getId() == R.id.month_same_day_btn) {
				month_same_week_btn.setChecked(!month_same_day_btn.isChecked());
			} else {
				month_same_day_btn.setChecked(!month_same_week_btn.isChecked());
			}
		}

	}
}
