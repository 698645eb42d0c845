/*
 * Registers this device with the backend and emits the access token it gets back. The constructor
 * takes a DeviceService from ApiServices. registerDevice sends the device type's enum name and the
 * device id held in Prefs, runs the call on the io scheduler, and passes the reply through the
 * inherited checkResponse step. It then applies the extract step for a String named accessToken.
 */
package com.dalviza.melribex.api.device;

import android.content.Context;

import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$6;
import com.dalviza.melribex.api.ApiResponse;
import com.dalviza.melribex.api.ApiServices;
import com.dalviza.melribex.util.Android;
import com.dalviza.melribex.util.Prefs;

import rx.Observable;
import rx.schedulers.Schedulers;

public class DeviceApi extends AbstractApi {

    private DeviceService deviceService;
    private Context context;

    public DeviceApi(Context context) {
        this.context = context;
        this.deviceService = ApiServices.getService(DeviceService.class);
    }

    public final Observable<String> registerDevice() {
        Observable<ApiResponse> observable = deviceService.registerDevice(Android.getDeviceType().name(), Prefs.getDeviceId());

        // Pull the access token out of the registration response
        return observable
                .subscribeOn(Schedulers.io())
                .compose(checkResponse())
                .map(extract(String.class, "accessToken"));
    }
}
