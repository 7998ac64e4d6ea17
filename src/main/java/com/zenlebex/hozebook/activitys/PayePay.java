/*
 * Shows the price of one level of books for the current user and handles buying it. onCreate reads
 * the level and a display name from the intent and calls getCash, which fetches the full price,
 * discount and the user's own price and writes them into the text view; the pay button calls
 * buyBook. A purchase either has nothing left to pay or goes through PaymentActivity, and both
 * successful paths end in updateMyBooks. That call replaces the locally stored owned books with
 * the server list after downloading each cover on a background task. One ProgressDialog is shared
 * by every request, shown before each call and dismissed by the step that ends it.
 */
package com.zenlebex.hozebook.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class PayePay extends AppCompatActivity {
    /**
     * Opened on the preference file named Prefs; its stored token is sent with each request made
     * here.
     */
    SharedPreferences shared;
    TextView tv;
    /**
     * Shared by getCash, buyBook and updateMyBooks; each shows it as non-cancelable before its
     * request, so it blocks the screen until a later step dismisses it.
     */
    ProgressDialog dialog;
    /**
     * Level id sent to both the price and the purchase endpoints; -1 when the activity is started
     * without extras.
     */
    int level;
    String name;
    Button btnPay;
    DatabaseManager db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paye_pay);
        Bundle bundle = getIntent().getExtras();
        // Without extras the screen still loads, asking the server for level -1 and showing an
        // empty name.
        if (bundle == null) {
            level = -1;
            name = "";
        } else {
            // On a non-null bundle without this key, getInt returns 0.
            level = bundle.getInt("level");
            name = bundle.getString("name");
        }
        db = new DatabaseManager(PayePay.this);

        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        // Created before getCash runs, because getCash shows it immediately.
        dialog = new ProgressDialog(PayePay.this);

        tv = (TextView) findViewById(R.id.paye_text_takhfif);
        btnPay = (Button) findViewById(R.id.paye_btn_takhfif);

        getCash(level);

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

    /**
     * Loads the price for the given level and fills tv with the summary. When the server's full
     * price is exactly "0", a non-cancelable alert is shown whose only button opens MainMenu and
     * finishes this activity.
     */
    void getCash(int level) {
        // for loading  data from server
        dialog.setMessage("در حال دریافت اطلاعات");
        dialog.setCancelable(false);
        dialog.show();

        Ion.with(PayePay.this)
                .load(Tools.getMainAddress() + "api/v2/getPrice/level/" + level)
                .setBodyParameter("mac", Tools.getMacAddr(PayePay.this))
                .setBodyParameter("token", shared.getString("token", ""))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            Log.i("payepay2", "" + result);
                            // Comparing toString() with "true" passes only a JSON boolean true; a
                            // JSON string "true" prints with quotes and fails, as does any other
                            // value.
                            if (result.get("done").toString().equals("true")) {
                                String price = result.getAsJsonObject("data").get("price").getAsString();
                                String discount = result.getAsJsonObject("data").get("discount").getAsString();
                                String final_price = result.getAsJsonObject("data").get("my_price").getAsString();

                                // The three figures are shown exactly as the server sent them,
                                // with no arithmetic done here, so the amount to pay is the
                                // server's my_price.
                                tv.setText("قیمت کامل " + name + ": \n" + price + " تومان \n"
                                        + "میزان پرداخت شما با احتساب کتبی که از قبل خریداری کرده اید و تخفیف " + discount + " درصدی " + final_price + " تومان میباشد.");

                                // The test is on the exact text "0", so a value such as "0.0" does
                                // not open the alert.
                                if (price.equals("0")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PayePay.this);
                                    builder.setMessage("تمام کتاب های پایه خریداری شده")
                                            .setCancelable(false)
                                            .setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Intent i = new Intent(PayePay.this, MainMenu.class);
                                                    startActivity(i);
                                                    finish();
                                                }
                                            });

                                    AlertDialog alert = builder.create();
                                    alert.show();

                                }


                            } else {
                                Toast.makeText(PayePay.this, "عدم دسترسی به سرور", Toast.LENGTH_LONG).show();
                            }


                        } else {
                            Toast.makeText(PayePay.this, "عدم دسترسی به سرور", Toast.LENGTH_LONG).show();
                        }

                        // Reached after each branch above, so the dialog closes whether or not the
                        // price loaded.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Asks the server to buy the current level. A null link means nothing was left to pay, and the
     * owned books are reloaded. Otherwise the user goes to PaymentActivity with request code 1.
     */
    void buyBook(final View v) {
        // for loading  data from server
        dialog.setMessage("در حال دریافت اطلاعات");
        dialog.setCancelable(false);
        dialog.show();

        String macAddress = Tools.getMacAddr(this);

        // level goes as text in level_id; the token default here differs from the empty string the
        // other requests use.
        Ion.with(PayePay.this)
                .load(Tools.getMainAddress() + "api/v2/buyBook")
                .setBodyParameter("mac", macAddress)
                .setBodyParameter("token", shared.getString("token", "naboode"))
                .setBodyParameter("level_id", "" + level)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {


                            if (result.get("done").toString().equals("true")) {
                                Log.i("kharid", "" + result);
                                // A JSON null link means there is nothing to pay, so the book list
                                // is refreshed at once instead of opening the payment screen.
                                if (result.getAsJsonObject("data").get("link").isJsonNull()) {


                                    Log.i("kharid", "free");
                                    updateMyBooks();
                                } else {
                                    String link = result.getAsJsonObject("data").get("link").getAsString();
                                    // The factor price is read only for the log line below.
                                    String price = result.getAsJsonObject("data").getAsJsonObject("factor").get("price").getAsString();
                                    Log.i("kharid", price + " " + link);
                                    Intent i = new Intent(PayePay.this, PaymentActivity.class);
                                    i.putExtra("link", link);
                                    // onActivityResult matches request code 1 to refresh the owned
                                    // books after payment.
                                    startActivityForResult(i, 1);
                                }

                            } else {


                                // On a refused purchase the server's msg text is shown, anchored
                                // to the pay button that was clicked.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the payment started by buyBook, is handled; any result code other
        // than OK or CANCELED does nothing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                updateMyBooks();

            }

            if (resultCode == RESULT_CANCELED) {

                Toast.makeText(this, "کتاب خریداری نشد", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Fetches the user's full book list. On success the dialog stays open through getMybooks and
     * the cover task, whose onPostExecute dismisses it; only the two failure branches close it
     * here.
     */
    void updateMyBooks() {
        // for loading  data from server
        dialog.setMessage("در حال دریافت اطلاعات");
        dialog.setCancelable(false);
        dialog.show();

        // This local copy hides the field and reads the same Prefs file.
        final SharedPreferences shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        Ion.with(PayePay.this)
                .load(Tools.getMainAddress() + "api/v2/bookList")
                .setBodyParameter("mac", Tools.getMacAddr(PayePay.this))
                .setBodyParameter("token", shared.getString("token", ""))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {


                            if (result.get("done").toString().equals("true")) {
                                Log.i("kharid", result.toString());
                                JsonArray mybooksarray = result.getAsJsonArray("books");

                                getMybooks(mybooksarray);

                            } else {
                                Toast.makeText(PayePay.this, "عدم دسترسی به سرور", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }

                        } else {

                            Toast.makeText(PayePay.this, "عدم دسترسی به سرور", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }

                    }
                });

    }

    void getMybooks(JsonArray mybooksArray) {

        // Stored owned books are cleared before parsing and written back only in
        // dlpics2.onPostExecute, so the table is empty until every cover has been handled; an
        // empty server list leaves it empty.
        db.deletAllMyBook();
        ArrayList<Book> books = new ArrayList<>();
        for (int i = 0; i < mybooksArray.size(); i++) {
            Gson gson = new Gson();
            Book b = gson.fromJson(mybooksArray.get(i), Book.class);
            b.setElementValid();
            books.add(b);
        }
        // Cover downloads run on the AsyncTask's background thread, and the database writes wait
        // for onPostExecute on the main thread.
        dlpics2 dlpics = new dlpics2();
        dlpics.execute(books);

    }

    /**
     * Downloads and saves each book's cover in turn in the background, then stores the books and
     * closes the dialog. The list returned is the one passed in, and download changes each book's
     * image fields in place, so the rows written afterwards carry either the local path or the
     * fallback drawable.
     */
    public class dlpics2 extends AsyncTask<ArrayList<Book>, String, ArrayList<Book>> {
        @Override
        protected ArrayList<Book> doInBackground(ArrayList<Book>... params) {

            // download runs first because it both returns the bitmap SaveImage writes and sets the
            // book's image path.
            for (int i = 0; i < params[0].size(); i++) {
                SaveImage(download(params[0].get(i)), params[0].get(i).getName());
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(ArrayList<Book> books) {

            for (int i = 0; i < books.size(); i++) {
                db.addMyBooks(books.get(i));
            }
            // This is where the dialog shown by updateMyBooks is normally closed.
            dialog.dismiss();

            super.onPostExecute(books);
        }
    }

    /**
     * Returns the decoded cover, or null, with the fallback drawable, on an I/O error or an
     * undecodable stream. The book's image path is set to the local jpg before that file is written.
     */
    Bitmap download(Book obj) {
        Bitmap bmImg = null;

        URL ImageUrl;
        try {
            ImageUrl = new URL(obj.getImagepath());
            HttpURLConnection conn = (HttpURLConnection) ImageUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, so a 600x900 cover takes
            // 1,080,000 bytes instead of 2,160,000, with no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            bmImg = BitmapFactory.decodeStream(is, null, options);
            is.close();
            conn.disconnect();
            // Throwing here sends an undecodable stream to the catch block, so both kinds of
            // failure set the same fallback.
            if (bmImg == null)
                throw new IOException("Cover could not be decoded");
            String root = Environment.getExternalStorageDirectory().toString();
            File imageDir = new File(root + "/hb" + "/image/");
            // The book name becomes a file name; if it resolves outside the image folder, for
            // example "../x" giving /hb/x.jpg, the fallback drawable is used and SaveImage later
            // refuses to write that file.
            if (isInsideDir(imageDir, new File(imageDir, obj.getName() + ".jpg"))) {
                obj.setImagepath(root + "/hb" + "/image/" + obj.getName() + ".jpg");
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
     * Writes the bitmap as name.jpg in /hb/image on external storage, creating the folder and any
     * missing parents first.
     */
    private void SaveImage(Bitmap finalBitmap, String name) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/hb" + "/image/");

        if (!myDir.exists()) {

            myDir.mkdirs();
        }

        String fname = name + ".jpg";
        File file = new File(myDir, fname);
        // A name that escapes the folder makes this return before anything is deleted or written.
        if (!isInsideDir(myDir, file))
            return;
        // The old file is removed before the null check, so a failed download also deletes the
        // previous cover with that name.
        if (file.exists())
            file.delete();
        // A null bitmap, from a failed download, writes nothing.
        if (finalBitmap == null)
            return;
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90; any write failure is printed and ignored, and the book keeps the
            // local path download already set.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Canonical paths resolve ".." and symbolic links, so the check compares where the file really
     * lands.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops sibling folders from matching: with base /s/hb/image/
            // the path /s/hb/image2/a.jpg fails, while the bare prefix /s/hb/image would let it
            // pass. A path that cannot be resolved counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and MainMenu is then started directly
        // instead of returning to the previous screen.
        super.onBackPressed();

        Intent i = new Intent(PayePay.this, MainMenu.class);
        startActivity(i);
        finish();

    }
}
