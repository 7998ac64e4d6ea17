/*
 * Builds a screen of horizontal book rows for level 2, one row per category id held in payeha,
 * with that row's books read from the local database. If cached books exist, onCreateView draws
 * the rows from the category list saved in shared preferences and then asks the server for
 * changes. If nothing is cached, it fetches from the server, but only when online. getRowsCount
 * fetches the category list and stores it as dash-joined strings, and send then fetches those
 * categories' books. The dlpics task downloads and saves each cover off the UI thread, then
 * makesql inserts the books and makeView redraws every row.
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
 * The lint suppression permits the constructor with arguments; it also writes x and y into the
 * arguments bundle so onCreate can read them back.
 */
@SuppressLint("ValidFragment")
public class Sath2 extends Fragment {
    LinearLayout mainLl;
    TextView message;
    /**
     * sath is stamped on every downloaded book and paired with each category id when rows are read
     * back from the database.
     */
    int sath = 2;
    DatabaseManager db;
    /**
     * Set true by checkForUpdate and false before a first fetch; send reads it to choose between
     * diffing against bookInDatabase and saving every returned book.
     */
    boolean update;
    SharedPreferences shared;
    /**
     * makeView draws this many rows, reading payeha and payehaName by index, so it is set from the
     * category count both when reading preferences and when reading the server answer.
     */
    int paye;
    /**
     * payeha and payehaName are parallel: the id at index i belongs to the name at index i.
     */
    ArrayList<Integer> payeha = new ArrayList<>();
    ArrayList<String> payehaName = new ArrayList<>();
    /**
     * Snapshot read once in onCreateView; send compares server results against it, and later
     * inserts or deletes do not refresh it.
     */
    ArrayList<Book> bookInDatabase;
    int x,y;
    LinearLayout noBook;

    public Sath2() {
    }

    /**
     * Values go both into fields and into the arguments bundle, and onCreate reads them back from
     * the bundle.
     */
    public Sath2(int x,int y) {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sath2, container, false);


        mainLl = (LinearLayout) view.findViewById(R.id.main_ll);
        noBook = (LinearLayout) view.findViewById(R.id.noBook);
        message = (TextView) view.findViewById(R.id.message);
        db = new DatabaseManager(getActivity());
        shared = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        // Cached books decide the path: with any, rows are drawn at once from local data and an
        // update check follows; with none, the server is asked only when online.
        bookInDatabase = db.getBooksFromPS(-1, sath);
        if (bookInDatabase.size() > 0) {

            // The saved strings are dash-joined, e.g. "3-7" with names "A-B" splits into id 3
            // paired with A and id 7 paired with B.
            String strPayeha = shared.getString("sath2Paye", "");
            String strNamePaye = shared.getString("sath2PayeName", "");
            String[] payehaarr = strPayeha.split("-");
            String[] payehaNamearr = strNamePaye.split("-");
            for (int i = 0; i < payehaarr.length; i++) {
                payeha.add(Integer.parseInt(payehaarr[i]));
                payehaName.add(payehaNamearr[i]);
                // The last pass leaves paye equal to the number of pieces, 2 in the example above.
                paye = i + 1;

            }
            // Rows come from cached data before any network answer, so the screen is filled even
            // when the update check fails.
            makeView();

            if (Tools.isOnline(getActivity())) {

            }
            // The status text stays up until makeView or send hides it.
            message.setVisibility(View.VISIBLE);
            message.setText("بررسی برای به روز رسانی...");
            checkForUpdate();
        } else {

            if (Tools.isOnline(getActivity()))
            {
                update = false;
                getRowsCount();
            }
            else
            {

                // Offline with nothing cached, the status text is hidden and the screen stays
                // empty.
                message.setVisibility(View.GONE);
            }
        }



        return view;
    }

    /**
     * Marks the coming fetch as an update, so send deletes cached books the server no longer lists
     * and downloads only new ones.
     */
    void checkForUpdate() {
        update = true;
        getRowsCount();
    }


    /**
     * Fetches the category list. Each data entry's id and name are taken as JSON text with quotes
     * stripped, so an id written as "12" becomes 12.
     */
    void getRowsCount() {
        Ion.with(getActivity())
                .load(Tools.getMainAddress()+"api/v2/getCategoryArray/44")
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                String strPayeha = "";
                String strNamePaye = "";
                if (result != null) {


                    // The lists are refilled from the server's answer, so rows follow its order
                    // and no longer carry the cached entries.
                    payeha.clear();
                    payehaName.clear();
                    // Set to the server's count, so the next makeView draws exactly these rows.
                    paye = result.getAsJsonArray("data").size();
                    for (int i = 0; i < result.getAsJsonArray("data").size(); i++) {
                        int a = Integer.parseInt(result.getAsJsonArray("data").get(i).getAsJsonObject().get("id").toString().replace("\"", ""));
                        String b = result.getAsJsonArray("data").get(i).getAsJsonObject().get("name").toString().replace("\"", "");
                        payeha.add(a);
                        payehaName.add(b);
                        // For ids 3 and 7 this builds "3-7-", and the trailing dash is then cut to
                        // give "3-7", the format onCreateView splits and the path segment send
                        // requests.
                        strPayeha += a + "-";
                        strNamePaye+=b+"-";
                    }
                    if (strPayeha.length() > 0)
                        strPayeha = strPayeha.substring(0, strPayeha.length() - 1);
                    if (strNamePaye.length() > 0)
                        strNamePaye = strNamePaye.substring(0, strNamePaye.length() - 1);
                    // Both strings are saved so a later start without network can rebuild the rows
                    // from cache.
                    SharedPreferences.Editor editor= shared.edit();
                    editor.putString("sath2Paye", strPayeha);
                    editor.apply();
                    editor.putString("sath2PayeName", strNamePaye);
                    editor.apply();

                    if (strPayeha == null) {
                        message.setText("ارتباط با سرور برقرار نیست");
                    } else {
                        send(strPayeha);
                    }

                } else {
                    // A null result leaves the lists and preferences as they were and only shows
                    // the status text.
                    message.setText("ارتباط با سرور برقرار نیست");
                }



            }
        });
    }


    /**
     * Requests books for the dash-joined category ids. Each data entry is parsed into a Book with
     * Gson and tagged with sath, then the set is diffed against the cache or taken whole.
     */
    void send(String cats) {
        Ion.with(getActivity())
                .load(Tools.getMainAddress()+"api/v2/getCategoryBooks/" + cats)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {

                ArrayList<Book> books = new ArrayList<>();
                if (result != null) {


                    for (int i = 0; i < result.getAsJsonArray("data").size(); i++) {
                        Gson gson = new Gson();
                        Book book = gson.fromJson(result.getAsJsonArray("data").get(i), Book.class);
                        book.setElementValid();
                        book.setSath(sath);


                        books.add(book);
                    }
                    // The empty-state layout shows only when both the server answer and the cache
                    // hold no books.
                    if (books.size() == 0 && bookInDatabase.size() == 0) {
                        noBook.setVisibility(View.VISIBLE);
                        message.setVisibility(View.GONE);
                    } else {

                        if (update) {
                            // bb collects server books not yet cached and dd collects cached books
                            // absent from the answer, matching on book id. For example, cache 1,2
                            // and server 2,3 give dd={1} and bb={3}. Each pass is a nested loop,
                            // so its cost grows with the product of both sizes.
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
                            // Removed books are deleted from both tables before any new ones are
                            // added.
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

                            // The task also runs when only deletions happened: with an empty bb it
                            // downloads nothing, but its onPostExecute still redraws so the
                            // deleted books disappear. With no change, the rows drawn from cache
                            // stand and only the status text is hidden.
                            if (bb.size() > 0 || dd.size() > 0)
                                new dlpics().execute(bb);
                            else
                                message.setVisibility(View.GONE);
                        } else {
                            // On a first fetch every returned book is downloaded and inserted.
                            new dlpics().execute(books);
                        }
                        noBook.setVisibility(View.GONE);
                    }


                } else {
                    //error
                    message.setVisibility(View.GONE);
                }


            }
        });
    }


    /**
     * Called from the background thread of dlpics and decodes the cover as RGB_565, two bytes per
     * pixel. On success the book's imagepath is rewritten to its local file under /hb/image/,
     * named after the book, and image is set to 0. On any IOException the path is cleared and
     * image is set to the exam drawable. The returned bitmap may be non-null even when the folder
     * check failed, but SaveImage repeats that check and writes nothing.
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
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            bmImg = BitmapFactory.decodeStream(is, null, options);
            is.close();
            conn.disconnect();
            // A null decode becomes an IOException so it takes the same fallback as a failed
            // download.
            if (bmImg == null)
                throw new IOException("Cover could not be decoded");

            String root = Environment.getExternalStorageDirectory().toString();
            File imageDir = new File(root + "/hb/image/");
            // The name comes from the server, and the canonical check rejects names such as "../x"
            // that would resolve outside the image folder.
            if (!isInsideDir(imageDir, new File(imageDir, obj.getName() + ".jpg"))) {
                throw new IOException("Image name points outside the image folder");
            }
            // The path is set here, and the file itself is written afterwards by SaveImage in the
            // dlpics loop.
            obj.setImagepath(root + "/hb/image/" + obj.getName() + ".jpg");
            obj.setImage(0);
        } catch (IOException e) {

            obj.setImagepath("");
            obj.setImage(R.drawable.exam);

            e.printStackTrace();

        }
        return bmImg;
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to root/hb/image/name.jpg, creating the folder if
     * needed. Exceptions are printed and swallowed, so one bad cover does not stop the loop over
     * the remaining books.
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
            if (!isInsideDir(myDir, file)) {
                return;
            }
            // The old file is deleted before the null check, so a failed download also removes any
            // earlier cover with the same name.
            if (file.exists())
                file.delete();
            if (finalBitmap == null)
                return;
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the appended separator stops a sibling
     * such as /s/hb/imageX from matching /s/hb/image. For example, /s/hb/image/a.jpg passes, while
     * /s/hb/a.jpg and the folder itself fail.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Inserts through a fresh DatabaseManager, then redraws every row from the database so new
     * books appear under their categories.
     */
    void makesql(ArrayList<Book> books) {
        DatabaseManager db = new DatabaseManager(getActivity());
        db.addbooks(books);

        makeView();
    }

    void makeView() {

        // Rows are cleared first because makeView runs once from cache and again after each
        // insert; without this the rows would repeat.
        mainLl.removeAllViews();
        for (int j = 0; j < paye; j++) {
            ArrayList<Book> books = db.getBooksFromPS(payeha.get(j), sath);
            View v = getActivity().getLayoutInflater().inflate(R.layout.row, null);
            RecyclerView rv = (RecyclerView) v.findViewById(R.id.recycler_view22);

            TextView txtPaye = (TextView) v.findViewById(R.id.txt_paye);

            Button btnTakhfif = (Button) v.findViewById(R.id.btn_takhfif);
            txtPaye.setText(payehaName.get(j));
            // finalJ copies the loop index so each listener opens PayePay with its own row's id
            // and name.
            final int finalJ = j;
            btnTakhfif.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {


                                                  // Network is checked first and login second; only
                                                  // when both pass is PayePay started with the "level"
                                                  // and "name" extras.
                                                  if (Tools.isOnline(getActivity())) {
                                                      if (Tools.login(getActivity())) {
                                                          Intent intent = new Intent(getActivity(), PayePay.class);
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
                                          }

            );
            // On API 19 and lower the button background is set to colorAccent in code.
            if (Build.VERSION.SDK_INT <= 19)
                btnTakhfif.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            rv.setHasFixedSize(true);
            // The staggered grid is replaced just below by a linear manager, and the one set last
            // decides the layout.
            rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            RecyclerViewAdapterMain adapter = new RecyclerViewAdapterMain(getActivity(), books, x, y);
            rv.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Reverse layout places the first book at the right end, so the row reads right to
            // left.
            layoutManager.setReverseLayout(true);
            rv.setLayoutManager(layoutManager);
            adapter.notifyDataSetChanged();
            mainLl.addView(v);
        }

        // The status text is hidden after every redraw.
        message.setVisibility(View.GONE);
    }


    /**
     * Takes one list, tries to download and save each cover in the background, and passes the same
     * list, with its image fields updated by download, to onPostExecute.
     */
    public class dlpics extends AsyncTask<ArrayList<Book>, String, ArrayList<Book>> {
        @Override
        protected ArrayList<Book> doInBackground(ArrayList<Book>... params) {
            ArrayList<Book> f = params[0];
            if (f.size() > 0) {
                for (int j = 0; j < f.size(); j++) {
                    Book obj = f.get(j);
                    // download rewrites the book's path before SaveImage writes the file under the
                    // same name.
                    Bitmap c = download(obj);
                    SaveImage(c, f.get(j).getName());
                }
            }
            return f;
        }

        @Override
        protected void onPostExecute(ArrayList<Book> books) {
            // Runs on the UI thread, so the database insert and view rebuild happen after every
            // cover has been tried; nothing is shown once the fragment has left its activity.
            if (getActivity() == null)
                return;
            makesql(books);
            super.onPostExecute(books);
        }
    }


}
