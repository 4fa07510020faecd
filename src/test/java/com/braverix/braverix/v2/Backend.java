package com.braverix.braverix.v2;

import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.AuthManager;
import com.braverix.braverix.v2.stub.server.BackendStandIn;
import io.reactivex.Completable;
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
