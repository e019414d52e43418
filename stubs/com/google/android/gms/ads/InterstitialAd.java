// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no network, no real ads.
// loadAd reports loaded on the main thread once the caller's code has run; show() puts up a plain
// placeholder dialog that a tap closes.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class InterstitialAd {
    private final Context context;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * Ignored; the real loadAd throws without a unit id.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Unlike the real show, it ignores loaded and fires no onAdOpened or onAdClosed.
     */
    public void show() {
        Dialog dialog = new Dialog(context);
        TextView ad = new TextView(context);
        ad.setText("Ad - tap to close");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.DKGRAY);
        ad.setPadding(48, 48, 48, 48);
        ad.setOnClickListener(view -> dialog.dismiss());
        dialog.setContentView(ad);
        dialog.show();
    }
}
