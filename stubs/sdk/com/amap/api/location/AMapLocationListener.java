// Stand-in for AMap location SDK (com.amap.api.location.AMapLocationListener): an Android LocationListener
// that also takes AMapLocation fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
