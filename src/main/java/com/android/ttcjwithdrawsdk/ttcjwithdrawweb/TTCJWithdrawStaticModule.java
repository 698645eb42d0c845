/*
 * Exposes the withdraw H5 page's native actions to JavaScript through one bridge entry point,
 * callHandler, which dispatches on an action name to a private handler. Most handlers only forward
 * the bridge arguments to the hosting TTCJWithdrawH5Activity and do nothing when the context is
 * another type. Encryption and decryption run on the main looper and answer the page with a {code,
 * data:{value}} object. The live detection and image upload handlers translate bridge maps into
 * the JSON strings the detector calls take, and answer through buildResult or the upload response.
 * Order results are handed to WithdrawSdkManager, whose state this module shares with the
 * activity.
 */
package com.android.ttcjwithdrawsdk.ttcjwithdrawweb;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.android.ttcjwithdrawsdk.manager.WithdrawSdkManager;
import com.android.ttcjwithdrawsdk.crypto.CipherConfig;
import com.apkfuns.jsbridge.module.JBArray;
import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsStaticModule;
import com.bdcaijing.tfccsdk.Tfcc;
import com.ss.android.livedetector.a_2;
import com.ss.android.livedetector.b_2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTCJWithdrawStaticModule extends JsStaticModule {

    @JSBridgeMethod
    public void callHandler(String action, JBMap params, JBCallback callback) {
        // An unknown action matches no case and returns without invoking the callback, so the page
        // gets no reply; goH5, goMerchant, notifyOrderResult, disableHistory and close never reply
        // either.
        switch (action) {
            case "pay":
                startPay(params, callback);
                break;
            case "deviceInfo":
                getDeviceInfo(params, callback);
                break;
            case "initDecLive":
                initLiveDetect(params, callback);
                break;
            case "getDecLiveSDKVersion":
                getLiveDetectSdkVersion(params, callback);
                break;
            case "startDecLive":
                startLiveDetect(params, callback);
                break;
            case "uploadMultiPicture":
                uploadLiveImages(params, callback);
                break;
            case "goH5":
                openH5(params);
                break;
            case "goMerchant":
                backToMerchant(params);
                break;
            case "notifyOrderResult":
                reportOrderResult(params);
                break;
            case "login":
                forwardLogin(params, callback);
                break;
            case "sendNotification":
                forwardNotification(params, callback);
                break;
            case "encrypt":
                encryptData(params, callback);
                break;
            case "decrypt":
                decryptData(params, callback);
                break;
            case "setTitle":
                setActivityTitle(params, callback);
                break;
            case "backBlock":
                setBackBlock(params, callback);
                break;
            case "closeCallback":
                setCloseCallback(params, callback);
                break;
            case "disableHistory":
                disableBackHistory();
                break;
            case "close":
                closeActivity();
                break;
        }
    }

    /**
     * Keeps the page's signed order result on the manager as three strings; a missing response map
     * is stored as a null value, and if the manager instance is null the result is dropped.
     */
    private void reportOrderResult(JBMap params) {
        JBMap response = params.getJBMap("response");
        String sign = params.getString("sign");
        String signType = params.getString("sign_type");
        Map<String, String> result = new HashMap<>();
        result.put("response", response != null ? response.toString() : null);
        result.put("sign", sign);
        result.put("sign_type", signType);
        if (WithdrawSdkManager.getInstance() != null) {
            WithdrawSdkManager.getInstance().setCallBackInfo(result);
        }
    }

    /**
     * Records the order result before leaving, so the manager already holds it when the activity
     * handles the back press.
     */
    private void backToMerchant(JBMap params) {
        reportOrderResult(params);
        if (getContext() instanceof TTCJWithdrawH5Activity) {
            // The history-disabled flag is set before onBackPressed so the activity sees it while
            // handling this back press.
            disableBackHistory();
            ((TTCJWithdrawH5Activity) getContext()).onBackPressed();
        }
    }

    private void startPay(JBMap params, JBCallback _callback) {
        if (getContext() instanceof TTCJWithdrawH5Activity) {
            ((TTCJWithdrawH5Activity) getContext()).pay(params, _callback);
        }

    }

    private void closeActivity() {
        if (getContext() instanceof TTCJWithdrawH5Activity) {
            ((TTCJWithdrawH5Activity) getContext()).finish();
        }
    }

    /**
     * Missing title or subTitle keys are passed on as null rather than read from the map.
     */
    private void setActivityTitle(JBMap params, JBCallback _callback) {
        String title = params.hasKey("title") ? params.getString("title") : null;
        String options = params.hasKey("subTitle") ? params.getString("subTitle") : null;
        if (getContext() instanceof TTCJWithdrawH5Activity) {
            ((TTCJWithdrawH5Activity) getContext()).setWebTitle(title, options, _callback);
        }
    }

    private void openH5(JBMap params) {
        if (getContext() instanceof H5ContextHandler) {
            ((H5ContextHandler) getContext()).openH5(params);
        }
    }

    private void disableBackHistory() {
        if (getContext() instanceof TTCJWithdrawH5Activity) {
            ((TTCJWithdrawH5Activity) getContext()).setHistoryDisabled(true);
        }
    }

    private void setBackBlock(JBMap params, JBCallback _callback) {
        if (getContext() instanceof TTCJWithdrawH5Activity) {
            ((TTCJWithdrawH5Activity) getContext()).setBackBlock(params, _callback);
        }
    }

    private void setCloseCallback(JBMap params, JBCallback _callback) {
        if (getContext() instanceof TTCJWithdrawH5Activity) {
            ((TTCJWithdrawH5Activity) getContext()).setCloseCallback(params, _callback);
        }
    }

    private void forwardNotification(JBMap params, JBCallback _callback) {
        if (getContext() instanceof TTCJWithdrawH5Activity) {
            ((TTCJWithdrawH5Activity) getContext()).sendNotification(params, _callback);
        }
    }

    private void forwardLogin(JBMap params, JBCallback _callback) {
        if (getContext() instanceof TTCJWithdrawH5Activity) {
            ((TTCJWithdrawH5Activity) getContext()).login(params, _callback);
        }
    }


    /**
     * Posted to the main looper, so the work runs later on the main thread and the callback is
     * applied there, not on the bridge's calling thread.
     */
    private void encryptData(JBMap params, JBCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String mData = params.getString("data");
                // One-element array used as an out-parameter: Tfcc writes its error code into slot
                // 0.
                int[] errorCode = new int[1];
                if (mData != null) {
                    // The plaintext is first turned into URL-safe Base64 without line breaks, so
                    // the cipher gets an ASCII string; a null data value is passed to the cipher
                    // unchanged.
                    mData = Base64.encodeToString(mData.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                }
                Tfcc a = new Tfcc();
                String value = a.encrypt(new String(CipherConfig.key), mData, errorCode);
                String finalValue = null;
                if (null != value) {
                    // Converts standard Base64 characters to the URL-safe set and drops padding,
                    // for example an output "ab+/cd==" becomes "ab-_cd"; decryptData reverses
                    // exactly this mapping.
                    finalValue = value.replace('+', '-').replace('/', '_').replaceAll("=", "");
                }
                JSONObject obj = new JSONObject();

                try {
                    // The cipher's OK code is normalised to 0, any other error code is passed
                    // through as is; when value is null the put with null leaves "value" out of
                    // the data object.
                    obj.put("code", errorCode[0] == Tfcc.VXErrorCode.VXERR_OK.toInt() ? 0 : errorCode[0]);
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("value", finalValue);
                    obj.put("data", dataObj);
                    if (callback != null) {
                        callback.apply(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Mirrors encryptData on the main looper: undoes the URL-safe mapping, restores padding,
     * decrypts, and replies in the same {code, data:{value}} shape.
     */
    private void decryptData(JBMap params, JBCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String mData = params.getString("data");
                int[] errorCode = new int[1];
                if (mData != null) {
                    mData = mData.replace('-', '+').replace('_', '/');
                    // restore the "=" padding that encrypt strips
                    StringBuilder padded = new StringBuilder(mData);
                    // Pads to a multiple of four characters, for example a 10-character input gets
                    // "==" and becomes 12; an input already at a multiple of four is left as is.
                    while (padded.length() % 4 != 0) {
                        padded.append('=');
                    }
                    mData = padded.toString();
                }
                Tfcc a = new Tfcc();
                String value = a.decrypt(new String(CipherConfig.key), mData, errorCode);
                JSONObject obj = new JSONObject();

                try {
                    obj.put("code", errorCode[0] == Tfcc.VXErrorCode.VXERR_OK.toInt() ? 0 : errorCode[0]);
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("value", value);
                    obj.put("data", dataObj);
                    if (callback != null) {
                        callback.apply(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void initLiveDetect(JBMap params, JBCallback callback) {

    }



    /**
     * Always answers code 1 with a fixed version string; the callback is not null-checked here.
     */
    private void getLiveDetectSdkVersion(JBMap params, JBCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("sdk_version", "1.0.1");
            callback.apply(buildResult(1, data));
        } catch (JSONException e) {

        }
    }

    private void startLiveDetect(JBMap params, JBCallback callback) {
        // The builder gets a fixed host and path, plus the page's progress colour, before it is
        // installed with a_2.setBuilder.
        b_2 builder = new b_2();
        builder.setConfigHost("https://tp-pay.snssdk.com");
        builder.setConfigPath("/verified/live/api/action");
        boolean randActionFlag = params.getBoolean("random_action");
        String actionTimes = params.getString("expire_time");

        JBArray decActions = params.getJBArray("dec_actions");

        String configParams = params.getString("config_params");

        //获取进度条色值 进度条色值
        try {
            // A null config_params is read as an empty object, so no colour is set; invalid JSON
            // skips colour handling but detection still starts.
            JSONObject configObj = new JSONObject(configParams != null ? configParams : "{}");
            String progressColor = configObj.optString("progress_color");
            if (!TextUtils.isEmpty(progressColor)) {
                try {
                    // Color.parseColor accepts forms such as "#RRGGBB"; a value it rejects is
                    // ignored and the builder keeps its default colour.
                    builder.setProgressColor(Color.parseColor(progressColor));
                } catch (Exception e) {
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        a_2.setBuilder(builder);

        //处理语言适配问题
        if (WithdrawSdkManager.getInstance() != null
                && "en".equals(WithdrawSdkManager.getInstance().getLanguageTypeStr())) {
            // Only the language string "en" switches the detector to English; any other value
            // leaves its default language.
            a_2.loadSDKLanguage(this.mContext, Locale.ENGLISH);
        }

        JSONArray actionSquenceJson = new JSONArray();
        if (decActions != null && !decActions.isEmpty()) {
            // Each action entry keeps only action_type and action_name; an entry that throws while
            // being copied is skipped and the rest continue.
            for (int i = 0; i < decActions.size(); i++) {
                JSONObject item = new JSONObject();
                JBMap obj = decActions.getMap(i);
                try {
                    item.put("action_type", obj.get("action_type"));
                    item.put("action_name", obj.get("action_name"));
                    actionSquenceJson.put(item);
                } catch (Exception e) {

                }
            }

        }

        int expireTime;
        try {
            // expire_time must be a decimal integer string, for example "30" gives 30; a
            // non-numeric or null value throws NumberFormatException and the page gets code -1
            // without detection starting.
            expireTime = Integer.parseInt(actionTimes);
        } catch (NumberFormatException e) {
            callback.apply(buildResult(-1, null));
            return;
        }

        // The callback maps outcomes to result codes: 1 with the image paths, id and delta on
        // success, 0 on cancel, and -1 on failure with the error details discarded.
        a_2.startDecLive(mContext, -1, randActionFlag, expireTime, actionSquenceJson.toString(), configParams, 0, new com.ss.android.livedetector.e.b() {
            @Override
            public void onSuccess(int livedetectId, String bestImagePath, String envImagePath, String diffMilSeconds) {
                JSONObject data = new JSONObject();
                try {
                    data.put("delta", diffMilSeconds);
                    data.put("livedetect_id", livedetectId);
                    data.put("best_image", bestImagePath);
                    data.put("env_image", envImagePath);
                } catch (Exception e) {

                }
                callback.apply(buildResult(1, data));

            }

            @Override
            public void onCancel() {
                callback.apply(buildResult(0, null));
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                callback.apply(buildResult(-1, null));
            }
        });
    }

    /**
     * Builds two JSON strings for the upload call, one with the best and env image paths and one
     * with the form fields, then replies with the server's JSON or a code -4 error.
     */
    private void uploadLiveImages(JBMap params, JBCallback callback) {
        String hostPath = params.getString("upload_host");
        String path = params.getString("upload_url");
        boolean compress = params.getBoolean("compress");
        JBMap imagePaths = params.getJBMap("upload_uris");

        JSONObject tempPaths = new JSONObject();

        if (imagePaths != null && !imagePaths.isEmpty()) {
            try {
                tempPaths.put("best_image", imagePaths.get("best_image"));
                tempPaths.put("env_image", imagePaths.get("env_image"));
            } catch (Exception e) {

            }

        }

        JBMap param = params.getJBMap("param");

        JSONObject formParams = new JSONObject();
        if (param != null && !param.isEmpty()) {
            try {
                // A missing livedetect_id or delta is sent as an empty string, so the form always
                // carries both keys when a param map is given; web_param is always empty.
                formParams.put("livedetect_id", param.hasKey("livedetect_id") ? param.getInt("livedetect_id") : "");
                formParams.put("delta", param.hasKey("delta") ? param.getString("delta") : "");
                formParams.put("web_param", "");

            } catch (Exception e) {

            }
        }

        a_2.uploadMultiPicture(hostPath, path, compress, tempPaths.toString(), formParams.toString(), new com.ss.android.livedetector.e.e_2() {
            @Override
            public void onSuccess(String retV) {
                try {
                    // A response body that is not a JSON object is routed to onFailed with the
                    // parse error message, so the page still gets one reply.
                    JSONObject obj = new JSONObject(retV);
                    callback.apply(obj);
                } catch (Exception e) {
                    onFailed(e.getMessage());
                }

            }

            @Override
            public void onFailed(String errorMsg) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("code", -4);
                    obj.put("msg", errorMsg);
                } catch (Exception e) {

                }
                callback.apply(obj);
            }
        });
    }

    /**
     * Wraps a code and optional payload, for example (1, {"sdk_version":...}) gives
     * {"code":1,"data":{...}}; a null payload leaves out the "data" key.
     */
    private JSONObject buildResult(int code, JSONObject sdkResult) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("code", code);
            if (sdkResult != null) {
                data.put("data", sdkResult);
            }
        } catch (Exception e) {

        }
        return data;
    }

    private void getDeviceInfo(JBMap params, JBCallback callback) {
        if (getContext() instanceof TTCJWithdrawH5Activity) {
            ((TTCJWithdrawH5Activity) getContext()).getDeviceInfo(params, callback);
        }
    }
}
