package com.braverix.braverix.v2.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import com.braverix.braverix.v2.Backend;
import com.braverix.braverix.v2.HostTest;
import com.braverix.braverix.v2.R;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.AuthManager;
import com.braverix.braverix.v2.logic.manager.ChatsManager;
import com.braverix.braverix.v2.logic.manager.SessionManager;
import com.braverix.braverix.v2.model.BraverixException;
import com.braverix.braverix.v2.model.TextKt;
import com.braverix.braverix.v2.stub.server.BackendStandIn;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Sign-in and sign-up against the backend stand-in, and the session they leave. */
public class AuthManagerTest extends HostTest {
    private SessionManager session;

    @Before
    public void getSession() {
        session = KoinJavaUtils.getBean(SessionManager.class);
    }

    @Test
    public void loginStoresTheSessionTheNextCallsUse() {
        BackendStandIn.AddedUser ana = Backend.signIn("Ana");
        assertEquals(ana.id, session.getCurrentUser().getId());
        assertNotNull(session.getAccessToken());
        assertEquals(session.getCurrentUser().getAccessToken(), session.getAccessToken());
        assertTrue(session.isLoggedIn());
        Backend.await(KoinJavaUtils.getBean(ChatsManager.class).retrieveChatGroups(true).ignoreElements());
    }

    @Test
    public void signUpWithTakenEmailLeavesNoSession() {
        String email = "bea" + System.nanoTime() + "@example.com";
        Backend.server().addUser("Bea", email, "secret1", null, null, List.of(), List.of());
        try {
            Backend.await(KoinJavaUtils.getBean(AuthManager.class).signUp("Other", email, "secret2"));
            throw new IllegalStateException("sign-up passed");
        } catch (AssertionError e) {
            assertEquals(TextKt.Text(R.string.error_email_unique), ((BraverixException) e.getCause()).getErrorMessage());
        }
        assertNull(session.getCurrentUser());
        assertNull(session.getAccessToken());
        assertFalse(session.isLoggedIn());
    }
}
