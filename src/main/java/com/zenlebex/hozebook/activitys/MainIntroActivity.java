/*
 * Intro screen built on the material-intro IntroActivity; onCreate only defers to the superclass.
 */
package com.zenlebex.hozebook.activitys;

import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;

public class MainIntroActivity extends IntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
