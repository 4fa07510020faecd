package com.braverix.braverix.v2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braverix.braverix.v2.Backend;
import com.braverix.braverix.v2.HostTest;
import com.braverix.braverix.v2.R;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.AuthManager;
import com.braverix.braverix.v2.model.BraverixException;
import com.braverix.braverix.v2.model.NetworkProblemException;
import com.braverix.braverix.v2.model.TextKt;
import com.braverix.braverix.v2.model.UnauthorisedException;
import com.braverix.braverix.v2.util.network.ServerErrorMapper;
import java.io.IOException;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import retrofit2.HttpException;
import retrofit2.Response;

/** Server errors as the app's Retrofit stack hands them on: the body's token key picks the text. */
public class ServerErrorTest extends HostTest {

    @Test
    public void wrongPasswordBodyGivesItsText() {
        // nanoTime makes the email unique, since users added by earlier tests stay on the shared
        // server.
        String email = "ana" + System.nanoTime() + "@example.com";
        Backend.server().addUser("Ana", email, "secret1", null, null, java.util.List.of(), java.util.List.of());
        try {
            // Backend.await reports a failed call as an AssertionError that keeps the original
            // error as its cause, which the catch relies on.
            Backend.await(KoinJavaUtils.getBean(AuthManager.class).login(email, "wrong"));
            // IllegalStateException is not caught below, so a login that succeeds fails the test.
            throw new IllegalStateException("login passed");
        } catch (AssertionError e) {
            assertTrue(e.getCause() instanceof UnauthorisedException);
            // The mapped message must equal the Text built from the ERR_WRONG_PASSWORD string
            // resource.
            assertEquals(TextKt.Text(R.string.ERR_WRONG_PASSWORD), ((BraverixException) e.getCause()).getErrorMessage());
        }
    }

    @Test
    public void unavailableAndIoGiveNetworkProblem() {
        ServerErrorMapper mapper = KoinJavaUtils.getBean(ServerErrorMapper.class);
        // The body carries the wrong-password key on purpose. Even so, a 503 must map to a network
        // problem, not to that key's error.
        HttpException unavailable = new HttpException(Response.error(503,
                ResponseBody.create(MediaType.parse("application/json"), "{\"token\":{\"KEY\":\"ERR_WRONG_PASSWORD\"}}")));
        assertTrue(mapper.toBraverixException(unavailable) instanceof NetworkProblemException);
        assertTrue(mapper.toBraverixException(new IOException("reset")) instanceof NetworkProblemException);
    }
}
