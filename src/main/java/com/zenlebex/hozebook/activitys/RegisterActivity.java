/*
 * Runs the sign-up screen: it reads five text fields, checks them, posts them to the server's
 * register endpoint and, on success, saves the returned account and moves on to MainMenu. The
 * register button's listener does the checks and calls post only when every field is non-blank and
 * both password entries match. post shows a modal progress dialog, sends form parameters through
 * Ion and handles the JSON reply in its callback. The success path stores the user and access
 * objects through Tools, then calls setLoginMod. setLoginMod marks the login in the "Prefs" store
 * and replaces this screen with MainMenu.
 */
package com.zenlebex.hozebook.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenlebex.hozebook.MainMenu;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.tools.Tools;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends Activity {

    /**
     * Bound once in onCreate. pass is read again by setLoginMod after the server replies, so it
     * must still hold the typed password at that point.
     */
    AppCompatEditText usename, pass, repass, phone, email;

    ProgressDialog dialog;
    TextView goVorood;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window.setNavigationBarColor exists only from API 21, so older devices keep the default
        // bar color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setNavigationBarColor(this.getResources().getColor(R.color.colorPrimary));
        }

        setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        usename = (AppCompatEditText) findViewById(R.id.usename2);
        pass = (AppCompatEditText) findViewById(R.id.pass2);
        repass = (AppCompatEditText) findViewById(R.id.repass2);
        phone = (AppCompatEditText) findViewById(R.id.phonenumber2);
        email = (AppCompatEditText) findViewById(R.id.email2);
        goVorood = (TextView) findViewById(R.id.goVorood);
        dialog = new ProgressDialog(this);

        Button btnregist = (Button) findViewById(R.id.menubtnregist2);

        // Only the two password layouts and fields get this typeface set directly. Other views
        // take whatever the Calligraphy-wrapped context from attachBaseContext applies.
        Typeface font = Typeface.createFromAsset(getAssets(), "yekan.ttf");

        TextInputLayout boxPass = findViewById(R.id.boxPass2);
        TextInputLayout boxRePass = findViewById(R.id.boxRePass2);

        boxPass.setTypeface(font);
        boxRePass.setTypeface(font);
        pass.setTypeface(font);
        repass.setTypeface(font);


        // Switches to LoginRegisterActivity and finishes this screen so it is not left under the
        // new one.
        goVorood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(RegisterActivity.this, LoginRegisterActivity.class);
                startActivity(i);
                finish();
            }
        });


        btnregist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden before any check, so it is hidden even when validation
                // then fails.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (Tools.isOnline(RegisterActivity.this)) {
                    String strusename = usename.getText().toString();
                    String strpass = pass.getText().toString();
                    String strrepass = repass.getText().toString();
                    String strEmail = email.getText().toString();
                    String strphone = phone.getText().toString();

                    // Trimming is used only to reject blank input. The untrimmed values are what
                    // get compared and sent, so " ali " is posted with its spaces.
                    if (!strusename.trim().equals("")
                            && !strpass.trim().equals("")
                            && !strrepass.trim().equals("")
                            && !strEmail.trim().equals("")
                            && !strphone.trim().equals("")) {
                        // The comparison is exact and untrimmed: "abc" and "abc " count as
                        // different and show the mismatch message.
                        if (!strpass.equals(strrepass)) {
                            Snackbar.make(v, "پسودهای وارد شده یکسان نمی باشند", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        } else {
                            post(strusename, strpass, strphone, strEmail, v);
                        }

                    } else {
                        Snackbar.make(v, "تمام فیلد ها را پر کنید", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }

                } else {
                    Snackbar.make(v, "اینترنت متصل نیست", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            }
        });


    }

    /**
     * Sends the five values as form body fields, with the value from Tools.getMacAddr under "mac".
     * The dialog is made non-cancelable so the user cannot dismiss it while the request is
     * pending; every branch of the callback dismisses it.
     */
    void post(String user, String pass, String phone, String email, View v) {
        dialog.setMessage("در حال دریافت اطلاعات");
        dialog.setCancelable(false);
        dialog.show();
        String macAddress = Tools.getMacAddr(RegisterActivity.this);
        Log.i("macAddress", macAddress);
        Ion.with(RegisterActivity.this)
                .load(Tools.getMainAddress() + "api/v2/register")
                .setBodyParameter("username", user)
                .setBodyParameter("mobile", phone)
                .setBodyParameter("email", email)
                .setBodyParameter("password", pass)
                .setBodyParameter("mac", macAddress)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // result is null when the request fails or the reply cannot be parsed as
                        // JSON. The exception e is not examined; any such case shows the no-server
                        // message.
                        if (result != null) {
                            // toString gives the JSON text of "done". A boolean true matches, but
                            // a string "true" becomes "\"true\"" and takes the failure branch.
                            if (result.get("done").toString().equals("true")) {
                                // A success reply must carry data.user and data.access objects.
                                // Both are saved before setLoginMod starts MainMenu.
                                JsonObject o = result.get("data").getAsJsonObject().get("user").getAsJsonObject();
                                Tools.setData(o, RegisterActivity.this);
                                o = result.get("data").getAsJsonObject().get("access").getAsJsonObject();
                                Tools.settocken(o, RegisterActivity.this);

                                // setLoginMod finishes this activity, so the Snackbar below is
                                // shown on a view of a finishing screen.
                                setLoginMod();

                                Snackbar.make(v, result.get("msg").getAsString(), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                dialog.dismiss();

                            } else {
                                Snackbar.make(v, result.get("msg").getAsString(), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();

                                dialog.dismiss();
                            }
                        } else {
                            Snackbar.make(v, "عدم دسترسی به سرور", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            dialog.dismiss();
                        }
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Writes login=true and the current text of the password field into the "Prefs" file, the same
     * file SettingActivity reads. It then starts MainMenu and finishes, so Back from MainMenu does
     * not return here.
     */
    void setLoginMod() {
        SharedPreferences shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("login", true);
        editor.apply();
        editor.putString("pass", pass.getText().toString());
        editor.apply();

        Intent intent = new Intent(RegisterActivity.this, MainMenu.class);
        startActivity(intent);
        finish();
        dialog.dismiss();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // The default Back handling finishes this activity; a fresh LoginRegisterActivity is then
        // started in its place.
        super.onBackPressed();
        Intent i = new Intent(RegisterActivity.this, LoginRegisterActivity.class);
        startActivity(i);
    }
}
