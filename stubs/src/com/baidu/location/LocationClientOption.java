/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), written from this app's calls
 * only. LocationClient reads isNeedAddress; the other settings are kept and have no effect.
 */
package com.baidu.location;

public class LocationClientOption {

	/**
	 * Hight_Accuracy is the only mode here; Baidu's enum also has Battery_Saving and
	 * Device_Sensors.
	 */
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean openGps;
	LocationMode mode;
	String coorType;
	int scanSpan;
	boolean needAddress;
	boolean needDeviceDirect;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}
}
