/*
 * Gson-mapped result holding one flag from the JSON key send_pokemon_success, which stays false
 * when the key is absent.
 */
package com.ss.android.ies.live.sdk.chatroom.model;

import com.google.gson.annotations.SerializedName;

public class SendPokemonResult {
    @SerializedName("send_pokemon_success")
    private boolean isSuccess;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
