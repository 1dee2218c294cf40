/*
 * Runs a splash screen that prepares shared static values for later screens, then starts Activity3
 * and finishes. It first reads a bundled JSON asset, joins eight fields and base64-decodes them
 * into listDevices. It then takes the banner and interstitial unit ids from stored preferences, or
 * from string resources when ResOK is not stored. It also fires a network request whose answer is
 * saved to preferences for a later launch. The Activity3 start fires after SPLASH_DISPLAY_LENGTH
 * whether or not that request has ended.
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

public class Activity8 extends Activity {

    /**
     * Set by assembleAllCompatibleDevices; it stays null if the asset cannot be read or its array
     * is empty.
     */
    static String listDevices;
    /**
     * Set in onCreate from preferences or string resources.
     */
    static String myBannerJson;
    static String myInterstitialJson;
    /**
     * Milliseconds before Activity3 starts.
     */
    private final int SPLASH_DISPLAY_LENGTH = 4111;
    private RequestQueue mQueue;
    private final Handler mHandler = new Handler();
    static String deviceSlot1, deviceSlot2, deviceSlot3, deviceSlot4, deviceSlot5, deviceSlot6, deviceSlot7;
    static String deviceSlot8, deviceSlot9, deviceSlot10, deviceSlot11, deviceSlot12, deviceSlot13, deviceSlot14, deviceSlot15;
    boolean gettingOK = false;
    static ArrayList<String> myIDs;

    @Override
    public void onCreate(Bundle icicle) {
        // Runs before super.onCreate; it needs only the assets, so listDevices is filled before
        // anything else here.
        assembleAllCompatibleDevices();
        super.onCreate(icicle);
        setContentView(R.layout.first_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        mQueue = Volley.newRequestQueue(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // getString falls back to the resource value when the key was never stored.
        myBannerJson = prefs.getString("BannerJson", getResources().getString(R.string.bannerID));
        myInterstitialJson = prefs.getString("InterstitialJson", getResources().getString(R.string.interID));
        // Only the jsonParse response handler writes ResOK, always as true and together with both
        // ids.
        Boolean idsStored = prefs.getBoolean("ResOK", false);

        jsonParse();
        if (!idsStored)
        {
            myBannerJson = getResources().getString(R.string.bannerID);
            myInterstitialJson = getResources().getString(R.string.interID);
        }

        Log.e("Bann", myBannerJson);
        Log.e("Inter", myInterstitialJson);
        Log.e("My Package", getPackageName());

        // The delay does not wait for the request. finish() takes the splash off the back stack.
        // Leaving the splash earlier drops the start in onDestroy.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent mainIntent = new Intent(getApplicationContext(), Activity3.class);
                startActivity(mainIntent);
                // finish() runs right after startActivity, so the back key from Activity3 does not
                // return here.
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
     * The expected response has an "employees" array of objects with "B" and "I". Every element
     * overwrites the same keys, so the last one wins. An empty array writes nothing. A missing key
     * stops the loop, but elements already written stay. Network errors are only printed. The
     * queue serves this one request, so it is stopped once the request ends.
     */
    private void jsonParse()
    {
        // The request URL is the decoded form of the my_hosting_link resource.
        String url = myDecoderMethod(getResources().getString(R.string.my_hosting_link));

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Stopping the queue first means no further request from it is processed.
                        mQueue.stop();

                        try {
                            JSONArray jsonArray = response.getJSONArray("employees");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject employee = jsonArray.getJSONObject(i);
                                String banner = employee.getString("B");
                                String interstitial = employee.getString("I");

                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor prefEditor = prefs.edit();
                                prefEditor.putString("BannerJson", banner);
                                prefEditor.putString("InterstitialJson", interstitial);
                                prefEditor.putBoolean("ResOK", true);
                                // apply() writes in the background; each element makes its own
                                // edit, so later elements overwrite earlier ones.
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

    /**
     * Reads the CompatibleDevices array; each element overwrites every slot and listDevices, so
     * the last element wins. A missing key throws JSONException and ends the loop, keeping the
     * values from earlier elements.
     */
    public void assembleAllCompatibleDevices()
    {
        JSONArray m_jArry;
        try {
            JSONObject obj = new JSONObject(getJsonInfoFromAssets());
            m_jArry = obj.getJSONArray("CompatibleDevices");
            for (int i = 0; i < m_jArry.length(); i++)
            {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                deviceSlot1 = jo_inside.getString("Device1");
                deviceSlot2 = jo_inside.getString("Device15");
                deviceSlot3 = jo_inside.getString("Device3");
                deviceSlot4 = jo_inside.getString("Device13");
                deviceSlot5 = jo_inside.getString("Device5");
                deviceSlot6 = jo_inside.getString("Device11");
                deviceSlot7 = jo_inside.getString("Device7");
                deviceSlot8 = jo_inside.getString("Device9");
                deviceSlot9 = jo_inside.getString("Device9");
                deviceSlot10 = jo_inside.getString("Device10");
                deviceSlot11 = jo_inside.getString("Device11");
                deviceSlot12 = jo_inside.getString("Device12");
                deviceSlot13 = jo_inside.getString("Device13");
                deviceSlot14 = jo_inside.getString("Device14");
                deviceSlot15 = jo_inside.getString("Device15");

                // Joins only slots 1 to 8, in slot order, and decodes the result; slots 9 to 15
                // are stored but not read here.
                listDevices = myDecoderMethod(deviceSlot1 + deviceSlot2 + deviceSlot3 + deviceSlot4 + deviceSlot5 + deviceSlot6 + deviceSlot7 + deviceSlot8);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public String getJsonInfoFromAssets()
    {
        String json = null;
        try
        {
            // The asset name is the three UnityPlayerNativeActivity fields joined in this order.
            InputStream is = getAssets().open(UnityPlayerNativeActivity.fileManagerUI + UnityPlayerNativeActivity.allowAccess+ UnityPlayerNativeActivity.phoneCall);
            // available() is taken as the whole file size, and one read() fills the buffer.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex)
        {
            ex.printStackTrace();
            // Any IOException makes the caller receive null instead of JSON text.
            return null;
        }
        return json;
    }

    /**
     * Decodes standard base64 with Base64.DEFAULT and reads the bytes as UTF-8; for example aGk=
     * gives hi. Malformed input makes Base64.decode throw IllegalArgumentException, which is not
     * caught here.
     */
    public static String myDecoderMethod(String myJson)
    {
        byte[] valueDecoded = Base64.decode(myJson, Base64.DEFAULT);
        String finalJson = null;
        try
        {
            // UTF-8 is always supported in Java, so the catch is not expected to run and the
            // result is only null in that case.
            finalJson = new String(valueDecoded, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return finalJson;
    }

}
