/*
 * Shows a live cricket score screen that polls a JSON endpoint and copies the fields of each
 * LiveStatus entry into a fixed set of text views. onCreate binds the views, sets their fonts and
 * does one fetch right away. onStart and onResume then each post a handler loop that calls
 * fetchStatus every half second, and onPause and onDestroy clear the handler so polling stops
 * while the screen is hidden. fetchStatus sends a Volley string request through the shared
 * MyAppController queue, then fills the views on success or shows a snackbar on failure. A
 * full-screen ad is shown as soon as it loads, and a banner ad follows the activity's pause,
 * resume and destroy calls.
 */
package com.belnebex.cricketlinepro;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveLineActivity extends AppCompatActivity {
    /**
     * Used for error logs; the raw response log in onResponse uses its own literal tag instead.
     */
    private String TAG = LiveLineActivity.class.getSimpleName();
    /**
     * Fetched on every poll; the body must be a JSON object holding a "LiveStatus" array, or the
     * outer catch in onResponse drops it.
     */
    private static final String LINK = "http://scores.example/api.php";
    /**
     * fetchStatus writes text into only some of these; versus, tvMatchRate, tvRun, tvFav,
     * tvSessionRate, tvOver, tvOverUnderNeath1, tvTimesSessionRate, tvSessionRate1, tvBatsMen and
     * tvBowler only get a font and keep their layout text.
     */
    TextView opponent01, versus, opponent02, pitchText, batText, runText, overText, targetText, tvRCB, tvMatchRate, circle12, tvRun,
            circle13, tv13, tvFav, tvRcbMatchRate, tvRcbUnderNeath, tvSessionRate, tvOver, tvRcbSessionRate, tvOverUnderNeath1, tvOverUnderNeath2,
            tvTimesSessionRate, circleSessionRate1, tvSessionRate1, circleSessionRate2, tvSessionRate2, tvBatsMen, tvShafi, tvAnand, tvBowler, tvNehra;

    /**
     * Loaded in onCreate and shown from its own onAdLoaded callback, so it appears as soon as
     * loading finishes.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there
     * and may update views directly.
     */
    Handler h = new Handler();
    /**
     * Used both as the first wait and as the gap between repeats; each tick sends one request per
     * running loop.
     */
    int delay = 500; //milliseconds
    /**
     * Each loop stores itself here before re-posting, so this holds whichever loop ran last;
     * stopping uses removeCallbacksAndMessages(null), not this field.
     */
    Runnable runnable;

    private ImageView backImage;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlive_line);

        // createFromAsset throws if a font file is missing from assets, which fails onCreate.
        Typeface HKGroReg = Typeface.createFromAsset(getAssets(), "HKGrotesk-Regular.otf");
        Typeface HKGroLight = Typeface.createFromAsset(getAssets(), "HKGrotesk-Light.otf");
        Typeface HKGroMedium = Typeface.createFromAsset(getAssets(), "HKGrotesk-Medium.otf");

        opponent01 = findViewById(R.id.opponent01);
        versus = findViewById(R.id.versus);
        opponent02 = findViewById(R.id.opponent02);
        pitchText = findViewById(R.id.pitchText);
        batText = findViewById(R.id.batText);
        runText = findViewById(R.id.runText);
        overText = findViewById(R.id.overText);
        targetText = findViewById(R.id.targetText);
        tvRCB = findViewById(R.id.tvRCB);
        tvMatchRate = findViewById(R.id.tvMatchRate);
        circle12 = findViewById(R.id.circle12);
        tvRun = findViewById(R.id.tvRun);
        circle13 = findViewById(R.id.circle13);
        tv13 = findViewById(R.id.tv13);
        tvFav = findViewById(R.id.tvFav);
        tvRcbMatchRate = findViewById(R.id.tvRcbMatchRate);
        tvRcbUnderNeath = findViewById(R.id.tvRcbUnderNeath);
        tvSessionRate = findViewById(R.id.tvSessionRate);
        tvOver = findViewById(R.id.tvOver);
        tvRcbSessionRate = findViewById(R.id.tvRcbSessionRate);
        tvOverUnderNeath1 = findViewById(R.id.tvOverUnderNeath1);
        tvOverUnderNeath2 = findViewById(R.id.tvOverUnderNeath2);
        tvTimesSessionRate = findViewById(R.id.tvTimesSessionRate);
        circleSessionRate1 = findViewById(R.id.circleSessionRate1);
        tvSessionRate1 = findViewById(R.id.tvSessionRate1);
        circleSessionRate2 = findViewById(R.id.circleSessionRate2);
        tvSessionRate2 = findViewById(R.id.tvSessionRate2);
        tvBatsMen = findViewById(R.id.tvBatsMen);
        tvShafi = findViewById(R.id.tvShafi);
        tvAnand = findViewById(R.id.tvAnand);
        tvBowler = findViewById(R.id.tvBowler);
        tvNehra = findViewById(R.id.tvNehra);

        backImage = findViewById(R.id.backImage);

        mAdView = findViewById(R.id.adView);

        opponent01.setTypeface(HKGroLight);
        versus.setTypeface(HKGroLight);
        opponent02.setTypeface(HKGroLight);
        pitchText.setTypeface(HKGroReg);
        batText.setTypeface(HKGroLight);
        runText.setTypeface(HKGroLight);
        overText.setTypeface(HKGroLight);
        targetText.setTypeface(HKGroLight);
        tvRCB.setTypeface(HKGroLight);
        tvMatchRate.setTypeface(HKGroLight);
        circle12.setTypeface(HKGroReg);
        tvRun.setTypeface(HKGroMedium);
        circle13.setTypeface(HKGroReg);
        tv13.setTypeface(HKGroMedium);
        tvFav.setTypeface(HKGroLight);
        tvRcbMatchRate.setTypeface(HKGroMedium);
        tvRcbUnderNeath.setTypeface(HKGroMedium);
        tvSessionRate.setTypeface(HKGroLight);
        tvOver.setTypeface(HKGroMedium);
        tvRcbSessionRate.setTypeface(HKGroMedium);
        tvOverUnderNeath1.setTypeface(HKGroMedium);
        tvOverUnderNeath2.setTypeface(HKGroMedium);
        tvTimesSessionRate.setTypeface(HKGroMedium);
        circleSessionRate1.setTypeface(HKGroMedium);
        tvSessionRate1.setTypeface(HKGroMedium);
        circleSessionRate2.setTypeface(HKGroMedium);
        tvSessionRate2.setTypeface(HKGroMedium);
        tvBatsMen.setTypeface(HKGroLight);
        tvShafi.setTypeface(HKGroLight);
        tvAnand.setTypeface(HKGroLight);
        tvBowler.setTypeface(HKGroLight);
        tvNehra.setTypeface(HKGroLight);


        // Fills the screen before the first 500 ms tick; all views must already be bound, since
        // the response handler writes to them.
        fetchStatus();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // showInterstitial re-checks isLoaded before showing.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });

        // Initializes the ads SDK with the app id before the banner request is made.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdRequest bannerAdRequest = new AdRequest.Builder().build();
        mAdView.loadAd(bannerAdRequest);
        // Every callback is empty, so banner load results change nothing on screen.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });


        // Closing the activity leads to onPause and onDestroy, which stop the polling loops.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }


    @Override
    protected void onStart() {
        // Each run fetches, then re-posts itself with the same delay, so the chain repeats until
        // the handler is cleared. onResume posts a second chain of its own, so after a normal
        // start two chains run side by side.
        h.postDelayed(new Runnable() {
            public void run() {
                fetchStatus();

                // Inside the anonymous class, this is the Runnable itself, which lets it schedule
                // its own next run.
                runnable = this;
                h.postDelayed(runnable, delay);
            }
        }, delay);

        super.onStart();
    }

    /**
     * Builds a GET request for LINK and queues it; the listeners run later on the main thread, so
     * a call returns before any view changes.
     */
    private void fetchStatus() {
        // Creating volley request obj
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                LINK, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Logs the full body on every poll.
                Log.d("Incoming: ", response);
                try {
                    JSONObject root = new JSONObject(response);
                    // A missing or non-array "LiveStatus" throws here and is caught by the outer
                    // handler, leaving every view unchanged.
                    JSONArray LiveStatusArray = root.getJSONArray("LiveStatus");

                    // Every entry writes the same views, so with several entries the last one that
                    // parses wins; an empty array changes nothing.
                    for (int i = 0; i < LiveStatusArray.length(); i++) {
                        // All getString calls come before any setText, so an entry missing any key
                        // is skipped whole and updates no view.
                        try {
                            JSONObject liveLineResult = LiveStatusArray.getJSONObject(i);

                            liveLineResult.getString("id");
                            // getString also turns numbers into text, so these fields may arrive
                            // as JSON strings or numbers.
                            String team1 = liveLineResult.getString("team1");
                            String team2 = liveLineResult.getString("team2");
                            String runs = liveLineResult.getString("runs");
                            String wickets = liveLineResult.getString("wickets");
                            String overs = liveLineResult.getString("overs");
                            String target = liveLineResult.getString("target");
                            String bat1 = liveLineResult.getString("bat1");
                            String bat2 = liveLineResult.getString("bat2");
                            String bow = liveLineResult.getString("bow");
                            String fav = liveLineResult.getString("fav");
                            String status = liveLineResult.getString("status");
                            String rate1 = liveLineResult.getString("rate1");
                            String rate2 = liveLineResult.getString("rate2");
                            String sesso = liveLineResult.getString("sesso");
                            String sessrate1 = liveLineResult.getString("sessrate1");
                            String sessrate2 = liveLineResult.getString("sessrate2");
                            String runn = liveLineResult.getString("runn");
                            String ballr = liveLineResult.getString("ballr");
                            String runx = liveLineResult.getString("runx");
                            String ballx = liveLineResult.getString("ballx");
                            String curbat = liveLineResult.getString("curbat");
                            String curbow = liveLineResult.getString("curbow");

                            // For runs "120", wickets "3", overs "15.2" and target "180" this
                            // gives "Run / W: 120 / 3", "Overs: 15.2" and "Targets: 180"; ballr
                            // "8" gives "BALL R." then five spaces and "8".
                            String rText = "Run / W: " + runs + " / " + wickets;
                            String oversText = "Overs: " + overs;
                            String targetsText = "Targets: " + target;
                            String overUnderNeath = "BALL R.     " + ballr;


                            // Each parsed field goes to one view; the view names do not match the
                            // fields they show, for example bow goes to tvNehra and curbow to
                            // tvRCB.
                            opponent01.setText(team1);
                            opponent02.setText(team2);
                            pitchText.setText(status);
                            batText.setText(curbat);
                            runText.setText(rText);
                            overText.setText(oversText);
                            targetText.setText(targetsText);
                            tvRCB.setText(curbow);
                            circle12.setText(rate1);
                            circle13.setText(rate2);
                            tv13.setText(runn);
                            tvRcbMatchRate.setText(fav);
                            tvRcbUnderNeath.setText(overUnderNeath);
                            tvRcbSessionRate.setText(sesso);
                            tvOverUnderNeath2.setText(runx);
                            circleSessionRate1.setText(sessrate1);
                            circleSessionRate2.setText(sessrate2);
                            tvSessionRate2.setText(ballx);
                            tvShafi.setText(bat1);
                            tvAnand.setText(bat2);
                            tvNehra.setText(bow);

                        } catch (JSONException e) {
                            // Only this entry is skipped; later entries in the array are still
                            // applied.
                            Log.e(TAG, "JSON Parsing error: " + e.getMessage());
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the body is not a JSON object or lacks the array; the screen
                    // keeps its previous values.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage can be null, in which case string concatenation logs "null".
                Log.e(TAG, "Server Error: " + error.getMessage());
                // Every failed poll builds and shows a new snackbar, so while offline one appears
                // about each tick per loop. The action listener is empty; tapping the action only
                // dismisses the bar.
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "PLEASE CHECK YOUR INTERNET", Snackbar.LENGTH_LONG)
                        .setAction("DISMISS", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });

                // Recolors the snackbar's root view to the app's primary color, with a yellow
                // action and white message.
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                snackbar.setActionTextColor(Color.YELLOW);
                View sbView = snackbar.getView();
                // snackbar_text is the message view id inside the design library's snackbar
                // layout.
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();


            }
        });
        // Allows one retry. A backoff multiplier of 1.0 doubles the timeout on that retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MyAppController.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Called from the interstitial's onAdLoaded; the isLoaded check stops show() from being called
     * on an ad that is not ready.
     */
    private void showInterstitial() {
        // Show the ad if it's ready

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Posts a second polling chain, independent of the one from onStart.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Same self re-posting loop as in onStart, firing every delay milliseconds.
        h.postDelayed(new Runnable() {
            public void run() {
                fetchStatus();

                runnable = this;
                h.postDelayed(runnable, delay);
            }
        }, delay);

        // Resumes the banner paused in onPause.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        // Stops every polling loop posted from onStart and onResume
        h.removeCallbacksAndMessages(null);
        // Pauses the banner so it does no work while the screen is hidden.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears anything still queued on the handler before the activity goes away, so no
        // runnable calls fetchStatus on a destroyed screen.
        h.removeCallbacksAndMessages(null);
        if (mAdView != null) {
            // Frees the banner's resources; the view is not used after this.
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
