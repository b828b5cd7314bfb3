// Stands in for Google Play services' Geofence and Geofence.Builder (a circular region).
package com.google.android.gms.location;

public interface Geofence {

	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;
	int GEOFENCE_TRANSITION_DWELL = 4;

	String getRequestId();

	final class Builder {
		private String requestId;
		private int transitions;
		private double latitude, longitude;
		private float radius;
		private long expiration;
		private int loiteringDelay;

		public Builder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public Builder setTransitionTypes(int transitions) {
			this.transitions = transitions;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			return this;
		}

		public Builder setExpirationDuration(long millis) {
			this.expiration = millis;
			return this;
		}

		public Builder setLoiteringDelay(int millis) {
			this.loiteringDelay = millis;
			return this;
		}

		/**
		 * Builds without any checks. The Play services builder throws IllegalArgumentException
		 * when the request id, transition types, region or expiration is not set.
		 */
		public Geofence build() {
			return new Circle(requestId, transitions, latitude, longitude, radius, expiration, loiteringDelay);
		}
	}

	/** A built fence; LocationClient reads its fields. */
	final class Circle implements Geofence {
		final String requestId;
		final int transitions;
		final double latitude, longitude;
		final float radius;
		final long expiration;
		final int loiteringDelay;

		Circle(String requestId, int transitions, double latitude, double longitude, float radius,
				long expiration, int loiteringDelay) {
			this.requestId = requestId;
			this.transitions = transitions;
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			this.expiration = expiration;
			this.loiteringDelay = loiteringDelay;
		}

		@Override
		public String getRequestId() {
			return requestId;
		}
	}
}
