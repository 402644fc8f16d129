/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), written from this app's calls only. A
 * result of LocationClient: coordinates (-1 when there is no fix) and the address parts, each null when unknown.
 */
package com.baidu.location;

public class BDLocation {

	/**
	 * With no fix these stay -1 here; Baidu's BDLocation reports Double.MIN_VALUE (4.9E-324)
	 * instead.
	 */
	double latitude = -1;
	double longitude = -1;
	String addrStr;
	String province;
	String city;
	String district;
	String street;
	String cityCode;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getCityCode() {
		return cityCode;
	}
}
