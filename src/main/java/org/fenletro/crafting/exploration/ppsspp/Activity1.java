/*
 * Shows a splash screen for about four seconds while it prepares values that Activity3 later reads
 * through static fields, then starts Activity3 and closes itself. During onCreate it reads a JSON
 * asset whose array entries supply Base64 pieces, and it joins and decodes eight of them into
 * listDevices. Banner and interstitial unit IDs come from shared preferences, falling back to
 * string resources. A single Volley request fetches new IDs, but its response is only written to
 * preferences, so fetched IDs take effect on the next launch. myDecoderMethod is the shared
 * Base64-to-UTF-8 helper that Activity3 also calls.
 */
package org.fenletro.crafting.exploration.ppsspp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity1 extends Activity {

    static ArrayList<String> myIDs;
    private RequestQueue mQueue;
    private final Handler mHandler = new Handler();

    // Base64 parts that are joined and decoded into the expected package name
    static String D1;
    static String d2;
    static String D3;
    static String d4;
    static String D5;
    static String d6;
    static String D7;
    static String d8;
    static String D9;
    static String d10;
    static String D11;
    static String d12;
    static String D13;
    static String d14;
    static String D15;

    /**
     * Decoded value that Activity3 compares with getPackageName(); it is assigned only inside the
     * loop in assembleAllCompatibleDevices, so it stays unset if the asset cannot be parsed.
     */
    static String listDevices;
    /**
     * Delay in milliseconds before the splash hands off to Activity3.
     */
    final private int SPLASH_DISPLAY_LENGTH = 4111;
    boolean gettingOK = false;
    /**
     * Ad unit IDs read by Activity3; they are fixed in onCreate from preferences or resources,
     * never by the network response directly.
     */
    static String myBannerJson;
    static String myInterstitialJson;

    @Override
    public void onCreate(Bundle icicle) {

        // Runs before super.onCreate; it only reads assets, and listDevices must be set before
        // Activity3 starts and reads it.
        assembleAllCompatibleDevices();

        super.onCreate(icicle);
        setContentView(R.layout.first_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mQueue = Volley.newRequestQueue(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        myBannerJson = preferences.getString("BannerJson", getResources().getString(R.string.bannerID));
        myInterstitialJson = preferences.getString("InterstitialJson", getResources().getString(R.string.interID));

        // ResOK becomes true only after a response was parsed and saved, so stored IDs are used
        // only when an earlier run fetched them.
        Boolean idsStored = preferences.getBoolean("ResOK", false);

        // The request is asynchronous, so its result reaches preferences after the static ID
        // fields below have already been set.
        jsonParse();

        // Without a saved fetch the preference defaults already equal these resources; this branch
        // assigns them again explicitly.
        if (idsStored == false) {
            myBannerJson = getResources().getString(R.string.bannerID);
            myInterstitialJson = getResources().getString(R.string.interID);
        }

        Log.e("Bann", myBannerJson);
        Log.e("Inter", myInterstitialJson);
        Log.e("My Package", getPackageName());

        // Fires about 4.1 s after onCreate whether or not the request has completed. finish()
        // removes the splash from the back stack, so Back from Activity3 does not return here.
        // Leaving the splash earlier drops the start in onDestroy.
        mHandler.postDelayed(new Runnable() {

            public void run() {

                Intent mainIntent = new Intent(getApplicationContext(), Activity3.class);

                startActivity(mainIntent);

                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Fetches ad unit IDs from a Base64-encoded URL resource and persists them. Errors are only
     * printed, which leaves the previously stored values in place. The queue serves this one
     * request, so it is stopped once the request ends.
     */
    private void jsonParse() {

        String url = myDecoderMethod(getResources().getString(R.string.my_hosting_link));

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stopping first halts the queue whether parsing below succeeds or throws.
                        mQueue.stop();
                        try {
                            JSONArray jsonArray = response.getJSONArray("employees");
                            // Each element overwrites the same three keys, so with several entries
                            // the last one wins; an empty array writes nothing and leaves ResOK
                            // unchanged.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject employee = jsonArray.getJSONObject(i);
                                String banner = employee.getString("B");
                                String interstitial = employee.getString("I");

                                // Store new Data to my preferences

                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor prefEditor = preferences.edit();
                                prefEditor.putString("BannerJson", banner);
                                prefEditor.putString("InterstitialJson", interstitial);
                                prefEditor.putBoolean("ResOK", true);
                                // apply() writes in the background; the values are read back on
                                // the next onCreate.
                                prefEditor.apply();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
                error.printStackTrace();
            }
        });

        mQueue.add(request);
    }


    public void assembleAllCompatibleDevices() {
        JSONObject obj;
        try {
            obj = new JSONObject(getJsonInfoFromAssets());
            JSONArray m_jArry = obj.getJSONArray("CompatibleDevices");

            // Every entry overwrites all fields, so only the last entry's values survive; with an
            // empty array listDevices keeps its previous value.
            for (int i = 0; i < m_jArry.length(); i++) {

                JSONObject jo_inside = m_jArry.getJSONObject(i);

                D1 = jo_inside.getString("Device1");
                d2 = jo_inside.getString("Device15");
                D3 = jo_inside.getString("Device3");
                d4 = jo_inside.getString("Device13");
                D5 = jo_inside.getString("Device5");
                d6 = jo_inside.getString("Device11");
                D7 = jo_inside.getString("Device7");
                d8 = jo_inside.getString("Device9");
                D9 = jo_inside.getString("Device9");
                d10 = jo_inside.getString("Device10");
                D11 = jo_inside.getString("Device11");
                d12 = jo_inside.getString("Device12");
                D13 = jo_inside.getString("Device13");
                d14 = jo_inside.getString("Device14");
                D15 = jo_inside.getString("Device15");

                // Only the first eight fields are joined and decoded; the rest are read but not
                // used here.
                listDevices = myDecoderMethod(D1 + d2 + D3 + d4 + D5 + d6 + D7 + d8);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJsonInfoFromAssets() {
        String json = null;
        try {
            // The asset name is built by concatenating three static fields of
            // UnityPlayerNativeActivity.
            InputStream is = getAssets().open(UnityPlayerNativeActivity.fileManagerUI + UnityPlayerNativeActivity.allowAccess + UnityPlayerNativeActivity.phoneCall);
            // The buffer is sized from available() and filled by one read call before decoding as
            // UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    // Decode base64

    public static String myDecoderMethod(String myResponseMessage) {
        // Base64.DEFAULT uses the standard alphabet and ignores line breaks; input with bad
        // padding throws IllegalArgumentException, which this method does not catch.
        byte[] data = Base64.decode(myResponseMessage, Base64.DEFAULT);
        String newMyString = null;
        try {
            newMyString = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Null is returned only if UTF-8 were unsupported, which the Java platform rules out.
        return newMyString;
    }
}
