/*
 * Signs a user in against the remote api/v2/login endpoint and, on success, copies the returned
 * account into local storage before opening MainMenu. A click on btnVorood goes to vorood, which
 * checks connectivity and empty fields, then to post. The callback in post stores user and token
 * data through Tools, sets the login flag in preferences, and writes notes, highlights and sounds
 * through the DatabaseManager. The book list is parsed into Book objects and handed to dlpics2,
 * which downloads and saves each cover off the main thread, then adds the books to the database
 * and opens MainMenu. The shared progress dialog stays up from post until that last step or a
 * failure branch.
 */
package com.zenlebex.hozebook.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenlebex.hozebook.MainMenu;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.models.Book;
import com.zenlebex.hozebook.tools.Tools;
import com.zenlebex.rederbook.database.DatabaseManager;
import com.zenlebex.rederbook.models.FavoritSound;
import com.zenlebex.rederbook.models.Highlight;
import com.zenlebex.rederbook.models.Note;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginRegisterActivity extends Activity implements View.OnClickListener {
    Button btnVorood;
    TextView goRegist,goForgetPassWord,radKardan;
    AppCompatEditText userName,pass;
    /**
     * Shared progress dialog: shown in post and dismissed either in a failure branch of the login
     * callback or in dlpics2.onPostExecute after the books are stored.
     */
    ProgressDialog dialog;
    DatabaseManager db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setNavigationBarColor exists only from API 21, so older devices keep the default bar
        // color.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.activity_login_register);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        userName = (AppCompatEditText)findViewById(R.id.username);
        pass = (AppCompatEditText)findViewById(R.id.paaassss);
        btnVorood = (Button)findViewById(R.id.btnVorud);
        goRegist = (TextView)findViewById(R.id.goRegist);
        goForgetPassWord = (TextView)findViewById(R.id.goForgetPassWord);
        radKardan = (TextView)findViewById(R.id.radKardan);
        TextInputLayout boxPass = (TextInputLayout)findViewById(R.id.boxPass);
        dialog = new ProgressDialog(this);
        db =new DatabaseManager(this);
        // The yekan.ttf asset is applied to both inputs and to the password layout, so its
        // floating hint uses the same face.
        Typeface font =  Typeface.createFromAsset(getAssets(), "yekan.ttf");
        userName.setTypeface(font);
        pass.setTypeface(font);
        boxPass.setTypeface(font);

        btnVorood.setOnClickListener(this);
        goRegist.setOnClickListener(this);
        goForgetPassWord.setOnClickListener(this);
        radKardan.setOnClickListener(this);
        // This check runs after all views are wired; when Tools.login reports an existing session
        // the screen is skipped and finished, so Back does not return to it.
        if(Tools.login(this))
        {
            Intent i = new Intent(this,MainMenu.class);
            startActivity(i);
            finish();
        }
    }
    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    void vorood(View v) {
        Log.i("voroood", "1");
        // Hides the soft keyboard for the clicked view's window before any validation or snackbar.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if(Tools.isOnline(this)){
            String strusename=userName.getText().toString();
            String strpass=pass.getText().toString();
            // Fields made only of whitespace count as empty, but post is sent the untrimmed
            // values.
            if(strusename.trim().equals("") || strpass.trim().equals(""))
            {
                Snackbar.make(v, "پر کردن تمامی فیلد ها الزامیست", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
            else
            {

                post(strusename,strpass,v);
            }

        }
        else {
            Snackbar.make(v, "اینترنت متصل نیست", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }




    }


    void post(String user,String pass,final View v)
    {

        // The dialog cannot be cancelled, so the user cannot leave it until the callback or
        // dlpics2 dismisses it.
        dialog.setMessage("در حال دریافت اطلاعات...\n" +
                "ممکن است چند دقیقه کوتاه به طول بی انجامد.");
        dialog.setCancelable(false);
        dialog.show();
        // The MAC address from Tools is sent with the credentials as the mac body parameter.
        String macAddress = Tools.getMacAddr(this);
        Ion.with(this)
                .load(Tools.getMainAddress()+"api/v2/login")
                .setBodyParameter("username",user)
                .setBodyParameter("password",pass)
                .setBodyParameter("mac",macAddress)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {

                // A null result means the request or the JSON parse failed, and e carries the
                // cause; the dialog is dismissed here because no download will follow.
                if(result != null) {
                    // Comparing the JSON text means only a boolean true matches; a string "true"
                    // would serialize with its quotes and fall to the error branch.
                    if(result.get("done").toString().equals("true"))
                    {
                        JsonObject o =result.get("data").getAsJsonObject().get("user").getAsJsonObject();
                        Tools.setData(o,LoginRegisterActivity.this);

                        o =result.get("data").getAsJsonObject().get("access").getAsJsonObject();
                        Tools.settocken(o,LoginRegisterActivity.this);

                        // The avatar value is passed with its JSON quotes stripped.
                        setLoginMod(result.get("data").getAsJsonObject().get("user").getAsJsonObject().get("avatar").toString().replace("\"",""));

                        // Notes, highlights and sounds are written synchronously on the main
                        // thread before the book step starts.
                        getnots(result.getAsJsonObject("data").getAsJsonArray("notes"));
                        gethighlights(result.getAsJsonObject("data").getAsJsonArray("highlights"));
                        getsound(result.getAsJsonObject("data").getAsJsonArray("sounds"));


                        JsonArray mybooksarray = result.getAsJsonObject("data").getAsJsonArray("books");
                        // This branch does not dismiss the dialog; getMybooks starts dlpics2,
                        // whose onPostExecute closes it and opens MainMenu.
                        getMybooks(mybooksarray);


                        Snackbar.make(v, "ورود موفق", Snackbar.LENGTH_LONG).setAction("Action", null).show();


                    }
                    else {
                        // On a refused login the server's msg text is shown and the user stays on
                        // this screen.
                        Snackbar.make(v, result.get("msg").getAsString(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        dialog.dismiss();
                    }
                } else{
                    Snackbar.make(v, "عدم دسترسی به سرور", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    dialog.dismiss();
                }

            }
        });
    }
    void getMybooks(JsonArray mybooksArray)
    {
        ArrayList<Book>  books=new ArrayList<Book>();
        for(int i=0; i<mybooksArray.size(); i++){

            Gson gson = new Gson();
            Log.i("inta",mybooksArray.get(i).toString());
            // Each array element maps to a Book by Gson field names, and setElementValid is called
            // on every parsed Book before it is queued.
            Book m = gson.fromJson(mybooksArray.get(i), Book.class);
            m.setElementValid();
            books.add(m);

        }
        // Covers are fetched in the background because download does blocking network I/O.
        new dlpics2().execute(books);
    }
    @Override
    public void onClick(View v) {
        // goRegist and radKardan finish this activity after starting the next screen, while
        // goForgetPassWord leaves it on the back stack.
        switch (v.getId())
        {
            case R.id.goRegist:
                Intent i = new Intent(this,RegisterActivity.class);
                startActivity(i);
                finish();
                break;
            case R.id.goForgetPassWord:
                Intent ii = new Intent(this,ForgetPassWordActivity.class);
                startActivity(ii);

                break;
            case R.id.btnVorud:
                vorood(v);
                break;
            case R.id.radKardan:
                Intent iii = new Intent(this,MainMenu.class);
                startActivity(iii);
                finish();
                break;
        }
    }
    void gethighlights(JsonArray highlight)
    {
        try {

            // The Gson array is serialized and parsed again with org.json so getInt and getString
            // can be used; numeric fields sent as strings go through Integer.parseInt.
            JSONArray jArray = new JSONArray(highlight.toString());
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jobj = jArray.getJSONObject(i);

                // The last two constructor arguments are 0 for every record coming from the
                // server.
                Highlight obj = new Highlight(jobj.getInt("highlight_id"),
                        jobj.getInt("text_id"),
                        jobj.getString("highlight_text"),
                        Integer.parseInt(jobj.getString("highlight_color")),
                        Integer.parseInt(jobj.getString("highlight_start")),
                        Integer.parseInt(jobj.getString("highlight_end")),
                        Integer.parseInt(jobj.getString("sharh")),
                        Integer.parseInt(jobj.getString("bookid"))
                        , 0
                        , 0);
                db.addHighlightId(obj);
            }
        } catch (JSONException e) {
            // A JSONException ends the loop, so records after the bad one are not stored while
            // earlier ones stay saved.
            e.printStackTrace();
        }
    }
    void getnots(JsonArray nots)
    {
        try {

            JSONArray jArray = new JSONArray(nots.toString());
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jobj = jArray.getJSONObject(i);
                // Keys not_id, not_text and not_text_user are read as given, and end is passed as
                // the last constructor argument.
                Note obj = new Note(jobj.getInt("not_id"),
                        jobj.getInt("text_id"),
                        jobj.getString("not_text"),
                        jobj.getString("not_text_user"),
                        Integer.parseInt(jobj.getString("notstart")),
                        Integer.parseInt(jobj.getString("bookid")),
                        Integer.parseInt(jobj.getString("sharh")),
                        jobj.getString("title")
                        , 0
                        , 0,
                        Integer.parseInt(jobj.getString("end")));

                db.addNote(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    void getsound(JsonArray sounds)
    {
        try {

            JSONArray jArray = new JSONArray(sounds.toString());
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jobj = jArray.getJSONObject(i);
                // Here id, text_id and bookid are read directly as JSON ints, unlike the
                // string-parsed fields of notes and highlights.
                FavoritSound obj = new FavoritSound(jobj.getInt("id"),
                        jobj.getInt("text_id"),
                        jobj.getInt("bookid"),0,0);
                db.addFavoritSound(obj);
                Log.i("vorood",obj.id+"-"+obj.text_id+"-"+obj.bookId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void setLoginMod(String urlimage)
    {
        // Prefs holds the login flag, and the password field's current text is stored alongside
        // it.
        SharedPreferences shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("login", true);
        editor.apply();
        editor.putString("pass",pass.getText().toString());
        editor.apply();
    }
    Bitmap download(Book obj)
    {
        Bitmap bmImg = null;
        URL ImageUrl = null;
        try {

            // getImagepath still holds the remote cover URL here; on success it is replaced by the
            // local path that SaveImage writes to.
            ImageUrl = new URL(obj.getImagepath());

            HttpURLConnection conn = (HttpURLConnection) ImageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel, half the memory of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bmImg = BitmapFactory.decodeStream(is, null, options);
            is.close();
            conn.disconnect();
            // A stream that decodes to null becomes an IOException, so it takes the same fallback
            // path as a network failure.
            if (bmImg == null)
                throw new IOException("Cover could not be decoded");
            String root = Environment.getExternalStorageDirectory().toString();
            obj.setImagepath( root+"/hb/image/"+obj.getName()+".jpg");
            obj.setImage(0);


        } catch (IOException e) {
            // On failure the Book gets an empty path and the exam drawable id, and null is
            // returned so SaveImage writes nothing.
            obj.setImagepath("");
            obj.setImage(R.drawable.exam);
            e.printStackTrace();
        }

        return bmImg;
    }
    private void SaveImage(Bitmap finalBitmap,String name) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/hb/image/");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        String fname = name + ".jpg";
        File file = new File(myDir, fname);
        try {
            // The resolved file must sit under myDir; a name such as ../x resolves outside it, and
            // the method returns without writing.
            if (!file.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator)) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Any old cover under this name is deleted before the null check, so a failed download
        // also removes a previously saved file.
        if (file.exists()) {
            file.delete();
        }
        if (finalBitmap == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Writes JPEG at quality 90 under the same .jpg name that download already set as the
            // Book's image path.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Saves the covers in doInBackground, then stores the books on the UI thread; the same list
     * instance is passed through, carrying the changes download made to each Book.
     */
    public class dlpics2 extends AsyncTask<ArrayList<Book>,String,ArrayList<Book>>
    {
        @Override
        protected ArrayList<Book> doInBackground(ArrayList<Book>... params) {

            for(int i=0;i<params[0].size();i++)
            {

                // download changes each Book before SaveImage runs, so the returned list holds the
                // local or fallback image fields.
                SaveImage(download(params[0].get(i)),params[0].get(i).getName());
            }
            return params[0];
        }
        @Override
        protected void onPostExecute(ArrayList<Book> books) {
            for(int i=0;i<books.size();i++)
            {
                db.addMyBooks(books.get(i));
            }

            // Final step of a successful login: the dialog is closed and MainMenu replaces this
            // screen.
            dialog.dismiss();
            Intent i = new Intent(LoginRegisterActivity.this,MainMenu.class);
            startActivity(i);
            finish();


            super.onPostExecute(books);
        }
    }
}
