/*
 * Shows the books of level 3 as one horizontal row per category, using the local database first
 * and the server to keep it current. At start, stored books and the category lists saved in
 * preferences are drawn at once, and then an update check runs; with nothing stored, a full
 * download runs instead. getRowsCount fetches the categories and saves them, send fetches their
 * books, and dlpics downloads and saves each cover before makesql writes the books and makeView
 * redraws the rows. The update flag, set before the fetch and read in the callback, decides
 * whether send diffs against the stored books or inserts everything.
 */
package com.zenlebex.hozebook.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.activitys.PayePay;
import com.zenlebex.hozebook.adapter.RecyclerViewAdapterMain;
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

/**
 * Lint is silenced because the fragment has a constructor with arguments besides the empty one.
 */
@SuppressLint("ValidFragment")
public class Sath3 extends Fragment {
    LinearLayout mainLl;
    LinearLayout noBook;
    TextView message;
    /**
     * Level number, used both to query the database and to tag every downloaded book.
     */
    int sath = 3;
    DatabaseManager db;
    /**
     * Category ids, index-aligned with payehaName; makeView reads both by the same index.
     */
    ArrayList<Integer> payeha = new ArrayList<>();
    ArrayList<String> payehaName = new ArrayList<>();
    /**
     * Number of categories makeView draws, which is one row per index from 0 to paye - 1.
     */
    int paye;
    ArrayList<Book> bookInDatabase;
    SharedPreferences shared;
    /**
     * True when send must diff server books against stored ones, false when every fetched book is
     * new.
     */
    boolean update;
    /**
     * x and y are only passed on to each row's adapter.
     */
    int x;
    int y;

    public Sath3() {
    }

    /**
     * Writing x and y into the arguments lets onCreate recover them even when the system rebuilds
     * the fragment through the empty constructor.
     */
    public Sath3(int x, int y) {
        this.x = x;
        this.y = y;
        Bundle args = new Bundle();
        args.putInt("x", x);
        args.putInt("y", y);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system restores comes through the empty constructor; x and y come
        // back from its arguments.
        x = getArguments().getInt("x");
        y = getArguments().getInt("y");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sath3, container, false);
        mainLl = (LinearLayout) view.findViewById(R.id.main_ll);
        noBook = (LinearLayout) view.findViewById(R.id.noBook);
        message = (TextView) view.findViewById(R.id.message);
        db = new DatabaseManager(getActivity());
        shared = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // The size of this stored list decides between drawing cached rows plus an update check,
        // or a first full download.
        bookInDatabase = db.getBooksFromPS(-1, sath);

        if (bookInDatabase.size() > 0) {
            // The two preference strings are split on '-' and read at the same index i, so they
            // match only while no category name contains '-'; with ids "4-7", paye ends as 2.
            String[] payehaarr = shared.getString("sath3Paye", "").split("-");
            String[] payehaNamearr = shared.getString("sath3PayeName", "").split("-");
            for (int i = 0; i < payehaarr.length; i++) {
                payeha.add(Integer.parseInt(payehaarr[i]));
                payehaName.add(payehaNamearr[i]);
                paye = i + 1;
            }
            makeView();
            if (Tools.isOnline(getActivity())) {

            }
            message.setVisibility(View.VISIBLE);
            message.setText("بررسی برای به روز رسانی...");
            checkForUpdate();
        } else {
            if (Tools.isOnline(getActivity())) {
                update = false;
                getRowsCount();
            } else {
                message.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * The flag is set before the request because the send callback reads it later.
     */
    void checkForUpdate() {
        update = true;
        getRowsCount();
    }

    /**
     * Fetches the category array for the fixed id in the URL; on success it replaces both
     * in-memory lists and the saved strings, then requests the books of those categories.
     */
    void getRowsCount() {
        Ion.with(getActivity())
                .load(Tools.getMainAddress() + "api/v2/getCategoryArray/" + 45)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        String strPayeha = "";
                        String strNamePaye = "";
                        // A null result means the request failed; the exception is not examined.
                        if (result != null) {
                            payeha.clear();
                            payehaName.clear();
                            // Rows drawn later use this count, so it must match the number of
                            // entries added below.
                            paye = result.getAsJsonArray("data").size();
                            for (int i = 0; i < result.getAsJsonArray("data").size(); i++) {
                                // toString on a JSON value keeps quotes around strings, so
                                // stripping them lets a string id "12" and a numeric id 12 both
                                // parse to 12.
                                int a = Integer.parseInt(result.getAsJsonArray("data").get(i).getAsJsonObject().get("id").toString().replace("\"", ""));
                                String b = result.getAsJsonArray("data").get(i).getAsJsonObject().get("name").toString().replace("\"", "");
                                payeha.add(a);
                                payehaName.add(b);
                                strPayeha += a + "-";
                                strNamePaye += b + "-";
                            }
                            // Drops the trailing separator: ids 4 and 7 build "4-7-" and are saved
                            // and sent as "4-7".
                            if (strPayeha.length() > 0)
                                strPayeha = strPayeha.substring(0, strPayeha.length() - 1);
                            if (strNamePaye.length() > 0)
                                strNamePaye = strNamePaye.substring(0, strNamePaye.length() - 1);
                            SharedPreferences.Editor editor = shared.edit();
                            editor.putString("sath3Paye", strPayeha);
                            editor.apply();
                            editor.putString("sath3PayeName", strNamePaye);
                            editor.apply();
                            if (strPayeha == null)
                                message.setText("ارتباط با سرور برقرار نیست");
                            else
                                send(strPayeha);
                        } else
                            message.setText("ارتباط با سرور برقرار نیست");
                    }
                });
    }

    /**
     * Requests the books for the '-'-joined category ids and hands the new ones to dlpics, which
     * ends with a database write and a redraw.
     */
    void send(String cats) {
        Ion.with(getActivity()).load(Tools.getMainAddress() + "api/v2/getCategoryBooks/" + cats).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        ArrayList<Book> books = new ArrayList<Book>();
                        if (result != null) {
                            for (int i = 0; i < result.getAsJsonArray("data").size(); i++) {
                                Gson gson = new Gson();
                                Book book = gson.fromJson(result.getAsJsonArray("data").get(i), Book.class);
                                // Every fetched book is tagged with this fragment's level before
                                // it can be stored.
                                book.setElementValid();
                                book.setSath(sath);
                                books.add(book);
                            }
                            // Only when both the server and the database have no books is the
                            // empty notice shown.
                            if (books.size() == 0 && bookInDatabase.size() == 0) {
                                noBook.setVisibility(View.VISIBLE);
                                message.setVisibility(View.GONE);
                            } else {
                                // Update mode keeps the database in step with the server: stored
                                // books absent from the reply are deleted, and only reply books
                                // not yet stored are downloaded. With stored ids {1,2} and server
                                // ids {2,3}, book 1 is deleted and only book 3 is fetched.
                                if (update) {
                                    ArrayList<Book> bb = new ArrayList<>();
                                    ArrayList<Book> dd = new ArrayList<>();
                                    for (int i = 0; i < bookInDatabase.size(); i++) {
                                        Book bobj = bookInDatabase.get(i);
                                        boolean exist = false;
                                        for (int j = 0; j < books.size(); j++) {
                                            if (books.get(j).getBookId() == bobj.getBookId()) {
                                                exist = true;
                                                break;
                                            }
                                        }
                                        if (!exist) {
                                            dd.add(bobj);
                                        }
                                    }

                                    for (int i = 0; i < dd.size(); i++) {
                                        db.deleteBook(dd.get(i).getBookId());
                                        db.deleteMyBook(dd.get(i).getBookId());
                                    }

                                    for (int i = 0; i < books.size(); i++) {
                                        Book bobj = books.get(i);
                                        boolean exist = false;
                                        for (int j = 0; j < bookInDatabase.size(); j++) {
                                            if (bookInDatabase.get(j).getBookId() == bobj.getBookId()) {
                                                exist = true;
                                                break;
                                            }
                                        }
                                        if (!exist) {
                                            bb.add(bobj);
                                        }
                                    }
                                    // Deletions alone still go through dlpics with an empty list,
                                    // so onPostExecute redraws the rows without the deleted books;
                                    // with no change at all only the message is hidden.
                                    if (bb.size() > 0 || dd.size() > 0)
                                        new dlpics().execute(bb);
                                    else
                                        message.setVisibility(View.GONE);
                                } else {
                                    new dlpics().execute(books);
                                }
                                noBook.setVisibility(View.GONE);
                            }
                        } else
                            message.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Downloads one cover and points the book at the local file SaveImage will write for it; the
     * path is set here, before the file exists, and any failure gives an empty path and the
     * bundled drawable instead.
     */
    Bitmap download(Book obj) {
        Bitmap bmImg = null;
        try {
            URL ImageUrl = new URL(obj.getImagepath());
            HttpURLConnection conn = (HttpURLConnection) ImageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel instead of four, halving the memory each cover
            // takes.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bmImg = BitmapFactory.decodeStream(is, null, options);
            is.close();
            conn.disconnect();
            if (bmImg == null)
                throw new IOException("Cover could not be decoded");
            String root = Environment.getExternalStorageDirectory().toString();
            // A name that would resolve outside the image folder gets the bundled drawable rather
            // than a local path.
            if (imageFile(obj.getName()) != null) {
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
     * Runs the downloads on a worker thread and returns the same list, whose books now carry their
     * cover paths, to the main thread.
     */
    public class dlpics extends AsyncTask<ArrayList<Book>, String, ArrayList<Book>> {

        @Override
        protected ArrayList<Book> doInBackground(ArrayList<Book>... params) {
            if (params[0].size() > 0) {
                for (int i = 0; i < params[0].size(); i++) {
                    // Each book is downloaded and saved in turn; download must run first because
                    // it also sets the path stored with the book.
                    SaveImage(download(params[0].get(i)), params[0].get(i).getName());
                }
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(ArrayList<Book> books) {
            // onPostExecute runs on the main thread, so the database write is followed by a view
            // rebuild that may touch views; nothing is shown once the fragment has left its activity.
            if (getActivity() == null)
                return;
            makesql(books);
            super.onPostExecute(books);
        }
    }

    /**
     * Resolves the cover file for a book name and returns null unless its canonical path lies
     * inside the image folder. The separator appended to the prefix keeps a sibling folder such as
     * ".../imageX" from passing, and a name like "../x" also gives null.
     */
    private File imageFile(String name) {
        File myDir = new File(Environment.getExternalStorageDirectory().toString() + "/hb/image/");
        File file = new File(myDir, name + ".jpg");
        try {
            if (file.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator))
                return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes a cover as JPEG at quality 90 into the image folder, creating the folder first if
     * needed.
     */
    private void SaveImage(Bitmap finalBitmap, String name) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/hb/image/");
        if (!myDir.exists())
            myDir.mkdirs();

        File file = imageFile(name);
        if (file == null)
            return;
        // Any old cover is deleted before the null check, so a failed download leaves no outdated
        // image under that name.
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

    /**
     * Stores the books, then redraws from the database, so the rows show exactly what was written.
     */
    void makesql(ArrayList<Book> books) {
        DatabaseManager db = new DatabaseManager(getActivity());
        db.addbooks(books);
        makeView();
    }

    /**
     * Rebuilds every category row from the database, replacing all earlier rows; payeha and
     * payehaName must hold at least paye entries.
     */
    void makeView() {
        mainLl.removeAllViews();
        for (int j = 0; j < paye; j++) {
            ArrayList<Book> books = db.getBooksFromPS(payeha.get(j), sath);
            View v = getActivity().getLayoutInflater().inflate(R.layout.row, null);
            RecyclerView rv = (RecyclerView) v.findViewById(R.id.recycler_view22);
            TextView txtPaye = (TextView) v.findViewById(R.id.txt_paye);
            final Button btnTakhfif = (Button) v.findViewById(R.id.btn_takhfif);
            txtPaye.setText(payehaName.get(j));
            // The listener needs a final copy of the loop index so each button opens its own
            // category.
            final int finalJ = j;
            btnTakhfif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Tools.isOnline(getActivity())) {
                        if (Tools.login(getActivity())) {
                            Intent intent = new Intent(getActivity(), PayePay.class);
                            // The payment screen receives the category id as "level" together with
                            // its name.
                            intent.putExtra("level", payeha.get(finalJ));
                            intent.putExtra("name", payehaName.get(finalJ));
                            startActivity(intent);
                        } else {
                            Snackbar.make(v, "ابتدا وارد حساب کاربری خود شوید", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    } else {
                        Snackbar.make(v, "اینترنت متصل نیست", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
            });
            // On API level 19 and below the button gets the accent color set directly as its
            // background.
            if (Build.VERSION.SDK_INT <= 19) {
                btnTakhfif.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }
            rv.setHasFixedSize(true);
            rv.setLayoutManager(new StaggeredGridLayoutManager(1,
                    StaggeredGridLayoutManager.HORIZONTAL));
            RecyclerViewAdapterMain adapter = new RecyclerViewAdapterMain(getActivity(), books, x, y);
            rv.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Only this last layout manager takes effect; reverse layout starts the horizontal row
            // from its far end.
            layoutManager.setReverseLayout(true);
            rv.setLayoutManager(layoutManager);
            adapter.notifyDataSetChanged();
            mainLl.addView(v);
        }
        // The status message is hidden once all rows are drawn, whether they came from the cache
        // or from a fresh download.
        message.setVisibility(View.GONE);
    }
}
