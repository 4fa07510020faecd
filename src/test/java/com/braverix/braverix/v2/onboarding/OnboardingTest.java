package com.braverix.braverix.v2.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.braverix.braverix.v2.Backend;
import com.braverix.braverix.v2.HostTest;
import com.braverix.braverix.v2.R;
import com.braverix.braverix.v2.base.interfaces.BaseScreenKt;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.AnalyticsManagerKtKt;
import com.braverix.braverix.v2.logic.manager.SessionManager;
import com.braverix.braverix.v2.model.AppPreferences;
import com.braverix.braverix.v2.model.api.User;
import com.braverix.braverix.v2.viewController.main.TabsActivity;
import com.braverix.braverix.v2.viewController.onboarding.*;
import com.facebook.FacebookActivity;
import java.util.List;
import me.relex.circleindicator.CircleIndicator;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Onboarding as a user goes through it: welcome, tutorial, location access, Facebook and email entry. */
public class OnboardingTest extends HostTest {

    /**
     * With no session, Get started opens the three-page tutorial, and its Next goes to location
     * access. Skip on the same welcome screen goes to the entrance. Once a user is signed in, a
     * new welcome screen goes straight to the tabs and finishes itself.
     */
    @Test
    public void welcomeSkipsToTabsForSignedUpUserElseOffersTutorialOrEntrance() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(welcome, R.string.get_started);
        Activity tutorial = Robolectric.buildActivity(WelcomeTutorials.class, next(welcome, WelcomeTutorials.class)).setup().get();
        assertEquals(3, ((ViewPager) tutorial.findViewById(R.id.pager)).getAdapter().getCount());
        // The indicator has one child per page, so three dots match three pages.
        assertEquals(3, ((CircleIndicator) tutorial.findViewById(R.id.indicator)).getChildCount());
        click(tutorial, R.string.next);
        next(tutorial, AllowAccessActivity.class);
        // The same welcome activity is used again; next already took the tutorial intent off its
        // queue, so this reads the one started by Skip.
        click(welcome, R.string.skip);
        next(welcome, EntranceActivity.class);

        Backend.signIn("Wendy");
        Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTasksCleared(next(again, TabsActivity.class));
        assertTrue(again.isFinishing());
    }

    @Test
    public void locationAccessMovesOnWhenGrantedAndExplainsWhenRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // Location is switched on in the device settings first, so only the permission differs
        // between the cases below.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        // Refused: the rationale dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(fine, true);
        AllowAccessActivity refused = Robolectric.buildActivity(AllowAccessActivity.class).setup().get();
        click(refused, R.string.allow_access);
        // The request must ask for fine location with request code 200, the same code then passed
        // to onRequestPermissionsResult.
        assertEquals(fine, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(200, shadowOf(refused).getLastRequestedPermission().requestCode);
        // A denial while a rationale is due shows the alert_need_gps alert. This screen's queue of
        // started activities is then cleared.
        refused.onRequestPermissionsResult(200, new String[]{fine}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.alert_need_gps), message());
        shadowOf(refused).clearNextStartedActivities();
        // Granted: on to the entrance; a screen started with finish_after_enabled only closes.
        AllowAccessActivity granted = Robolectric.buildActivity(AllowAccessActivity.class).setup().get();
        shadowOf(app).grantPermissions(fine);
        granted.onRequestPermissionsResult(200, new String[]{fine}, new int[]{PackageManager.PERMISSION_GRANTED});
        next(granted, EntranceActivity.class);
        // With the permission already granted, finish_after_enabled makes the screen close without
        // starting anything.
        AllowAccessActivity closing = Robolectric.buildActivity(AllowAccessActivity.class,
                new Intent().putExtra("finish_after_enabled", true)).setup().get();
        assertTrue(closing.isFinishing());
        assertNull(shadowOf(closing).getNextStartedActivity());
        // Already allowed, a signed-up user goes straight to the tabs.
        Backend.signIn("Lola");
        AllowAccessActivity signedUp = Robolectric.buildActivity(AllowAccessActivity.class).setup().get();
        assertTasksCleared(next(signedUp, TabsActivity.class));
        assertTrue(signedUp.isFinishing());
    }

    @Test
    public void facebookSignInStoresSessionAndOpensTabs() {
        Backend.server();
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        // Cancelled: nothing shown; failed: the error's alert, the only one.
        answerFacebook(entrance, Activity.RESULT_CANCELED, null);
        answerFacebook(entrance, Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ERROR_MESSAGE, "boom"));
        Backend.idleUntil(() -> message() != null);
        assertEquals(entrance.getString(R.string.error_generic), message());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The stand-in account's own answer.
        Intent login = answerFacebook(entrance, 0, null);
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, login).setup().get();
        shadowOf(entrance).receiveResult(login, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        Backend.idleUntil(() -> shadowOf(entrance).peekNextStartedActivity() != null);
        assertTasksCleared(next(entrance, TabsActivity.class));
        // Success must leave both an access token and a current user with an id.
        assertNotNull(KoinJavaUtils.getBean(SessionManager.class).getAccessToken());
        assertNotNull(session().getId());
    }

    @Test
    public void emailSignUpNeedsEveryFieldAndRejectsTakenEmail() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Submitting with all fields empty shows the generic form alert.
        click(signUp, R.string.sign_up);
        assertEquals(signUp.getString(R.string.alert_form_generic_description), message());
        // Taken: the error, and no session left behind.
        String taken = "taken" + System.nanoTime() + "@example.com";
        // nanoTime keeps each address distinct, so this account exists only for this test.
        Backend.server().addUser("Taken", taken, "secret1", null, null, List.of(), List.of());
        fill(signUp, "Nina", taken, "secret1");
        click(signUp, R.string.sign_up);
        // The taken address must bring the error_email_unique alert and leave no session behind.
        Backend.idleUntil(() -> signUp.getString(R.string.error_email_unique).equals(message()));
        assertNull(session());
        // Free: signed up, push token registered, on to the tabs.
        String email = "nina" + System.nanoTime() + "@example.com";
        fill(signUp, "Nina", email, "secret1");
        click(signUp, R.string.sign_up);
        Backend.idleUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertTasksCleared(next(signUp, TabsActivity.class));
        // The new session carries the address just entered.
        assertEquals(email, session().getEmail());
        assertTrue(KoinJavaUtils.getBean(AppPreferences.class).getDeviceToken() != null);
    }

    @Test
    public void emailSignInNeedsBothFieldsAndTheRightPassword() {
        String email = "sam" + System.nanoTime() + "@example.com";
        Backend.server().addUser("Sam", email, "secret1", null, null, List.of(), List.of());
        SigninActivity signIn = Robolectric.buildActivity(SigninActivity.class).setup().get();
        // A second show replaces the first HUD, and one hide leaves none on screen.
        BaseScreenKt.showProgressHud(signIn);
        BaseScreenKt.showProgressHud(signIn);
        BaseScreenKt.hideProgressHud(signIn);
        // Every dialog shown so far is checked, so both HUD instances must be hidden.
        for (android.app.Dialog hud : ShadowDialog.getShownDialogs()) assertFalse(hud.isShowing());
        click(signIn, R.string.sign_in);
        assertEquals(signIn.getString(R.string.alert_form_generic_description), message());
        // A null name skips the name field, which the sign-in screen does not use.
        fill(signIn, null, email, "wrong");
        click(signIn, R.string.sign_in);
        // The wrong password shows ERR_WRONG_PASSWORD and leaves no session.
        Backend.idleUntil(() -> signIn.getString(R.string.ERR_WRONG_PASSWORD).equals(message()));
        assertNull(session());
        fill(signIn, null, email, "secret1");
        click(signIn, R.string.sign_in);
        Backend.idleUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        assertTasksCleared(next(signIn, TabsActivity.class));
        assertEquals(email, session().getEmail());
        // Analytics get the user id's SHA-256 in hex.
        assertTrue(AnalyticsManagerKtKt.getUserIdHash(session()).matches("[0-9a-f]{64}"));
    }

    @Test
    public void forgotPasswordSendsTheResetMailOnlyForAnEmail() {
        String email = "rita" + System.nanoTime() + "@example.com";
        Backend.server().addUser("Rita", email, "secret1", null, null, List.of(), List.of());
        // Reset mails are counted first, so only those sent by this test are compared. The empty
        // entry must send none, so the new mails are exactly the one address.
        int sent = Backend.server().sentResetEmails().size();
        SigninActivity signIn = Robolectric.buildActivity(SigninActivity.class).setup().get();
        forgot(signIn, "");
        forgot(signIn, email);
        Backend.idleUntil(() -> signIn.getString(R.string.forgot_password_success).equals(message()));
        List<String> mails = Backend.server().sentResetEmails();
        assertEquals(List.of(email), mails.subList(sent, mails.size()));
    }

    @Test
    public void signInSignUpAndEntranceLeadToEachOther() {
        SigninActivity signIn = Robolectric.buildActivity(SigninActivity.class).setup().get();
        // Each link starts the other screen and finishes the current one, except the entrance,
        // which only finishes on back.
        click(signIn, R.string.create_account);
        next(signIn, SignUpActivity.class);
        assertTrue(signIn.isFinishing());
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        click(signUp, R.string.already_have_account);
        next(signUp, SigninActivity.class);
        assertTrue(signUp.isFinishing());
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        click(entrance, R.string.continue_with_email);
        next(entrance, SignUpActivity.class);
        click(entrance, R.string.back);
        assertTrue(entrance.isFinishing());
    }

    /** Taps Facebook and answers the started login activity unless [resultCode] is 0; returns its intent. */
    private static Intent answerFacebook(EntranceActivity entrance, int resultCode, Intent data) {
        // The main looper runs after the tap so the login activity has been started before next
        // reads it.
        entrance.findViewById(R.id.buttonFacebook).performClick();
        ShadowLooper.idleMainLooper();
        Intent login = next(entrance, FacebookActivity.class);
        if (resultCode != 0) shadowOf(entrance).receiveResult(login, resultCode, data);
        return login;
    }

    private static void forgot(SigninActivity signIn, String email) {
        click(signIn, R.string.forgot_password);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class, null)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void fill(Activity activity, String name, String email, String password) {
        // A null name leaves the name field untouched; email and password are always set.
        if (name != null) ((EditText) activity.findViewById(R.id.fieldName)).setText(name);
        ((EditText) activity.findViewById(R.id.fieldEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.fieldPassword)).setText(password);
    }

    private static void click(Activity activity, int text) {
        // Finds a clickable TextView, Buttons included, that shows exactly the given string, taps
        // it and runs pending main-looper work. If no view matches, find returns null and this
        // call throws a NullPointerException.
        find(activity.getWindow().getDecorView(), TextView.class, activity.getString(text)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, Class<?> type, String text) {
        // Depth-first search that returns the first match. With a null text any view of the type
        // matches. Otherwise the view must also have a click listener and show that exact text,
        // and the cast needs the type to be a TextView.
        if (type.isInstance(view) && (text == null || view.hasOnClickListeners() && text.equals(((TextView) view).getText().toString()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Each call takes one intent off the shadow's queue; with an empty queue the intent is
        // null and the next line throws a NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertTasksCleared(Intent intent) {
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags must be set, and other flags are masked away. An intent with only NEW_TASK
        // gives a masked value of NEW_TASK, which does not equal the pair.
        assertEquals(flags, intent.getFlags() & flags);
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The most recent AlertDialog's message, or null when no alert has been shown.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static User session() {
        // The signed-in user kept by SessionManager, or null when no one is signed in.
        return KoinJavaUtils.getBean(SessionManager.class).getCurrentUser();
    }
}
