/*
 * Lists the notes stored for one book, and sends the user back to MainActivity with the same book
 * id and page. getObjectBook reads the extras, getnots loads the list, and the comment view
 * appears when that list is empty. The menu and the back button both rebuild the return intent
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
import android.widget.TextView;

import com.zenlebex.hozebook.R;
import com.zenlebex.rederbook.adapter.RecyclerView_Adapter_Note;
import com.zenlebex.rederbook.database.DatabaseManager;
import com.zenlebex.rederbook.models.Note;

import java.util.ArrayList;

public class HighlightsActivity extends AppCompatActivity {
    /**
     * Set by getObjectBook: -1 without extras, 0 for a missing key when extras exist, otherwise
     * the values passed in.
     */
    int idbook;
    int p;
    DatabaseManager db;
    ArrayList<Note> nots;
    TextView comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlights);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true); // show or hide the default home button
        getSupportActionBar().setTitle("");

        getObjectBook();
        db = new DatabaseManager(this);

        // idbook goes in as the middle argument and the other two as -1; getObjectBook must
        // already have run.
        nots=db.getnots(-1,idbook,-1);

        RecyclerView rv = (RecyclerView) findViewById(R.id.recycler_view22);
        comment = (TextView) findViewById(R.id.comment);
        // With no notes the adapter is never attached and only the comment text shows.
        if (nots.size() != 0) {
            rv.setHasFixedSize(true);
            StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            rv.setLayoutManager(llm);
            RecyclerView_Adapter_Note adapter = new RecyclerView_Adapter_Note(this,nots);
            rv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            comment.setVisibility(View.INVISIBLE);
        } else {
            comment.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item returns to MainActivity carrying idbook and p, and finish() removes this
        // screen from the back stack.
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("id", idbook);
        i.putExtra("page", p);
        startActivity(i);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same route as the menu, so the user lands on a new MainActivity with the
        // same extras rather than on the previous screen.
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
