/*
 * Holds the popup configuration read from the data object of the settings response. Each field
 * takes the JSON key named in its annotation, and @Keep stops code shrinking from removing fields
 * that Jackson fills by reflection.
 */
package com.dalviza.melribex.upgrade;

import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonProperty;

@Keep
public class UpgradeSetting {
    @JsonProperty("popup_on_post")
    public boolean popupOnPost;
    @JsonProperty("popup_on_start_up")
    public boolean isPopupOnStartUp;
    @JsonProperty("popup_on_user_action")
    public boolean popupOnUserAction;
    @JsonProperty("feed_banner_url")
    public String feedBannerUrl;
    @JsonProperty("popup_title")
    public String popupTitle;
    @JsonProperty("popup_content")
    public String popupContent;
    @JsonProperty("popup_button_text")
    public String popupButtonText;
    @JsonProperty("download_package_name")
    public String downloadPackageName;
    @JsonProperty("close_button")
    public boolean isShowClose;
}
