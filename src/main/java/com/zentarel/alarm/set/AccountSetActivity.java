/*
 * Shows the account settings screen: an editable user name kept in "MyPrefsFile" and one row per
 * calendar that has access level 700. Each row has a checkbox whose state is stored in the app
 * preferences under the calendar's display name. searchaccount fills accountlist, and onCreate
 * inflates one row per entry at child index i + 3 of accountlayout. The shared fields accountnum,
 * haslocation, localcalendarlayoutnum and locationcalendarid track the app's own "Alarmone"
 * calendar. Through them the delete/add row either removes that calendar, after a confirm dialog
 * with request code 42, or creates it with createaccount, and both paths redraw the row dividers.
 */
package com.zentarel.alarm.set;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentarel.alarm.R;
import com.zentarel.alarm.dialog.ISimpleDialogListener;
import com.zentarel.alarm.dialog.SetAccountNameDialog;
import com.zentarel.alarm.dialog.SetAccountNameDialog.AccountNameChanged;
import com.zentarel.alarm.dialog.SimpleDialogFragment;
import com.zentarel.alarm.fragment.FragmentData;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class AccountSetActivity extends FragmentActivity implements ISimpleDialogListener {
    private LayoutInflater inflater;
    private SharedPreferences noticepreference;
    private TextView accountnametext;
    private LinearLayout accountlayout;
    private TextView showaccounttext;
    private ArrayList<HashMap<String, String>> accountlist;
    private TextView add_deleteaccounttext;
    private LinearLayout deleteaccountlayout;
    /**
     * Position of the "Alarmone" entry in accountlist, and so of its row at child index value + 3.
     * It stays 0 when no such calendar was found, so a created row goes first.
     */
    private int localcalendarlayoutnum;
    /**
     * Calendars._ID of the "Alarmone" calendar, set in onCreate or from the inserted URI, and used
     * by the delete in onPositiveButtonClicked.
     */
    private int locationcalendarid;
    /**
     * Number of account rows currently in accountlayout. It must stay equal to the real row count,
     * because the divider loops index children i + 3 up to it.
     */
    private int accountnum;
    /**
     * Decides what the delete/add row does: when true it asks to delete the "Alarmone" calendar,
     * when false it creates one.
     */
    private boolean haslocation = false;

    /**
     * Adds the translucent-navigation bit with OR, so the window flags already set are kept.
     * onCreate calls this only on KitKat and later.
     */
    @SuppressLint("InlinedApi")
    private void setstatus() {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        winParams.flags |= bits;
        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes further down.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            setstatus();
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(false);
        tintManager.setNavigationBarTintEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            tintManager.setNavigationBarTintColor(Color.TRANSPARENT);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.accountsettitle);
        actionBar.setIcon(R.drawable.actionbar_ic_settings);
        setContentView(R.layout.set_account_layout);
        ScrollView setscrollview = (ScrollView) findViewById(R.id.setscrollview);
        setscrollview.setPadding(
                setscrollview.getPaddingLeft(), FragmentData.paddingtop,
                setscrollview.getPaddingRight(), FragmentData.paddingbottom);
        accountnametext = (TextView) findViewById(R.id.usernamecontext);
        accountlayout = (LinearLayout) findViewById(R.id.accountlinearlayout);
        LinearLayout usenamelayout = (LinearLayout) findViewById(R.id.usenamelayout);
        showaccounttext = (TextView) findViewById(R.id.showaccounttext);
        deletetext = (TextView) findViewById(R.id.deleteaccounttitlelayout);
        deleteaccountlayout = (LinearLayout) findViewById(R.id.deleteaccountlayout);
        add_deleteaccounttext = (TextView) findViewById(R.id.add_deleteaccounttext);
        usenamelayout.setOnClickListener(new AccountNameInputClick());
        deleteaccountlayout.setOnClickListener(new AccountNameInputClick());
        // Must run before accountlist.size() below, which it makes non-null.
        searchaccount();
        // The inflater and preferences are assigned before the row loop, which uses both.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        noticepreference = getSharedPreferences("com.zentarel.alarm_preferences",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences accountreference = getSharedPreferences("MyPrefsFile",
                Context.MODE_MULTI_PROCESS);
        // Falls back to "user" when no name has been saved.
        accountnametext.setText(accountreference.getString("accountname", "user"));
        accountnum = accountlist.size();
        if (accountnum == 0) {
            showaccounttext.setVisibility(View.GONE);
        }
        // Account items are placed after the first three children of the layout
        for (int i = 0; i < accountnum; i++) {
            HashMap<String, String> map = accountlist.get(i);
            LinearLayout accountitemlayout = (LinearLayout) inflater.inflate(
                    R.layout.set_account_item_layout,
                    null);
            LinearLayout accountnamelayout = (LinearLayout) accountitemlayout
                    .findViewById(R.id.accountnamelayout);
            accountnamelayout.setTag(Integer.valueOf(i));
            accountnamelayout.setOnClickListener(new AccountNameInputClick());
            TextView accounttitle = (TextView) accountitemlayout
                    .findViewById(R.id.accounttitle);
            TextView accountname = (TextView) accountitemlayout
                    .findViewById(R.id.accountname);
            CheckBox accountcheckbox = (CheckBox) accountitemlayout
                    .findViewById(R.id.accountshowcheckbox);
            // A calendar with no stored entry shows as checked, since true is the default.
            accountcheckbox.setChecked(noticepreference.getBoolean(map.get("accountdisplayname"), true));
            accounttitle.setText(map.get("accountname"));
            accountname.setText(map.get("accountdisplayname"));
            accountcheckbox.setTag(Integer.valueOf(i));
            if (map.get("accountname").equals("Alarmone")) {
                localcalendarlayoutnum = i;
                // "accoundid" is the exact key searchaccount stores the _ID under, so both must
                // match.
                locationcalendarid = Integer.parseInt(map.get("accoundid"));
                // The app's own calendar is always shown and cannot be toggled, so its row and
                // checkbox are disabled and forced to checked.
                accountnamelayout.setEnabled(false);
                accountcheckbox.setEnabled(false);
                accountcheckbox.setChecked(true);
                haslocation = true;
            }
            // The first three children of accountlayout are fixed views, so entry i goes to child
            // i + 3.
            accountlayout.addView(accountitemlayout, i + 3);
            // The last row hides its divider line.
            if (i == accountnum - 1) {
                accountitemlayout.findViewById(R.id.accountitemline).setVisibility(
                        View.GONE);
            }
        }
        // Without the "Alarmone" calendar, the delete row is relabelled as an add row. The click
        // handler makes the same choice from haslocation.
        if (!haslocation) {
            deletetext.setText(getResources().getString(R.string.add_location_account_title));
            add_deleteaccounttext.setText(getResources().getString(R.string.add_location_account_content));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void searchaccount() {
        accountlist = new ArrayList<HashMap<String, String>>();
        final String[] accountvalues = new String[]{
                Calendars._ID,
                Calendars.ACCOUNT_NAME,
                Calendars.ACCOUNT_TYPE,
                Calendars.CALENDAR_COLOR,
                Calendars.CALENDAR_DISPLAY_NAME,
        };
        // 700 is the owner access level, the same as Calendars.CAL_ACCESS_OWNER used in
        // createaccount. Only calendars the user owns are listed.
        Cursor calendarcursor = getContentResolver().query(Calendars.CONTENT_URI,
                accountvalues, Calendars.CALENDAR_ACCESS_LEVEL + " = ?", new String[]{"700"},
                null);
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop adds
        // nothing and accountlist stays empty.
        calendarcursor.moveToFirst();
        while (!calendarcursor.isAfterLast()) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Column indexes follow the projection order. Index 3 (colour) is fetched but not
            // stored.
            map.put("accoundid", calendarcursor.getString(0).toString());
            map.put("accountname", calendarcursor.getString(1).toString());
            map.put("accounttype", calendarcursor.getString(2).toString());
            map.put("accountdisplayname", calendarcursor.getString(4).toString());
            accountlist.add(map);
            calendarcursor.moveToNext();
        }
        calendarcursor.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down acts, so a held Back key does not call finish repeatedly. Exit
        // uses the same slide animation as the action bar.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up arrow enabled in onCreate, closes the screen.
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        return super.onOptionsItemSelected(item);
    }

    public class AccountNameInputClick implements OnClickListener {

        public AccountNameInputClick() {
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.usenamelayout: {
                    showdialog();
                }
                break;
                case R.id.accountnamelayout: {
                    // The tag is the accountlist index set when the row was inflated, so map
                    // matches the row's calendar.
                    int tag = (Integer) v.getTag();
                    CheckBox check = (CheckBox) v.findViewById(R.id.accountshowcheckbox);
                    HashMap<String, String> map = accountlist.get(tag);
                    SharedPreferences.Editor editor = noticepreference.edit();
                    // The checkbox is toggled first and its new state is then stored under the
                    // calendar's display name, the key the calendar lists read.
                    check.setChecked(!check.isChecked());
                    editor.putBoolean(map.get("accountdisplayname"), check.isChecked());
                    editor.commit();
                }
                break;
                case R.id.deleteaccountlayout: {
                    // Request code 42 and this activity as listener route the confirm to
                    // onPositiveButtonClicked. Cancel does nothing.
                    if (haslocation) {
                        SimpleDialogFragment.createBuilder(AccountSetActivity.this,
                                getSupportFragmentManager()).
                                setTitle(R.string.deletenotice).
                                setMessage(R.string.account_delete_calendar_waring).
                                setPositiveButtonText(R.string.ok).
                                setNegativeButtonText(R.string.cancel).
                                setRequestCode(42).setTag("calcelalarm").
                                show();

                    } else {
                        createaccount();

                    }
                }
                break;
            }

        }
    }

    private void showdialog() {
        SetAccountNameDialog.show(
                AccountSetActivity.this,
                accountnametext.getText().toString(),
                new AccountNameChange()
        );
    }

    private class AccountNameChange implements AccountNameChanged {

        @Override
        public void accountname(String name) {
            // Writes to the same "MyPrefsFile" key that onCreate reads, and updates the visible
            // text at once.
            SharedPreferences settings = getSharedPreferences("MyPrefsFile",
                    Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("accountname", name);
            accountnametext.setText(name);
            editor.commit();
        }

    }

    private TextView deletetext;

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only the delete confirmation uses code 42.
        if (requestCode == 42) {

            haslocation = false;
            deletetext.setText(getResources().getString(R.string.add_location_account_title));
            add_deleteaccounttext.setText(getResources().getString(R.string.add_location_account_content));
            // Removes the provider row whose _ID was recorded for the "Alarmone" calendar, then
            // removes its view at the matching child index.
            getContentResolver().delete(Calendars.CONTENT_URI, Calendars._ID + " = "
                            + locationcalendarid
                    , null);
            accountlayout.removeViewAt(localcalendarlayoutnum + 3);
            // Example: three rows at children 3, 4 and 5. Deleting entry 1 removes child 4,
            // leaving two rows. The loop below then shows the divider on child 3 and hides it on
            // child 4, the new last row.
            accountnum--;
            // With no rows left, the heading text is hidden, as in onCreate.
            if (accountnum == 0) {
                showaccounttext.setVisibility(View.GONE);
            }
            for (int i = 0; i < accountnum; i++) {
                accountlayout.getChildAt(i + 3).
                        findViewById(R.id.accountitemline).
                        setVisibility(
                                View.VISIBLE);
                if (i == accountnum - 1) {
                    accountlayout.getChildAt(i + 3).
                            findViewById(R.id.accountitemline).
                            setVisibility(
                                    View.GONE);
                }
            }

        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    private void createaccount() {
        String[] accountvalues = new String[]{
                Calendars._ID,
                Calendars.ACCOUNT_NAME,
                Calendars.CALENDAR_DISPLAY_NAME,
                Calendars.CALENDAR_COLOR
        };
        // Looks for an existing calendar with account name "Alarmone". A new one is inserted only
        // when none exists.
        Cursor accountcursor = getContentResolver().query(Calendars.CONTENT_URI, accountvalues, Calendars.ACCOUNT_NAME + " =?", new String[]{"Alarmone"}, null);
        if (accountcursor.getCount() <= 0) {
            ContentValues value = new ContentValues();
            value.put(Calendars.NAME, "Alarmone");
            value.put(Calendars.ACCOUNT_NAME, "Alarmone");
            value.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            value.put(Calendars.CALENDAR_DISPLAY_NAME, "Alarmone");
            value.put(Calendars.VISIBLE, 1);
            // Row colour is opaque with red 51, green 181 and blue 229.
            value.put(Calendars.CALENDAR_COLOR, Color.argb(255, 51, 181, 229));
            value.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
            value.put(Calendars.SYNC_EVENTS, 1);
            value.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
            value.put(Calendars.OWNER_ACCOUNT, "Alarmone");
            value.put(Calendars.CAN_ORGANIZER_RESPOND, 1);
            Uri calendarUri = Calendars.CONTENT_URI;
            // The calendar provider accepts calendar inserts only from a sync adapter. The URI
            // therefore carries CALLER_IS_SYNCADAPTER with the same local account name and type as
            // the values.
            calendarUri = calendarUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").
                    appendQueryParameter(Calendars.ACCOUNT_NAME, "Alarmone").
                    appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
            Uri uri = getContentResolver().insert(calendarUri, value);
            // parseId reads the trailing id segment of the returned URI. That id is what a later
            // delete targets.
            locationcalendarid = (int) ContentUris.parseId(uri);
        }
        accountcursor.close();
        LinearLayout accountitemlayout = (LinearLayout) inflater.inflate(
                R.layout.set_account_item_layout,
                null);
        LinearLayout accountnamelayout = (LinearLayout) accountitemlayout
                .findViewById(R.id.accountnamelayout);
        accountnamelayout.setTag(Integer.valueOf(localcalendarlayoutnum));
        accountnamelayout.setOnClickListener(new AccountNameInputClick());
        TextView accounttitle = (TextView) accountitemlayout
                .findViewById(R.id.accounttitle);
        TextView accountname = (TextView) accountitemlayout
                .findViewById(R.id.accountname);
        CheckBox accountcheckbox = (CheckBox) accountitemlayout
                .findViewById(R.id.accountshowcheckbox);
        // The stored preference is read, but the checkbox is forced to checked below anyway.
        accountcheckbox.setChecked(noticepreference.getBoolean("Alarmone", true));
        accounttitle.setText("Alarmone");
        accountname.setText("Alarmone");
        accountcheckbox.setTag(Integer.valueOf(localcalendarlayoutnum));
        accountnamelayout.setEnabled(false);
        accountcheckbox.setEnabled(false);
        accountcheckbox.setChecked(true);
        haslocation = true;
        // Placed at localcalendarlayoutnum + 3, which is child 3 when the calendar was absent at
        // startup.
        accountlayout.addView(accountitemlayout, localcalendarlayoutnum + 3);
        // When this is the first row, the heading becomes visible and the new row, being last,
        // hides its divider.
        if (accountnum == 0) {
            showaccounttext.setVisibility(View.VISIBLE);
            accountitemlayout.findViewById(R.id.accountitemline).
                    setVisibility(
                            View.GONE);
        }
        // Counted before the loop, so the divider pass includes the new row.
        accountnum++;
        // The calendar now exists, so the row switches back to delete wording.
        deletetext.setText(getResources().getString(R.string.account_delete_location_account_title));
        add_deleteaccounttext.setText(getResources().getString(R.string.account_delete_location_account_content));
        // Shows every row's divider, then hides the last one. Example: with two rows, child 3
        // keeps its line and child 4 loses it.
        for (int i = 0; i < accountnum; i++) {
            accountlayout.getChildAt(i + 3).
                    findViewById(R.id.accountitemline).
                    setVisibility(
                            View.VISIBLE);
            if (i == accountnum - 1) {
                accountlayout.getChildAt(i + 3).
                        findViewById(R.id.accountitemline).
                        setVisibility(
                                View.GONE);
            }
        }
    }

}
