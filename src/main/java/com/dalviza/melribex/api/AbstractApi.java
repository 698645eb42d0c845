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

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class AbstractApi {
    @NonNull
    public static String requireUserId() {
        return Objects.requireNonNull(getUserIdOrDeviceId(), "userId is null (not logged in)");
    }

    /**
     * The logged-in user's id, or the device's Android id when there is none.
     */
    @Nullable
    public static String getUserIdOrDeviceId() {
        // An id that trims to nothing is treated the same as having no logged-in user.
        return Optional.ofNullable(AuthApi.getCurrentUser())
                .map(User::getId)
                .map(Strings::trimToNull)
                .orElse(Settings.Secure.getString(MelribexApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Fails the stream with a ServiceException on any response whose success flag is false.
     */
    @SuppressWarnings("unchecked")
    public static Observable.Transformer<ApiResponse, ApiResponse> checkResponse() {
        return AbstractApi$$Lambda$10.lambdaFactory$();
    }

    /**
     * Reads the value under data.key as the class; null when the key is missing.
     */
    @SuppressWarnings("unchecked")
    public static <T> Func1<ApiResponse, T> extract(Class<T> clazz, String key) {
        return AbstractApi$$Lambda$6.create(clazz, key);
    }

    /**
     * Builds a page from data.cursor, the list under data.key, data.newCount and data.deepLink.
     */
    @SuppressWarnings("unchecked")
    public static <T> Func1<ApiResponse, Page<List<T>>> toPage(Class<T> clazz, String key) {
        return AbstractApi$$Lambda$8.create(clazz, key);
    }
}
