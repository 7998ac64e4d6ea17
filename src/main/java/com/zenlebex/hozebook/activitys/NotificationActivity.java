/*
 * Reads the stored notifications once in onCreate and keeps that list, so a tapped row's position
 * indexes straight into it; the row texts are built in the same order. The click handler shows the
 * chosen item's excerpt in a dialog and records it as seen through the same DatabaseManager. The
 * list on screen stays unchanged until the screen is opened again.
 */
package com.zenlebex.hozebook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlebex.hozebook.MainMenu;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.dialog.DialogNotification;
import com.zenlebex.hozebook.tools.Notification;
import com.zenlebex.rederbook.database.DatabaseManager;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the notifications stored by NotificationService; opening one shows it and marks it read,
 * which takes it off the bell's count. Back returns to MainMenu.
 */
public class NotificationActivity extends AppCompatActivity {
    DatabaseManager db;
    ArrayList<Notification> notifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        db = new DatabaseManager(this);
        notifications = db.getAllNotification(false);
        ListView list = (ListView) findViewById(R.id.list_notification);
        TextView comment = (TextView) findViewById(R.id.comment);
        // The hint shows only for an empty list; INVISIBLE rather than GONE keeps its space in the
        // layout.
        comment.setVisibility(notifications.size() == 0 ? View.VISIBLE : View.INVISIBLE);

        ArrayList<String> titles = new ArrayList<>();
        for (Notification n : notifications)
            titles.add(n.title + "\n" + n.date_fa + " " + n.time_fa);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Notification n = notifications.get(position);
                new DialogNotification(NotificationActivity.this, n.excerpt, n.title).show();
                // Tapping the same row again shows the dialog again and repeats the update.
                db.updateNotificationSeen(n.id);
            }
        });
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
        // Starts MainMenu anew and finishes, rather than relying on the back stack.
        startActivity(new Intent(this, MainMenu.class));
        finish();
    }
}
