/*
 * Stands between onboarding and the next screen until fine location is available. When the screen
 * is created it moves on at once if location services are on and the permission is already
 * granted. Otherwise it waits for the allow button, asks for ACCESS_FINE_LOCATION and moves on
 * only if the first result is a grant. openNextScreen either just finishes, when the launching
 * intent asked for that, or picks the next activity from the session's current user. Permission
 * results and screen views are sent to AnalyticsManager.
 */
package com.braverix.braverix.v2.viewController.onboarding;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.braverix.braverix.v2.R;
import com.braverix.braverix.v2.base.BaseActivity;
import com.braverix.braverix.v2.di.KoinJavaUtils;
import com.braverix.braverix.v2.logic.manager.AnalyticsEvents;
import com.braverix.braverix.v2.logic.manager.AnalyticsManager;
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens;
import com.braverix.braverix.v2.logic.manager.SessionManager;
import com.braverix.braverix.v2.util.DialogHelper;
import com.braverix.braverix.v2.util.LocationHelper;
import com.braverix.braverix.v2.viewController.main.TabsActivity;

import timber.log.Timber;

public class AllowAccessActivity extends BaseActivity {

    /**
     * Both managers are fetched from Koin while the object is built, before onCreate runs.
     */
    private SessionManager sessionManager = KoinJavaUtils.getBean(SessionManager.class);
    private AnalyticsManager analyticsManager = KoinJavaUtils.getBean(AnalyticsManager.class);

    // For request access permissions
    public final static int REQUEST_LOCATION_PERMISSION = 200;

    /**
     * Takes a View so it matches the handler signature Android uses for XML onClick. The answer
     * comes back in onRequestPermissionsResult under REQUEST_LOCATION_PERMISSION.
     */
    public void buttonAllowAccess(View view) {
        Timber.d("REQUEST AUTHORIZATION");
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_LOCATION_PERMISSION);
    }


    public void openNextScreen() {
        // With this extra set to true, the activity closes and returns to whatever opened it, with
        // no new screen.
        if(getIntent().getBooleanExtra("finish_after_enabled", false)) {
            finish();

        } else {
            Intent intent;
            // A user who has finished signup goes to the tabs, and anyone else, including a
            // missing user, goes to EntranceActivity.
            if (sessionManager.getCurrentUser() != null && sessionManager.getCurrentUser().getCompleteSignup() != null) {
                intent = new Intent(AllowAccessActivity.this, TabsActivity.class);
                // CLEAR_TASK clears the back stack, so pressing back in the tabs cannot lead back
                // into onboarding.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent = new Intent(AllowAccessActivity.this, EntranceActivity.class);
            }

            startActivity(intent);
            // Finishing keeps this screen out of the back stack after navigation.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allow_access);

        LocationHelper locationHelper = new LocationHelper(this);
        // Both checks must pass. With the permission granted but location services off, the screen
        // stays open, and the button asks for the permission again.
        if(locationHelper.isLocationEnabled() && locationHelper.hasLocationPermission()) {
            openNextScreen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Make sure it's our original LOCATION request
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0) {
            boolean accessGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (accessGranted) {
                analyticsManager.trackEvent(AnalyticsEvents.INSTANCE.locationGrantedEvent());
                openNextScreen();
            } else {
                // shouldShowRequestPermissionRationale exists only from API 23, so on older
                // devices a refusal is neither logged nor explained.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    analyticsManager.trackEvent(AnalyticsEvents.INSTANCE.locationRefusedEvent());
                    // This returns true after a denial without "don't ask again". The dialog then
                    // explains why GPS is needed, and the user can tap the button again.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(this, getString(R.string.error),
                                getString(R.string.alert_need_gps),
                                getString(R.string.ok));
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent from onStart, so a screen view is logged each time the activity becomes visible,
        // including on return from another app.
        analyticsManager.trackActivityScreenView(this, AnalyticsScreens.INSTANCE.getLocationAccessScreen());
    }
}
