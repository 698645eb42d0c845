/*
 * Gson-mapped pokemon interaction state for a room, combining the anchor's progress counts with
 * whether the current user may send today and has already sent today. Every field is a plain
 * getter/setter pair with no checks, so the two int arrays may be null when the JSON leaves them
 * out, and nothing here makes their lengths match. Fields missing from the JSON keep Java
 * defaults: false, 0 or null.
 */
package com.ss.android.ies.live.sdk.chatroom.model.interact;

import com.google.gson.annotations.SerializedName;

public class PokemonInfo {

    @SerializedName("anchor_enable_display")
    private boolean showEntry;
    /** 主播可获得宝可梦的总数 */
    @SerializedName("anchor_pokemon_num")
    private int pokemonNum;
    /** 宝可梦总数列表 */
    @SerializedName("anchor_need_list")
    private int[] totalNumList;
    /** 主播宝可梦个数列表 */
    @SerializedName("anchor_get_list")
    private int[] ownNumList;
    /** 当前用户是否可以赠送 */
    @SerializedName("user_enable_send_today")
    private boolean enableSend;
    /** 当前用户是否已经赠送 */
    @SerializedName("user_has_sent_today")
    private boolean hasSend;
    /**
     * Mapped from user_type; this class gives its values no meaning.
     */
    @SerializedName("user_type")
    private int userType;
    /**
     * Mapped from user_gift_id and kept as a long, so the full 64-bit id survives parsing.
     */
    @SerializedName("user_gift_id")
    private long giftIdForType;


    public boolean isShowEntry() {
        return showEntry;
    }

    public void setShowEntry(boolean showEntry) {
        this.showEntry = showEntry;
    }

    public int getPokemonNum() {
        return pokemonNum;
    }

    public void setPokemonNum(int pokemonNum) {
        this.pokemonNum = pokemonNum;
    }

    /**
     * Returns the stored array itself rather than a copy, so a caller that changes its elements
     * changes this object.
     */
    public int[] getTotalNumList() {
        return totalNumList;
    }

    public void setTotalNumList(int[] totalNumList) {
        this.totalNumList = totalNumList;
    }

    /**
     * Same as getTotalNumList: the caller gets the live array, not a copy.
     */
    public int[] getOwnNumList() {
        return ownNumList;
    }

    public void setOwnNumList(int[] ownNumList) {
        this.ownNumList = ownNumList;
    }

    public boolean isEnableSend() {
        return enableSend;
    }

    public void setEnableSend(boolean enableSend) {
        this.enableSend = enableSend;
    }

    public boolean isHasSend() {
        return hasSend;
    }

    public void setHasSend(boolean hasSend) {
        this.hasSend = hasSend;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getGiftIdForType() {
        return giftIdForType;
    }

    public void setGiftIdForType(long giftId) {
        this.giftIdForType = giftId;
    }
}
