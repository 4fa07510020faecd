package com.braverix.braverix.v2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braverix.braverix.v2.Backend;
import com.braverix.braverix.v2.HostTest;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.model.AppPreferences;
import com.braverix.braverix.v2.model.api.User;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** AppPreferences over BasePreferences: what one instance stores, a fresh one reads back. */
public class PreferencesTest extends HostTest {

    @Test
    public void storedUserAndFlagsComeBackAndClearAllResetsThem() {
        AppPreferences prefs = KoinJavaUtils.getBean(AppPreferences.class);
        assertTrue(prefs.getFirstStart());
        assertEquals(2, prefs.getConversationsToShowReviewPrompt());
        Backend.signIn("Ana");
        User user = prefs.getCurrentUser();
        prefs.setFirstStart(false);
        prefs.setConversationsToShowReviewPrompt(5);
        prefs.setCompletedSwipeTutorial(true);

        AppPreferences fresh = fresh();
        assertEquals(user, fresh.getCurrentUser());
        assertEquals(user.getAccessToken(), fresh.getAccessToken());
        assertFalse(fresh.getFirstStart());
        assertEquals(5, fresh.getConversationsToShowReviewPrompt());
        assertTrue(fresh.getCompletedSwipeTutorial());

        prefs.clearAll();
        assertNull(prefs.getCurrentUser());
        fresh = fresh();
        assertNull(fresh.getCurrentUser());
        assertNull(fresh.getAccessToken());
        assertTrue(fresh.getFirstStart());
        assertEquals(2, fresh.getConversationsToShowReviewPrompt());
        assertFalse(fresh.getCompletedSwipeTutorial());
    }

    private static AppPreferences fresh() {
        return new AppPreferences(RuntimeEnvironment.getApplication(), KoinJavaUtils.getBean(ObjectMapper.class));
    }
}
