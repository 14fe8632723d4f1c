// Stand-in for AMap location SDK (com.amap.api.location.AMapLocation): a plain android.location.Location
// made from the fix that Android's LocationManager reported.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
