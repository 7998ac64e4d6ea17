/*
 * Signs a user in against the server's login endpoint and also offers a password-reset request by
 * email. A successful login stores the returned user data and token, switches the host activity's
 * menu into logged-in mode, and writes the returned notes, highlights and favourite sounds into
 * the local DatabaseManager. It then parses the returned books, downloads their covers on a
 * background AsyncTask, saves them under the hb/image folder of external storage, adds the books
 * to the database and restarts the activity. The shared ProgressDialog is shown by post and is
 * closed either on a failed login or after the books are stored.
 */
package com.zenlebex.hozebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenlebex.hozebook.adapter.AdapterMenu;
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

/**
 * Works directly on views of the host activity as well as its own layout, so it must be shown
 * inside an activity whose layout has the username, list_menu, userimage and registviewmenu ids.
 */
public class Vorood extends Fragment {
    EditText usename,pass;
    TextView forgetBtn;
    LinearLayout llForget;
    DatabaseManager db;

    ProgressDialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_vorood, container, false);
        // A fresh DatabaseManager and ProgressDialog are made each time the view is created; the
        // async callbacks below use whichever instances are current.
        db=new DatabaseManager(getActivity());
        dialog = new ProgressDialog(getActivity());
        usename=(EditText)view.findViewById(R.id.username);
        pass=(EditText)view.findViewById(R.id.password);
        forgetBtn=(TextView)view.findViewById(R.id.forgetbtn);
        llForget=(LinearLayout)view.findViewById(R.id.ll_forget);
        final EditText forgetEmail=(EditText)view.findViewById(R.id.forget_email);
        Button btnsendForget=(Button)view.findViewById(R.id.btn_forget);

        forgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same link both opens and closes the reset panel, telling the two states
                // apart by the panel's visibility; INVISIBLE keeps the panel's space in the
                // layout.
                if(llForget.getVisibility()==View.VISIBLE){
                    llForget.setVisibility(View.INVISIBLE);
                    forgetBtn.setText("فراموشی رمز عبور");
                    Animation animFadein = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                            R.anim.payin_kharej);
                    llForget.startAnimation(animFadein);
                }
                else {
                    llForget.setVisibility(View.VISIBLE);
                    forgetBtn.setText("بستن");
                    Animation animFadein = AnimationUtils.loadAnimation(
                            getActivity().getApplicationContext(),
                            R.anim.slid_in);
                    llForget.startAnimation(animFadein);
                }
            }
        });

        btnsendForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The connectivity check comes first, so an offline user gets a message and no
                // request is sent.
                if (Tools.isOnline(getActivity())){

                    if (forgetEmail.getText().toString().equals("")){
                        Snackbar.make(v, "پر کردن فیلد ایمیل الزامیست", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }else {
                       // Ion runs the request off the main thread and calls back with a null
                       // result when it failed, which is shown as an unreachable server.
                       Ion.with(getContext())
                               .load(Tools.getMainAddress()+"api/v2/resetPassword")
                               .setBodyParameter("email",forgetEmail.getText().toString()).asJsonObject()
                               .setCallback(new FutureCallback<JsonObject>() {
                                   @Override
                                   public void onCompleted(Exception e, JsonObject result) {
                                       if (result!=null){
                                           // toString on a JSON boolean true gives "true", but a
                                           // string value "true" gives "\"true\"" with quotes and
                                           // falls into the else branch; either way the server's
                                           // msg is shown.
                                           if (result.get("done").toString().equals("true")){
                                               Snackbar.make(v, result.get("msg").getAsString(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                               forgetBtn.setText("فراموشی رمز عبور");
                                               llForget.setVisibility(View.INVISIBLE);
                                               Animation animFadein = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                                                       R.anim.payin_kharej);
                                               llForget.startAnimation(animFadein);
                                               forgetEmail.setText("");
                                           }else {
                                               Snackbar.make(v, result.get("msg").getAsString(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                           }
                                       }
                                       else {
                                           Snackbar.make(v, "عدم دسترسی به سرور", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                       }
                                   }
                               });
                    }
                }
                else {
                    Snackbar.make(v, "اینترنت قطع است", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            }
        });
/////////////////// ------ vorood------/////////////////////////////////////////
        Button btnregist=(Button)view.findViewById(R.id.menubtnvorood);
        btnregist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("voroood", "1");
                // The keyboard is hidden before validation so the Snackbar is not covered by it.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (Tools.isOnline(getActivity())){
                    String strusename=usename.getText().toString();
                    String strpass=pass.getText().toString();
                    // Blank checks use the trimmed text, so "   " counts as empty, but the
                    // untrimmed values are what post sends.
                    if(!strusename.trim().equals("")&&!strpass.trim().equals("")){
                        post(strusename,strpass,v);
                    }
                    else {
                        Snackbar.make(v, "پر کردن تمامی فیلد ها الزامیست", Snackbar.LENGTH_LONG).setAction("Action", null).show();

                    }
                }
                else {
                    Snackbar.make(v, "اینترنت متصل نیست", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            }
        });
        return view ;
    }

    /**
     * Shows a non-cancellable dialog, then posts username, password and the value of
     * Tools.getMacAddr as "mac". On failure the dialog is dismissed here; on success it stays up
     * until dlpics2 has stored the books.
     */
    void post(String user, String pass, final View v){
        dialog.setMessage("در حال دریافت اطلاعات...\n" +
                "ممکن است چند دقیقه کوتاه به طول بی انجامد.");
            dialog.setCancelable(false);

            dialog.show();
        String macAddress=Tools.getMacAddr(getActivity());
        Ion.with(getContext())
                .load(Tools.getMainAddress()+"api/v2/login")
                .setBodyParameter("username",user)
                .setBodyParameter("password",pass)
                .setBodyParameter("mac",macAddress)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (result!=null){
                    // Steps run in this order: user data, token, login mode and avatar, notes,
                    // highlights, sounds, then books. Each step reads its own key under "data".
                    if (result.get("done").toString().equals("true")){
                        JsonObject o=result.get("data").getAsJsonObject().get("user").getAsJsonObject();
                        Tools.setData(o,getActivity());
                        o=result.get("data").getAsJsonObject().get("access").getAsJsonObject();
                        Tools.settocken(o,getActivity());

//---------------دانلو عکس-----------------
                        setLoginMod(result.get("data").getAsJsonObject().get("user").getAsJsonObject().get("avatar").toString().replace("\"",""));

                        Log.i("vorood", "start");

//وارد کردن نقل و قول ها
                        Log.i("vorood",""+result.getAsJsonObject("data").getAsJsonArray("notes"));
                        getnots(result.getAsJsonObject("data").getAsJsonArray("notes"));

                        //------- highlights -----------
                        Log.i("vorood",""+result.getAsJsonObject("data").getAsJsonArray("highlights"));

                        gethighlights(result.getAsJsonObject("data").getAsJsonArray("highlights"));

                        Log.i("vorooda",""+result.getAsJsonObject("data").getAsJsonArray("sounds"));

                        getsound(result.getAsJsonObject("data").getAsJsonArray("sounds"));

                        Log.i("vorood", "end");

                        // --- vvv my book vvv ---------

                        JsonArray mybooksarray=result.getAsJsonObject("data").getAsJsonArray("books");

                        // Starts the cover download and database insert in the background; the
                        // success Snackbar below shows before that work is done.
                        getMybooks(mybooksarray);

                        Snackbar.make(v, "ورود موفق", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }

                    else {
                        // A reply with done other than true shows the server's message, and the
                        // dialog is closed so the user can try again.
                        Snackbar.make(v, result.get("msg").getAsString(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        dialog.dismiss();
                    }
                }
                //نمایش پیغام عدم دسترسی به سرور
                else {
                    Snackbar.make(v, "عدم دسترسی به سرور", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * Switches the host activity's menu to logged-in mode: it shows the stored username in the
     * header, sets the "login" flag, rebuilds the menu list and enables the user image. Every path
     * through it ends in bastan, either at once or after the avatar download.
     */
    void setLoginMod(String urlimage){

        SharedPreferences shared = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor  editor = shared.edit();
        TextView menuHedearText=(TextView)getActivity().findViewById(R.id.username);
        ListView lv = (ListView)getActivity().findViewById(R.id.list_menu);

        menuHedearText.setText(shared.getString("username", "naboode"));
        menuHedearText.setClickable(false);
        editor.putBoolean("login", true);//for save login mode
        editor.apply();
        lv.setAdapter(new AdapterMenu(getActivity()));
        ImageView userimage=(ImageView)getActivity().  findViewById(R.id.userimage);
        userimage.setEnabled(true);
        // The password is read again from the EditText rather than taken from post, so the text
        // still in the field is what gets stored.
        editor.putString("pass",pass.getText().toString());
        editor.apply();

        //---------------دانلو عکس-----------------
        Log.i("oooo",urlimage);
        // No avatar means there is nothing to download, so the panel is closed at once.
        if (!urlimage.equals("null"))
            new dlpics().execute(Tools.getMainAddress()+urlimage);
        else
            bastan();


    }

    /**
     * Downloads the avatar from the URL given to execute, keeps it in preferences as Base64 PNG
     * text, then closes the registration panel.
     */
    public class dlpics extends AsyncTask<String,String,Bitmap>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap b=download(params[0]);
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap img) {
            // The fragment may have been detached while the download ran, and getActivity would
            // then be null.
            if (getActivity() == null)
                return;
            SharedPreferences shared = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor  editor = shared.edit();
            // A failed download leaves any earlier "avatar" value as it was.
            if (img != null)
                editor.putString("avatar", Tools.encodeToBase64(img, Bitmap.CompressFormat.PNG, 100));
            editor.apply();
            bastan();
            super.onPostExecute(img);
        }
    }

    /**
     * Hides the registration panel with the exit animation, using views of the host activity.
     */
    void bastan(){
        LinearLayout registview=(LinearLayout)getActivity().findViewById(R.id.registviewmenu);
        Animation animFadein = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.payin_kharej);
        registview.startAnimation(animFadein);
        registview.setVisibility(View.INVISIBLE);

    }

    /**
     * Returns the decoded image, or null if the connection fails or the stream cannot be decoded.
     * RGB_565 uses two bytes per pixel and drops alpha.
     */
    Bitmap download(String url){

        Bitmap bmImg = null;
        try {
            URL ImageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) ImageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bmImg = BitmapFactory.decodeStream(is, null, options);
            is.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmImg;
    }


    /**
     * Maps each JSON book onto Book with Gson and calls setElementValid on each one. The list
     * always goes to dlpics2, so even an empty array ends in the activity restart and dialog
     * dismissal.
     */
    void getMybooks(JsonArray mybooksArray){
        ArrayList<Book>  books= new ArrayList<>();

        for(int i=0;i<mybooksArray.size();i++){

            Gson gson=new Gson();
            Log.i("inta", mybooksArray.get(i).toString());

            Book book = gson.fromJson(mybooksArray.get(i),Book.class);
            book.setElementValid();
            books.add(book);
        }
        //--------------dlpics--------------
        dlpics2 dl=new dlpics2();
        dl.execute(books);

    }

    /**
     * Runs the cover downloads and file writes in the background, then on the main thread adds
     * every book to the database and restarts the activity.
     */
    public class dlpics2 extends AsyncTask<ArrayList<Book>,String,ArrayList<Book>>{

        @Override
        protected ArrayList<Book> doInBackground(ArrayList<Book>... params) {
                for (int i=0; i<params[0].size();i++) {
                        // download(Book) must run first: besides returning the image, it rewrites
                        // the book's imagepath to root/hb/image/<name>.jpg, the same file
                        // SaveImage writes; for name "abc" both give .../hb/image/abc.jpg.
                        SaveImage(download(params[0].get(i)), params[0].get(i).getName());
                }

            // The same list comes back, now holding the imagepath and image values set by
            // download(Book).
            return params[0];
        }

        @Override
        protected void onPostExecute(ArrayList<Book>  books) {
        // The books are added before the null-activity check, so they are stored even when the
        // fragment has been detached.
        for (int i=0;i<books.size();i++){
            db.addMyBooks(books.get(i));
        }
            if (getActivity() == null)
                return;
        //refresh
            Intent intent = getActivity().getIntent();
            getActivity().finish();
        startActivity(intent);

            dialog.dismiss();
            super.onPostExecute(books);
        }
    }


    /**
     * Converts the Gson array into an org.json array and adds one Highlight per element.
     * org.json's getString also returns numbers as text, so a colour sent as 3 or as "3" both
     * parse. A JSONException stops the loop, and highlights already added stay stored.
     */
    void gethighlights(JsonArray highlight){

        try{

            JSONArray jArray = new JSONArray(highlight.toString());

            for(int i=0;i<jArray.length();i++){
                JSONObject  jobj = jArray.getJSONObject(i);

                Highlight obj=new Highlight(jobj.getInt("highlight_id"),jobj.getInt("text_id"),jobj.getString("highlight_text"),
                        Integer.parseInt(jobj.getString("highlight_color")),
                        Integer.parseInt(jobj.getString("highlight_start")),
                        Integer.parseInt(jobj.getString("highlight_end")),
                        Integer.parseInt(jobj.getString("sharh")),
                        Integer.parseInt(jobj.getString("bookid")),0,0);
                db.addHighlightId(obj);

            }

        }catch (JSONException e){e.printStackTrace();}}
        /**
         * Builds one Note per element the same way as gethighlights and adds it to the database;
         * the numeric fields may arrive as numbers or numeric strings.
         */
        void getnots(JsonArray nots){
        try{

            JSONArray jArray = new JSONArray(nots.toString());

            for(int i=0;i<jArray.length();i++){

                JSONObject  jobj = jArray.getJSONObject(i);

                Note obj=new Note(jobj.getInt("not_id"),jobj.getInt("text_id"),jobj.getString("not_text"),jobj.getString("not_text_user"),
                        Integer.parseInt(jobj.getString("notstart")),
                        Integer.parseInt(jobj.getString("bookid")),
                        Integer.parseInt(jobj.getString("sharh")),
                        jobj.getString("title"),
                        0,0,
                        Integer.parseInt(jobj.getString("end"))
                );
                db.addNote(obj);

            }

        }catch (JSONException e){e.printStackTrace();}}


    /**
     * Adds one FavoritSound per element from its id, text_id and bookid, logging each one after it
     * is added.
     */
    void getsound(JsonArray sounds){
        try{

            JSONArray jArray = new JSONArray(sounds.toString());

            for(int i=0;i<jArray.length();i++){

                JSONObject  jobj = jArray.getJSONObject(i);

                FavoritSound obj=new FavoritSound(jobj.getInt("id"),jobj.getInt("text_id"),jobj.getInt("bookid"),0,0);
                db.addFavoritSound(obj);
                Log.i("vorood",obj.id+"-"+obj.text_id+"-"+obj.bookId);
            }

        }catch (JSONException e){e.printStackTrace();}}

    /**
     * Downloads a book's cover from its current imagepath and changes the book in place. On
     * success imagepath points to the local file SaveImage will write and image is 0; on any
     * failure, including an undecodable stream, imagepath is emptied and the exam drawable is set.
     */
    Bitmap download(Book obj){

        Bitmap bmImg = null;
        try {
            URL ImageUrl = new URL(obj.getImagepath());
            HttpURLConnection conn = (HttpURLConnection) ImageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bmImg = BitmapFactory.decodeStream(is, null, options);
            is.close();
            conn.disconnect();
            // Turning a null decode into an IOException sends it down the same fallback as a
            // network error.
            if (bmImg == null)
                throw new IOException("Cover could not be decoded");
            String root = Environment.getExternalStorageDirectory().toString();
            obj.setImagepath(root+"/hb/image/"+obj.getName()+".jpg");
            obj.setImage(0);

        } catch (IOException e) {
            obj.setImagepath("");
            obj.setImage(R.drawable.exam);
            e.printStackTrace();
        }
        return bmImg;
    }



    /**
     * Writes the bitmap as a JPEG at quality 90 to hb/image/<name>.jpg, creating the folder if
     * needed.
     */
    private void SaveImage(Bitmap finalBitmap,String name) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root +"/hb/image/");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        String fname = name + ".jpg";
        File file = new File(myDir, fname);
        try {
            // Rejects names that resolve outside the folder; a name such as "../x" has a canonical
            // path that does not start with the folder path, so nothing is written.
            if (!file.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator)) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The old file is deleted before the null check, so a failed download also removes an
        // earlier cover of that name.
        if (file.exists())
            file.delete();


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




}
