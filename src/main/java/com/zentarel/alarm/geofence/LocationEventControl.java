package com.zentarel.alarm.geofence;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.gms.location.Geofence;
import com.zentarel.alarm.database.LocationEvent;

import java.util.ArrayList;

public class LocationEventControl {

	private Context context;
	public LocationEventControl(Context context) {
		this.context=context;
	}
	public void deleteevent(int eventid){
		// The id is concatenated into the selection rather than bound; this removes only the row
		// and does not call cancellocationevent.
		context.getContentResolver().delete(LocationEvent.LocationEventData.CONTENT_URI, "_id = "+eventid, null);
	}
	public void openlocationevent(int eventid){

    	ContentValues mValue=new ContentValues();
    	mValue.put("isopen", true);
    	// State 0 marks a freshly opened event, which lets the transition service alarm on the
    	// first ENTER or the first EXIT.
    	mValue.put("state",0);
    	Uri updateuri=ContentUris.withAppendedId(LocationEvent.LocationEventData.CONTENT_URI, eventid);       	
    	context.getContentResolver().update(updateuri, mValue, null, null);
    	// The row is updated first, so the geofence is added for a row already marked open with
    	// state 0.
    	setlocationevent(eventid);
	}
	public void closelocationevent(int eventid){

    	ContentValues mValue=new ContentValues();
    	mValue.put("isopen", false);
    	Uri updateuri=ContentUris.withAppendedId(LocationEvent.LocationEventData.CONTENT_URI, eventid);       	
    	context.getContentResolver().update(updateuri, mValue, null, null);
    	cancellocationevent(eventid);
	}
	private void setlocationevent(int eventid){
		String[] mValue={"locationlat","locationlong"};
		GeofenceRequester mgeofenceRequester=new GeofenceRequester(context);
		
		Cursor mCursor=context.getContentResolver().query(LocationEvent.LocationEventData.CONTENT_URI, mValue, "_id = "+eventid, null,"_id DESC");
		mCursor.moveToFirst();
		// Column 0 is latitude and column 1 longitude, matching the projection order.
		final double locationx=mCursor.getDouble(0);
		final double locationy=mCursor.getDouble(1);
		mCursor.close();
		// Radius 1000 m and expiry 1000*60*60 = 3,600,000 ms (one hour), watching enter, exit and
		// dwell. The int id becomes the request ID that the receiver parses back.
		NexDevGeofence nexDevGeofence=new NexDevGeofence(eventid,locationx, locationy, 1000, 1000*60*60, Geofence.GEOFENCE_TRANSITION_ENTER|Geofence.GEOFENCE_TRANSITION_EXIT|Geofence.GEOFENCE_TRANSITION_DWELL);
		ArrayList<Geofence> eventgeofence=new ArrayList<Geofence>();
		eventgeofence.add(nexDevGeofence.getgeofence());
		mgeofenceRequester.addgeofence(eventgeofence);
	}
	private void cancellocationevent(int eventid){
		ArrayList<String> deleteids=new ArrayList<String>();
		// The ID string must match the one NexDevGeofence built, which is the id concatenated with
		// an empty string.
		deleteids.add(eventid+"");
		GeofenceRemover mGeofenceRemover=new GeofenceRemover(context);
		mGeofenceRemover.removelocationevents(deleteids);
	}
	public void changestate(int state,int eventid){

    	ContentValues mValue=new ContentValues();
    	mValue.put("state", state);
    	Uri updateuri=ContentUris.withAppendedId(LocationEvent.LocationEventData.CONTENT_URI, eventid);       	
    	context.getContentResolver().update(updateuri, mValue, null, null);
	}
	public void setlocationeventturnondevice(){
		
		//query the location database
		String[] mValue={"_id","locationlat","locationlong"};
		// isopen was written as a boolean, and the selection matches rows where it is stored as 1.
		Cursor mCursor=context.getContentResolver().query(LocationEvent.LocationEventData.CONTENT_URI, mValue, "isopen = 1", null, "_id DESC");
		int locationeventnum=mCursor.getCount();
		if (locationeventnum>0) {
			GeofenceRequester mgeofenceRequester=new GeofenceRequester(context);
			ArrayList<Geofence> eventgeofence=new ArrayList<Geofence>();
			for (int i = 0; i < locationeventnum; i++) {
				mCursor.moveToPosition(i);
				final int eventid=mCursor.getInt(0);
				final double locationx=mCursor.getDouble(1);
				final double locationy=mCursor.getDouble(2);
				// The radius and one-hour expiry match setlocationevent, but DWELL is left out, so
				// these fences report only enter and exit.
				NexDevGeofence nexDevGeofence=new NexDevGeofence(eventid,locationx, locationy, 1000, 1000*60*60, Geofence.GEOFENCE_TRANSITION_ENTER|Geofence.GEOFENCE_TRANSITION_EXIT);
				eventgeofence.add(nexDevGeofence.getgeofence());
			}
			// All open events go in a single add request, and nothing is requested when no row is
			// open.
			mgeofenceRequester.addgeofence(eventgeofence);
		}
		mCursor.close();
	
	}
}
