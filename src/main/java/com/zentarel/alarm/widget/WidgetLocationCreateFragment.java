/*
 * Lets the user tap a point on a map, shows the reverse-geocoded address, and saves a named, typed
 * location event plus a geofence around it. onCreateView builds the form and adds a child map
 * fragment; onResume fetches the map once, configures it and starts a current-location lookup.
 * Each map tap drops a marker and starts a background HTTP geocode, whose reply reaches the
 * handler, which keeps only the newest lookup. The accept menu item calls storelocation, which
 * checks the input, inserts a row through the content resolver, registers a geofence and finishes
 * the activity. setpaddings must run before onCreateView and onResume for its values to take
 * effect.
 */
package com.zentarel.alarm.widget;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zentarel.alarm.R;
import com.zentarel.alarm.database.LocationEvent;
import com.zentarel.alarm.dialog.DialogFactory;
import com.zentarel.alarm.fragment.FragmentData;
import com.zentarel.alarm.geofence.GeofenceRequester;
import com.zentarel.alarm.geofence.NexDevGeofence;
import com.zentarel.alarm.weather.UserLocationUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class WidgetLocationCreateFragment extends Fragment{
	private WidgetCreateActivity mainactivity;
	private RelativeLayout locationcontrollayout;
	private SupportMapFragment choicemapfragment;
	private GoogleMap googlemap;
	private UiSettings mUiSettings;
	private ImageButton helpbtn;
	private EditText contentedit;
	private Spinner locationtypespinner;
	private TextView locationtext;
	private ProgressBar mapsearchprogress;
	private UserLocationUtils uselocationutils;
	/**
	 * Latitude and longitude of the last tap; they are saved as locationlat and locationlong.
	 */
	private double locationx,locationy;
	/**
	 * Address of the current tap; null while its lookup is pending or after it failed, which makes
	 * storelocation refuse to save.
	 */
	private String locationaddress;
	/**
	 * Counts taps so that only the newest geocode reply is accepted.
	 */
	private int lookupid;
    private int paddingtop,paddingbottom;
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout locationlayout=(RelativeLayout) inflater.inflate(R.layout.location_create_layout, null);
		locationcontrollayout=(RelativeLayout) locationlayout.findViewById(R.id.locationcontrollayout);
		locationtypespinner=(Spinner) locationlayout.findViewById(R.id.locationtype);
		locationtext=(TextView) locationlayout.findViewById(R.id.locationtext);
		mapsearchprogress=(ProgressBar) locationlayout.findViewById(R.id.mapsearchprogress1);
		helpbtn=(ImageButton) locationlayout.findViewById(R.id.helpbtn);
		contentedit=(EditText) locationlayout.findViewById(R.id.locationcontentedit);
		helpbtn.setOnClickListener(new MyBtnClick());
		locationcontrollayout.setOnClickListener(new MyBtnClick());
		// paddingbottom comes from setpaddings, plus 30 pixels; it stays 0 if setpaddings was not
		// called first.
		locationcontrollayout.setPadding(0, 0, 0, paddingbottom+30);
		choicemapfragment=new SupportMapFragment();
		Animation anim=AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_down);
		locationcontrollayout.startAnimation(anim);
		// The map fragment is added as a child, and its map may not exist yet, so onResume and
		// gotLocation fetch it later.
		FragmentTransaction trans=this.getChildFragmentManager().beginTransaction();
		trans.add(R.id.locationmaplayout, choicemapfragment);
		trans.commit();
		initview();
		mainactivity=(WidgetCreateActivity) getActivity();
		setHasOptionsMenu(true);
		// Any failure while setting up the action bar is swallowed so the view is still returned.
		try {
			mainactivity.getActionBar().setNavigationMode(4);
			mainactivity.getActionBar().setDisplayHomeAsUpEnabled(true);
			mainactivity.getActionBar().setDisplayShowTitleEnabled(true);
			mainactivity.getActionBar().setIcon(R.drawable.drawer_ic_location);
			mainactivity.getActionBar().setTitle(R.string.eventcreatewithlocation);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				mainactivity.getActionBar().setHomeAsUpIndicator(
						R.drawable.actionbar_back);
			}
		} catch (Exception e) {
		}
		return locationlayout;
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.alarmaccept, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId()==R.id.alarmaccept)
		{
			storelocation();
		}	
		// The super result is returned even after handling accept.
		return super.onOptionsItemSelected(item);
	}
	private void storelocation()
	{
		// The flag moves from 1 to 2 before the checks below, so it changes even when a toast
		// returns early.
		if(FragmentData.islocationcreate==1)
		{
			FragmentData.islocationcreate=2;
		}
		String content=contentedit.getText().toString();
		if(content==null||content.equals(""))
		{
			Toast.makeText(getActivity(), WidgetLocationCreateFragment.this.getString(R.string.eventcontentnotnull), Toast.LENGTH_LONG).show();
			return;
		}
		if(locationaddress==null||locationaddress.equals(""))
		{
			Toast.makeText(getActivity(), WidgetLocationCreateFragment.this.getString(R.string.eventlocationnotnull), Toast.LENGTH_LONG).show();
			return;
		}
		ContentValues values=new ContentValues();
		values.put("state", 0);
		// Stores the spinner's zero-based position in the event_location_type array.
		values.put("type", locationtypespinner.getSelectedItemPosition());
		values.put("locationlat", locationx);
		values.put("locationlong", locationy);
		values.put("title", content);
		values.put("location", locationaddress);
		values.put("isopen", true);
		values.put("updatatime", Calendar.getInstance().getTimeInMillis());
		Uri uri=mainactivity.getContentResolver().insert(LocationEvent.LocationEventData.CONTENT_URI, values);
		// The new row's id becomes the geofence id, linking the fence to the saved event.
		int insertid=(int)ContentUris.parseId(uri);
		//使用google api添加地理围栏
		NexDevGeofence geofence=new NexDevGeofence(insertid, locationx, locationy, 1000, 3600000, Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL | Geofence.GEOFENCE_TRANSITION_EXIT);
		GeofenceRequester geofencerequester=new GeofenceRequester(mainactivity);
		// If the geofence cannot be registered, the error is ignored and the activity still
		// finishes with the row saved.
		try {
			ArrayList<Geofence> list=new ArrayList<Geofence>();
			list.add(geofence.getgeofence());
			geofencerequester.addgeofence(list);
		} catch (Exception e) {
		}
		mainactivity.finish();
	}
	private void initview()
	{
		//spinner加载类型
		ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(getActivity(), R.array.event_location_type,
				R.layout.alarmcreatespinneritem);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		locationtypespinner.setAdapter(adapter);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The null check makes map setup, and the location lookup below, run only on a resume
		// where no map has been obtained yet.
		if(googlemap==null)
		{
			googlemap=choicemapfragment.getMap();
			if (googlemap != null) {
				googlemap.setPadding(0, paddingtop, 0, 0);
				// These listeners are in place only briefly, because setUpGoogleMap replaces the
				// click listener with GoogleMapClickListener.
				googlemap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng point) {
					}
				});
				googlemap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						return false;
					}
				});
				setUpGoogleMap();
			}
			// Started at most once; onDetach cancels its listener.
			if(uselocationutils==null)
			{
				uselocationutils=new UserLocationUtils();
				uselocationutils.findUserLocation(getActivity(), new UseLocationResult());
			}
		}
	}
	private void setUpGoogleMap() {
		googlemap.setMyLocationEnabled(true);
		mUiSettings = googlemap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setMyLocationButtonEnabled(true);
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setTiltGesturesEnabled(true);
		mUiSettings.setRotateGesturesEnabled(true);
		googlemap.setOnMapClickListener(new GoogleMapClickListener());
	}
	/**
	 * Each tap recenters the camera at zoom 15.5, replaces any earlier marker and starts a fresh
	 * address lookup.
	 */
	private class GoogleMapClickListener implements GoogleMap.OnMapClickListener {
		@Override
		public void onMapClick(LatLng point) {
			CameraPosition LOCATION = new CameraPosition.Builder()
					.target(new LatLng(point.latitude, point.longitude))
					.zoom(15.5f).bearing(0).tilt(0).build();
			CameraUpdateFactory.newCameraPosition(LOCATION);
			googlemap.animateCamera(
					CameraUpdateFactory.newCameraPosition(LOCATION), null);
			googlemap.clear();
			googlemap.addMarker(new MarkerOptions()
			.position(point)
			.draggable(false));
			locationx=point.latitude;
			locationy=point.longitude;
			final double lookupx=locationx,lookupy=locationy;
			// Two quick taps get ids 1 and 2; if the reply for 1 arrives after the second tap,
			// handleMessage sees 1 != 2 and drops it.
			final int lookup=++lookupid;
			// Clearing the address and text blocks saving until this tap's reply arrives.
			locationaddress=null;
			mapsearchprogress.setVisibility(View.VISIBLE);
			locationtext.setText("");
			// The geocode request runs off the main thread. It uses the coordinates of this tap, and
			// only the result of the latest tap is kept.
			Thread thread=new Thread(new Runnable() {
				
				@Override
				public void run() {
					HttpClient client=new DefaultHttpClient();
					String address=null;
					String language=Locale.getDefault().getLanguage();
					String country=Locale.getDefault().getCountry();
					// For a default locale of English in the US this gives "en_US".
					String languagetitle=language+"_"+country;
					// The host can be overridden by the googlemapshost preference; the two %s
					// slots are filled with latitude then longitude.
					String queryaddress=mainactivity.getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS).getString("googlemapshost", "http://maps.googleapis.com") + "/maps/api/geocode/json?latlng=%s,%s&sensor=true&language="+languagetitle;
		            // Concatenating with "" uses Double.toString, so 31.2 becomes "31.2".
		            String uri =String.format(queryaddress, lookupx+"",lookupy+"");
					try {
						HttpGet request=new HttpGet(uri);
						HttpResponse response=client.execute(request);
						String result=EntityUtils.toString(response.getEntity());
						JSONObject jsonObject=new JSONObject(result);
						JSONArray resultarray=jsonObject.getJSONArray("results");
						// Only the first result's formatted_address is used. On an empty array, a
						// missing key or a network error, the address stays null.
						JSONObject jsonObject2=(JSONObject)resultarray.opt(0);
						address=jsonObject2.getString("formatted_address");
					} catch (Exception e) {
					} finally {
						// The connection manager is shut down whether or not the request
						// succeeded.
						client.getConnectionManager().shutdown();
					}
					try {
						// arg1 carries this tap's lookup id and obj the address, which may be
						// null.
						handler.obtainMessage(0, lookup, 0, address).sendToTarget();
					} catch (Exception e) {
					}
				}
			});
			thread.start();
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Stops the location listener started in onResume.
		uselocationutils.cancellistener();
	}
	private class UseLocationResult implements
			UserLocationUtils.LocationResult {

		@Override
		public void gotLocation(Location location) {
			// If the map was still unavailable on resume, this first callback only fetches and
			// configures it and does not move the camera; later callbacks do.
			if (googlemap == null) {
				googlemap = choicemapfragment.getMap();
				if (googlemap != null) {
					googlemap.setPadding(0, paddingtop, 0, 0);
					setUpGoogleMap();
				}
			} else {
				// A null location leaves the camera where it is; otherwise it animates to zoom
				// 14.5.
				if (location != null) {
					CameraPosition LOCATION = new CameraPosition.Builder()
							.target(new LatLng(location.getLatitude(),
									location.getLongitude())).zoom(14.5f)
							.bearing(0).tilt(0).build();
					CameraUpdateFactory.newCameraPosition(LOCATION);
					googlemap.animateCamera(
							CameraUpdateFactory.newCameraPosition(LOCATION),
							null);
				}
			}
		}

	}
	/**
	 * Shared by the help button and the control panel; clicks on the panel hit the default branch
	 * and do nothing.
	 */
	private class MyBtnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.helpbtn:
				DialogFactory dialogfactory=new DialogFactory(WidgetLocationCreateFragment.this.getActivity(), WidgetLocationCreateFragment.this.getChildFragmentManager());
				dialogfactory.showlocationhelpdialog();
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Created when the fragment is constructed on the main thread, so handleMessage runs on the UI
	 * thread. It keeps and shows only the result of the latest lookup, which is empty if that
	 * lookup failed.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1!=lookupid)
			{
				return;
			}
			// A failed lookup sets a null address, which clears the text and keeps storelocation
			// rejecting the save until a later tap succeeds.
			locationaddress=(String)msg.obj;
			locationtext.setText(locationaddress);
			mapsearchprogress.setVisibility(View.GONE);
		}
	};
	/**
	 * Called by the host before the view is created; the top padding is applied to the map when it
	 * is obtained, the bottom to the control panel in onCreateView.
	 */
	public void setpaddings(int paddingtop,int paddingbottom)
	{
		this.paddingtop=paddingtop;
		this.paddingbottom=paddingbottom;
	}
}
