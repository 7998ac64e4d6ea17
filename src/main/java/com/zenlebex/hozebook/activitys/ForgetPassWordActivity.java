/*
 * Sends a password reset request for the email the user types in. The button click checks
 * connectivity and an empty field before POSTing the email to the resetPassword endpoint. On
 * success the server message is shown and the activity closes; on a server failure the message is
 * shown and the user can try again.
 */
package com.zenlebex.hozebook.activitys;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.tools.Tools;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ForgetPassWordActivity extends Activity {

    AppCompatEditText forgetEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setNavigationBarColor exists only from Lollipop (API 21) onwards, so older devices keep
        // their default navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.activity_forget_pass_word);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        Button btnsendForget = (Button) findViewById(R.id.btn_forget2);
        forgetEmail = (AppCompatEditText) findViewById(R.id.forget_email2);

        btnsendForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(v);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so that its font settings apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    void sendEmail (final View v){
        // With no connection, a message is shown and no request is made.
        if(Tools.isOnline(this)) {

            if (forgetEmail.getText().toString().equals("")){
                Snackbar.make(v, "پر کردن فیلد ایمیل الزامیست", Snackbar.LENGTH_LONG).setAction("Action", null).show();

            }else {

                // POSTs the email exactly as typed, with no trimming or format check.
                Ion.with(this)
                        .load(Tools.getMainAddress() + "api/v2/resetPassword")
                        .setBodyParameter("email", forgetEmail.getText().toString())

                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {

                                if (result != null) {
                                    // Only a JSON boolean true counts as success; the server's msg
                                    // text is shown in both outcomes.
                                    if (result.get("done").toString().equals("true")) {
                                        Snackbar.make(v,result.get("msg").getAsString(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                        Toast.makeText(ForgetPassWordActivity.this, result.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                                        // The Toast repeats the message because finishing the
                                        // activity removes the Snackbar with its view.
                                        finish();

                                    } else {
                                        Snackbar.make(v, result.get("msg").getAsString(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                    }
                                } else {
                                    Snackbar.make(v, "عدم دسترسی به سرور", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                }
                            }
                        });
            }

        }
        else {
            Snackbar.make(v, "اینترنت قطع است", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    }
}
