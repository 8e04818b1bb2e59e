/* Stand-in backend for tests and local runs: sessions, sign-up, passwords, profile and devices. */
package backend;

import backend.Http.Reply;
import backend.Http.Request;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Account endpoints. A session is the cookie "session"; since the app's hosts are separate cookie
 * sites, the reply that opens a session is a chain of 302 hops over the other backend hosts (each
 * sets the same cookie) that ends with the user JSON, so a client following redirects with a cookie
 * jar holds the session on every host.
 */
final class AccountApi {

    private static final String[] PROFILE_TEXT = {"name", "email", "nickname", "phone", "rg", "cpf", "cep",
            "state", "city", "street", "district", "complement"};
    private static final String[] PROFILE_FLAGS = {"pushAll", "pushMovement", "pushPanic", "pushStatus",
            "pushChat", "pushNeural", "allowSendLocation"};

    private AccountApi() {
    }

    static void register(Router router, Store store) {
        router.open("POST", "/auth/session", r -> login(store, r));
        router.open("GET", "/__stub/session", r -> {
            if (store.sessionUser(r.query.get("token")) == null) return Reply.unauthorized();
            String next = r.query.getOrDefault("next", "");
            return hop(store, r.query.get("token"), r.host,
                    next.isEmpty() ? List.of() : Arrays.asList(next.split(",")));
        });
        router.open("POST", "/auth/signup", r -> signup(store, r));
        router.open("POST", "/auth/signupPhone", r -> {
            String digits = Store.digits(r.text("phone"));
            if (digits.isEmpty()) return Reply.error(400, "BAD_REQUEST");
            store.phoneCodes.put(digits, store.seed.path("phoneCode").asText());
            return Reply.done();
        });
        router.open("POST", "/auth/confirm-phone", r -> confirmPhone(store, r));
        router.open("GET", "/auth/signout", r -> {
            if (r.sessionToken != null) store.sessions.remove(r.sessionToken);
            return Reply.done().header("Set-Cookie", BackendServer.COOKIE + "=; Path=/; Max-Age=0; Secure; HttpOnly");
        });
        router.open("GET", "/api/mobile/users/whitelabel", r -> Reply.ok(store.whitelabel));
        router.auth("GET", "/api/mobile/v2/authenticate/check", r -> Reply.ok(Store.userJson(r.user)));
        router.open("POST", "/api/mobile/recoveryPassword", r -> {
            ObjectNode user = store.userByEmail(r.text("email"));
            if (user == null) return Reply.fail("RETURN_MESSAGE_MAIL_NOT_REGISTERED");
            store.resetTokens.put("reset-" + user.path("id").asInt(), user.path("id").asInt());
            return Reply.done();
        });
        router.open("POST", "/api/mobile/newPassword", r -> {
            Integer id = r.text("token") == null ? null : store.resetTokens.get(r.text("token"));
            ObjectNode user = id == null ? null : store.user(id);
            if (user == null) return Reply.fail("NOTIFY_INVALID_TOKEN");
            if (user.path("disabled").asBoolean()) return Reply.fail("DISABLED_USER");
            if (!validPassword(r.text("newPassword"))) return Reply.fail("GENERIC_PASSWORD_REQUIREMENTS");
            user.put("password", r.text("newPassword"));
            store.resetTokens.remove(r.text("token"));
            return Reply.done();
        });
        router.auth("POST", "/api/mobile/changePassword", r -> {
            if (!r.user.path("password").asText().equals(r.text("currentPassword"))) {
                return Reply.fail("PROFILE_CHANGE_PASSWORD_ERROR_WRONG_PASS");
            }
            if (!validPassword(r.text("newPassword"))) return Reply.fail("GENERIC_PASSWORD_REQUIREMENTS");
            r.user.put("password", r.text("newPassword"));
            return Reply.done();
        });
        router.auth("POST", "/api/mobile/updateUser", r -> updateProfile(store, r));
        router.auth("POST", "/api/mobile/finishRegistry", r -> updateProfile(store, r));
        router.auth("POST", "/api/mobile/users/devices", r -> {
            addDevice(r.user, r.text("id"), r.body);
            return Reply.done();
        });
        router.auth("DELETE", "/api/mobile/users/devices/{token}", r -> {
            ArrayNode devices = r.user.withArray("devices");
            for (int i = devices.size() - 1; i >= 0; i--) {
                if (r.param("token").equals(devices.get(i).path("firebaseToken").asText())) devices.remove(i);
            }
            return Reply.done();
        });
        router.auth("POST", "/api/mobile/pushToken", r -> {
            addDevice(r.user, r.text("token"), Http.obj().put("firebaseToken", r.text("token")));
            return Reply.done();
        });
        router.open("POST", "/api/mobile/confirmEmail", r -> store.userByEmail(r.text("email")) == null
                ? Reply.fail("RETURN_MESSAGE_MAIL_NOT_REGISTERED") : Reply.done());
        router.auth("POST", "/api/mobile/feedback", r -> {
            if (r.body == null || !r.body.has("score")) {
                return Reply.ok(Http.obj().put("available", r.user.path("isNpsSurveyAvailable").asBoolean()));
            }
            r.user.withArray("feedback").add(r.body);
            r.user.put("isNpsSurveyAvailable", false);
            return Reply.done();
        });
        router.open("GET", "/api/mobile/version", r -> Reply.ok(Http.obj().put("version", store.seed.path("app").path("version").asText())));
        router.open("GET", "/api/mobile/termsOfUse", r -> Reply.ok(Http.obj().put("terms", store.seed.path("termsOfUse").asText())));
        router.auth("POST", "/api/mobile/acceptTermsOfUse", r -> {
            r.user.put("didAcceptUseTerms", true);
            return Reply.done();
        });
        // Test hooks: merge values into seed objects ({"whitelabel": {...}, "app": {...}, "users/2": {...}}),
        // make the next call of a path answer an error status or answer late, and read a user as the server holds it.
        router.open("POST", "/__stub/patch", r -> {
            Iterator<Map.Entry<String, JsonNode>> it = r.body.fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> entry = it.next();
                String[] key = entry.getKey().split("/");
                JsonNode target = store.seed.get(key[0]);
                if (key.length > 1) target = Store.byId((ArrayNode) target, Integer.parseInt(key[1]));
                ((ObjectNode) target).setAll((ObjectNode) entry.getValue());
            }
            return Reply.done();
        });
        router.open("POST", "/__stub/fail", r -> {
            store.failures.put(r.text("path"), r.body.path("status").asInt(502));
            return Reply.done();
        });
        router.open("POST", "/__stub/slow", r -> {
            store.delays.put(r.text("path"), r.body.path("ms").asInt());
            return Reply.done();
        });
        router.open("GET", "/__stub/users/{id}", r -> store.user(r.intParam("id")) == null
                ? Reply.notFound() : Reply.ok(store.user(r.intParam("id"))));
        router.auth("GET", "/api/mobile/settings", r -> Reply.ok(settings(r.user)));
        router.auth("PUT", "/api/mobile/settings/update", r -> {
            if (r.text("app_version") != null) r.user.put("appVersion", r.text("app_version"));
            return Reply.ok(settings(r.user));
        });
    }

    private static Reply login(Store store, Request r) {
        String password = r.text("password");
        if (r.text("email") == null || password == null) return Reply.fail("RETURN_MESSAGE_LOGIN_FAILED");
        ObjectNode user = store.userByEmail(r.text("email"));
        if (user == null) return Reply.fail("RETURN_MESSAGE_MAIL_NOT_REGISTERED");
        if (!password.equals(user.path("password").asText())) return Reply.fail("RETURN_MESSAGE_LOGIN_FAILED");
        if (user.path("disabled").asBoolean()) return Reply.unauthorized();
        return startSession(store, r, user);
    }

    private static Reply signup(Store store, Request r) {
        if (!store.whitelabel.path("has_register").asBoolean()
                || store.whitelabel.path("disable_anom_signup").asBoolean()) {
            return Reply.fail("SIGNUP_DISABLED");
        }
        if (r.text("name") == null || r.text("email") == null || r.text("password") == null) {
            return Reply.error(400, "BAD_REQUEST");
        }
        if (store.userByEmail(r.text("email")) != null) return Reply.fail("RETURN_MESSAGE_MAIL_ALREADY_REGISTERED");
        if (store.userByPhone(r.text("phone")) != null) return Reply.fail("RETURN_MESSAGE_PHONE_ALREADY_REGISTERED");
        if (!validPassword(r.text("password"))) return Reply.fail("GENERIC_PASSWORD_REQUIREMENTS");
        ObjectNode user = newUser(store);
        applyProfile(user, r.body);
        store.users.add(user);
        return startSession(store, r, user);
    }

    private static Reply confirmPhone(Store store, Request r) {
        String digits = Store.digits(r.text("phone"));
        String code = store.phoneCodes.get(digits);
        if (code == null || !code.equals(r.text("token"))) return Reply.fail("NOTIFY_INVALID_TOKEN");
        store.phoneCodes.remove(digits);
        ObjectNode user = store.userByPhone(r.text("phone"));
        if (user == null) {
            user = newUser(store);
            user.put("phone", r.text("phone"));
            user.put("confirmedPhone", true);
            store.users.add(user);
        }
        if (user.path("disabled").asBoolean()) return Reply.unauthorized();
        return startSession(store, r, user);
    }

    private static Reply updateProfile(Store store, Request r) {
        ObjectNode other = store.userByEmail(r.text("email"));
        if (other != null && other != r.user) return Reply.fail("RETURN_MESSAGE_MAIL_ALREADY_REGISTERED");
        other = store.userByPhone(r.text("phone"));
        if (other != null && other != r.user) return Reply.fail("RETURN_MESSAGE_PHONE_ALREADY_REGISTERED");
        String password = r.text("password");
        if (password != null && !password.isEmpty() && !validPassword(password)) {
            return Reply.fail("GENERIC_PASSWORD_REQUIREMENTS");
        }
        applyProfile(r.user, r.body);
        return Reply.ok(Store.userJson(r.user));
    }

    /** A copy of the seed's "newUser" template with the next free id. */
    private static ObjectNode newUser(Store store) {
        ObjectNode user = store.seed.get("newUser").deepCopy();
        user.put("id", store.nextId(store.users));
        return user;
    }

    /** Copies the profile keys the body carries; "number" is the street number. */
    private static void applyProfile(ObjectNode user, JsonNode body) {
        if (body == null) return;
        for (String key : PROFILE_TEXT) {
            if (Http.text(body, key) != null) user.put(key, Http.text(body, key));
        }
        for (String key : PROFILE_FLAGS) {
            if (body.has(key)) user.put(key, body.get(key).asBoolean());
        }
        if (Http.text(body, "number") != null) {
            String digits = Store.digits(Http.text(body, "number"));
            user.put("streetNumber", digits.isEmpty() ? 0 : Integer.parseInt(digits));
        }
        String password = Http.text(body, "password");
        if (password != null && !password.isEmpty()) user.put("password", password);
    }

    private static void addDevice(ObjectNode user, String id, JsonNode body) {
        ArrayNode devices = user.withArray("devices");
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (devices.get(i).path("id").asText().equals(id)) devices.remove(i);
        }
        ObjectNode device = body.deepCopy();
        device.put("id", id);
        device.remove("app_version");
        devices.add(device);
    }

    private static ObjectNode settings(ObjectNode user) {
        ObjectNode out = Http.obj();
        for (String key : PROFILE_FLAGS) {
            out.put(key, user.path(key).asBoolean());
        }
        return out;
    }

    /** The app's own rule: at least 6 characters, a digit and an uppercase letter. */
    static boolean validPassword(String password) {
        return password != null && password.length() >= 6 && password.matches("(?s).*\\d.*")
                && password.matches("(?s).*[A-Z].*");
    }

    /** Opens a session for the user; see the class comment for the hops. */
    static Reply startSession(Store store, Request r, ObjectNode user) {
        String token = store.newSession(user.path("id").asInt());
        List<String> next = new ArrayList<>(BackendServer.HOSTS);
        next.remove(r.host);
        return hop(store, token, r.host, next);
    }

    private static Reply hop(Store store, String token, String host, List<String> next) {
        String cookie = BackendServer.COOKIE + "=" + token + "; Path=/; Max-Age=2592000; Secure; HttpOnly";
        if (next.isEmpty() || !BackendServer.HOSTS.contains(host)) {
            return Reply.ok(Store.userJson(store.sessionUser(token))).header("Set-Cookie", cookie);
        }
        String location = BackendServer.origin(next.get(0)) + "/__stub/session?token=" + token
                + "&next=" + String.join(",", next.subList(1, next.size()));
        return Reply.json(302, Http.obj().put("success", true)).header("Set-Cookie", cookie).header("Location", location);
    }
}
