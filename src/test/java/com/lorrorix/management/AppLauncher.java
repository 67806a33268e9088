/*
 * Launches the app as the home screen would and captures the screen it settles on.
 * SplashScreenActivity is built with a MAIN/LAUNCHER intent, and the main looper is idled until
 * the splash starts another activity. That activity is built from the same intent and made
 * visible, and its window is drawn into a PNG.
 */
package com.lorrorix.management;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorrorix.management.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here (README): the host's part only. Starts the AMS stand-in, launches
 * SplashScreenActivity as the launcher would, lets it route, prints the screen that is up and writes
 * its screenshot to target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda hand out the started intent; await fails after 15
        // seconds if the splash never routes.
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // The class is read from the intent, so the run follows whichever screen the splash chose.
        Class<? extends Activity> nextClass = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity up = Robolectric.buildActivity(nextClass, next[0]).setup().visible().get();
        // An always-true condition idles the main looper once, so work posted during setup runs
        // before drawing.
        await(() -> true);

        View root = up.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen up: " + up.getClass().getSimpleName());
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
