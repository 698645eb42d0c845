package com.dalviza.melribex.api.notification;

import android.net.Uri;

/**
 * A local notification waiting to be shown: what it says and shows, when, and the link a tap
 * opens. It is stored as JSON in the pending_notifications table (notification_obj) until its
 * alarm fires; fields left null keep the defaults of NotificationsHelper.
 */
public class NotificationData {
    /** The id the notification is scheduled, shown and cancelled under. */
    private Integer id;
    /** When to show it, in epoch milliseconds. */
    private Long when;
    private String title;
    private String text;
    /** The link a tap opens. */
    private Uri deeplinkUri;
    /** The large icon. */
    private Uri iconUri;
    /** The expanded picture. */
    private Uri bigPictureUri;
    private Uri soundUri;
    /** ARGB colour, on and off milliseconds. */
    private int[] lights;
    /** A vibration pattern as NotificationCompat takes it. */
    private long[] vibration;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getWhen() {
        return when;
    }

    public void setWhen(Long when) {
        this.when = when;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Uri getDeeplinkUri() {
        return deeplinkUri;
    }

    public void setDeeplinkUri(Uri deeplinkUri) {
        this.deeplinkUri = deeplinkUri;
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public void setIconUri(Uri iconUri) {
        this.iconUri = iconUri;
    }

    public Uri getBigPictureUri() {
        return bigPictureUri;
    }

    public void setBigPictureUri(Uri bigPictureUri) {
        this.bigPictureUri = bigPictureUri;
    }

    public Uri getSoundUri() {
        return soundUri;
    }

    public void setSoundUri(Uri soundUri) {
        this.soundUri = soundUri;
    }

    public int[] getLights() {
        return lights;
    }

    public void setLights(int[] lights) {
        this.lights = lights;
    }

    public long[] getVibration() {
        return vibration;
    }

    public void setVibration(long[] vibration) {
        this.vibration = vibration;
    }
}
