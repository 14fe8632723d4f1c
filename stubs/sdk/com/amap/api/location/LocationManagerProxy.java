// Stand-in for AMap location SDK (com.amap.api.location.LocationManagerProxy): hands requests on to
// Android's own LocationManager and reports each fix to the app's listener as an AMapLocation.
// AMap's provider "lbs" (its network positioning) is asked of LocationManager.NETWORK_PROVIDER; any other
// name is passed on as it is. Under Robolectric, ShadowLocationManager.simulateLocation sets the position.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private LocationManager manager;
	private Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		if ("lbs".equals(provider)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		removeUpdates(listener);
		listeners.put(listener, forward);
		manager.requestLocationUpdates(provider, minTime, minDistance, forward);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}

	public void destory() {
		for (LocationListener forward : listeners.values()) {
			manager.removeUpdates(forward);
		}
		listeners.clear();
	}
}
