/*
 * Loads the paragraphs of one book from a JSON file on external storage and lets the user search
 * them by substring, showing the matches in a list. onCreate wires the views, reads the book id
 * and page from the launching intent through getObjectBook, looks the book up in DatabaseManager
 * and parses its content file once into allParagraf. The search button and the keyboard search
 * action both run search against that in-memory list. getObjectBook must run before the file path
 * is built, because the path uses the book's name, and leaving by back or the toolbar reopens
 * MainActivity with the same id and page.
 */
package com.zenlebex.rederbook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlebex.buybook.Paragraf;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.models.Book;
import com.zenlebex.rederbook.adapter.AdapterSerch;
import com.zenlebex.rederbook.database.DatabaseManager;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SerchInText extends AppCompatActivity implements View.OnClickListener {
    ImageButton searchBtn;
    EditText textSerch;
    /**
     * Filled by getObjectBook from the launching intent; both become -1 when there are no extras,
     * and page is handed back unchanged to MainActivity on exit.
     */
    int bookid, page;
    Button fathaButton, kasraButton, dammaButton, fathatanButton, kasratanButton, dammatanButton, tashdid;
    ListView listviewResult;
    /**
     * Gson needs this Type token to keep the Paragraf element type, which erasure would drop from
     * a plain List class.
     */
    private final Type PARAGRAF_LIST_TYPE = new TypeToken<List<Paragraf>>() {}.getType();
    List<Paragraf> allParagraf;
    Book obj;
    int paragrafIdScroolTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serch_in_text);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        searchBtn = (ImageButton) findViewById(R.id.btn_serch);
        textSerch = (EditText) findViewById(R.id.text_search);
        listviewResult = (ListView) findViewById(R.id.resultSerch);
        // buttons that append Arabic diacritics to the search text
        fathaButton = (Button) findViewById(R.id.a);
        kasraButton = (Button) findViewById(R.id.e);
        dammaButton = (Button) findViewById(R.id.o);
        fathatanButton = (Button) findViewById(R.id.an);
        kasratanButton = (Button) findViewById(R.id.en);
        dammatanButton = (Button) findViewById(R.id.on);
        tashdid = (Button) findViewById(R.id.tashdid);



        // All seven diacritic buttons share this activity's onClick, which tells them apart by
        // view id.
        fathaButton.setOnClickListener(this);
        kasraButton.setOnClickListener(this);
        dammaButton.setOnClickListener(this);
        fathatanButton.setOnClickListener(this);
        kasratanButton.setOnClickListener(this);
        dammatanButton.setOnClickListener(this);
        tashdid.setOnClickListener(this);
        //toolbar
        setSupportActionBar(toolbar);
        getObjectBook();
        // The path is built from the book's name, so obj must already have been set by
        // getObjectBook on the line above.
        String root = Environment.getExternalStorageDirectory().toString();
        String url = root + "/hb/docs/" + obj.getName() + "/themp/content.json";
        allParagraf = readFromFileGson(url);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An adapter is installed only when there is at least one match, so a search with
                // no hits leaves the previous results on screen.
                ArrayList<Paragraf> result = search(view);
                if (result.size() > 0) {
                    listviewResult.setAdapter(new AdapterSerch(SerchInText.this, result, bookid,
                            textSerch.getText().toString().trim()));
                }
            }
        });
        textSerch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is consumed; returning false for any other action
                // lets the EditText handle it as usual.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    ArrayList<Paragraf> result = search(v);
                    if (result.size() > 0) {
                        listviewResult.setAdapter(new AdapterSerch(SerchInText.this, result, bookid,
                                textSerch.getText().toString().trim()));
                    }
                    handled = true;
                }
                return handled;
            }
        });


    }

    /**
     * Parses the whole file at once into a list of Paragraf. A missing file yields an empty list,
     * so search then finds nothing instead of failing. A failure on close is only printed, and the
     * parsed data is still returned.
     */
    List<Paragraf> readFromFileGson(String filename) {
        Gson gson = new Gson();
        com.google.gson.stream.JsonReader reader = null;
        try {
            reader = new com.google.gson.stream.JsonReader(new FileReader(filename));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // without the book's text there is nothing to find
            return new ArrayList<>();
        }
        List<Paragraf> data = gson.fromJson(reader, PARAGRAF_LIST_TYPE);
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Reads id and page from the intent extras; Bundle.getInt returns 0 for a key absent from a
     * non-null bundle. The book is then fetched by that id, whatever its value.
     */
    void getObjectBook() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            bookid = -1;
            page = -1;
        } else {
            bookid = extras.getInt("id");
            page = extras.getInt("page");
        }
        DatabaseManager db = new DatabaseManager(this);
        obj = db.getBook(bookid);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home arrow, sends the user back to MainActivity with the
        // current id and page and closes this screen.
        Intent i = new Intent(SerchInText.this, MainActivity.class);
        i.putExtra("id", bookid);
        i.putExtra("page", page);
        startActivity(i);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(SerchInText.this, MainActivity.class);
        i.putExtra("id", bookid);
        i.putExtra("page", page);
        startActivity(i);
        finish();
    }

    /**
     * Linear, case-sensitive scan over every loaded paragraph with String.contains, keeping file
     * order. The trimmed query must have at least three characters: "ab" shows a Snackbar on v and
     * returns an empty list, while "abc" returns each paragraph whose text contains abc.
     */
    ArrayList<Paragraf> search(View v) {
        String strSearch = textSerch.getText().toString().trim();
        ArrayList<Paragraf> result = new ArrayList<>();
        if (strSearch.length() >= 3) {
            for (int i = 0; i < allParagraf.size(); i++) {
                if (allParagraf.get(i).text.contains(strSearch)) {
                    result.add(allParagraf.get(i));
                }

            }
        } else {
            Snackbar.make(v, "تعداد حروف باید بیشتر از سه حرف باشد", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
        return result;
    }

    /**
     * Appends the combining mark tied to the pressed button to the end of the current text,
     * wherever the cursor was; any other id leaves the text unchanged.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.a:
                textSerch.setText(textSerch.getText().toString()+"\u064e");
                break;
            case R.id.e:
                textSerch.setText(textSerch.getText().toString()+"\u0650");
                break;
            case R.id.o:
                textSerch.setText(textSerch.getText().toString()+"\u064f");
                break;
            case R.id.an:
                textSerch.setText(textSerch.getText().toString()+"\u064b");
                break;
            case R.id.en:
                textSerch.setText(textSerch.getText().toString()+"\u064d");
                break;
            case R.id.on:
                textSerch.setText(textSerch.getText().toString()+"\u064c");
                break;
            case R.id.tashdid:
                textSerch.setText(textSerch.getText().toString()+"\u0651");
                break;


        }
        // After setText the cursor is placed after the last character, so further typing continues
        // at the end.
        textSerch.setSelection(textSerch.getText().length());
    }
}
