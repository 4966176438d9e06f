// Stand-in for the AMap location SDK's AMapLocationClientOption: the stand-in client reads the last known fix once, whatever the options.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocationLatest(boolean once) {
    }

    public void setLocationCacheEnable(boolean enable) {
    }
}
