package com.zentarel.alarm.geofence;

import com.google.android.gms.location.Geofence;

/**
 * Immutable description of one circular geofence, turned into a Play services Geofence by
 * getgeofence.
 */
public class NexDevGeofence {
	//	Instance variables
    private final int id;
    private final double nLatitude;
    private final double nLongitude;
    private final float nRadius;
    private final long nExpirationDuration;
    private final int nTransitionType;

    /**
     * @param id
     *            The Geofence's request ID
     * @param latitude
     *            Latitude of the Geofence's center in degrees
     * @param longitude
     *            Longitude of the Geofence's center in degrees
     * @param radius
     *            Radius of the geofence circle in meters
     * @param duration
     *            Geofence duration in milliseconds
     * @param type
     *            Type of Geofence transition.
     */
    public NexDevGeofence(int id, double latitude,
                    double longitude, float radius, long duration, int type) {
        this.id=id;
        this.nLatitude = latitude;
        this.nLongitude = longitude;
        this.nRadius = radius;
        this.nExpirationDuration = duration;
        this.nTransitionType = type;
    }

    /**
     * @return the id
     */
    public int getid() {
    	return id;
    }
    /**
     * @return the nLatitude
     */
    public double getlatitude() {
        return nLatitude;
    }

    /**
     * @return the nLongitude
     */
    public double getlongitude() {
        return nLongitude;
    }

    /**
     * @return the nRadius
     */
    public float getradius() {
        return nRadius;
    }

    /**
     * @return the nExpirationDuration
     */
    public long getduring() {
        return nExpirationDuration;
    }

    /**
     * @return the nTransitionType
     */
    public int gettype() {
        return nTransitionType;
    }

    /**
     * Creates a location client Geofence object using the parameters supplied
     * to the constructor.
     *
     * @return A Geofence object
     */
    public Geofence getgeofence() {
        // The request ID is the int id in decimal, e.g. 42 becomes "42". The receiver parses it
        // back with Integer.parseInt, so it must stay numeric. The loitering delay of 1000*60 =
        // 60,000 ms means DWELL fires after one minute inside. Duration is in ms, e.g. 3,600,000
        // gives one hour.
        return new Geofence.Builder()
                       .setRequestId(getid()+"")
                       .setTransitionTypes(gettype())
                       .setCircularRegion(
                               getlatitude(),
                               getlongitude(),
                               getradius()
                      )
                       .setExpirationDuration(getduring()).setLoiteringDelay(1000*60)
                       .build();
    }
}
