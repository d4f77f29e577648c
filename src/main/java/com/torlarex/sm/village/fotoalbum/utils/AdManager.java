/*
 * Holds one interstitial and loads ads with default requests. createAd builds a new interstitial
 * and starts its load, replacing any earlier one; getAd hands out whatever createAd last built.
 */
package com.torlarex.sm.village.fotoalbum.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the interstitial that OptionActivity and BackgroundSelectActivity may show, and the
 * picker's banner.
 */
public class AdManager {

    // Google's published sample interstitial unit.
    private static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

    private InterstitialAd interstitialAd;

    public void createAd(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(INTERSTITIAL_ID);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Null until createAd has run, and the returned ad may not have finished loading.
     */
    public InterstitialAd getAd() {
        return interstitialAd;
    }

    /**
     * The banner keeps whatever unit id it was given elsewhere; only the request is built here.
     */
    public void LoadBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
