package com.braverix.braverix.v2.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.core.internal.SafeIterableMap;
import android.arch.lifecycle.LiveData;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.braverix.braverix.v2.Backend;
import com.braverix.braverix.v2.HostTest;
import com.braverix.braverix.v2.R;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.ChatsManager;
import com.braverix.braverix.v2.logic.manager.UsersManager;
import com.braverix.braverix.v2.logic.manager.push.InAppNotification;
import com.braverix.braverix.v2.logic.manager.push.NewChatMessageInAppNotification;
import com.braverix.braverix.v2.logic.manager.push.PushNotificationManager;
import com.braverix.braverix.v2.model.AppPreferences;
import com.braverix.braverix.v2.model.Navigation;
import com.braverix.braverix.v2.stub.server.BackendStandIn.AddedUser;
import com.braverix.braverix.v2.viewController.chat.*;
import io.reactivex.subjects.PublishSubject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import com.fasterxml.jackson.databind.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The chat screens as a user runs them, with other users talking through the backend stand-in. */
public class ChatTest extends HostTest {

    /** [from] opens a chat with [to] and writes [texts] into it; gives the group id. */
    private static String chat(AddedUser from, AddedUser to, String... texts) {
        // Posts a users array holding only the other user's id, then takes the new group's id from
        // the response's _id field. Texts are posted in argument order, so the last one is the
        // newest message; with no texts the group stays empty. Both ids and texts are spliced into
        // the JSON body as they are, so each is expected to be plain text without quotes or
        // backslashes.
        String groupId = Backend.api(from.token, "POST", "message_group", "{\"users\":[\"" + to.id + "\"]}").path("_id").asText();
        for (String text : texts) Backend.api(from.token, "POST", "message/" + groupId, "{\"content\":\"" + text + "\"}");
        return groupId;
    }

    /**
     * The cast needs the id to name a TextView; a missing id makes findViewById return null and
     * the call throw a NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Three groups are set up so that the order can be seen. The second user greets first, then
     * the third user's chat is made, and then the signed-in user replies in the first group, which
     * makes that group the newest. The list must show the reply as that group's body with no
     * new-message mark, since its last message is the user's own. The third user's group comes
     * second, with its mark visible.
     */
    @Test
    public void chatListShowsGroupsNewestFirstAndOpensARoom() {
        AddedUser me = Backend.signIn("Ana");
        AddedUser bea = Backend.addUser("Bea");
        AddedUser carl = Backend.addUser("Carl");
        chat(bea, me, "Hola Ana");
        String carlChat = chat(carl, me, "Hi Ana");
        chat(me, bea, "Hola Bea");

        // A bare FragmentActivity hosts the fragment in android.R.id.content; commitNow runs the
        // transaction at once, so getView is not null on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatListFragment fragment = new ChatListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.messagesView);
        // The adapter appears only after the groups load, so the wait covers both its creation and
        // the count of two conversations.
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Bea", text(first, R.id.labelMessageSender));
        assertEquals("Hola Bea", text(first, R.id.labelMessageBody));
        assertTrue(!text(first, R.id.labelMessageTime).isEmpty());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Carl", text(second, R.id.labelMessageSender));
        assertEquals("Hi Ana", text(second, R.id.labelMessageBody));
        assertEquals(View.VISIBLE, second.findViewById(R.id.new_message_indicator).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.new_message_indicator).getVisibility());
        // The expected header text comes from the open_chats plural with quantity 2 and format
        // argument 2, so the check follows whatever wording the resources give.
        assertEquals(host.getResources().getQuantityString(R.plurals.open_chats, 2, 2),
                text(fragment.getView(), R.id.openChatsLabel));

        // Clicking position 1 must start ChatRoomActivity with that row's group id under the key
        // from getGroupIdKey; Robolectric records the intent on the shadow instead of launching
        // it.
        list.performItemClick(second, 1, 1);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(carlChat, next.getStringExtra(ChatRoomActivity.Companion.getGroupIdKey()));

        // Carl writes again and the app hears of it: the list reloads, Carl on top.
        Backend.api(carl.token, "POST", "message/" + carlChat, "{\"content\":\"Still there?\"}");
        push(new NewChatMessageInAppNotification(carlChat, carl.id, null, "Carl", "Carl", "Still there?", "",
                Navigation.INSTANCE.chatRoom(carlChat)));
        Backend.idleUntil(() -> "Still there?".equals(text(list.getAdapter().getView(0, null, list), R.id.labelMessageBody)));

        // The fragment's view made anew (detached and attached again) lists the groups again.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // Detach destroys the fragment's view and attach builds a new one, so the old list
        // reference is stale and the ListView is looked up again.
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        ListView again = fragment.getView().findViewById(R.id.messagesView);
        Backend.idleUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
    }

    /**
     * Messages are listed in the order they were sent. The signed-in user's message is at position
     * 0 as a MyChatMessageViewHolder and the other user's reply at position 1 as an
     * OtherChatMessageViewHolder. The title shows the other member's name, and the empty-state
     * group is hidden.
     */
    @Test
    public void roomOpenedByGroupShowsMessagesOldestFirstAndMarksThemRead() {
        AddedUser me = Backend.signIn("Ana");
        AddedUser bea = Backend.addUser("Bea");
        String groupId = chat(me, bea, "Hola Bea");
        Backend.api(bea.token, "POST", "message/" + groupId, "{\"content\":\"Hola Ana\"}");
        ChatRoomActivity room = room(groupId);
        // rows waits for exactly two items and lays the list out, so getChildAt(0) and
        // getChildAt(1) are the two message rows.
        RecyclerView list = rows(room, 2);
        assertEquals("Bea", text(room.getWindow().getDecorView(), R.id.chatRoomName));
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof MyChatMessageViewHolder);
        assertEquals("Hola Bea", text(list.getChildAt(0), R.id.labelMessageBody));
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof OtherChatMessageViewHolder);
        assertEquals("Hola Ana", text(list.getChildAt(1), R.id.labelMessageBody));
        assertEquals(View.GONE, room.findViewById(R.id.groupNoMessages).getVisibility());
        // Rebinding a row, as scrolling does, keeps one edit mode observer per row.
        int observers = observers(vm(room).getEditMode());
        // The same holder is rebound three times at position 0. If each bind added an observer, a
        // count of n before would become n + 3 after.
        for (int i = 0; i < 3; i++) list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 0);
        assertEquals(observers, observers(vm(room).getEditMode()));
        AtomicInteger unread = new AtomicInteger(-1);
        // Opening the room must leave no unread groups. The holder starts at -1, so a Single that
        // never emits fails the zero check instead of passing it.
        Backend.await(KoinJavaUtils.getBean(ChatsManager.class).getUnreadGroupCount().doOnSuccess(unread::set).ignoreElement());
        assertEquals(0, unread.get());
    }

    /**
     * Given only a user id, the room must create the group itself. The user is stored in
     * ChatsManager first, because the title is checked right after setup, before any group id
     * exists.
     */
    @Test
    public void roomOpenedByUserCreatesTheGroupAndShowsItEmpty() {
        AddedUser me = Backend.signIn("Ana");
        AddedUser carl = Backend.addUser("Carl");
        ChatsManager chats = KoinJavaUtils.getBean(ChatsManager.class); // as the people search does before a chat
        Backend.await(KoinJavaUtils.getBean(UsersManager.class).retrieveUser(carl.id).doOnSuccess(chats::saveUser).ignoreElement());
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, new Intent()
                .putExtra(ChatRoomActivity.Companion.getUserIdKey(), carl.id)).setup().get();
        assertEquals("Carl", text(room.getWindow().getDecorView(), R.id.chatRoomName));
        // The chat id is filled in once the group is created; with no messages the empty-state
        // group then turns visible.
        Backend.idleUntil(() -> vm(room).getChatId() != null && room.findViewById(R.id.groupNoMessages).getVisibility() == View.VISIBLE);
        JsonNode mine = Backend.api(me.token, "GET", "message_group/mine", null);
        assertEquals(1, mine.size());
        assertEquals(vm(room).getChatId(), mine.get(0).path("_id").asText());
    }

    /**
     * A whitespace-only input is sent first. The list then grows only from one row to two, so the
     * blank send adds nothing. The real text lands as the last row, the input is cleared, and the
     * server holds both messages in order.
     */
    @Test
    public void sendPostsTheTextShowsItAtTheBottomAndClearsTheInput() {
        AddedUser me = Backend.signIn("Ana");
        AddedUser bea = Backend.addUser("Bea");
        String groupId = chat(bea, me, "Hola Ana");
        ChatRoomActivity room = room(groupId);
        rows(room, 1);
        EditText input = room.findViewById(R.id.inputMessage);
        input.setText("   ");
        room.findViewById(R.id.buttonSend).performClick();
        input.setText("Buenos días");
        room.findViewById(R.id.buttonSend).performClick();
        RecyclerView list = rows(room, 2);
        assertEquals("Buenos días", text(list.getChildAt(1), R.id.labelMessageBody));
        assertEquals("", input.getText().toString());
        // Page 0 is read with the other user's token, so this checks the server's copy and not the
        // local list.
        JsonNode messages = Backend.api(bea.token, "GET", "message/" + groupId + "/0", null);
        assertEquals(2, messages.size());
        assertEquals("Buenos días", messages.get(1).path("content").asText());
    }

    @Test
    public void optionsTranslateAndCorrectAnotherUsersMessage() {
        AddedUser me = Backend.signIn("Ana"); // speaks Spanish, learns English
        AddedUser bea = Backend.server().addUser("Bea", "bea" + System.nanoTime() + "@example.com", "secret1",
                51.5, -0.12, Arrays.asList("en:4"), Arrays.asList("es:2"));
        String groupId = chat(bea, me, "I has no time today, sorry");
        ChatRoomActivity room = room(groupId);
        // The options tutorial shows once the room has loaded. Dismissing it must hide it and
        // record completion in AppPreferences.
        Backend.idleUntil(() -> vm(room).getTutorialVisible().getValue());
        room.findViewById(R.id.buttonDismiss).performClick();
        assertTrue(!room.findViewById(R.id.buttonDismiss).isShown());
        assertTrue(KoinJavaUtils.getBean(AppPreferences.class).getCompletedChatOptionsTutorial());
        // Translate toggles. The first tap opens the alternate-version container with the
        // translated text, and the second tap closes it again.
        option(room, R.id.buttonTranslate);
        Backend.idleUntil(() -> rows(room, 1).getChildAt(0).findViewById(R.id.altVersionContainer).isShown());
        assertEquals("No tiene ningún tiempo hoy, triste", text(rows(room, 1).getChildAt(0), R.id.altMessageView));
        option(room, R.id.buttonTranslate);
        Backend.idleUntil(() -> !rows(room, 1).getChildAt(0).findViewById(R.id.altVersionContainer).isShown());

        // Correct copies the message's original text into the input for editing.
        option(room, R.id.buttonCorrect);
        EditText input = room.findViewById(R.id.inputMessage);
        assertEquals("I has no time today, sorry", input.getText().toString());
        input.setText("I have no time today, sorry");
        // The row's preview updates only after the main looper runs. Replacing has with have then
        // colors has with idmRed in the body and have with idmBlue in the alternate view, one word
        // each.
        ShadowLooper.idleMainLooper();
        View corrected = rows(room, 1).getChildAt(0);
        assertEquals(Arrays.asList("has"), colored(corrected, R.id.labelMessageBody, R.color.idmRed));
        assertEquals(Arrays.asList("have"), colored(corrected, R.id.altMessageView, R.color.idmBlue));

        // A second tap on Correct submits the edit. The return of edit mode to Send marks the end,
        // and the server's correction.content then holds the edited sentence. The row keeps the
        // original body and shows the correction below it.
        room.findViewById(R.id.buttonCorrect).performClick();
        Backend.idleUntil(() -> vm(room).getEditMode().getValue() == ChatRoomViewModel.EditMode.Send.INSTANCE);
        assertEquals("I have no time today, sorry", Backend.api(bea.token, "GET", "message/" + groupId + "/0", null).get(0).path("correction").path("content").asText());
        View shown = rows(room, 1).getChildAt(0);
        assertEquals("I has no time today, sorry", text(shown, R.id.labelMessageBody));
        assertEquals("I have no time today, sorry", text(shown, R.id.altMessageView));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.altVersionContainer).getVisibility());

        // Back leaves the correct mode with the input cleared before it closes the room.
        option(room, R.id.buttonCorrect);
        room.onBackPressed();
        assertEquals(ChatRoomViewModel.EditMode.Send.INSTANCE, vm(room).getEditMode().getValue());
        assertEquals("", input.getText().toString());
        assertTrue(!room.isFinishing());

        // And back: Bea reads Ana's Spanish reply in English, her own message untranslated.
        input.setText("Yo tengo un gato");
        room.findViewById(R.id.buttonSend).performClick();
        // Waiting for two rows ensures the reply was posted before the server copy is read.
        rows(room, 2);
        JsonNode read = Backend.api(bea.token, "GET", "message/" + groupId + "/0", null);
        assertTrue(read.get(0).path("translated_message").isNull());
        assertEquals("I have a cat", read.get(1).path("translated_message").asText());
    }

    /**
     * Three conversations are set up, one per menu action: two two-member chats started by other
     * users, and a group started by a fourth user. After blocking, deleting and leaving, the
     * signed-in user has no groups left and the blocked list holds the second user. The group's
     * creator still sees the group.
     */
    @Test
    public void chatMenuBlocksDeletesOrLeavesAfterAsking() {
        AddedUser me = Backend.signIn("Ana");
        AddedUser bea = Backend.addUser("Bea");
        AddedUser carl = Backend.addUser("Carl");
        AddedUser dan = Backend.addUser("Dan");
        String beaChat = chat(bea, me, "Hola");
        String carlChat = chat(carl, me, "Hi");
        // dan creates this group with the signed-in user and bea in the users array, so the
        // signed-in user is a member but not its creator.
        String group = Backend.api(dan.token, "POST", "message_group", "{\"users\":[\"" + me.id + "\",\"" + bea.id + "\"]}").path("_id").asText();

        menu(beaChat, R.string.block_user);
        assertEquals(bea.id, Backend.api(me.token, "GET", "user/blocked-users", null).get(0).path("user").path("_id").asText());
        menu(carlChat, R.string.delete_conversation);
        menu(group, R.string.leave_chat);
        assertEquals(0, Backend.api(me.token, "GET", "message_group/mine", null).size());
        assertEquals(1, Backend.api(dan.token, "GET", "message_group/mine", null).size());
    }

    /**
     * Three chats are stored locally, and then the invite screen opens for the chat with bea. It
     * offers only users not already in that group, so it lists carl and dan but not bea.
     */
    @Test
    public void inviteAddsTheSelectedStoredUsers() {
        AddedUser me = Backend.signIn("Ana");
        AddedUser bea = Backend.addUser("Bea");
        AddedUser dan = Backend.addUser("Dan");
        AddedUser carl = Backend.addUser("Carl");
        String beaChat = chat(bea, me, "Hola");
        chat(dan, me, "Hey");
        chat(carl, me, "Hi");
        // retrieveChatGroups(true) fills local storage before the screen opens, because the row
        // count is asserted right after setup with no wait.
        Backend.await(KoinJavaUtils.getBean(ChatsManager.class).retrieveChatGroups(true).ignoreElements());

        InvitePeopleActivity invite = Robolectric.buildActivity(InvitePeopleActivity.class, new Intent()
                .putExtra(InvitePeopleActivity.Companion.getGroupIdExtra(), beaChat)).setup().get();
        ListView list = invite.findViewById(R.id.listViewInvitePeople);
        assertEquals(2, list.getAdapter().getCount());
        View carlRow = list.getAdapter().getView(0, null, list);
        assertEquals("Carl", text(carlRow, R.id.invite_user_name));
        assertEquals("Dan", text(list.getAdapter().getView(1, null, list), R.id.invite_user_name));
        // Tapping a row toggles its selection mark; the check only needs the visibility to differ
        // from before the tap.
        int before = carlRow.findViewById(R.id.person_selected).getVisibility();
        carlRow.performClick();
        assertTrue(before != carlRow.findViewById(R.id.person_selected).getVisibility());
        // A row recycled for another user shows that user's own state.
        assertEquals(View.GONE, list.getAdapter().getView(1, carlRow, list).findViewById(R.id.person_selected).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, carlRow, list).findViewById(R.id.person_selected).getVisibility());
        // Done submits the selection and finishes. The group then has three users, with the
        // invited one last at index 2.
        clickText(invite.getWindow().getDecorView(), invite.getString(R.string.done));
        Backend.idleUntil(invite::isFinishing);
        JsonNode users = Backend.api(bea.token, "GET", "message_group/mine", null).get(0).path("users");
        assertEquals(3, users.size());
        assertEquals(carl.id, users.get(2).path("_id").asText());

        // A second invite screen lists only one user, since carl is now a member. Cancel finishes
        // the screen at once, with no wait.
        InvitePeopleActivity cancelled = Robolectric.buildActivity(InvitePeopleActivity.class, new Intent()
                .putExtra(InvitePeopleActivity.Companion.getGroupIdExtra(), beaChat)).setup().get();
        assertEquals(1, ((ListView) cancelled.findViewById(R.id.listViewInvitePeople)).getAdapter().getCount());
        clickText(cancelled.getWindow().getDecorView(), cancelled.getString(R.string.cancel));
        assertTrue(cancelled.isFinishing());
    }

    /**
     * An empty room shows a hint with one clickable span that covers exactly the
     * click_here_for_example_conversations_clickable text. Clicking that span opens a carousel of
     * three conversation starters.
     */
    @Test
    public void emptyChatOpensTheCarouselBelowTheHintThenBackStepByStep() {
        AddedUser me = Backend.signIn("Ana");
        AddedUser bea = Backend.addUser("Bea");
        ChatRoomActivity room = room(chat(me, bea));
        TextView clickHere = room.findViewById(R.id.tvClickHere);
        Backend.idleUntil(clickHere::isShown);
        Spanned spanned = (Spanned) clickHere.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(room.getString(R.string.click_here_for_example_conversations_clickable),
                spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        links[0].onClick(clickHere);
        assertEquals(View.VISIBLE, room.findViewById(R.id.groupConvoStarters).getVisibility());
        assertEquals(3, ((ViewPager) room.findViewById(R.id.carouselConvoStarters)).getAdapter().getCount());
        View root = room.findViewById(R.id.rootLayout);
        // The root is measured and laid out again at its current size, so the views shown by the
        // click get real heights and positions for the check that follows.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        View dots = room.findViewById(R.id.carouselConvoStartersIndicator);
        // Both views must have a height, and the carousel's dots must end at or above the top of
        // the hint.
        assertTrue(dots.getHeight() > 0 && clickHere.getHeight() > 0 && dots.getBottom() <= clickHere.getTop());

        // The first back press only closes the carousel and leaves the room open; the second one
        // finishes it.
        room.onBackPressed();
        assertEquals(View.GONE, room.findViewById(R.id.groupConvoStarters).getVisibility());
        assertTrue(!room.isFinishing());
        room.onBackPressed();
        assertTrue(room.isFinishing());
    }

    private static ChatRoomActivity room(String groupId) {
        // setup() runs the activity through create, start and resume, so its views exist when the
        // call returns.
        return Robolectric.buildActivity(ChatRoomActivity.class,
                new Intent().putExtra(ChatRoomActivity.Companion.getGroupIdKey(), groupId)).setup().get();
    }

    /** Taps the room's first row, sees the options popup and taps its [button]. */
    private static void option(ChatRoomActivity room, int button) {
        // The first row is tapped, and the popup it opens is found as the application shadow's
        // latest popup window.
        rows(room, 1).getChildAt(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
    }

    /** The room's message list once it holds [count] rows, laid out. */
    private static RecyclerView rows(ChatRoomActivity room, int count) {
        RecyclerView list = room.findViewById(R.id.messagesList);
        // An exact count is awaited, so the wait ends only when the adapter holds that many items.
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // A fixed 1080 by 1800 measure and layout makes the RecyclerView create its child views,
        // which getChildAt and findViewHolderForAdapterPosition read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list;
    }

    /** The words of the text view at [id] colored [color]. */
    private static List<String> colored(View row, int id, int color) {
        // The cast needs styled text in the view. Spans are matched on the resolved color value
        // from the row's context and returned in getSpans order, each one trimmed of surrounding
        // spaces.
        Spanned text = (Spanned) ((TextView) row.findViewById(id)).getText();
        List<String> words = new ArrayList<>();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == row.getContext().getColor(color)) {
                words.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim());
            }
        }
        return words;
    }

    /** Opens the room's menu, picks [item], says yes and waits for the room to close. */
    private static void menu(String groupId, int item) {
        ChatRoomActivity room = room(groupId);
        // The options are opened only after the view model holds the group.
        Backend.idleUntil(() -> vm(room).getGroup().getValue() != null);
        clickText(room.getWindow().getDecorView(), room.getString(R.string.options));
        // The list of choices is a support-library AlertDialog, read with ShadowDialog; the
        // confirmation that follows is a platform AlertDialog, read with ShadowAlertDialog.
        android.support.v7.app.AlertDialog items = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = items.getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Items are compared by their string and clicked with their index as both position and
            // id; each item whose label matches is clicked.
            if (room.getString(item).equals(options.getAdapter().getItem(i).toString())) {
                options.performItemClick(options.getChildAt(i), i, i);
            }
        }
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation must be showing while the room is still open, so the action waits on
        // the positive answer.
        assertTrue(confirm.isShowing() && !room.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(room::isFinishing);
    }

    private static ChatRoomViewModel vm(ChatRoomActivity room) {
        try {
            // The getViewModel accessor is found among ChatRoomActivity's own methods and made
            // accessible; any reflection failure is rethrown as an AssertionError that fails the
            // test.
            Method viewModel = ChatRoomActivity.class.getDeclaredMethod("getViewModel");
            viewModel.setAccessible(true);
            return (ChatRoomViewModel) viewModel.invoke(room);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int observers(LiveData<?> data) {
        try {
            // The count comes from LiveData's private mObservers map, so it depends on that field
            // name and type in the lifecycle library in use.
            Field observers = LiveData.class.getDeclaredField("mObservers");
            observers.setAccessible(true);
            return ((SafeIterableMap<?, ?>) observers.get(data)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void clickText(View view, String text) {
        // Walks the view tree depth-first and clicks each TextView whose text matches exactly, not
        // only the first one it finds.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @SuppressWarnings("unchecked")
    private static void push(InAppNotification notification) {
        try {
            // The notification goes into PushNotificationManager's private inAppSubject, so its
            // subscribers receive it as pushed. The cast of the field value is unchecked, which is
            // why the warning is suppressed.
            Field subject = PushNotificationManager.class.getDeclaredField("inAppSubject");
            subject.setAccessible(true);
            ((PublishSubject<InAppNotification>) subject.get(KoinJavaUtils.getBean(PushNotificationManager.class))).onNext(notification);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
