package com.dalviza.melribex.api;

import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.util.Strings;

public class AbstractApi {
    @NonNull
    public static String requireUserId() {
        return Objects.a(getUserIdOrDeviceId(), "userId is null (not logged in)");
    }

    /**
     * The logged-in user's id, or the device's Android id when there is none.
     */
    @Nullable
    public static String getUserIdOrDeviceId() {
        // An id that trims to nothing is treated the same as having no logged-in user.
        return Optional.b(AuthApi.getCurrentUser())
                .a(User::getId)
                .a(Strings::trimToNull)
                .c(Settings.Secure.getString(MelribexApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
