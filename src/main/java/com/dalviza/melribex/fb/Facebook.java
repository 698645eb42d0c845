/*
 * Wraps the Facebook Android SDK's Session and Request API for the rest of the app. The nested
 * GraphObject interfaces are typed views of Graph API JSON, and each FIELDS string is what the
 * request builders send as the "fields" parameter. openSession makes a new active session and
 * opens it for read with PERMISSIONS. Its status callback asks again for any permission that was
 * not granted, stores a changed access token through Prefs and can upload it through HttpClient
 * before it reports to an OpenSessionCallback. loadUserData and the request builders all use
 * whichever session is active when they run, and onActivityResult passes login results from the
 * hosting activity back to that session.
 */
package com.dalviza.melribex.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.client.command.UpdateAccessTokenCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Facebook {

    /**
     * Read permissions sent with every open request; openSession compares the granted list against
     * all of them and asks again for any that are missing.
     */
    public static final String[] PERMISSIONS = new String[] {
            "user_photos",
            "user_friends",
            "email"
    };

    /**
     * Typed view of one entry from /me/friends; FIELDS is the field list loadUserData sends with
     * that request.
     */
    public interface Friend extends GraphObject {
        public static final String FIELDS = "id,name";

        public String getId();

        public String getName();
    }

    public interface Video extends GraphObject {
        /**
         * videosRequest sends this string as it stands, with the spaces after the commas, as the
         * "fields" parameter.
         */
        public static final String FIELDS = "id, created_time, description, embed_html, format, from, icon, name, picture, source, updated_time";

        public Date getCreatedTime();

        public String getDescription();

        public String getEmbedHtml();

        public VideoFormat getFormat();

        public String getFrom();

        public String getIcon();

        public String getId();

        public String getName();

        public String getPicture();

        public String getSource();

        public Date getUpdatedTime();
    }

    public interface VideoFormat extends GraphObject {
        public static final String FIELDS = "embed_html, filter, height, picture, width";

        public String getEmbedHtml();

        public String getFilter();

        public int getHeight();

        public String getPicture();

        public int getWidth();
    }

    public interface Photo extends GraphObject {
        /**
         * The tags part expands up to 500 tags per photo, each with id, name, x and y, which is
         * the shape Tag and TagCollection read back.
         */
        public static final String FIELDS = "id,icon,name,images,backdated_time,created_time,width,height,tags.limit(500).fields(id,name,x,y)";

        public Date getBackDatedTime();

        public Date getCreatedTime();

        public int getHeight();

        public String getIcon();

        public String getId();

        public String getName();

        /**
         * Each photo has several images, one per size; findClosestImage picks one of them by
         * width.
         */
        public List<Facebook.Image> getImages();

        public Facebook.Tag.TagCollection getTags();

        public int getWidth();
    }

    public interface Album extends GraphObject {
        public static final String FIELDS = "id,name,count,cover_photo";

        public int getCount();

        public String getCoverPhoto();

        public String getId();

        public String getName();
    }

    public interface AlbumPhotos extends GraphObject {
        public static final String FIELDS = "images,pid";

        public List<Photo> getImages();

        public String getPid();
    }

    public interface Image extends GraphObject {
        public static final String FIELDS = "source,width,height";

        public int getHeight();

        public String getSource();

        public int getWidth();
    }

    /**
     * The Facebook application id the SDK is set up with (null when none is).
     */
    public static String getAppId() {
        return com.facebook.FacebookSdk.getApplicationId();
    }

    /**
     * True only for an id that is neither null nor empty.
     */
    public static boolean hasAppId() {
        final String appId = getAppId();
        return appId != null && appId.length() > 0;
    }

    // Returns the image whose width is closest to targetWidth; on ties the earlier image wins.
    public static Image findClosestImage(Collection<Image> images, int targetWidth) {
        // An empty collection leaves closest null, so callers get null back.
        Image closest = null;
        for (Image i : images) {
            if (closest == null) {
                closest = i;
            } else if (Math.abs(targetWidth - i.getWidth()) < Math.abs(targetWidth - closest.getWidth())) {
                closest = i;
            }
        }
        return closest;
    }

    public interface Tag extends GraphObject {
        public static final String FIELDS = "id,name,x,y";

        public String getId();

        public String getName();

        public Float getX();

        public Float getY();

        /**
         * Holds the "data" array of a photo's tags.
         */
        public interface TagCollection extends GraphObject {
            public List<Tag> getData();
        }
    }

    public static Session getActiveSession() {
        return Session.getActiveSession();
    }

    public static boolean isLoggedIn() {
        // A session that holds a cached token but has not been opened yet counts as logged out.
        return Session.getActiveSession() != null && Session.getActiveSession().isOpened();
    }

    /**
     * Does nothing without an active session; otherwise it sends four requests in one async batch,
     * and each callback handles its own result and errors.
     */
    public static void loadUserData() {
        Session session = Session.getActiveSession();

        if (session != null) {
            Bundle friendsParams = new Bundle();
            friendsParams.putString("fields", Friend.FIELDS);
            Request.executeBatchAsync(
                    Request.newMeRequest(session, new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            // The user is null when the /me request fails, and then no profile
                            // values are written.
                            if (user != null) {
                                String username = user.getUsername();
                                String name = user.getName();
                                String socId = user.getId();

                                Prefs.f(username);
                                Prefs.o(name);
                                Tracking.a(username, socId);
                            }
                        }
                    }),
                    new Request(Session.getActiveSession(), "/me/friends", friendsParams, HttpMethod.GET, new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            if (response.getError() != null) {
                                Log.e("Fg/Facebook", response.getError().getErrorMessage());
                            } else {
                                GraphObject graphObject = response.getGraphObject();
                                // The friend count comes from summary.total_count, not from the
                                // size of the data list. It is parsed from its string form, so any
                                // numeric type the JSON gives works.
                                GraphObject summary = graphObject.getPropertyAs("summary", GraphObject.class);
                                if (summary.getProperty("total_count") != null) {
                                    Prefs.c(Integer.parseInt(summary.getProperty("total_count").toString()));
                                }
                            }
                        }
                    }),
                    albumsRequest(Integer.MAX_VALUE, new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            if (response.getError() != null) {
                                Log.e("Fg/Facebook", response.getError().getErrorMessage());
                            } else {
                                Prefs.a(response.getGraphObject().getPropertyAsList("data", Album.class).size());
                            }
                        }
                    }),
                    videosRequest(Integer.MAX_VALUE, new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            if (response.getError() != null) {
                                Log.e("Fg/Facebook", response.getError().getErrorMessage());
                            } else {
                                Prefs.b(response.getGraphObject().getPropertyAsList("data", Facebook.Video.class).size());
                            }
                        }
                    })
            );
        }
    }

    /**
     * A null limit leaves out the parameter, so the server's default page size applies. The
     * request is only built here, and the caller runs it.
     */
    public static Request albumsRequest(Integer limit, Request.Callback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("fields", Album.FIELDS);
        if ( limit != null ) {
            bundle.putInt("limit", limit);
        }
        return new Request(Session.getActiveSession(), "/me/albums", bundle, HttpMethod.GET, callback);
    }

    /**
     * Built with no callback, so results come back only through however the caller runs the
     * request.
     */
    public static Request photosRequest(String albumId, Integer limit) {
        Bundle bundle = new Bundle();
        bundle.putString("fields", Photo.FIELDS);
        if ( limit != null ) {
            bundle.putInt("limit", limit);
        }
        return new Request(Session.getActiveSession(), "/" + albumId + "/photos", bundle, HttpMethod.GET, null);
    }

    /**
     * Asks for videos the user uploaded, not videos the user is tagged in.
     */
    public static Request videosRequest(Integer limit, Request.Callback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("fields", Video.FIELDS);
        if ( limit != null ) {
            bundle.putInt("limit", limit);
        }
        return new Request(Session.getActiveSession(), "/me/videos/uploaded", bundle, HttpMethod.GET, callback);
    }

    public static void closeSession() {
        // closeAndClearTokenInformation also drops the cached token, so a later new session will
        // not start in CREATED_TOKEN_LOADED.
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
    }

    public static interface OpenSessionCallback {
        /**
         * Invoked when an error occurs during the opening of a Facebook session.
         * @param exception the error.
         */
        void onError(Exception exception);

        /**
         * Invoked when the opening of a Facebook session succeeds.
         * @param session the session.
         */
        void onSuccess(Session session);

        /**
         * Invoked when the opening of a Facebook session is cancelled.
         */
        void onCancel();
    }

    /**
     * Creates a session only when none is active; an existing one is returned untouched and the
     * callback is not attached to it. A new session opens on its own only when it loaded a cached
     * token, so no login screen is shown; otherwise it is returned unopened.
     */
    public static Session getOrCreateSession(Activity activity, Session.StatusCallback callback) {
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(activity);
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(activity)
                        .setPermissions(PERMISSIONS)
                        .setCallback(callback));
            }
        }
        return session;
    }

    public static Session openSession(Activity activity, final OpenSessionCallback callback) {
        return openSession(activity, true, callback);
    }

    /**
     * Always builds a fresh session and replaces the active one. uploadToken decides whether a
     * changed token is also sent to the server.
     */
    public static Session openSession(final Activity activity, final boolean uploadToken, final OpenSessionCallback callback) {
        Session session = new Session.Builder(activity).build();
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())) {
            // session isn't opened, but the previous session token is cached
        }
        Session.setActiveSession(session);
        session.openForRead(new Session.OpenRequest(activity)
                .setPermissions(PERMISSIONS)
                .setCallback(new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        // The SDK may call this several times for one open, once for each state
                        // change.
                        switch (state) {
                            case OPENED:
                            case OPENED_TOKEN_UPDATED: {
                                List<String> permissions = session.getPermissions();
                                // Example: if user_photos and email are granted, then user_friends
                                // is requested. The request passes this same callback, so the
                                // updated session comes back into this switch and is checked
                                // again.
                                if (!permissions.containsAll(Arrays.asList(PERMISSIONS))) {
                                    // The list is copied into a LinkedList because Arrays.asList
                                    // gives a fixed-size list, and removeAll on that would throw.
                                    List permissionsNeeded = new LinkedList(Arrays.asList(PERMISSIONS));
                                    permissionsNeeded.removeAll(permissions);
                                    Log.e("Fg/Facebook", "Do not have Facebook permissions: " + permissionsNeeded.toString() + ". Retrying.");
                                    Session.getActiveSession().requestNewReadPermissions(
                                            new Session.NewPermissionsRequest(activity, permissionsNeeded)
                                                    .setCallback(this));
                                } else {
                                    // The token is saved, and maybe uploaded, only when it differs
                                    // from the stored one, so reopening with the same token sends
                                    // nothing.
                                    String prevToken = Prefs.I();
                                    if (prevToken == null || !prevToken.equals(session.getAccessToken())) {
                                        Log.w("Fg/Facebook", "Access token changed, saving...");
                                        Prefs.e(session.getAccessToken());
                                        if (uploadToken && UserManager.a().c()) {
                                            HttpClient httpClient = MelribexApplication.c().d;
                                            UpdateAccessTokenCommand command = new UpdateAccessTokenCommand();
                                            String accessToken = session.getAccessToken();
                                            // A null token throws out of the callback before the
                                            // command is sent, so onSuccess is not called for that
                                            // state.
                                            if (accessToken == null) {
                                                throw new IllegalArgumentException("Facebook access token must not be null.");
                                            }
                                            command.e = accessToken;
                                            httpClient.a(command);
                                        }
                                    }
                                    Log.w("Fg/Facebook", "Opened Facebook session successfully");
                                    // Reached only once every permission in PERMISSIONS is
                                    // granted.
                                    callback.onSuccess(session);
                                }
                                break;
                            }
                            // OPENING is a middle state with nothing to report; the callback runs
                            // again when it ends.
                            case OPENING: {

                                break;
                            }
                            // Covers closed and failed states. A null exception or a cancellation
                            // reports onCancel; any other exception goes to onError.
                            default: {
                                if (!session.isOpened()) {
                                    Log.w("Fg/Facebook", "Facebook session not opened");
                                    if (exception == null || exception instanceof FacebookOperationCanceledException) {
                                        callback.onCancel();
                                    } else {
                                        callback.onError(exception);
                                    }
                                }
                            }
                        }
                    }
                }));

        return session;
    }

    /**
     * The hosting activity passes its results here so the active session can finish a login or
     * permission request started above.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
