/*
 * Shows and edits the user's stored profile: onCreate fills the form, the gender buttons and the
 * avatar from the "Prefs" shared preferences. The send button calls intializSend, which checks
 * connectivity and three required fields before calling post. post decides which password to send,
 * encodes the displayed avatar as PNG Base64 and posts every field with Ion; on a successful reply
 * it writes the returned data, the image and the password back to preferences. The progress dialog
 * is shown when a send starts; each rejecting branch and the request callback dismiss it. Tapping
 * the avatar opens CroperImage once camera permission is held, and Up or Back returns to MainMenu.
 */
package com.zenlebex.hozebook;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenlebex.hozebook.cropfiles.CroperImage;
import com.zenlebex.hozebook.tools.Tools;

import java.io.ByteArrayOutputStream;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileTwoActivity extends AppCompatActivity {
    EditText username, fullname, birthday, age, phone, melicode, email, stat, city, postalcode, adresss;
    EditText lastpass, newpass, newrepass;
    ImageView profileImage;
    RadioGroup radioGroup;
    RadioButton rbMan, rbWoman;
    /**
     * Gender code sent to the server: 1 for man and 0 for woman, starting at 1 and changed only by
     * the radio group listener.
     */
    int gender = 1;
    /**
     * Base64 avatar from the latest post, kept in a field so the asynchronous callback can pass it
     * to Tools.setimage.
     */
    String allax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_two);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        // Not cancelable, so the user cannot dismiss it while a request is running; the send paths
        // dismiss it themselves.
        dialog = new ProgressDialog(this);
        dialog.setMessage("در حال ارسال اطلاعات");
        dialog.setCancelable(false);
        username = (EditText) findViewById(R.id.ptusername);
        fullname = (EditText) findViewById(R.id.ptfullname);
        birthday = (EditText) findViewById(R.id.ptbirthday);
        age = (EditText) findViewById(R.id.ptage);
        phone = (EditText) findViewById(R.id.pttel);
        melicode = (EditText) findViewById(R.id.ptmelicode);
        email = (EditText) findViewById(R.id.ptemail);
        stat = (EditText) findViewById(R.id.ptstat);
        city = (EditText) findViewById(R.id.ptcity);
        postalcode = (EditText) findViewById(R.id.ptpostalcode);
        adresss = (EditText) findViewById(R.id.ptaddress);
        lastpass = (EditText) findViewById(R.id.ptlastpass);
        newpass = (EditText) findViewById(R.id.ptnewpass);
        newrepass = (EditText) findViewById(R.id.ptrenewpass);
        profileImage = (ImageView) findViewById(R.id.ptpics);
        radioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        rbMan = (RadioButton) findViewById(R.id.man);
        rbWoman = (RadioButton) findViewById(R.id.woman);
        // Must run after every findViewById above, because it writes into these views.
        intialaizdata();


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.send);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked here and again inside intializSend.
                if (Tools.isOnline(ProfileTwoActivity.this)) {
                    intializSend(view);
                } else {
                    Snackbar.make(view, "اینترنت متصل نیست.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });
        profileImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If camera permission is missing, this tap only requests it with request code 1;
                // the cropper opens on a later tap once it is granted.
                int PERMISSION_ALL = 1;
                String[] PERMISSIONS = {Manifest.permission.CAMERA};

                if (!hasPermissions(ProfileTwoActivity.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(ProfileTwoActivity.this, PERMISSIONS, PERMISSION_ALL);
                } else {

                    Intent i = new Intent(ProfileTwoActivity.this, CroperImage.class);
                    startActivity(i);
                    // Closing this screen means the form is rebuilt from preferences the next time
                    // it is opened.
                    finish();
                }

            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any other checked id leaves gender unchanged.
                if (checkedId == R.id.man) {
                    gender = 1;
                } else if (checkedId == R.id.woman) {
                    gender = 0;
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before onCreate lets Calligraphy apply its fonts to every view
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Returns true below API 23, when context or permissions is null, or when the array is empty.
     * Otherwise it returns false at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Missing keys fall back to "naboode". Most fields are skipped when the stored value is the
     * literal text "null", so national_code = "null" leaves that field blank. fullname, tel and
     * username are always written.
     */
    void intialaizdata() {
        SharedPreferences shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        fullname.setText(shared.getString("fullname", "naboode"));
        phone.setText(shared.getString("tel", "naboode"));
        if (!shared.getString("national_code", "naboode").equals("null")) {
            melicode.setText(shared.getString("national_code", "naboode"));
        }
        if (!shared.getString("state", "naboode").equals("null")) {
            stat.setText(shared.getString("state", "naboode"));
        }
        if (!shared.getString("city", "naboode").equals("null")) {
            city.setText(shared.getString("city", "naboode"));
        }
        if (!shared.getString("postal_code", "naboode").equals("null")) {
            postalcode.setText(shared.getString("postal_code", "naboode"));
        }
        if (!shared.getString("address", "naboode").equals("null")) {
            adresss.setText(shared.getString("address", "naboode"));
        }
        username.setText(shared.getString("username", "naboode"));
        if (!shared.getString("age", "naboode").equals("null")) {
            age.setText(shared.getString("age", "naboode"));
        }

        if (!shared.getString("email", "naboode").equals("null")) {
            email.setText(shared.getString("email", "naboode"));
        }
        if (!shared.getString("birthday", "naboode").equals("null")) {
            birthday.setText(shared.getString("birthday", "naboode"));
        }
        // Only the exact string "1" checks the man button; "0", a missing key or any other value
        // checks woman.
        if (shared.getString("gender", "naboode").equals("1")) {
            rbMan.setChecked(true);
        } else {
            rbWoman.setChecked(true);
        }
        // The avatar comes from "ax2" as Base64, with the R.string.image resource as the fallback.
        String ax = shared.getString("ax2", getResources().getString(R.string.image));
        Bitmap bp = decodeBase64(ax);
        profileImage.setImageBitmap(bp);
    }

    /**
     * The image is compressed into memory. Base64.DEFAULT breaks lines every 76 characters, and
     * the quality argument has no effect for PNG.
     */
    static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
     * returns null when the bytes are not a decodable image.
     */
    static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    ProgressDialog dialog;
    Bitmap img;

    @Override
    protected void onDestroy() {
        // Resets the "ax" key to an empty string each time the activity is destroyed, including
        // after the navigation finish() calls.
        SharedPreferences shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("ax", "");
        editor.apply();
        super.onDestroy();
    }

    void intializSend(View v) {
        // The dialog is shown before validation, so each early exit below must dismiss it.
        dialog.show();
        if (Tools.isOnline(this)) {
            String strname, strmelicode, strphone, stremail, strstate, strcity, strpostalcode, straddress, strusername, strAge , strBirthDay;
            strname = fullname.getText().toString();
            strmelicode = melicode.getText().toString();
            stremail = email.getText().toString();
            strstate = stat.getText().toString();
            strcity = city.getText().toString();
            strpostalcode = postalcode.getText().toString();
            straddress = adresss.getText().toString();
            strusername = username.getText().toString();
            strAge = age.getText().toString();
            strBirthDay = birthday.getText().toString();
            strphone = phone.getText().toString();

            // Whitespace-only values count as empty, but the values are sent untrimmed. The other
            // fields may be blank.
            if (strusername.trim().equals("") || strphone.trim().equals("") || stremail.trim().equals("")) {
                dialog.dismiss();
                Snackbar.make(v, "3 فیلد نام کاربری ، تلفن وایمیل نباید خالی باشد", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {
                // Arguments are passed in post's parameter order, which differs from the order the
                // strings were read.
                post(strname, strphone, strmelicode, stremail, strstate, strcity, strpostalcode, straddress, strusername,strAge,strBirthDay, v);
            }

        } else {
            dialog.dismiss();
            Snackbar.make(v, "اینترنت متصل نیست", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    /**
     * Cases for the password: if all three fields are filled, the old password matches the stored
     * "pass" and the new password equals its repeat, the new one is sent. If the old password does
     * not match, or the new one differs from its repeat, a Snackbar is shown and the method
     * returns before any request. Otherwise the stored "pass" is resent.
     */
    void post(String strname, String strphone, String strmelicode, String stremail,
              String strstate, String strcity, String strpostalcode, String straddress,
              String strusername, String age , String birthday, final View v) {

        SharedPreferences shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        String macAddress = Tools.getMacAddr(this);

        String strLastPass = lastpass.getText().toString();
        String strPass = newpass.getText().toString();
        String strRePass = newrepass.getText().toString();
        String sendPass = shared.getString("pass", "naboode");

        // If any one field is empty, the change is skipped. Unlike the required-field check, this
        // test does not trim, so a single space counts as input.
        if (strLastPass.equals("") || strPass.equals("") || strRePass.equals("")) {
            sendPass = shared.getString("pass", "naboode");


        } else {

            if (strLastPass.equals(shared.getString("pass", "naboode"))) {

                if (strPass.equals(strRePass)) {

                    sendPass = strPass;

                } else {
                    Snackbar.make(v, "پسورد های وارد شده یکسان نیست", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    dialog.dismiss();
                    return;
                }


            } else {
                Snackbar.make(v, "پسورد قبلی با پسورد وارد شده یکسان نیست", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                dialog.dismiss();
                return;
            }
        }


        // Captures what the ImageView currently draws, at the view's size, rather than the
        // original bitmap.
        profileImage.buildDrawingCache();
        Bitmap b = profileImage.getDrawingCache();
        String ax = encodeToBase64(b, Bitmap.CompressFormat.PNG, 100);
        allax = ax;
        // Final copy so the callback can store the password that was actually sent.
        final String sentPass = sendPass;
        // All fields go as form body parameters. The avatar is prefixed with a PNG data-URI
        // header, and gender is sent as "1" or "0".
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/updateProfile")
                .setBodyParameter("mac", macAddress)
                .setBodyParameter("token", shared.getString("token", "naboode"))
                .setBodyParameter("username", strusername)
                .setBodyParameter("email", stremail)
                .setBodyParameter("mobile", strphone)
                .setBodyParameter("avatar", " data:image/png;base64," + ax)
                .setBodyParameter("fullname", strname)
                .setBodyParameter("password", sendPass)
                .setBodyParameter("gender", gender + "")
                .setBodyParameter("age", age)
                .setBodyParameter("national_code", strmelicode)
                .setBodyParameter("birthday", birthday)
                .setBodyParameter("state", strstate)
                .setBodyParameter("city", strcity)
                .setBodyParameter("postal_code", strpostalcode)
                .setBodyParameter("address", straddress)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A null result means the request or the JSON parsing failed; e's string
                        // form is shown instead.
                        if (result != null) {
                            Log.i("resulRegist", result.get("msg").getAsString());
                            // The JsonElement is rendered as text, so only a JSON boolean true
                            // matches. A string "true" renders with quotes and falls to the else
                            // branch.
                            if (result.get("done").toString().equals("true")) {
                                JsonObject o = result.get("data").getAsJsonObject();
                                // The returned data object is saved through Tools.setData before
                                // the sent avatar and password are stored locally.
                                Tools.setData(o, ProfileTwoActivity.this);
                                Tools.setimage(ProfileTwoActivity.this, allax);
                                shared.edit().putString("pass", sentPass).apply();

                                Snackbar.make(v, result.get("msg").getAsString(), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();

                            } else {
                                Snackbar.make(v, result.get("msg").getAsString(), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }

                        } else {
                            // The request failed without a response body
                            Snackbar.make(v, String.valueOf(e), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }

                        // Runs after both the success and failure branches, closing the dialog
                        // opened in intializSend.
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Up starts a new MainMenu and closes this screen; the call still falls through to the
        // superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            Intent i = new Intent(ProfileTwoActivity.this, MainMenu.class);
            startActivity(i);
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it opens MainMenu and finishes this activity instead.
        Intent i = new Intent(ProfileTwoActivity.this, MainMenu.class);
        startActivity(i);
        finish();
    }
}
