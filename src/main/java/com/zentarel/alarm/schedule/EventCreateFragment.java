/*
 * Builds a scrollable form that creates a calendar event, or edits an existing one, and writes it
 * to the Android calendar provider when the accept menu item is chosen. Before onCreateView runs,
 * callers set the mode, edit id, color, quick-create start and padding through setaction, settime
 * and setpadding. onCreateView reads any existing event, inflates and wires the form, then starts
 * worker threads for calendar accounts, time presets and contacts. Those threads post to the UI
 * thread only while isinactivity is true and an activity is attached. Pickers and the preset
 * spinner share eventbegincalendar and eventendcalendar and keep the end after the start, and
 * setevent turns the form into event, attendee and reminder rows.
 */
package com.zentarel.alarm.schedule;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.radialtimepicker.RadialPickerLayout;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zentarel.alarm.R;
import com.zentarel.alarm.fragment.FragmentData;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.map.ChoiceMapFragmentActivity;
import com.zentarel.alarm.view.MyTimeView;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the date listener for the start-date picker, and implements the radial time
 * callback that updates the start. The end date uses its own listener class, which rejects dates
 * that are not after the start.
 */
@SuppressLint("SimpleDateFormat")
public class EventCreateFragment extends Fragment implements RadialTimePickerDialog.OnTimeSetListener, CalendarDatePickerDialog.OnDateSetListener{
    /**
     * Index into eventcolors, actionbaricons and colorindex, from 0 to 7. 7 is both the default
     * and the value the reset button restores, while the color swatches set 0 to 6.
     */
    private int colorflag = 7;
    /**
     * Event title. It is loaded from TITLE when editing and read again from the edit box in
     * onOptionsItemSelected just before setevent runs.
     */
    private String eventcontent = "";
    /**
     * Recurrence rule in the provider's RRULE text form; empty means the event does not repeat.
     * analyrrule splits it into the REPEAT_ fields, and it is rewritten by the repeat button, the
     * repeat dialog and initrepeatspinner.
     */
    public String rrule = "";
    /**
     * Contact picker dialog. showchoicepeopledialog builds it on first use and then reuses it.
     */
    private Dialog peopledialog;

    /**
     * The four manual-entry boxes of the contact dialog are assigned in ContactPagerAdapter's
     * constructor, so they stay null until the dialog is first built.
     */
    private EditText selfphonenametext;
    private EditText selfphonenumtext;
    private EditText selfemailnametext;
    private EditText selfemailaddresstext;

    /**
     * Phone contacts listed on the dialog's first page. ContactAdapter's loader thread replaces
     * the whole list on the UI thread once reading finishes.
     */
    private List<HashMap<String,String>> peopleshowlist;
    /**
     * Attendees chosen for the event. Each map has peopleName, phoneNum, phoneEmail and
     * contacttype keys, and setevent writes one attendee row per entry. Entry i matches the row
     * tagged i in peoplelayoutlist.
     */
    private List<HashMap<String,String>> peoplechoicelist;
    /**
     * Email addresses listed on the dialog's second page, one map per address, with contacttype
     * "0".
     */
    private List<HashMap<String,String>> emailshowlist;

    /**
     * Autocomplete box in the attendee section. It is looked up only when that section opens, and
     * set_completeadapter gives it its adapter later.
     */
    private AutoCompleteTextView auto_text;
    private ContactAdapter msncontactadapter;
    private EmailAdapter emailadapter;
    /**
     * Dialog page currently shown: 0 is phone and anything else is email. The page change listener
     * keeps it current, and the create and OK buttons use it to decide which page they act on.
     */
    private int contactpageid = 0;
    private int peopleflag = 0;
    /**
     * Number of attendee rows now on screen. It is both the tag given to the next row and part of
     * that row's insert position, and removing a row lowers it again.
     */
    private int peoplenum = 0;
    /**
     * Selected row in the phone list. It is reset to 0 when ContactAdapter is created, and the OK
     * button uses it after checking it against the list size.
     */
    private int msncontactid = 0;
    /**
     * Selected row in the email list; addeventemailfromlist adds nothing when it is out of range.
     */
    private int emailid = 0;
    private LinearLayout selfphonelayout;
    private LinearLayout selfemaillayout;

    private LinearLayout eventcontrollayout;
    /**
     * 24-hour hour and minute format used on every time button.
     */
    private SimpleDateFormat dfhm = new SimpleDateFormat("HH:mm");
    private FrameLayout choicemaplayout;
    private SupportMapFragment choicemapfragment;
    private GoogleMap choicemap;
    /**
     * Second address and point, filled by map taps when timeeventradiobtn is unchecked. The
     * coordinates stay -1 until such a tap.
     */
    private String locationtypecontent = "";
    private double locationtypex = -1;
    private double locationtypey = -1;
    private LinearLayout locationtitlelayout;
    private TextView locationtext;
    private EditText locationedittext;
    private ImageButton gotomapbtn;
    private ProgressBar mapsearchbar;
    private TextView mapsearchtextview;
    private RadioButton timeeventradiobtn;
    /**
     * Chosen address text with its latitude (locationx) and longitude (locationy). setevent writes
     * the text as EVENT_LOCATION; the coordinates only position the map preview.
     */
    private String locationcontent = "";
    private double locationx = -1;
    private double locationy = -1;
    /**
     * Position in the four account arrays, not a provider calendar id. It is -1 until accounttask
     * picks a calendar, and the account spinner changes it afterwards.
     */
    private int calendarid = -1;
    /**
     * Parallel arrays built by accounttask, with one slot per listed calendar. setevent reads the
     * slot at calendarid for CALENDAR_ID, ORGANIZER and the color choice.
     */
    private String[] accountnames;
    private int[] calendarids;
    private int[] accountcolors;
    private String[] accounttypes;
    /**
     * Color index values sent as EVENT_COLOR_KEY, matched by position to colorflag 0 to 7.
     */
    private String[] colorindex = {"2","10","7","5","11","6","1","8"};
    /**
     * accounttask lists a calendar with this display name even when its preference is off. When no
     * calendar was picked, it falls back to the account whose name equals this value.
     */
    private String CALENDAR_DISPLAY_NAME = "Alarmone";
    private MainActivity mainactivity;
    private LinearLayout eventcontentlayout;
    private CheckBox alldaycheckbox;
    private Button begintimebtn;
    private Button begindatebtn;
    private Button enddatebtn;
    private Button endtimebtn;
    /**
     * 0 creates a new event. 1 makes onCreateView load event editid, and setevent updates rather
     * than inserts for any non-zero value.
     */
    private int action = 0;
    private Spinner accountspinner;
    private Spinner timetypespinner;
    /**
     * Provider _ID of the event being edited; it is used in every query and in the update URI.
     */
    private int editid;
    /**
     * Week-start preference read in onResume: 0 makes a new weekly rule use WKST=MO, and any other
     * value uses SU.
     */
    private int firstweek;
    /**
     * CALENDAR_ID of the edited event, used by accounttask to preselect the matching calendar.
     */
    private int editcalendarid;
    private LinearLayout personlayout;
    private TextView persontitletext;
    private LinearLayout locationcontentlayout;
    /**
     * Stays null until the location section is inflated, so it doubles as the inflated-once flag,
     * because a ViewStub can inflate only once.
     */
    private ViewStub locationviewstub;
    private ImageButton event_delete_repeat_btn;
    /**
     * Lets the first selection of the custom preset in edit mode keep the loaded times; later
     * selections reset them.
     */
    private boolean edittimeset = false;
    /**
     * ALL_DAY of the edited event. It sets the checkbox and hides the time buttons when the view
     * is built.
     */
    private boolean editallday = false;
    private LinearLayout eventrepeatlayout;
    private Button repeatcontentbtn;
    /**
     * Repeat editor, created on the first tap of the repeat text with the rule and start time at
     * that moment, then reused.
     */
    private EventRepeatFactory repeatfactory;
    private TextView remindtitletext;
    private ImageButton event_reminder_btn;
    private ImageButton event_repeat_btn;
    private ImageButton event_person_btn;
    private ImageButton event_place_btn;

    /**
     * 0 makes onCreateView show the home-as-up arrow; other values hide it.
     */
    public void setstartaction(int flag){
        startflag = flag;
    }

    /**
     * Call before onCreateView: newaction selects create or edit, id is the event _ID to edit, and
     * color is the starting colorflag. In edit mode, the stored event color replaces that color.
     */
    public void setaction(int newaction, int id, int color, int repeatflag){
        action = newaction;
        editid = id;
        colorflag = color;
    }

    private long quicktime;
    private boolean isquickcreate = false;
    private long duringtime;
    /**
     * Switches to quick create at the given start time in milliseconds. onCreateView, timetypetask
     * and the preset listener then start from quicktime, and the custom preset is preselected.
     */
    public void settime(long time){
        isquickcreate = true;
        quicktime = time;
    }

    /**
     * Set by setpadding. The top value pads the scroll view and both maps, and both values shrink
     * the content's minimum height.
     */
    private int paddingtop;
    private int paddingbottom;
    private LayoutInflater inflater;
    /**
     * Start and end of the event, shared by pickers, presets, repeat text and setevent. They are
     * also written from initrepeatspinner's worker thread, and whichever of onCreateView, the
     * preset listener or that thread runs first creates them.
     */
    private Calendar eventbegincalendar;
    private Calendar eventendcalendar;
    private LinearLayout eventtimesetlayout;
    private Context context;
    /**
     * Localized weekday names with Monday at index 0, the same order as ruleweek.
     */
    private String[] weeks;
    /**
     * Preset labels. timetypetask appends times to the first seven and then nulls the array, so
     * onCreateView reloads it each time.
     */
    private String[] eventtimetypestrings;
    /**
     * The ten labels shown by the preset spinner, built by timetypetask.
     */
    private Spannable[] eventtimewordtoSpan;
    private ScrollView mainscrollview;

    /**
     * Besides resetting the child manager, it marks the fragment detached so worker threads stop
     * posting to the UI.
     */
    public void onDetach() {
        super.onDetach();
        // Reset the child fragment manager so a re-attached fragment gets a fresh one
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        isinactivity = false;
    }



    private ActionBar actionbar;
    /**
     * ARGB values indexed by colorflag. setevent writes them as EVENT_COLOR when color keys are
     * not used, and getcolorflag compares a loaded event color against them.
     */
    private int[] eventcolors;
    /**
     * Menu icons indexed by colorflag; onPrepareOptionsMenu shows the current one on the color
     * item.
     */
    private int[] actionbaricons;
    /**
     * Reminder rows in screen order. setevent reads each row's spinner, and its size shifts where
     * attendee rows are inserted.
     */
    private List<LinearLayout> remindlayoutlist;


    /**
     * Adds the color and accept items, which onOptionsItemSelected and onPrepareOptionsMenu
     * handle.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.eventaccept, menu);
    }

    /**
     * Adds nothing to the superclass state, so form contents are not kept in the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // Index of a known event color, otherwise one derived from the raw color value
    private int getcolorflag(int color){
        for(int i = 0; i < 8; i++){
            if(eventcolors[i] == color){
                return i;
            }
        }
        // For a color not in the table, such as -100, -100 % 7 is -2 and abs gives 2. Colors that
        // are not in the table always land in 0 to 6.
        return Math.abs(color % 7);
    }


    /**
     * Order matters here. String resources load first for the worker tasks, then the edited row or
     * quick-create times, then the layout. Reminders are added before initperson, because attendee
     * rows are inserted at indexes counted past the reminder rows and need remindlayoutlist to
     * exist.
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the loaders start below, so their UI posts are not skipped.
        isinactivity = true;
        eventcolors = new int[]{
                -8722497,
                -11421879,
                -12134693,
                -272549,
                -2350809,
                -18312,
                -5980676,
                -1973791,
        };

        actionbaricons = new int[]{
                R.drawable.actionbar_ic_color_green,
                R.drawable.actionbar_ic_color_green2,
                R.drawable.actionbar_ic_color_blue,
                R.drawable.actionbar_ic_color_gold,
                R.drawable.actionbar_ic_color_red,
                R.drawable.actionbar_ic_color_orange,
                R.drawable.actionbar_ic_color_purple,
                R.drawable.actionbar_ic_color,
        };

        // Read on the main thread because timetypetask uses them from a worker thread. The labels
        // are reloaded because that task appends to them and then discards the array.
        weeks = getResources().getStringArray(R.array.weekselect);
        eventtimetypestrings = getResources().getStringArray(R.array.eventtimetypestring);
        tomorrowtime1 = getString(R.string.tomorrowtime1);
        tomorrowtime2 = getString(R.string.tomorrowtime2);
        todaystring = getString(R.string.today);
        tomorrowstring = getString(R.string.tomorrow);

        // Edit mode: reads one event row and turns its stored times into the local begin and end
        // the pickers show.
        if(action == 1){
            // Column indexes: 0 DTSTART, 1 DTEND, 2 CALENDAR_ID, 3 TITLE, 4 ALL_DAY, 5 CALENDAR_ID
            // again, 6 EVENT_LOCATION, 7 RRULE, 8 DURATION, 9 color, 10 EVENT_TIMEZONE. The color
            // column is DISPLAY_COLOR from API 16 and CALENDAR_COLOR before that.
            Cursor ecursor = getActivity().getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{
                            CalendarContract.Events.DTSTART,
                            CalendarContract.Events.DTEND,
                            CalendarContract.Events.CALENDAR_ID,
                            CalendarContract.Events.TITLE,
                            CalendarContract.Events.ALL_DAY,
                            CalendarContract.Events.CALENDAR_ID,
                            CalendarContract.Events.EVENT_LOCATION,
                            CalendarContract.Events.RRULE,
                            CalendarContract.Events.DURATION,
                            Build.VERSION.SDK_INT >= 16 ? CalendarContract.Events.DISPLAY_COLOR : CalendarContract.Events.CALENDAR_COLOR,
                            CalendarContract.Events.EVENT_TIMEZONE
                    }, CalendarContract.Events._ID+" = ?",new String[]{editid+""},null
            );
            // If no row matches editid, the isAfterLast check skips loading, and the fields keep
            // their defaults.
            ecursor.moveToFirst();
            if(!ecursor.isAfterLast()){
                if(!ecursor.isNull(7)){
                    rrule = ecursor.getString(7);
                }
                // With an empty rrule, the single empty token matches no key, so the REPEAT_
                // defaults stay.
                analyrrule();
                editallday = ecursor.getInt(4) == 1;
                eventbegincalendar = Calendar.getInstance();
                eventendcalendar = Calendar.getInstance();
                // Without a repeat rule the event carries its own DTSTART and DTEND.
                if(rrule.equals("")){
                    if(editallday){
                        // All-day times are stored at UTC midnight, so the date is read in UTC and
                        // then set as local midnight. For an event on day D, DTSTART is D 00:00
                        // UTC and becomes a local begin of D 00:00.
                        Calendar tempcalendar = Calendar.getInstance();
                        tempcalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                        tempcalendar.setTimeInMillis(ecursor.getLong(0));
                        eventbegincalendar.set(tempcalendar.get(Calendar.YEAR), tempcalendar.get(Calendar.MONTH), tempcalendar.get(Calendar.DATE), 0, 0, 0);
                        eventbegincalendar.set(Calendar.MILLISECOND, 0);
                        tempcalendar.setTimeInMillis(ecursor.getLong(1));
                        // DTEND is the following UTC midnight, so the end goes back one day and
                        // sits at 01:00, one hour after the start on a single-day event. Day 1
                        // minus one rolls back into the previous month through lenient Calendar
                        // fields.
                        eventendcalendar.set(tempcalendar.get(Calendar.YEAR), tempcalendar.get(Calendar.MONTH), tempcalendar.get(Calendar.DATE)-1, 1, 0, 0);
                        eventendcalendar.set(Calendar.MILLISECOND, 0);
                    }else{
                        eventbegincalendar.setTimeInMillis(ecursor.getLong(0));
                        eventendcalendar.setTimeInMillis(ecursor.getLong(1));
                    }
                }else{
                    // Recurring events keep DTEND empty, so the end is rebuilt from DURATION, the
                    // form setevent writes for repeats.
                    String during = "";
                    if(editallday){
                        if(!ecursor.isNull(8)){
                            during = ecursor.getString(8);
                        }else{
                            // A missing duration counts as one day.
                            during = "P1D";
                        }
                        // The substring drops the leading P and the trailing unit letter, so "P3D"
                        // gives 3. The end becomes begin plus two days plus one hour, which is
                        // 01:00 on the last day, as in the single-day case.
                        int duringday = Integer.parseInt(during.substring(1, during.length()-1));
                        Calendar tempcalendar = Calendar.getInstance();
                        tempcalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                        tempcalendar.setTimeInMillis(ecursor.getLong(0));
                        eventbegincalendar.set(tempcalendar.get(Calendar.YEAR), tempcalendar.get(Calendar.MONTH), tempcalendar.get(Calendar.DATE), 0, 0, 0);
                        eventbegincalendar.set(Calendar.MILLISECOND, 0);
                        eventendcalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis() + (duringday-1)*DateUtils.DAY_IN_MILLIS + DateUtils.HOUR_IN_MILLIS);
                    }else{
                        // Timed repeats default to one hour, written as seconds.
                        if(!ecursor.isNull(8)){
                            during = ecursor.getString(8);
                        }else{
                            during = "P3600S";
                        }
                        // The number is in seconds despite the local name: "P5400S" gives 5400 and
                        // an end 5,400,000 ms after the start. The parse expects exactly the
                        // P<number><letter> shape.
                        int duringminute = Integer.parseInt(during.substring(1, during.length()-1));
                        eventbegincalendar.setTimeInMillis(ecursor.getLong(0));
                        eventendcalendar.setTimeInMillis(ecursor.getLong(0)+(duringminute)*1000L);
                    }
                }


                // A row with a null TITLE is read as an empty title.
                eventcontent = ecursor.isNull(3) ? "" : ecursor.getString(3);
                // editcalendarid lets accounttask select this calendar in the spinner.
                editcalendarid = ecursor.getInt(2);
                // The stored color replaces the color given to setaction.
                colorflag = getcolorflag(ecursor.getInt(9));
                // A null location column makes the toString call throw, and the catch leaves
                // locationcontent unchanged.
                try{
                    locationcontent = ecursor.getString(6).toString();
                }catch(Exception e){
                }
            }
            ecursor.close();
        }
        // Quick create sets its start after any edit load, so quicktime wins when both are set.
        if(isquickcreate){
            eventbegincalendar = Calendar.getInstance();
            eventbegincalendar.setTimeInMillis(quicktime);
            eventendcalendar = Calendar.getInstance();
            eventendcalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+duringtime*1000);
        }

        // The host must be MainActivity; the cast throws for any other activity.
        mainactivity = ((MainActivity)getActivity());
        this.inflater = inflater;


        // Inflated without a parent; the returned scroll view is the fragment's root.
        mainscrollview = (ScrollView)inflater.inflate(R.layout.eventcreatelayout, null);
        eventcontentlayout = (LinearLayout) mainscrollview.findViewById(R.id.eventcontentlayout);
        eventcontrollayout = (LinearLayout) mainscrollview.findViewById(R.id.eventcreatecontrollayout);
        context = getActivity();
        actionbar = getActivity().getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        // Top padding comes from setpadding, bottom padding from the shared FragmentData value.
        mainscrollview.setPadding(0, paddingtop, 0,FragmentData.paddingbottom);
        accountspinner = (Spinner) mainscrollview.findViewById(R.id.accountspinner);
        timetypespinner = (Spinner) mainscrollview.findViewById(R.id.eventtimetype);

        // One listener handles the four date and time buttons, dispatching on view id.
        OnClickListener eventbtnclicklistener = new EventBtnOnClickListener();

        // These four buttons open optional sections: reminder, repeat, attendees and place.
        event_reminder_btn = (ImageButton) mainscrollview.findViewById(R.id.event_create_reminder_btn);
        event_repeat_btn = (ImageButton)mainscrollview.findViewById(R.id.event_create_repeat_btn);
        event_person_btn = (ImageButton)mainscrollview.findViewById(R.id.event_create_person_btn);
        event_place_btn = (ImageButton)mainscrollview.findViewById(R.id.event_create_place_btn);
        EventControlClickListener controlclicklistener = new EventControlClickListener();
        event_reminder_btn.setOnClickListener(controlclicklistener);
        event_repeat_btn.setOnClickListener(controlclicklistener);
        event_person_btn.setOnClickListener(controlclicklistener);
        event_place_btn.setOnClickListener(controlclicklistener);



        // The time block stays hidden until edit mode, quick create or the custom preset shows it.
        eventtimesetlayout = (LinearLayout) mainscrollview.findViewById(R.id.eventsettimelayout);
        remindtitletext = (TextView)mainscrollview.findViewById(R.id.eventremindtitle);

        alldaycheckbox  = (CheckBox) mainscrollview.findViewById(R.id.alldaycheckbox);

        begindatebtn   = (Button) mainscrollview.findViewById(R.id.eventbegindatebtn);
        begintimebtn   = (Button) mainscrollview.findViewById(R.id.eventbegintimebtn);
        enddatebtn     = (Button) mainscrollview.findViewById(R.id.eventenddatebtn);
        endtimebtn     = (Button) mainscrollview.findViewById(R.id.eventendtimebtn);
        // The checkbox state is set before its listener is attached, so the time buttons are
        // hidden here by hand rather than by the listener.
        alldaycheckbox.setChecked(editallday);
        if(editallday){
            begintimebtn.setVisibility(View.GONE);
            endtimebtn.setVisibility(View.GONE);
        }

        persontitletext = (TextView) mainscrollview.findViewById(R.id.eventpeopletitle);

        eventcontentedit = (EditText) mainscrollview.findViewById(R.id.eventcontentedit);

        eventcontentedit.setText(eventcontent);
        beginlayout = (LinearLayout) mainscrollview.findViewById(R.id.beginlayout);
        endlayout = (LinearLayout) mainscrollview.findViewById(R.id.endlayout);
        // Lets the begin and end rows animate when the time buttons appear or disappear.
        beginlayout.setLayoutTransition(new LayoutTransition());
        endlayout.setLayoutTransition(new LayoutTransition());

        alldaycheckbox.setOnCheckedChangeListener(new AllDayCheckListener());
        begindatebtn.setOnClickListener(eventbtnclicklistener);
        begintimebtn.setOnClickListener(eventbtnclicklistener);
        enddatebtn.setOnClickListener(eventbtnclicklistener);
        endtimebtn.setOnClickListener(eventbtnclicklistener);

        personlayout = (LinearLayout) mainscrollview.findViewById(R.id.personlayout);

        // Zero start delays make added or removed rows animate at once instead of waiting for the
        // default delay.
        LayoutTransition layouttransition = new LayoutTransition();
        layouttransition.setStartDelay(LayoutTransition.APPEARING, 0);
        layouttransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        layouttransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        layouttransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        eventcontentlayout.setLayoutTransition(layouttransition);

        // Same zero-delay transition for the row of section buttons that hide and reappear.
        LayoutTransition lcontroltransition = new LayoutTransition();
        lcontroltransition.setStartDelay(LayoutTransition.APPEARING, 0);
        lcontroltransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        lcontroltransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        lcontroltransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        eventcontrollayout.setLayoutTransition(lcontroltransition);


        // Both run on worker threads and may finish after onCreateView returns; their results land
        // through runOnUiThread.
        initaccount();
        initeventtimetypespinner();

        // Editing rebuilds the stored reminders, while a new event starts with one default
        // reminder row.
        if(action == 1){
            editinitremind();
        }else{
            addeventremind();
        }


        // The location section opens only when there is address text, and the place button hides
        // because that section is already showing.
        if(locationcontent != null && !locationcontent.equals("")){
            event_place_btn.setVisibility(View.GONE);
            initlocation();
        }



        // A loaded rule shows the repeat section with its summary, and the add-repeat button hides
        // so the section is not opened twice.
        if(!rrule.equals("")){
            eventrepeatlayout = (LinearLayout) mainscrollview.findViewById(R.id.eventrepeatlayout);
            repeatcontentbtn = (Button) mainscrollview.findViewById(R.id.eventrepeatemode);
            repeatcontentbtn.setOnClickListener(new EventControlClickListener());
            event_delete_repeat_btn = (ImageButton) mainscrollview.findViewById(R.id.eventdeleterepeatbtn);
            event_delete_repeat_btn.setOnClickListener(new EventControlClickListener());
            eventrepeatlayout.setVisibility(View.VISIBLE);
            repeatcontentbtn.setText(getrruletitle());
            event_repeat_btn.setVisibility(View.GONE);
        }

        // Edit mode loads attendees and shows the explicit date and time buttons.
        if(action == 1){
            initperson();
            eventtimesetlayout.setVisibility(View.VISIBLE);
        }

        // Quick create also shows the explicit date and time buttons.
        if(isquickcreate){
            eventtimesetlayout.setVisibility(View.VISIBLE);
        }







        // Screen size goes into static fields that the dialog and picker sizes depend on.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenwidth = dm.widthPixels;
        screenheight = dm.heightPixels;

        // The content fills at least the visible screen between the two paddings.
        eventcontentlayout.setMinimumHeight(screenheight - paddingtop - paddingbottom);

        setHasOptionsMenu(true);


        MainActivity mainactivity = ((MainActivity)getActivity());
        // Any exception from action bar setup is swallowed so the view is still returned.
        try{
            actionbar.setNavigationMode(4);
            mainactivity.getActionBar().setDisplayHomeAsUpEnabled(startflag == 0 ? true :false);
            actionbar.setDisplayShowTitleEnabled(true);
            mainactivity.setdrawertag(4);
            actionbar.setIcon(R.drawable.drawer_ic_event);
            actionbar.setTitle(R.string.schedulenoticetitle);
            if(android.os.Build.VERSION.SDK_INT>=18){
                actionbar.setHomeAsUpIndicator(R.drawable.actionbar_back);
            }
        }catch(Exception e){

        }
        Message message = new Message();
        message.what = 4;
        // Runs after every section is added, so only rows already visible slide in.
        startanim();
        return  mainscrollview;
    }





    /**
     * Splits the rule on ';' into KEY=VALUE pairs and keeps only the six known keys.
     * "FREQ=WEEKLY;WKST=MO;BYDAY=MO,WE" gives REPEAT_FREQ WEEKLY, REPEAT_WKST MO and REPEAT_BYDAY
     * "MO,WE". Fields are not cleared first, so keys missing from the rule keep their earlier
     * values.
     */
    private void analyrrule(){
        String[] rrules = rrule.split(";");
        int rrulesnum = rrules.length;
        for(int i = 0; i < rrulesnum; i++){
            String[] rulevalues = rrules[i].split("=");
            if(rulevalues[0].equals("FREQ")){
                REPEAT_FREQ = rulevalues[1];
            }else if(rulevalues[0].equals("COUNT")){
                REPEAT_COUNT = rulevalues[1];
            }else if(rulevalues[0].equals("UNTIL")){
                REPEAT_UNTIL = rulevalues[1];
            }else if(rulevalues[0].equals("INTERVAL")){
                REPEAT_INTERVAL = rulevalues[1];
            }else if(rulevalues[0].equals("WKST")){
                REPEAT_WKST = rulevalues[1];
            }else if(rulevalues[0].equals("BYDAY")){
                REPEAT_BYDAY = rulevalues[1];
            }
        }
    }


    /**
     * Parts of rrule used to build the summary text and the default weekly rule.
     */
    public String REPEAT_FREQ = "";
    public String REPEAT_COUNT = "";
    public String REPEAT_UNTIL = "";
    /**
     * INTERVAL defaults to 1 because a rule may leave it out.
     */
    public String REPEAT_INTERVAL = "1";
    public String REPEAT_WKST = "";
    public String REPEAT_BYDAY = "";
    /**
     * RRULE weekday codes with Monday at 0, matching the weeks array.
     */
    String[] ruleweek = {"MO","TU","WE","TH","FR","SA","SU"};

    /**
     * Builds the text for the repeat button: a prefix, the interval and a unit label, then days or
     * week position, then the end limit. With FREQ=DAILY and INTERVAL=2 the result is the first
     * daily label, "2", and the second daily label.
     */
    private String getrruletitle(){
        String rruletitle = "";
        if(REPEAT_FREQ.equals("DAILY")){
            rruletitle = getString(R.string.rrule_repeatdaytitle1) + REPEAT_INTERVAL + getString(R.string.rrule_repeatdaytitle2);
        }else if(REPEAT_FREQ.equals("WEEKLY")){
            rruletitle = getString(R.string.rrule_repeatdaytitle1) + REPEAT_INTERVAL + getString(R.string.rrule_repeatweekintervaltitle) + " " + getweekrule();
        }else if(REPEAT_FREQ.equals("MONTHLY")){
            String[] month_week_flags = getResources().getStringArray(R.array.repeatnoth_week_flags);
            rruletitle = getString(R.string.rrule_repeatdaytitle1) + REPEAT_INTERVAL + getString(R.string.rrule_repeatmonthintervaltitle);
            if(!REPEAT_BYDAY.equals("")){
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and (d + 5) % 7 maps Monday
                // (2) to 0 and Sunday (1) to 6, the weeks order. DAY_OF_WEEK_IN_MONTH minus one
                // picks the ordinal, so the third Wednesday uses flags[2] and weeks[2].
                rruletitle += "(" + month_week_flags[eventbegincalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH)-1] + weeks[(eventbegincalendar.get(Calendar.DAY_OF_WEEK)+5)%7] + ")";
            }
        }else if(REPEAT_FREQ.equals("YEARLY")){
            rruletitle = getString(R.string.rrule_repeatdaytitle1) + REPEAT_INTERVAL + getString(R.string.rrule_repeatyear_title);
        }
        // UNTIL is parsed as UTC and shown as a date only, through format3339(true).
        if(!REPEAT_UNTIL.equals("")){
            Time time = new Time();
            time.timezone = "UTC";
            time.parse(REPEAT_UNTIL);
            rruletitle += (" ;"+getString(R.string.rrule_repeat_until_title) + time.format3339(true));
        }
        // A count of 1 is left out of the summary.
        if(!REPEAT_COUNT.equals("") && !REPEAT_COUNT.equals("1")){
            rruletitle += (" ;"+getString(R.string.rrule_repeat_count_times) + REPEAT_COUNT + getString(R.string.rrule_repeatcounttimes));
        }
        return rruletitle;
    }


    /**
     * Turns a BYDAY list into comma-separated weekday names, so "MO,WE" becomes weeks[0] + "," +
     * weeks[2].
     */
    private String getweekrule(){
        String weekrule = "";
        String[] weekbodys = REPEAT_BYDAY.split(",");
        for(int i = 0; i < weekbodys.length; i++){
            if(weekrule.equals("")){
                weekrule = weeks[getweekid(weekbodys[i])];
            }else{
                weekrule += "," + weeks[getweekid(weekbodys[i])];
            }
        }
        return weekrule;
    }

    /**
     * Linear search over ruleweek. Any code not in the list, including a prefixed monthly value
     * such as "2TU", returns 0 (Monday).
     */
    private int getweekid(String week){
        int id = 0;
        for(int i = 0; i < 7; i++){
            if(week.equals(ruleweek[i])){
                id = i;
                break;
            }
        }
        return id;
    }

    /**
     * Edit mode only. Every non-organizer attendee becomes a row, split into phone or email rows
     * by attendee type, and finding any opens the attendee section and starts the autocomplete
     * loader.
     */
    private void initperson(){
        String[] attendeevalues = new String[]{
                CalendarContract.Attendees.EVENT_ID,
                CalendarContract.Attendees.ATTENDEE_NAME,
                CalendarContract.Attendees.ATTENDEE_EMAIL,
                CalendarContract.Attendees.ATTENDEE_TYPE,
        };

        // The selection text is built from the numeric editid and provider constants.
        Cursor attendeescursor = mainactivity.getContentResolver().query(CalendarContract.Attendees.CONTENT_URI, attendeevalues, 
                CalendarContract.Attendees.EVENT_ID + " = " + editid + " AND " + CalendarContract.Attendees.ATTENDEE_RELATIONSHIP + "!=" + CalendarContract.Attendees.RELATIONSHIP_ORGANIZER, null, null);
        if(attendeescursor != null){
            attendeescursor.moveToFirst();
            if(!attendeescursor.isAfterLast()){
                personlayout.setVisibility(View.VISIBLE);
                persontitletext.setVisibility(View.VISIBLE);
                ImageButton addpersonbtn = (ImageButton) mainscrollview.findViewById(R.id.eventaddpersonbtn);
                addpersonbtn.setOnClickListener(new EventControlClickListener());
                auto_text = (AutoCompleteTextView) mainscrollview.findViewById(R.id.contacts_auto_text);
                // Message 5 makes the handler call set_completeadapter, which loads contacts for
                // the autocomplete box on a worker thread.
                eventhandler.sendEmptyMessage(5);

                while(!attendeescursor.isAfterLast()){
                    String name = attendeescursor.getString(1);
                    String num = attendeescursor.getString(2);
                    // ATTENDEE_TYPE is read as text and parsed, so a null type throws.
                    int type = Integer.parseInt(attendeescursor.getString(3).toString());
                    // Rows with neither a name nor an email are skipped; moveToNext must run
                    // before continue, or the loop would repeat forever.
                    if((name == null || name.equals("")) && (num == null || num.equals(""))){
                        attendeescursor.moveToNext();
                        continue;
                    }
                    // A name with no email becomes a name-only row.
                    if(num == null || num.equals("")){
                        addeventpeoplefromedit(name);
                    }else{
                        // setevent writes contacttype as ATTENDEE_TYPE. Email entries ("0",
                        // TYPE_NONE) and TYPE_REQUIRED come back as email rows, and phone entries
                        // ("2", TYPE_OPTIONAL), whose ATTENDEE_EMAIL holds the number, come back
                        // as phone rows.
                        if(type == CalendarContract.Attendees.TYPE_REQUIRED || type == CalendarContract.Attendees.TYPE_NONE){
                            addeventemailfromedit(name,num);
                        }else{
                            addeventpeoplefromedit(name,num);
                        }
                    }
                    attendeescursor.moveToNext();
                }
                if(attendeescursor != null){
                    attendeescursor.close();
                }
            }else{
                attendeescursor.close();
            }
        }
    }


    /**
     * Inflates the location section once, with its map preview when Play services are present,
     * then fills the text box and shows the section. It runs only when the loaded event already
     * has an address.
     */
    private void initlocation(){
        // The null check keeps the ViewStub from being inflated twice, which would throw.
        if(locationviewstub == null){
            locationviewstub = (ViewStub)mainscrollview.findViewById(R.id.eventlocationviewstub);
            locationcontentlayout = (LinearLayout)locationviewstub.inflate();

            LayoutTransition layouttransition = new LayoutTransition();
            layouttransition.setStartDelay(LayoutTransition.APPEARING, 0);
            layouttransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
            layouttransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
            layouttransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
            locationcontentlayout.setLayoutTransition(layouttransition);


            gotomapbtn = (ImageButton) locationcontentlayout.findViewById(R.id.gotomapbtn);
            locationedittext = (EditText) locationcontentlayout.findViewById(R.id.locationedittext);
            locationtext = (TextView) locationcontentlayout.findViewById(R.id.locationtext);
            ImageButton deletemapbtn = (ImageButton) locationcontentlayout.findViewById(R.id.eventdeletemapbtn);
            deletemapbtn.setOnClickListener(new EventControlClickListener());
            gotomapbtn.setOnClickListener(new EventControlClickListener());  
            choicemaplayout = (FrameLayout) locationcontentlayout.findViewById(R.id.choicemaplayout);
            // The map is a child fragment, so it depends on the child manager that onDetach
            // resets. Without Play services the map container stays hidden and only the text box
            // is used.
            if(MainActivity.ishasgoogleservice){
                choicemapfragment = new SupportMapFragment();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.choicemaplayout, choicemapfragment);
                transaction.commit();
            }else{
                choicemaplayout.setVisibility(View.GONE);
            }
        }
        // Shows the loaded address for editing.
        locationedittext.setText(locationcontent);
        locationcontentlayout.setVisibility(View.VISIBLE);
    }

    /**
     * Slides each visible child up 300 px and fades it in over 500 ms. Start offsets count only
     * visible children: the first starts at 100 ms and the third at 200 ms, so hidden rows leave
     * no gap in the sequence.
     */
    private void startanim(){
        int childnum = eventcontentlayout.getChildCount();
        int position = 0;
        for(int i = 0; i < childnum; i++){
            TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 300.0f,0.0f);
            anim.setStartOffset(position*50+100);
            anim.setDuration(500);
            anim.setInterpolator(new DecelerateInterpolator());

            AlphaAnimation anim2 = new AlphaAnimation(0.0f, 1.0f);
            anim2.setStartOffset(position*50+100);
            anim2.setDuration(500);
            anim2.setInterpolator(new AccelerateInterpolator());

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(anim);
            animationSet.addAnimation(anim2);
            // Animations are built for every child, but only visible ones play and raise the
            // offset.
            if(eventcontentlayout.getChildAt(i).getVisibility() == View.VISIBLE){
                eventcontentlayout.getChildAt(i).startAnimation(animationSet);
                position++;
            }
        }
    }

    /**
     * Receives the place chooser's result, request code 99. Result 0 shows the address with a
     * static map preview; result 1 shows only the address. A result with no data changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        isinactivity = true;
        // The chooser may return after onStop cleared the flag, so it is set again here before any
        // worker posts.
        if(data != null && requestCode == 99){
            if(resultCode == 0){
                // getMap can return null while the map is not ready; the preview setup and marker
                // are then skipped, but the address is still shown.
                choicemap = choicemapfragment.getMap();
                if(choicemap != null){
                    // Tapping the preview or its marker reopens the chooser with the same request
                    // code, so a new pick comes back through this method.
                    choicemap.setOnMapClickListener(new GoogleMap.OnMapClickListener(){
                        @Override
                        public void onMapClick(LatLng point) {

                            Intent intent = new Intent();
                            intent.putExtra("colorflag", colorflag);
                            intent.putExtra("padding", paddingtop);
                            intent.setClass(getActivity(), ChoiceMapFragmentActivity.class);
                            startActivityForResult(intent, 99);
                            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }});
                    // Returning false lets the map's default marker handling run as well.
                    choicemap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            Intent intent = new Intent();
                            intent.putExtra("colorflag", colorflag);
                            intent.putExtra("padding", paddingtop);
                            intent.setClass(getActivity(), ChoiceMapFragmentActivity.class);
                            startActivityForResult(intent, 99);
                            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            return false;
                        }});
                    // All gestures and controls are turned off so the preview stays fixed on the
                    // chosen point.
                    choicemap.setMyLocationEnabled(false);
                    UiSettings mapuiset = choicemap.getUiSettings();
                    mapuiset.setZoomControlsEnabled(false);
                    mapuiset.setCompassEnabled(false);
                    mapuiset.setMyLocationButtonEnabled(false);
                    mapuiset.setScrollGesturesEnabled(false);
                    mapuiset.setZoomGesturesEnabled(false);
                    mapuiset.setTiltGesturesEnabled(false);
                    mapuiset.setRotateGesturesEnabled(false);
                }
                // Missing coordinate extras default to 0.
                locationcontent = data.getStringExtra("address");
                locationx = data.getDoubleExtra("locationx", 0);
                locationy = data.getDoubleExtra("locationy", 0);
                locationedittext.setVisibility(View.GONE);
                locationtext.setVisibility(View.VISIBLE);
                locationtext.setText(locationcontent);
                choicemaplayout.setVisibility(View.VISIBLE);
                // Centers at zoom 14.5 on the point; clear then removes any earlier marker before
                // the new one is added.
                CameraPosition LOCATION = new CameraPosition.Builder().target(
                        new LatLng(locationx, locationy)).zoom(14.5f).bearing(0).tilt(0).build();
                CameraUpdateFactory.newCameraPosition(LOCATION);
                if (choicemap != null) {
                    choicemap.animateCamera(CameraUpdateFactory.newCameraPosition(LOCATION),null);
                    choicemap.clear();
                    LatLng point = new LatLng(locationx,locationy);
                    choicemap.addMarker(new MarkerOptions().position(point).draggable(false));
                }
            }else if(resultCode == 1){
                locationcontent = data.getStringExtra("address");
                locationx = data.getDoubleExtra("locationx", 0);
                locationy = data.getDoubleExtra("locationy", 0);
                locationedittext.setVisibility(View.GONE);
                locationtext.setVisibility(View.VISIBLE);
                locationedittext.setText(locationcontent);
                locationtext.setText(locationcontent);
            }
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        isinactivity = true;
    }

    /**
     * Handles the section buttons and the buttons inside each section, dispatching on view id. It
     * keeps no state, so separate instances are created wherever it is wired.
     */
    private class EventControlClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                // Opens the place chooser; its result arrives in onActivityResult.
                case R.id.gotomapbtn:
                    Intent intent = new Intent();
                    intent.putExtra("colorflag", colorflag);
                    intent.putExtra("padding", paddingtop);
                    intent.setClass(getActivity(), ChoiceMapFragmentActivity.class);
                    startActivityForResult(intent, 99);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                    break;
                // Clears the address and collapses the section, bringing back the place button, so
                // setevent writes an empty location.
                case R.id.eventdeletemapbtn:
                    locationcontent = "";
                    locationedittext.setText("");
                    locationtext.setText("");
                    gotomapbtn.setImageResource(R.drawable.btn_card_map_style);
                    locationedittext.setVisibility(View.VISIBLE);
                    locationtext.setVisibility(View.GONE);
                    choicemaplayout.setVisibility(View.GONE);
                    event_place_btn.setVisibility(View.VISIBLE);
                    locationcontentlayout.setVisibility(View.GONE);
                    break;
                // The repeat editor is created once with the rule and start at that time, and each
                // show passes the current start.
                case R.id.eventrepeatemode:
                    if(repeatfactory == null){
                        repeatfactory = new EventRepeatFactory(mainactivity, rrule, eventbegincalendar.getTimeInMillis(), EventCreateFragment.this);
                    }
                    repeatfactory.show(eventbegincalendar);
                    // The done listener is set on every open, after show.
                    repeatfactory.setDoneListener(new RepeatSetDone());
                    break;
                // Only hides the section. setevent decides repeat from visibility, so the event
                // saves as non-recurring while rrule keeps its text for reopening.
                case R.id.eventdeleterepeatbtn:
                    eventrepeatlayout.setVisibility(View.GONE);
                    event_repeat_btn.setVisibility(View.VISIBLE);
                    break;
                case R.id.eventaddpersonbtn:
                    showchoicepeopledialog();
                    break;
                // Adds one reminder row; addeventremind hides this button at five rows.
                case R.id.event_create_reminder_btn:
                    addeventremind();
                    break;
                // The first tap builds a default weekly rule on the start weekday; later taps only
                // show the section again. A rule loaded in onCreateView already set
                // eventrepeatlayout, so those taps take the show-again path.
                case R.id.event_create_repeat_btn:
                    if(eventrepeatlayout == null){
                        eventrepeatlayout = (LinearLayout) mainscrollview.findViewById(R.id.eventrepeatlayout);
                        repeatcontentbtn = (Button) mainscrollview.findViewById(R.id.eventrepeatemode);
                        event_delete_repeat_btn = (ImageButton) mainscrollview.findViewById(R.id.eventdeleterepeatbtn);
                        event_delete_repeat_btn.setOnClickListener(new EventControlClickListener());
                        repeatcontentbtn.setOnClickListener(new EventControlClickListener());
                        eventrepeatlayout.setVisibility(View.VISIBLE);
                        REPEAT_FREQ = "WEEKLY";
                        REPEAT_WKST = (firstweek == 0 ? "MO" : "SU");
                        // For a Wednesday start with firstweek 0, BYDAY is WE and rrule becomes
                        // "FREQ=WEEKLY;WKST=MO;BYDAY=WE". eventbegincalendar must already exist
                        // here.
                        REPEAT_BYDAY = ruleweek[(eventbegincalendar.get(Calendar.DAY_OF_WEEK)+5)%7];
                        rrule = "FREQ="+REPEAT_FREQ+";WKST="+REPEAT_WKST+";BYDAY="+REPEAT_BYDAY;
                        repeatcontentbtn.setText(getrruletitle());
                        event_repeat_btn.setVisibility(View.GONE);
                    }else{
                        if(eventrepeatlayout.getVisibility() == View.GONE){
                            eventrepeatlayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // The first tap opens the attendee section and starts the autocomplete loader;
                // while the section is open, taps open the contact dialog.
                case R.id.event_create_person_btn:
                    if(personlayout.getVisibility() == View.GONE){
                        personlayout.setVisibility(View.VISIBLE);
                        persontitletext.setVisibility(View.VISIBLE);
                        ImageButton addpersonbtn = (ImageButton) mainscrollview.findViewById(R.id.eventaddpersonbtn);
                        addpersonbtn.setOnClickListener(new EventControlClickListener());
                        auto_text = (AutoCompleteTextView) mainscrollview.findViewById(R.id.contacts_auto_text);
                        eventhandler.sendEmptyMessage(5);
                    }else{
                        showchoicepeopledialog();
                    }
                    break;
                // Inflates the location section on first use, as initlocation does, but leaves the
                // text box empty.
                case R.id.event_create_place_btn:
                    if(locationviewstub == null){
                        locationviewstub = (ViewStub)mainscrollview.findViewById(R.id.eventlocationviewstub);
                        locationcontentlayout = (LinearLayout)locationviewstub.inflate();

                        LayoutTransition layouttransition = new LayoutTransition();
                        layouttransition.setStartDelay(LayoutTransition.APPEARING, 0);
                        layouttransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
                        layouttransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
                        layouttransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
                        locationcontentlayout.setLayoutTransition(layouttransition);


                        gotomapbtn = (ImageButton) locationcontentlayout.findViewById(R.id.gotomapbtn);
                        locationedittext = (EditText) locationcontentlayout.findViewById(R.id.locationedittext);
                        locationtext = (TextView) locationcontentlayout.findViewById(R.id.locationtext);
                        ImageButton deletemapbtn = (ImageButton) locationcontentlayout.findViewById(R.id.eventdeletemapbtn);
                        deletemapbtn.setOnClickListener(new EventControlClickListener());
                        gotomapbtn.setOnClickListener(new EventControlClickListener());  
                        choicemaplayout = (FrameLayout) locationcontentlayout.findViewById(R.id.choicemaplayout);
                        if(MainActivity.ishasgoogleservice){
                            choicemapfragment = new SupportMapFragment();
                            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                            transaction.add(R.id.choicemaplayout, choicemapfragment);
                            transaction.commit();
                        }else{
                            choicemaplayout.setVisibility(View.GONE);
                        }

                    }
                    locationcontentlayout.setVisibility(View.VISIBLE);
                    event_place_btn.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment. Codes: 0 scrolls down, 1 sets
     * up the map, 3 refreshes the repeat text and times, 4 focuses the title and toggles the
     * keyboard, 5 starts the autocomplete loader.
     */
    private Handler eventhandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case 0:
                    mainscrollview.smoothScrollBy(0, 800);
                    break;
                case 1:
                    setUpMapIfNeeded();
                    break;
                case 3:
                    initrepeatspinner();
                    break;
                // The title box gets focus before the keyboard toggle, so typing goes to it.
                case 4:
                    eventcontentedit.requestFocus();
                    ((InputMethodManager) eventcontentedit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case 5:
                    set_completeadapter();
                    break;

            }
        }
    };

    private LinearLayout beginlayout;
    private LinearLayout endlayout;
    private EditText eventcontentedit;

    /**
     * Only shows or hides the time buttons; the stored times stay as they are, and setevent reads
     * the checkbox directly.
     */
    private class AllDayCheckListener implements OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if(isChecked){
                begintimebtn.setVisibility(View.GONE);
                endtimebtn.setVisibility(View.GONE);
            }else{
                begintimebtn.setVisibility(View.VISIBLE);
                endtimebtn.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Static, so every instance shares the last measured screen size; dialogs and time pickers
     * size from it.
     */
    public static int screenwidth;
    public static int screenheight;
    private UiSettings mUiSettings;
    /**
     * Last known location from getlocation; it stays null if no provider had one or the lookup
     * threw.
     */
    private Location mylocation;
    private String currentProvider;
    private LocationManager locationManager;
    private GoogleMap mMap;
    private SupportMapFragment showmapfragment;
    /**
     * For a monthly by-weekday rule, BYDAY is rebuilt from the start date. A worker thread then
     * makes sure both times exist with the end after the start and refreshes the four buttons on
     * the UI thread.
     */
    private void initrepeatspinner(){
        if(REPEAT_FREQ.equals("MONTHLY") && !REPEAT_BYDAY.equals("")){
            int week = (eventbegincalendar.get(Calendar.DAY_OF_WEEK)+5)%7;
            int weekflag = eventbegincalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);

            if(weekflag == 5){
                weekflag = -1;
            }
            // The second Tuesday gives "2TU". A fifth occurrence becomes -1, the last one in the
            // month, so the fifth Tuesday gives "-1TU".
            REPEAT_BYDAY = weekflag + ruleweek[week];
            // The regex replaces the BYDAY value up to the next ';' or the end, leaving the other
            // parts unchanged.
            rrule = rrule.replaceAll("BYDAY=[^;]*", "BYDAY=" + REPEAT_BYDAY);
            if(repeatcontentbtn != null){
                repeatcontentbtn.setText(getrruletitle());
            }
        }

        // With no start yet, the default is tomorrow at the current time, lasting one hour.
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                if(eventbegincalendar == null){
                    eventbegincalendar = Calendar.getInstance();
                    eventbegincalendar.set(Calendar.DATE, eventbegincalendar.get(Calendar.DATE)+1);
                    eventendcalendar = Calendar.getInstance();
                    eventendcalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS);
                }
                // An end at or before the start is moved to one hour after it.
                if(eventbegincalendar.getTimeInMillis() >= eventendcalendar.getTimeInMillis()){
                    eventendcalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS);
                }
                // The UI update is skipped when the fragment has stopped or detached.
                if(isinactivity && getActivity() != null){
                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            begindatebtn.setText(DateFormat.getDateInstance(DateFormat.FULL)
                                    .format(eventbegincalendar.getTime()));
                            begintimebtn.setText(dfhm.format(eventbegincalendar.getTime()));
                            enddatebtn.setText(DateFormat.getDateInstance(DateFormat.FULL)
                                    .format(eventendcalendar.getTime()));
                            endtimebtn.setText(dfhm.format(eventendcalendar.getTime()));
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Runs setUpMap only the first time getMap returns a map; a null map leaves mMap null, so a
     * later call tries again.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMap = showmapfragment.getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * The manager and provider are chosen once, with coarse accuracy and low power, and
     * getBestProvider(criteria, true) returns only enabled providers. Each call then rereads the
     * last known location; any exception leaves mylocation as it was.
     */
    private void getlocation(){
        if(locationManager == null){
            locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setSpeedRequired(false);
            // getBestProvider may return null, and then the lookup below throws and is swallowed.
            currentProvider = locationManager.getBestProvider(criteria, true);
        }
        // The lookup sits in try because it can throw, and a failure should not stop the caller.
        try{
            if(locationManager != null){
                mylocation = locationManager.getLastKnownLocation(currentProvider);
            }
        }catch(Exception e){

        }
    }

    /**
     * Sets up the interactive map: own-location layer, padding, full gestures, and a tap listener
     * that picks a point. The camera moves to the last known location when there is one.
     */
    private void setUpMap(){

        getlocation();
        mMap.setMyLocationEnabled(true);
        // Padding keeps the map controls clear of the areas given in setpadding.
        mMap.setPadding(0, paddingtop, 0, paddingbottom);
        mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(true);

        mUiSettings.setMyLocationButtonEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);
        // Each tap places a marker and starts reverse geocoding for that point.
        mMap.setOnMapClickListener(new MyChoiceMapClickClickListener());
        try{
            // Without a known location the camera stays at the map's default position.
            if(mylocation!=null){
                CameraPosition LOCATION = new CameraPosition.Builder().target(
                        new LatLng(mylocation.getLatitude(), mylocation.getLongitude())).zoom(14.5f).bearing(0).tilt(0).build();
                CameraUpdateFactory.newCameraPosition(LOCATION);
                if (mMap != null)
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(LOCATION), null);
            }
        }catch(Exception e){
        }
    }

    /**
     * Removes an attendee row and its entry in peoplechoicelist, then renumbers the remaining rows
     * so tags match list positions again.
     */
    private class DeletePeopleClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            eventcontentlayout.removeView((LinearLayout)v.getParent());
            peoplelayoutlist.remove((LinearLayout)v.getParent());
            // The row is still the button's parent after leaving the layout, so its tag can be
            // read. That tag is the list index of its entry.
            int tag = Integer.parseInt(((LinearLayout)v.getParent()).getTag().toString());
            peoplechoicelist.remove(tag);
            int listnum = peoplelayoutlist.size();
            // With rows 0, 1 and 2, deleting row 1 removes entry 1, and the old row 2 is retagged
            // 1 to point at its entry's new index.
            for(int i = 0; i < listnum; i++){
                peoplelayoutlist.get(i).setTag(i);
            }
            // Keeps the count in step with the rows, because it sets both the next tag and the
            // insert position.
            peoplenum--;
        }

    }

    /**
     * Attendee rows in the same order as peoplechoicelist.
     */
    private List<LinearLayout> peoplelayoutlist;

    /**
     * Adds a row for the entry the caller just appended to peoplechoicelist, reading it at index
     * peoplenum. The two lists must stay in step or the wrong entry is shown.
     */
    private void addeventpeoplefromlist(){
        if(peoplechoicelist == null){
            peoplechoicelist = new ArrayList<HashMap<String,String>>();
        }
        if(peoplelayoutlist == null){
            peoplelayoutlist = new ArrayList<LinearLayout>();
        }
        LinearLayout peopleitem = (LinearLayout) inflater.inflate(R.layout.eventpeopleitem, null);
        ImageButton deletebtn = (ImageButton)peopleitem.findViewById(R.id.eventpeopledeletebtn);
        TextView nametextview = (TextView) peopleitem.findViewById(R.id.eventpeoplenametitle);
        TextView numtextview = (TextView) peopleitem.findViewById(R.id.eventpeoplenum);
        // Needs peoplechoicelist to have exactly peoplenum entries before the append, so the new
        // entry sits at this index.
        HashMap<String, String> map = peoplechoicelist.get(peoplenum);
        nametextview.setText(map.get("peopleName").toString());
        numtextview.setText(map.get("phoneNum").toString());
        deletebtn.setOnClickListener(new DeletePeopleClickListener());
        peopleitem.setTag(peoplenum);
        peoplelayoutlist.add(peopleitem);
        // Insert index is 8 fixed children plus reminder rows plus earlier attendees, so 2
        // reminders and 1 attendee give index 11.
        eventcontentlayout.addView(peopleitem,remindlayoutlist.size()+8+peoplenum,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        peoplenum++;
        peopleflag++;
    }
    /**
     * Name-only attendee with empty phone and email. Its number line is hidden, and it saves with
     * contacttype 2.
     */
    private void addeventpeoplefromedit(String name){
        if(peoplechoicelist == null){
            peoplechoicelist = new ArrayList<HashMap<String,String>>();
        }
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("peopleName", name);
        map.put("phoneNum", "");
        // contacttype 2 is later written as ATTENDEE_TYPE, which initperson reads back as a phone
        // row.
        map.put("contacttype", "2");
        map.put("phoneEmail", "");
        peoplechoicelist.add(map);

        if(peoplelayoutlist == null){
            peoplelayoutlist = new ArrayList<LinearLayout>();
        }
        LinearLayout peopleitem = (LinearLayout) inflater.inflate(R.layout.eventpeopleitem, null);
        ImageButton deletebtn = (ImageButton)peopleitem.findViewById(R.id.eventpeopledeletebtn);
        TextView nametextview = (TextView) peopleitem.findViewById(R.id.eventpeoplenametitle);
        TextView numtextview = (TextView) peopleitem.findViewById(R.id.eventpeoplenum);
        nametextview.setText(name);
        numtextview.setVisibility(View.GONE);
        deletebtn.setOnClickListener(new DeletePeopleClickListener());
        peopleitem.setTag(peoplenum);
        peoplelayoutlist.add(peopleitem);
        eventcontentlayout.addView(peopleitem,remindlayoutlist.size()+8+peoplenum,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        peoplenum++;
        peopleflag++;
    }
    /**
     * Phone attendee. The number is kept both as phoneNum and as phoneEmail, so setevent stores it
     * in ATTENDEE_EMAIL.
     */
    private void addeventpeoplefromedit(String name, String num){
        if(peoplechoicelist == null){
            peoplechoicelist = new ArrayList<HashMap<String,String>>();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("peopleName", name);
        map.put("phoneNum", num);
        map.put("contacttype", "2");
        // phoneEmail is the value setevent writes as ATTENDEE_EMAIL.
        map.put("phoneEmail", num+"");
        if(peoplelayoutlist == null){
            peoplelayoutlist = new ArrayList<LinearLayout>();
        }
        peoplechoicelist.add(map);
        LinearLayout peopleitem = (LinearLayout) inflater.inflate(R.layout.eventpeopleitem, null);
        ImageButton deletebtn = (ImageButton)peopleitem.findViewById(R.id.eventpeopledeletebtn);
        TextView nametextview = (TextView) peopleitem.findViewById(R.id.eventpeoplenametitle);
        TextView numtextview = (TextView) peopleitem.findViewById(R.id.eventpeoplenum);
        nametextview.setText(name);
        numtextview.setText(num);
        deletebtn.setOnClickListener(new DeletePeopleClickListener());
        peopleitem.setTag(peoplenum);
        peoplelayoutlist.add(peopleitem);
        eventcontentlayout.addView(peopleitem,remindlayoutlist.size()+8+peoplenum,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        peoplenum++;
        peopleflag++;
    }
    /**
     * Adds the selected email entry, the map from emailshowlist itself, together with its row. An
     * out-of-range selection, as with an empty list, adds nothing.
     */
    private void addeventemailfromlist(){
        if(peoplechoicelist == null){
            peoplechoicelist = new ArrayList<HashMap<String,String>>();
        }
        // Guards emailid against the list, which may be empty or shorter than the last selection.
        if(emailid < emailshowlist.size()){
            HashMap<String, String> map = emailshowlist.get(emailid);
            peoplechoicelist.add(map);
            if(peoplelayoutlist == null){
                peoplelayoutlist = new ArrayList<LinearLayout>();
            }
            LinearLayout peopleitem = (LinearLayout) inflater.inflate(R.layout.eventpeopleitem, null);
            ImageView deletebtn = (ImageView)peopleitem.findViewById(R.id.eventpeopledeletebtn);
            TextView nametextview = (TextView) peopleitem.findViewById(R.id.eventpeoplenametitle);
            TextView numtextview = (TextView) peopleitem.findViewById(R.id.eventpeoplenum);
            nametextview.setText(map.get("peopleName"));
            numtextview.setText(map.get("phoneEmail"));
            deletebtn.setOnClickListener(new DeletePeopleClickListener());
            peopleitem.setTag(peoplenum);
            peoplelayoutlist.add(peopleitem);
            eventcontentlayout.addView(peopleitem,remindlayoutlist.size()+8+peoplenum,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            peoplenum++;
            peopleflag++;
        }
    }
    /**
     * Email attendee from typed text or autocomplete, saved with contacttype 0.
     */
    private void addeventemailfromedit(String name,String address){
        if(peoplechoicelist == null){
            peoplechoicelist = new ArrayList<HashMap<String,String>>();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("peopleName", name);
        map.put("phoneEmail", address);
        map.put("phoneNum", "");
        // contacttype 0 is later written as ATTENDEE_TYPE, which initperson reads back as an email
        // row.
        map.put("contacttype", "0");
        peoplechoicelist.add(map);
        if(peoplelayoutlist == null){
            peoplelayoutlist = new ArrayList<LinearLayout>();
        }
        LinearLayout peopleitem = (LinearLayout) inflater.inflate(R.layout.eventpeopleitem, null);
        ImageView deletebtn = (ImageView)peopleitem.findViewById(R.id.eventpeopledeletebtn);
        TextView nametextview = (TextView) peopleitem.findViewById(R.id.eventpeoplenametitle);
        TextView numtextview = (TextView) peopleitem.findViewById(R.id.eventpeoplenum);
        nametextview.setText(name);
        numtextview.setText(address);
        deletebtn.setOnClickListener(new DeletePeopleClickListener());
        peopleitem.setTag(peoplenum);
        peoplelayoutlist.add(peopleitem);
        eventcontentlayout.addView(peopleitem,remindlayoutlist.size()+8+peoplenum,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        peoplenum++;
        peopleflag++;
    }



    /**
     * Stays null until the contact dialog is first built, so it works as the built-once flag.
     */
    private LinearLayout peopledialoglayout;

    /**
     * Builds the contact dialog once: a two-page pager for phone and email, a button that switches
     * between manual entry and the contact list, and an OK button that adds the current choice.
     * The dialog window is 90% of screen width and 80% of screen height.
     */
    private void showchoicepeopledialog(){
        if(peoplechoicelist == null){
            peoplechoicelist = new ArrayList<HashMap<String,String>>();
        }
        if(peopledialoglayout == null){
            peopledialog = new Dialog(context,R.style.dialog1);
            peopledialoglayout = (LinearLayout) inflater.inflate(R.layout.eventpeoplelayout, null);

            ViewPager contactviewpager = (ViewPager) peopledialoglayout.findViewById(R.id.contactviewpager);
            TabPageIndicator contactindicator = (TabPageIndicator) peopledialoglayout.findViewById(R.id.eventcontactindicator);
            contactviewpager.setAdapter(new ContactPagerAdapter(context));
            contactindicator.setViewPager(contactviewpager);


            // final because the page listener below also relabels it.
            final Button createnewbtn = (Button) peopledialoglayout.findViewById(R.id.eventpeoplenewbtn);
            createnewbtn.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Switches the current page's manual-entry layout, and the label then names
                    // the mode the next tap will switch to.
                    if(contactpageid==0){
                        if(selfphonelayout.getVisibility() == View.GONE || selfphonelayout.getVisibility() == View.INVISIBLE){
                            selfphonelayout.setVisibility(View.VISIBLE);
                            createnewbtn.setText(getResources().getString(R.string.addressbook));
                        }else{
                            selfphonelayout.setVisibility(View.GONE);
                            createnewbtn.setText(getResources().getString(R.string.create));
                        }
                    }else{
                        if(selfemaillayout.getVisibility() == View.GONE || selfemaillayout.getVisibility() == View.INVISIBLE){
                            selfemaillayout.setVisibility(View.VISIBLE);
                            createnewbtn.setText(getResources().getString(R.string.addressbook));
                        }else{
                            selfemaillayout.setVisibility(View.GONE);
                            createnewbtn.setText(getResources().getString(R.string.create));
                        }
                    }
                }});

            // OK adds one attendee from the current page: typed values when manual entry is open,
            // otherwise the selected list row.
            Button addbtn = (Button) peopledialoglayout.findViewById(R.id.eventpeopleokbtn);
            addbtn.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    // On the phone page the typed name is required. An empty number adds a
                    // name-only attendee, and a filled one adds name and number.
                    if(contactpageid==0){
                        if(selfphonelayout.getVisibility() == View.VISIBLE){
                            // A missing name only shows a toast, and the dialog stays open.
                            if(selfphonenametext.getText().toString().equals("")){
                                Toast.makeText(context, getString(R.string.contactnamenotnull), Toast.LENGTH_LONG).show();
                            }else if(selfphonenumtext.getText().toString().equals("")){
                                addeventpeoplefromedit(selfphonenametext.getText().toString());
                                selfphonenametext.setText("");
                                selfphonenumtext.setText("");
                                peopledialog.dismiss();
                            }else{
                                addeventpeoplefromedit(selfphonenametext.getText().toString(),selfphonenumtext.getText().toString());
                                selfphonenametext.setText("");
                                selfphonenumtext.setText("");
                                peopledialog.dismiss();
                            }
                        }else{
                            // A selection past the list end, as with an empty list, closes the
                            // dialog without adding anything.
                            if(msncontactid >= peopleshowlist.size()){
                                peopledialog.dismiss();
                            }else{
                                // The map is appended first because addeventpeoplefromlist reads
                                // it back at index peoplenum.
                                HashMap<String, String> map = peopleshowlist.get(msncontactid);
                                peoplechoicelist.add(map);
                                addeventpeoplefromlist();
                                peopledialog.dismiss();
                            }
                        }
                    }else{
                        // On the email page both name and address are required, with a separate
                        // toast for each.
                        if(selfemaillayout.getVisibility() == View.VISIBLE){
                            if(selfemailnametext.getText().toString().equals("")){
                                Toast.makeText(context, getString(R.string.emailnamenotnull), Toast.LENGTH_LONG).show();
                            }else if(selfemailaddresstext.getText().toString().equals("")){
                                Toast.makeText(context, getString(R.string.emailaddressnotnull), Toast.LENGTH_LONG).show();
                            }else{
                                addeventemailfromedit(selfemailnametext.getText().toString(),selfemailaddresstext.getText().toString());
                                selfemailnametext.setText("");
                                selfemailaddresstext.setText("");
                                peopledialog.dismiss();
                            }

                        }else{
                            // Adds the selected email if the index is valid, and closes the dialog
                            // either way.
                            addeventemailfromlist();
                            peopledialog.dismiss();
                        }
                    }
                }});

            // Records the page and relabels the create button from that page's manual-entry
            // visibility.
            contactindicator.setOnPageChangeListener(new OnPageChangeListener(){
                @Override
                public void onPageScrollStateChanged(int state) {

                }
                @Override
                public void onPageScrolled(int position,
                                           float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    contactpageid = position;
                    if(contactpageid==0){
                        if(selfphonelayout.getVisibility() == View.GONE || selfphonelayout.getVisibility() == View.INVISIBLE){
                            createnewbtn.setText(getResources().getString(R.string.create));
                        }else{
                            createnewbtn.setText(getResources().getString(R.string.addressbook));
                        }
                    }else{
                        if(selfemaillayout.getVisibility() == View.GONE || selfemaillayout.getVisibility() == View.INVISIBLE){
                            createnewbtn.setText(getResources().getString(R.string.create));
                        }else{
                            createnewbtn.setText(getResources().getString(R.string.addressbook));
                        }
                    }
                }
            });

            peopledialog.setContentView(peopledialoglayout);

            // The window size is set after the content so it applies to the laid-out dialog.
            LayoutParams lp = peopledialog.getWindow().getAttributes();
            lp.width = screenwidth * 9 / 10;
            lp.height = screenheight * 8 /10;
            peopledialog.getWindow().setAttributes(lp);
        }
        peopledialog.show();
    }

    /**
     * Autocomplete candidates: phone entries with usetype 1 and email entries with usetype 2.
     */
    ArrayList<Usename> autolist;
    private AutoCompleteAdapter autoadapter;

    /**
     * On a worker thread, reads phone numbers sorted by name, then every email of every contact,
     * into a new list. Back on the UI thread it gives the list to a new AutoCompleteAdapter and
     * sets the item listener.
     */
    private void set_completeadapter(){
        // A new list on each call, so an earlier adapter keeps its own list.
        autolist = new ArrayList<Usename>();
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                String[] CONTACT_PROJECTION = new String[] {
                        Phone._ID,
                        Phone.DISPLAY_NAME,
                        Phone.NUMBER,
                        Phone.SORT_KEY_ALTERNATIVE
                };
                Cursor contactscursor = null;
                try{
                    // A failed phone query leaves the cursor null, and the phone part is skipped.
                    contactscursor = context.getContentResolver().query(Phone.CONTENT_URI, CONTACT_PROJECTION, null, null, ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                }catch(Exception e){

                }
                // An exception while reading phone rows ends that part, and the cursor is left
                // open.
                if(contactscursor != null){
                    try{
                        contactscursor.moveToFirst();
                        while(!contactscursor.isAfterLast()){
                            Usename use = new Usename();
                            use.usename = contactscursor.getString(1);
                            use.usedisplayname = contactscursor.getString(3);
                            use.usedata = contactscursor.getString(2);
                            use.usetype = 1;
                            autolist.add(use);
                            contactscursor.moveToNext();
                        }
                        contactscursor.close();
                    }catch(Exception e){

                    }
                }
                Cursor emailcursor = null;

                // One email query per contact, so the cost grows with the number of contacts.
                Cursor peoplecursor = context.getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null);
                if(peoplecursor != null){
                    peoplecursor.moveToFirst();
                    while(!peoplecursor.isAfterLast()){
                        try{
                            String peopleid = peoplecursor.getString(peoplecursor.getColumnIndex("_id"));
                            emailcursor = context.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[]{peopleid}, null);
                            // With no email cursor the loop moves on to the next contact.
                            if(emailcursor == null){
                                peoplecursor.moveToNext();
                                continue;
                            }
                            emailcursor.moveToFirst();
                            while(!emailcursor.isAfterLast()){
                                try{
                                    Usename use = new Usename();
                                    use.usename = peoplecursor.getString(peoplecursor.getColumnIndex("display_name"));
                                    use.usedata = emailcursor.getString(emailcursor.getColumnIndex("data1"));
                                    use.usetype = 2;
                                    // An error in any column skips only that email entry.
                                    use.usedisplayname = peoplecursor.getString(peoplecursor.getColumnIndex(Phone.SORT_KEY_ALTERNATIVE));
                                    autolist.add(use);
                                }catch(Exception e){

                                }
                                emailcursor.moveToNext();
                            }
                            emailcursor.close();
                            emailcursor = null;
                        }catch(Exception e){
                            if(emailcursor!=null){
                                emailcursor.close();
                            }
                        }
                        peoplecursor.moveToNext();
                    }
                }
                if(peoplecursor != null){
                    peoplecursor.close();
                }
                // Skipped after stop or detach, so the adapter is then never attached.
                if(isinactivity && getActivity() != null){
                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run() {

                            autoadapter = new AutoCompleteAdapter(autolist);
                            auto_text.setAdapter(autoadapter);
                            auto_text.setOnItemClickListener(new Auto_Item_ClickListener());
                        }
                    });
                }
            }
        });
        thread.start();
    }

    private Dialog colordialog;
    /**
     * Builds the color dialog once. Seven swatches set colorflag 0 to 6, reset restores 7, and
     * invalidatePanelMenu makes onPrepareOptionsMenu redraw the color icon.
     */
    private void showcolorflagdialog(){
        if(colordialog == null){
            colordialog = new Dialog(context,R.style.dialog1);
            LinearLayout colordialoglayout = (LinearLayout) inflater.inflate(R.layout.colordialoglayout, null);
            Button resetbtn = (Button)colordialoglayout.findViewById(R.id.resetcolor);
            resetbtn.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    // 7 is the default color index, the last entry of each color table.
                    colorflag = 7;
                    mainactivity.getWindow().invalidatePanelMenu(0);
                    colordialog.dismiss();
                }});

            colordialog.setContentView(colordialoglayout);

            // Sized from screen width only: 90% wide and 60% of the width high.
            LayoutParams lp = colordialog.getWindow().getAttributes();
            lp.width = (int) (screenwidth * 0.9f);
            lp.height = (int) (screenwidth * 0.6f);
            colordialog.getWindow().setAttributes(lp);
            // Array order has no effect; each swatch's value comes from its id in
            // MyColorBtnOnClick.
            ImageView[] colorimages = new ImageView[]{
                    (ImageView)colordialoglayout.findViewById(R.id.colorflaggreen),
                    (ImageView)colordialoglayout.findViewById(R.id.colorflaggreen2),
                    (ImageView)colordialoglayout.findViewById(R.id.colorflagblue),
                    (ImageView)colordialoglayout.findViewById(R.id.colorflagblue2),
                    (ImageView)colordialoglayout.findViewById(R.id.colorflagred),
                    (ImageView)colordialoglayout.findViewById(R.id.colorflagorange),
                    (ImageView)colordialoglayout.findViewById(R.id.colorflagpurple),
            };
            MyColorBtnOnClick colorbtnclicklistener = new MyColorBtnOnClick();
            for(int i = 0; i < 7; i++){
                colorimages[i].setOnClickListener(colorbtnclicklistener);
            }
        }
        colordialog.show();
    }

    public void setstatus(){
    }



    /**
     * Clock views inside the begin and end time dialogs, created with those dialogs.
     */
    private MyTimeView begintimeview;
    private MyTimeView endtimeview;
    private Dialog begintimedialog;

    /**
     * Builds the begin time dialog once; each show loads the current start hour and minute.
     * Setting a start later than the end moves the end to one hour after the start.
     */
    private void showsetbegintimedialog(){
        if(begintimedialog == null){
            LinearLayout choicetimelayout = (LinearLayout)inflater.inflate(R.layout.alarm_choicetime_layout, null);
            LinearLayout timecontentlayout = (LinearLayout)choicetimelayout.findViewById(R.id.timecontentlayout);
            begintimedialog = new Dialog(getActivity(),R.style.createdialog);
            begintimeview = new MyTimeView(getActivity());
            timecontentlayout.addView(begintimeview, new LinearLayout.LayoutParams((int) (screenwidth * 0.8f), (int) (screenwidth * 0.8f)));
            Button setbtn = (Button)choicetimelayout.findViewById(R.id.settimebtn);
            setbtn.setOnClickListener(new android.view.View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Only hour and minute change; the date and seconds stay.
                    eventbegincalendar.set(Calendar.HOUR_OF_DAY, begintimeview.gethour());
                    eventbegincalendar.set(Calendar.MINUTE, begintimeview.getminute());
                    begintimebtn.setText(dfhm.format(eventbegincalendar.getTime()));
                    // With the end at 15:00, a new start of 15:30 moves the end to 16:30 and
                    // refreshes both end buttons. A start equal to the end is kept.
                    if(eventbegincalendar.getTimeInMillis() > eventendcalendar.getTimeInMillis()){
                        eventendcalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS);

                        enddatebtn.setText(DateFormat.getDateInstance(DateFormat.FULL)
                                .format(eventendcalendar.getTime()));
                        endtimebtn.setText(dfhm.format(eventendcalendar.getTime()));
                    }
                    begintimedialog.dismiss();
                }

            });
            begintimedialog.setContentView(choicetimelayout);
            Window dialogWindow = begintimedialog.getWindow();
            LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int) (screenwidth * 0.8f);
            lp.height = screenwidth;
            dialogWindow.setAttributes(lp);
        }

        // The clock is redrawn at 80% of screen width with the current start time.
        begintimeview.setdata(eventbegincalendar.get(Calendar.HOUR_OF_DAY), eventbegincalendar.get(Calendar.MINUTE), (int) (screenwidth * 0.8f), (int) (screenwidth * 0.8f), 1);
        begintimedialog.show();
    }
    /**
     * The date picker reports back to this fragment's onDateSet, which changes the start date.
     */
    private void showsetbegindatedialog(){
        FragmentManager fm = getChildFragmentManager();
        CalendarDatePickerDialog.newInstance(EventCreateFragment.this, eventbegincalendar.get(Calendar.YEAR), eventbegincalendar.get(Calendar.MONTH), eventbegincalendar.get(Calendar.DATE))
                .show(fm, "fragment_date_picker_name");
    }
    /**
     * Builds the end time dialog once. A new end is kept only if it is after the start; otherwise
     * the earlier end millis come back and the button text stays.
     */
    private void showsetendtimedialog(){
        if(endtimedialog == null){
            LinearLayout choicetimelayout = (LinearLayout)inflater.inflate(R.layout.alarm_choicetime_layout, null);
            LinearLayout timecontentlayout = (LinearLayout)choicetimelayout.findViewById(R.id.timecontentlayout);
            endtimedialog = new Dialog(getActivity(),R.style.createdialog);
            endtimeview = new MyTimeView(getActivity());
            timecontentlayout.addView(endtimeview, new LinearLayout.LayoutParams((int) (screenwidth * 0.8f), (int) (screenwidth * 0.8f)));
            Button setbtn = (Button)choicetimelayout.findViewById(R.id.settimebtn);
            setbtn.setOnClickListener(new android.view.View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    long endtime = eventendcalendar.getTimeInMillis();
                    eventendcalendar.set(Calendar.HOUR_OF_DAY, endtimeview.gethour());
                    eventendcalendar.set(Calendar.MINUTE, endtimeview.getminute());
                    // Begin 10:00 and a picked end of 09:30 on the same date: the change is
                    // undone.
                    if(eventendcalendar.getTimeInMillis() > eventbegincalendar.getTimeInMillis()){
                        endtimebtn.setText(dfhm.format(eventendcalendar.getTime()));
                    }else{
                        eventendcalendar.setTimeInMillis(endtime);
                    }
                    endtimedialog.dismiss();
                }

            });
            endtimedialog.setContentView(choicetimelayout);
            Window dialogWindow = endtimedialog.getWindow();
            LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int) (screenwidth * 0.8f);
            lp.height = screenwidth;
            dialogWindow.setAttributes(lp);
        }
        endtimeview.setdata(eventendcalendar.get(Calendar.HOUR_OF_DAY), eventendcalendar.get(Calendar.MINUTE), (int) (screenwidth * 0.8f), (int) (screenwidth * 0.8f), 1);
        endtimedialog.show();
    }
    /**
     * End date changes go through EndDataListener, which rejects dates that are not after the
     * start.
     */
    private void showsetenddatedialog(){
        FragmentManager fm = getChildFragmentManager();
        CalendarDatePickerDialog.newInstance(new EndDataListener(), eventendcalendar.get(Calendar.YEAR), eventendcalendar.get(Calendar.MONTH), eventendcalendar.get(Calendar.DATE))
                .show(fm, "fragment_date_picker_name");
    }


    /**
     * Built on first use by showsetendtimedialog, then reused.
     */
    private Dialog endtimedialog;

    /**
     * Applies the end time dialog's rule to the radial picker: keep the new end only if it is
     * after the start.
     */
    private class EndTimeListener implements RadialTimePickerDialog.OnTimeSetListener{

        @Override
        public void onTimeSet(RadialTimePickerDialog view, int hourOfDay, int minute) {
            long endtime = eventendcalendar.getTimeInMillis();
            eventendcalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            eventendcalendar.set(Calendar.MINUTE, minute);
            if(eventendcalendar.getTimeInMillis() > eventbegincalendar.getTimeInMillis()){
                endtimebtn.setText(dfhm.format(eventendcalendar.getTime()));
            }else{
                eventendcalendar.setTimeInMillis(endtime);
            }
        }


    }
    /**
     * Sets the end date and keeps it only if the end is then after the start. Begin on day D at
     * 10:00 with an end picked on day D-1 restores the previous end.
     */
    private class EndDataListener implements CalendarDatePickerDialog.OnDateSetListener{

        @Override
        public void onDateSet(CalendarDatePickerDialog dialog, int year,
                              int monthOfYear, int dayOfMonth) {
            long endtime = eventendcalendar.getTimeInMillis();
            eventendcalendar.set(year, monthOfYear, dayOfMonth);
            if(eventendcalendar.getTimeInMillis() > eventbegincalendar.getTimeInMillis()){
                enddatebtn.setText(DateFormat.getDateInstance(DateFormat.FULL)
                        .format(eventendcalendar.getTime()));
            }else{
                eventendcalendar.setTimeInMillis(endtime);
            }
        }
    }

    /**
     * Writes the form to the calendar provider, then leaves the screen. Any exception inside stops
     * the remaining writes, shows a message and keeps the screen open.
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
    private void setevent(){

        try
        {
            if(FragmentData.iseventcreate == 1){
                FragmentData.iseventcreate = 2;
            }
            // Counts provider color rows. Google calendars use EVENT_COLOR_KEY only when that
            // table is non-empty, from API 15.
            if(Build.VERSION.SDK_INT >= 15){
                Cursor gcolorcursor = getActivity().getContentResolver().query(CalendarContract.Colors.CONTENT_URI, null, null, null, null);
                googlecolornum = gcolorcursor.getCount();
                gcolorcursor.close();
            }else{
                googlecolornum = 0;
            }

            ContentValues values = new ContentValues();



            // The event saves as recurring only while the repeat section is visible, so hiding it
            // saves a single event even though rrule keeps its text.
            int repeataction = (eventrepeatlayout == null ? 0 : (eventrepeatlayout.getVisibility() == View.VISIBLE ? 1 : 0));
            boolean isallday = alldaycheckbox.isChecked();
            values.put(CalendarContract.Events.ALL_DAY, isallday ? 1 : 0 );
            Calendar savebegincalendar = Calendar.getInstance();
            Calendar saveendcalendar = Calendar.getInstance();
            // All-day times are written at UTC midnight, and the time zone below is UTC to match.
            if(isallday){
                savebegincalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                saveendcalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                if(repeataction == 0){
                    savebegincalendar.set(eventbegincalendar.get(Calendar.YEAR), eventbegincalendar.get(Calendar.MONTH), eventbegincalendar.get(Calendar.DATE), 0, 0, 0);
                    savebegincalendar.set(Calendar.MILLISECOND, 0);
                    values.put(CalendarContract.Events.DTSTART, savebegincalendar.getTimeInMillis());
                    saveendcalendar.set(eventendcalendar.get(Calendar.YEAR), eventendcalendar.get(Calendar.MONTH), eventendcalendar.get(Calendar.DATE), 0, 0, 0);
                    saveendcalendar.set(Calendar.MILLISECOND, 0);
                    // DTEND is the UTC midnight after the end date, so a one-day event gets DTEND
                    // equal to DTSTART plus one day. onCreateView reads it back by stepping one
                    // day back.
                    values.put(CalendarContract.Events.DTEND, saveendcalendar.getTimeInMillis()+DateUtils.DAY_IN_MILLIS);
                    values.put(CalendarContract.Events.DURATION, "");
                }else{
                    savebegincalendar.set(eventbegincalendar.get(Calendar.YEAR), eventbegincalendar.get(Calendar.MONTH), eventbegincalendar.get(Calendar.DATE), 0, 0, 0);
                    savebegincalendar.set(Calendar.MILLISECOND, 0);

                    saveendcalendar.set(eventendcalendar.get(Calendar.YEAR), eventendcalendar.get(Calendar.MONTH), eventendcalendar.get(Calendar.DATE), 0, 0, 0);
                    saveendcalendar.set(Calendar.MILLISECOND, 0);
                    saveendcalendar.set(Calendar.DATE, saveendcalendar.get(Calendar.DATE)+1);

                    values.put(CalendarContract.Events.DTSTART, savebegincalendar.getTimeInMillis());
                    values.put(CalendarContract.Events.DTEND, "");

                    // Both ends are UTC midnights, so the division is exact. Begin on day D and
                    // end on day D+2 give (D+3 - D) = 3 and "P3D", which onCreateView turns back
                    // into an end on day D+2.
                    int days = (int) ((saveendcalendar.getTimeInMillis() - savebegincalendar.getTimeInMillis() ) / DateUtils.DAY_IN_MILLIS);
                    values.put(CalendarContract.Events.DURATION, "P"+days+"D");
                    values.put(CalendarContract.Events.LAST_DATE, "");
                }
            }else{
                // Timed events store exact millis; a recurring one stores its length as seconds.
                if(repeataction == 0){
                    values.put(CalendarContract.Events.DTSTART, eventbegincalendar.getTimeInMillis());
                    values.put(CalendarContract.Events.DTEND, eventendcalendar.getTimeInMillis());
                    values.put(CalendarContract.Events.DURATION, "");
                }else{
                    values.put(CalendarContract.Events.DTSTART, eventbegincalendar.getTimeInMillis());
                    values.put(CalendarContract.Events.DTEND, "");
                    // A 90-minute event gives 5,400,000 ms / 1000 = 5400, written as "P5400S", the
                    // form onCreateView parses back.
                    values.put(CalendarContract.Events.DURATION, "P"+(eventendcalendar.getTimeInMillis() - eventbegincalendar.getTimeInMillis()) / 1000 +"S");
                    values.put(CalendarContract.Events.LAST_DATE, "");
                }
            }


            // When no map pick is shown, the typed text becomes the address.
            if(choicemaplayout != null && choicemaplayout.getVisibility() == View.GONE && locationedittext.getVisibility() == View.VISIBLE){
                locationcontent = locationedittext.getText().toString();
            }

            values.put(CalendarContract.Events.TITLE, eventcontent);
            // calendarid indexes the account arrays. At -1, or with the arrays unset, this line
            // throws, and the catch shows the error and keeps the screen open.
            values.put(CalendarContract.Events.CALENDAR_ID, calendarids[calendarid]);
            values.put(CalendarContract.Events.GUESTS_CAN_MODIFY, 1);
            values.put(CalendarContract.Events.ORGANIZER, accountnames[calendarid]);
            // colorindex and eventcolors are both indexed by colorflag.
            if(accounttypes[calendarid].equals("com.google") && googlecolornum > 0 && Build.VERSION.SDK_INT >= 15){
                values.put(CalendarContract.Events.EVENT_COLOR_KEY, colorindex[colorflag]);
            }else{
                values.put(CalendarContract.Events.EVENT_COLOR, eventcolors[colorflag]);
            }
            values.put(CalendarContract.Events.EVENT_LOCATION, locationcontent);

            values.put(CalendarContract.Events.RRULE, repeataction == 0 ? "" : rrule);
            // Timed events use the device zone; all-day events use UTC, to match their UTC
            // midnights.
            TimeZone tz = TimeZone.getDefault();
            String timezoneid = tz.getID();
            if(!isallday){
                values.put(CalendarContract.Events.EVENT_TIMEZONE, timezoneid);
            }else{
                values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
            }
            Uri insertnewuri;
            long insertid;
            // Create inserts and takes the new id from the returned URI; edit updates row editid
            // in place.
            if(action == 0){
                insertnewuri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
                insertid = ContentUris.parseId(insertnewuri);
            }else{
                insertnewuri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, editid);
                context.getContentResolver().update(insertnewuri, values, null, null);
                insertid = editid;
                // In edit mode, every reminder and attendee row of the event is deleted and then
                // rewritten from the form, so rows the user removed are not kept.
                context.getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID + " = ?", new String[]{""+editid});
                context.getContentResolver().delete(CalendarContract.Attendees.CONTENT_URI, CalendarContract.Attendees.EVENT_ID+" = ?", new String[]{""+editid});
            }


            // Attendees are written only when at least one was chosen.
            boolean haspeople = false;
            if(peoplechoicelist !=null && peoplechoicelist.size() > 0 ){
                haspeople = true;
            }
            if(haspeople){
                int attendnum = peoplechoicelist.size();
                for(int i = 0; i < attendnum; i++){
                    ContentValues attendvalues = new ContentValues();
                    HashMap<String, String> map = peoplechoicelist.get(i);
                    // ATTENDEE_EMAIL takes phoneEmail, which holds the number for phone entries
                    // and the address for email entries.
                    attendvalues.put(CalendarContract.Attendees.ATTENDEE_NAME, map.get("peopleName"));
                    attendvalues.put(CalendarContract.Attendees.ATTENDEE_EMAIL, map.get("phoneEmail"));
                    attendvalues.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, CalendarContract.Attendees.RELATIONSHIP_NONE);
                    attendvalues.put(CalendarContract.Attendees.EVENT_ID, insertid);
                    // contacttype becomes ATTENDEE_TYPE, so initperson can tell the two kinds
                    // apart on the next edit.
                    attendvalues.put(CalendarContract.Attendees.ATTENDEE_TYPE, Integer.parseInt(map.get("contacttype")));
                    context.getContentResolver().insert(CalendarContract.Attendees.CONTENT_URI, attendvalues);
                }
            }

            // One reminder per row on screen, in screen order.
            int remindnum = remindlayoutlist.size();
            for(int j = 0; j < remindnum; j++){
                LinearLayout remindlayout = remindlayoutlist.get(j);
                Spinner remindadvancespinner = (Spinner)remindlayout.findViewById(R.id.advancespinner);
                ContentValues remindvalues = new ContentValues();
                // Spinner positions 0 to 6 map to 0, 10, 30, 60, 120, 360 and 1440 minutes, the
                // same table editinitremind matches against. Any other id leaves 0.
                int remindadvanceaction = (int) remindadvancespinner.getSelectedItemId();
                int minute = 0;
                switch(remindadvanceaction){
                    case 0:
                        minute = 0;
                        break;
                    case 1:
                        minute = 10;
                        break;
                    case 2:
                        minute = 30;
                        break;
                    case 3:
                        minute = 60;
                        break;
                    case 4:
                        minute = 120;
                        break;
                    case 5:
                        minute = 360;
                        break;
                    case 6:
                        minute = 1440;
                        break;
                }
                // Reminder minutes before the start.
                remindvalues.put(CalendarContract.Reminders.MINUTES, minute);
                remindvalues.put(CalendarContract.Reminders.EVENT_ID, insertid);
                remindvalues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, remindvalues);
            }
        }catch(Exception e){
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            return;
        }

        // Only reached after every write succeeded: create pops the fragment stack, edit reports
        // to the activity.
        if(action == 0){
            mainactivity.popfragmentstack();
        }else{
            mainactivity.editeventdone();
        }
    }

    /**
     * Sends the four date and time buttons to their dialogs. The gotomapbtn case runs only if a
     * view with that id is given this listener.
     */
    private class EventBtnOnClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.gotomapbtn:
                    if(choicemaplayout == null || choicemaplayout.getVisibility() == View.GONE){
                        Intent intent = new Intent();
                        intent.putExtra("colorflag", colorflag);
                        intent.putExtra("padding", paddingtop);
                        intent.setClass(getActivity(), ChoiceMapFragmentActivity.class);
                        startActivityForResult(intent, 99);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }else{
                        locationcontent = "";
                        gotomapbtn.setImageResource(R.drawable.btn_card_map_style);
                        locationedittext.setVisibility(View.VISIBLE);
                        locationtext.setVisibility(View.GONE);
                        choicemaplayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.eventbegindatebtn:
                    showsetbegindatedialog();
                    break;
                case R.id.eventbegintimebtn:
                    showsetbegintimedialog();
                    break;
                case R.id.eventenddatebtn:
                    showsetenddatedialog();
                    break;
                case R.id.eventendtimebtn:
                    showsetendtimedialog();
                    break;
            }
        }
    }
    /**
     * Preset start times: positions 0 to 5 start 1 to 6 hours from now, 6 starts in 12 hours, 7
     * tomorrow at 09:00, 8 tomorrow at 14:00, and 9 is custom and shows the date and time buttons.
     * Every preset except the first edit-mode custom pick sets the end one hour after the start.
     */
    private class EventTimeSpinnerSelectListener implements OnItemSelectedListener{
        /**
         * Makes sure both calendars exist, since setting the end below assumes it is not null.
         */
        public EventTimeSpinnerSelectListener(){
            if(eventbegincalendar == null){
                eventbegincalendar = Calendar.getInstance();
            }
            if(eventendcalendar == null){
                eventendcalendar = Calendar.getInstance();
            }
        }
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {

            // Each preset creates a new start Calendar, while the end object is reused and reset.
            switch(position){
                case 0:
                    eventbegincalendar = Calendar.getInstance();
                    eventbegincalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS);
                    eventendcalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS);
                    break;
                case 1:
                    eventbegincalendar = Calendar.getInstance();
                    eventbegincalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS*2);
                    eventendcalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS);
                    break;
                case 2:
                    eventbegincalendar = Calendar.getInstance();
                    eventbegincalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS*3);
                    eventendcalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS);
                    break;
                case 3:
                    eventbegincalendar = Calendar.getInstance();
                    eventbegincalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS*4);
                    eventendcalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS);
                    break;
                case 4:
                    eventbegincalendar = Calendar.getInstance();
                    eventbegincalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS*5);
                    eventendcalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS);
                    break;
                case 5:
                    eventbegincalendar = Calendar.getInstance();
                    eventbegincalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS*6);
                    eventendcalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS);
                    break;
                case 6:
                    eventbegincalendar = Calendar.getInstance();
                    eventbegincalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS*12);
                    eventendcalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS);
                    break;
                case 7:
                    eventbegincalendar = Calendar.getInstance();
                    // DATE + 1 rolls over through lenient fields, so the last day of a month gives
                    // the first of the next. Seconds and millis keep their current values.
                    eventbegincalendar.set(eventbegincalendar.get(Calendar.YEAR),eventbegincalendar.get(Calendar.MONTH), eventbegincalendar.get(Calendar.DATE)+1, 9, 0);
                    eventendcalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS);
                    break;
                case 8:
                    eventbegincalendar = Calendar.getInstance();
                    eventbegincalendar.set(eventbegincalendar.get(Calendar.YEAR),eventbegincalendar.get(Calendar.MONTH), eventbegincalendar.get(Calendar.DATE)+1, 14, 0);
                    eventendcalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS);
                    break;
                case 9:
                    // In edit mode, the first custom selection comes from timetypetask's
                    // setSelection(9). Here it only sets the flag and keeps the loaded times;
                    // later custom picks reset them.
                    if(!edittimeset && action != 0){
                        edittimeset = true;
                        break;
                    }
                    // A custom pick starts from now, or from quicktime in quick create.
                    eventbegincalendar = Calendar.getInstance();
                    if(isquickcreate){
                        eventbegincalendar.setTimeInMillis(quicktime);
                    }
                    eventendcalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS);
                    break;
            }
            // Custom shows the time block with current values; the repeat text refresh waits one
            // second through message 3.
            if(position == 9){
                eventtimesetlayout.setVisibility(View.VISIBLE);
                begindatebtn.setText(DateFormat.getDateInstance(DateFormat.FULL)
                        .format(eventbegincalendar.getTime()));
                begintimebtn.setText(dfhm.format(eventbegincalendar.getTime()));
                enddatebtn.setText(DateFormat.getDateInstance(DateFormat.FULL)
                        .format(eventendcalendar.getTime()));
                endtimebtn.setText(dfhm.format(eventendcalendar.getTime()));
                // Message 3 runs initrepeatspinner, which rebuilds a monthly BYDAY from the new
                // start.
                if(eventrepeatlayout != null && eventrepeatlayout.getVisibility() ==View.VISIBLE){
                    Message message = new Message();
                    message.what = 3;
                    eventhandler.sendMessageDelayed(message, 1000);
                }
            }else{
                // Leaving custom hides the time block and refreshes the repeat text after a delay;
                // if the block was already hidden, the refresh runs at once.
                if(eventtimesetlayout.getVisibility() == View.VISIBLE){
                    eventtimesetlayout.setVisibility(View.GONE);
                    if(eventrepeatlayout != null && eventrepeatlayout.getVisibility() ==View.VISIBLE){
                        Message message = new Message();
                        message.what = 3;
                        eventhandler.sendMessageDelayed(message, 1000);
                    }
                }else{
                    // Without the delay, initrepeatspinner runs directly on this selection.
                    if(eventrepeatlayout != null && eventrepeatlayout.getVisibility() == View.VISIBLE){
                        initrepeatspinner();
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Stores the repeat editor's rule and its summary text.
     */
    private class RepeatSetDone implements EventRepeatFactory.EventRepeatDoneListener{
        @Override
        public void RepeatDone(String newrrule, String rruletitle) {
            repeatcontentbtn.setText(rruletitle);
            rrule = newrrule;
        }
    }

    /**
     * The selected position is the index setevent uses in the account arrays.
     */
    private class AccountSelectListener implements OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            calendarid = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Localized labels read in onCreateView, so timetypetask can use them off the main thread.
     */
    private String tomorrowtime1;
    private String tomorrowtime2;
    private String todaystring;
    private String tomorrowstring;

    /**
     * Builds the ten preset labels on a worker thread. The first seven get "(today|tomorrow
     * HH:mm)" added from now, or from quicktime; 7 and 8 are fixed tomorrow labels and 9 is
     * custom. It then sets the adapter, the first selection and the listener on the UI thread.
     */
    private Runnable timetypetask = new Runnable(){

        @Override
        public void run() {
            eventtimewordtoSpan = new Spannable[10];
            Calendar choicetimecalendar = Calendar.getInstance();
            if(isquickcreate){
                choicetimecalendar.setTimeInMillis(quicktime);
            }
            // Adding up to 12 hours never passes a full day, so a resulting hour lower than this
            // one means tomorrow.
            int hourtime = choicetimecalendar.get(Calendar.HOUR_OF_DAY);
            long basetime = choicetimecalendar.getTimeInMillis();

            // Slots 7 to 9 take fixed text; the loop below fills 0 to 6.
            eventtimewordtoSpan[9] = new SpannableString(eventtimetypestrings[9]);
            eventtimewordtoSpan[7] = new SpannableString(tomorrowtime1);
            eventtimewordtoSpan[8] = new SpannableString(tomorrowtime2);
            // Offsets are 1 to 6 hours for i = 0 to 5 and 12 hours for i = 6, matching the preset
            // listener.
            for(int i = 0; i < 7; i++){
                switch(i){
                    case 0:
                        choicetimecalendar.setTimeInMillis(basetime+DateUtils.HOUR_IN_MILLIS);
                        break;
                    case 1:
                        choicetimecalendar.setTimeInMillis(basetime+DateUtils.HOUR_IN_MILLIS*2);
                        break;
                    case 2:
                        choicetimecalendar.setTimeInMillis(basetime+DateUtils.HOUR_IN_MILLIS*3);
                        break;
                    case 3:
                        choicetimecalendar.setTimeInMillis(basetime+DateUtils.HOUR_IN_MILLIS*4);
                        break;
                    case 4:
                        choicetimecalendar.setTimeInMillis(basetime+DateUtils.HOUR_IN_MILLIS*5);
                        break;
                    case 5:
                        choicetimecalendar.setTimeInMillis(basetime+DateUtils.HOUR_IN_MILLIS*6);
                        break;
                    case 6:
                        choicetimecalendar.setTimeInMillis(basetime+DateUtils.HOUR_IN_MILLIS*12);
                        break;
                }
                // At 20:00, plus 6 hours gives 02:00; 2 < 20, so the label says tomorrow 02:00. At
                // 11:00, plus 12 hours gives 23:00, which is today.
                eventtimetypestrings[i] += " ("+(choicetimecalendar.get(Calendar.HOUR_OF_DAY) >= hourtime ? todaystring : tomorrowstring)+" "+dfhm.format(choicetimecalendar.getTime())+")";
                eventtimewordtoSpan[i] = new SpannableString(eventtimetypestrings[i]);
            }
            // The appended labels cannot be reused, so the array is dropped; onCreateView reloads
            // it.
            eventtimetypestrings = null;
            if(isinactivity && getActivity() != null){
                getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        ArrayAdapter<Spannable> eventtypeadapter = new ArrayAdapter<Spannable>(context, R.layout.alarmcreatespinneritem,  eventtimewordtoSpan);
                        eventtypeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        timetypespinner.setAdapter(eventtypeadapter);
                        // Create starts on the first preset; edit and quick create start on
                        // custom. The listener is attached afterwards, and case 9's edittimeset
                        // check keeps the loaded times on the first edit-mode selection.
                        if(action == 0){
                            timetypespinner.setSelection(0);
                        }else{
                            timetypespinner.setSelection(9);
                        }
                        if(isquickcreate){
                            timetypespinner.setSelection(9);
                        }

                        // Its constructor makes sure both Calendar fields exist before any
                        // selection arrives.
                        timetypespinner.setOnItemSelectedListener(new EventTimeSpinnerSelectListener());
                    }
                });
            }
        }
    };

    /**
     * Lists calendars the user owns, filtered by a per-calendar preference, into parallel arrays,
     * then picks one. A new event takes the last Google calendar, an edit takes the event's
     * calendar, and the fallback is an account named CALENDAR_DISPLAY_NAME. Any exception leaves
     * what was built so far, and the spinner is set up only if accountnames exists.
     */
    private Runnable accounttask = new Runnable(){
        @Override
        public void run() {
            try{
                // Shared with the app's settings; multi-process mode rereads the stored values.
                SharedPreferences accountpreference = getActivity().getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
                String[] accountvalues = new String[]{
                        CalendarContract.Calendars._ID,
                        CalendarContract.Calendars.ACCOUNT_NAME,
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                        CalendarContract.Calendars.CALENDAR_COLOR,
                        CalendarContract.Calendars.ACCOUNT_TYPE,
                };
                // Only calendars with owner access are listed.
                Cursor accountcursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                        accountvalues,
                        CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " = " + CalendarContract.Calendars.CAL_ACCESS_OWNER, null, null);
                ArrayList<Object> accountlist = new ArrayList<Object>();
                accountcursor.moveToFirst();
                while(!accountcursor.isAfterLast()){
                    // The display name is the preference key, and a calendar with no stored value
                    // counts as enabled.
                    if(accountpreference.getBoolean(accountcursor.getString(2),true) || accountcursor.getString(2).equals(CALENDAR_DISPLAY_NAME)){
                        accountlist.add(accountcursor.getInt(0));
                        accountlist.add(accountcursor.getString(1));
                        accountlist.add(accountcursor.getInt(3));
                        accountlist.add(accountcursor.getString(4));
                    }
                    accountcursor.moveToNext();
                }
                accountcursor.close();
                // Four entries per calendar, so 12 entries mean 3 calendars.
                int accountnum = accountlist.size() / 4;

                calendarids = new int[accountnum];
                accountnames = new String[accountnum];
                accountcolors = new int[accountnum];
                accounttypes = new String[accountnum];

                // Unpacks the flat list in steps of four: id, account name, color, account type.
                for(int i = 0; i < accountnum; i++){
                    calendarids[i] = (Integer) accountlist.get(i * 4);
                    accountnames[i] = accountlist.get(i*4+1).toString();
                    accountcolors[i] = (Integer) accountlist.get(i*4+2);
                    accounttypes[i] = accountlist.get(i*4+3).toString();
                    if(action == 0){

                        // The loop keeps going, so among several Google calendars the last one
                        // wins.
                        if(accounttypes[i].equals("com.google")){
                            calendarid = i;
                        }
                    }else{
                        // Edit mode selects the edited event's calendar.
                        if(calendarids[i] == editcalendarid){
                            calendarid = i;
                        }
                    }
                }
                // The fallback compares account names, not display names, with
                // CALENDAR_DISPLAY_NAME. calendarid stays -1 if nothing matches.
                if(calendarid == -1){
                    for(int i = 0; i < accountnum; i++){
                        if(accountnames[i].equals(CALENDAR_DISPLAY_NAME)){
                            calendarid = i;
                        }
                    }
                }
            }catch(Exception e){
            }
            // The adapter is set only when the fragment is still attached and the arrays were
            // built.
            if(isinactivity && getActivity() != null && accountnames != null){
                getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        ArrayAdapter<String> accountadapter = new ArrayAdapter<String>(context, R.layout.alarmcreatespinneritem,  accountnames);
                        accountadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        accountspinner.setAdapter(accountadapter);

                        accountspinner.setSelection(calendarid);
                        accountspinner.setOnItemSelectedListener(new AccountSelectListener());
                    }
                });
            }
        }
    };

    /**
     * Runs accounttask off the main thread; calendarid is final only once it finishes.
     */
    private void initaccount(){
        new Thread(accounttask).start();
    }

    private void initeventtimetypespinner(){
        new Thread(timetypetask).start();
    }





    /**
     * Number of provider color rows, counted in setevent; 0 makes setevent use raw colors.
     */
    private int googlecolornum = 0;

    /**
     * Reads the last known location early, so a map set up later can move to it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        isinactivity = true;
        getlocation();
    }

    private int startflag = 0;

    /**
     * Rereads the week-start preference on each resume. It is stored as text, and a non-numeric
     * value throws here.
     */
    @Override
    public void onResume(){
        super.onResume();
        isinactivity = true;
        firstweek = Integer.parseInt(getActivity().getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS)
                .getString("firstweek", "0"));
    }




    /**
     * True from attach, view creation, resume or a returning result until onStop or onDetach.
     * Every worker thread checks it before posting to the UI.
     */
    private boolean isinactivity = false;
    @Override
    public void onStop(){
        super.onStop();
        isinactivity = false;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    public void onPause(){
        super.onPause();

    }

    /**
     * Call before onCreateView so the paddings apply to the layout and the maps.
     */
    public void setpadding(int top, int bottom){
        paddingtop = top;
        paddingbottom = bottom;
    }

    /**
     * Accept saves only with a non-empty title; color opens the color dialog. Both fall through to
     * the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if(item.getItemId() == R.id.choicecolor){
            showcolorflagdialog();
        }else if(item.getItemId() == R.id.eventaccept){
            eventcontent = eventcontentedit.getText().toString();
            if(eventcontent.equals("")){
                Toast.makeText(context, getString(R.string.eventcontentnotnull), Toast.LENGTH_LONG).show();
            }else{
                setevent();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the icon for the current colorflag; invalidatePanelMenu calls it again after a color
     * change.
     */
    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        android.view.MenuItem menuitem = menu.findItem(R.id.choicecolor);
        menuitem.setIcon(actionbaricons[colorflag]);
    }



    /**
     * Adds one reminder row per stored reminder, at child index 6 + i, with the spinner set to the
     * nearest option not below the stored minutes. The add button hides at five rows or more, and
     * the title shows only when there is a row.
     */
    private void editinitremind(){
        Cursor remindcursor = getActivity().getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, new String[]{
                CalendarContract.Reminders.MINUTES,
        }, CalendarContract.Reminders.EVENT_ID + " = " + editid, null, null);
        remindcursor.moveToFirst();

        remindlayoutlist = new ArrayList<LinearLayout>();
        int remindnum = remindcursor.getCount();
        // Option minutes by spinner position: 0, 10, 30, 60, 120, 360, 1440, the same table
        // setevent uses.
        int[] minutes = new int[7];
        minutes[1] = 10;
        minutes[2] = 30;
        minutes[3] = 60;
        minutes[4] = 120;
        minutes[5] = 360;
        minutes[6] = 1440;
        if(remindnum > 0){
            for(int i = 0; i < remindnum; i++){
                remindcursor.moveToPosition(i);
                LinearLayout remindlayout = (LinearLayout) inflater.inflate(R.layout.eventremindlayout, null);
                Spinner advancespinner = (Spinner) remindlayout.findViewById(R.id.advancespinner);
                ImageButton deleteremindbtn = (ImageButton) remindlayout.findViewById(R.id.deleteeventremind);
                deleteremindbtn.setOnClickListener(new DeleteRemindBtnListener());
                ArrayAdapter<CharSequence> advanceadapter = ArrayAdapter.createFromResource(context,
                        R.array.eventadvancestring, R.layout.alarmcreatespinneritem);
                advanceadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                advancespinner.setAdapter(advanceadapter);
                // Stored minutes are read from each row in turn.
                int minute = remindcursor.getInt(0);
                int select = 1;
                if(minute == 0){
                    select = 0;
                }else{
                    // Picks j + 1 when minutes[j] < minute <= minutes[j + 1]: 45 gives 3 (60) and
                    // 5 gives 1 (10). A value above 1440 matches nothing and keeps the default 1.
                    for(int j = 0; j < 6; j++){
                        if(minute > minutes[j] && minute <= minutes[j+1]){
                            select = j + 1;
                        }
                    }
                }
                advancespinner.setSelection(select);
                // Reminder rows start at child index 6 of the content layout, after the fixed
                // rows.
                eventcontentlayout.addView(remindlayout,i+6);
                remindlayoutlist.add(remindlayout);
            }
        }
        remindcursor.close();
        // Five reminders is the limit for the add button.
        if(remindnum >= 5){
            event_reminder_btn.setVisibility(View.GONE);
        }
        if(remindnum == 0){
            remindtitletext.setVisibility(View.GONE);
        }else{
            remindtitletext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one reminder row, defaulting to spinner position 1 (10 minutes), below the existing
     * reminders, and hides the add button at five rows.
     */
    private void addeventremind(){
        if(remindlayoutlist == null){
            remindlayoutlist = new ArrayList<LinearLayout>();
        }
        if(remindtitletext.getVisibility() == View.GONE){
            remindtitletext.setVisibility(View.VISIBLE);
        }
        LinearLayout remindlayout = (LinearLayout) inflater.inflate(R.layout.eventremindlayout, null);
        Spinner reminderspinner = (Spinner) remindlayout.findViewById(R.id.advancespinner);
        ImageButton deleteremindbtn = (ImageButton) remindlayout.findViewById(R.id.deleteeventremind);
        deleteremindbtn.setOnClickListener(new DeleteRemindBtnListener());
        ArrayAdapter<CharSequence> advanceadapter = ArrayAdapter.createFromResource(context,
                R.array.eventadvancestring, R.layout.alarmcreatespinneritem);
        advanceadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reminderspinner.setAdapter(advanceadapter);
        // Position 1 maps to 10 minutes in setevent.
        reminderspinner.setSelection(1);
        // Rows go at index 6 + count, so new reminders stack in order above the attendee rows.
        eventcontentlayout.addView(remindlayout,remindlayoutlist.size()+6);
        remindlayoutlist.add(remindlayout);



        if(remindlayoutlist.size() >=5){
            event_reminder_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Removes a reminder row, shows the add button again below five rows, and hides the title when
     * none are left.
     */
    private class DeleteRemindBtnListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            LinearLayout father = (LinearLayout)v.getParent();
            eventcontentlayout.removeView(father);
            remindlayoutlist.remove(father);
            if(remindlayoutlist.size() >= 5){
                event_reminder_btn.setVisibility(View.GONE);
            }else{
                event_reminder_btn.setVisibility(View.VISIBLE);
            }
            if(remindlayoutlist.size()==0){
                remindtitletext.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sets the start date only. initrepeatspinner then refreshes the buttons, moves the end past
     * the start if needed, and rebuilds a monthly BYDAY.
     */
    @Override
    public void onDateSet(CalendarDatePickerDialog dialog, int year,
                          int monthOfYear, int dayOfMonth) {
        eventbegincalendar.set(year, monthOfYear, dayOfMonth);
        initrepeatspinner();
    }


    /**
     * Same rule as the begin time dialog: a start after the end moves the end to one hour after
     * the start.
     */
    @Override
    public void onTimeSet(RadialTimePickerDialog view, int hourOfDay, int minute) {
        eventbegincalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        eventbegincalendar.set(Calendar.MINUTE, minute);
        begintimebtn.setText(dfhm.format(eventbegincalendar.getTime()));
        if(eventbegincalendar.getTimeInMillis() > eventendcalendar.getTimeInMillis()){
            eventendcalendar.setTimeInMillis(eventbegincalendar.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS);

            enddatebtn.setText(DateFormat.getDateInstance(DateFormat.FULL)
                    .format(eventendcalendar.getTime()));
            endtimebtn.setText(dfhm.format(eventendcalendar.getTime()));
        }
    }


    /**
     * Two fixed pages, phone then email, built in the constructor. The constructor also assigns
     * the fragment's manual-entry fields and creates both list adapters, which start their loader
     * threads.
     */
    private class ContactPagerAdapter extends PagerAdapter{
        private List<View> viewlist = new ArrayList<View>();
        private String[] pagertitles = new String[]{getString(R.string.telephone),getString(R.string.email)};
        private ListView contactslistview;
        private ListView emaillistview;
        public ContactPagerAdapter(Context context){
            View phonecontentview = inflater.inflate(R.layout.eventchoicephonelayout, null);
            View emailcontentview = inflater.inflate(R.layout.eventchoicemaillayout, null);

            LinearLayout phonecontentlayout = (LinearLayout) phonecontentview;
            LinearLayout emailcontentlayout = (LinearLayout) emailcontentview;

            phonecontentlayout.setLayoutTransition(new LayoutTransition());
            emailcontentlayout.setLayoutTransition(new LayoutTransition());

            // These fragment fields exist only after this constructor runs, which is why the
            // dialog buttons work only once it is built.
            selfphonenametext = (EditText)phonecontentlayout.findViewById(R.id.selfphonenametext);
            selfphonenumtext = (EditText)phonecontentlayout.findViewById(R.id.selfphonenumtext);
            selfemailnametext = (EditText)emailcontentlayout.findViewById(R.id.selfemailnametext);
            selfemailaddresstext = (EditText)emailcontentlayout.findViewById(R.id.selfemailaddresstext);
            viewlist.add(phonecontentlayout);
            viewlist.add(emailcontentlayout);
            selfphonelayout = (LinearLayout) phonecontentlayout.findViewById(R.id.selfphonelayout);
            selfemaillayout = (LinearLayout) emailcontentlayout.findViewById(R.id.selfemaillayout);
            contactslistview = (ListView) phonecontentlayout.findViewById(R.id.contactslistview);
            emaillistview = (ListView) emailcontentlayout.findViewById(R.id.emaillistview);
            // Creating the adapters starts their loader threads right away.
            msncontactadapter = new ContactAdapter(context);
            contactslistview.setAdapter(msncontactadapter);
            emailadapter = new EmailAdapter(context);
            emaillistview.setAdapter(emailadapter);
            contactslistview.setOnItemClickListener(new MyContactItemClickListener(0));
            emaillistview.setOnItemClickListener(new MyContactItemClickListener(1));
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Pages are the stored views themselves, so identity comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View)object;
        }
        @Override
        public void destroyItem(View container,int position,Object object)
        {
            ((ViewPager) container).removeView(viewlist.get(position));
        }
        /**
         * Adds the prebuilt page view to the pager and returns it as its key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(viewlist.get(position));
            return viewlist.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pagertitles[position];
        }
    }

    /**
     * Lists phone contacts with a radio mark on msncontactid. Its constructor starts the loader
     * thread, which replaces peopleshowlist on the UI thread when done.
     */
    private class ContactAdapter extends BaseAdapter{
        private Contactholder contactholder;
        public ContactAdapter(Context context){
            // A new adapter resets the selection to the first row.
            msncontactid = 0;
            if(peopleshowlist == null){
                peopleshowlist = new ArrayList<HashMap<String,String>>();
            }
            thread.start();
        }

        ArrayList<HashMap<String, String>> peopleshowlist1;
        /**
         * A single Thread object per adapter, started once by the constructor.
         */
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                peopleshowlist1 = new ArrayList<HashMap<String,String>>();
                Cursor cursor=context.getContentResolver().query(Phone.CONTENT_URI, null,null,null,  ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                if(cursor != null){
                    while(cursor.moveToNext())
                    {
                        // Each number becomes an entry with the number in both phoneNum and
                        // phoneEmail, and contacttype "2".
                        HashMap<String,String> map = new HashMap<String, String>();
                        int indexPeopleName = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                        int indexPhoneNum = cursor.getColumnIndex(Phone.NUMBER);
                        String strPeopleName = cursor.getString(indexPeopleName);
                        String strPhoneNum = cursor.getString(indexPhoneNum);
                        map.put("peopleName", strPeopleName);
                        map.put("phoneNum", strPhoneNum);
                        map.put("phoneEmail", strPhoneNum);
                        map.put("contacttype", "2");
                        peopleshowlist1.add(map);
                    }
                }
                try{
                    cursor.close();
                }catch(Exception e){

                }
                if(isinactivity && getActivity() != null){
                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // Swapping the whole list on the UI thread means getCount never sees a
                            // list still being filled.
                            peopleshowlist = peopleshowlist1;
                            msncontactadapter.notifyDataSetInvalidated();
                        }
                    });
                }
            }
        });


        @Override
        public int getCount() {
            return peopleshowlist.size();

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses row views through the holder and checks the radio only on the selected row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                contactholder = new Contactholder();
                convertView = inflater.inflate(R.layout.msncontactitemlayout, null);
                contactholder.contactname = (TextView) convertView.findViewById(R.id.msncontactnametext);
                contactholder.contactnum = (TextView) convertView.findViewById(R.id.msncontactnumtext);
                contactholder.contactradiobtn = (RadioButton) convertView.findViewById(R.id.msncontentitemradiobtn);
                convertView.setTag(contactholder);
            }else{
                contactholder = (Contactholder) convertView.getTag();
            }

            HashMap<String,String> map = peopleshowlist.get(position);
            contactholder.contactname.setText(map.get("peopleName").toString());
            contactholder.contactnum.setText(map.get("phoneEmail").toString());
            // Rows are redrawn after each click, so only one radio stays checked.
            if(position == msncontactid){
                contactholder.contactradiobtn.setChecked(true);
            }else{
                contactholder.contactradiobtn.setChecked(false);
            }
            return convertView;
        }

        private class Contactholder{
            TextView contactnum;
            TextView contactname;
            RadioButton contactradiobtn;
        }

    }

    /**
     * Lists every email of every contact with a radio mark on emailid. When loading finds none,
     * manual email entry opens.
     */
    private class EmailAdapter extends BaseAdapter{
        private EmailHolder emailholder;
        public EmailAdapter(Context context){
            // Starts empty so getCount works before loading finishes.
            emailshowlist = new ArrayList<HashMap<String,String>>();
            thread.start();
        }

        private ArrayList<HashMap<String,String>> emailshowlist1;
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                emailshowlist1 = new ArrayList<HashMap<String,String>>();
                try{
                    Cursor peoplecursor = context.getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null);
                    if(peoplecursor != null){
                        peoplecursor.moveToFirst();
                        while(!peoplecursor.isAfterLast()){
                            String peopleid = peoplecursor.getString(peoplecursor.getColumnIndex("_id"));
                            // One email query per contact; a null cursor skips that contact.
                            Cursor emailcursor = context.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[]{peopleid}, null);
                            if(emailcursor == null){
                                peoplecursor.moveToNext();
                                continue;
                            }
                            emailcursor.moveToFirst();
                            while(!emailcursor.isAfterLast()){
                                try{
                                    HashMap<String,String> map = new HashMap<String, String>();
                                    map.put("peopleName", peoplecursor.getString(peoplecursor.getColumnIndex("display_name")));
                                    map.put("phoneNum", "");
                                    map.put("phoneEmail", emailcursor.getString(emailcursor.getColumnIndex("data1")));
                                    map.put("contacttype", "0");
                                    emailshowlist1.add(map);
                                }catch(Exception e){

                                }
                                emailcursor.moveToNext();
                            }
                            emailcursor.close();
                            peoplecursor.moveToNext();
                        }
                    }
                    if(peoplecursor != null){
                        peoplecursor.close();
                    }
                    // Any exception in loading skips the swap, and the list stays empty.
                    if(isinactivity && getActivity() != null){
                        getActivity().runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                emailshowlist = emailshowlist1;
                                emailadapter.notifyDataSetInvalidated();
                                // With no addresses found, manual entry is shown straight away.
                                if(emailshowlist.size() == 0){
                                    selfemaillayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }catch(Exception e){

                }
            }});

        @Override
        public int getCount() {
            return emailshowlist.size();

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View returnview = null;
            // Negative positions return null.
            if(position >= 0){
                if(convertView == null){
                    emailholder = new EmailHolder();
                    convertView = inflater.inflate(R.layout.msncontactitemlayout, null);
                    emailholder.emailname = (TextView) convertView.findViewById(R.id.msncontactnametext);
                    emailholder.emaildata = (TextView) convertView.findViewById(R.id.msncontactnumtext);
                    emailholder.emailradiobtn = (RadioButton) convertView.findViewById(R.id.msncontentitemradiobtn);
                    convertView.setTag(emailholder);
                }else{
                    emailholder = (EmailHolder) convertView.getTag();
                }
                returnview = convertView;
                HashMap<String,String> map = emailshowlist.get(position);
                emailholder.emailname.setText(map.get("peopleName").toString());
                emailholder.emaildata.setText(map.get("phoneEmail").toString());
                if(position == emailid){
                    emailholder.emailradiobtn.setChecked(true);
                }else{
                    emailholder.emailradiobtn.setChecked(false);
                }
            }
            return returnview;
        }

        private class EmailHolder{
            TextView emaildata;
            TextView emailname;
            RadioButton emailradiobtn;
        }
    }

    /**
     * flag 0 tracks the phone list and 1 the email list. A click stores the row index and redraws
     * the list so the radio moves.
     */
    private class MyContactItemClickListener implements OnItemClickListener{
        int flag = 0;
        public MyContactItemClickListener(int flag){
            this.flag = flag;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if(flag == 0){
                msncontactid = position;
                msncontactadapter.notifyDataSetChanged();
            }else{
                emailid = position;
                emailadapter.notifyDataSetChanged();
            }

        }}

    /**
     * Taps on the interactive map: marks the point, stores it in the location or locationtype
     * fields by radio state, then reverse-geocodes it on a worker thread. The first result's
     * formatted_address becomes the text, and any failure keeps the previous text.
     */
    private class MyChoiceMapClickClickListener implements OnMapClickListener{
        @Override
        public void onMapClick(LatLng point) {

            if(locationtitlelayout.getVisibility() == View.GONE){
                locationtitlelayout.setVisibility(View.VISIBLE);
            }
            mapsearchbar.setVisibility(View.VISIBLE);
            mapsearchtextview.setText("");
            CameraPosition LOCATION = new CameraPosition.Builder().target(
                    new LatLng(point.latitude, point.longitude)).zoom(15.5f).bearing(0).tilt(0).build();
            // The radio decides which of the two stored points this tap sets.
            if(timeeventradiobtn.isChecked()){
                locationx = point.latitude;
                locationy = point.longitude;
            }else{
                locationtypex = point.latitude;
                locationtypey = point.longitude;
            }
            CameraUpdateFactory.newCameraPosition(LOCATION);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(LOCATION),null);
            mMap.clear();
            mMap.addMarker(new MarkerOptions().position(point).draggable(false));

            // The network call runs off the main thread; only the text update is posted back.
            Thread thread = new Thread(new Runnable(){
                @Override
                public void run(){
                    HttpClient client = new DefaultHttpClient();
                    // The host comes from preferences with a built-in default, and the two %s take
                    // latitude then longitude.
                    String queryaddress = mainactivity.getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS).getString("googlemapshost", "http://maps.googleapis.com") + "/maps/api/geocode/json?latlng=%s,%s&sensor=true&language=zh_cn";
                    String uri = "";
                    if(timeeventradiobtn.isChecked()){
                        uri = String.format(queryaddress, locationx+"", locationy+"");
                    }else{
                        uri = String.format(queryaddress, locationtypex+"", locationtypey+"");
                    }
                    HttpGet request = new HttpGet( uri );
                    try
                    {
                        HttpResponse response = client.execute(request);
                        String result = EntityUtils.toString(response.getEntity());
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray array = jsonObject.getJSONArray("results");
                        // With no results opt(0) is null, the next call throws, and the catch
                        // keeps the earlier text.
                        JSONObject jsonObject2 = (JSONObject)array.opt(0);
                        if(timeeventradiobtn.isChecked()){
                            locationcontent = jsonObject2.getString("formatted_address");
                        }else{
                            locationtypecontent = jsonObject2.getString("formatted_address");
                        }
                    }catch(Exception e)
                    {
                    }finally{
                        // The client is shut down whether or not the request worked.
                        client.getConnectionManager().shutdown();
                    }
                    // The progress bar hides and the text refreshes only if the fragment is still
                    // attached.
                    if(isinactivity && getActivity() != null){
                        getActivity().runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                mapsearchbar.setVisibility(View.INVISIBLE);
                                if(timeeventradiobtn.isChecked())
                                {mapsearchtextview.setText(locationcontent);
                                }else{
                                    mapsearchtextview.setText(locationtypecontent);
                                }
                            }
                        });
                    }

                }
            });
            thread.start();
        }
    }

    /**
     * Maps each swatch id to colorflag 0 to 6; other ids leave colorflag unchanged.
     */
    private class MyColorBtnOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.colorflaggreen:
                    colorflag = 0;
                    break;
                case R.id.colorflaggreen2:
                    colorflag = 1;
                    break;
                case R.id.colorflagblue:
                    colorflag = 2;
                    break;
                case R.id.colorflagblue2:
                    colorflag = 3;
                    break;
                case R.id.colorflagred:
                    colorflag = 4;
                    break;
                case R.id.colorflagorange:
                    colorflag = 5;
                    break;
                case R.id.colorflagpurple:
                    colorflag = 6;
                    break;
            }
            // Makes onPrepareOptionsMenu run again, so the color icon updates.
            mainactivity.getWindow().invalidatePanelMenu(0);
            colordialog.dismiss();
        }
    }

    /**
     * One autocomplete candidate: name, sort key, number or address, and kind (1 phone, 2 email).
     */
    private class Usename{
        public String usename;
        public String usedisplayname;
        public String usedata;
        public int usetype;
    }

    /**
     * Keeps the full candidate list and a filtered list for the dropdown. The filter runs on the
     * Filter worker thread and publishes on the UI thread.
     */
    private class AutoCompleteAdapter extends BaseAdapter implements Filterable{
        private ArrayList<Usename> alllist;
        public ArrayList<Usename> querylist;
        private ViewHolder viewholder;
        private final Object mLock = new Object();

        public ArrayList<Usename> getlist(){
            return querylist;
        }

        /**
         * Keeps the given list itself rather than a copy.
         */
        public AutoCompleteAdapter(ArrayList<Usename> list){
            alllist = list;
            querylist = new ArrayList<Usename>();
        }

        @Override
        public int getCount() {

            // Until the first filter runs, querylist is empty and no rows show.
            return querylist != null && querylist.size() > 0 ? querylist.size() : 0;
        }

        /**
         * Reads the filtered list, the same list getView and the item listener use.
         */
        @Override
        public Object getItem(int position) {

            return querylist.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        /**
         * Reuses row views through a holder; a tag that fails the cast gets a new row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = inflater.inflate(R.layout.auto_complete_item_layout, null);
                viewholder = new ViewHolder();
                viewholder.nametext = (TextView) convertView.findViewById(R.id.nametext);
                viewholder.datatext = (TextView) convertView.findViewById(R.id.datatext);
                convertView.setTag(viewholder);
            }else{
                try{
                    viewholder = (ViewHolder) convertView.getTag();
                }catch(Exception e){
                    convertView = inflater.inflate(R.layout.auto_complete_item_layout, null);
                    viewholder = new ViewHolder();
                    viewholder.nametext = (TextView) convertView.findViewById(R.id.nametext);
                    viewholder.datatext = (TextView) convertView.findViewById(R.id.datatext);
                    convertView.setTag(viewholder);
                }
            }
            // A null filtered list returns a null row.
            if(querylist == null){
                convertView = null;
            }else{
                Usename use = querylist.get(position);
                viewholder.nametext.setText(use.usename);
                viewholder.datatext.setText(use.usedata);

            }

            return convertView;
        }

        /**
         * Matches the typed text as a prefix of name, number or address, or sort key.
         */
        class MyFilter extends Filter{
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // Matching is case-sensitive startsWith, so "an" does not match "Anna".
                if(constraint != null && constraint.length() != 0){
                    final String prefixString = constraint.toString();

                    final int count = alllist.size();
                    final ArrayList<Usename> newValues = new ArrayList<Usename>(count);

                    for (int i = 0; i < count; i++) {
                        final Usename user = alllist.get(i);
                        final String name = user.usename;
                        final String displayname = user.usedisplayname;
                        final String data = user.usedata;

                        if (name.startsWith(prefixString) ||  data.startsWith(prefixString) || displayname.startsWith(prefixString)) {
                            newValues.add(user);
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }else{
                    // Empty input returns a copy of every candidate, made under the lock.
                    synchronized (mLock) {
                        final ArrayList<Usename> list = new ArrayList<Usename>(alllist);
                        results.values = list;
                        results.count = list.size();
                    }
                }
                return results;
            }



            /**
             * Replaces the filtered list, then refreshes the dropdown or clears it when nothing
             * matched.
             */
            @Override
            protected void publishResults(CharSequence constraint,FilterResults results) {
                querylist = (ArrayList<Usename>) results.values;
                if(results.count > 0){
                    autoadapter.notifyDataSetChanged();
                }else{
                    autoadapter.notifyDataSetInvalidated();
                }

            }
        }
        private MyFilter myfilter;
        /**
         * One filter instance per adapter, made on first request.
         */
        @Override
        public Filter getFilter() {
            if(myfilter == null){
                myfilter = new MyFilter();
            }
            return myfilter;
        }

        private class ViewHolder{
            TextView nametext;
            TextView datatext;
        }
    }



    /**
     * Adds the picked candidate as a phone or email attendee, clears the box, closes the dropdown
     * and toggles the keyboard.
     */
    private class Auto_Item_ClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The position indexes the filtered list, the same one the dropdown showed.
            ArrayList<Usename> list = autoadapter.getlist();
            Usename user = list.get(position);
            if(user.usetype == 1){
                addeventpeoplefromedit(user.usename,user.usedata);
            }else{
                addeventemailfromedit(user.usename, user.usedata);
            }
            auto_text.setText("");
            auto_text.dismissDropDown();

            // Toggles the keyboard only while an input method is active.
            InputMethodManager imm = (InputMethodManager)getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm.isActive()){
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    public boolean onKeyDown(){

        return true;
    }


}
