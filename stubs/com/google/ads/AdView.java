/*
 * Stand-in for the ad SDK's banner view, which no package registry serves: it shows no ad and uses
 * no network. A request handed to it is only kept as the view's tag.
 */
package com.google.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /** Takes an ad request; the stand-in loads nothing. */
    public void loadAd(AdRequest request) {
        // The real view fetches an ad instead of setting the tag.
        setTag(request);
    }
}
