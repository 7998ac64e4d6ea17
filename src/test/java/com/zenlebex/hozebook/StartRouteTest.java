/*
 * Robolectric tests of the launch route. Splash starts NotificationService and the permission
 * screen, which moves on only after each of its four buttons has had its request granted. The
 * route then runs through FinishActivity and LoginRegisterActivity, which sends a user already
 * marked signed in straight to MainMenu. The second test grants the four permissions before the
 * permission screen is created, so it forwards to FinishActivity at once and finishes itself.
 */
package com.zenlebex.hozebook;

import android.Manifest;
import android.app.Activity;

import com.zenlebex.AppTestCase;
import com.zenlebex.hozebook.activitys.FinishActivity;
import com.zenlebex.hozebook.activitys.LoginRegisterActivity;
import com.zenlebex.hozebook.activitys.PermitionActivity;
import com.zenlebex.hozebook.activitys.Splash;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartRouteTest extends AppTestCase {

    @Test
    public void splashGoesThroughThePermissionsToMainMenuForASignedInUser() {
        // These preferences are written before Splash opens, because the route reads them on the
        // way. Without login=true the sign-in screen would not be expected to forward to MainMenu.
        prefs().edit().putBoolean("login", true).putString("username", "ali").apply();

        Splash splash = open(Splash.class);
        assertEquals(NotificationService.class.getName(),
                Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
        Activity permissions = follow(nextStarted(splash));
        assertTrue(permissions instanceof PermitionActivity);

        // Each pass first checks that nothing has been started, then clicks one button and answers
        // its request. So the check on the fourth pass proves that three grants alone are not
        // enough.
        int[] buttons = {R.id.permitionbtn, R.id.permitionbtn2, R.id.permitionbtn3, R.id.permitionbtn4};
        for (int button : buttons) {
            assertNull("no screen before every permission is granted", nextStarted(permissions));
            permissions.findViewById(button).performClick();
            ShadowActivity.PermissionsRequest request = Shadows.shadowOf(permissions).getLastRequestedPermission();
            // Granting in the shadow app makes later permission checks succeed. The result
            // callback below is called by hand so the screen hears the answer.
            Shadows.shadowOf(app).grantPermissions(request.requestedPermissions);
            // new int[n] is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
            // permission in the request reports as granted.
            permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        // The storage folders are in place once the last grant is handled.
        assertTrue(new File(storage(), "hb/music").isDirectory());

        Activity finish = follow(nextStarted(permissions));
        assertTrue(finish instanceof FinishActivity);
        Activity login = follow(nextStarted(finish));
        assertTrue(login instanceof LoginRegisterActivity);
        assertEquals(MainMenu.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void grantedPermissionsSkipStraightToTheNextStep() {
        // The same four permissions, granted before the screen is created, leave its opening check
        // with nothing to ask for.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        PermitionActivity permissions = open(PermitionActivity.class);
        assertEquals(FinishActivity.class.getName(), nextStarted(permissions).getComponent().getClassName());
        assertTrue(permissions.isFinishing());
    }
}
