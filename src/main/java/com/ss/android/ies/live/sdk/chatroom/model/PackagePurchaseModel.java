/*
 * Gson-mapped holder for a webview URL (JSON key webview_url) and an icon image, exposed only
 * through read-only getters.
 */
package com.ss.android.ies.live.sdk.chatroom.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.ies.live.sdk.api.depend.model.ImageModel;

public class PackagePurchaseModel {

    @SerializedName("webview_url")
    private String url;

    @SerializedName("icon")
    private ImageModel icon;

    public String getUrl() {
        return url;
    }

    public ImageModel getIcon() {
        return icon;
    }
}
