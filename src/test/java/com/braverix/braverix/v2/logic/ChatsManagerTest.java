package com.braverix.braverix.v2.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.braverix.braverix.v2.Backend;
import com.braverix.braverix.v2.HostTest;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.ChatsManager;
import com.braverix.braverix.v2.logic.manager.DeleteGroupCallable;
import com.braverix.braverix.v2.logic.manager.InviteUsersAction;
import com.braverix.braverix.v2.logic.manager.LeaveGroupCallable;
import com.braverix.braverix.v2.logic.manager.RetrieveChatMessagesPairMapper;
import com.braverix.braverix.v2.logic.manager.SendMessageCallable;
import com.braverix.braverix.v2.logic.manager.ToggleMessageObservable;
import com.braverix.braverix.v2.model.api.ChatGroup;
import com.braverix.braverix.v2.model.api.ChatMessage;
import com.braverix.braverix.v2.stub.server.BackendStandIn.AddedUser;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.realm.Realm;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Pair;
import org.junit.Before;
import org.junit.Test;

/** The app's user (Ana) chats with others who post straight to the backend stand-in. */
public class ChatsManagerTest extends HostTest {
    /**
     * Both users and the manager are set again in signIn before each test, so no test reuses
     * another's users.
     */
    private AddedUser ana, bea;
    private ChatsManager chats;

    @Before
    public void signIn() {
        ana = Backend.signIn("Ana");
        bea = Backend.addUser("Bea");
        chats = KoinJavaUtils.getBean(ChatsManager.class);
    }

    @Test
    public void groupsAreNamedAfterTheOtherMembers() throws Exception {
        // The second user's photo is saved so that the two-member group can take it as its
        // picture.
        Backend.api(bea.token, "POST", "user/save-photos", "{\"profile_pic\":\"http://127.0.0.1:8089/uploads/bea.jpg\"}");
        AddedUser cai = Backend.addUser("Cai");
        String pair = group(bea, ana.id);
        // The ids are spliced into the JSON: ana.id + "\",\"" + cai.id gives the array ["<ana
        // id>","<cai id>"], so this group has three members with its creator.
        String three = group(bea, ana.id + "\",\"" + cai.id);
        say(bea, three, "hola");
        List<ChatGroup> groups = get(chats.retrieveChatGroups(true));
        // The three-member group holds the only message, so it comes first. It is named after both
        // other members and has no single other user id.
        assertEquals(three, groups.get(0).getId());
        assertEquals("Bea, Cai", groups.get(0).getGroupName());
        assertNull(groups.get(0).getOtherUserId());
        ChatGroup one = groups.get(1);
        assertEquals(pair, one.getId());
        assertEquals("Bea", one.getGroupName());
        assertEquals("http://127.0.0.1:8089/uploads/bea.jpg", one.getGroupPic());
        assertEquals(bea.id, one.getOtherUserId());
    }

    @Test
    public void messagesMergeStoredAndServerOnesOldestFirstKeepingTheirModes() throws Exception {
        String g = group(bea, ana.id);
        say(bea, g, "uno");
        ChatMessage uno = get(chats.retrieveChatMessages(g, false, false)).get(0);
        get(chats.toggleMessageTranslation(g, uno));
        say(bea, g, "dos");
        // Without refresh only stored messages come back, so the message posted on the server
        // after the first fetch is not there yet.
        assertEquals(1, get(chats.retrieveChatMessages(g, false, false)).size());
        // With refresh the stored and server lists merge oldest first. The first message keeps the
        // translate mode set locally, and the new one arrives with MODE_NONE.
        List<ChatMessage> merged = get(chats.retrieveChatMessages(g, true, false));
        assertEquals(List.of("uno", "dos"), contents(merged));
        assertEquals(ChatMessage.MODE_TRANSLATE, merged.get(0).getMode());
        assertEquals(ChatMessage.MODE_NONE, merged.get(1).getMode());
    }

    @Test
    public void unreadCountSkipsGroupsWhoseLastMessageIsMine() throws Exception {
        // In one group the other user writes last; in the other the signed-in user writes last
        // through sendMessage. After the groups are loaded, only the first counts as unread, which
        // gives 1.
        say(bea, group(bea, ana.id), "hola");
        get(chats.sendMessage(group(Backend.addUser("Cai"), ana.id), "hi Cai"));
        get(chats.retrieveChatGroups(true));
        assertEquals(1, (int) get(chats.getUnreadGroupCount()));
    }

    @Test
    public void storingAndRemovingGroupsAndMessagesClosesTheRealmsItOpens() throws Exception {
        String g = group(bea, ana.id);
        say(bea, g, "hola");
        ChatGroup stored = get(chats.retrieveChatGroups(true)).get(0);
        ChatMessage message = get(chats.retrieveChatMessages(g, true, false)).get(0);
        // Realm instances on one thread are reference-counted. One close of this instance leaves
        // it closed only if every helper in writes closed each instance it opened, both inside
        // this transaction and on its own.
        Realm realm = Realm.getDefaultInstance();
        // Inside an open transaction, and then in transactions of their own.
        realm.executeTransaction(r -> writes(stored, message));
        writes(stored, message);
        realm.close();
        assertThrows(IllegalStateException.class, () -> realm.where(ChatGroup.class));
    }

    private void writes(ChatGroup group, ChatMessage message) {
        String id = group.getId();
        try {
            // Runs each helper once in this order with the same group and message; any exception
            // from them becomes an AssertionError.
            new InviteUsersAction(group).run();
            new SendMessageCallable(chats, id, message).call();
            ToggleMessageObservable.INSTANCE.apply(message).blockingFirst();
            new RetrieveChatMessagesPairMapper(chats, id).apply(new Pair<>(List.of(message), List.of())).blockingFirst();
            new LeaveGroupCallable(id).call();
            new DeleteGroupCallable(id).call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String group(AddedUser by, String userIds) throws Exception {
        return Backend.api(by.token, "POST", "message_group", "{\"users\":[\"" + userIds + "\"]}").path("_id").asText();
    }

    private static void say(AddedUser by, String group, String text) throws Exception {
        Backend.api(by.token, "POST", "message/" + group, "{\"content\":\"" + text + "\"}");
    }

    private static List<String> contents(List<ChatMessage> messages) {
        List<String> contents = new ArrayList<>();
        for (ChatMessage m : messages) contents.add(m.getContent());
        return contents;
    }

    private static <T> T get(Observable<T> work) {
        // Takes the first emission; an Observable that completes without one fails instead.
        return get(work.firstOrError());
    }

    private static <T> T get(Single<T> work) {
        // The value is captured in doOnSuccess and read after Backend.await returns on completion.
        AtomicReference<T> result = new AtomicReference<>();
        Backend.await(work.doOnSuccess(result::set).ignoreElement());
        return result.get();
    }
}
