/*
 * Location data holder: coordinates as nullable Doubles, address parts, a snippet text, a district
 * field and a checked flag.
 */
package com.lorsaria.entities.signin;

public class LocationInfo
{
	public static final String TAG = LocationInfo.class.getSimpleName();
	public Double lat;
	public Double lng;
	public String address;
	public String city;
	public String road;
	public String province;
	public String snippet;

	/**
	 * 地理围栏的标识
	 */
	public String district;

	public boolean isChecked;
}
