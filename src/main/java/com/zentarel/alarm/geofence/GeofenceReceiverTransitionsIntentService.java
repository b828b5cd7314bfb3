/*
 * Handles geofence transition broadcasts from Play services location. For each geofence that
 * triggered, it looks up the location event row whose _id matches the request ID. From the row's
 * type and state it decides whether to open LocationEventNoticeActivity, then records the new
 * state through LocationEventControl. State 1 is written on enter or dwell and 2 on exit, and the
 * alarm check reads the state before that write, so it compares against the previous transition.
 */
package com.zentarel.alarm.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.zentarel.alarm.database.LocationEvent;

import java.util.List;

public class GeofenceReceiverTransitionsIntentService extends IntentService{
	
	public GeofenceReceiverTransitionsIntentService() {
		// The string names the IntentService worker thread; the no-argument constructor lets the
		// system create the service.
		super("GeofenceReceiverTransitionsIntentService");
	
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents that carry a location error are ignored entirely, so no alarm fires and no state
		// changes.
		if (!LocationClient.hasError(intent)) {
			int transition = LocationClient.getGeofenceTransition(intent);

			//测试，如果转换是一个过渡对象
			if ((transition == Geofence.GEOFENCE_TRANSITION_ENTER)||
					(transition == Geofence.GEOFENCE_TRANSITION_EXIT)||
					(transition == Geofence.GEOFENCE_TRANSITION_DWELL)) {
				//提取地理围栏广播的请求ID，并将它们转换为一
				List<Geofence> triggeringgeofences=LocationClient.getTriggeringGeofences(intent);
				String[] triggeringgeofencesids=new String[triggeringgeofences.size()];
				for (int i=0;i<triggeringgeofences.size();i++) {
					triggeringgeofencesids[i]=triggeringgeofences.get(i).getRequestId();
				}
				if (triggeringgeofencesids.length>0) {
					//读取id
					for (int i = 0; i < triggeringgeofencesids.length; i++) {
						String[] mValue = {"type","state"};
						Cursor cursor=getContentResolver().query(LocationEvent.LocationEventData.CONTENT_URI, mValue,
								"_id = ?", new String[]{triggeringgeofencesids[i]}, "_id DESC");
				    	cursor.moveToFirst();
						// An ID with no matching row leaves the cursor after last, so that ID is
						// skipped; column 0 is type and column 1 is state, following the
						// projection order.
						if (!cursor.isAfterLast()) {
		                    
		                    //获取数据库的参数
		                    int mtype=cursor.getInt(0);
		                    int state=cursor.getInt(1);
		                    
		                    //获取用户的移动状态，同时也看数据库的值
			                if(mtype==0){
			                	// Type 0 alarms on arrival: only ENTER fires, and only when the
			                	// previous state is 0 (freshly opened) or 2 (last seen exiting).
			                	// Example: state 2, then ENTER gives an alarm and state 1; a
			                	// second ENTER at state 1 stays silent.
			                	if (Geofence.GEOFENCE_TRANSITION_ENTER==transition&&(state==0||state==2)) {
					                
					                Intent noticeintent=new Intent();
					                noticeintent.setClass(this, LocationEventNoticeActivity.class);
					                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
					                // service context.
					                noticeintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					                noticeintent.putExtra("locationeventid", Integer.parseInt(triggeringgeofencesids[i]));
					                noticeintent.putExtra("type", 0);
					                startActivity(noticeintent);
								}
			                }else if (mtype==1) {
								// Type 1 alarms on leaving: an EXIT fires when the previous state
								// is 1 (inside) or 0 (freshly opened), so a repeated exit at state
								// 2 does not alarm again.
								if (Geofence.GEOFENCE_TRANSITION_EXIT==transition&&(state==1||state==0)) {
									//在这里启动警报活动
									Intent noticeintent=new Intent();
					                noticeintent.setClass(this, LocationEventNoticeActivity.class);
					                noticeintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					                noticeintent.putExtra("locationeventid", Integer.parseInt(triggeringgeofencesids[i]));
					                noticeintent.putExtra("type", 1);
					                startActivity(noticeintent);
								}
							}
			                LocationEventControl mLocationEventControl=new LocationEventControl(this);
			                // This update runs after the alarm check for every type, so the check
			                // above always sees the state from before this transition.
			                if (transition==Geofence.GEOFENCE_TRANSITION_DWELL||transition==Geofence.GEOFENCE_TRANSITION_ENTER) {
								mLocationEventControl.changestate(1, Integer.parseInt(triggeringgeofencesids[i]));
							}
			                if (transition==Geofence.GEOFENCE_TRANSITION_EXIT) {
								mLocationEventControl.changestate(2, Integer.parseInt(triggeringgeofencesids[i]));
							}
						}
			    	    cursor.close();
					}
				}
			}
		}
	}
}
