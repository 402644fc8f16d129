/*
 * Keeps one process-wide location client that fetches a single position fix with address details
 * and caches it as a LocationEvent. init must be called once before getInstance or
 * requestLocation, which otherwise throw. requestLocation serves the cached event if its fetch
 * started under ten minutes ago; otherwise it lazily builds the client, starts it and waits for
 * onReceiveLocation, which stores the event, stops the client and reports success or failure to
 * the most recent listener.
 */
package com.zaltarex.growup.manager;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

public class LocationManager implements BDLocationListener {
	protected static final String TAG = LocationManager.class.getName();
	protected static final boolean DEBUG = true;

	/**
	 * volatile lets the double-checked creation in init publish a fully constructed instance to
	 * other threads.
	 */
	private static volatile LocationManager instance;

	private LocationClient mLocationClient;

	private Context context;

	private LocationEvent locationEvent;

	/**
	 * Time the last fetch was started, not when it finished; the ten-minute cache window is
	 * measured from here.
	 */
	private long time;
	
	private LocationClientOption option;
	
	private LocationListener locationListener;

	private LocationManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static void init(Context context) {
		// Only the application context is kept, so the singleton does not hold on to an Activity.
		context = context.getApplicationContext();

		if (instance == null) {
			synchronized (LocationManager.class) {
				if (instance == null) {
					instance = new LocationManager(context);
				}
			}
		}
	}

	public static LocationManager getInstance() {
		if (instance == null) {
			throw new RuntimeException(
					"You must invoke the init(Context context) method first!");
		}

		return instance;
	}

	/**
	 * Unlike getInstance this never throws; it returns null before init and while no successful
	 * fix is cached.
	 */
	public static LocationEvent getLocation() {
		return instance == null ? null : instance.locationEvent;
	}

	public static void requestLocation(LocationListener listener) {
		LocationManager manager = LocationManager.getInstance();

		if (manager.locationEvent != null
				&& System.currentTimeMillis() - manager.time < 1000 * 60 * 10) {
			if (listener != null)
				listener.onReceiveLocation(manager.locationEvent);
		} else {
			manager.time = System.currentTimeMillis();
			manager.initLocationClient();
			manager.start(listener);
		}
	}

	public void initLocationClient() {
		// The client and its options are built once; later calls reuse them.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(context);
			option = new LocationClientOption();
			option.setOpenGps(true);
			option.setLocationMode(LocationMode.Hight_Accuracy);
			option.setCoorType("gcj02");
			// While started the client repeats fixes every 5000 ms; onReceiveLocation stops it
			// after the first non-null result.
			option.setScanSpan(5000);
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(true);
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(this);
		}
	}

	public void start(LocationListener locationListener) {
	    // Replaces any earlier listener, so only the caller of the latest fetch hears its result.
	    this.locationListener = locationListener;
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null result restarts the client if needed and asks again, without telling the
		// listener.
		if (location == null) {
			if (!mLocationClient.isStarted())
				mLocationClient.start();
			mLocationClient.requestLocation();
		} else {
			locationEvent = new LocationEvent();
			locationEvent.x = location.getLatitude();
			locationEvent.y = location.getLongitude();
			locationEvent.address = location.getAddrStr();
			locationEvent.province = location.getProvince();
			locationEvent.city = location.getCity();
			locationEvent.district = location.getDistrict();
			locationEvent.street = location.getStreet();
			locationEvent.cityCode = location.getCityCode();

			mLocationClient.stop();

			Log.i(TAG, "地址：" + locationEvent.address);
			Log.i(TAG, "gpsX：" + locationEvent.x);
			Log.i(TAG, "gpsY：" + locationEvent.y);
			
			// A fix without an address counts as failure: the cache is cleared, so the next
			// requestLocation fetches again instead of reusing it.
			if (locationEvent.address != null) {
			    if(locationListener != null){
			        locationListener.onReceiveLocation(locationEvent);
			    }
			}else{
				locationEvent = null;
				if(locationListener != null){
					locationListener.onFailure();
				}
			}
		}
	}

	public interface LocationListener {
		void onReceiveLocation(LocationEvent locationEvent);
		void onFailure();
	}

	public class LocationEvent {
		/**
		 * x holds latitude and y longitude, as the getters below show.
		 */
		public double x = -1.0;
		public double y = -1.0;
		public String address;
		public String province;
		public String city;
		public String district;
		public String street;
		public String cityCode;

		public double getLatitude() {
			return this.x;
		}

		public double getLongitude() {
			return this.y;
		}

		public String getAddress() {
			return this.address;
		}

		public String getProvince() {
			return this.province;
		}

		public String getCity() {
			return this.city;
		}

		public String getDistrict() {
			return this.district;
		}

		public String getStreet() {
			return this.street;
		}

		public String getCityCode() {
			return this.cityCode;
		}
	}
}
