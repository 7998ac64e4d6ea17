package com.zenlebex.hozebook.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Reached once every permission is granted; the start continues at the sign-in screen, which
 * moves on to MainMenu by itself for a signed-in user.
 */
public class FinishActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LoginRegisterActivity.class));
        finish();
    }
}
