// Stand-in for the AMap location service: one fix from Android's LocationManager, delivered on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {

	/** Error code when the device has no fix. */
	private static final int NO_FIX = 12;

	private final Context context;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private AMapLocationListener listener;

	private LocationManagerProxy(Context context) {
		this.context = context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		this.listener = listener;
		// Posts one fix only and ignores minTime and minDistance. AMap keeps sending fixes unless
		// minTime is -1.
		handler.post(() -> {
			if (this.listener == listener) {
				listener.onLocationChanged(locate(provider));
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	/** The newest last known location of the device's providers, or an error when it has none. */
	private AMapLocation locate(String provider) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER}) {
			Location fix;
			try {
				fix = manager.getLastKnownLocation(p);
			} catch (SecurityException | IllegalArgumentException e) {
				fix = null;
			}
			if (fix != null && (best == null || fix.getTime() > best.getTime())) {
				best = fix;
			}
		}
		return best == null ? new AMapLocation(provider, NO_FIX) : new AMapLocation(best);
	}
}
