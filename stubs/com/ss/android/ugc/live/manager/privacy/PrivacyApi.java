/*
 * Stand-in for com.ss.android.ugc.live.manager.privacy.PrivacyApi of the vendor app (no source or
 * artifact here): the server call that sets one privacy field of the user to a value.
 */
package com.ss.android.ugc.live.manager.privacy;

import io.reactivex.Observable;

public interface PrivacyApi {
    Observable<Object> setPrivacy(String field, String value);
}
