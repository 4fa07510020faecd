/*
 * Robolectric tests of the People tab inside TabsActivity, run against the test backend reached
 * through Backend. Each test seeds other users with addUsers, then calls open, which signs in a
 * user with a photo, starts the tab host and stores it and its PeopleFragment in the two fields
 * every other helper reads, so open must come first. child, swipeView, topCard and topName look
 * their views up again on every call, because the nearby, worldwide and location buttons swap the
 * child fragment. Actions are followed by Backend.idleUntil so assertions read the screen after
 * queued work has run.
 */
package com.braverix.braverix.v2.people;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.braverix.braverix.v2.Backend;
import com.braverix.braverix.v2.HostTest;
import com.braverix.braverix.v2.R;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.AuthManager;
import com.braverix.braverix.v2.logic.manager.CurrentUserManager;
import com.braverix.braverix.v2.model.AppPreferences;
import com.braverix.braverix.v2.model.api.ChatUser;
import com.braverix.braverix.v2.viewController.chat.ChatRoomActivity;
import com.braverix.braverix.v2.viewController.main.TabsActivity;
import com.braverix.braverix.v2.viewController.people.PeopleFragment;
import com.braverix.braverix.v2.viewController.people.PeopleNearbyFragment;
import com.braverix.braverix.v2.viewController.people.PeopleNearbyViewModel;
import com.braverix.braverix.v2.viewController.people.PeopleViewModel;
import com.braverix.braverix.v2.viewController.people.peoplesearch.PeopleInLocationFragment;
import com.braverix.braverix.v2.viewController.people.peoplesearch.PeopleWorldwideFragment;
import com.braverix.braverix.v2.viewController.people.userprofile.UserProfileActivity;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import io.realm.Realm;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The People tab: nearby and worldwide cards, swipes, taps, undo. */
public class PeopleTest extends HostTest {

    /**
     * Set by open; both stay null until it runs, and every helper below dereferences them.
     */
    private TabsActivity tabs;
    private PeopleFragment people;

    /** Signs in a complete user at lat/lon (null for none) and opens the People tab. */
    private void open(Double lat, Double lon) {
        // nanoTime makes the address differ on every call, even for several sign-ins in one run.
        String email = "p" + System.nanoTime() + "@example.com";
        // The viewer's two language lists are those given to addUsers people, with en and es
        // swapped.
        Backend.server().addUser("Me", email, "secret1", lat, lon, Arrays.asList("es:4"), Arrays.asList("en:2"));
        // await blocks until the login finishes, so the session exists before TabsActivity is
        // built.
        Backend.await(KoinJavaUtils.getBean(AuthManager.class).login(email, "secret1"));
        // The photo completes the profile; pagerFollowsUserState in TabsTest shows that the pager
        // then moves from page 0 to page 1.
        Backend.await(KoinJavaUtils.getBean(CurrentUserManager.class)
                .uploadPhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 1).ignoreElement());
        // setup drives the activity through create, start and resume.
        tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // If no PeopleFragment is attached, people stays null and the first helper call fails.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof PeopleFragment) people = (PeopleFragment) f;
        }
        // The tab opens on a PeopleInLocationFragment; waiting for it keeps tests from reading an
        // empty container.
        Backend.idleUntil(() -> child() instanceof PeopleInLocationFragment);
    }

    /**
     * Whatever fragment currently fills people_fragments; it changes on each mode switch.
     */
    private Fragment child() {
        return people.getChildFragmentManager().findFragmentById(R.id.people_fragments);
    }

    /**
     * Looked up through the current child on each call, since a replaced child has its own card
     * stack.
     */
    private SwipePlaceHolderView swipeView() {
        return child().getView().findViewById(R.id.swipeView);
    }

    /**
     * The last child counts as the top card, because later ViewGroup children draw above earlier
     * ones; callers first wait for a non-zero count, as index -1 yields no view.
     */
    private View topCard() {
        SwipePlaceHolderView v = swipeView();
        return v.getChildAt(v.getChildCount() - 1);
    }

    private String topName() {
        return ((TextView) topCard().findViewById(R.id.name)).getText().toString();
    }

    /**
     * The mode buttons live in PeopleFragment's own view, not the child's; the always-true
     * idleUntil lets the click's queued work run before the test continues.
     */
    private void click(int id) {
        people.getView().findViewById(id).performClick();
        Backend.idleUntil(() -> true);
    }

    /**
     * User i sits at lat + i * 0.001 on the same longitude, so distance from the first grows with
     * i: for prefix Near at -40.0, Near0 is at -40.0 and Near22 at -39.978. Name and nanoTime keep
     * the emails distinct.
     */
    private static void addUsers(String prefix, int count, double lat, double lon) {
        for (int i = 0; i < count; i++) {
            Backend.server().addUser(prefix + i, prefix + i + System.nanoTime() + "@example.com", "secret1",
                    lat + i * 0.001, lon, Arrays.asList("en:4"), Arrays.asList("es:2"));
        }
    }

    @Test
    public void nearbyShowsCardsPagedByDistance() {
        // The viewer stands on Near0, so the card order should follow the index.
        addUsers("Near", 27, -40.0, 77.0);
        open(-40.0, 77.0);
        click(R.id.btnNearby);
        assertTrue(child() instanceof PeopleNearbyFragment);
        // The selected mode button shows white text.
        assertEquals(Color.WHITE, ((Button) people.getView().findViewById(R.id.btnNearby)).getCurrentTextColor());
        assertEquals(View.VISIBLE, people.getView().findViewById(R.id.buttonUndo).getVisibility());
        // Cards arrive asynchronously; the wait keeps topName from reading an empty stack.
        Backend.idleUntil(() -> swipeView().getChildCount() > 0);
        // The label may hold more than the name, hence startsWith; the actual text is the failure
        // message.
        assertTrue(topName(), topName().startsWith("Near0"));
        // 22 left swipes, each waiting for a card, discard Near0 to Near21, so Near22 must be on
        // top if distance order holds past the first cards loaded.
        for (int i = 0; i < 22; i++) {
            swipeView().doSwipe(false);
            Backend.idleUntil(() -> swipeView().getChildCount() > 0);
        }
        assertTrue(topName(), topName().startsWith("Near22"));
    }

    @Test
    public void nearbyWithoutLocationShowsEmptyView() {
        open(null, null);
        click(R.id.btnNearby);
        // A viewer with no coordinates gets the empty view in nearby mode.
        Backend.idleUntil(() -> child().getView().findViewById(R.id.noUsersContainer).getVisibility() == View.VISIBLE);
        // From the empty view, the worldwide button switches the child to the worldwide list.
        child().getView().findViewById(R.id.buttonSearchWorldwide).performClick();
        Backend.idleUntil(() -> child() instanceof PeopleWorldwideFragment);
    }

    @Test
    public void worldwideListOpensALocationAndBackReturns() {
        addUsers("Tokyo", 1, 35.6762, 139.6503);
        open(35.6762, 139.6503);
        click(R.id.btnWorldwide);
        Backend.idleUntil(() -> child() instanceof PeopleWorldwideFragment);
        assertEquals(Color.WHITE, ((Button) people.getView().findViewById(R.id.btnWorldwide)).getCurrentTextColor());
        ListView list = child().getView().findViewById(R.id.lvPlaces);
        // Waits for the adapter and more than one row before scanning.
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        int tokyo = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView without a convertView builds a detached row only to read its city; the last
            // matching row wins.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.worldwide_city)).getText().toString().equals("Tokyo")) tokyo = i;
        }
        // No row view and id 0 are passed; the position picks the Tokyo row.
        list.performItemClick(null, tokyo, 0);
        Backend.idleUntil(() -> child() instanceof PeopleInLocationFragment && swipeView().getChildCount() > 0);
        // Back returns to the list instead of closing TabsActivity, which isFinishing confirms.
        tabs.onBackPressed();
        Backend.idleUntil(() -> child() instanceof PeopleWorldwideFragment);
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void swipeRightStartsAChat() {
        addUsers("Chat", 1, 40.4, -3.7);
        open(40.4, -3.7);
        Backend.idleUntil(() -> swipeView().getChildCount() > 0);
        // doSwipe(true) is a right swipe; the chat must start at once, without an idle wait.
        swipeView().doSwipe(true);
        Intent chat = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        String id = chat.getStringExtra(ChatRoomActivity.Companion.getUserIdKey());
        // The user id handed to the chat is stored in Realm as a ChatUser.
        assertNotNull(Realm.getDefaultInstance().where(ChatUser.class).equalTo("id", id).findFirst());
    }

    @Test
    public void dragFadesOverlaysAndUndoBringsThePlainCardBack() {
        addUsers("Drag", 2, 40.4, -3.7);
        open(40.4, -3.7);
        // Two cards are needed so another one is on top after the first is swiped away.
        Backend.idleUntil(() -> swipeView().getChildCount() > 1);
        // The view itself is kept, so the checks after undo read the same card.
        View card = topCard();
        String first = topName();
        SwipePlaceHolderView v = swipeView();
        // One gesture shares downTime t: moves at +5 and +10 ms go from x=100 to 200, a 100 px
        // drag right, then +20 ms jumps to x=0, 100 px left of the start.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_MOVE, 150, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        assertEquals(View.VISIBLE, card.findViewById(R.id.overlayChat).getVisibility());
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 0, 100, 0));
        // Crossing to the left swaps the chat overlay for the next overlay.
        assertEquals(View.VISIBLE, card.findViewById(R.id.overlayNext).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.overlayChat).getVisibility());
        v.doSwipe(false);
        Backend.idleUntil(() -> !first.equals(topName()));
        click(R.id.buttonUndo);
        // Undo puts the first card back on top in the same view, with the next overlay hidden
        // again.
        assertEquals(first, topName());
        assertEquals(View.GONE, card.findViewById(R.id.overlayNext).getVisibility());
    }

    @Test
    public void undoAfterASwipeKeepsTheCountSoNoPageOrRepeatComesEarly() {
        addUsers("Undo", 8, 40.4, -3.7);
        open(40.4, -3.7);
        click(R.id.btnNearby);
        Backend.idleUntil(() -> swipeView().getChildCount() > 0);
        // ViewModelProvider on the child's store returns the instance the fragment already uses;
        // NewInstanceFactory only runs if none exists yet.
        PeopleNearbyViewModel vm = new ViewModelProvider(child().getViewModelStore(),
                new ViewModelProvider.NewInstanceFactory()).get(PeopleNearbyViewModel.class);
        // The first load must finish so its emission is not counted below.
        Backend.idleUntil(() -> !vm.getLoading().getValue());
        swipeView().doSwipe(false);
        click(R.id.buttonUndo);
        List<Object> emitted = new ArrayList<>();
        // observeForever delivers the current value on registration, which is the one entry
        // expected.
        vm.getUsersLiveData().observeForever(emitted::add);
        swipeView().doSwipe(false);
        // A second entry would mean the swipe after undo fetched a page or repeated users; loading
        // still false shows no request started.
        assertEquals(1, emitted.size());
        assertFalse(vm.getLoading().getValue());
    }

    @Test
    public void backToALocationStartsAChatOncePerSwipe() {
        addUsers("Back", 2, 40.4, -3.7);
        open(40.4, -3.7);
        // The first location fragment, compared by identity after back.
        Fragment location = child();
        Backend.idleUntil(() -> swipeView().getChildCount() > 0);
        // A second location on top, as a tap in the worldwide list adds one; back shows the first.
        new ViewModelProvider(tabs.getViewModelStore(), new ViewModelProvider.NewInstanceFactory())
                .get(PeopleViewModel.class).loadWorldwideLocation();
        Backend.idleUntil(() -> child() != location);
        tabs.onBackPressed();
        Backend.idleUntil(() -> child() == location && swipeView().getChildCount() > 0);
        // Drains starts already recorded, so the check below sees only what this swipe starts.
        while (shadowOf(tabs).getNextStartedActivity() != null) { }
        swipeView().doSwipe(true);
        Backend.idleUntil(() -> true);
        // Exactly one start: the restored fragment reacts once per right swipe.
        assertNotNull(shadowOf(tabs).getNextStartedActivity());
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void tapOpensTheProfile() {
        addUsers("Tap", 1, 40.4, -3.7);
        open(40.4, -3.7);
        Backend.idleUntil(() -> swipeView().getChildCount() > 0);
        // clickableContainer is the card's tap target, separate from swiping.
        topCard().findViewById(R.id.clickableContainer).performClick();
        Intent profile = shadowOf(tabs).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile's user id extra is read by its full key string.
        assertNotNull(profile.getStringExtra("com.braverix.braverix.v2.viewController.people.userprofile.userId"));
    }

    @Test
    public void tutorialShowsUntilItsDismissButtonClosesIt() {
        open(40.4, -3.7);
        View container = people.getView().findViewById(R.id.peopleBrowseTutorialContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        click(R.id.buttonTutorialDismiss);
        assertEquals(View.GONE, container.getVisibility());
        // Dismissal is stored in AppPreferences as well as hiding the view.
        assertTrue(KoinJavaUtils.getBean(AppPreferences.class).getCompletedPeopleBrowseTutorial());
    }
}
