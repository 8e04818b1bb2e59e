/*
 * Starts the app the way a launcher would under Robolectric and saves a picture of its first
 * screen. The test backend is started first, then the launcher activity named in the manifest is
 * created and run to resumed, and the test waits for the screen to settle before drawing the
 * window into a bitmap and writing it as a PNG file.
 */
package com.ellaren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ellaren.testing.Backend;
import com.ellaren.testing.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the program (README: `mvn -q test -Dtest=StartApp`): the backend stand-in, then the
 * manifest's launcher activity under Robolectric; writes the screen to target/start.png
 * (or -Dscreenshot=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before any activity exists, so the first requests the app sends find a server.
        Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity is looked up from the manifest, so the test follows any change to
        // it without edits.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its first layout pass
        // has run.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Gives background loads up to three seconds to fill the screen before it is drawn.
        Flow.settle(3000);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, 360 × 640 dp at xhdpi; drawing real
        // pixels needs the NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The -Dscreenshot system property overrides the default output path.
        String file = System.getProperty("screenshot", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher " + launcher.getSimpleName() + " drawn to " + file);
    }
}
