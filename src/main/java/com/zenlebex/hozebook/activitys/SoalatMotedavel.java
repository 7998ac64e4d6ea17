/*
 * Sets up the toolbar and places a single SoalFragment in soal_container; both the back key and
 * the toolbar's up arrow go through onBackPressed.
 */
package com.zenlebex.hozebook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenlebex.hozebook.MainMenu;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.fragments.SoalFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Frequently asked questions and their answers (SoalFragment). Back returns to MainMenu.
 */
public class SoalatMotedavel extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soalat_motedavel);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // After a rotation the fragment manager restores the existing SoalFragment, so adding one
        // only on a fresh start avoids a second copy stacked in the container.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.soal_container, new SoalFragment()).commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A new MainMenu is started and this screen finished, instead of returning to whatever was
        // below it.
        startActivity(new Intent(this, MainMenu.class));
        finish();
    }
}
