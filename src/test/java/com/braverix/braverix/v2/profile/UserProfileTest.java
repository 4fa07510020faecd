/*
 * Robolectric tests of another user's profile screen, the comment writer and push-driven comment
 * reloads, with data seeded straight into the test backend. Seeding goes through call, which sends
 * a raw API request as the holder of a token and returns the response records; comment wraps it to
 * post a comment and return its id. open starts UserProfileActivity for a user id and waits until
 * the name label has text, which the tests take as the profile being loaded. queuedRequests counts
 * pending requests in the application's Volley queue, and clickText presses a view found by its
 * label.
 */
package com.braverix.braverix.v2.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import co.lujun.androidtagview.TagContainerLayout;
import com.android.volley.RequestQueue;
import com.braverix.braverix.v2.Backend;
import com.braverix.braverix.v2.HostTest;
import com.braverix.braverix.v2.IdmApplication;
import com.braverix.braverix.v2.R;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.SessionManager;
import com.braverix.braverix.v2.logic.manager.push.BraverixPushNotificationService;
import com.braverix.braverix.v2.model.AppPreferences;
import com.braverix.braverix.v2.model.api.ChatMessage;
import com.braverix.braverix.v2.model.api.User;
import com.braverix.braverix.v2.stub.server.BackendStandIn.AddedUser;
import com.braverix.braverix.v2.viewController.chat.ChatRoomActivity;
import com.braverix.braverix.v2.viewController.myprofile.you.MyProfileActivity;
import com.braverix.braverix.v2.viewController.people.WriteCommentActivity;
import com.braverix.braverix.v2.viewController.people.userprofile.UserProfileActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.RemoteMessage;
import io.realm.Realm;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Another user's profile, its chat button, comments and tutorial, against the backend stand-in. */
public class UserProfileTest extends HostTest {

    /** The data.records of a call to the backend as the holder of [token]. */
    private static JsonNode call(String method, String path, String token, JSONObject body) {
        // A null body is passed as no body rather than as the string null.
        return Backend.api(token, method, path, body == null ? null : body.toString());
    }

    /**
     * Builds entries i{from} to i{to-1}: interests(0, 17) has 17 and interests(0, 18) 18, whose
     * first 17 match.
     */
    private static JSONArray interests(int from, int to) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = from; i < to; i++) a.put(new JSONObject().put("id", "i" + i).put("name", "Interest " + i));
        return a;
    }

    /**
     * path and asText give an empty string if the response has no _id.
     */
    private static String comment(String fromId, String fromToken, String to, String text) throws Exception {
        return call("POST", "v1/comment", fromToken,
                new JSONObject().put("from", fromId).put("to", to).put("message", text)).path("_id").asText();
    }

    private static ActivityController<UserProfileActivity> open(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra(UserProfileActivity.PARAM_USER_ID, userId);
        ActivityController<UserProfileActivity> c = Robolectric.buildActivity(UserProfileActivity.class, intent).setup();
        // A non-empty name label marks the profile as loaded.
        Backend.idleUntil(() -> ((TextView) c.get().findViewById(R.id.name)).length() > 0);
        return c;
    }

    /** The requests in the app's Volley queue that have not finished. */
    private static int queuedRequests() throws Exception {
        // The backing kotlin.Lazy of the application's requestQueue property, read by reflection
        // since it is private.
        Field queue = IdmApplication.class.getDeclaredField("requestQueue$delegate");
        queue.setAccessible(true);
        AtomicInteger count = new AtomicInteger();
        ((RequestQueue) ((kotlin.Lazy<?>) queue.get(RuntimeEnvironment.getApplication())).getValue())
                .cancelAll(request -> count.incrementAndGet() < 0);
        return count.get();
    }

    private static ViewGroup rows(android.app.Activity a) { return a.findViewById(R.id.commentList); }

    /**
     * findViewsWithText can match several views containing the label; the last one found is
     * clicked, and none found throws.
     */
    private static void clickText(android.app.Activity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
    }

    @Test
    public void profileShowsPhotosDetailsLanguagesStatusAndSharedInterests() throws Exception {
        AddedUser viewer = Backend.signIn("Vera");
        // The viewer shares 17 Facebook interests with the viewed user, who has one more.
        SessionManager session = KoinJavaUtils.getBean(SessionManager.class);
        // The viewer's user JSON is edited locally and placed in the session, so the app knows the
        // viewer's interests without saving them.
        JSONObject me = new JSONObject(call("GET", "user/" + viewer.id, viewer.token, null).toString());
        me.put("facebook_interests", interests(0, 17));
        // The app's own ObjectMapper parses it, so User fields map as in the app.
        session.setCurrentUser(KoinJavaUtils.getBean(ObjectMapper.class).readValue(me.toString(), User.class));
        JsonNode fb = call("POST", "auth/signup-facebook-oauth", null, new JSONObject()
                .put("access_token", "standin-facebook-token").put("facebookId", "100000000000001")
                .put("interests", interests(0, 18)));
        // The signup returns the new user's token and id, used for every later call.
        String token = fb.path("token").asText(), id = fb.path("_id").asText();
        // The birth date is fixed; the expected age is computed from today, so the test holds on
        // any day.
        call("POST", "user/save-profile", token, new JSONObject().put("name", "Olga").put("screen_name", "Olga")
                .put("me_about", "I like tea").put("date_of_birth", "1991-05-04T00:00:00Z"));
        // Coordinates in London, which the backend names London, United Kingdom.
        call("POST", "user/save-location", token, new JSONObject().put("lat", "51.5072").put("lng", "-0.1276"));
        // One spoken and two learning languages: speak slot 2 and learn slot 3 stay hidden, learn
        // slot 2 shows.
        call("POST", "user/save-languages", token, new JSONObject()
                .put("languages_spoken", new JSONArray().put(new JSONObject().put("name", "en").put("level", 4)))
                .put("languages_learning", new JSONArray().put(new JSONObject().put("name", "es").put("level", 1))
                        .put(new JSONObject().put("name", "fr").put("level", 2))));
        // Three photos; the profile picture is the first one's URL and shows once.
        call("POST", "user/save-photos", token, new JSONObject().put("photo1", "uploads/fb-100000000000001.jpg")
                .put("photo2", "http://127.0.0.1:8089/uploads/two.jpg").put("photo3", "http://127.0.0.1:8089/uploads/three.jpg")
                .put("profile_pic", "uploads/fb-100000000000001.jpg"));
        // Payments are accepted only for this call and turned off right after.
        Backend.server().setPaymentsAccepted(true);
        call("PUT", "user/complete-apple-pay", token, new JSONObject().put("payment_hash", true));
        Backend.server().setPaymentsAccepted(false);
        // An approved verification shows verifiedContainer.
        Backend.server().reviewVerification(id, true);

        UserProfileActivity a = open(id).get();
        int age = Period.between(LocalDate.of(1991, 5, 4), LocalDate.now()).getYears();
        assertEquals("Olga, " + age, ((TextView) a.findViewById(R.id.name)).getText().toString());
        assertEquals("London, United Kingdom", ((TextView) a.findViewById(R.id.city)).getText().toString());
        assertEquals("I like tea", ((TextView) a.findViewById(R.id.profileAbout)).getText().toString());
        // Three photos give three slider pages and three indicator dots.
        assertEquals(3, ((ViewPager) a.findViewById(R.id.slider)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.indicator)).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.langSpeak1).getVisibility());
        assertNotNull(((ImageView) a.findViewById(R.id.profSpeak1)).getDrawable());
        assertEquals(View.GONE, a.findViewById(R.id.langSpeak2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.profLearn2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.langLearn3).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.verifiedContainer).getVisibility());
        TextView active = a.findViewById(R.id.labelActive);
        assertEquals(View.VISIBLE, active.getVisibility());
        assertEquals(a.getString(R.string.active_now), active.getText().toString());
        // 17 shared interests: 15 shown as tags and the remaining 2 in the text below.
        assertEquals(15, ((TagContainerLayout) a.findViewById(R.id.interests)).getTags().size());
        assertEquals("and 2 more shared interests", ((TextView) a.findViewById(R.id.moreInterests)).getText().toString());
    }

    @Test
    public void sendMessageCreatesTheChatAndOpensIt() throws Exception {
        AddedUser viewer = Backend.signIn("Max");
        AddedUser other = Backend.addUser("Nora");
        UserProfileActivity a = open(other.id).get();
        // Loading the profile leaves no Realm open: the one opened here is closed by one close.
        Realm realm = Realm.getDefaultInstance();
        // Realm instances are reference counted per thread; if anything still held this one, one
        // close would leave it open and the query would not throw.
        realm.close();
        assertThrows(IllegalStateException.class, () -> realm.where(ChatMessage.class));
        a.findViewById(R.id.sendMessageButton).performClick();
        // peek leaves the intent in place for getNextStartedActivity below.
        Backend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), next.getComponent().getClassName());
        JsonNode groups = call("GET", "message_group/mine", viewer.token, null);
        // Exactly one group exists for the viewer, and its id is the one passed to the chat.
        assertEquals(1, groups.size());
        assertEquals(groups.get(0).path("_id").asText(), next.getStringExtra(ChatRoomActivity.Companion.getGroupIdKey()));
    }

    @Test
    public void commentsListWithAvatarThatOpensTheCommentersProfile() throws Exception {
        Backend.signIn("Iris");
        AddedUser other = Backend.addUser("Paul");
        // A second user, created through Facebook signup, writes the comment.
        JsonNode fb = call("POST", "auth/signup-facebook-oauth", null, new JSONObject()
                .put("access_token", "standin-facebook-token").put("facebookId", "100000000000001"));
        String commenter = fb.path("_id").asText();
        // Gives the commenter a photo for the row's avatar.
        call("POST", "user/save-photos", fb.path("token").asText(), new JSONObject().put("photo1", "uploads/fb-100000000000001.jpg"));
        comment(commenter, fb.path("token").asText(), other.id, "Great teacher");

        UserProfileActivity a = open(other.id).get();
        Backend.idleUntil(() -> rows(a).getChildCount() == 1);
        View row = rows(a).getChildAt(0);
        assertEquals("Great teacher", ((TextView) row.findViewById(R.id.labelMessageContent)).getText().toString());
        // The sender label shows the commenter's screen_name from the signup response.
        assertEquals(fb.path("screen_name").asText(), ((TextView) row.findViewById(R.id.labelMessageSender)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.labelMessageDate)).length() > 0);
        // With a single comment the more control stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.commentMore).getVisibility());
        ImageView avatar = row.findViewById(R.id.item_profile_comment_avatar);
        // Clicked only after the avatar bitmap has loaded.
        Backend.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
        avatar.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(commenter, next.getStringExtra(UserProfileActivity.PARAM_USER_ID));
    }

    @Test
    public void writeCommentSendsNonEmptyTextAndTheProfileShowsIt() throws Exception {
        Backend.signIn("Ines");
        AddedUser other = Backend.addUser("Omar");
        ActivityController<UserProfileActivity> profile = open(other.id);
        // writeComment starts WriteCommentActivity, whose intent is reused below.
        profile.get().findViewById(R.id.writeComment).performClick();
        Intent write = shadowOf(profile.get()).getNextStartedActivity();
        assertEquals(WriteCommentActivity.class.getName(), write.getComponent().getClassName());
        // Turning the device does not open the screen again.
        profile.recreate();
        // getNextStartedActivity already took the first start, so null means recreate started
        // nothing new.
        assertNull(shadowOf(profile.get()).getNextStartedActivity());
        // The profile is paused and stopped, as when the writer covers it.
        profile.pause().stop();
        WriteCommentActivity w = Robolectric.buildActivity(WriteCommentActivity.class, write).setup().get();
        // An empty comment sends no request and the screen stays.
        clickText(w, R.string.send);
        // Zero pending requests in the Volley queue: the empty comment sent nothing.
        assertEquals(0, queuedRequests());
        assertFalse(w.isFinishing());
        ((EditText) w.findViewById(R.id.comment)).setText("Hola Omar");
        clickText(w, R.string.send);
        // The writer finishes once the comment is saved.
        Backend.idleUntil(w::isFinishing);
        JsonNode stored = call("GET", "comment/user/" + other.id, other.token, null);
        // The stored text is read from the comment field, while the comment helper posts it under
        // message.
        assertEquals("Hola Omar", stored.get(0).path("comment").asText());
        // The profile loads its comments when opened (or on a comment push, see below).
        UserProfileActivity again = open(other.id).get();
        Backend.idleUntil(() -> rows(again).getChildCount() == 1);
    }

    @Test
    public void writeCommentRefusedByTheBackendShowsTheErrorAndStays() {
        Backend.signIn("Ada");
        // The comment targets the id nobody, which the backend refuses.
        Intent write = new Intent(RuntimeEnvironment.getApplication(), WriteCommentActivity.class).putExtra("user_id", "nobody");
        WriteCommentActivity w = Robolectric.buildActivity(WriteCommentActivity.class, write).setup().get();
        ((EditText) w.findViewById(R.id.comment)).setText("Hello?");
        clickText(w, R.string.send);
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The refusal shows the generic error in an alert, and the writer stays open.
        assertEquals(w.getString(R.string.error_generic), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(w.isFinishing());
    }

    @Test
    public void ownCommentsAreDeletedAfterConfirmationAndTheListReloads() throws Exception {
        AddedUser me = Backend.signIn("Ugo");
        AddedUser other = Backend.addUser("Rita");
        AddedUser third = Backend.addUser("Sam");
        // The other user's comment is posted first and mine second.
        comment(third.id, third.token, other.id, "Not mine");
        String mine = comment(me.id, me.token, other.id, "Mine");
        UserProfileActivity a = open(other.id).get();
        Backend.idleUntil(() -> rows(a).getChildCount() == 2);
        // Newest first: my comment, then the other one, which I may not delete.
        assertEquals(View.GONE, rows(a).getChildAt(1).findViewById(R.id.message_delete).getVisibility());
        // Deleting needs the dialog's positive button; the click alone only asks for confirmation.
        rows(a).getChildAt(0).findViewById(R.id.message_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> rows(a).getChildCount() == 1);
        // The list reloads with only the remaining comment.
        assertEquals("Not mine", ((TextView) rows(a).getChildAt(0).findViewById(R.id.labelMessageContent)).getText().toString());
        JsonNode left = call("GET", "comment/user/" + other.id, other.token, null);
        assertEquals(1, left.size());
        // The comment left on the server is not the deleted one.
        assertFalse(mine.equals(left.get(0).path("_id").asText()));
        // On one's own profile every comment may be deleted.
        comment(other.id, other.token, me.id, "On your profile");
        // MyProfileActivity lists the comments on the signed-in user's own profile.
        MyProfileActivity own = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        Backend.idleUntil(() -> rows(own).getChildCount() == 1);
        // A comment by someone else is deletable there.
        assertEquals(View.VISIBLE, rows(own).getChildAt(0).findViewById(R.id.message_delete).getVisibility());
    }

    @Test
    public void commentPushForTheProfileOnScreenReloadsItsComments() throws Exception {
        Backend.signIn("Lea");
        AddedUser other = Backend.addUser("Kim");
        AddedUser third = Backend.addUser("Jon");
        UserProfileActivity a = open(other.id).get();
        // Waits until commentMore shows, taken here as the first comment load being done, so later
        // rows can only come from a reload.
        Backend.idleUntil(() -> a.findViewById(R.id.commentMore).getVisibility() == View.VISIBLE);
        // The comment now exists on the server, but the screen has not loaded it.
        comment(third.id, third.token, other.id, "Pushed");
        // Pushed to the registered messaging service, as the server sends it.
        BraverixPushNotificationService service = Robolectric.setupService(BraverixPushNotificationService.class);
        // Code ntfCommentPosted with a to field naming the third user, not the profile on screen.
        service.onMessageReceived(new RemoteMessage.Builder("push@fcm").addData("code", "ntfCommentPosted")
                .addData("object", new JSONObject().put("to", third.id).toString()).build());
        // A push for another profile reloads nothing, however long one waits for it.
        long end = System.currentTimeMillis() + 1000;
        // Runs idle work for one second of wall time.
        Backend.idleUntil(() -> System.currentTimeMillis() > end);
        // No rows: the push for another user did not reload this profile.
        assertEquals(0, rows(a).getChildCount());
        service.onMessageReceived(new RemoteMessage.Builder("push@fcm").addData("code", "ntfCommentPosted")
                .addData("object", new JSONObject().put("to", other.id).toString()).build());
        // A push naming the shown user reloads and finds the one comment.
        Backend.idleUntil(() -> rows(a).getChildCount() == 1);
        // The broadcast goes to this app alone.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(a.getPackageName(), sent.get(sent.size() - 1).getPackage());
    }

    @Test
    public void chatTutorialShowsUntilDismissed() {
        Backend.signIn("Eva");
        AddedUser other = Backend.addUser("Dan");
        UserProfileActivity a = open(other.id).get();
        // The chat tutorial shows on the first profile visit.
        assertEquals(View.VISIBLE, a.findViewById(R.id.peopleChatTutorialContainer).getVisibility());
        // The got_it label finds the dismiss button.
        clickText(a, R.string.got_it);
        assertEquals(View.GONE, a.findViewById(R.id.peopleChatTutorialContainer).getVisibility());
        // Dismissal is saved in AppPreferences.
        assertTrue(KoinJavaUtils.getBean(AppPreferences.class).getCompletedPeopleChatTutorial());
        UserProfileActivity again = open(other.id).get();
        // A new profile screen reads the saved flag and keeps the tutorial hidden.
        assertEquals(View.GONE, again.findViewById(R.id.peopleChatTutorialContainer).getVisibility());
    }
}
