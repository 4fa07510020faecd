/*
 * Stands in for the backend's sign-in and sign-up endpoints (logic/api/AuthService.kt and the
 * complete-signup call of MyUserService.kt): auth/login, auth/forgot/email, auth/first-signup,
 * auth/signup-facebook-oauth, user/complete-signup.
 */
package com.braverix.braverix.v2.stub.server;

import com.braverix.braverix.v2.stub.server.BackendStandIn.Reply;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.time.Instant;

import static com.braverix.braverix.v2.stub.server.BackendStandIn.error;
import static com.braverix.braverix.v2.stub.server.BackendStandIn.fieldError;
import static com.braverix.braverix.v2.stub.server.BackendStandIn.records;

final class AuthEndpoints {
    private AuthEndpoints() {}

    static void register(BackendStandIn s) {
        Store store = s.store;
        s.api("POST", "auth/login", false, c -> {
            String email = c.required("email"), password = c.required("password");
            Store.User u = store.byEmail(email.trim());
            if (u == null) throw error(400, "ERR_INVALID_USER");
            if (!store.checkPassword(u, password)) throw error(401, "ERR_WRONG_PASSWORD");
            return session(store, u);
        });
        s.api("POST", "auth/forgot/email", false, c -> {
            Store.User u = store.byEmail(c.required("email").trim());
            if (u == null) throw error(400, "ERR_INVALID_USER");
            // No mail leaves this machine: the reset token is kept and the address recorded.
            u.resetToken = Store.randomHex(16);
            store.sentResetEmails.add(u.email);
            return BackendStandIn.ok();
        });
        s.api("POST", "auth/first-signup", false, c -> {
            Store.User u = store.newUser();
            u.deviceId = c.text("device_id");
            u.deviceModel = c.text("device_model");
            u.osVersion = c.text("os_version");
            u.osType = c.text("os_type");
            u.lastActive = Instant.now();
            return session(store, u);
        });
        s.api("POST", "user/complete-signup", true, c -> {
            String name = c.required("name"), email = c.required("email").trim(), password = c.required("password");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw fieldError("email", "regexp", email, "Path `email` is invalid (" + email + ").");
            }
            Store.User other = store.byEmail(email);
            if (other != null && other != c.caller) {
                throw fieldError("email", "unique", email, "Error, expected `email` to be unique. Value: `" + email + "`");
            }
            Store.User u = c.caller;
            u.name = name;
            u.email = email;
            store.setPassword(u, password);
            if (u.completeSignup == null) u.completeSignup = Instant.now();
            return records(store.userJson(u, u, c.token));
        });
        s.api("POST", "auth/signup-facebook-oauth", false, c -> {
            String accessToken = c.required("access_token");
            String facebookId = c.required("facebookId");
            // The server checks the token with Graph: it must belong to the account it names.
            GraphStandIn.Account account = GraphStandIn.accountFor(accessToken);
            if (account == null || !account.id.equals(facebookId)) throw error(401, "ERR_INVALID_USER");
            Store.User u = null;
            for (Store.User x : store.users.values()) if (facebookId.equals(x.facebookId)) u = x;
            String email = c.text("email");
            if (u == null && email != null) u = store.byEmail(email);
            if (u == null) {
                u = store.newUser();
                u.name = c.text("name");
                u.email = email;
            }
            u.facebookId = facebookId;
            JsonNode interests = c.json().get("interests");
            if (interests instanceof ArrayNode) u.facebookInterests = (ArrayNode) interests;
            if (c.text("device_id") != null) u.deviceId = c.text("device_id");
            if (c.text("device_model") != null) u.deviceModel = c.text("device_model");
            if (c.text("os_version") != null) u.osVersion = c.text("os_version");
            if (c.text("os_type") != null) u.osType = c.text("os_type");
            if (u.completeSignup == null) u.completeSignup = Instant.now();
            return session(store, u);
        });
    }

    /** Opens a new session for the user and answers the user with its token. */
    private static Reply session(Store store, Store.User u) {
        u.lastActive = Instant.now();
        return records(store.userJson(u, u, store.newSession(u)));
    }
}
