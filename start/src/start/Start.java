/*
 * The start command: runs the app under Robolectric (its host here) against the backend stand-in
 * on 127.0.0.1. It launches activitys.Splash and follows the app's own route to the first screen a
 * new user meets, granting each permission the permission screen asks for, prints which screen
 * shows, and writes a PNG of each screen reached under target/screens/.
 */
package start;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenlebex.hozebook.NotificationService;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.activitys.PermitionActivity;
import com.zenlebex.hozebook.activitys.Splash;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;

public class Start {

    /**
     * Runs Route through JUnitCore and prints each failure's stack trace to standard error. It
     * exits 0 only when the run succeeded, so a caller can test the exit code.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Route.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * RobolectricTestRunner supplies the Android classes, and NATIVE graphics mode makes View.draw
     * paint real pixels, which screenshot() saves.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Route {

        @Test
        public void run() throws Exception {
            // The backend starts before the splash screen and is stopped in the finally block,
            // even when the route fails.
            BackendServer server = BackendServer.start();
            try {
                Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
                // Robolectric records the service Splash starts but does not run it, so its intent
                // is taken here and NotificationService is created and given one start command by
                // hand.
                Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
                System.out.println("service started: " + service.getComponent().getClassName());
                Activity screen = splash;
                // Each pass grants at most one permission on an unfinished permission screen, then
                // follows whatever was started. A permission screen with four requests thus takes
                // up to four passes, and the loop ends only when nothing new starts and the screen
                // is not an unfinished permission screen.
                while (true) {
                    if (screen instanceof PermitionActivity && !screen.isFinishing())
                        grantNext((PermitionActivity) screen);
                    Activity next = follow(screen);
                    if (next == screen && !(screen instanceof PermitionActivity && !screen.isFinishing()))
                        break;
                    screen = next;
                }
                System.out.println("first screen for a new user: " + screen.getClass().getName());
            } finally {
                server.stop();
            }
        }

        /**
         * Starts the activity the given one started, as Android would, and records it.
         */
        static Activity follow(Activity from) throws IOException {
            // getNextStartedActivity removes each intent it returns, so every started intent is
            // seen once.
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            // the system's permission dialog is no screen of the app
            while (next != null && next.getComponent() == null)
                next = Shadows.shadowOf(from).getNextStartedActivity();
            if (next == null)
                return from;
            // setup() runs create, start and resume, so the new screen is laid out and may start
            // the next one.
            Activity activity = Robolectric.buildActivity(
                    (Class<? extends Activity>) classOf(next), next).setup().get();
            // idle() runs the work the screen posted before the screen is checked and drawn.
            idle();
            System.out.println("screen: " + activity.getClass().getName());
            // A screen that finishes at once, as one that only forwards does, gets no picture.
            if (!activity.isFinishing())
                screenshot(activity);
            return activity;
        }

        static Class<?> classOf(Intent intent) {
            try {
                return Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                // Wrapping the checked exception lets follow() declare only IOException.
                throw new IllegalStateException(e);
            }
        }

        /**
         * Taps the first permission button that still asks, and answers its request as the user
         * granting it would.
         */
        static void grantNext(PermitionActivity activity) {
            // The two arrays are parallel: button i asks for permissions[i]. A permission already
            // granted skips its button, so each call taps the first button whose permission is
            // still missing.
            int[] buttons = {R.id.permitionbtn, R.id.permitionbtn2, R.id.permitionbtn3, R.id.permitionbtn4};
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
            ShadowActivity shadow = Shadows.shadowOf(activity);
            for (int i = 0; i < buttons.length; i++) {
                if (activity.checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED)
                    continue;
                activity.findViewById(buttons[i]).performClick();
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                // Granting in the shadow application makes checkSelfPermission report the
                // permission as granted, which moves the next call on to the next button.
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                System.out.println("granted: " + String.join(", ", request.requestedPermissions));
                // A new int array is all zeros, the value of PackageManager.PERMISSION_GRANTED, so
                // the result reports every requested permission as granted.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
                return;
            }
        }

        static void idle() {
            // Twenty steps of 10 ms advance the main looper by 200 ms, running delayed posts that
            // fall due within that time.
            for (int i = 0; i < 20; i++)
                Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }

        static void screenshot(Activity activity) throws IOException {
            View root = activity.getWindow().getDecorView();
            // A zero width means the window was never laid out, and Bitmap.createBitmap rejects a
            // zero size.
            if (root.getWidth() == 0)
                return;
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and each file is named after its
            // class, so a screen reached twice overwrites its picture.
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + file.getPath());
        }
    }
}
