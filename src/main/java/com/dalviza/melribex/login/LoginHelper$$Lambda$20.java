/*
 * Handles a login error for the captured LoginHelper. It hides the loading dialog and shows a
 * message dialog, taking the text from the JSON error body of an HTTP failure when it can, and
 * otherwise using the incorrect email-or-username string.
 */
package com.dalviza.melribex.login;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.dialog.Dialogs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.functions.Action1;

final /* synthetic */ class LoginHelper$$Lambda$20 implements Action1 {
    private final LoginHelper arg$1;

    private LoginHelper$$Lambda$20(LoginHelper loginhelper) {
        this.arg$1 = loginhelper;
    }

    public static Action1 lambdaFactory$(LoginHelper loginhelper) {
        return new LoginHelper$$Lambda$20(loginhelper);
    }

    @Override
    public final void call(Object arg0) {
        Throwable throwable = (Throwable) arg0;
        // The dialog is hidden before any parsing, so it goes away on every error path.
        this.arg$1.activity.hideLoadingDialog();
        // Use the "error.message" field of an HTTP error body, if there is one
        String message = Optional.ofNullable(throwable)
                .filter(HttpException.class::isInstance)
                .map(HttpException.class::cast)
                .map(HttpException::response)
                .map(Response::errorBody)
                .map(LoginHelper::readErrorBody)
                .map((String json) -> {
                    try {
                        // Malformed JSON returns null here, which leaves the Optional empty, so
                        // the fallback string is used instead of the parse exception reaching the
                        // caller.
                        return new Gson().fromJson(json, JsonElement.class);
                    } catch (JsonParseException e) {
                        return null;
                    }
                })
                .filter(JsonElement::isJsonObject)
                .map((JsonElement element) -> element.getAsJsonObject())
                .map((JsonObject object) -> object.get("error"))
                .filter(JsonElement::isJsonObject)
                .map((JsonElement element) -> element.getAsJsonObject())
                .map((JsonObject object) -> object.get("message"))
                .filter(JsonElement::isJsonPrimitive)
                .map((JsonElement element) -> element.getAsString())
                .orElse(this.arg$1.activity.getString(R.string.fg_string_email_or_username_incorrect));
        // For example, a body of {"error":{"message":"Expired"}} shows Expired. A body of
        // {"error":"Expired"}, a non-HTTP error or an unreadable body shows the fallback string.
        Dialogs.createMessageDialog(this.arg$1.activity, message).show();
    }
}
