package com.braverix.braverix.v2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.braverix.braverix.v2.Backend;
import com.braverix.braverix.v2.HostTest;
import com.braverix.braverix.v2.IdmApplication;
import com.braverix.braverix.v2.R;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.ChatsManager;
import com.braverix.braverix.v2.logic.manager.push.BraverixPushNotificationService;
import com.braverix.braverix.v2.model.AppPreferences;
import com.braverix.braverix.v2.model.api.ChatMessage;
import com.braverix.braverix.v2.stub.server.BackendStandIn.AddedUser;
import com.braverix.braverix.v2.viewController.SplashActivity;
import com.braverix.braverix.v2.viewController.chat.ChatRoomActivity;
import com.braverix.braverix.v2.viewController.myprofile.TermsServiceActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Pushes as the server would send them, handed to the registered messaging service. */
public class PushTest extends HostTest {
    /**
     * The shadows of this application are queried for popups and notifications. toForeground casts
     * it to IdmApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * ana is the signed-in user who receives the pushes. bob is the sender, whose token posts
     * messages and corrections on the backend.
     */
    private AddedUser ana, bob;
    /**
     * The group id from the create call. It is the intent extra the tests expect and the tag of
     * every notification checked here.
     */
    private String group;

    @Before
    public void chat() {
        ana = Backend.signIn("Ana");
        bob = Backend.addUser("Bob");
        // bob creates the group with ana as the member. Messages bob posts to it are therefore
        // what the signed-in user gets pushed.
        group = Backend.api(bob.token, "POST", "message_group", "{\"users\":[\"" + ana.id + "\"]}").path("_id").asText();
    }

    @Test
    public void newMessageInForegroundShowsBannerThatOpensTheChat() {
        // A screen other than the chat, so the app is in use without the target chat open. The
        // controller is kept so the screen can be paused and stopped at the end.
        ActivityController<TermsServiceActivity> controller = Robolectric.buildActivity(TermsServiceActivity.class).setup();
        TermsServiceActivity screen = controller.get();
        // Must run before the push, or the app still counts as in the background and posts a
        // notification instead of a banner.
        toForeground();
        push("ntfMessagePosted", message("Hola"));
        // The banner is shown asynchronously, so the test waits until any popup exists before
        // reading it.
        Backend.idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow banner = shadowOf(app).getLatestPopupWindow();
        assertEquals("Hola", ((TextView) banner.getContentView().findViewById(R.id.tvContent)).getText().toString());
        // Drains the activities the screen started during setup. The next intent read is then the
        // one started by the banner click.
        while (shadowOf(screen).getNextStartedActivity() != null) { }
        banner.getContentView().performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(group, next.getStringExtra(ChatRoomActivity.Companion.getGroupIdKey()));
        // Leaving the screen does not keep the banner up past its time.
        controller.pause().stop();
        // The wait ends only once the banner is no longer showing, even though its screen has
        // stopped.
        Backend.idleUntil(() -> !banner.isShowing());
    }

    @Test
    public void newMessageForTheOpenChatReloadsItInsteadOfABanner() {
        // Posted before the room opens, so the room loads it as the chat's one existing message.
        message("Hola");
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, chatIntent()).setup().get();
        RecyclerView list = room.findViewById(R.id.messagesList);
        // The list is counted only after its adapter is set and holds that first message.
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The room loads its messages more than once as it opens; the tutorial shows once they are in.
        Backend.idleUntil(() -> room.findViewById(R.id.buttonDismiss) != null && room.findViewById(R.id.buttonDismiss).isShown());
        toForeground();
        push("ntfMessagePosted", message("Que tal"));
        // The push for the open chat must raise the count from 1 to 2 by reloading the list. No
        // popup may appear.
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void newMessageInBackgroundPostsNotificationWithQuickReply() throws Exception {
        // toForeground is not called, so the app is in the background and the push must become a
        // system notification.
        push("ntfMessagePosted", message("Hola"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Chat message notifications are posted with tag group and id 1. The correction test
        // expects id 2 for the same tag.
        Backend.idleUntil(() -> shadowOf(nm).getNotification(group, 1) != null);
        Notification n = shadowOf(nm).getNotification(group, 1);
        assertEquals("nc_chat_message", n.getChannelId());
        // getSavedIntent exposes the Intent wrapped in the notification's PendingIntent.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatRoomActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(group, open.getStringExtra(ChatRoomActivity.Companion.getGroupIdKey()));

        // The first action is taken to be the quick reply, which carries the RemoteInput.
        Notification.Action reply = n.actions[0];
        Intent answer = new Intent();
        Bundle text = new Bundle();
        // Builds the reply the way the system does: the text goes under the input's result key,
        // then RemoteInput.addResultsToIntent attaches it to a fill-in intent.
        text.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "Gracias");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, text);
        // Sending with the fill-in intent merges the typed text into the action's intent, as a tap
        // on send would.
        reply.actionIntent.send(app, 0, answer);
        // Once the reply is handled, the notification must be gone.
        Backend.idleUntil(() -> shadowOf(nm).getNotification(group, 1) == null);
        // Reads page 0 of the group's messages as the other member. The reply must be the last
        // element, which shows the app posted it to the backend.
        JsonNode messages = Backend.api(bob.token, "GET", "message/" + group + "/0", null);
        assertEquals("Gracias", messages.get(messages.size() - 1).path("content").asText());
    }

    @Test
    public void correctionIsStoredAndNotified() {
        // ana's own message, so the correction below targets a message the receiving user wrote.
        String mine = Backend.api(ana.token, "POST", "message/" + group, "{\"content\":\"Hola amigo\"}").path("_id").asText();
        ChatsManager chats = KoinJavaUtils.getBean(ChatsManager.class);
        // Loads the group's messages into local storage first, so the correction push has a stored
        // message to update. ignoreElements waits only for completion.
        Backend.await(chats.retrieveChatMessages(group, true, false).ignoreElements());
        // The correction is made on the backend first, as the server would before sending the
        // push.
        Backend.api(bob.token, "POST", "message/" + mine + "/correction", "{\"correction\":\"Hola, amigo\"}");
        // The push object names the corrected message by its _id and carries the correction's
        // author and content.
        push("ntfCorrectionPosted", "{\"user\":\"" + bob.id + "\",\"group\":\"" + group + "\",\"_id\":\"" + mine
                + "\",\"name\":\"Bob\",\"correction\":{\"author\":\"" + bob.id + "\",\"content\":\"Hola, amigo\"}}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Corrections use id 2 under the same group tag, on the nc_other channel rather than the
        // chat channel.
        Backend.idleUntil(() -> shadowOf(nm).getNotification(group, 2) != null);
        assertEquals("nc_other", shadowOf(nm).getNotification(group, 2).getChannelId());
        // blockingFirst takes the store's first emission. Index 0 is ana's message, the only one
        // in the group.
        List<ChatMessage> stored = chats.loadStoredMessages(group).blockingFirst();
        assertEquals("Hola, amigo", stored.get(0).getCorrection().getContent());
    }

    @Test
    public void appStartRegistersAChangedTokenAndMakesTheChannels() {
        AppPreferences prefs = KoinJavaUtils.getBean(AppPreferences.class);
        // A stale value that differs from any real token, so the wait below passes only after the
        // app stores a new one.
        prefs.setDeviceToken("stale");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Whatever token the instance id hands out under test is the one the app must register and
        // store.
        String token = FirebaseInstanceId.getInstance().getToken();
        Backend.idleUntil(() -> token.equals(prefs.getDeviceToken()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both channels must exist after app start, before any notification is posted.
        assertNotNull(nm.getNotificationChannel("nc_chat_message"));
        assertNotNull(nm.getNotificationChannel("nc_other"));
    }

    @Test
    public void newTokenIsRegistered() {
        AppPreferences prefs = KoinJavaUtils.getBean(AppPreferences.class);
        prefs.setDeviceToken("stale");
        // The test expects the stored token to match the instance id's token, not the string
        // passed to onNewToken.
        Robolectric.buildService(BraverixPushNotificationService.class).create().get().onNewToken("new");
        String token = FirebaseInstanceId.getInstance().getToken();
        Backend.idleUntil(() -> token.equals(prefs.getDeviceToken()));
    }

    @Test
    public void openingTheChatClearsItsNotifications() {
        push("ntfMessagePosted", message("Hola"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Backend.idleUntil(() -> shadowOf(nm).getNotification(group, 1) != null);
        // Opening the room for this group must cancel the notification with tag group and id 1.
        Robolectric.buildActivity(ChatRoomActivity.class, chatIntent()).setup();
        Backend.idleUntil(() -> shadowOf(nm).getNotification(group, 1) == null);
    }

    /**
     * ProcessLifecycleOwner's ON_START, as a device sends it once an activity starts. Its initializer
     * provider isn't in the manifest, so under Robolectric the process lifecycle never moves.
     */
    private void toForeground() {
        ((IdmApplication) app).onAppStarted();
    }

    /**
     * Puts the group id under the same key the tests read back from started intents.
     */
    private Intent chatIntent() {
        return new Intent(app, ChatRoomActivity.class).putExtra(ChatRoomActivity.Companion.getGroupIdKey(), group);
    }

    /** Bob posts [content] to the chat; gives the push object the server sends for it. */
    private String message(String content) {
        // The message is really posted first, so the id in the push matches a message the backend
        // holds.
        String id = Backend.api(bob.token, "POST", "message/" + group, "{\"content\":\"" + content + "\"}").path("_id").asText();
        // content goes into the JSON unescaped, so test contents must not contain quotes or
        // backslashes.
        return "{\"content\":\"" + content + "\",\"user\":\"" + bob.id + "\",\"group\":\"" + group + "\",\"_id\":\""
                + id + "\",\"name\":\"Bob\",\"screen_name\":\"Bob\"}";
    }

    private void push(String code, String object) {
        // Each push gets a freshly created service. The data map's code picks the handling
        // (ntfMessagePosted or ntfCorrectionPosted) and object carries the JSON payload.
        Robolectric.buildService(BraverixPushNotificationService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").addData("code", code).addData("object", object).build());
    }
}
