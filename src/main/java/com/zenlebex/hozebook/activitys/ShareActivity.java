/*
 * Does nothing but launch the share chooser in onCreate and leave once it returns.
 */
package com.zenlebex.hozebook.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenlebex.hozebook.MainMenu;
import com.zenlebex.hozebook.R;

/**
 * Sends the app's name and a line about it through the system share sheet, then returns to
 * MainMenu.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "\n" + getString(R.string.share_text));
        // No layout is set, so the chooser is the only thing visible.
        startActivityForResult(Intent.createChooser(send, getString(R.string.share_title)), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every outcome, sent or cancelled, since neither the request code nor the result
        // code is checked.
        startActivity(new Intent(this, MainMenu.class));
        finish();
    }
}
