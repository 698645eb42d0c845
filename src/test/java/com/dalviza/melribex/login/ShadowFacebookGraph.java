package com.dalviza.melribex.login;

import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stands in for Facebook's Graph API (no Facebook server can be reached here) for the accounts
 * that the host's Facebook login signed in: the SDK reads the Graph server's answer in
 * GraphResponse.fromHttpConnection, and for a "me" request with a token that login handed out,
 * this answers the fields asked for (id, name, email) as that login was given them, in the body
 * the server would send. Any other request goes on to the network as before. Named in
 * robolectric.properties, which instruments com.facebook.GraphResponse for it.
 */
@Implements(className = "com.facebook.GraphResponse", isInAndroidSdk = false)
public class ShadowFacebookGraph {
    /** The Facebook account (id, name, email) behind each token the host's login handed out. */
    private static final Map<String, JSONObject> accounts = new HashMap<>();

    /** The host's Facebook login handed out the token for the account of that id, name and email. */
    static void handedOut(String token, String id, String name, String email) {
        try {
            accounts.put(token, new JSONObject().put("id", id).put("name", name).put("email", email));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static List<GraphResponse> fromHttpConnection(HttpURLConnection connection, GraphRequestBatch requests) {
        final GraphRequest request = requests.size() == 1 ? requests.get(0) : null;
        final JSONObject account = request == null || !"me".equals(request.getGraphPath()) ? null
                : accounts.get(request.getParameters().getString("access_token"));
        if (account == null) {
            return reflector(GraphResponseReflector.class).fromHttpConnection(connection, requests);
        }
        final JSONObject body = new JSONObject();
        try {
            for (String field : request.getParameters().getString("fields", "id").split(",")) {
                if (account.has(field)) {
                    body.put(field, account.get(field));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return ReflectionHelpers.callStaticMethod(GraphResponse.class, "createResponsesFromString",
                ClassParameter.from(String.class, body.toString()), ClassParameter.from(HttpURLConnection.class, null),
                ClassParameter.from(GraphRequestBatch.class, requests));
    }

    @Resetter
    public static void reset() {
        accounts.clear();
    }

    @ForType(GraphResponse.class)
    interface GraphResponseReflector {
        @Static
        @Direct
        List<GraphResponse> fromHttpConnection(HttpURLConnection connection, GraphRequestBatch requests);
    }
}
