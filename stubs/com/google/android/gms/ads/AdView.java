// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls.
// A banner view that a layout can hold; there is no ad server, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, so the view stays blank, while in the SDK loadAd fetches a banner and shows it.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
