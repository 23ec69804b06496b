/*
 * Obtains a single device location and passes it to a LocationResult callback. getLocation checks
 * which of the GPS and network providers exist and are enabled, registers a listener on each, and
 * starts a Timer that runs GetLastLocation after 20 seconds. Whichever comes first delivers the
 * result: a listener's first fix or the timer. A listener fix cancels the timer and unregisters
 * both listeners, while GetLastLocation reads the manager, flags and callback stored here.
 * stopLocation abandons a pending request.
 */
package com.doodlemobile.appcenter;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;
import java.util.Timer;

/**
 * The Class DLocation.
 */
class DLocation {

	/** The Location manager. */
	LocationManager lm;

	/** 任务定时器. */
	Timer timer1;

	/** The location result. */
	LocationResult locationResult;

	/** GPS是否可得. */
	boolean gps_enabled = false;

	/** 网络定位是否可得. */
	boolean network_enabled = false;

	/**
	 * Location listener gps.
	 */
	LocationListener locationListenerGps = new LocationListener() {
		// Takes the first GPS fix. It cancels and clears timer1 before reporting, so the 20-second
		// fallback does not run as well; then the callback receives the fix.
		@Override
		public void onLocationChanged(Location location) {
			try {
				if (timer1 != null) {
					timer1.cancel();
					timer1.purge();
					timer1 = null;
				}
				locationResult.gotLocation(location);
			} catch (final Exception ignore) {
			}
			// Both listeners are removed, not only this one, so network updates end along with GPS
			// ones and the request is over after this fix; failures here are ignored.
			try {
				lm.removeUpdates(this);
				lm.removeUpdates(locationListenerNetwork);
			} catch (final Exception ignore) {
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Location listener network.
	 */
	LocationListener locationListenerNetwork = new LocationListener() {
		// Mirrors the GPS listener for network fixes: it stops the timer, reports the fix, then
		// unregisters both listeners.
		@Override
		public void onLocationChanged(Location location) {
			try {
				if (timer1 != null) {
					timer1.cancel();
					timer1.purge();
					timer1 = null;
				}
				locationResult.gotLocation(location);
			} catch (final Exception ignore) {
			}
			try {
				lm.removeUpdates(this);
				lm.removeUpdates(locationListenerGps);
			} catch (final Exception ignore) {
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};


	/**
	 * Gets the location.
	 *
	 * @param context the context
	 * @param result the result
	 * @return true, if successful
	 */
	public boolean getLocation(Context context, LocationResult result) {
		// flag becomes true only once the listeners are registered and the fallback timer is
		// scheduled.
		boolean flag = false;

		// While timer1 is set, a call returns true without starting a new request or replacing the
		// stored callback.
		if (timer1 != null) {
			return true;
		}
		
		try {
			locationResult = result;
			// The LocationManager is looked up once and then reused by later calls, by the
			// listeners and by GetLastLocation.
			if (lm == null) {
				lm = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
			}
			if (lm == null) {
				return false;
			}

			// exceptions will be thrown if provider is not permitted.
			if (isProviderSupported(LocationManager.GPS_PROVIDER)) {
				// A provider counts as enabled only if the manager lists it and reports it
				// enabled; if a check throws, the flags keep the values they already had.
				gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} else {
				gps_enabled = false;
			}
			if (isProviderSupported(LocationManager.NETWORK_PROVIDER)) {
				network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} else {
				network_enabled = false;
			}
		} catch (final Exception ignore) {
		}
		
		// With neither provider usable, no listener is registered and no timer starts, so this
		// call never invokes the callback.
		if (gps_enabled == false && network_enabled == false) {
			return false;
		}

		try {
			// minTime 0 and minDistance 0 ask for updates as soon as the provider has them, and
			// the listeners cancel them after the first fix. Callbacks arrive on the calling
			// thread's Looper.
			if (gps_enabled) {
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
						locationListenerGps);
			}
			if (network_enabled) {
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
						0, locationListenerNetwork);
			}
			timer1 = new Timer();
			// This is a 20000 ms fallback: if no listener has reported by then, GetLastLocation
			// runs on the Timer's thread and reports the newest last known fix, or null.
			timer1.schedule(new GetLastLocation(this), 20000);
			flag = true;
		} catch (final Exception ignore) {
		}

		return flag;
	} // GetLocation

	/**
	 * 判断LocationManager是否支持对应的定位模式.
	 *
	 * @param providerType the provider type
	 * @return true : 支持
	 */
	public boolean isProviderSupported(String providerType) {
		// Scans getAllProviders for an exact name match. The return inside finally yields the
		// result even if the scan throws, and the outer catch turns an earlier failure, such as lm
		// being null, into false.
		try {
			final List<String> matchingProviders = lm.getAllProviders();
			boolean supported = false;
			try {
				for (int i = 0; i < matchingProviders.size(); i++) {
					if (providerType.equals(matchingProviders.get(i))) {
						supported = true;
						break;
					}
				}
			} finally {
				return supported;
			}
		} catch (final Exception ignore) {
		}
		return false;
	}

	/**
	 * Stop location.
	 */
	public void stopLocation() {
		// Cancels the fallback timer and unregisters both listeners, stopping both sources of a
		// result. Each step is skipped when nothing was set up, and any exception is ignored.
		try {
			if (timer1 != null) {
				timer1.cancel();
				timer1.purge();
				timer1 = null;
			}
			if (lm != null) {
				if (locationListenerGps != null) {
					lm.removeUpdates(locationListenerGps);
				}
				if (locationListenerNetwork != null) {
					lm.removeUpdates(locationListenerNetwork);
				}
			}
		} catch (final Exception ignore) {
		}
	}

	/**
	 * 获取定位结果的类.
	 */
	public static abstract class LocationResult {

		/**
		 * Got location.
		 *
		 * @param location the location
		 */
		public abstract void gotLocation(Location location);
	}
}
