/*
 * Runs a four-choice quiz for one book, drawing its questions from a Base64-encoded JSON file on
 * external storage. onCreate reads id, term and count from the intent and loads the Book from
 * DatabaseManager. It decodes the file and keeps only questions whose category equals term
 * (maillist), then picks the working list (list) from them. Choice clicks store user_answer on the
 * Question at index, next and back move index, and intializeQuestion redraws the screen. Once end
 * sets endExam, redraws lock the choices and color right and wrong answers, and karname opens a
 * DialogKarname over list.
 */
package com.zenlebex.buybook;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.models.Book;
import com.zenlebex.hozebook.tools.Tools;
import com.zenlebex.rederbook.database.DatabaseManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AzmoonActivity extends AppCompatActivity implements View.OnClickListener {
    int id;
    Button next;
    Button back;
    Button karname;
    Button end;
    TextView tvquiz;
    TextView message;
    int index = 0;
    Button gozineha[] = new Button[4];
    int javabUser;
    boolean endExam = false;
    Button noAnswer;
    DatabaseManager db;
    Book obj;
    int term ;
    int count ;
    ArrayList<Question> list ;
    ArrayList<Question> maillist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_azmoon);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        noAnswer = (Button) findViewById(R.id.noanswr);
        end = (Button) findViewById(R.id.end);
        karname = (Button) findViewById(R.id.karname);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        db = new DatabaseManager(this);
        getObjectBook();

        // Order matters here: db must exist before getObjectBook sets obj, and readFromFile needs
        // obj for its path. If the file gives no matching questions, maillist is empty and the
        // dialog branch below runs.
        maillist = setGsonObjrct(strBase64(readFromFile()));

        gozineha[0] = (Button) findViewById(R.id.j1);
        gozineha[1] = (Button) findViewById(R.id.j2);
        gozineha[2] = (Button) findViewById(R.id.j3);
        gozineha[3] = (Button) findViewById(R.id.j4);

        tvquiz = (TextView) findViewById(R.id.textquestion);
        message=(TextView)findViewById(R.id.message);


        next = (Button) findViewById(R.id.next);
        back = (Button) findViewById(R.id.back);

        // The message view is looked up above because setListQuestion changes its visibility;
        // setListQuestion also reads maillist, so it must run after the decode step.
        list=setListQuestion();

        // An empty maillist also leaves list empty, so intializeQuestion is skipped. The dialog
        // cannot be cancelled, and its button finishes the activity.
        if(maillist.size()!=0) {
            intializeQuestion();
        }
        else{

                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setMessage("آزمون به زودی اضافه میگردد.").setCancelable(false).setPositiveButton("باشه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                AzmoonActivity.this.finish();
            }
        });
        AlertDialog alert=builder.create();
            alert.show();
        }



        next.setOnClickListener(this);
        back.setOnClickListener(this);
        karname.setOnClickListener(this);
        noAnswer.setOnClickListener(this);
        end.setOnClickListener(this);

        for (int i = 0; i < 4; i++) {
            gozineha[i].setOnClickListener(this);
        }
    }

    /**
     * Decodes with Base64.DEFAULT and reads the bytes as UTF-8. If that encoding is rejected, it
     * returns the empty text it started with.
     */
    String strBase64(String base64) {
        String text="";
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        try {
             text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * user_answer 1 to 4 maps to button 0 to 3, so an answer of 3 highlights gozineha[2], and 0
     * means no answer. true_answer must also be 1 to 4, since it indexes the array after
     * subtracting one.
     */
    void intializeQuestion() {
        tvquiz.setText((index + 1) + " . " + list.get(index ).question);
        gozineha[0].setText("الف. " + list.get(index ).answer_1);
        gozineha[1].setText("ب. " + list.get(index ).answer_2);
        gozineha[2].setText("ج. " + list.get(index).answer_3);
        gozineha[3].setText("د. " + list.get(index).answer_4);
        // All four buttons are reset to white first, so a highlight left from the previous
        // question never carries over.
        for (int i = 0; i < 4; i++) {
            gozineha[i].setBackgroundColor(Color.WHITE);
        }

        if (list.get(index ).user_answer > 0) {
            gozineha[list.get(index ).user_answer - 1].setBackgroundColor(getResources().getColor(R.color.userColor));
        }
        // After the exam ends, choices stop taking clicks. A correct answer turns green. A wrong
        // one turns red and the true answer green. An unanswered question shows only the true
        // answer in green.
        if (endExam == true) {

            for (int i = 0; i < 4; i++) {
                gozineha[i].setClickable(false);
            }
            if (list.get(index ).user_answer > 0) {
                if (list.get(index ).user_answer == list.get(index ).true_answer) {
                    gozineha[list.get(index ).user_answer - 1].setBackgroundColor(Color.GREEN);

                } else {
                    gozineha[list.get(index ).user_answer - 1].setBackgroundColor(Color.RED);
                    gozineha[list.get(index ).true_answer - 1].setBackgroundColor(Color.GREEN);
                }
            } else {
                gozineha[list.get(index ).true_answer - 1].setBackgroundColor(Color.GREEN);
            }
        }
    }

    /**
     * Without extras, id, term and count all fall back to -1, and db.getBook is still called with
     * that id. obj is needed later by readFromFile and setListQuestion.
     */
    void getObjectBook(){
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            id = -1;
            term = -1;
            count =-1 ;
        }else{
            id = extras.getInt("id");
            term = extras.getInt("term");
            count = extras.getInt("count");

        }
        obj=db.getBook(id);
    }
    /**
     * Reads tests.json from the book's themp folder, which is where DialogDownload extracts the
     * book zip. Lines are joined back with newlines.
     */
    String readFromFile() {
        String root = Environment.getExternalStorageDirectory().toString();
        File myFile = new File(root+"/hb/docs/"+obj.getName()+"/themp/tests.json");
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(myFile));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();        }
        catch (IOException e) {
            // a missing or unreadable file yields the text read so far
        }
        return text.toString();
    }

    /**
     * Null or empty input gives an empty list. Otherwise result must be the text of a JSON array
     * of question objects.
     */
    ArrayList<Question> setGsonObjrct(String result) {
        ArrayList<Question> allQuestions = new ArrayList<>();
        ArrayList<Question> themp = new ArrayList<>();
        if (result != null && !result.isEmpty()) {
            // Wraps the bare array in an object under the key data, so the parser returns a
            // JsonObject whose array can then be read.
            String s = "{ \"data\":" + result + "}";
            JsonParser parser = new JsonParser();
            JsonObject r = parser.parse(s).getAsJsonObject();
            if (r.getAsJsonArray("data").size() != 0) {
                for (int i = 0; i < r.getAsJsonArray("data").size(); i++) {

                    Gson gson = new Gson();
                    Question question = gson.fromJson(r.getAsJsonArray("data").get(i), Question.class);
                    allQuestions.add(question);
                }
            }
            // Keeps only questions whose category equals term; for example, with term 2, only
            // category-2 questions reach maillist.
            for (int i=0 ; i < allQuestions.size() ; i++){
                if(allQuestions.get(i).category==term){
                    themp.add(allQuestions.get(i));
                }

            }
        }
        return themp;
    }

    @Override
    public void onClick(View v) {
        Animation anim;
        switch (v.getId()) {
            case R.id.j1:
                for (int i = 0; i < 4; i++) {
                    gozineha[i].setBackgroundColor(Color.WHITE);
                }
                gozineha[0].setBackgroundColor(getResources().getColor(R.color.userColor));
                // The answer is stored on the Question object itself, so it survives next and back
                // and is what DialogKarname later receives.
                list.get(index ).user_answer = 1;
                break;
            case R.id.j2:
                for (int i = 0; i < 4; i++) {
                    gozineha[i].setBackgroundColor(Color.WHITE);
                }
                gozineha[1].setBackgroundColor(getResources().getColor(R.color.userColor));
                list.get(index ).user_answer = 2;
                break;
            case R.id.j3:
                for (int i = 0; i < 4; i++) {
                    gozineha[i].setBackgroundColor(Color.WHITE);
                }
                gozineha[2].setBackgroundColor(getResources().getColor(R.color.userColor));
                list.get(index ).user_answer = 3;

                break;
            case R.id.j4:
                for (int i = 0; i < 4; i++) {
                    gozineha[i].setBackgroundColor(Color.WHITE);
                }
                gozineha[3].setBackgroundColor(getResources().getColor(R.color.userColor));
                list.get(index ).user_answer = 4;
                break;
            case R.id.next:
                // With 10 questions, index 9 is the last one. Pressing next there does not move;
                // it shows end and hides next.
                if (index < list.size() - 1) {
                    index++;
                    intializeQuestion();
                    end.setVisibility(View.GONE);
                    back.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);

                } else {
                    end.setVisibility(View.VISIBLE);
                    next.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.back:
                // At the first question, back does not move and only hides itself.
                if (index > 0) {
                    index--;
                    intializeQuestion();
                    end.setVisibility(View.GONE);
                    back.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);

                } else {
                    back.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.end:
                // Setting endExam before the redraw makes intializeQuestion color the current
                // question and disable its choices at once; other questions get the same treatment
                // when navigated to.
                endExam = true;
                intializeQuestion();
                // The same exit animation object is started on both end and noAnswer before they
                // are hidden, and karname slides in.
                anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.payin_kharej);
                Animation animshow = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slid_in);
                end.startAnimation(anim);
                noAnswer.startAnimation(anim);
                end.setVisibility(View.INVISIBLE);
                noAnswer.setVisibility(View.INVISIBLE);
                karname.setVisibility(View.VISIBLE);
                karname.startAnimation(animshow);
                break;
            case R.id.karname:
                DialogKarname dd2=new DialogKarname(this,list);
                dd2.setCancelable(true);
                dd2.show();
                break;
            case R.id.noanswr:
                for (int i = 0; i < 4; i++) {
                    gozineha[i].setBackgroundColor(Color.WHITE);
                    // Clearing to 0 means intializeQuestion highlights nothing for this question,
                    // and after the exam only the true answer is shown.
                    list.get(index ).user_answer = 0;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow, enabled in onCreate, closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font settings apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * More than five questions: if db.isSell is true for the book and Tools.login is true, the
     * message is hidden and count random questions are used, or all of them when count is not
     * smaller. Otherwise the message shows and only the first five are used. Five or fewer: all
     * are used, and the message is hidden only when both checks pass.
     */
    ArrayList<Question> setListQuestion(){
        ArrayList<Question> templist=new ArrayList<>();
        getSharedPreferences("Prefs", MODE_PRIVATE);
        if(5<maillist.size()) {
            if (db.isSell(obj.getBookId())&& Tools.login(this)){
                message.setVisibility(View.GONE);
                if (count < maillist.size()) {
                    // pick "count" distinct random questions
                    Random rng = new Random();
                    ArrayList<Integer> generated = new ArrayList<Integer>();
                    // Draws indices until count distinct ones are found. Because count is less
                    // than maillist.size(), enough distinct indices exist. For example, count 10
                    // from 20 questions picks 10 different positions in random order.
                    while (generated.size() < count) {
                        Integer next = rng.nextInt(maillist.size());

                        if (!generated.contains(next)) {
                            generated.add(next);
                        }
                    }
                    for (int i = 0; i < generated.size(); i++) {
                        templist.add(maillist.get(generated.get(i)));
                    }

                } else {
                    // templist becomes the same list object as maillist, so answers set on list
                    // are also seen through maillist.
                    templist = maillist;
                    Toast.makeText(this, "تعداد کل سوالات " + maillist.size() + " تعداد میباشد.", Toast.LENGTH_LONG).show();
                }
            }else{
                // not purchased or not logged in: only the first five questions
                message.setVisibility(View.VISIBLE);
                // The outer check guarantees at least six questions, so indices 0 to 4 exist.
                for (int i = 0; i < 5; i++) {
                    templist.add(maillist.get(i));
                }
            }

        }else{
            templist = maillist;
            if (db.isSell(obj.getBookId())&& Tools.login(this)){
                message.setVisibility(View.GONE);
            }
        }
        return templist;
    }

}
