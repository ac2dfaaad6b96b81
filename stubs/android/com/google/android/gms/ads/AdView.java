// Stand-in for Google Mobile Ads' AdView (not served by any registry here; ads are not rebuilt):
// an empty View that the layout can inflate, whose loadAd shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library's AdView requests an ad here; this one does nothing.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
