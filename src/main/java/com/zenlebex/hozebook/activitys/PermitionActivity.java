/*
 * Walks the user through four runtime permissions: storage writing, fine location, coarse location
 * and phone state, each with its own button. At creation each permission is checked; granted ones
 * turn their button green, and missing ones get the accent color and a click listener that
 * requests only that permission. onRequestPermissionsResult updates the matching flag and color,
 * and checkforend opens FinishActivity and closes this screen once all four flags are true.
 * Granting storage, or already having it, creates the /hb folder tree that other screens save
 * files into.
 */
package com.zenlebex.hozebook.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.zenlebex.hozebook.R;

import java.io.File;
import java.io.IOException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PermitionActivity extends AppCompatActivity {
    /**
     * Each permission has its own request code so that onRequestPermissionsResult can tell which
     * button's request came back.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    private static final int REQUEST_FINE_LOCATION = 113;
    private static final int REQUEST_COARSE_LOCATION = 114;
    private static final int REQUEST_PHONE_STATE = 115;
    /**
     * One flag per permission; checkforend moves on only when all four are true.
     */
    boolean storageGranted = false;
    boolean fineLocationGranted = false;
    boolean coarseLocationGranted = false;
    boolean phoneStateGranted = false;
    Button btn, btn2, btn3, btn4;
    /**
     * Last clicked permission button, set in each click handler before its request and used as the
     * Snackbar anchor when a request is denied.
     */
    View vi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permition);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btn = (Button) findViewById(R.id.permitionbtn);
        btn2 = (Button) findViewById(R.id.permitionbtn2);
        btn3 = (Button) findViewById(R.id.permitionbtn3);
        btn4 = (Button) findViewById(R.id.permitionbtn4);

        // Checked on every creation, so a permission granted earlier, for example in system
        // settings, already shows as done.
        storageGranted = (ContextCompat.checkSelfPermission(PermitionActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        fineLocationGranted = (ContextCompat.checkSelfPermission(PermitionActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        coarseLocationGranted = (ContextCompat.checkSelfPermission(PermitionActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        phoneStateGranted = (ContextCompat.checkSelfPermission(PermitionActivity.this,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);

        if (!storageGranted) {
            // Only missing permissions get a click listener, so tapping a green button does
            // nothing.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    vi = v;
                    ActivityCompat.requestPermissions(PermitionActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},

                            REQUEST_WRITE_STORAGE);
                }
            });
            btn.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            storageGranted = false;
        } else {

            // With storage already granted, the folders are created, or recreated if deleted, on
            // each visit.
            makedir();
            btn.setBackgroundColor(Color.GREEN);
            storageGranted = true;

        }


        if (!fineLocationGranted) {
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    vi = v;
                    ActivityCompat.requestPermissions(PermitionActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},

                            REQUEST_FINE_LOCATION);
                }
            });
            btn2.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            fineLocationGranted = false;
        } else {
            btn2.setBackgroundColor(Color.GREEN);
            fineLocationGranted = true;

        }

        if (!coarseLocationGranted) {
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    vi = v;
                    ActivityCompat.requestPermissions(PermitionActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},

                            REQUEST_COARSE_LOCATION);
                }
            });
            btn3.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            coarseLocationGranted = false;
        } else {
            btn3.setBackgroundColor(Color.GREEN);
            coarseLocationGranted = true;

        }

        if (!phoneStateGranted) {
            btn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    vi = v;
                    ActivityCompat.requestPermissions(PermitionActivity.this,
                            new String[]{Manifest.permission.READ_PHONE_STATE},

                            REQUEST_PHONE_STATE);
                }
            });
            btn4.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            phoneStateGranted = false;
        } else {
            btn4.setBackgroundColor(Color.GREEN);
            phoneStateGranted = true;

        }

        // If all four permissions were already granted, the screen moves on straight away.
        checkforend();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case REQUEST_WRITE_STORAGE: {

                // An empty grantResults array, given when the request is interrupted, counts as a
                // denial. Each request asks for one permission, so only index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    makedir();

                    storageGranted = true;

                    btn.setBackgroundColor(Color.GREEN);
                    checkforend();
                } else {

                    // After a denial the button keeps its listener and accent color, so the user
                    // can tap it to ask again.
                    Snackbar.make(vi, "دسترسی ایجاد نشد . برای ادامه برنامه نیاز به این دسترسی دارید.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    storageGranted = false;

                }
                break;
            }

            case REQUEST_FINE_LOCATION: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    fineLocationGranted = true;

                    btn2.setBackgroundColor(Color.GREEN);
                    checkforend();
                } else {

                    Snackbar.make(vi, "دسترسی ایجاد نشد . برای ادامه برنامه نیاز به این دسترسی دارید.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    fineLocationGranted = false;

                }
                break;
            }

            case REQUEST_COARSE_LOCATION: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    coarseLocationGranted = true;

                    btn3.setBackgroundColor(Color.GREEN);
                    checkforend();
                } else {

                    Snackbar.make(vi, "دسترسی ایجاد نشد . برای ادامه برنامه نیاز به این دسترسی دارید.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    coarseLocationGranted = false;

                }
                break;
            }

            case REQUEST_PHONE_STATE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    phoneStateGranted = true;

                    btn4.setBackgroundColor(Color.GREEN);
                    checkforend();
                } else {

                    Snackbar.make(vi, "دسترسی ایجاد نشد . برای ادامه برنامه نیاز به این دسترسی دارید.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    phoneStateGranted = false;

                }
                break;
            }

        }
    }

    /**
     * Builds /hb under external storage and then its image, docs and music folders; the image
     * folder is where PayePay saves book covers.
     */
    void makedir()
    {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/hb");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        // Each helper is given the storage root, not the /hb folder, and builds its own full path
        // from it.
        dirImg(root);
        dirDoc(root);
        dirMusic(root);
    }
    void dirImg(String root)
    {
        File myDir = new File(root + "/hb" + "/image");
        // .nomedia is created only when the folder is new, so an existing folder without it stays
        // that way. The empty file tells the Android media scanner to skip the folder's contents.
        if (!myDir.exists()) {
            myDir.mkdirs();
            File f = new File(root + "/hb" + "/image" + "/.nomedia");
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    void dirDoc(String root)
    {
        File myDir = new File(root + "/hb" + "/docs");
        if (!myDir.exists()) {
            myDir.mkdirs();
            File f = new File(root + "/hb" + "/docs" + "/.nomedia");
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    void dirMusic(String root)
    {
        File myDir = new File(root + "/hb" + "/music");
        if (!myDir.exists()) {
            myDir.mkdirs();
            File f = new File(root + "/hb" + "/music" + "/.nomedia");
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the toolbar's up button; the event is still passed on to super
        // afterwards.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * Called at the end of onCreate and after each grant, so whichever permission arrives last
     * triggers the move to FinishActivity.
     */
    void checkforend()
    {
        if(fineLocationGranted && coarseLocationGranted && storageGranted && phoneStateGranted){
            Intent i =new Intent(PermitionActivity.this, FinishActivity.class);
            startActivity(i);
            finish();
        }
    }
}
