/*
 * Robolectric tests of TabsActivity for a signed-in user: which pager page shows for the profile's
 * state, the incomplete-profile overlay and where its button leads, the device-location check on
 * start, and the swipe tutorial. Each test prepares the session and any app state, such as
 * permissions, before start builds the activity, then reads the pager through page and started
 * activities through the Robolectric shadow.
 */
package com.braverix.braverix.v2.people;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.braverix.braverix.v2.Backend;
import com.braverix.braverix.v2.HostTest;
import com.braverix.braverix.v2.R;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.AuthManager;
import com.braverix.braverix.v2.logic.manager.CurrentUserManager;
import com.braverix.braverix.v2.logic.manager.SessionManager;
import com.braverix.braverix.v2.model.AppPreferences;
import com.braverix.braverix.v2.viewController.main.IncompleteProfileViewModel;
import com.braverix.braverix.v2.viewController.main.TabsActivity;
import com.braverix.braverix.v2.viewController.myprofile.editprofile.EditProfileActivity;
import com.braverix.braverix.v2.viewController.myprofile.languages.EditLanguagesActivity;
import com.braverix.braverix.v2.viewController.onboarding.AllowAccessActivity;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The tab host: pages by user state, the incomplete-profile overlay, location upload, swipe tutorial. */
public class TabsTest extends HostTest {

    /**
     * setup drives the activity to resumed; the always-true idleUntil lets work queued on start
     * run before returning.
     */
    private static TabsActivity start() {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        Backend.idleUntil(() -> true);
        return tabs;
    }

    /**
     * Index of the current pager page: 0 is the first tab, 2 the Chats tab.
     */
    private static int page(TabsActivity tabs) {
        return ((ViewPager) tabs.findViewById(R.id.viewPager)).getCurrentItem();
    }

    /**
     * A 4x4 bitmap is enough: the tests only need the user to have a photo.
     */
    private static void addPhoto() {
        Backend.await(KoinJavaUtils.getBean(CurrentUserManager.class)
                .uploadPhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 1).ignoreElement());
    }

    @Test
    public void pagerFollowsUserState() {
        // A signIn user without a photo starts on page 0.
        Backend.signIn("Ines");
        TabsActivity tabs = start();
        TabLayout tabLayout = tabs.findViewById(R.id.tabLayout);
        assertEquals(3, tabLayout.getTabCount());
        assertEquals("Chats", tabLayout.getTabAt(2).getText().toString());
        assertEquals(0, page(tabs));
        addPhoto();
        // The pager moves to page 1 by itself once the photo is saved, with no input from the
        // test.
        Backend.idleUntil(() -> page(tabs) == 1);
        // Nothing is missing now: the overlay's list, made again (say on a restart), is empty.
        assertEquals("", KoinJavaUtils.getBean(IncompleteProfileViewModel.class).getMissingText().getValue().toString());
    }

    @Test
    public void overlayListsMissingDataAndOpensTheEditor() {
        Backend.signIn("Olga");
        TabsActivity tabs = start();
        ((ViewPager) tabs.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 for a user lacking a photo shows the overlay.
        Backend.idleUntil(() -> true);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.overlayContainer).getVisibility());
        String missing = ((TextView) tabs.findViewById(R.id.missingListView)).getText().toString();
        // The missing items form a numbered list starting at 1.
        assertTrue(missing, missing.startsWith("1) "));
        // With more than languages missing, the button opens the profile editor.
        tabs.findViewById(R.id.buttonCompleteProfile).performClick();
        assertEquals(EditProfileActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        // The overlay covers the pages only: a tap on the "You" tab reaches the tab strip.
        View you = ((ViewGroup) ((TabLayout) tabs.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(0);
        // Centre of the You tab in window coordinates; the TabLayout's first child is its tab
        // strip, whose first child is that tab.
        int[] at = new int[2];
        you.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP go through the decor view so normal hit testing decides who gets the tap,
        // which performClick would skip.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            tabs.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + you.getWidth() / 2f, at[1] + you.getHeight() / 2f, 0));
        }
        // The tap selects page 0, and the overlay hides.
        Backend.idleUntil(() -> page(tabs) == 0);
        assertEquals(View.GONE, tabs.findViewById(R.id.overlayContainer).getVisibility());
    }

    @Test
    public void overlayOpensLanguagesWhenOnlyTheyAreMissing() {
        String email = "lea" + System.nanoTime() + "@example.com";
        // Empty language lists with coordinates, plus the photo below, leave languages as the only
        // missing data.
        Backend.server().addUser("Lea", email, "secret1", 40.4, -3.7, Collections.emptyList(), Collections.emptyList());
        Backend.await(KoinJavaUtils.getBean(AuthManager.class).login(email, "secret1"));
        addPhoto();
        TabsActivity tabs = start();
        ((ViewPager) tabs.findViewById(R.id.viewPager)).setCurrentItem(2);
        // The Chats page shows the same overlay.
        Backend.idleUntil(() -> true);
        // With only languages missing, the button opens the languages editor instead of
        // EditProfileActivity.
        tabs.findViewById(R.id.buttonCompleteProfile).performClick();
        assertEquals(EditLanguagesActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savesTheDeviceLocation() {
        Backend.signIn("Luz");
        Application app = RuntimeEnvironment.getApplication();
        // Permission, location services and the GPS provider are all enabled and a fresh
        // last-known fix is set, so the activity can read a location without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        TabsActivity tabs = start();
        SessionManager session = KoinJavaUtils.getBean(SessionManager.class);
        // Waits until the session's user carries the new latitude, meaning the save has come back.
        Backend.idleUntil(() -> session.getCurrentUser().getLastKnownLocation().getLat() == 51.5);
        // The city returned with the saved location is London.
        assertEquals("London", session.getCurrentUser().getCity());
        Intent next = shadowOf(tabs).getNextStartedActivity();
        // Another activity may start, but not the access prompt, since permission is granted.
        assertTrue(next == null || !AllowAccessActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void withoutLocationAccessOpensAllowAccess() {
        Backend.signIn("Noa");
        // No permission is granted in this test, so start asks for location access.
        TabsActivity tabs = start();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(AllowAccessActivity.class.getName(), next.getComponent().getClassName());
        // The extra asks AllowAccessActivity to finish once access is enabled.
        assertTrue(next.getBooleanExtra("finish_after_enabled", false));
    }

    @Test
    public void swipeTutorialButtonStoresAndHides() {
        Backend.signIn("Eva");
        TabsActivity tabs = start();
        ViewGroup overlay = tabs.findViewById(R.id.tutorialOverlay);
        // Forced visible, so the test does not depend on when the overlay would appear.
        overlay.setVisibility(View.VISIBLE);
        // The overlay's second child is its button, taken by position.
        overlay.getChildAt(1).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(KoinJavaUtils.getBean(AppPreferences.class).getCompletedSwipeTutorial());
    }
}
