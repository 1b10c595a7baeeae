package com.google.android.gms.ads;

/**
 * Stand-in for an ad request of the mobile ads service: it carries nothing, as the app sets
 * nothing on its builder.
 */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Offers only build(), where the real builder also takes options such as keywords.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
