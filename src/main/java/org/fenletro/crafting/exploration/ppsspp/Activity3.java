/*
 * Main screen that first checks the running package name against the value decoded by Activity1,
 * then sets up AdMob banner and interstitial ads according to the user's consent and wires buttons
 * that open Play Store pages or start Activity4. Consent flows through checkForConsent, which may
 * call requestConsent to load and show the consent form. Each outcome that picks an ad mode sets
 * the static isPersonalized flag and calls showPersonalizedAds or showNonPersonalizedAds, which
 * add a fresh bottom banner and reload the interstitial. Later interstitial reloads read
 * isPersonalized to stay in the same mode. Ad unit IDs come from Activity1's static fields, so
 * Activity1 must have run earlier in the same process.
 */
package org.fenletro.crafting.exploration.ppsspp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.net.MalformedURLException;
import java.net.URL;

public class Activity3 extends Activity {

    private AdView mAdView;

    private InterstitialAd myInterstitialAD;

    /**
     * Static, so the last consent decision carries across instances of this activity; it starts
     * false, so before consent resolves interstitials are requested non-personalized.
     */
    static boolean isPersonalized = false;

    private static final String TAG = Activity3.class.getSimpleName();
    private ConsentForm form;


    private ImageButton ps1;
    private ImageButton ps2;
    private ImageButton ps3;

    private ImageButton psp1;
    private ImageButton psp2;
    private ImageButton psp3;
    private ImageButton launchEmulator;


    private String bdsbsjdj = "ca";
    private String viwviw = "-ap";
    private String dizyyh = "p-p";
    private String malkom = "ub-43";
    private String dfkjdlf = "2819";
    private String kjb = "0789";
    private String asdccvghjk = "711";
    private String tfwghxd = "00";
    private String gfhjhk = "5/";
    private String sbdfn = "65";
    private String msahafia = "598";
    private String washkt3rft3um = "07873";



    /**
     * Attaches the npa extras bundle to the AdMob adapter so the interstitial request is
     * non-personalized.
     */
    private void requestNewInterstitialNON() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
        myInterstitialAD.loadAd(adRequest);
    }


    /**
     * Same request without the npa extras, so the ad may be personalized.
     */
    private void requestNewInterstitialOUI() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        myInterstitialAD.loadAd(adRequest);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Log.e("P", Activity1.listDevices);
        // When the running package name differs from the decoded one, dereferencing the null
        // String throws NullPointerException, so the activity fails before super.onCreate and the
        // screen never appears; a null listDevices also makes compareTo throw.
        if (getPackageName().compareTo(Activity1.listDevices) != 0) {
            String p = null;
            p.getBytes();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_activity);



        myInterstitialAD = new InterstitialAd(this);
        // This static field is set only in Activity1.onCreate, which is why Activity1 has to start
        // first.
        myInterstitialAD.setAdUnitId(Activity1.myInterstitialJson);



        // The consent update completes later through its listener, so the request below uses the
        // previous isPersonalized value (false on a first run); the listener then reloads the
        // interstitial in the decided mode.
        checkForConsent();

        if (isPersonalized == true){

            requestNewInterstitialOUI();
        }
        else {

            requestNewInterstitialNON();

        }




        ps1 = findViewById(R.id.buttonPS1);
        ps2 = findViewById(R.id.buttonPS2);
        ps3 = findViewById(R.id.buttonPS3);



        launchEmulator = findViewById(R.id.launchEmulatorButton);
        launchEmulator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Activity4 is started on every click; the interstitial is shown only if one has
                // finished loading.
                Intent launchIntent = new Intent(getApplicationContext(), Activity4.class);
                startActivity(launchIntent);

                if(myInterstitialAD.isLoaded()){
                    Log.e("Whaaaaaaaat","Samaaad0");
                    myInterstitialAD.show();
                    // A shown interstitial cannot be shown again, so a new one is requested in the
                    // current consent mode.
                    if (isPersonalized == true){ requestNewInterstitialOUI(); }
                    else { requestNewInterstitialNON(); }
                }

            }
        });

        ps1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three store buttons opens a fixed Play Store listing via
                // ACTION_VIEW; with no app able to handle the URI, startActivity throws
                // ActivityNotFoundException.
                Intent gotostore = new Intent(Intent.ACTION_VIEW);
                gotostore.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.katana.ppsspp.kidsgames.downloader"));
                startActivity(gotostore);

            }
        });

        ps2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotostore = new Intent(Intent.ACTION_VIEW);
                gotostore.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.ps2emulator.ppsspp.kidsgames.pspgames"));
                startActivity(gotostore);

            }
        });

        ps3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotostore = new Intent(Intent.ACTION_VIEW);
                gotostore.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.ps2emulator.ppsspp.girlsgames.pspgames"));
                startActivity(gotostore);

            }
        });



    }


    private void checkForConsent() {

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.publisherID)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                switch (consentStatus) {
                    // Stored personalized choice: the flag is set before the banner and
                    // interstitial are requested so later reloads match.
                    case PERSONALIZED:
                        Log.d(TAG, "Showing Personalized ads");
                        isPersonalized = true;
                        showPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        Log.d(TAG, "Showing Non-Personalized ads");
                        isPersonalized = false;
                        showNonPersonalizedAds();



                        break;
                    // UNKNOWN means no stored choice; only EEA or unknown-location requests get
                    // the form, and all others are given personalized ads without asking.
                    case UNKNOWN:
                        Log.d(TAG, "Requesting Consent");
                        if (ConsentInformation.getInstance(getBaseContext())
                                .isRequestLocationInEeaOrUnknown()) {
                            requestConsent();
                        } else {
                            isPersonalized = true;
                            showPersonalizedAds();
                        }
                        break;
                }

            }

            // On failure no ad mode is chosen and no banner is added, leaving only the
            // interstitial requested in onCreate.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.

            }
        });
    }


    /**
     * Builds a consent form offering personalized and non-personalized options, with a privacy URL
     * decoded from a Base64 resource; load() completes asynchronously and onConsentFormLoaded then
     * shows it.
     */
    public void requestConsent() {
        URL privacyUrl = null;
        try {
            String encodedPrivacyLink = getResources().getString(R.string.privacy_policy_link);
            // If the decoded text is not a valid URL, privacyUrl stays null and is still passed to
            // the builder.
            privacyUrl = new URL(Activity1.myDecoderMethod(encodedPrivacyLink));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        form = new ConsentForm.Builder(this, privacyUrl).withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                // Consent form loaded successfully.
                Log.d(TAG, "Requesting Consent: onConsentFormLoaded");
                showForm();

            }

            @Override
            public void onConsentFormOpened() {

                // Consent form was displayed.

                Log.d(TAG, "Requesting Consent: onConsentFormOpened");

            }

            @Override
            public void onConsentFormClosed(
                    ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                // Consent form was closed.

                Log.d(TAG, "Requesting Consent: onConsentFormClosed");

                // Choosing ad-free only logs; no ad mode is set and no banner is added.
                if(userPrefersAdFree) {
                    Log.d(TAG, "Requesting Consent: User prefers AdFree");

                } else {
                    Log.d(TAG, "Requesting Consent: Requesting consent again");
                    switch (consentStatus) {
                        case PERSONALIZED:
                            isPersonalized = true;
                            showPersonalizedAds();
                            break;
                        case NON_PERSONALIZED:
                            isPersonalized = false;
                            showNonPersonalizedAds();
                            break;
                        // An undecided result from the form is treated as non-personalized.
                        case UNKNOWN:
                            isPersonalized = false;
                            showNonPersonalizedAds();

                            break;
                    }

                }

            }

            @Override
            public void onConsentFormError(String errorDescription) {

                // Consent form error.

                Log.d(TAG, "Requesting Consent: onConsentFormError. Error - " + errorDescription);

            }
        }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();

        form.load();

    }

    /**
     * Adds a full-screen LinearLayout on top of the content with the banner at the bottom, and
     * each call replaces the layer of the banner before it. Requests are tagged non-personalized.
     */
    private void addAdsNon() {


        AdView adView = new AdView(this);
        adView.setAdUnitId(Activity1.myBannerJson);
        adView.setAdSize(AdSize.SMART_BANNER);

        //set the adView below
        LinearLayout.LayoutParams adParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(adParams);

        //create layout
        LinearLayout layout = new LinearLayout(this);
        layout.addView(adView);
        layout.setGravity(Gravity.BOTTOM);

        //define the extra layout params
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        //add it, in place of the earlier banner
        if (mAdView != null) {
            ((ViewGroup) findViewById(android.R.id.content)).removeView((View) mAdView.getParent());
        }
        // Keeping a reference to the new view lets the next call find this layer through its
        // parent and remove it.
        mAdView = adView;
        addContentView(layout, lp);

        //load the ad
        AdRequest adRequest = new AdRequest.Builder().
                addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();

        //launch banner
        adView.loadAd(adRequest);


    }

    /**
     * Same layout and replacement of any earlier banner layer as addAdsNon, but the request
     * carries no npa extras, so the banner may be personalized.
     */
    private void addAdsOui() {

        AdView adView = new AdView(this);
        adView.setAdUnitId(Activity1.myBannerJson);
        adView.setAdSize(AdSize.SMART_BANNER);

        //set the adView below
        LinearLayout.LayoutParams adParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(adParams);

        //create layout
        LinearLayout layout = new LinearLayout(this);
        layout.addView(adView);
        layout.setGravity(Gravity.BOTTOM);

        //define the extra layout params
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        //add it, in place of the earlier banner
        if (mAdView != null) {
            ((ViewGroup) findViewById(android.R.id.content)).removeView((View) mAdView.getParent());
        }
        mAdView = adView;
        addContentView(layout, lp);

        //load the ad
        AdRequest adRequest = new AdRequest.Builder().build();

        //launch banner
        adView.loadAd(adRequest);


    }

    /**
     * Entry point for every personalized outcome; it refreshes both the banner and the
     * interstitial so they match the new choice.
     */
    private void showPersonalizedAds() {

        addAdsOui();
        requestNewInterstitialOUI();

    }

    /**
     * Entry point for every non-personalized outcome, mirroring showPersonalizedAds with the
     * npa-tagged requests.
     */
    private void showNonPersonalizedAds() {

        addAdsNon();
        requestNewInterstitialNON();

    }

    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        // The npa key with value "1" is the AdMob network extra that asks for non-personalized
        // ads.
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Called from onConsentFormLoaded, by which time requestConsent has assigned form.
     */
    private void showForm() {
        if (form == null) {
            Log.d(TAG, "Consent form is null");
        }
        if (form != null) {
            Log.d(TAG, "Showing consent form");
            form.show();
        } else {
            Log.d(TAG, "Not Showing consent form");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other item is passed to the superclass.
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.support_team:
                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                // Opens this app's own store listing, built from the runtime package name.
                storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(storeIntent);
                break;
            case R.id.settings:

                // Consent can be changed from the menu only for EEA or unknown-location requests;
                // everyone else sees a toast.
                if (ConsentInformation.getInstance(getBaseContext())
                        .isRequestLocationInEeaOrUnknown()) {
                    requestConsent();
                } else {

                    Toast.makeText(this, "This option is available only for European Users", Toast.LENGTH_LONG).show();

                }
                break;
            case R.id.privacy_policy:
                String encodedPrivacyLink = getResources().getString(R.string.privacy_policy_link);

                Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                // The same Base64 resource used as the consent form's privacy URL is decoded and
                // opened with ACTION_VIEW.
                privacyIntent.setData(Uri.parse(Activity1.myDecoderMethod(encodedPrivacyLink)));
                startActivity(privacyIntent);
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }
}
