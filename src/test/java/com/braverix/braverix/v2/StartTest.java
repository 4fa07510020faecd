package com.braverix.braverix.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.*;
import com.braverix.braverix.v2.logic.manager.push.PushNotificationManager;
import com.braverix.braverix.v2.viewController.SplashActivity;
import com.braverix.braverix.v2.viewController.chat.*;
import com.braverix.braverix.v2.viewController.main.*;
import com.braverix.braverix.v2.viewController.myprofile.BlockedUsersViewModel;
import com.braverix.braverix.v2.viewController.myprofile.editprofile.EditProfileViewModel;
import com.braverix.braverix.v2.viewController.myprofile.languages.EditLanguagesViewModel;
import com.braverix.braverix.v2.viewController.myprofile.you.*;
import com.braverix.braverix.v2.viewController.onboarding.*;
import com.braverix.braverix.v2.viewController.people.*;
import com.braverix.braverix.v2.viewController.people.peoplesearch.*;
import com.braverix.braverix.v2.viewController.people.userprofile.UserProfileViewModel;
import com.braverix.braverix.v2.viewController.verification.VerificationPhotoUploadViewModel;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's start as its host runs it: the real IdmApplication, its Koin graph, the launcher. */
public class StartTest extends HostTest {

    @Test
    public void applicationResolvesEveryDefinition() {
        // The test fails at once if Robolectric did not create the manifest's application class,
        // since the Koin graph under test is the one IdmApplication sets up.
        assertTrue(RuntimeEnvironment.getApplication() instanceof IdmApplication);
        Backend.signIn("Ana");
        // Only the types in this array are checked.
        Class<?>[] types = {SessionManager.class, PushNotificationManager.class, AnalyticsManager.class,
                FacebookManager.class, ChatsManager.class, CurrentUserManager.class, VerificationManager.class,
                UploadManager.class, AuthManager.class, UsersManager.class, CommentsManager.class,
                BlockedUsersManager.class, FeedbackManager.class,
                EntranceViewModel.class, SignInViewModel.class, SignUpViewModel.class, TabsViewModel.class,
                IncompleteProfileViewModel.class, YouViewModel.class, RateUsViewModel.class,
                EditProfileViewModel.class, MyProfileViewModel.class, EditLanguagesViewModel.class,
                BlockedUsersViewModel.class, PeopleViewModel.class, PeopleInLocationViewModel.class,
                PeopleWorldwideViewModel.class, UserProfileViewModel.class, PeopleNearbyViewModel.class,
                ChatsViewModel.class, ChatRoomViewModel.class, InvitePeopleViewModel.class,
                VerificationPhotoUploadViewModel.class};
        for (Class<?> type : types) {
            // The simple name is the assertion message, so a null result names the type that
            // failed.
            assertNotNull(type.getSimpleName(), KoinJavaUtils.getBean(type));
        }
    }

    @Test
    public void splashHandsOverToWelcomeAfterTwoSeconds() {
        // setup() runs create, start and resume, so a delay posted in any of them is queued on the
        // main looper.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 1900 ms, short of two seconds, the splash must still be running; the further 100 ms
        // brings the total to 2000 ms, when the handover must have happened.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertTrue(!splash.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // getNextStartedActivity gives the first start recorded by the shadow; it must target
        // WelcomeActivity, and the splash must be finishing.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
