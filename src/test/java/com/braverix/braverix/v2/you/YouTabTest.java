/*
 * Robolectric tests of the You tab inside TabsActivity and the screens it links to. openTabs
 * builds the tabs, waits until the You page's views exist and empties the started-activity queue,
 * so next reports only what a test's own clicks start. confirm presses the positive button of the
 * newest alert dialog and then idles. The tests cover the summary labels and links, which photo is
 * shown, the bundled legal pages, the rate-us prompt driven by AppPreferences counters, and log
 * out and account deletion. assertLoggedOut checks those last two against the session, the local
 * Realm and the started WelcomeActivity.
 */
package com.braverix.braverix.v2.you;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.braverix.braverix.v2.Backend;
import com.braverix.braverix.v2.HostTest;
import com.braverix.braverix.v2.R;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.SessionManager;
import com.braverix.braverix.v2.model.AppPreferences;
import com.braverix.braverix.v2.model.api.ChatGroup;
import com.braverix.braverix.v2.stub.server.BackendStandIn.AddedUser;
import com.braverix.braverix.v2.viewController.main.TabsActivity;
import com.braverix.braverix.v2.viewController.myprofile.*;
import com.braverix.braverix.v2.viewController.myprofile.editprofile.EditProfileActivity;
import com.braverix.braverix.v2.viewController.myprofile.languages.EditLanguagesActivity;
import com.braverix.braverix.v2.viewController.myprofile.you.YouViewModel;
import com.braverix.braverix.v2.viewController.onboarding.WelcomeActivity;
import io.realm.Realm;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The You tab (J28-J34, J41): the user's summary, its links, the rate-us prompt, log out, delete. */
public class YouTabTest extends HostTest {

    private TabsActivity openTabs() {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // The You page's views appear after setup, so the wait on nameLabel keeps later
        // findViewById calls from returning null.
        Backend.idleUntil(() -> tabs.findViewById(R.id.nameLabel) != null);
        // Drops intents started during setup, so next() sees only those from the test's clicks.
        shadowOf(tabs).clearNextStartedActivities();
        return tabs;
    }

    private static String next(TabsActivity tabs) {
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        // Null when nothing was started; otherwise the target class name, for comparison with
        // Class.getName().
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition is already true, so this call is used only for its idling, letting work
        // queued by the click run.
        Backend.idleUntil(() -> true);
    }

    @Test
    public void showsTheUserAndOpensItsScreens() {
        Backend.signIn("Lucia");
        TabsActivity tabs = openTabs();
        assertTrue(((TextView) tabs.findViewById(R.id.nameLabel)).getText().toString().startsWith("Lucia"));
        assertTrue(((TextView) tabs.findViewById(R.id.locationLabel)).getText().toString().contains("Madrid"));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.missingProfileIndicator).getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.missingLanguageIndicator).getVisibility());
        // Buttons and expected screens pair by index; buttonMyProfile is expected to open
        // EditProfileActivity.
        int[] buttons = {R.id.buttonMyProfile, R.id.buttonEditLanguages, R.id.buttonBlockedUsers,
                R.id.buttonPrivacyPolicy, R.id.buttonTerms};
        Class<?>[] screens = {EditProfileActivity.class, EditLanguagesActivity.class, BlockedUsersActivity.class,
                PrivacyPolicyActivity.class, TermsServiceActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tabs.findViewById(buttons[i]).performClick();
            // Each click may start its screen through posted work, so the test idles before
            // reading the started intent.
            Backend.idleUntil(() -> true);
            assertEquals(screens[i].getName(), next(tabs));
        }
    }

    @Test
    public void pictureIsPhotoOneBeforeProfilePic() throws Exception {
        AddedUser me = Backend.addUser("Marta");
        // profile_pic is saved first and photo1 second, so the assertion below shows photo1 wins
        // even though it was set later.
        Backend.call(me.token, "POST", "user/save-photos", "{\"profile_pic\":\"http://127.0.0.1/a.jpg\"}");
        Backend.call(me.token, "POST", "user/save-photos", "{\"photo1\":\"http://127.0.0.1/b.jpg\"}");
        // Logs in with the email read from the server record, so the session holds the user with
        // both photos before the view model is read.
        Backend.await(KoinJavaUtils.getBean(com.braverix.braverix.v2.logic.manager.AuthManager.class)
                .login(Backend.call(me.token, "GET", "user/" + me.id, null).at("/data/records/email").asText(), "secret1"));
        YouViewModel you = KoinJavaUtils.getBean(YouViewModel.class);
        assertEquals("http://127.0.0.1/b.jpg", you.getProfileData().getValue().getCurrentPictureUrl());
        // With a photo present, the missing-profile indicator is off.
        assertFalse(you.getProfileData().getValue().getMissingProfileIndicator());
    }

    @Test
    public void privacyPolicyAndTermsShowTheBundledPages() throws Exception {
        WebView privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get().findViewById(R.id.webview);
        WebView terms = Robolectric.buildActivity(TermsServiceActivity.class).setup().get().findViewById(R.id.webview);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(privacy).getLastLoadedUrl());
        assertEquals("file:///android_asset/terms_of_service.html", shadowOf(terms).getLastLoadedUrl());
        // Opening and closing each asset throws, failing the test, if the page named in the loaded
        // URL is not bundled.
        privacy.getContext().getAssets().open("privacy_policy.html").close();
        terms.getContext().getAssets().open("terms_of_service.html").close();
    }

    @Test
    public void rateUsPromptAfterTwoAnsweredChats() throws Exception {
        AddedUser me = Backend.signIn("Rosa");
        // Two chats where both sides wrote, which is the count that must make the prompt appear.
        for (int i = 0; i < 2; i++) {
            AddedUser other = Backend.addUser("Other" + i);
            String group = Backend.call(me.token, "POST", "message_group", "{\"users\":[\"" + other.id + "\"]}")
                    .at("/data/records/_id").asText();
            Backend.call(me.token, "POST", "message/" + group, "{\"content\":\"hola\"}");
            Backend.call(other.token, "POST", "message/" + group, "{\"content\":\"hi\"}");
        }
        AppPreferences prefs = KoinJavaUtils.getBean(AppPreferences.class);
        TabsActivity tabs = openTabs();
        Backend.idleUntil(() -> tabs.findViewById(R.id.rateUsContainer).getVisibility() == View.VISIBLE
                && tabs.findViewById(R.id.buttonNo) != null);
        tabs.findViewById(R.id.buttonNo).performClick();
        Backend.idleUntil(() -> tabs.findViewById(R.id.rateUsContainer).getVisibility() == View.GONE);
        // After No, the number of conversations needed before the prompt shows again reads 3.
        assertEquals(3, prefs.getConversationsToShowReviewPrompt());

        // Lowered to 2, so the same two chats bring the prompt back in fresh tabs.
        prefs.setConversationsToShowReviewPrompt(2);
        TabsActivity again = openTabs();
        Backend.idleUntil(() -> again.findViewById(R.id.rateUsContainer).getVisibility() == View.VISIBLE
                && again.findViewById(R.id.buttonYes) != null);
        again.findViewById(R.id.buttonYes).performClick();
        Backend.idleUntil(() -> again.findViewById(R.id.rateUsContainer).getVisibility() == View.GONE);
        // Yes hides the prompt and records the review as performed.
        assertTrue(prefs.getReviewPerformed());
    }

    @Test
    public void logOutClearsTheSessionAndStartsOver() throws Exception {
        AddedUser me = Backend.signIn("Pablo");
        Backend.call(me.token, "POST", "message_group", "{\"users\":[\"" + Backend.addUser("Sara").id + "\"]}");
        TabsActivity tabs = openTabs();
        // Waits until the chat group is stored in Realm, so the log-out check below proves local
        // data is wiped.
        Backend.idleUntil(() -> Realm.getDefaultInstance().where(ChatGroup.class).findFirst() != null);
        AppPreferences prefs = KoinJavaUtils.getBean(AppPreferences.class);
        // Set to true so that its reset by log out can be seen.
        prefs.setCompletedSwipeTutorial(true);
        tabs.findViewById(R.id.buttonLogout).performClick();
        confirm();
        assertLoggedOut(tabs);
        assertFalse(prefs.getCompletedSwipeTutorial());
    }

    @Test
    public void deleteAccountRemovesTheUserThenLogsOut() throws Exception {
        AddedUser me = Backend.signIn("Hugo");
        AddedUser other = Backend.addUser("Iris");
        TabsActivity tabs = openTabs();
        tabs.findViewById(R.id.buttonDeleteAccount).performClick();
        confirm();
        Backend.idleUntil(() -> KoinJavaUtils.getBean(SessionManager.class).getCurrentUser() == null);
        // Another user's lookup of the deleted id must come back with CODE "404" under token.
        assertEquals("404", Backend.call(other.token, "GET", "user/" + me.id, null).at("/token/CODE").asText());
        assertLoggedOut(tabs);
    }

    private void assertLoggedOut(TabsActivity tabs) {
        SessionManager session = KoinJavaUtils.getBean(SessionManager.class);
        assertNull(session.getCurrentUser());
        assertFalse(session.isLoggedIn());
        // No chat group may remain in the default Realm after logging out.
        assertNull(Realm.getDefaultInstance().where(ChatGroup.class).findFirst());
        assertEquals(WelcomeActivity.class.getName(), next(tabs));
        // Logging out must both start WelcomeActivity and finish the tabs.
        assertTrue(tabs.isFinishing());
    }
}
