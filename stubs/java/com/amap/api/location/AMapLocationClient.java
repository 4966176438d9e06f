// Stand-in for the AMap location SDK's AMapLocationClient: hands on to Android's LocationManager (last known fixes).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored: unlike AMap's client, which applies the location mode and the
     * one-shot and cache settings to its requests, this one reads the last known fix once whatever
     * is set.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    /** Delivers the newest last known location of the enabled providers, or an error, to the listener on the main looper. */
    public void startLocation() {
        final AMapLocation result = locate();
        handler.post(() -> listener.onLocationChanged(result));
    }

    private AMapLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission: " + e.getMessage());
        }
        return best != null ? new AMapLocation(best)
                : new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location available from the enabled providers");
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
