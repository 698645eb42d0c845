/*
 * Supplies TTNet with the app-side services it asks for. The Context and OkHttpClient come from
 * the SpeedTest singleton, key-value settings persist in the "speed_test" SharedPreferences file,
 * and HTTP failures are classified by NetUtil. Several callbacks are empty or return null. Every
 * method that reaches SpeedTest.getInstance() requires SpeedTest.init to have completed first.
 */
package com.ss.android.common.speedtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;

import com.bytedance.ttnet.ITTNetDepend;
import com.ss.android.common.applog.NetUtil;

import java.util.Iterator;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class TTNetDepend implements ITTNetDepend {
    private static final String TAG = "TTNetDepend";
    private static volatile TTNetDepend sInstance = null;
    private static final String SPEED_TEST = "speed_test";
    /**
     * Opened by the first provider read or write and reused after that. The Context arguments of
     * those methods are ignored in favour of SpeedTest's context.
     */
    private SharedPreferences sp;

    @Override
    public Context getContext() {
        return SpeedTest.getInstance().getContext();
    }

    @Override
    public void onAppConfigUpdated(Context context, JSONObject data) {

    }

    public void onNetConfigUpdate(JSONObject jsonObject, boolean isFromLocal) {

    }

    public void mobOnEvent(Context context, String key, String tag) {

    }

    @Override
    public Address getLocationAdress(Context context) {
        return null;
    }

    @Override
    public String executeGet(int timeout, String url) throws Exception {
        // Returns the body only for a successful response and null otherwise, closing the response
        // in both cases. Exceptions from execute or from reading the body propagate to the caller.
        Request.Builder builder = new Request.Builder().get().url(url);
        OkHttpClient okHttpClient = SpeedTest.getInstance().getOkHttpClient();
        Response response = okHttpClient.newCall(builder.build()).execute();
        String responseData = null;
        if (response.isSuccessful()) {
            responseData = response.body().string();
        }
        response.close();
        return responseData;
    }

    @Override
    public boolean isCronetPluginInstalled() {
        // Always returns true, so TTNet treats the Cronet plugin as present.
        return true;
    }

    @Override
    public int checkHttpRequestException(Throwable e, String[] hosts) {
        return NetUtil.checkHttpRequestException(e, hosts);
    }

    @Override
    public void monitorLogSend(String status, JSONObject log) {

    }

    @Override
    public String getProviderString(Context context, String key, String defaultValue) {
        if(sp == null){
            sp = SpeedTest.getInstance().getContext().getSharedPreferences(SPEED_TEST, Context.MODE_PRIVATE);
        }
        // A missing key returns defaultValue; a key stored with a non-String type makes getString
        // throw ClassCastException.
        return sp.getString(key, defaultValue);
    }

    @Override
    public void saveMapToProvider(Context context, Map<String, ?> map) {
        try {
            if(sp == null){
                sp = SpeedTest.getInstance().getContext().getSharedPreferences(SPEED_TEST, Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = sp.edit();
            Object item;
            // A null map writes nothing and never commits. Entries with null values are skipped,
            // and only Integer, Long, Float, Boolean and String values are written, so a Double,
            // for example, is dropped. Any Throwable abandons the whole uncommitted batch.
            if (null != map) {
                Iterator<? extends Map.Entry<String, ?>> entries = map.entrySet().iterator();
                while (true) {
                    while (true) {
                        Map.Entry<String, ?> key_value;
                        do {
                            if (!entries.hasNext()) {
                                // The puts are committed together, synchronously, once the
                                // iterator runs out; the commit result is ignored.
                                editor.commit();
                                return;
                            }

                            key_value = entries.next();
                            item = key_value.getValue();
                        } while (null == item);

                        if (item instanceof Integer) {
                            editor.putInt(key_value.getKey(), (Integer) item);
                        } else if (item instanceof Long) {
                            editor.putLong(key_value.getKey(), (Long) item);
                        } else if (item instanceof Float) {
                            editor.putFloat(key_value.getKey(), (Float) item);
                        } else if (item instanceof Boolean) {
                            editor.putBoolean(key_value.getKey(), (Boolean) item);
                        } else if (item instanceof String) {
                            editor.putString(key_value.getKey(), (String) item);
                        }
                    }
                }

            }
        } catch (Throwable e) {

        }
    }

    @Override
    public int getProviderInt(Context context, String key, int defaultValue) {
        if(sp == null){
            sp = SpeedTest.getInstance().getContext().getSharedPreferences(SPEED_TEST, Context.MODE_PRIVATE);
        }
        // A missing key returns defaultValue; a key stored with a non-int type makes getInt throw
        // ClassCastException.
        return sp.getInt(key, defaultValue);
    }

    @Override
    public String[] getConfigServers() {
        return new String[]{"dm.first.example", "dm.second.example", "dm.third.example"};
    }

    @Override
    public String getHostSuffix() {
        return null;
    }

    @Override
    public String getApiIHostPrefix() {
        return null;
    }

}
