/*
 * Timer task that ends a DLocation request after its timeout. It unregisters both listeners and
 * reports the newest last known fix, reading the manager, flags and callback directly from the
 * DLocation object.
 */
package com.doodlemobile.appcenter;

import android.location.Location;
import android.location.LocationManager;

import java.util.TimerTask;

/**
 * 获取最新一次位置的任务.
 */
class GetLastLocation extends TimerTask {
	
	/** The d location. */
	private final DLocation dLocation;
	
	/**
	 * Instantiates a new gets the last location.
	 *
	 * @param dLocation the location obj
	 */
	GetLastLocation(DLocation dLocation) {
		this.dLocation = dLocation;
	}

	/**
	 * Run.
	 */
	@Override
	public void run() {

		// Runs on the Timer's own thread; the listeners are removed first so live updates stop
		// before the fallback result is reported.
		try {
			dLocation.lm.removeUpdates(dLocation.locationListenerGps);
			dLocation.lm.removeUpdates(dLocation.locationListenerNetwork);
		} catch (final Exception ignore) {
		}

		Location net_loc = null;
		Location gps_loc = null;
		try {
			if (dLocation.gps_enabled) {
				gps_loc = dLocation.lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (dLocation.network_enabled) {
				net_loc = dLocation.lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
			}

			// 较新的定位
			if (gps_loc != null && net_loc != null) {
				// The newer fix wins by getTime: with GPS at 1000 ms and network at 2000 ms the
				// network fix is reported, and equal times also pick network. With neither fix,
				// the callback receives null.
				if (gps_loc.getTime() > net_loc.getTime()) {
					dLocation.locationResult.gotLocation(gps_loc);
				} else {
					dLocation.locationResult.gotLocation(net_loc);
				}
				return;
			}

			if (gps_loc != null) {
				dLocation.locationResult.gotLocation(gps_loc);
			} else if (net_loc != null) {
				dLocation.locationResult.gotLocation(net_loc);
			} else {
				dLocation.locationResult.gotLocation(null);
			}
		} catch (final Exception ignore) {
		}
	}
}
