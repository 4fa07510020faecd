/*
 * Exercises the verification flow from the intro pages and purchase on VerificationActivity,
 * through the photo upload, to the status the backend and the tabs screen show afterwards. With no
 * store present the billing library never reports a purchase. The tests therefore take the handler
 * the screen gave the library, using reflection, and call its callbacks directly. Whether the
 * backend accepts payment is switched per test and reset after each one. The photo comes either
 * from a gallery result pointing at a cached JPEG, or from a camera result written to the capture
 * intent's output file.
 */
package com.braverix.braverix.v2.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.braverix.braverix.v2.Backend;
import com.braverix.braverix.v2.HostTest;
import com.braverix.braverix.v2.R;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.SessionManager;
import com.braverix.braverix.v2.stub.server.BackendStandIn.AddedUser;
import com.braverix.braverix.v2.viewController.main.TabsActivity;
import com.braverix.braverix.v2.viewController.verification.VerificationActivity;
import com.braverix.braverix.v2.viewController.verification.VerificationFailedActivity;
import com.braverix.braverix.v2.viewController.verification.VerificationInProgressActivity;
import com.braverix.braverix.v2.viewController.verification.VerificationPhotoUploadActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The verification purchase and photo, with the Play store absent (so the library answers unpaid). */
public class VerificationTest extends HostTest {

    /**
     * The signed-in user whose token reads the verification status from the backend.
     */
    private AddedUser user;

    @Before
    public void signIn() {
        user = Backend.signIn("Vera");
    }

    /**
     * Resets payment acceptance, so a test that turned it on cannot change the outcome of a later
     * one.
     */
    @After
    public void unpaid() {
        Backend.server().setPaymentsAccepted(false);
    }

    @Test
    public void pagesLeadToAPurchaseThatBuysNothingUnpaid() throws Exception {
        VerificationActivity screen = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        // Runs the pending main-thread work from setup, so the pager and its adapter are in place
        // before they are read.
        ShadowLooper.idleMainLooper();
        ViewPager pager = screen.findViewById(R.id.pager);
        Button verify = screen.findViewById(R.id.buttonVerify);
        // With three pages, two clicks move from page 0 to page 2. On the last page the button
        // reads verify and the third dot shows the active drawable.
        assertEquals(3, pager.getAdapter().getCount());
        verify.performClick();
        verify.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(screen.getString(R.string.verify), verify.getText().toString());
        assertEquals(R.drawable.page_dot_active, shadowOf(((ImageView) screen.findViewById(R.id.iv3)).getDrawable()).getCreatedFromResId());
        // With no store the library refuses the purchase: the user stays, told billing is unavailable.
        verify.performClick();
        ShadowLooper.idleMainLooper();
        // No screen is started and the screen stays open. The toast text comes from the billing
        // library.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("In-app billing service is unavailable"));
        // A purchase that the library reports failed opens the failed screen.
        handler(screen).onBillingError(Constants.BILLING_ERROR_OTHER_ERROR, null);
        assertEquals(VerificationFailedActivity.class.getName(), nextStarted(screen));
    }

    @Test
    public void paidPurchaseUploadsPhotoAndLeavesVerificationPending() throws Exception {
        VerificationActivity screen = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        // A reported purchase must open the upload screen.
        purchased(screen);
        assertEquals(VerificationPhotoUploadActivity.class.getName(), nextStarted(screen));

        // Turned on only now, so the payment step of the upload that follows succeeds.
        Backend.server().setPaymentsAccepted(true);
        VerificationPhotoUploadActivity upload = upload();
        // Each call pops one started intent, so the loop skips other started intents until the
        // in-progress screen appears. The component check covers intents without one.
        Backend.idleUntil(() -> {
            Intent next = shadowOf(upload).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && VerificationInProgressActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(KoinJavaUtils.getBean(SessionManager.class).getCurrentUser().isPendingVerification());
        // After a paid upload the backend reports 2, and the session's user is pending
        // verification.
        assertEquals(2, status());

        // A newly built tabs screen must show the pending label and hide the verify button.
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        Backend.idleUntil(() -> tabs.findViewById(R.id.verificationPendingLabel) != null
                && tabs.findViewById(R.id.verificationPendingLabel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tabs.findViewById(R.id.buttonVerify).getVisibility());
    }

    @Test
    public void refusedPaymentLeavesTheStatusAsItWas() throws Exception {
        // Payments are still refused here, so the upload must end in the generic error dialog.
        VerificationPhotoUploadActivity upload = upload();
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(upload.getString(R.string.error_generic),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The backend status stays 0, and the session user is not marked pending.
        assertEquals(0, status());
        assertFalse(KoinJavaUtils.getBean(SessionManager.class).getCurrentUser().isPendingVerification());

        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        Backend.idleUntil(() -> tabs.findViewById(R.id.buttonVerify) != null
                && tabs.findViewById(R.id.buttonVerify).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tabs.findViewById(R.id.verificationPendingLabel).getVisibility());
    }

    @Test
    public void cameraPhotoIsUploadedAfterTheScreenWasRecreatedMeanwhile() throws Exception {
        Backend.server().setPaymentsAccepted(true);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registers a fake camera activity, so ACTION_IMAGE_CAPTURE resolves under the shadow
        // package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        // FileProvider keeps its roots in a static cache, which here outlives an earlier test's files dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Reflection reaches the private static cache, so clearing it makes the provider rebuild
        // its roots for this test's directories.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Creates the provider from its manifest entry for the app's authority, so the capture URI
        // it hands out maps to a real file.
        Robolectric.buildContentProvider(FileProvider.class).create(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.exampcom.braverix.braverix.v2.fileprovider", PackageManager.GET_META_DATA));
        ActivityController<VerificationPhotoUploadActivity> controller = Robolectric.buildActivity(VerificationPhotoUploadActivity.class).setup();
        controller.get().findViewById(R.id.btnUpload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent shot = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the photo where the camera would, into the external pictures directory, under the
        // last path segment of the EXTRA_OUTPUT URI.
        File file = new File(controller.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The screen is recreated before the result arrives. The new instance must still find the
        // output file it asked the camera to write.
        VerificationPhotoUploadActivity upload = controller.recreate().get();
        // The result carries no data intent, because a camera writes to EXTRA_OUTPUT instead.
        shadowOf(upload).receiveResult(shot, Activity.RESULT_OK, null);
        // The upload counts as done once the backend status reaches 2.
        Backend.idleUntil(() -> status() == 2);
    }

    /** The upload screen after the user picks a photo from the gallery. */
    private static VerificationPhotoUploadActivity upload() throws Exception {
        VerificationPhotoUploadActivity upload = Robolectric.buildActivity(VerificationPhotoUploadActivity.class).setup().get();
        View finger = upload.findViewById(R.id.center);
        // The upload button is clicked only once the center view has become visible.
        Backend.idleUntil(() -> finger.getVisibility() == View.VISIBLE);
        upload.findViewById(R.id.btnUpload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
        // Returns the chooser's result with the cached JPEG's file URI as its data, as a gallery
        // pick would.
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo(upload)));
        return upload;
    }

    /** The user's verification status on the backend. */
    private int status() {
        // Reads the integer is_verified field from the backend's status response.
        return Backend.api(user.token, "GET", "user/check-verification-status", null).path("is_verified").asInt();
    }

    /** The handler that the screen gave the billing library, which the library calls back. */
    private static BillingProcessor.IBillingHandler handler(VerificationActivity screen) throws Exception {
        // Both field names are private names in the screen and in the billing library. A rename in
        // either makes getDeclaredField throw.
        Field bp = VerificationActivity.class.getDeclaredField("billingProcessor");
        bp.setAccessible(true);
        Field handler = BillingProcessor.class.getDeclaredField("eventHandler");
        handler.setAccessible(true);
        return (BillingProcessor.IBillingHandler) handler.get(bp.get(screen));
    }

    /** What the billing library does on a bought product: its handler's onProductPurchased. */
    private static void purchased(VerificationActivity screen) throws Exception {
        // purchaseState 0 in this purchase JSON. The order id and token are fixed test values.
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"verification_badge\",\"purchaseTime\":1,"
                + "\"purchaseState\":0,\"purchaseToken\":\"token\"}";
        // Calls the handler directly, so the library itself never checks the purchase data or its
        // signature.
        handler(screen).onProductPurchased("verification_badge", new TransactionDetails(new PurchaseInfo(data, "sig")));
    }

    private static Uri photo(Activity activity) throws Exception {
        // The same file name is reused on every call, so each call overwrites the last one's JPEG.
        File file = new File(activity.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 ARGB bitmap compressed to JPEG at quality 90, which is enough for the
            // screen to read as a photo.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private static String nextStarted(Activity activity) {
        // Pops the next started intent and returns its target class name, for comparison with a
        // screen's class name.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
