/*
 * Lists the favorite sounds saved for one book, and returns to MainActivity with the same book and
 * page when the user leaves. onCreate reads the book id and page from the launching intent through
 * getObjectBook. It then queries getFavoritSounds with that id and either fills the RecyclerView
 * or shows the comment view when nothing is saved. Both exit paths build the MainActivity intent
 * from idbook and p.
 */
package com.zenlebex.rederbook.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlebex.hozebook.R;
import com.zenlebex.rederbook.adapter.RecyclerView_Adapter_Sound;
import com.zenlebex.rederbook.database.DatabaseManager;
import com.zenlebex.rederbook.models.FavoritSound;

import java.util.ArrayList;

public class FavoritSoundActivity extends AppCompatActivity {

    public DatabaseManager db;
    public ArrayList<FavoritSound> sounds;
    /**
     * Book id and page copied from the intent extras; both are -1 when the activity was started
     * without extras.
     */
    public int idbook;
    public int p;
    public LinearLayout sacalPlayer;
    public TextView comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorit_sound);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        sacalPlayer = (LinearLayout) findViewById(R.id.scalPlayer);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true); // show or hide the default home button
        getSupportActionBar().setTitle("");
        // Must run before the query below, which reads idbook.
        getObjectBook();


        db = new DatabaseManager(this);
        sounds = db.getFavoritSounds(idbook);
        RecyclerView rv = (RecyclerView) findViewById(R.id.recycler_view_favorit_sound);
        comment = (TextView) findViewById(R.id.comment);

        // An empty list leaves the RecyclerView without an adapter and shows the comment text
        // instead. When sounds exist the comment is INVISIBLE rather than GONE, so it still takes
        // up layout space.
        if (sounds.size() != 0) {
            rv.setHasFixedSize(true);
            // A single vertical span makes the staggered grid behave as a plain list.
            StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            rv.setLayoutManager(llm);
            RecyclerView_Adapter_Sound adapter = new RecyclerView_Adapter_Sound(this, sounds);
            rv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            comment.setVisibility(View.INVISIBLE);
        } else {
            comment.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not only the up arrow, leads back to MainActivity; finish() keeps this
        // screen off the back stack.
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("id", idbook);
        i.putExtra("page", p);
        startActivity(i);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("id", idbook);
        i.putExtra("page", p);
        startActivity(i);
        finish();
    }

    void getObjectBook() {
        Bundle extras = getIntent().getExtras();
        int id = -1;
        int pages = -1;
        // If extras exist but a key is missing, Bundle.getInt returns 0, so the id becomes 0
        // rather than -1.
        if (extras == null) {
            id = -1;
        } else {
            id = extras.getInt("id");
            pages = extras.getInt("page");
        }
        idbook = id;
        p = pages;
    }
}
