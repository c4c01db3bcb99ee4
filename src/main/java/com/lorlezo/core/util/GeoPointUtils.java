package com.lorlezo.core.util;

/**
 * <p>
 * Utility class to calculate distances between two points given by
 * longitude and latitude. Conversion factors for <b>Miles</b> and
 * <b>Kilometers</b> units of measurement are provided.
 * </p>
 * 
 */
public class GeoPointUtils {

	private GeoPointUtils(){
		//utility class, no public constructor allowed
	}
	
	// number of kilometer equivalent to one mile
	public final static double kmsPerMile = 1.60934400;
	
	// number miles equivalent to 1 nautical mile
	public final static double milesPerNauticalMile = 1.15078;
	
	// number kilometers equivalent to one nautical mile
	public final static double kmsPerNauticalMile = kmsPerMile * milesPerNauticalMile;
	
	// number of nautical miles per longitude
	public final static double nauticalMilePerLongitude = 60.10793;
	
	// number of nautical miles per latitude
	public final static double nauticalMilePerLat = 60.00721;
		
	/**
	 * Degrees-to-radians factor; 180 * rad equals Math.PI.
	 */
	public final static double rad = Math.PI/180;
	
	/**
	 * Calculate the great-circle distance, in kilometers, between two points
	 * using the <b>haversine</b> formula
	 * @param lng1 longitude of one point, in degrees
	 * @param lat1 latitude of one point, in degrees
	 * @param lng2 longitude of another point, in degrees
	 * @param lat2 latitude of another point, in degrees
	 * @return the distance, in kilometers, between the two given points as
	 * a double quantity of kilometers
	 */
	public static double distanceTo(double lng1, double lat1, double lng2, double lat2){
		// Longitude comes before latitude in the arguments. a is the haversine of the central
		// angle and c that angle in radians; two points one degree of latitude apart on a meridian
		// give c ≈ 0.01745 and about 111.2 km.
		double dlong = (lng2 - lng1) * rad;
		double a = Math.pow(Math.sin((lat2 - lat1) * rad / 2), 2)
				+ Math.cos(rad * lat1) * Math.cos(rad * lat2) * Math.pow(Math.sin(dlong / 2), 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// mean Earth radius in kilometers
		double dist = 6371 * c;
		return dist;
	}
}
