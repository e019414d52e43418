// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no network, no real ads.
// The banner: once loadAd is called it shows one solid grey block and reports loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only paints grey and posts onAdLoaded; the real loadAd fetches an ad and may report
     * onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.LTGRAY);
        post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
