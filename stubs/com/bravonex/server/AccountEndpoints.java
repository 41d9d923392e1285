// Stand-in for the app's account server (the /v1/user/... endpoints SnsApi calls), which is not in
// the tree: part of LocalServer. It keeps accounts in memory and checks passwords and session tokens,
// and keeps each uploaded avatar picture and serves it at the profile's avatar URL (GET /avatars/<uid>.png).
package com.bravonex.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AccountEndpoints {
    /** Error codes the app's screens know. */
    public static final int ACCOUNT_NOT_EXIST = 1006;
    public static final int WRONG_PASSWORD = 1009;
    public static final int ALREADY_EXISTS = 1010;
    public static final int NOT_ACTIVATED = 1015;

    private static final class Account {
        long uid;
        String key;
        String email;
        String password;
        boolean activated;
        String nickname;
        String avatar = "";
        byte[] picture;
        int gender = -1;
        String token = "";
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final List<String> requestLog = new ArrayList<>();
    private static long nextUid = 1000;

    private AccountEndpoints() {
    }

    static boolean handles(String path) {
        return path.startsWith("/v1/user/") || path.startsWith(AVATAR_PREFIX);
    }

    /** Where the uploaded avatar pictures are served. */
    private static final String AVATAR_PREFIX = "/avatars/";

    /** The mail link of a new account was opened: email login works from now on. */
    public static synchronized void activate(String email) {
        Account a = accounts.get("mail:" + email);
        if (a != null) {
            a.activated = true;
        }
    }

    /** Whether an account with this email exists. */
    public static synchronized boolean hasAccount(String email) {
        return accounts.containsKey("mail:" + email);
    }

    /** "METHOD path body" of every account request so far. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requestLog);
    }

    public static synchronized void reset() {
        accounts.clear();
        requestLog.clear();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] raw = LocalServer.readAll(exchange.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        if (path.startsWith(AVATAR_PREFIX)) {
            servePicture(exchange, path.substring(AVATAR_PREFIX.length()));
            return;
        }
        JSONObject rsp;
        synchronized (AccountEndpoints.class) {
            requestLog.add(method + " " + path + " " + body);
            try {
                rsp = answer(method, path, body, raw, exchange);
            } catch (JSONException e) {
                rsp = new JSONObject();
            }
        }
        byte[] out = rsp.toString().getBytes(StandardCharsets.UTF_8);
        LocalServer.send(exchange, "application/json; charset=utf-8", out);
    }

    private static JSONObject answer(String method, String path, String body, byte[] raw, HttpExchange exchange) throws JSONException {
        JSONObject in = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        String email = in.optString("email");
        String password = in.optString("password");
        switch (method + " " + path) {
            case "POST /v1/user/email/signup": {
                if (accounts.containsKey("mail:" + email)) {
                    return code(ALREADY_EXISTS);
                }
                Account a = create("mail:" + email);
                a.email = email;
                a.password = password;
                a.nickname = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
                // Not logged in until the email is activated: no session token yet.
                return ok(profile(a));
            }
            case "POST /v1/user/email/login": {
                Account a = accounts.get("mail:" + email);
                if (a == null) {
                    return code(ACCOUNT_NOT_EXIST);
                }
                if (!a.password.equals(password)) {
                    return code(WRONG_PASSWORD);
                }
                if (!a.activated) {
                    return code(NOT_ACTIVATED);
                }
                return ok(profile(newSession(a)));
            }
            case "POST /v1/user/oauth/login": {
                String key = "oauth" + in.optInt("type") + ":" + in.optString("accesstoken");
                Account a = accounts.get(key);
                if (a == null) {
                    a = create(key);
                    a.nickname = "user" + a.uid;
                    a.activated = true;
                }
                return ok(profile(newSession(a)));
            }
            case "POST /v1/user/email/password/reset":
                return accounts.containsKey("mail:" + email) ? code(0) : code(ACCOUNT_NOT_EXIST);
            case "POST /v1/user/email/verify/resend": {
                Account a = accounts.get("mail:" + email);
                if (a == null) {
                    return code(ACCOUNT_NOT_EXIST);
                }
                return a.password.equals(password) ? code(0) : code(WRONG_PASSWORD);
            }
            default:
                break;
        }
        Account a = session(exchange);
        if (a == null) {
            return code(ACCOUNT_NOT_EXIST);
        }
        switch (method + " " + path) {
            case "POST /v1/user/logout":
                a.token = "";
                return code(0);
            case "GET /v1/user/profile":
                return ok(profile(a));
            case "PUT /v1/user/profile":
                if (in.has("nickname") && !in.isNull("nickname")) {
                    a.nickname = in.optString("nickname");
                }
                if (in.optInt("gender", -1) >= 0) {
                    a.gender = in.optInt("gender");
                }
                return ok(profile(a));
            case "PUT /v1/user/avatar":
                a.picture = formPart(raw, exchange.getRequestHeaders().getFirst("Content-Type"), "avatar");
                if (a.picture == null) {
                    return code(400);
                }
                a.avatar = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + AVATAR_PREFIX + a.uid + ".png";
                return ok(profile(a));
            case "DELETE /v1/user/profile":
                accounts.remove(a.key);
                return code(0);
            case "GET /v1/user/profile/download": {
                JSONObject data = new JSONObject();
                JSONObject p = profile(a);
                p.remove("token");
                p.put("gender", a.gender);
                data.put("profile", p);
                return ok(data);
            }
            default:
                return code(404);
        }
    }

    /** GET /avatars/<uid>.png: the picture that account uploaded last, or 404. */
    private static void servePicture(HttpExchange exchange, String file) throws IOException {
        byte[] picture = null;
        synchronized (AccountEndpoints.class) {
            for (Account a : accounts.values()) {
                if (file.equals(a.uid + ".png")) {
                    picture = a.picture;
                }
            }
        }
        LocalServer.send(exchange, "application/octet-stream", picture);
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    private static byte[] formPart(byte[] body, String contentType, String name) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        // one char per byte, so string offsets are byte offsets
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "\r\n--" + contentType.substring(at + "boundary=".length());
        int part = text.indexOf("name=\"" + name + "\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf(delimiter, start);
        return end < 0 ? null : java.util.Arrays.copyOfRange(body, start + 4, end);
    }

    private static Account create(String key) {
        Account a = new Account();
        a.uid = nextUid++;
        a.key = key;
        accounts.put(key, a);
        return a;
    }

    private static Account newSession(Account a) {
        a.token = UUID.randomUUID().toString();
        return a;
    }

    /** The account whose X-UniqueID and X-SessionToken headers match a live session. */
    private static Account session(HttpExchange exchange) {
        String uid = exchange.getRequestHeaders().getFirst("X-UniqueID");
        String token = exchange.getRequestHeaders().getFirst("X-SessionToken");
        if (uid == null || token == null || token.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (String.valueOf(a.uid).equals(uid) && token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject profile(Account a) throws JSONException {
        JSONObject p = new JSONObject();
        p.put("uid", a.uid);
        p.put("token", a.token);
        p.put("nickname", a.nickname);
        p.put("avatar", a.avatar);
        p.put("email", a.email == null ? "" : a.email);
        p.put("premium_expire_at", 0);
        return p;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return code(0).put("data", data);
    }

    private static JSONObject code(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }
}
