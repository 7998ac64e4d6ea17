package com.zenlebex.hozebook.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenlebex.hozebook.NotificationService;

/**
 * Launcher: starts the notification polling and hands over to the permission step.
 */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, NotificationService.class));
        startActivity(new Intent(this, PermitionActivity.class));
        finish();
    }
}
