package com.zentarel.alarm.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;

public class GeofenceRequester implements 
					LocationClient.OnAddGeofencesResultListener,
					GooglePlayServicesClient.ConnectionCallbacks,
					GooglePlayServicesClient.OnConnectionFailedListener{

	//store geofence objects to monitor
	private ArrayList<Geofence> geofencelist;
	
	//store the PendingIntent for this client
	private PendingIntent mGeofencePendingIntent;
	//instantiate a new geofence client
	private LocationClient mLocationClient;
	private Context context;
	public GeofenceRequester(Context context) {
		super();
		this.context=context;
	}
	private GooglePlayServicesClient getlocationclient(){
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(context,
			        this,  // ConnectionCallbacks
			        this);  // OnConnectionFailedListener
		}
		return mLocationClient;
	}
	public void addgeofence(ArrayList<Geofence> geofenceObjects){
		//save the geofence objects
		geofencelist=geofenceObjects;
		//start a request to add geofences
		getlocationclient().connect();
	}
	//implements connectionfailed
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}
	//implements connected
	@Override
	public void onConnected(Bundle connectionHint) {
		// Adding waits for this callback because LocationClient requests need a connected client.
		continueAddGeofences();
		
	}
	//implement disconnected
	@Override
	public void onDisconnected() {
		
	}
	//implement add geofencresultlistener
	@Override
	public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds) {
		Log.v("zxs","geofences resule"+statusCode);
		// The status code is only logged, and the client disconnects whatever the outcome.
		requestDisconnection();
	}
	private void requestDisconnection() {
		        getlocationclient().disconnect();
		
	}
	private void continueAddGeofences() {
		mGeofencePendingIntent=createRequestPendingIntent();
		// Later transitions are delivered through the PendingIntent to the service, not through
		// this client.
		mLocationClient.addGeofences(geofencelist, mGeofencePendingIntent, this);
	}
	private PendingIntent createRequestPendingIntent() {
		// The PendingIntent is cached after the first add, so later adds on the same requester
		// reuse it.
		if (mGeofencePendingIntent!=null) {
			return mGeofencePendingIntent;
		}else {
			Intent intent = new Intent(context, GeofenceReceiverTransitionsIntentService.class);
			// Request code 0 with FLAG_UPDATE_CURRENT gives every requester the same PendingIntent
			// for the service, with its extras replaced by the newest intent's.
			return PendingIntent.
			        getService(context, 0, intent,
			        		PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}
}
