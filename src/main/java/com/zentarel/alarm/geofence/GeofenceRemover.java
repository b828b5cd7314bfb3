package com.zentarel.alarm.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.util.List;

public class GeofenceRemover implements
	GooglePlayServicesClient.ConnectionCallbacks,
	GooglePlayServicesClient.OnConnectionFailedListener,
	LocationClient.OnRemoveGeofencesResultListener {

	private LocationClient mLocationClient;
	private List<String> mCurrentGeofenceIds;
	private Context context;
	
	public GeofenceRemover(Context context) {
		this.context=context;

	}
	public void removelocationevents(List<String> requestids){
		mCurrentGeofenceIds=requestids;
		requestConnection();
	}
	private void requestConnection() {
		getLocationClient().connect();
	}
	private GooglePlayServicesClient getLocationClient() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(context,
			        this,  // ConnectionCallbacks
			        this);  // OnConnectionFailedListener
		}
		return mLocationClient;
	}
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		continueRemoveGeofences();
	}


	@Override
	public void onDisconnected() {
		// Clearing the field makes getLocationClient construct a new client on the next request.
		mLocationClient=null;
	}


	@Override
	public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent) {
		
		
	}
	private void continueRemoveGeofences() {
		mLocationClient.removeGeofences(mCurrentGeofenceIds, this);
	}
	@Override
	public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds) {

		Log.v("zxs", "cancel location done");
		// Disconnecting once the result arrives closes the connection opened for this single
		// removal.
		getLocationClient().disconnect();
	}

}
