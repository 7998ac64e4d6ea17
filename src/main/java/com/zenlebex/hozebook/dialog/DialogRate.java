/*
 * Collects an app rating and a written comment in a dialog and posts them to the server's rateApp
 * endpoint. onCreate makes the rating bar keep its latest value in rat and sends clicks on the
 * send button to onClick. onClick hides the keyboard, checks connectivity and requires a non-empty
 * comment, then calls post. post sends the form asynchronously with Ion and closes the dialog only
 * when the JSON reply has done set to true; any other reply only shows a toast.
 */
package com.zenlebex.hozebook.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.tools.Tools;
import com.zenlebex.rederbook.models.Attach;

public class DialogRate extends Dialog implements android.view.View.OnClickListener {

    public Activity c;
    public Dialog d;
    EditText et;
    RatingBar ratingBar;
    Button btnSend, btnClose;
    Boolean dl = true;
    /**
     * Value sent when the user never moves the rating bar; the listener replaces it with
     * String.valueOf of the float, so three and a half stars becomes "3.5".
     */
    String rat = "2.0";

    Attach attach;

    public DialogRate(Activity a) {
        super(a);
        c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_rate);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        et = (EditText) findViewById(R.id.nazar);
        btnSend = (Button) findViewById(R.id.btnsend);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rat = String.valueOf(rating);
            }
        });

        btnSend.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnsend:
                // Hides the soft keyboard opened by the comment field before any toast or snackbar
                // appears.
                InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (Tools.isOnline(c)) {
                    Log.i("aaaa", rat);
                    // The comment is compared without trimming, so a comment of only spaces passes
                    // this check and is sent.
                    if (!et.getText().toString().equals("")) {
                        post(rat, et.getText().toString(), v);
                    } else
                        Toast.makeText(c, "پرکردن فیلد نظر الزامیست", Toast.LENGTH_LONG).show();

                } else
                    Snackbar.make(v, "اینترنت قطع است", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                break;

        }
    }

    void post(String rat, String text, View v) {

        // The device MAC address goes with every rating, while name and email are always sent
        // empty.
        String macAddress = Tools.getMacAddr(c);
        Ion.with(getContext())
                .load(Tools.getMainAddress() + "api/v2/rateApp")
                .setBodyParameter("rating", rat)
                .setBodyParameter("text", text)
                .setBodyParameter("mac", macAddress)
                .setBodyParameter("name", "")
                .setBodyParameter("email", "")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // result is null when the request or its JSON parsing failed; a reply
                        // without done gets the same server-unreachable toast.
                        if (result != null && result.has("done")) {
                            // toString of a JSON boolean true is the bare text true, so only a
                            // boolean matches; a string value "true" serializes with quotes and
                            // goes to the else branch.
                            if (result.get("done").toString().equals("true")) {
                                // Both branches read msg, so any reply that carries done is
                                // expected to carry msg as well.
                                Toast.makeText(c, result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                                DialogRate.this.dismiss();
                            } else {
                                Toast.makeText(c, result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else
                            Toast.makeText(c, "عدم دسترسی به سرور", Toast.LENGTH_SHORT).show();


                    }
                });

    }

}
