package com.braverix.braverix.v2;

import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.AuthManager;
import com.braverix.braverix.v2.stub.server.BackendStandIn;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.reactivex.Completable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowLooper;

/** The backend stand-in on the port the app's URLs name, shared by the tests of one run. */
public final class Backend {
    private static BackendStandIn server;

    public static synchronized BackendStandIn server() {
        if (server == null) {
            try {
                server = BackendStandIn.start(8089);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** A signed-up user near Madrid who speaks Spanish and learns English. */
    public static BackendStandIn.AddedUser addUser(String name) {
        return server().addUser(name, name.toLowerCase() + System.nanoTime() + "@example.com", "secret1",
                40.4168, -3.7038, Arrays.asList("es:4"), Arrays.asList("en:2"));
    }

    /** Signs a new user in through the app's AuthManager, as the sign-in screen does. */
    public static BackendStandIn.AddedUser signIn(String name) {
        String email = name.toLowerCase() + System.nanoTime() + "@example.com";
        BackendStandIn.AddedUser user = server().addUser(name, email, "secret1", 40.4168, -3.7038,
                Arrays.asList("es:4"), Arrays.asList("en:2"));
        await(KoinJavaUtils.getBean(AuthManager.class).login(email, "secret1"));
        return user;
    }

    /**
     * A call to the backend stand-in as the holder of [token] (null for none) makes it, with a JSON
     * [body] or none; gives the whole reply, an error's too.
     */
    public static JsonNode call(String token, String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/api/" + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("X_USERTOKEN", token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new ObjectMapper().readTree(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The data.records of a call as the holder of [token], which must succeed. */
    public static JsonNode api(String token, String method, String path, String body) {
        JsonNode reply = call(token, method, path, body);
        if (!reply.path("status").asBoolean()) throw new AssertionError(method + " " + path + ": " + reply);
        return reply.path("data").path("records");
    }

    /** Waits for [work] while the main looper runs, since parts of it are answered there. */
    public static void await(Completable work) {
        AtomicReference<Throwable> error = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        work.subscribe(() -> done.set(true), e -> { error.set(e); done.set(true); });
        idleUntil(done::get);
        if (error.get() != null) throw new AssertionError(error.get());
    }

    /** Runs the main looper until [condition] holds, for ten seconds at most. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
