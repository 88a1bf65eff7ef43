// Stand-in for the ad service: no ad is ever available, so nothing is shown.
package com.dexati.adclient;

import android.app.Application;

public class InterstitialManager {
    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static void showAd() {
    }
}
