/*
 * Declares read access to session-wide values for metrics: login and test-user flags, plus an
 * optional user and optional user, device, session, version and campaign strings.
 */
package com.dalviza.melribex.metrics;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.user.User;

public interface MetricsGlobalsProvider {

    boolean isLoggedIn();

    boolean isTestUser();

    Optional<String> getUserId();

    Optional<User> getUser();

    Optional<String> getDeviceId();

    Optional<String> getSessionId();

    Optional<String> getAppVersion();

    Optional<String> getCampaign();
}
