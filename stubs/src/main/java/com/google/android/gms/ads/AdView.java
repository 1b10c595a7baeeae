package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the mobile ads service's banner: a plain grey strip that takes an ad request and,
 * with no ad service to answer it, keeps loading.
 */
public class AdView extends View {

    private AdRequest mRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    /**
     * Fetches nothing, unlike the real banner, which requests an ad here.
     */
    public void loadAd(AdRequest request) {
        mRequest = request;
    }

    public boolean isLoading() {
        return mRequest != null;
    }
}
