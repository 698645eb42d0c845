/*
 * Holds the settings of one plain download behind the DownloadModel interface. Callers fill a
 * Builder through chained setters, and build() copies every builder field into a new model through
 * the private constructor; the getters then return those values. After building, only the three
 * force methods change state, and each moves a flag one way: Wi-Fi required on, toast off,
 * notification off. The ad-related and extra members return fixed values (false, null or 0)
 * whatever was set, because the builder has no fields for them.
 */
package com.ss.android.download.api.download;

import com.ss.android.download.api.model.DeepLink;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SimpleDownloadModel implements DownloadModel {

    private long id;
    private long extraValue;
    private String downloadUrl;
    private String name;
    private String mimeType;
    /**
     * Keeps the same map reference the builder was given, not a copy, so later changes the caller
     * makes to that map show through getHeaders.
     */
    private Map<String, String> headers;
    private boolean showToast;
    private boolean showNotification;
    /**
     * Can be switched on after build by forceWifi even if the builder left it false.
     */
    private boolean needWifi;
    private boolean inExternalPublicDir;
    private boolean visibleInDownloadsUi;
    private String filePath;
    private String fileName;
    private String packageName;
    private int versionCode;
    private String versionName;

    /**
     * Reads its fields only when build() is called, so one builder can produce several models, and
     * setters called afterwards do not touch models already built, apart from a headers map they
     * share.
     */
    public static class Builder {
        private long id;
        private long extraValue;
        private String downloadUrl;
        private String name;
        private String mimeType;
        private Map<String, String> headers ;
        /**
         * Defaults: toast, notification, external public directory and downloads-UI visibility
         * start on, and the Wi-Fi requirement starts off. Numbers start at 0 and objects at null
         * unless set.
         */
        private boolean showToast = true;
        private boolean showNotification = true;
        private boolean needWifi = false;
        private boolean inExternalPublicDir = true;
        private boolean visibleInDownloadsUi = true;
        private String filePath;
        private String fileName;
        private String packageName;
        private int versionCode;
        private String versionName;

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setExtraValue(long extraValue) {
            this.extraValue = extraValue;
            return this;
        }

        public Builder setDownloadUrl(String url) {
            this.downloadUrl = url;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setIsShowToast(boolean isShowToast) {
            this.showToast = isShowToast;
            return this;
        }

        public Builder setIsShowNotification(boolean isShowNotification) {
            this.showNotification = isShowNotification;
            return this;
        }

        public Builder setNeedWifi(boolean isNeedWifi) {
            this.needWifi = isNeedWifi;
            return this;
        }

        public Builder setIsInExternalPublicDir(boolean isInExternalPublicDir) {
            this.inExternalPublicDir = isInExternalPublicDir;
            return this;
        }

        public Builder setIsVisibleInDownloadsUi(boolean isVisibleInDownloadsUi) {
            this.visibleInDownloadsUi = isVisibleInDownloadsUi;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * Supplies the value later returned by getPackageName.
         */
        public Builder setPackagName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        /**
         * Each call makes a separate model from the builder's current values. No field is checked,
         * so a model with a null URL or name can be built.
         */
        public SimpleDownloadModel build() {
            return new SimpleDownloadModel(this);
        }

    }
    /**
     * Private, so a model can only come from Builder.build().
     */
    private SimpleDownloadModel(Builder builder) {
        this.id = builder.id;
        this.extraValue = builder.extraValue;
        this.downloadUrl = builder.downloadUrl;
        this.name = builder.name;
        this.mimeType = builder.mimeType;
        this.headers = builder.headers;
        this.showToast = builder.showToast;
        this.showNotification = builder.showNotification;
        this.needWifi = builder.needWifi;
        this.inExternalPublicDir = builder.inExternalPublicDir;
        this.visibleInDownloadsUi = builder.visibleInDownloadsUi;
        this.filePath = builder.filePath;
        this.fileName = builder.fileName;
        this.packageName = builder.packageName;
        this.versionCode = builder.versionCode;
        this.versionName = builder.versionName;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getExtraValue() {
        return extraValue;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }



    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public boolean isShowToast() {
        return showToast;
    }

    @Override
    public boolean isShowNotification() {
        return showNotification;
    }

    @Override
    public boolean isNeedWifi() {
        return needWifi;
    }

    @Override
    public boolean isInExternalPublicDir() {
        return inExternalPublicDir;
    }

    @Override
    public boolean isVisibleInDownloadsUi() {
        return visibleInDownloadsUi;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * Nothing in this class sets needWifi back to false, so once forced the model stays
     * Wi-Fi-only.
     */
    @Override
    public void forceWifi() {
        needWifi = true;
    }

    /**
     * One-way switch: no method turns the toast back on after this call.
     */
    @Override
    public void forceHideToast() {
        showToast = false;
    }

    /**
     * One-way switch like forceHideToast; the notification stays hidden for this instance.
     */
    @Override
    public void forceHideNotification() {
        showNotification = false;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    /**
     * Fixed: this model never reports itself as an ad, whatever the builder held.
     */
    @Override
    public boolean isAd() {
        return false;
    }

    /**
     * Always null, because no builder field feeds it; callers must handle null here and in the
     * other fixed getters below.
     */
    @Override
    public String getLogExtra() {
        return null;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getAppIcon() {
        return null;
    }

    @Override
    public DeepLink getDeepLink() {
        return null;
    }

    @Override
    public List<String> getClickTrackUrl() {
        return null;
    }

    @Override
    public JSONObject getExtra() {
        return null;
    }

    @Override
    public int getModelType() {
        // Fixed at 0 for every instance built here.
        return 0;
    }
}
