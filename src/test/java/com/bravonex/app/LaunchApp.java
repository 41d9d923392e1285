/*
 * Boots the app the way the launcher would. It starts LocalServer, builds the activity named by
 * the package's launch intent, and hands it to SplashToMainPageTest.awaitNextActivity, which runs
 * it until it starts its next screen. It then builds that screen and advances the main looper by
 * three seconds. Each resumed activity that is not finishing is printed as an indented view tree
 * and drawn into a bitmap that is written as a PNG.
 */
package com.bravonex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.bravonex.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collection;

/**
 * Starts the program under Robolectric, its host here: the Application from the manifest, the
 * launcher activity, then the screen it opens, with the app's servers answered by the local stand-in. Prints the resumed activity with its view tree and
 * saves a screenshot to target/screenshot.png. Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Started first, before the application is read or any activity is built. Its return value
        // is only printed.
        System.out.println("App server (stand-in): " + LocalServer.start());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and
        // getComponent below would then throw.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // The cast requires the launcher to be SplashActivity, which SplashToMainPageTest asserts.
        // After about 100 polls with nothing started, null comes back and only the launcher is
        // inspected.
        Intent next = SplashToMainPageTest.awaitNextActivity((SplashActivity) launcher);
        if (next != null) {
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        }
        // idleFor moves the simulated clock three seconds ahead and runs the delayed main-looper
        // tasks that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Both the launcher and the next screen can show up here. Finishing activities are
        // skipped, so a splash that has called finish is not printed or drawn.
        Collection<Activity> resumed = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);
        for (Activity activity : resumed) {
            if (activity.isFinishing()) {
                continue;
            }
            System.out.println("Resumed activity: " + activity.getClass().getName());
            View decor = activity.getWindow().getDecorView();
            print(decor, "");
            // Before layout has run the decor can be 0 wide or high, and Bitmap.createBitmap
            // rejects a zero size. The 1080 x 1920 fallback avoids that.
            int w = decor.getWidth() > 0 ? decor.getWidth() : 1080;
            int h = decor.getHeight() > 0 ? decor.getHeight() : 1920;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // This is a relative path resolved against the working directory. With several resumed
            // activities each one overwrites the same file, so the last one drawn remains.
            File out = new File("target/screenshot.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        }
    }

    /**
     * Depth-first recursion that adds two spaces of indent per level. Views without an id print
     * only their class name, and INVISIBLE or GONE views are tagged hidden.
     */
    private static void print(View view, String indent) {
        String id = view.getId() != View.NO_ID && view.getId() > 0 ? safeName(view) : "";
        System.out.println(indent + view.getClass().getName() + id
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * An id with no resource entry makes getResourceEntryName throw Resources.NotFoundException, a
     * RuntimeException. Such views print without a name instead of failing the run.
     */
    private static String safeName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
