/*
 * Opens as a PreferenceActivity and, in onCreate, reads the user's profile, session and setting
 * values from the package's default shared preferences into local variables. Missing string keys
 * come back as empty strings, and missing boolean keys as false.
 */
package com.zenlebex.hozebook.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Prefs extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getDefaultSharedPreferences opens the package's default preference file, which is a
        // different file from one opened by name, such as Prefs in the other activities.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String id = sharedPref.getString("id", "");
        String username = sharedPref.getString("username", "");
        String fullname = sharedPref.getString("fullname", "");
        String gender = sharedPref.getString("gender", "");
        String age = sharedPref.getString("age", "");
        String email = sharedPref.getString("email", "");
        String tel = sharedPref.getString("tel", "");
        String national_code = sharedPref.getString("national_code", "");
        String birthday = sharedPref.getString("birthday", "");
        String city = sharedPref.getString("city", "");
        String state = sharedPref.getString("state", "");
        String postal_code = sharedPref.getString("postal_code", "");
        String address = sharedPref.getString("address", "");
        String avatar = sharedPref.getString("avatar", "");
        String date = sharedPref.getString("date", "");
        String ax = sharedPref.getString("ax", "");
        String token = sharedPref.getString("token", "");
        String loveSound = sharedPref.getString("loveSound", "");

        Boolean login = sharedPref.getBoolean("login", false);
        Boolean nightmod = sharedPref.getBoolean("nightmod", false);

        // These two level values are stored as strings, not numbers, so they default to an empty
        // string.
        String sath2Paye = sharedPref.getString("sath2Paye", "");
        String sath3Paye = sharedPref.getString("sath3Paye", "");

        Boolean first = sharedPref.getBoolean("first", false);
        Boolean firstLearn = sharedPref.getBoolean("firstLearn", false);


    }
}
