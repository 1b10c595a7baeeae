package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the mobile ads service's entry point: the ad service is not rebuilt here, so there
 * is nothing to initialize.
 */
public class MobileAds {

    /**
     * Both arguments are ignored.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
