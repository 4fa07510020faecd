/*
 * Robolectric tests of the language editor and of how its first save affects the main tabs. The
 * helpers reach slot parts by nested ids, open the shared selector list for a slot and pick a row
 * by its position in res/raw/languages.json, and switch between the learning and speaking lists.
 * The first test fills a learning slot, empties the speaking list to trigger validation, then
 * saves and checks the session user. The second starts from a user created with no languages and
 * checks that its first save sets a reload flag. TabsActivity consumes that flag on resume by
 * moving its pager to page 1.
 */
package com.braverix.braverix.v2.you;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import com.braverix.braverix.v2.Backend;
import com.braverix.braverix.v2.HostTest;
import com.braverix.braverix.v2.R;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.AuthManager;
import com.braverix.braverix.v2.logic.manager.CurrentUserManager;
import com.braverix.braverix.v2.logic.manager.SessionManager;
import com.braverix.braverix.v2.model.api.User;
import com.braverix.braverix.v2.viewController.main.TabsActivity;
import com.braverix.braverix.v2.viewController.myprofile.languages.EditLanguagesActivity;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The language editor (J39): slots in order, chosen languages disabled, levels, validation, save. */
public class LanguagesTest extends HostTest {
    // Positions in res/raw/languages.json.
    private static final int EN = 0, FR = 2, DE = 3;

    /**
     * Each slot is an included layout, so the part is looked up inside that slot and the same
     * inner id works for every slot.
     */
    private static View slot(EditLanguagesActivity langs, int slot, int part) {
        return langs.findViewById(slot).findViewById(part);
    }

    /**
     * Asserting the selector is visible first makes a slot whose button did nothing fail here,
     * rather than picking from a hidden list; the position is passed as both position and row id.
     */
    private static void choose(EditLanguagesActivity langs, int slot, int language) {
        slot(langs, slot, R.id.buttonShowSelector).performClick();
        assertEquals(View.VISIBLE, langs.findViewById(R.id.languageSelectorContainer).getVisibility());
        ((ListView) langs.findViewById(R.id.languageTableView)).performItemClick(null, language, language);
    }

    /** The drawable resource that the image view at [id] shows. */
    private static int flag(View parent, int id) {
        // Robolectric's drawable shadow records the resource it was created from, so flags are
        // compared as drawable resource ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Idling the main looper runs the UI updates posted by the tab switch before the test reads
     * any views.
     */
    private static void showTab(EditLanguagesActivity langs, int tab) {
        langs.selectTab(langs.findViewById(tab));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void slotsFillInOrderAndSaveNeedsBothLists() {
        // The editor opens on the learning list, where en fills slot 1, so slot 2 is the next free
        // slot and slot 3 stays disabled until slot 2 is filled.
        Backend.signIn("Olga"); // speaks es:4, learns en:2
        EditLanguagesActivity langs = Robolectric.buildActivity(EditLanguagesActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(slot(langs, R.id.language2, R.id.buttonShowSelector).isEnabled());
        assertFalse(slot(langs, R.id.language3, R.id.buttonShowSelector).isEnabled());
        slot(langs, R.id.language2, R.id.buttonShowSelector).performClick();
        ListView table = langs.findViewById(R.id.languageTableView);
        // A language already chosen, en at position 0, is disabled in the selector so it cannot be
        // picked twice.
        assertFalse(table.getAdapter().isEnabled(EN));
        assertEquals(R.drawable.flag_french, flag(table.getAdapter().getView(FR, null, table), R.id.flag));
        choose(langs, R.id.language2, FR);
        assertEquals(R.drawable.flag_french, flag(langs.findViewById(R.id.language2), R.id.flagSelected));
        assertTrue(slot(langs, R.id.language3, R.id.buttonShowSelector).isEnabled());
        SeekBar level = (SeekBar) slot(langs, R.id.language2, R.id.levelSlider);
        // Calls the listener as a user drag would, with fromUser true; the saved list later shows
        // progress 3 as Fluent.
        shadowOf(level).getOnSeekBarChangeListener().onProgressChanged(level, 3, true);

        showTab(langs, R.id.btnSpeaks);
        // Clearing asks for confirmation; once confirmed, the speaking list is empty.
        slot(langs, R.id.language1, R.id.buttonClear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Saving with no spoken language shows the validation dialog with the numbered reason "1)
        // ...", and the screen stays open.
        langs.buttonSave(langs.findViewById(R.id.btnSpeaks));
        assertEquals(langs.getString(R.string.user_lang_validation_error, "1) " + langs.getString(R.string.user_lang_language_you_speak)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(langs.isFinishing());

        // German fills the emptied slot 1; its level is never moved, and it saves as Beginner.
        choose(langs, R.id.language1, DE);
        langs.buttonSave(langs.findViewById(R.id.btnSpeaks));
        // The save is asynchronous and the activity finishes only after it completes, so the
        // session user is read after that.
        Backend.idleUntil(langs::isFinishing);
        User user = KoinJavaUtils.getBean(SessionManager.class).getCurrentUser();
        assertEquals("[UserLanguageBasic(name=en, level=Intermediary), UserLanguageBasic(name=fr, level=Fluent)]",
                user.getLanguagesLearning().toString());
        assertEquals("[UserLanguageBasic(name=de, level=Beginner)]", user.getLanguagesSpoken().toString());
        // Olga already had both lists, so unlike the first-save case below no reload of the tabs
        // is left pending.
        assertFalse(KoinJavaUtils.getBean(CurrentUserManager.class).getReloadPending());
    }

    @Test
    public void firstSaveSendsTabsToPeople() {
        String email = "tom" + System.nanoTime() + "@example.com";
        // Both list arguments are empty, so the save below is this user's first.
        Backend.server().addUser("Tom", email, "secret1", 40.4168, -3.7038, Collections.emptyList(), Collections.emptyList());
        Backend.await(KoinJavaUtils.getBean(AuthManager.class).login(email, "secret1"));
        ActivityController<TabsActivity> tabs = Robolectric.buildActivity(TabsActivity.class).setup();
        ViewPager pager = tabs.get().findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        // The tabs are paused and stopped, as if the editor had been opened on top of them.
        tabs.pause().stop();

        EditLanguagesActivity langs = Robolectric.buildActivity(EditLanguagesActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        choose(langs, R.id.language1, EN);
        showTab(langs, R.id.btnSpeaks);
        choose(langs, R.id.language1, FR);
        langs.buttonSave(langs.findViewById(R.id.btnSpeaks));
        Backend.idleUntil(langs::isFinishing);
        // The first save leaves a reload pending for the tabs to pick up.
        assertTrue(KoinJavaUtils.getBean(CurrentUserManager.class).getReloadPending());

        // Restarting and resuming the tabs consumes the flag, moving the pager from page 0 to page
        // 1 and clearing reloadPending.
        tabs.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(KoinJavaUtils.getBean(CurrentUserManager.class).getReloadPending());
    }
}
