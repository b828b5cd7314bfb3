/*
 * Lets the user tap a point on a Google map, looks up that point's street address over HTTP, and
 * saves a titled, typed location event with a geofence around it. onCreateView builds the controls
 * and adds a child map fragment. onResume then fetches the map, wires the tap listener and starts
 * a one-off search for the user's position, whose callback centers the camera. Each tap drops a
 * marker and starts a worker thread whose result reaches the UI through the handler, tagged with a
 * request number so only the newest tap's address is kept. The accept menu item runs
 * storelocation, which inserts a row through the content resolver and registers a geofence keyed
 * by the new row id.
 */
package com.zentarel.alarm.fragment;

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

/**
 * The lint suppression covers the anonymous Handler subclass below, which, as an inner class,
 * keeps a reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class CreateLocationFragment extends Fragment
{
	private SupportMapFragment choicemapfragment;
	private GoogleMap googlemap;
	private UiSettings mUiSettings;
	private ProgressBar mapsearchprogress;
	private RelativeLayout locationcontrollayout;
	private TextView locationtext;
	/**
	 * Both paddings are only read in onCreateView and onResume, so setpaddings must be called
	 * before the fragment is shown; until then they are 0.
	 */
	private int			paddingtop;
	private int			paddingbottom;
	private EditText    contentedit;
	private Spinner     locationtypespinner;
	private ImageButton helpbtn;
	/**
	 * Latitude of the last tapped point, paired with locationy as longitude; both stay 0 until the
	 * first tap.
	 */
	private double         locationx;
	private double         locationy;
	/**
	 * Reset to null on every tap and filled only by the handler when the matching lookup replies,
	 * so storelocation can tell whether the current point has an address.
	 */
	private String		locationaddress;
	/**
	 * Incremented on each tap and sent back as msg.what by that tap's worker thread, so replies
	 * from older taps can be told apart from the newest one.
	 */
	private int			requestcount;
	private MainActivity      mainactivity;
	/**
	 * 位置定位器
	 */
	private UserLocationUtils userlocationutils;
	/**
	 * Runs on the main thread because it was created there; the geocoding worker thread posts here
	 * so the text view and progress bar are only touched from the UI thread. It stores and shows
	 * the address of the latest tap only, so a failed lookup leaves null.
	 */
	private Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Example: two quick taps make requests 1 and 2; whenever reply 1 arrives,
			// requestcount is already 2, so it is dropped and cannot overwrite the second point's
			// address.
			if(msg.what!=requestcount)
			{
				return;
			}
			locationaddress=(String)msg.obj;
			locationtext.setText(locationaddress);
			// The spinner is hidden only for the current request; a stale reply leaves it visible
			// because a newer lookup is still pending.
			mapsearchprogress.setVisibility(View.GONE);
		}
	};
	@SuppressLint("NewApi") 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		
	    RelativeLayout locationlayout=(RelativeLayout)inflater.inflate(R.layout.location_create_layout,null);
	    locationcontrollayout=(RelativeLayout)locationlayout.findViewById(R.id.locationcontrollayout);
	    locationtypespinner=(Spinner)locationlayout.findViewById(R.id.locationtype);
	    locationtext=(TextView)locationlayout.findViewById(R.id.locationtext);
	    mapsearchprogress=(ProgressBar)locationlayout.findViewById(R.id.mapsearchprogress1);
	    helpbtn=(ImageButton)locationlayout.findViewById(R.id.helpbtn);
	   
	    contentedit=(EditText)locationlayout.findViewById(R.id.locationcontentedit);
	    // MyBtnClick has no case for the panel's id, so a tap on the panel itself runs no action.
	    helpbtn.setOnClickListener(new MyBtnClick());
	    locationcontrollayout.setOnClickListener(new MyBtnClick());
	    // Pads the panel by the caller-supplied bottom value plus 30 px; with setpaddings never
	    // called this is just 30.
	    locationcontrollayout.setPadding(0, 0, 0, paddingbottom+30);
	    //初始化地图模块
	    choicemapfragment=new SupportMapFragment();

	    Animation anim=AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_down);
	    locationcontrollayout.startAnimation(anim);
	     //初始化地图模块
	    FragmentTransaction trans=this.getChildFragmentManager().beginTransaction();
		trans.add(R.id.locationmaplayout, choicemapfragment);
		// The commit runs asynchronously, so the map is not ready here; that is why googlemap is
		// fetched later in onResume.
		trans.commit();
	     //初始化视图
	     initview();
	    //Actionbar初始化
	    mainactivity=(MainActivity)getActivity();
	    // Without this flag onCreateOptionsMenu is never called and the accept item never appears.
	    setHasOptionsMenu(true);
	    // Any exception raised while setting up the action bar is swallowed, so the view is still
	    // returned.
	    try
	    {
		     mainactivity.getActionBar().setNavigationMode(4);
		     mainactivity.getActionBar().setDisplayHomeAsUpEnabled(true);
		     mainactivity.getActionBar().setDisplayShowTitleEnabled(true);
		     mainactivity.getActionBar().setIcon(R.drawable.drawer_ic_location);
		     // 8 is the same code MenuFactory passes to setmenuaction for the drawer's
		     // create-location entry.
		     mainactivity.setdrawertag(8);
		     mainactivity.getActionBar().setTitle(R.string.eventcreatewithlocation);
		     
		     // setHomeAsUpIndicator only exists from API 18, hence the version check.
		     if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2)
				{
					mainactivity.getActionBar().setHomeAsUpIndicator(R.drawable.actionbar_back);
				}
	    }catch(Exception e){}
	    return locationlayout;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflate)
	{
		inflate.inflate(R.menu.alarmaccept, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Saving is attempted on accept, but the super result is returned either way, so the item
		// still counts as unhandled.
		if(item.getItemId()==R.id.alarmaccept)
		{
			storelocation();
		}
		return super.onOptionsItemSelected(item);
	}

	private void storelocation()
	{
		// The shared flag moves from 1 to 2 before any validation, so it changes even when saving
		// is refused below.
		if(FragmentData.islocationcreate==1)
		{
			FragmentData.islocationcreate=2;
		}
		String content=contentedit.getText().toString();
		if(content==null||content.equals(""))
		{
			// An empty title stops the save with a toast, and the fragment stays open.
			Toast.makeText(getActivity(), getString(R.string.eventcontentnotnull), Toast.LENGTH_LONG).show();
		}else
		{
			// A map point must have been tapped and reverse geocoded; a failed lookup leaves the
			// address empty, and saving is refused when empty.
			if(locationaddress!=null&&!locationaddress.equals(""))
			{
				//将数据存入数据库表当中并设置地理围栏
				ContentValues values=new ContentValues();
				values.put("state", 0);
				// The stored type is the spinner's position index into the event_location_type
				// array, not the label text.
				values.put("type", locationtypespinner.getSelectedItemPosition());
				values.put("locationlat", locationx);
				values.put("locationlong", locationy);
				values.put("title", content);
				values.put("location", locationaddress);
				values.put("isopen", true);
				values.put("updatatime", Calendar.getInstance().getTimeInMillis());
				//获取插入数据后的id，作为地理围栏的requestid
				Uri inserturi=mainactivity.getContentResolver().
				insert(LocationEvent.LocationEventData.CONTENT_URI,
				values);
				// parseId reads the trailing id of the inserted row's URI; the value is narrowed
				// to int for the geofence id.
				int insertid=(int) ContentUris.parseId(inserturi);
				// The three transition flags are OR-ed into one bit mask, so the fence reports
				// entering, leaving and dwelling.
				int transition=Geofence.GEOFENCE_TRANSITION_ENTER|Geofence.GEOFENCE_TRANSITION_EXIT|Geofence.GEOFENCE_TRANSITION_DWELL;
				// The new row id is passed as the fence's id, tying the fence to the stored row.
				NexDevGeofence geofence=new NexDevGeofence(insertid,locationx, locationy, 1000, 3600*1000, transition);
				GeofenceRequester geofencerequester=new GeofenceRequester(mainactivity);
				// A failure while registering the fence is swallowed; the row is already inserted
				// and the fragment still closes.
				try
				{
					ArrayList<Geofence> list=new ArrayList<Geofence>();
					list.add(geofence.getgeofence());
					geofencerequester.addgeofence(list);
				}catch(Exception e){}
				mainactivity.popfragmentstack();
			}else
			{
				Toast.makeText(getActivity(), getString(R.string.eventlocationnotnull), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void initview()
	{
		// The spinner's entries come from a string-array resource, and their order fixes the type
		// numbers stored by storelocation.
		final ArrayAdapter<CharSequence> adapter=ArrayAdapter.
			     createFromResource(getActivity(), R.array.event_location_type,R.layout.alarmcreatespinneritem);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    locationtypespinner.setAdapter(adapter);
	}
	@Override
	public void onResume() 
	{
		super.onResume();
		/**
		 * 获取googlemap对象用于控制地图
		 */
		if (googlemap==null) 
		{
			googlemap=choicemapfragment.getMap();
			if (googlemap!=null) 
			{
				googlemap.setPadding(0, paddingtop, 0, 0);
				// This empty listener is replaced by GoogleMapClickListener when setUpGoogleMap
				// runs just below.
				googlemap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					
					@Override
					public void onMapClick(LatLng point) 
					{
						
					}
				});
				
				googlemap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
				{
					@Override
					public boolean onMarkerClick(Marker marker)
					{
						// Returning false keeps the map's default marker handling: the camera
						// centers on the marker and its info window opens.
						return false;
					}
				});
				setUpGoogleMap();
			}
			
			// The position search is started only once, and only on a resume that found googlemap
			// still null.
			if (userlocationutils==null) 
			{
				userlocationutils=new UserLocationUtils();
				userlocationutils.findUserLocation(getActivity(), new UseLocationResult());
			}
		}
	}
	
	private void setUpGoogleMap()
	{
		// Turns on the blue my-location layer and gestures, then installs the real tap handler; it
		// is called from onResume or from gotLocation.
		googlemap.setMyLocationEnabled(true);
		mUiSettings=googlemap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setMyLocationButtonEnabled(true);
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setTiltGesturesEnabled(true);
		mUiSettings.setRotateGesturesEnabled(true);
		googlemap.setOnMapClickListener(new GoogleMapClickListener());
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		userlocationutils.cancellistener();
	}
	/**
	 * 设置googlemap的padding值使其居中靠上
	 * @param paddingtop
	 * @param paddingbottom
	 */
	public void setpaddings(int paddingtop,int paddingbottom)
	{
		this.paddingtop=paddingtop;
		this.paddingbottom=paddingbottom;
	}
	
	/**
	 * 获取用户当前位置的回调
	 */
	private class UseLocationResult implements UserLocationUtils.LocationResult
	{

		@Override
		public void gotLocation(Location location)
		{
			// If the map was not ready in onResume, this retries getMap and sets it up, but the
			// camera is not moved on that call.
			if (googlemap==null) 
			{
				googlemap=choicemapfragment.getMap();
				if (googlemap!=null) 
				{
					googlemap.setPadding(0, paddingtop, 0, 0);
					setUpGoogleMap();
				}
			}else 
			{
				// A null location is ignored, and the camera stays where it was.
				if (location!=null) 
				{
					CameraPosition LOCATION=new CameraPosition.Builder()
					.target(new LatLng(location.getLatitude(),location.getLongitude()))
					.zoom((float) 14.5)
					.bearing(0)
					.tilt(0)
					.build();
					CameraUpdateFactory.newCameraPosition(LOCATION);
					googlemap.animateCamera(CameraUpdateFactory.newCameraPosition(LOCATION),null);
				}
			}
		}
	}
	
	/**
	 * 监听用户在地图上的点击事件
	 */
	private class GoogleMapClickListener implements GoogleMap.OnMapClickListener
	{
		@Override
		public void onMapClick(LatLng point) 
		{
			// A tap zooms in to 15.5, closer than the 14.5 used for the user's own position.
			CameraPosition LOCATION=new CameraPosition.Builder()
		    .target(new LatLng(point.latitude, point.longitude))
		    .zoom((float) 15.5)
		    .bearing(0)
		    .tilt(0)
		    .build();
	        CameraUpdateFactory.newCameraPosition(LOCATION);
	        googlemap.animateCamera(CameraUpdateFactory.newCameraPosition(LOCATION),null);
	        // Clearing first keeps exactly one marker on the map, the one for the latest tap.
	        googlemap.clear();
			googlemap.addMarker(new MarkerOptions().position(point).draggable(false));
			locationx=point.latitude;
			locationy=point.longitude;
			mapsearchprogress.setVisibility(View.VISIBLE);
			locationtext.setText("");
			locationaddress=null;
			// The request number and coordinates are copied into finals because later taps change
			// the fields while this thread runs.
			final int request=++requestcount;
			final double lat=locationx;
			final double lng=locationy;
			//通过google map api获取经纬度对应位置并使用handler改变UI
			Thread thread=new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					HttpClient httpClient=new DefaultHttpClient();
					String language=Locale.getDefault().getLanguage();
					String country=Locale.getDefault().getCountry();
					// The locale becomes a language tag such as en_US for the geocoder reply.
					String languagetitle=language+"_"+country;
					String queryaddress=mainactivity.getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS).getString("googlemapshost", "http://maps.googleapis.com") + "/maps/api/geocode/json?latlng=%s,%s&sensor=true&language="+languagetitle;
					// Coordinates are captured at tap time, so each thread geocodes its own point.
					String uri=String.format(queryaddress, lat+"",lng+"");
					HttpGet httpget=new HttpGet(uri);
					String address=null;
					try
					{
						HttpResponse response=httpClient.execute(httpget);
						String result=EntityUtils.toString(response.getEntity());
						JSONObject jsonObject=new JSONObject(result);
						JSONArray jsonArray=jsonObject.getJSONArray("results");
						// opt returns null on an empty results array; the resulting exception is
						// caught and leaves the address null.
						JSONObject firstresult=(JSONObject)jsonArray.opt(0);
						// Only the first result's formatted_address is used; any JSON or network
						// error leaves address null.
						address=firstresult.getString("formatted_address");
					}catch(Exception e){
					}finally{
						// Shutting down in finally releases the client's connections whether the
						// lookup succeeded or not.
						httpClient.getConnectionManager().shutdown();
					}
					try
					{
						// The request number goes in what and the address, which may be null, in
						// obj, for the handler's stale-reply check.
						handler.sendMessage(handler.obtainMessage(request, address));
					}catch(Exception e){}
				}
			});
			thread.start();
		}
		
	}
	
	private class MyBtnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
			case R.id.helpbtn:
				// The help dialog is shown through this fragment's child fragment manager.
				DialogFactory dialogfactory=new DialogFactory(getActivity(), getChildFragmentManager());
				dialogfactory.showlocationhelpdialog();
				break;
			}
		}
	}
}
