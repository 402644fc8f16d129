/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), written from this app's calls only.
 * requestLocation() on a started client answers the listeners once, on the main thread, with the newest last-known
 * fix of the device's own android.location.LocationManager and, when the option asks for it and the platform
 * Geocoder can tell, its address. Without a fix (or without the location permission) the answer is a BDLocation
 * with no coordinates and no address, which callers treat as a failed request.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Only sets the flag. No updates follow on their own, whatever the scan span, while Baidu's
	 * client with a scan span of 1000 ms or more reports periodically after start.
	 */
	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (!started)
			return;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!started)
					return;
				BDLocation location = locate();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(location);
			}
		});
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		Location best = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
		} catch (SecurityException e) {
			best = null;
		}
		if (best == null)
			return result;
		// These are the platform's WGS-84 values and the option's coordinate type is not applied,
		// where Baidu returns the requested type, such as bd09ll.
		result.latitude = best.getLatitude();
		result.longitude = best.getLongitude();
		if (option.needAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(result.latitude,
						result.longitude, 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					StringBuilder line = new StringBuilder();
					for (int i = 0; i <= a.getMaxAddressLineIndex(); i++)
						line.append(a.getAddressLine(i));
					result.addrStr = line.length() > 0 ? line.toString() : null;
					result.province = a.getAdminArea();
					result.city = a.getLocality();
					result.district = a.getSubLocality();
					result.street = a.getThoroughfare();
				}
			} catch (Exception e) {
				result.addrStr = null;
			}
		}
		return result;
	}
}
