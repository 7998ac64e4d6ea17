/*
 * Lets the user get a price quote for a study level with a discount code, pay for it, and then
 * re-sync the owned-book list. The check button maps the chosen radio label to a level id and
 * calls getCash, which shows the quote and swaps the form for the pay button. buyBook sends the
 * same code and level, then either refreshes at once (no payment link) or opens PaymentActivity
 * and refreshes in onActivityResult. updateMyBooks fetches the book list, getMybooks clears the
 * local table, and dlpics2 downloads each cover in the background before storing the books.
 */
package com.zenlebex.hozebook.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenlebex.buybook.PaymentActivity;
import com.zenlebex.hozebook.MainMenu;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.models.Book;
import com.zenlebex.hozebook.tools.Tools;
import com.zenlebex.rederbook.database.DatabaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CodeTakhfifActivity extends AppCompatActivity {

    /**
     * Shows the price summary that getCash builds from the server reply.
     */
    TextView tv;
    /**
     * btnPay only becomes visible after a successful quote, so buyBook can only run after check.
     */
    Button btnPay,check;
    DatabaseManager db;
    /**
     * dialog covers the quote and purchase requests; dialog2 covers the book-list refresh and
     * stays up until every cover has been downloaded and saved.
     */
    ProgressDialog dialog,dialog2;
    SharedPreferences shared;
   /**
    * The code that was last quoted, kept so that buyBook sends the same code that getCash priced.
    */
   String code;
    EditText etCode;
    /**
     * Server id for the chosen level (43, 44, 45 or 0), set on each check click and read by both
     * getCash and buyBook.
     */
    int level;
    String name;

    private RadioGroup radioSathGroup;
    private RadioButton radioSathButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_takhfif);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        db = new DatabaseManager(this);
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        dialog = new ProgressDialog(this);
        dialog2 = new ProgressDialog(this);

        tv = (TextView) findViewById(R.id.paye_text_takhfif);
        btnPay = (Button) findViewById(R.id.paye_btn_takhfif);

        check= (Button) findViewById(R.id.check);

        radioSathGroup = (RadioGroup) findViewById(R.id.radiosath);

        etCode = (EditText) findViewById(R.id.code);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                int selectedId = radioSathGroup.getCheckedRadioButtonId();


                // Finds the checked radio button by its id so that its label text can be matched
                // below.
                radioSathButton = (RadioButton) findViewById(selectedId);

String strcode=etCode.getText().toString();
                String themp=radioSathButton.getText().toString();

                // map the selected level to its server id
                if (themp.equals("سطح اول")) {
                    level=43;
                    name="سطح اول";
                }
                else if (themp.equals("سطح دوم")) {
                    level=44;
                    name="سطح دوم";
                }else if (themp.equals("دروس خارج")) {
                    level=45;
                    name="دروس خارج";

                }else {
                    // Any other label sends level 0, and name keeps whatever value it held before.
                    level=0;
                }

                // An empty code shows a message and no request is made.
                if (strcode.equals("")){
                    Snackbar.make(v, "وارد کردن کد الزامیست", Snackbar.LENGTH_LONG).setAction("Action", null).show();

                }else {
                code=strcode;
                getCash(level,code,v);
                }
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyBook(v);
            }
        });
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    void getCash (int level,String code, final View v){

        dialog.setMessage("در حال دریافت اطلاعات");
        dialog.setCancelable(false);
        dialog.show();
        // GET request with the level in the path and mac, token (empty if none is stored) and the
        // URL-encoded code as query parameters.
        Ion.with(this)
                .load(Tools.getMainAddress()+"api/v2/getPrice/level/"+level+"?mac="+Tools.getMacAddr(this)+"&token="+shared.getString("token","")+"&code="+Uri.encode(code))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if (result != null) {

                            Log.i("CodeTakhfifActivity2", "" + result);
                            // Only a JSON boolean true passes this test, because toString of a
                            // JSON string would include its quotes.
                            if (result.get("done").toString().equals("true")) {



                                // All three values are read as strings from the data object: the
                                // full price, the discount percent, and my_price, which is the
                                // amount the user would pay.
                                String price=result.getAsJsonObject("data").get("price").getAsString();
                                String discount=result.getAsJsonObject("data").get("discount").getAsString();
                                String final_price=result.getAsJsonObject("data").get("my_price").getAsString();
                                tv.setText("قیمت کامل "+name+": \n" + price +
                                        " تومان \n"+"میزان پرداختی شما با احتساب کتبی که از قبل خریداری کرده اید و تخفیف "+discount+" درصدی "+final_price+" تومان میباشد.");


                                // Hides the code field and the level choice once a quote is shown,
                                // so the level and code that buyBook sends are the ones just
                                // priced.
                                check.setVisibility(View.GONE);
                                btnPay.setVisibility(View.VISIBLE);

                                etCode.setVisibility(View.GONE);

                                radioSathGroup.setVisibility(View.GONE);

                                if (price.equals("0")) {
                                }



                            } else {
                                Snackbar.make(v, result.get("msg").getAsString(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            }
                        } else {
                            Snackbar.make(v, "عدم دسترسی به سرور", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }

                        // The keyboard is hidden after every reply, whether it succeeded, failed
                        // or had no result.
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                            // The progress dialog is dismissed on every path through the callback.
                            dialog.dismiss();

                    }
                });
    }
    /**
     * POSTs mac, token, the stored code and level_id; if no token is stored, the literal "naboode"
     * is sent instead.
     */
    void buyBook (final View v){

        dialog.setMessage("در حال دریافت اطلاعات");
        dialog.setCancelable(false);
        dialog.show();
        String macAddress=Tools.getMacAddr(this);
        Ion.with(this)
                .load(Tools.getMainAddress()+"api/v2/buyBook")
                .setBodyParameter("mac", macAddress)
                .setBodyParameter("token",shared.getString("token","naboode"))
                .setBodyParameter("code",code)
                .setBodyParameter("level_id",""+level)

                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if (result!= null) {
                            if(result.get("done").toString().equals("true")){
                                Log.i("kharid", "" + result);

                              // a null payment link means nothing is left to pay for
                              if(result.getAsJsonObject("data").get("link").isJsonNull()){

                                  Log.i("kharid", "free");

                                  // The free path closes this dialog and starts the refresh, which
                                  // uses its own dialog2.
                                  dialog.dismiss();

                                  updateMyBooks();
                              }
                                else{
                                String link=result.getAsJsonObject("data").get("link").getAsString();

                                // The factor price is only logged; the amount is charged through
                                // the link.
                                String price=result.getAsJsonObject("data").getAsJsonObject("factor").get("price").getAsString();


                                    Log.i("kharid", price +" "+link);

                                    Intent kharid = new Intent(CodeTakhfifActivity.this, PaymentActivity.class);
                                    kharid.putExtra("link", link);
                                    // Request code 1 is the one onActivityResult checks, so a
                                    // finished payment triggers the book refresh.
                                    startActivityForResult(kharid, 1);

                                }

                            }else{
                                Snackbar.make(v, result.get("msg").getAsString(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            }
                        }
                        else{
                            Snackbar.make(v, "عدم دسترسی به سرور", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }

                        // This also runs on the free path; dismissing an already closed dialog has
                        // no effect there.
                        dialog.dismiss();

                    }
                });
    }

    /**
     * Only request 1 is handled: RESULT_OK re-syncs the books, RESULT_CANCELED shows a message,
     * and any other result code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1){
            if (resultCode == Activity.RESULT_OK){
                updateMyBooks();
            }
            if (resultCode == Activity.RESULT_CANCELED){
                Toast.makeText(this,"کتاب خریداری نشد",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * POSTs mac and token to the book list endpoint; dialog2 is dismissed here only on failure,
     * otherwise it stays open until dlpics2 finishes.
     */
    void updateMyBooks (){
        dialog2.setMessage("در حال دریافت اطلاعات ممکن است چند دقیقه به طول بی انجامد.لطفا شکیبا باشید.");
        dialog2.setCancelable(false);
        dialog2.show();
        SharedPreferences shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        Ion.with(this)
                .load(Tools.getMainAddress()+"api/v2/bookList")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token",shared.getString("token",""))

                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if (result!= null) {
                            if(result.get("done").toString().equals("true")){
                                Log.i("kharid", "" + result);

                                // The books array is passed on to getMybooks, which replaces the
                                // local copy.
                                JsonArray mybooksarray=result.getAsJsonArray("books");
                                getMybooks(mybooksarray);
                            }else{

                                Toast.makeText(CodeTakhfifActivity.this,"عدم دسترسی به سرور",Toast.LENGTH_LONG).show();
                                dialog2.dismiss();
                            }
                        }
                        else{

                            Toast.makeText(CodeTakhfifActivity.this,"عدم دسترسی به سرور",Toast.LENGTH_LONG).show();
                            dialog2.dismiss();
                        }

                    }
                });
    }

    /**
     * Deletes every stored book first, so the local table ends up holding only what this reply
     * lists once dlpics2 adds them back.
     */
    void getMybooks (JsonArray mybooksArray){
        db.deletAllMyBook();
        ArrayList <Book> books = new ArrayList<>();
        for (int i = 0; i < mybooksArray.size(); i++) {
            Gson gson = new Gson();

            Book book = gson.fromJson(mybooksArray.get(i), Book.class);
            // Each parsed Book is passed through setElementValid before it joins the list.
            book.setElementValid();
            books.add(book);
        }

        // The list goes to a background task, because covers are fetched over the network.
        new dlpics2().execute(books);

    }
    /**
     * Downloads and decodes one cover and rewrites the book's image fields in place; on any
     * IOException (including a stream that fails to decode) it returns null and points the book at
     * the bundled exam drawable.
     */
    Bitmap download( Book obj) {
        URL ImageUrl = null;
        Bitmap bmImg = null;
        try {
            ImageUrl = new URL(obj.getImagepath());
            HttpURLConnection conn = (HttpURLConnection) ImageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, halving each
            // cover's memory.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bmImg = BitmapFactory.decodeStream(is, null, options);
            is.close();
            conn.disconnect();
            if (bmImg == null)
                throw new IOException("Cover could not be decoded");

            // point the book at the local copy that SaveImage writes
            String root = Environment.getExternalStorageDirectory().toString();
            // The path is only recorded if name + ".jpg" resolves inside the image directory, the
            // same test that SaveImage applies before writing.
            if (isInsideDir(new File(root + "/hb/image/"), new File(root + "/hb/image/", obj.getName() + ".jpg"))) {
                obj.setImagepath(root + "/hb/image/" + obj.getName() + ".jpg");
                obj.setImage(0);
            } else {
                obj.setImagepath("");
                obj.setImage(R.drawable.exam);
            }


        } catch (IOException e) {
            obj.setImagepath("");
            obj.setImage(R.drawable.exam);
            e.printStackTrace();
        }

        return bmImg;
    }
    /**
     * Writes the bitmap as a JPEG at quality 90 to hb/image/<name>.jpg on external storage,
     * creating the directory if needed.
     */
    private void SaveImage(Bitmap finalBitmap, String name) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/hb/image/");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        String fname = name + ".jpg";
        File file = new File(myDir, fname);
        try {
            // A name that resolves outside the directory is not written, and neither is a path
            // that cannot be resolved.
            if (!isInsideDir(myDir, file)) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The old file is deleted before the null check, so a failed download leaves no stale
        // cover behind.
        if (file.exists()) file.delete();
        if (finalBitmap == null) return;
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
     * Compares canonical paths after adding a trailing separator to the directory. For example,
     * with dir /sdcard/hb/image, the file /sdcard/hb/image/../x.jpg resolves to /sdcard/hb/x.jpg
     * and is rejected. The added separator also stops /sdcard/hb/imageX/a.jpg from matching.
     */
    private boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }
    /**
     * Runs download and SaveImage for each book off the main thread, then stores the updated books
     * on the main thread.
     */
    public class dlpics2 extends AsyncTask<ArrayList<Book>, String, ArrayList<Book>> {


        @Override
        protected ArrayList<Book> doInBackground(ArrayList<Book>... params) {

            // Only the first list passed to execute is processed.
            for (int i = 0; i < params[0].size(); i++) {

                SaveImage(download(params[0].get(i)), params[0].get(i).getName());
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(ArrayList<Book> books) {


			// Books are stored after all their image fields have been set by download, so each row
			// holds either the local path or the fallback drawable.
			for (int i=0;i<books.size();i++) {

                db.addMyBooks(books.get(i));


			}
            // This is the point where the refresh started by updateMyBooks completes.
            dialog2.dismiss();
            super.onPostExecute(books);
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and MainMenu is then started in its place.
        super.onBackPressed();
        Intent i = new Intent(this, MainMenu.class);
        startActivity(i);
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home case has no break, so after opening MainMenu it still falls through to the
            // superclass call.
            case android.R.id.home:
                Intent i = new Intent(this, MainMenu.class);
                startActivity(i);
                finish();

        }
        return super.onOptionsItemSelected(item);
    }

}
