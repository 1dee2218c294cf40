/*
 * Shows a screen with a bottom banner, an interstitial, a launch button and three store buttons,
 * once the package name matches Activity1.listDevices. onCreate creates the interstitial before
 * calling either show variant, because both load into it. Activity3.isPersonalized picks whether
 * requests carry the npa extras. A tap on the launch button shows a ready interstitial, requests
 * another, and posts a delayed start of Activity2 on mHandler, which onDestroy clears. The menu
 * opens a privacy page or this app's own store listing.
 */
package org.fenletro.crafting.exploration.ppsspp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Activity4 extends Activity {
    private AdView mAdView;
    /**
     * Assigned in onCreate before the first load; the request helpers and the launch listener read
     * it afterwards.
     */
    private InterstitialAd myInterstitialAD;
    private ImageButton storeButton1, storeButton2, storeButton3, storeButton4, storeButton5, storeButton6, launchEmulator;
    private ProgressBar progressBar;
    /**
     * Main-thread handler for the delayed start of Activity2; removing every callback before each
     * post keeps at most one start pending.
     */
    private final Handler mHandler = new Handler();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the inflated second_menu is displayed.
        getMenuInflater().inflate(R.menu.second_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled ids consume the event; any other id returns the superclass result.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.privacy_policy:
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                // The value returned by Activity1.myDecoderMethod for the stored resource string,
                // not the string itself, becomes the URI.
                privacyIntent.setData(Uri.parse(Activity1.myDecoderMethod(getResources().
                        getString(R.string.privacy_policy_link))));
                startActivity(privacyIntent);
                break;
            case R.id.support_team:
                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                // Built from getPackageName(), so the link always names the installed package;
                // package a.b gives a URI ending in id=a.b.
                storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(storeIntent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Each show variant makes one banner and one interstitial load, differing only in the npa
     * extras.
     */
    private void showPersonalizedAds() {
        addAdsOui();
        requestNewInterstitialOUI();
    }

    private void showNonPersonalizedAds() {
        addAdsNon();
        requestNewInterstitialNON();
    }

    /**
     * Creates a fresh AdView on each call and overlays it on the content with addContentView, so
     * repeated calls would add more banners.
     */
    private void addAdsNon() {
        // Create an ad.
        AdView adView = new AdView(this);

        // Reads the static Activity1.myBannerJson when called, so it must be set before this
        // activity starts.
        adView.setAdUnitId(Activity1.myBannerJson);
        adView.setAdSize(AdSize.SMART_BANNER);

        LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(adLayoutParams);

        // Add the AdView to the view hierarchy.
        LinearLayout layout = new LinearLayout(this);
        layout.addView(adView);
        layout.setGravity(Gravity.BOTTOM);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The full-screen wrapper plus Gravity.BOTTOM keeps the WRAP_CONTENT banner at the bottom
        // of the screen.
        addContentView(layout, layoutParams1);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
        adView.loadAd(adRequest);

    }

    private void addAdsOui() {
        // Create an ad.
        AdView adView = new AdView(this);

        adView.setAdUnitId(Activity1.myBannerJson);
        adView.setAdSize(AdSize.SMART_BANNER);

        LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(adLayoutParams);

        // Add the AdView to the view hierarchy.
        LinearLayout layout = new LinearLayout(this);
        layout.addView(adView);
        layout.setGravity(Gravity.BOTTOM);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(layout, layoutParams1);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Returns a new bundle each time with npa set to the string 1, which the AdMob adapter reads
     * as a request for non-personalized ads.
     */
    public Bundle getNonPersonalizedAdsBundle() {

        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private void requestNewInterstitialNON() {

        // Uses the same npa extras as the banner, keeping both ad types on one choice.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                .build();

        // Until this load completes, isLoaded() in the launch listener returns false.
        myInterstitialAD.loadAd(adRequest);

    }

    private void requestNewInterstitialOUI() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        myInterstitialAD.loadAd(adRequest);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A null listDevices makes compareTo below throw NullPointerException too.
        Log.e("P", Activity1.listDevices);
        // Crash on purpose when the package name is not the expected one
        if (getPackageName().compareTo(Activity1.listDevices) != 0)
        {
            String nullTestString = null;
            // The null dereference throws before super.onCreate, so no layout is set when the
            // names differ.
            byte[] testBytes = nullTestString.getBytes();
        }

        super.onCreate(savedInstanceState);
        // The layout needs buttonGB4 to buttonGB6, myProgressBar and launchEmulatorButton, or the
        // listener setup below throws on a null view.
        setContentView(R.layout.fourth_activity);

        myInterstitialAD = new InterstitialAd(this);
        myInterstitialAD.setAdUnitId(Activity1.myInterstitialJson);

        // The flag is read here and after each shown interstitial, so a change between taps takes
        // effect only on the next request.
        if (Activity3.isPersonalized)            {showPersonalizedAds();}
        else            {showNonPersonalizedAds();}

        // Only buttons 4 to 6 are found and wired, each to one fixed listing.
        storeButton4 = findViewById(R.id.buttonGB4);
        storeButton5 = findViewById(R.id.buttonGB5);
        storeButton6 = findViewById(R.id.buttonGB6);

        progressBar = findViewById(R.id.myProgressBar);
        launchEmulator = findViewById(R.id.launchEmulatorButton);

        launchEmulator.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The progress bar is made visible on every tap and hidden again when
                        // Activity2 starts.
                        progressBar.setVisibility(View.VISIBLE);

                        // If no interstitial is ready, the tap still schedules the start but sends
                        // no new request.
                        if(myInterstitialAD.isLoaded())
                        {
                            Log.e("Whaaaaaaaat", "Samaaad0");
                            myInterstitialAD.show();
                            // Starts the next load right after show(), so a later tap can show
                            // again.
                            if (Activity3.isPersonalized)            {requestNewInterstitialOUI();}
                            else            {requestNewInterstitialNON();}
                        }

                        // Activity2 opens 4512 ms after the last tap, whether or not an interstitial
                        // was shown. A tap drops the start that an earlier tap posted, and onDestroy
                        // drops it too.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressBar.setVisibility(View.GONE);
                                Intent launchIntent = new Intent(getApplicationContext(), Activity2.class);
                                // This activity is not finished, so it remains under the started
                                // Activity2.
                                startActivity(launchIntent);
                            }
                        }, 4512);
                    }
                }
        );

        storeButton4.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent gotostore = new Intent(Intent.ACTION_VIEW);
                        // startActivity throws ActivityNotFoundException when no app handles
                        // ACTION_VIEW for the URI.
                        gotostore.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.pspemulator.ppsspp.ps2emulator.ps4"));
                        startActivity(gotostore);
                    }
                }
        );

        storeButton5.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent gotostore = new Intent(Intent.ACTION_VIEW);
                        // A second fixed listing, opened the same way.
                        gotostore.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.katana.ppsspp.ps2emulator.ps4"));
                        startActivity(gotostore);
                    }
                }
        );

        storeButton6.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent gotostore = new Intent(Intent.ACTION_VIEW);
                        // A third fixed listing, opened the same way.
                        gotostore.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.katana.ppsspp.ps4emulator.ps2"));
                        startActivity(gotostore);
                    }
                }
        );

    }

    @Override
    protected void onDestroy() {
        // Removes a pending start so it cannot fire after this activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
