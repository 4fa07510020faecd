// The host's part of the start command: Robolectric stands in for the device that would run the app.
package com.braverix.braverix.v2.stub.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.braverix.braverix.v2.HostTest;
import com.braverix.braverix.v2.stub.server.BackendStandIn;
import com.braverix.braverix.v2.viewController.SplashActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher would: the backend stand-in, then SplashActivity on the real
 * IdmApplication; after two seconds the screen it hands over to. Writes a PNG of each screen to
 * target/screens/. Run with `mvn -B test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends HostTest {

    @Test
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.start(8089);
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
            shot(splash, "splash");
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().visible().get();
            System.out.println("On screen after two seconds: " + screen.getClass().getSimpleName());
            shot(screen, screen.getClass().getSimpleName().replace("Activity", "").toLowerCase());
        } finally {
            backend.stop();
        }
    }

    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
