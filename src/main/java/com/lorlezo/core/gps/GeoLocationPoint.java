package com.lorlezo.core.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Registers and removes location listeners through the LocationManager of the Activity it was
 * built with.
 */
public class GeoLocationPoint {

	/**
	 * keep context reference in object level
	 */
	private Activity context;

	/**
	 * <pre>
	 * <b>abstract class GeoLocationListener</b>
	 * Listen to geo location changes
	 * </pre>
	 */
	public static abstract class GeoLocationListener implements
			LocationListener {

		/**
		 * time interval to provide location updates.
		 */
		private long updateInterval;

		/**
		 * minimum distance in meters to be moved to provide location updates.
		 */
		private int minDistance;

		public long getUpdateInterval() {
			return updateInterval;
		}

		public void setUpdateInterval(long updateInterval) {
			this.updateInterval = updateInterval;
		}

		public int getMinDistance() {
			return minDistance;
		}

		public void setMinDistance(int minDistance) {
			this.minDistance = minDistance;
		}

		/**
		 * updateInterval is passed to LocationManager as milliseconds and minDistance as meters; 0
		 * for both asks for every update.
		 */
		public GeoLocationListener(long updateInterval, int minDistance) {
			this.updateInterval = updateInterval;
			this.minDistance = minDistance;
		}

	}

	/**
	 * <pre>
	 * <b>void registerGeoLocationListener(String provider, GeoLocationListener locationListener)</b>
	 * Register geo location listener. location service provider must be provided to use this method.
	 * available provider values are {@link LocationManager#GPS_PROVIDER},{@link LocationManager#PASSIVE_PROVIDER},{@link LocationManager#NETWORK_PROVIDER}
	 * </pre>
	 */
	public void registerGeoLocationListener(String provider,
			GeoLocationListener locationListener) {

		// Updates arrive on the calling thread's Looper, so call this from a thread that has one,
		// such as the UI thread.
		LocationManager locMan = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Register the listener with the Location Manager to receive location
		// updates
		locMan.requestLocationUpdates(provider,
				locationListener.updateInterval, locationListener.minDistance,
				locationListener);

	}

	/**
	 * <pre>
	 * <b>void registerGeoLocationListener(Criteria criteria, GeoLocationListener locationListener)</b>
	 * Register geo location listener. criteria must be provided to use this method.
	 * </pre>
	 * @param criteria provide location service criteria. criteria are different options for receiving location updates.
	 */
	public void registerGeoLocationListener(Criteria criteria,
			GeoLocationListener locationListener) {

		LocationManager locMan = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Get the name of the best provider
		String locationProvider = locMan.getBestProvider(criteria, true);
		// With every provider off, the best one of all is registered, to report once it is on.
		if (locationProvider == null) {
			locationProvider = locMan.getBestProvider(criteria, false);
		}
		registerGeoLocationListener(locationProvider, locationListener);
	}

	/**
	 * <pre>
	 * <b>void registerGeoLocationListener(GeoLocationListener locationListener)</b>
	 * Register geo location listener. To use this method, the listener must be
	 * subclass of {@link GeoLocationListener}
	 * </pre>
	 */
	public void registerGeoLocationListener(
			GeoLocationListener locationListener) {

		// Asks for fine accuracy at low power and allows providers that may cost money; altitude
		// and bearing are not needed.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		registerGeoLocationListener(criteria, locationListener);
	}

	/**
	 * <pre>
	 * <b>removeGeoLocationListener(com.lorlezo.core.gps.GeoLocationPoint.GeoLocationListener)</b>
	 * Remove registered location listener. To use this method, the listener must be
	 * subclass of {@link GeoLocationListener}
	 * </pre>
	 */
	public void removeGeoLocationListener(
			GeoLocationListener locationListener) {

		LocationManager locMan = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// The same listener instance given at registration must be passed here, or its updates
		// continue.
		locMan.removeUpdates(locationListener);
	}

	public GeoLocationPoint(Activity context) {
		super();
		this.context = context;
	}

}
