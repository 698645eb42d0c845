package com.dalviza.melribex.login;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's Smart Lock store in Play services (which can't run here), behind the
 * Play services credentials client (Auth.CredentialsApi): a credential request is answered with the
 * one credential the test saved, as the store answers when a single one is saved for the app, or
 * with "sign-in required" when none is.
 */
@Implements(className = "com.google.android.gms.internal.auth.zzao")
public class ShadowSmartLockStore {
    static Credential saved;

    @Implementation
    public PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
        final Credential credential = saved;
        final Status status = new Status(credential == null ? CommonStatusCodes.SIGN_IN_REQUIRED : CommonStatusCodes.SUCCESS);
        return PendingResults.immediatePendingResult(new CredentialRequestResult() {
            @Override
            public Credential getCredential() {
                return credential;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
