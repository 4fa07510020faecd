package com.braverix.braverix.v2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.Settings;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Runs a test on the app as Robolectric hosts it. A device starts the manifest's content providers
 * (Firebase's and Facebook's init providers) with the app; Robolectric makes them only when first
 * asked, so each test asks for them first. A device also has an ANDROID_ID, which sign-up sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    @Before
    public void startProviders() throws PackageManager.NameNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            ShadowContentResolver.getProvider(Uri.parse("content://" + provider.authority));
        }
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }
}
