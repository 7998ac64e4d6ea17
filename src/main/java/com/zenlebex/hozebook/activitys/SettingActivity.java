/*
 * Edits two reading preferences kept in the "Prefs" shared file: text size under "size" (default
 * 15) and a night-mode flag under "nightmod". onCreate loads both into the controls before
 * attaching listeners, so restoring the saved values does not write them back. The seek bar holds
 * the size minus 10, and a new size is previewed and saved only when a drag ends. Back and the
 * toolbar home arrow both open MainMenu and finish this screen.
 */
package com.zenlebex.hozebook.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.zenlebex.hozebook.MainMenu;
import com.zenlebex.hozebook.R;

public class SettingActivity extends AppCompatActivity {
    private SeekBar seekBar;
    private TextView textView,title1,title2,title3,size;
    SwitchButton nightMode;

    SharedPreferences shared;

    Typeface yekan, nasim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        seekBar = findViewById(R.id.seekBar);
        textView = findViewById(R.id.sample);
        title1 = findViewById(R.id.title1);
        title2 = findViewById(R.id.title2);
        title3 = findViewById(R.id.title3);
        size = findViewById(R.id.size_txt);
        nightMode=(SwitchButton) findViewById(R.id.sb_default);

        setSupportActionBar(toolbar);
        yekan = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        nasim = Typeface.createFromAsset(getAssets(), "Nassim.ttf");


        textView.setTypeface(nasim);
        size.setTypeface(yekan);
        title1.setTypeface(yekan);
        title2.setTypeface(yekan);
        title3.setTypeface(yekan);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        // The same "Prefs" file that RegisterActivity writes its login flag to.
        shared = getSharedPreferences("Prefs", MODE_PRIVATE);

        size.setText("" + shared.getInt("size",15));
        // TextView.setTextSize(float) uses sp units, so the sample shows the stored size as the
        // reader will see it.
        textView.setTextSize(shared.getInt("size",15));
        size.setText("" + shared.getInt("size",15));
        // The bar stores size minus 10, so progress 0 means size 10. A stored 15 puts the thumb at
        // 5.
        seekBar.setProgress(shared.getInt("size",15)-10);

        // Done before the listener is set at the next step, so setting the saved state does not
        // trigger a write.
        if(shared.getBoolean("nightmod",false))
            nightMode.setChecked(true);
        else
            nightMode.setChecked(false);

        nightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor=shared.edit();
                if(b)
                    editor.putBoolean("nightmod",true);
                else
                    editor.putBoolean("nightmod",false);
                editor.apply();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Evaluated when the listener is created, after setProgress above, so it starts at the
            // stored size (5 + 10 = 15). A touch released without any movement saves that same
            // value again.
            int progress = seekBar.getProgress() + 10;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // Only tracks the value while dragging. Nothing is shown or saved until
                // onStopTrackingTouch.
                progress = progresValue+10;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Fires only for touch drags, so programmatic progress changes are never saved.
                // Each drag saves once, at release.
                size.setText("" + progress);
                textView.setTextSize(progress);
                SharedPreferences.Editor editor = shared.edit();
                editor.putInt("size",progress);
                editor.apply();
            }
        });

    }

    /**
     * The default Back handling finishes this screen, and MainMenu is started explicitly, because
     * this screen was opened with MainMenu finished.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i=new Intent(SettingActivity.this,MainMenu.class);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar home arrow behaves like Back. The event is still passed to super
            // afterwards.
            case android.R.id.home:
                Intent i = new Intent(SettingActivity.this, MainMenu.class);
                startActivity(i);
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
