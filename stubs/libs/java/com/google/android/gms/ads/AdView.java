// Stand-in for AdMob's AdView (com.google.android.gms:play-services-ads): a plain view that shows no ad,
// so, like an AdView without an ad, it takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, unlike AdMob's loadAd, which requests an ad for the view.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
