/*
 * Lets the user choose a term and a question count before launching AzmoonActivity. onCreate first
 * reads the book id from the launching intent, because that id decides which term buttons are
 * hidden. It then wires counter buttons that keep the count between 5 and 20, starting at 15, and
 * term buttons that store 1 or 2 in term and mark the choice with a tick. Start passes id, term
 * and count to AzmoonActivity and closes this screen, but only once a term is chosen. When just
 * one term button is visible, it is clicked automatically.
 */
package com.zenlebex.buybook;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlebex.hozebook.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PreAzmoon extends AppCompatActivity {

    /**
     * Set by getObjectBook: -1 when the intent has no extras, otherwise the "id" extra.
     */
    int bookId;
    FloatingActionButton increase,decrease;
    Button term1,term2,start;
    /**
     * term stays 0 until a term button is clicked and then holds 1 or 2; start refuses to launch
     * while it is 0.
     */
    int term =0,count;
    TextView quizCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_azmoon);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");



        // Must run before the visibility checks below, since they read bookId.
        getObjectBook();
        increase = (FloatingActionButton)findViewById(R.id.increas);
        decrease = (FloatingActionButton)findViewById(R.id.decreas);
        term1 = (Button)findViewById(R.id.term1);
        term2 = (Button)findViewById(R.id.term2);
        start = (Button)findViewById(R.id.start);

        // Ids in this list keep only term1 visible, and ids in the next list keep only term2; no
        // id appears in both lists, so at least one button always stays visible.
        if (bookId==15||bookId==31||bookId==34||bookId==57||bookId==52||bookId==58||bookId==30||bookId==14||bookId==3||bookId==11){
            term2.setVisibility(View.GONE);
        }
        if (bookId==9||bookId==38||bookId==42||bookId==56||bookId==46||bookId==20||bookId==25||bookId==43||bookId==29||bookId==7||bookId==39||bookId==33||bookId==62||bookId==21) {
            term1.setVisibility(View.GONE);
        }


        // The count lives only in this TextView's text, and every handler parses it back, so it
        // must always hold a plain integer.
        quizCount= ((TextView)findViewById(R.id.quizCount));
        quizCount.setText( String.valueOf(15));
        increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Caps the count at 20: at 20, 21 <= 20 fails and the text is left unchanged.
                if ((Integer.parseInt(quizCount.getText().toString())+1<=20))
                    quizCount.setText( String.valueOf(Integer.parseInt(quizCount.getText().toString())+1));
            }
        });

        decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Floors the count at 5: at 5, 4 >= 5 fails, so it never goes lower.
                if ((Integer.parseInt(quizCount.getText().toString())-1>=5))
                    quizCount.setText( String.valueOf(Integer.parseInt(quizCount.getText().toString())-1));

            }
        });

        term1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // setCompoundDrawables draws nothing without bounds, hence the 35x35
                    // setBounds; clearing the other button keeps a single tick.
                    Drawable img = getResources().getDrawable( R.drawable.tick );
                img.setBounds( 0, 0, 35, 35 );

                term1.setCompoundDrawables(img, null, null, null);
                term2.setCompoundDrawables(null, null, null, null);
                term=1;
            }
        });

        term2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable img = getResources().getDrawable( R.drawable.tick );
                img.setBounds( 0, 0, 35, 35 );
                term1.setCompoundDrawables(null, null, null, null);
                term2.setCompoundDrawables(img, null, null, null);
                term=2;
            }
        });

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PreAzmoon.this, AzmoonActivity.class);
                intent.putExtra("id",bookId);
                intent.putExtra("term",term);
                // The count is parsed from trimmed text and put in the intent even when the launch
                // is refused below.
                intent.putExtra("count",Integer.parseInt(quizCount.getText().toString().trim()));
                // finish() after starting the quiz means pressing Back there does not return to
                // this screen.
                if(term>0) {
                    startActivity(intent);
                    finish();
                }else {
                    Toast.makeText(PreAzmoon.this, "ترم مورد نظر را انتخاب کنید", Toast.LENGTH_LONG).show();
                }
            }
        });

        // If only one term is available, select it automatically
        if (term1.getVisibility() == View.GONE|| term2.getVisibility() == View.GONE){
            Log.i("loglog", "1");
            // performClick runs the listener attached above, setting term and the tick, so this
            // step must come after the listeners are set.
            if (term1.getVisibility() == View.GONE){
                Log.i("loglog", "2");
                term2.performClick();
            }else if (term2.getVisibility() == View.GONE){
                Log.i("loglog", "3");
                term1.performClick();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        // The toolbar's up arrow closes the screen; the event still goes on to the superclass.
        if (id == android.R.id.home)
            finish();


        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    void getObjectBook(){
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            bookId = -1;
        } else {
            // getInt returns 0 when extras exist but hold no "id" key.
            bookId= extras.getInt("id");
        }
    }
}
