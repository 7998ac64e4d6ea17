/*
 * Shows one book's details from the local database, picked by the "id" intent extra, and adjusts
 * the screen by price, ownership and a fixed set of book ids. Clicks are dispatched by view id to
 * buying, re-downloading, the exam, sample questions, the book reader and the book's sources.
 * Buying posts to the server through Ion. A paid book goes through PaymentActivity, and a
 * successful payment reloads the owned-book list from the server, downloads every cover on a
 * background task and then rewrites the local owned-book rows. Most actions work on the folder
 * hb/docs/<book name> on external storage, whose themp/info.json feeds both the sources list and
 * the sample-question URLs.
 */
package com.zenlebex.buybook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenlebex.hozebook.MainMenu;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.adapter.RecyclerViewAdapterMain;
import com.zenlebex.hozebook.models.Book;
import com.zenlebex.hozebook.tools.Tools;
import com.zenlebex.rederbook.activitys.MainActivity;
import com.zenlebex.rederbook.database.DatabaseManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registers itself as the click listener for every clickable section, so onClick must get a case
 * for any new view id that is wired up in onCreate.
 */
public class DetailsBookActivity extends AppCompatActivity implements View.OnClickListener {

    TextView name;
    TextView title;
    TextView paye;
    TextView cash;
    TextView tozih;
    LinearLayout nemooneSoal, nemooneSoalatAzmoon,moshahedeKetab;
    Button btnKharid,btnRedownload,takhfif;
    RecyclerView rv,rvmarja;
    LinearLayout ll;
    LinearLayout llCash,azmoon;
    CardView boxSourc,downloadMaraje,seeBookCard,term1Card,term2Card,azmoonCard;
    ImageView tagmusic,tagfree,tagdes;
    SharedPreferences shared;
    /**
     * Thumbnail width and height, worked out from the screen width in onCreate and passed to both
     * list adapters.
     */
    int imagesizex;
    int imagesizey;
    ImageView imgbook;
    /**
     * The displayed book, loaded once in onCreate; its name is the folder name in every storage
     * path built below, so it must be set before any file method runs.
     */
    Book obj;
    /**
     * One progress dialog shared by buyBook and updateMyBooks; each flow must dismiss it on every
     * exit path, or the screen stays blocked because it is not cancelable.
     */
    ProgressDialog dialog;
    DatabaseManager db;
    ScrollView scrollView ;
    /**
     * Filled with attachment names by mackViewSources; it is a field, so each further call adds to
     * the entries already there.
     */
    ArrayList<String> names=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_book);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        takhfif = (Button)findViewById(R.id.btn_takhfif);
        seeBookCard = (CardView)findViewById(R.id.seeBookCard);
        term1Card = (CardView)findViewById(R.id.term1Card);
        term2Card = (CardView)findViewById(R.id.term2Card);
        azmoonCard = (CardView)findViewById(R.id.azmoonCard);
        // The discount button starts hidden, and no code in this class shows it again.
        takhfif.setVisibility(View.INVISIBLE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        dialog = new ProgressDialog(this);

        // Example: a 1080 pixel wide screen gives imagesizex = (int)(1080/3.56) = 303 and
        // imagesizey = (int)(303*1.4) = 424; the screen height is read but not used.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int highit = size.y;
        imagesizex=(int) (width/3.56);
        imagesizey=(int) (imagesizex*1.4);
        shared=getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        db=new DatabaseManager(this);
        name=(TextView)findViewById(R.id.d_namebook);
        title=(TextView)findViewById(R.id.d_titlebook);
        cash=(TextView)findViewById(R.id.d_cash);
        paye=(TextView)findViewById(R.id.d_payebook);
        tozih=(TextView)findViewById(R.id.d_tozih);
        downloadMaraje=(CardView)findViewById(R.id.downloadmaraje);
        boxSourc=(CardView)findViewById(R.id.boxmarja);
        ll=(LinearLayout)findViewById(R.id.linier);
        llCash=(LinearLayout)findViewById(R.id.llCash);
        imgbook=(ImageView)findViewById(R.id.d_imgketab);
        tagmusic=(ImageView)findViewById(R.id.d_tagmusic);
        tagdes=(ImageView)findViewById(R.id.d_tagdes);
        tagfree=(ImageView)findViewById(R.id.d_tagfree);
        btnKharid=(Button)findViewById(R.id.d_kharid_ketab_btn);
        btnRedownload=(Button)findViewById(R.id.btnReDownload);
        azmoon=(LinearLayout) findViewById(R.id.d_azmoonbtn);
        nemooneSoalatAzmoon=(LinearLayout) findViewById(R.id.d_nemmoonesoalatazmoon);
        nemooneSoal=(LinearLayout) findViewById(R.id.d_nemoonesoalat);
        moshahedeKetab=(LinearLayout) findViewById(R.id.d_moshahedeketab);
        scrollView=(ScrollView)findViewById(R.id.scroolviewditails);

        Bundle extras = getIntent().getExtras();
        // With no extras the id is -1, and it goes to the database lookup unchanged.
        int id = extras == null ? -1 : extras.getInt("id");
        obj=db.getBook(id);
        name.setText(obj.getName());
        title.setText(obj.getTitle());
        tozih.setText(obj.getAbout());
        // A book counts as priced only when the cash text is non-null, non-empty and neither "0"
        // nor the literal text "null"; any other value shows the free label and tag and relabels
        // the buy button.
        if (obj.getCash()!=null&&!obj.getCash().equals("null")&&!obj.getCash().equals("0")&&!obj.getCash().equals("")){
            tagfree.setVisibility(View.GONE);
            cash.setText(obj.getCash()+" تومان");
        }else {
            cash.setText("رایگان");
             tagfree.setVisibility(View.VISIBLE);
            btnKharid.setText("دریافت کتاب");
        }
        if (obj.getMusic()==0){
            tagmusic.setVisibility(View.GONE);
        }
        if (obj.getDes()==0){
            tagdes.setVisibility(View.GONE);
        }

        // An owned book shows only the re-download button; a book that is not owned hides the ll
        // container and re-download and shows the price row.
        if (db.isSell(id)){
            btnKharid.setVisibility(View.GONE);
            btnRedownload.setVisibility(View.VISIBLE);
            llCash.setVisibility(View.GONE);
        }else {
            ll.setVisibility(View.GONE);
            btnRedownload.setVisibility(View.GONE);
            llCash.setVisibility(View.VISIBLE);
        }

        Log.i("ddddd","paye: "+obj.getPaye());
        paye.setText("پایه"+obj.getPaye());
        // A placeholder image is set first and then replaced just below.
        imgbook.setImageResource(R.drawable.bell);
        Log.i("ddddd","img: "+obj.getImagepath());

        // An image resource of 0 means the cover is a file at getImagepath; download() sets
        // exactly this pair after a cover is saved, and a drawable id after a failure.
        if (obj.getImage()==0){
            Bitmap bitmap = BitmapFactory.decodeFile(obj.getImagepath());
            imgbook.setImageBitmap(bitmap);
        }else {
            imgbook.setImageResource(obj.getImage());
        }
        // Related books are those the database returns for the same paye and sath values.
        setRecycleView();
        moshahedeKetab.setOnClickListener(this);
        btnKharid.setOnClickListener(this);
        btnRedownload.setOnClickListener(this);
        nemooneSoal.setOnClickListener(this);
        nemooneSoalatAzmoon.setOnClickListener(this);
        azmoon.setOnClickListener(this);
        downloadMaraje.setOnClickListener(this);
        // Hide sections that are not offered for particular books
        if (obj.getBookId()==18||obj.getBookId()==21||obj.getBookId()==22||obj.getBookId()==24){
            seeBookCard.setVisibility(View.GONE);
        }
        if (obj.getBookId()==4||obj.getBookId()==9||obj.getBookId()==38||obj.getBookId()==42||obj.getBookId()==56||obj.getBookId()==46||obj.getBookId()==20||obj.getBookId()==25||obj.getBookId()==43||obj.getBookId()==29||obj.getBookId()==7||obj.getBookId()==39||obj.getBookId()==33||obj.getBookId()==62||obj.getBookId()==21){
            term1Card.setVisibility(View.GONE);
        }

        if (obj.getBookId()==4||obj.getBookId()==15||obj.getBookId()==31||obj.getBookId()==34||obj.getBookId()==57||obj.getBookId()==52||obj.getBookId()==58||obj.getBookId()==30||obj.getBookId()==14||obj.getBookId()==3||obj.getBookId()==11||obj.getBookId()==62){
            term2Card.setVisibility(View.GONE);
        }

        if (obj.getBookId()==4||obj.getBookId()==62){
            azmoonCard.setVisibility(View.GONE);
        }
        // Runs last because it needs obj and the source views already found.
        mackViewSources();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow starts MainMenu and finishes this screen, the same as onBackPressed,
        // instead of relying on the parent activity; super is still called for every item.
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent(this, MainMenu.class);
            startActivity(i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that Calligraphy can apply its font to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * The StaggeredGridLayoutManager set first is replaced by a reversed horizontal
     * LinearLayoutManager before any layout pass, so the reversed list is what shows: its first
     * item sits at the right end.
     */
    void setRecycleView(){
        ArrayList<Book> lists=db.getBooksFromPS(obj.getPaye(),obj.getSath());
        rv=(RecyclerView)findViewById(R.id.recycler_view22);
        rv.setFocusable(false);
        rv.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager=new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL);
        rv.setLayoutManager(layoutManager);
        RecyclerViewAdapterMain adapter = new RecyclerViewAdapterMain(this,lists,imagesizex,imagesizey);
        rv.setAdapter(adapter);

        LinearLayoutManager layoutManager2=new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager2.setReverseLayout(true);
        rv.setLayoutManager(layoutManager2);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Buying needs both a network connection and the "login" flag in prefs; each missing
            // condition gets its own snackbar.
            case R.id.d_kharid_ketab_btn:
                if (Tools.isOnline(this)) {
                    if (shared.getBoolean("login", false)) {
                        buyBook(v);
                    } else {
                        Snackbar.make(v, "برای دریافت کتاب ابتدا باید وارد حساب کاربری خود شوید", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } else {
                    Snackbar.make(v, "دسترسی به اینترنت وجود ندارد ", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();  }
                break;

            case R.id.btnReDownload:
                showReDownloadDialog();
                break;
            // The exam, reader and sources actions run only when getDitalsbook finds the book
            // folder; otherwise that call has already opened the download dialog.
            case R.id.d_azmoonbtn:
                if (getDitalsbook()) {
                    Intent i = new Intent(this, PreAzmoon.class);
                    i.putExtra("id", obj.getBookId());
                    startActivity(i);
                }
                break;
            case R.id.d_nemmoonesoalatazmoon:
                // The folder name t2 goes with index 1 and t1 with index 0; the index picks the
                // sample_questions entry in getUrl.
                prepareForDownload("t2",1,v);
                break;
            case R.id.d_nemoonesoalat:
                prepareForDownload("t1",0,v);
                break;
            case R.id.d_moshahedeketab:
                if (getDitalsbook()) {
                    Intent i = new Intent(this, MainActivity.class);
                    i.putExtra("id", obj.getBookId());
                    i.putExtra("par", -1);
                    startActivity(i);
                    // Unlike the exam, opening the reader finishes this screen.
                    finish();
                }
                break;
            case R.id.downloadmaraje:
                if (getDitalsbook()) {
                    dlMaraje();
                }
                break;
        }
    }
    /**
     * On confirm, the book folder is deleted and getDitalsbook then finds it missing, which opens
     * the download dialog again; cancel does nothing.
     */
    private void showReDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("آیا مایل به در یافت مجدد فایل این کتاب هستید؟");
        builder.setMessage("ممکن هست با دریافت دوباره این کتاب نمونه سوالات و یا آزمونهای بیشتری را دریافت کنید.");
        final String positiveText="تایید";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String root = Environment.getExternalStorageDirectory().toString();
                        File fileOrDirectory = new File(root+"/hb/docs/"+obj.getName());
                        // Deletion is skipped when the book name makes the path resolve outside
                        // hb/docs, for example through a "..", or onto hb/docs itself.
                        if (isInsideDir(new File(root+"/hb/docs"), fileOrDirectory)) {
                            deleteRecursive(fileOrDirectory);
                        }
                        getDitalsbook();
                    }
                });
        final String negativeText="انصراف";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Parses info.json and opens the source download dialog with its attachments array; an empty
     * file or a JSON-null attachments value shows a toast instead.
     */
    void dlMaraje(){
        String strInfo = readFromFile();
        JsonParser parser = new JsonParser();
        if (!strInfo.isEmpty() && !parser.parse(strInfo).getAsJsonObject().get("attachments").isJsonNull()){
            JsonArray list= parser.parse(strInfo).getAsJsonObject().get("attachments").getAsJsonArray();
            DialogDownloadMaraje dd=new DialogDownloadMaraje(this,obj,list);
            dd.setCancelable(false);
            dd.show();
        }else {
            Toast.makeText(this,"مرجعی موجود نیست",Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Compares canonical paths with a trailing separator, so only entries below dir match.
     * Example: dir /s/hb/docs and file /s/hb/docs/../image resolve to /s/hb/image, which does not
     * start with /s/hb/docs/, so the result is false; a failed canonicalisation also gives false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Children are removed before their parent because File.delete removes only empty directories.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
        for (File child : fileOrDirectory.listFiles())
            deleteRecursive(child);

        fileOrDirectory.delete();
    }
    /**
     * Returns true only when the book folder already exists. Otherwise it creates that single
     * folder level with mkdir, shows the non-cancelable download dialog and returns false, so
     * callers must not go on with their action.
     */
    boolean getDitalsbook(){
        Log.i("soal","2");
        boolean r=true;
        String root = Environment.getExternalStorageDirectory().toString();
        File f = new File(root+"/hb/docs/"+obj.getName());
        if (!f.exists()) {
            r=false;
            f.mkdir();
            DialogDownload dd=new DialogDownload(this,obj,"",-1);
            dd.setCancelable(false);
            dd.show();
        }
        Log.i("soal","1"+r);
        return r;
    }
    /**
     * Returns the file with a newline after each line, or an empty string when info.json is
     * missing or unreadable, because any IOException, including file-not-found, is swallowed.
     */
    String readFromFile() {
        String root = Environment.getExternalStorageDirectory().toString();
        File file = new File(root+"/hb/docs/"+obj.getName()+"/themp/info.json");
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        }
        catch (IOException ignored) {
        }
        return text.toString();
    }
    /**
     * Returns the sample-question file value, or "" when none applies. An empty array gives a
     * toast. With one entry, that entry serves either term, but only if the matching test name is
     * set. With two or more entries, term is used as the index, so term 1 takes the second entry.
     */
    String getUrl(String infoStr,int term){
        String url = "";
        if (infoStr!=null && !infoStr.isEmpty()){
            JsonParser parser = new JsonParser();
            JsonObject r = parser.parse(infoStr).getAsJsonObject();
            Log.i("injainja",r+"");
            if (!r.get("sample_questions").isJsonNull()){
                JsonArray jarray = r.getAsJsonArray("sample_questions");
                Log.i("injainja2",jarray.size()+"");
                if (jarray.size()==0){
                    Toast.makeText(this,"نمونه سوالات به زودی اضافه میگردد.",Toast.LENGTH_LONG).show();
                }else if (jarray.size()==1){
                    // JsonElement.toString keeps the JSON quotes, which replace strips; a JSON
                    // null prints as "null", hence the check for that text below.
                    String name1=r.get("test_1_name").toString().replace("\"","");
                    String name2=r.get("test_2_name").toString().replace("\"","");
                    Log.i("injainja3","name1: "+name1+"name2: "+name2);
                    if (term==0){
                        if (!name1.equals("")&&!name1.equals("null")){
                            url = jarray.get(0).getAsJsonObject().get("file").toString().replace("\"","");
                        }else {
                            Toast.makeText(this,"نمونه سوالات به زودی اضافه میگردد.",Toast.LENGTH_LONG).show();
                        }
                    }else if (term==1){
                        if (!name2.equals("")&&!name2.equals("null")) {
                            url = jarray.get(0).getAsJsonObject().get("file").toString().replace("\"", "");
                        }else {
                            Toast.makeText(this,"نمونه سوالات به زودی اضافه میگردد.",Toast.LENGTH_LONG).show();
                        }
                    }
                }else if (jarray.size()>1){
                    url = jarray.get(term).getAsJsonObject().get("file").toString().replace("\"","");
                }
                Log.i("url of pdf is :",""+url);
            }

        }
        return url;
    }
    /**
     * Posts mac, token (defaulting to "naboode") and book_id. The callback dismisses the progress
     * dialog after every branch, including a null result from a failed request.
     */
    void buyBook(final View v){
        dialog.setMessage("در حال دریافت اطلاعات");
        dialog.setCancelable(false);
        dialog.show();
        String address="api/v2/buyBook";
        final String macAddress = Tools.getMacAddr(this);
        Ion.with(this)
                .load(Tools.getMainAddress()+address)
                .setBodyParameter("mac", macAddress)
                .setBodyParameter("token", shared.getString("token","naboode"))
                .setBodyParameter("book_id",""+obj.getBookId())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            // Comparing toString with "true" matches only a JSON boolean true; the
                            // string "true" would print with quotes and fail.
                            if (result.get("done").toString().equals("true")) {
                                Log.i("kharid",""+result);
                                // A null link means no payment is needed, so the book is added
                                // locally and the buttons switch to the owned state at once.
                                // Otherwise the link opens PaymentActivity with request code 1,
                                // and the price is only logged.
                                if (result.getAsJsonObject("data").get("link").isJsonNull()){
                                    Log.i("kharid","free");
                                    Snackbar.make(v, "کتاب مورد نظر دریافت شد.", Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                    db=new DatabaseManager(DetailsBookActivity.this);
                                    db.addMyBooks(obj);
                                    btnKharid.setVisibility(View.GONE);
                                    llCash.setVisibility(View.GONE);
                                    btnRedownload.setVisibility(View.VISIBLE);
                                }else {
                                    String link = result.getAsJsonObject("data").get("link").getAsString();
                                    String price = result.getAsJsonObject("data").getAsJsonObject("factor").get("price").getAsString();
                                    Log.i("kharid",price+" "+link);
                                    Intent i2 = new Intent(DetailsBookActivity.this, PaymentActivity.class);
                                    i2.putExtra("link",link);
                                    startActivityForResult(i2,1);
                                }

                            } else {
                                Snackbar.make(v, result.get("msg").getAsString(), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        } else {
                            Snackbar.make(v, "عدم دسترسی به سرور", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                        dialog.dismiss();
                    }

                });
    }
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainMenu.class);
        startActivity(i);
        finish();
    }
    /**
     * When the source folder exists, the download card is hidden and the source box shown. If the
     * folder holds files, their paths are built as <name>0.pdf up to <name>(n-1).pdf, so the files
     * must use that naming. Example: book "Math" with 2 files gives .../source/Math0.pdf and
     * .../source/Math1.pdf. Attachment names come from info.json and go to the adapter alongside
     * the paths.
     */
    void mackViewSources(){
        String url = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/hb/docs/"+obj.getName()+"/source/";
        File f = new File(url);
        if (f.exists()) {
            downloadMaraje.setVisibility(View.GONE);
            boxSourc.setVisibility(View.VISIBLE);
            if (f.list().length  > 0) {
                String strInfo = readFromFile();
                JsonParser parser = new JsonParser();
                // Unlike dlMaraje, this reads attachments without an empty or null check, so
                // info.json must exist whenever the source folder has files.
                JsonArray list = parser.parse(strInfo).getAsJsonObject().get("attachments").getAsJsonArray();
                for (int i=0;i<list.size();i++){
                    names.add(list.get(i).getAsJsonObject().get("name").getAsString().replace("\"",""));
                }
                ArrayList<String > source = new ArrayList<>();
                for (int i=0;i<f.list().length;i++){
                    source.add(url+obj.getName()+i+".pdf");
                }
                rv=(RecyclerView)findViewById(R.id.recylcleSource);
                rv.setFocusable(false);
                rv.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManager=new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL);
                rv.setLayoutManager(layoutManager);
                RecycleViewSource adapter = new RecycleViewSource(this,source,names,imagesizex,imagesizey);
                rv.setAdapter(adapter);

                LinearLayoutManager layoutManager2=new LinearLayoutManager(this);
                layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
                layoutManager2.setReverseLayout(true);
                rv.setLayoutManager(layoutManager2);
                adapter.notifyDataSetChanged();
            }
        }else {
            boxSourc.setVisibility(View.GONE);
            downloadMaraje.setVisibility(View.VISIBLE);
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Request code 1 comes only from buyBook's PaymentActivity launch.
       if (requestCode==1){
           if (resultCode==RESULT_OK){
               updateMyBooks();
           }
           if (resultCode==RESULT_CANCELED){
               Toast.makeText(this,"کتاب خریداری نشد",Toast.LENGTH_LONG).show();
           }
       }
    }
    /**
     * Reloads the full owned-book list after payment. On success the dialog stays open until
     * dlpics2 finishes; the local prefs variable reads the same "Prefs" file, but the token
     * defaults to "" here.
     */
    void updateMyBooks(){
        dialog.setMessage("در حال دریافت اطلاعات");
        dialog.setCancelable(false);
        dialog.show();
        SharedPreferences shared;
        shared=getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        String address = Tools.getMainAddress()+"api/v2/bookList";
        Ion.with(this)
                .load(address)
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token", shared.getString("token", ""))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result!=null) {
                            if (result.get("done").toString().equals("true")) {
                                Log.i("kharid",result.toString());
                                JsonArray mybooksarray=result.getAsJsonArray("books");
                                getMybooks(mybooksarray);

                            } else {
                                Toast.makeText(DetailsBookActivity.this, "عدم دسترسی به سرور", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(DetailsBookActivity.this, "عدم دسترسی به سرور", Toast.LENGTH_LONG)
                                    .show();
                            dialog.dismiss();
                        }
                    }
                });
    }
    /**
     * Deletes every local owned-book row before parsing, so the table stays empty until
     * dlpics2.onPostExecute adds the books back.
     */
    void getMybooks(JsonArray mybooksArray){
        db.deletAllMyBook();
        ArrayList<Book> books = new ArrayList<>();
        for (int i=0;i<mybooksArray.size();i++){
            Gson gson = new Gson();
            Book book = gson.fromJson(mybooksArray.get(i), Book.class);
            book.setElementValid();
            books.add(book);
        }
        new dlpics2().execute(books);
    }
    // Downloads and saves each book's cover image, then stores the books in the database
    public class dlpics2 extends AsyncTask<ArrayList<Book>, String, ArrayList<Book>> {
        @Override
        protected ArrayList<Book> doInBackground(ArrayList<Book>... params) {
            // Runs off the main thread; download() also rewrites each Book's image path and
            // resource, so the rows stored afterwards point at the saved cover or at the fallback
            // drawable.
            for (int i = 0; i < params[0].size(); i++) {
                SaveImage(download(params[0].get(i)), params[0].get(i).getName());
            }
            return params[0];
        }
        @Override
        protected void onPostExecute(ArrayList<Book> books) {
            // onPostExecute runs on the main thread, so writing to the database and dismissing the
            // dialog happen after every cover attempt is done.
            for (int i=0;i<books.size();i++){
                db.addMyBooks(books.get(i));
            }
            dialog.dismiss();
            super.onPostExecute(books);
        }
    }
    /**
     * Decodes as RGB_565, which takes 2 bytes per pixel instead of 4 for ARGB_8888. On success it
     * points the book at hb/image/<name>.jpg, the same name SaveImage writes. An undecodable
     * stream is turned into an IOException so it shares the fallback; a malformed URL, also an
     * IOException, ends there too, and the method returns null.
     */
    Bitmap download(Book obj){
        Bitmap bmImg=null;
        try {
            URL ImageUrl = new URL(obj.getImagepath());
            HttpURLConnection conn = (HttpURLConnection) ImageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bmImg = BitmapFactory.decodeStream(is,null,options);
            is.close();
            conn.disconnect();
            if (bmImg == null)
                throw new IOException("Cover could not be decoded");
            String root = Environment.getExternalStorageDirectory().toString();
            obj.setImagepath(root+"/hb/image/"+obj.getName()+".jpg");
            obj.setImage(0);
            return bmImg;
        } catch (IOException e) {
            obj.setImagepath("");
            obj.setImage(R.drawable.exam);
            e.printStackTrace();
        }
        return bmImg;
    }
    /**
     * Writes the cover as JPEG at quality 90 into hb/image. A name that resolves outside that
     * folder writes nothing. An existing file is deleted before the null check, so a failed
     * download also removes the old cover.
     */
    private void SaveImage(Bitmap finalBitmap,String name) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/hb/image/");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        String fname =  name+".jpg";
        File file = new File (myDir, fname);
        if (!isInsideDir(myDir, file)) {
            return;
        }
        if (file.exists ())
            file.delete ();
        if (finalBitmap == null)
            return;
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Works only for owned books with an existing folder. Example: book "Math" and term "t1" give
     * <root>/hb/docs/Math/sq/t1/Math.pdf. A non-empty file opens in PdfView; a zero-length file is
     * deleted and fetched again.
     */
    void prepareForDownload(String term,int termint,View v){
        if (db.isSell(obj.getBookId())){
            if (getDitalsbook()) {
                String root = Environment.getExternalStorageDirectory().toString();
                String pdfFileStr = root+"/hb/docs/"+obj.getName()+"/sq/"+term+"/"+obj.getName()+".pdf";
                File f2 = new File(pdfFileStr);
                if (f2.exists()) {
                    if (f2.exists() && f2.length() > 0) {
                        Log.i("downloadSQ","have");
                        Intent i = new Intent(DetailsBookActivity.this, PdfView.class);
                        i.putExtra("pass",1);
                        i.putExtra("url", pdfFileStr);
                        startActivity(i);
                    } else {
                        deleteFiles(pdfFileStr);
                        downloadSampleQuestions(root, term, pdfFileStr,termint);
                    }
                }else {
                    downloadSampleQuestions(root, term, pdfFileStr,termint);
                }

            }
        }else {
            Snackbar.make(v, "ابتدا باید کتاب را خریداری کنید.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }
    void deleteFiles(String des){
        File z=new File(des);
        if (z.exists()){
            z.delete();
        }
    }
    /**
     * Stops if the target PDF path resolves outside hb/docs. It takes the file value from getUrl,
     * creates the sq/<term> folders, and builds a GET URL with the book id, that value, mac and
     * token, which DownloadDialogFile saves to pdfFileStr.
     */
    void downloadSampleQuestions(String root,String term,String pdfFileStr,int termint){
        Log.i("downloadSQ","dont have");
        if (!isInsideDir(new File(root + "/hb/docs"), new File(pdfFileStr))) {
            return;
        }
        String r = getUrl(readFromFile(),termint);
        if (!r.equals("")) {
            File f4 = new File(root + "/hb/docs/" + obj.getName() + "/sq/" + term);
            f4.mkdirs();
            String address = Tools.getMainAddress() + "api/v2/getPdf/" + obj.getBookId() + "/" + r + "/?" +
                    "mac=" + Tools.getMacAddr(this) +
                    "&token=" + shared.getString("token", "");
            Log.i("mayb", "getPdf/" + obj.getBookId() + "/" + r);
            DownloadDialogFile downloadDialogFile=new DownloadDialogFile(this,address,pdfFileStr);
            downloadDialogFile.strat();
        }else {
            Toast.makeText(this,"نمونه سوالات به زودی اضافه میگردد.",Toast.LENGTH_LONG).show();
        }
    }

}
