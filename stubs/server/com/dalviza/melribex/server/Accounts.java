/*
 * Part of the stand-in for the app's own server (see MelribexServer): device session, accounts, sign-in, own profile, settings and linked social accounts.
 */
package com.dalviza.melribex.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.regex.Pattern;

final class Accounts {
    /** The JSON key of each social token, the kind Store.User keeps it under, and the code when another account has it. */
    private static final String[][] SOCIAL = {
            {"fbAccessToken", "fb", "FACEBOOK_USER_EXISTS"},
            {"gpAccessToken", "gp", "GOOGLE_PLUS_USER_EXISTS"},
            {"igAccessToken", "ig", "INSTAGRAM_USER_EXISTS"},
            {"twAccessToken", "tw", "TWITTER_USER_EXISTS"}};
    /** A username as the app's own check accepts it (UserManager.validateUsername). */
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z][A-Za-z0-9._-]{0,29}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final Store store;

    Accounts(Store store) {
        this.store = store;
    }

    void routes(Router router) {
        router.on("POST", "/v2/devices", call -> Reply.ok(Reply.object().put("accessToken", store.newSession(null))));
        router.on("POST", "/v2/facebook/report", call -> Reply.ok());
        router.on("POST", "/v2/users/authenticate", this::authenticate);
        router.on("POST", "/v2/users", this::signUp);
        router.on("GET", "/v2/users/availability", this::availability);
        router.on("POST", "/v2/users/logout", call -> {
            store.sessions.remove(call.token());
            return Reply.ok();
        });
        router.on("POST", "/v2/users/self/forgot-password", this::forgotPassword);
        router.on("PUT", "/v2/users/self/password", this::changePassword);
        router.on("POST", "/v2/users/self/confirm-email", call -> self(call.user()));
        router.on("PUT", "/v2/users/self/email", this::changeEmail);
        router.on("PUT", "/v2/users/self/social/tokens", call -> {
            Store.User user = call.user();
            link(user, call);
            return self(user);
        });
        router.on("PUT", "/v2/users/self", this::editProfile);
        router.on("PUT", "/v2/users/self/username", this::changeUsername);
        router.on("PUT", "/v2/users/self/privacy", this::changePrivacy);
        router.on("PUT", "/v2/users/self/avatar", call -> {
            Store.User user = call.user();
            user.avatarUrl = store.objectUrl(call.param("uploadId"));
            return self(user);
        });
        router.on("DELETE", "/v2/users/self/avatar", call -> {
            Store.User user = call.user();
            user.avatarUrl = null;
            return self(user);
        });
    }

    /**
     * B1: a social token finds the account it is linked to; else login (email or username) and
     * password must match. Any failure is a 401 AUTHENTICATION_FAILED, on which the app's Google
     * and Facebook paths go on to register.
     */
    private Reply authenticate(Call call) {
        Store.User found = null;
        boolean social = false;
        for (String[] kind : SOCIAL) {
            String token = call.jsonText(kind[0]);
            if (token != null) {
                social = true;
                found = found != null ? found : linkedTo(kind[1], token);
            }
        }
        if (!social) {
            String login = call.jsonText("login");
            String password = call.jsonText("password");
            found = login == null ? null : store.userByEmail(login) != null ? store.userByEmail(login) : store.userByUsername(login);
            if (found != null && (password == null || !password.equals(found.password))) {
                found = null;
            }
        }
        if (found == null) {
            throw Reply.fail(401, "AUTHENTICATION_FAILED", "Wrong login or password");
        }
        return signedIn(found);
    }

    /**
     * B2: a new account from the email flow (name, username, email, password) or from a Google or
     * Facebook sign-in (name, email, token; the username is made from them). The tokens given are
     * linked to it, so that the same token logs in later.
     */
    private Reply signUp(Call call) {
        String email = call.jsonText("email");
        String username = call.jsonText("username");
        if (email != null && store.userByEmail(email) != null) {
            throw Reply.fail(409, "EMAIL_NAME_EXISTS", "That email address is already in use");
        }
        if (username != null && store.userByUsername(username) != null) {
            throw Reply.fail(409, "SCREEN_NAME_EXISTS", "The username " + username + " is taken");
        }
        Store.User user = new Store.User(store.newId());
        link(user, call);
        user.email = email;
        user.username = username != null ? username : freeUsername(email, call.jsonText("name"));
        user.name = call.jsonText("name");
        user.password = call.jsonText("password");
        user.phoneNumber = call.jsonText("phoneNumber");
        user.dateCreated = store.now();
        store.users.put(user.id, user);
        return signedIn(user);
    }

    /**
     * B3: ?email= answers data.melribex_email, ?username= data.melribex_username (true: free); a
     * username the app's own rule rejects is a 400 with data.fieldErrors.username[0].
     */
    private Reply availability(Call call) {
        String email = call.query("email");
        if (email != null) {
            return Reply.ok(Reply.object().put("melribex_email", store.userByEmail(email) == null));
        }
        String username = call.query("username");
        if (username == null || !USERNAME.matcher(username).matches()) {
            ObjectNode data = Reply.object();
            data.putObject("fieldErrors").putArray("username").add("That username is invalid");
            return Reply.error(400, "INVALID_USERNAME", "That username is invalid", data);
        }
        return Reply.ok(Reply.object().put("melribex_username", store.userByUsername(username) == null));
    }

    /** B5: the login (email or username) must name an account; no mail is sent. */
    private Reply forgotPassword(Call call) {
        String login = call.param("login");
        if (login == null || (store.userByEmail(login) == null && store.userByUsername(login) == null)) {
            throw Reply.fail(404, "NOT_FOUND", "No account has that email or username");
        }
        return Reply.ok();
    }

    /** B6: the old password must match (an account made by a social sign-in has none yet). */
    private Reply changePassword(Call call) {
        Store.User user = call.user();
        if (user.password != null && !user.password.equals(call.form("oldPassword"))) {
            throw Reply.fail(400, "INVALID_PASSWORD", "The current password is wrong");
        }
        user.password = call.form("newPassword");
        return self(user);
    }

    /** B8: ?email= (the edit screen's resend) or form email (its save); an invalid email is a 400. */
    private Reply changeEmail(Call call) {
        Store.User user = call.user();
        String email = call.param("email");
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw Reply.fail(400, "INVALID_EMAIL", "That email address is invalid");
        }
        Store.User other = store.userByEmail(email);
        if (other != null && other != user) {
            throw Reply.fail(409, "EMAIL_NAME_EXISTS", "That email address is already in use");
        }
        user.emailConfirmed = user.emailConfirmed && email.equalsIgnoreCase(user.email);
        user.email = email;
        return self(user);
    }

    /** C3: the five fields as sent, a null clearing one. */
    private Reply editProfile(Call call) {
        Store.User user = call.user();
        user.name = call.jsonText("name");
        user.bio = call.jsonText("bio");
        user.phoneNumber = call.jsonText("phoneNumber");
        user.websiteUrl = call.jsonText("websiteUrl");
        user.gender = call.jsonText("gender");
        return self(user);
    }

    /** C4: a username another account has is SCREEN_NAME_EXISTS. */
    private Reply changeUsername(Call call) {
        Store.User user = call.user();
        String username = call.form("username");
        Store.User other = store.userByUsername(username);
        if (other != null && other != user) {
            throw Reply.fail(409, "SCREEN_NAME_EXISTS", "The username " + username + " is taken");
        }
        user.username = username;
        return self(user);
    }

    /** C5: PUBLIC or PRIVATE; pending follow requests stay as they are. */
    private Reply changePrivacy(Call call) {
        Store.User user = call.user();
        String status = call.form("status");
        if (!"PUBLIC".equals(status) && !"PRIVATE".equals(status)) {
            throw Reply.fail(400, "INVALID_STATUS", "status is PUBLIC or PRIVATE");
        }
        user.status = status;
        return self(user);
    }

    /** Links the social tokens of the JSON body to the user; one linked to another account fails with its code. */
    private void link(Store.User user, Call call) {
        for (String[] kind : SOCIAL) {
            String token = call.jsonText(kind[0]);
            Store.User other = token == null ? null : linkedTo(kind[1], token);
            if (other != null && other != user) {
                throw Reply.fail(409, kind[2], "That account is linked to another user");
            }
        }
        for (String[] kind : SOCIAL) {
            String token = call.jsonText(kind[0]);
            if (token != null) {
                user.socialTokens.put(kind[1], token);
            }
        }
        if (call.jsonText("twTokenSecret") != null) {
            user.socialTokens.put("twSecret", call.jsonText("twTokenSecret"));
        }
    }

    private Store.User linkedTo(String kind, String token) {
        for (Store.User user : store.users.values()) {
            if (token.equals(user.socialTokens.get(kind))) {
                return user;
            }
        }
        return null;
    }

    /** A free username from the email's local part or the name, for a sign-up that gives none. */
    private String freeUsername(String email, String name) {
        String base = (email != null ? email.replaceAll("@.*", "") : name != null ? name : "")
                .replaceAll("[^A-Za-z0-9._-]", "").replaceAll("^[^A-Za-z]+", "");
        base = base.isEmpty() ? "user" : base.substring(0, Math.min(base.length(), 24));
        String username = base;
        for (int i = 1; store.userByUsername(username) != null; i++) {
            username = base + i;
        }
        return username;
    }

    /** data.user and data.accessToken of a new session for the user. */
    private Reply signedIn(Store.User user) {
        ObjectNode data = Reply.object();
        data.set("user", store.user(user, user));
        data.put("accessToken", store.newSession(user.id));
        return Reply.ok(data);
    }

    private Reply self(Store.User user) {
        return Reply.ok("user", store.user(user, user));
    }
}
