package com.braverix.braverix.v2.you;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;
import com.braverix.braverix.v2.Backend;
import com.braverix.braverix.v2.HostTest;
import com.braverix.braverix.v2.R;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.BlockedUsersManager;
import com.braverix.braverix.v2.model.api.User;
import com.braverix.braverix.v2.stub.server.BackendStandIn.AddedUser;
import com.braverix.braverix.v2.viewController.myprofile.BlockedUsersActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The block list (J40): rows from user/blocked-users; a confirmed tap unblocks that one only. */
public class BlockedUsersTest extends HostTest {

    @Test
    public void unblockingARowKeepsTheOthers() throws Exception {
        AddedUser me = Backend.signIn("Vera");
        AddedUser abel = Backend.addUser("Abel"), bruno = Backend.addUser("Bruno");
        BlockedUsersManager blocked = KoinJavaUtils.getBean(BlockedUsersManager.class);
        // Backend.await blocks on the returned async result, so both blocks are stored before the
        // screen loads; without it the list could start with fewer than two rows.
        Backend.await(blocked.blockUser(abel.id));
        Backend.await(blocked.blockUser(bruno.id));

        BlockedUsersActivity screen = Robolectric.buildActivity(BlockedUsersActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewBlockedUsers);
        Backend.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Server order is not assumed: if the item at position 0 has Abel's id he is row 0,
        // otherwise row 1.
        int row = ((User) list.getAdapter().getItem(0)).getId().equals(abel.id) ? 0 : 1;
        // The row view is built straight from the adapter, so the check covers the name binding
        // without needing the ListView to lay out its children.
        TextView name = list.getAdapter().getView(row, null, list).findViewById(R.id.blocked_user_name);
        assertEquals("Abel", name.getText().toString());
        // The tap only raises a confirm dialog; nothing changes until its positive button is
        // pressed on the next line.
        list.performItemClick(null, row, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(bruno.id, ((User) list.getAdapter().getItem(0)).getId());
        // The server must also report exactly one record, so the unblock reached the backend and
        // removed only Abel.
        assertEquals(1, Backend.call(me.token, "GET", "user/blocked-users", null).at("/data/records").size());
    }

    @Test
    public void aRowTappedBeforeAnEarlierUnblockEndsUnblocksThatUser() throws Exception {
        // Opens a dialog for row 2, then confirms an unblock of row 0 before answering it, so the
        // first dialog is answered only after the list has shifted.
        AddedUser me = Backend.signIn("Vera");
        BlockedUsersManager blocked = KoinJavaUtils.getBean(BlockedUsersManager.class);
        for (String name : new String[] {"Abel", "Bruno", "Ciro"}) Backend.await(blocked.blockUser(Backend.addUser(name).id));
        BlockedUsersActivity screen = Robolectric.buildActivity(BlockedUsersActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewBlockedUsers);
        Backend.idleUntil(() -> list.getAdapter().getCount() == 3);
        String last = ((User) list.getAdapter().getItem(2)).getId();
        list.performItemClick(null, 2, 0);
        // Kept because the next tap's dialog replaces what getLatestAlertDialog returns.
        AlertDialog askLast = ShadowAlertDialog.getLatestAlertDialog();
        list.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After this, three rows have become two and the user first tapped at position 2 now sits
        // at position 1.
        Backend.idleUntil(() -> list.getAdapter().getCount() == 2);
        askLast.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> list.getAdapter().getCount() == 1);
        // The survivor must not be the user tapped at position 2, so the stale dialog acted on
        // that user and not on a position in the shrunken list.
        assertNotEquals(last, ((User) list.getAdapter().getItem(0)).getId());
        assertEquals(1, Backend.call(me.token, "GET", "user/blocked-users", null).at("/data/records").size());
    }
}
