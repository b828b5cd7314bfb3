/*
 * Lets the user pick a point on a map and hands its latitude, longitude and a looked-up address
 * back to the calling activity. onCreate checks for Google Play services and puts either a Google
 * map fragment or an AMap fragment into the same container. onResume then gets the map object,
 * wires the tap listeners and starts a device location lookup once. A tap drops a marker, stores
 * the coordinates and starts a reverse geocode whose answer fills locationaddress and the title
 * bar. The done button returns a result only after an address has arrived, and reset discards the
 * choice.
 */
package com.zentarel.alarm.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zentarel.alarm.R;
import com.zentarel.alarm.weather.UserLocationUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InlinedApi") public class ChoiceMapFragmentActivity extends FragmentActivity 
{
	private SupportMapFragment aMapfragment;
	private com.google.android.gms.maps.SupportMapFragment choicemapfragment;
	private Button setbtn,resetbtn;
	/**
	 * Set once in onCreate. It then picks the map provider on every later branch and chooses the
	 * result code sent back to the caller.
	 */
	private boolean ishasgoogleservice = false;
	/**
	 * An empty string means no usable address yet. The done button refuses to finish while it is
	 * empty, and each new tap empties it again.
	 */
	private String locationaddress = "";
	/**
	 * Counts Google map taps. Each reverse-geocode thread keeps the number of its own tap, so a
	 * reply that arrives late can tell that a newer tap has replaced it.
	 */
	private int lookupid;
	private SystemBarTintManager tintManager;
	private GoogleMap googlemap;
	private LinearLayout locationtitlelayout;
	private TextView mapsearchtextview;
	private ProgressBar mapsearchbar;
	/**
	 * locationx holds the tapped latitude and locationy the longitude. Both are returned under
	 * those extra names.
	 */
	private double locationx,locationy;
	private UiSettings mUiSettings;
	private UserLocationUtils userlocationutils;
	private GeocodeSearch geocoderSearch;
	private AMap amapview;
	/**
	 * Top map padding in pixels, read from the intent with a default of 0. It goes to setPadding
	 * as the top inset so the map controls sit below any overlay.
	 */
	private int padding;
	
    /**
     * ORs the translucent-navigation flag into the window's existing flags, so flags already set
     * stay in place.
     */
    private void setstatus() 
    {
    	Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        winParams.flags |= bits;
        win.setAttributes(winParams);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setstatus();
		
		setContentView(R.layout.eventmaplayout);
		
		locationtitlelayout = (LinearLayout)findViewById(R.id.locationtitlelayout);
		mapsearchtextview = (TextView)findViewById(R.id.mapsearchtextview1);
		mapsearchbar = (ProgressBar)findViewById(R.id.mapsearchprogress1);
		
		setbtn = (Button)findViewById(R.id.eventmapdonebtn);
		resetbtn = (Button)findViewById(R.id.resetlocationbtn);
	
		// This must run before anything else reads ishasgoogleservice, because the fragment
		// choice, onResume and the result code all depend on it.
		ishasgoogleservice = checkgoogleservice();
		
		Intent intent = getIntent();
		
		// colorflag defaults to 7 when the caller sends none.
		int colorflag = intent.getIntExtra("colorflag",7);
		padding = intent.getIntExtra("padding",0);
		
		// initactionbar calls getActionBar(). It needs the content view set above, and the code
		// assumes the theme provides an action bar.
		initactionbar(colorflag);
		
		
		if(ishasgoogleservice)
		{
			showgooglemapfragment();
		}else
		{
			showamapfragment();
		}
		
		setbtn.setOnClickListener(new OnBtnClick());
		resetbtn.setOnClickListener(new OnBtnClick());
	}
	
	private class OnBtnClick implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				case R.id.eventmapdonebtn:
				{
					// Both providers fill locationaddress only when a lookup succeeds. Tapping the
					// map and pressing done before the reply arrives therefore shows this hint
					// instead of returning.
					if(locationaddress.equals(""))
					{
						Toast.makeText(ChoiceMapFragmentActivity.this, getString(R.string.clickmapchoicelocation), Toast.LENGTH_LONG).show();
					}else
					{
						Intent addresstomain = new Intent();
						
						addresstomain.putExtra("address", locationaddress);
						addresstomain.putExtra("locationx", locationx);
						addresstomain.putExtra("locationy", locationy);
						
						// result code tells the caller which map provider picked the location
						if(ishasgoogleservice)
						{
							setResult(0,addresstomain);
						}else
						{
							setResult(1,addresstomain);
						}
						finish();
						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					}
					break;
				}
				case R.id.resetlocationbtn:
				{
					// Emptying the address makes the done button refuse again until the user makes
					// a new choice. Only the Google map has its markers cleared here.
					locationaddress = "";
					locationtitlelayout.setVisibility(View.GONE);
					
					if(ishasgoogleservice)
					{
						googlemap.clear();
					}
					break;
				}
			}
		}
		
	}
	
	private void initactionbar(int colorflag)
	{
		getActionBar().setTitle(R.string.choicemap);
		getActionBar().setIcon(R.drawable.actionbar_ic_map);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(false);
		tintManager.setNavigationBarTintEnabled(true);
		
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_shape));
		// An ARGB colour: white at alpha 0xCC, so slightly see-through.
		tintManager.setNavigationBarTintColor(0xCCFFFFFF);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Every menu item, including the home-as-up arrow, closes the screen with the same slide
		// animation as the back key.
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean isfinish = false;
		
		// Only the first back-key event finishes the activity and is consumed. Key repeats from a
		// held key and all other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			
			isfinish = true;
		}else
		{
			 isfinish = super.onKeyDown(keyCode, event);
		}
		
		return isfinish;
	}
	
	private void showgooglemapfragment()
	{
		choicemapfragment = new com.google.android.gms.maps.SupportMapFragment();
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
	    fragmentTransaction.add(R.id.showmaplayout, choicemapfragment);
	    fragmentTransaction.commit();
	}
	
	private void showamapfragment()
	{
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		aMapfragment = SupportMapFragment.newInstance();
		fragmentTransaction.add(R.id.showmaplayout, aMapfragment);
		fragmentTransaction.commit();
		
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(new AMapSearchListener());
	}

	private boolean checkgoogleservice()
	{
		boolean ishas = false;

		try
		{
			// Any status other than SUCCESS, including one that needs an update, counts as absent,
			// and so does an exception. In those cases the AMap path is used.
			int isconnection = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			
			if(isconnection == ConnectionResult.SUCCESS)
			{
				ishas = true;
			}else
			{
				ishas = false;
			}
		}catch(Exception e){}
		
		return ishas;
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		if(ishasgoogleservice)
		{
			// getMap can return null until the fragment's view exists, so the map is only fetched
			// while still null. gotLocation retries the same setup if this attempt got nothing.
			if(googlemap == null)
			{
				googlemap = choicemapfragment.getMap();
				
				if(googlemap != null)
				{
					googlemap.setPadding(0, padding, 0, 0);
					googlemap.setOnMapClickListener(new GoogleMap.OnMapClickListener() 
					{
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
							
							return false;
						}
					});
					// setUpGoogleMap installs GoogleMapClickListener, which replaces the empty tap
					// listener set just above.
					setUpGoogleMap();
				}
			}
		}else
		{
			// On the AMap path the map is fetched and the tap listener re-set on every resume.
			amapview = aMapfragment.getMap();
			amapview.setOnMapClickListener(new AMapClickListener());
		}
		
		// The location lookup starts only on the first resume. Later resumes reuse the same helper
		// and do not start a new request.
		if(userlocationutils == null)
		{
			userlocationutils = new UserLocationUtils();
			userlocationutils.findUserLocation(ChoiceMapFragmentActivity.this,new UseLocationResult());
		}
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	private void setUpGoogleMap()
	{
		// Turns on the blue my-location layer that the my-location button below depends on.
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
	
	private class GoogleMapClickListener implements GoogleMap.OnMapClickListener
	{
		@Override
		public void onMapClick(final LatLng point) 
		{
	    	// Centres on the tap at zoom 15.5, facing north, with no tilt.
	    	com.google.android.gms.maps.model.CameraPosition LOCATION = new com.google.android.gms.maps.model.CameraPosition.Builder().target(new LatLng((point.latitude), (point.longitude))).zoom(15.5f).bearing(0).tilt(0).build();
		    com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(LOCATION);
		    googlemap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(LOCATION),null);
		    // Clearing before adding keeps at most one marker on the map, the latest tap.
		    googlemap.clear();
		    
	    	googlemap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
	        .position(point)
	        .draggable(false));
	    	
	    	locationx = point.latitude;
	    	locationy = point.longitude;
	    	locationaddress = "";
	    	// Taking the number before the thread starts ties this lookup to this tap. For
	    	// example, tap A gets 1 and tap B gets 2. When A's reply arrives, 1 != 2, so it is
	    	// dropped.
	    	final int lookup = ++lookupid;
	    	
	    	if(locationtitlelayout.getVisibility() == View.GONE)
	    	{
	    		locationtitlelayout.setVisibility(View.VISIBLE);
	    	}
	    	mapsearchbar.setVisibility(View.VISIBLE);
	    	mapsearchtextview.setText("");
	    	
		    // reverse-geocode the tapped point through the Google geocoding web service
		    Thread searchthread = new Thread(new Runnable() 
		    {
				@Override
				public void run() 
				{
					HttpClient httpclient = new DefaultHttpClient();
					String address = "";
					
			        // Builds a tag such as "en_US" so the service returns the address in the
			        // device language.
			        String language = Locale.getDefault().getLanguage();
			        String country = Locale.getDefault().getCountry();
			        String languagetitle = language+"_"+country;
			        
			        String queryaddress = getSharedPreferences("com.zentarel.alarm_preferences", MODE_MULTI_PROCESS).getString("googlemapshost", "http://maps.googleapis.com") + "/maps/api/geocode/json?latlng=%s,%s&sensor=true&language="+languagetitle;
					// The two %s placeholders take the latitude and longitude as text. For
					// latitude 31.2 and longitude 121.5 the query becomes latlng=31.2,121.5.
					String uri = String.format(queryaddress, point.latitude+"",point.longitude+"");
					
					HttpGet getmethod = new HttpGet(uri);
			        HttpResponse response;
			        try 
			        {
			        	response = httpclient.execute(getmethod);
			        	
			        	String responsestring = EntityUtils.toString(response.getEntity());
			        	
			            JSONObject sumobj = new JSONObject(responsestring);
			            JSONArray componentObj = sumobj.getJSONArray("results");
			            JSONObject namejson = (JSONObject) componentObj.opt(0);
			            // Only the UI thread sets the field, and only for the latest tap. If the
			            // request or the JSON parsing throws, the address stays empty.
			            address = namejson.getString("formatted_address");
			        }catch(Exception e){
			        }finally{
			        	// Runs whether or not the request succeeded, so every tap's client gets
			        	// shut down.
			        	httpclient.getConnectionManager().shutdown();
			        }
			        final String found = address;

			        try
			        {
			        	runOnUiThread(new Runnable() 
			        	{
						    @Override
						    public void run() 
						    {
						        // lookupid is only changed by taps on the UI thread, and this
						        // check also runs there, so the comparison sees the latest tap's
						        // number.
						        if(lookup != lookupid)
						        	return;
						        locationaddress = found;
						        mapsearchbar.setVisibility(View.INVISIBLE);
						        mapsearchtextview.setText(locationaddress);
						    }
						});
			        }catch(Exception e){}
				}
			});
		    
		    searchthread.start();
		}
	}
		
	private class AMapClickListener implements AMap.OnMapClickListener
	{

		@Override
		public void onMapClick(com.amap.api.maps.model.LatLng point) 
		{
			locationx = point.latitude;
			locationy = point.longitude;
			locationaddress = "";
			
	    	if(locationtitlelayout.getVisibility() == View.GONE)
	    	{
	    		locationtitlelayout.setVisibility(View.VISIBLE);
	    	}
			mapsearchbar.setVisibility(View.VISIBLE);
			mapsearchtextview.setText("");

			LatLonPoint search = new LatLonPoint(point.latitude,point.longitude);
			// Asks for the address within 200 metres of the point, with coordinates in the AMap
			// system. The answer comes back asynchronously to
			// AMapSearchListener.onRegeocodeSearched.
			RegeocodeQuery regeocodequery = new RegeocodeQuery(search, 200, GeocodeSearch.AMAP);
			geocoderSearch.getFromLocationAsyn(regeocodequery);
				
			amapview.clear();
			amapview.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
	    	// Moves to the tap at zoom 15 with no tilt or bearing over 1000 ms.
	    	amapview.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(point, 15f, 0, 0)), 1000, null);
		}
	}
	
	private class AMapSearchListener implements GeocodeSearch.OnGeocodeSearchListener
	{
		/**
		 * Only reverse lookups are ever requested, so this forward-geocode callback is never
		 * needed.
		 */
		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) 
		{
			
		}

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) 
		{
			// The catch also absorbs the null-pointer error when result is null, after the
			// progress bar has been hidden.
			try
			{
				// A result for an earlier tap is dropped, so its address never goes with a later
				// point. The progress bar is hidden first, so a failed lookup (no result) also
				// stops it; locationaddress then stays empty.
				if(result != null && (result.getRegeocodeQuery().getPoint().getLatitude() != locationx
						|| result.getRegeocodeQuery().getPoint().getLongitude() != locationy))
					return;
				mapsearchbar.setVisibility(View.INVISIBLE);
				locationaddress = result.getRegeocodeAddress().getFormatAddress();
				
				mapsearchtextview.setText(locationaddress);
			}catch(Exception e){}
		}
	}
	
	private class UseLocationResult implements UserLocationUtils.LocationResult 
	{
	    @Override
	    public void gotLocation(Location location) 
	    {
	    	// Location only moves the camera on the Google path; the AMap view is left where it
	    	// is.
	    	if(ishasgoogleservice)
	    	{
		    	// If the map was not ready at resume, this call only finishes its setup. The
		    	// camera does not move to the location in that case.
		    	if(googlemap == null)
		    	{
		    		googlemap = choicemapfragment.getMap();
		    		if(googlemap != null)
		    		{
		    			googlemap.setPadding(0, padding, 0, 0);
		    			setUpGoogleMap();
		    		}
		    	}else
		    	{
		    		// A null location means the lookup found nothing, so the camera stays where it
		    		// is.
		    		if(location != null)
			    	{
				    	// Zooms to 14.5 around the device, one step wider than the 15.5 used for a
				    	// tapped point.
				    	com.google.android.gms.maps.model.CameraPosition LOCATION = new com.google.android.gms.maps.model.CameraPosition.Builder().target(new LatLng((location.getLatitude()), (location.getLongitude()))).zoom(14.5f).bearing(0).tilt(0).build();
					    com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(LOCATION);
					    googlemap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(LOCATION),null);
			    	}
		    	}
	    	}
	    }
	}
}
