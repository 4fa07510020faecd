package com.braverix.braverix.v2.you;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.braverix.braverix.v2.Backend;
import com.braverix.braverix.v2.HostTest;
import com.braverix.braverix.v2.R;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.SessionManager;
import com.braverix.braverix.v2.model.api.User;
import com.braverix.braverix.v2.stub.server.BackendStandIn.AddedUser;
import com.braverix.braverix.v2.viewController.myprofile.editprofile.EditProfileActivity;
import com.braverix.braverix.v2.viewController.myprofile.you.MyProfileActivity;
import com.braverix.braverix.v2.viewController.myprofile.you.YouFragment;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** My profile, the profile editor and its photo slots (J35-J38). */
public class ProfileEditTest extends HostTest {

    @Test
    public void myProfileShowsCommentsAndInterestsAndClosesAfterAnEdit() throws Exception {
        AddedUser me = Backend.signIn("Elena");
        AddedUser fan = Backend.addUser("Dario");
        // Another user posts one comment, so the comment list has exactly one row to wait for.
        Backend.call(fan.token, "POST", "v1/comment", "{\"to\":\"" + me.id + "\",\"message\":\"Great teacher\"}");
        SessionManager session = KoinJavaUtils.getBean(SessionManager.class);
        ObjectMapper mapper = KoinJavaUtils.getBean(ObjectMapper.class);
        // Interests are added by turning the session user into a JSON tree, appending a
        // facebook_interests array and mapping the tree back to a User with the same ObjectMapper.
        ObjectNode json = mapper.valueToTree(session.getCurrentUser());
        ArrayNode likes = json.putArray("facebook_interests");
        // Seventeen entries with ids "0" to "16" and names "Like 0" to "Like 16".
        for (int i = 0; i < 17; i++) likes.addObject().put("id", "" + i).put("name", "Like " + i);
        session.setCurrentUser(mapper.treeToValue(json, User.class));

        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        ViewGroup comments = profile.findViewById(R.id.commentList);
        Backend.idleUntil(() -> comments.getChildCount() == 1);
        // With 17 interests, the overflow label must equal the plural string for a count of 2.
        assertEquals(profile.getResources().getQuantityString(R.plurals.my_profile_interests, 2, 2),
                ((TextView) profile.findViewById(R.id.moreInterests)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.missingProfileIndicator).getVisibility());

        // buttonEdit is called directly with a throwaway view; it must start EditProfileActivity
        // for a result.
        profile.buttonEdit(new View(profile));
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        // Feeding the editor's result code back makes the profile screen finish and return that
        // same code to its caller.
        shadowOf(profile).receiveResult(edit, YouFragment.RESULT_EDIT_PROFILE, null);
        assertTrue(profile.isFinishing());
        assertEquals(YouFragment.RESULT_EDIT_PROFILE, shadowOf(profile).getResultCode());
    }

    @Test
    public void editProfileNeedsAPhotoThenUploadsDeletesAndSaves() throws Exception {
        AddedUser me = Backend.signIn("Nora");
        SessionManager session = KoinJavaUtils.getBean(SessionManager.class);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Done with no photo must fail validation, listing "1) " followed by the add-photo string.
        edit.findViewById(R.id.buttonDone).performClick();
        assertEquals(edit.getString(R.string.edit_profile_validation_error, "1) " + edit.getString(R.string.profile_add_photo)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Slot 1 from the gallery, slot 2 from the camera.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One 40x40 bitmap serves twice: as PNG bytes behind the gallery URI and as the camera's
        // "data" extra.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registers the PNG under the content URI, so opening that URI through the content
        // resolver yields these bytes.
        shadowOf(edit.getApplicationContext().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // In the photo dialog, item 1 is the gallery and item 0 the camera, as the asserted intent
        // actions show.
        Intent gallery = choose(edit, R.id.photoAdd1, 1);
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        // The picked URI is returned as the result data; the upload is asynchronous, so the test
        // waits until photo1 is shown.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Backend.idleUntil(() -> edit.findViewById(R.id.photo1).getVisibility() == View.VISIBLE);
        Intent camera = choose(edit, R.id.photoAdd2, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        Backend.idleUntil(() -> edit.findViewById(R.id.photo2).getVisibility() == View.VISIBLE);
        // The server stores a relative path starting with uploads/, while the session user holds
        // that path with image_base_url in front.
        JsonNode stored = Backend.call(me.token, "GET", "user/" + me.id, null).at("/data/records");
        assertTrue(stored.path("photo1").asText().startsWith("uploads/"));
        assertEquals(edit.getString(R.string.image_base_url) + stored.path("photo2").asText(), session.getCurrentUser().getPhoto2());

        // Deleting asks for confirmation; afterwards the slot is hidden and the server field is
        // JSON null.
        edit.findViewById(R.id.photoDelete2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> edit.findViewById(R.id.photo2).getVisibility() == View.GONE);
        assertTrue(Backend.call(me.token, "GET", "user/" + me.id, null).at("/data/records/photo2").isNull());

        // Birthday: cleared, then picked.
        edit.buttonClearBirthdate(new View(edit));
        // Clearing the birthdate leaves the field with empty text.
        assertEquals("", ((TextView) edit.findViewById(R.id.fieldBirthday)).getText().toString());
        edit.findViewById(R.id.fieldBirthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May and the stored date begins
        // 2000-05-17.
        picker.updateDate(2000, 4, 17);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ((EditText) edit.findViewById(R.id.fieldName)).setText("Nora Ruiz");
        ((EditText) edit.findViewById(R.id.fieldDisplayName)).setText("Nori");
        ((EditText) edit.findViewById(R.id.fieldAbout)).setText("I like maps");
        edit.findViewById(R.id.buttonDone).performClick();
        Backend.idleUntil(edit::isFinishing);
        assertEquals(YouFragment.RESULT_EDIT_PROFILE, shadowOf(edit).getResultCode());
        User user = session.getCurrentUser();
        assertEquals("Nora Ruiz", user.getName());
        assertEquals("Nori", user.getScreenName());
        assertEquals("I like maps", user.getAboutMe());
        // Only the first ten characters, the yyyy-MM-dd part, are compared, so any time part
        // stored after them is ignored.
        assertEquals("2000-05-17", Backend.call(me.token, "GET", "user/" + me.id, null).at("/data/records/date_of_birth").asText().substring(0, 10));
    }

    /** Taps a photo slot, picks the dialog's item, and gives the started activity. */
    private static Intent choose(EditProfileActivity edit, int slot, int item) {
        edit.findViewById(slot).performClick();
        // The photo menu is a support-library AlertDialog, which
        // ShadowAlertDialog.getLatestAlertDialog does not return, so it is fetched through
        // ShadowDialog and cast.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        // Returns the intent the item started, taken from Robolectric's queue of started
        // activities.
        return shadowOf(edit).getNextStartedActivity();
    }
}
