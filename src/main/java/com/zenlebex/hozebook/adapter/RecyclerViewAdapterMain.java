/*
 * Binds a list of Book objects to RecyclerView cards showing cover, name, title and three tag
 * icons. The cover comes from a file under external storage when the book's image id is 0,
 * otherwise from that resource id. Tapping a card, or choosing details in its popup, opens
 * DetailsBookActivity. Choosing read opens the reader only if the book's docs folder already
 * exists, and otherwise shows DialogDownload. The context is cast to Activity to finish it and to
 * build the dialog, so it must be an Activity.
 */
package com.zenlebex.hozebook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zenlebex.buybook.DetailsBookActivity;
import com.zenlebex.buybook.DialogDownload;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.models.Book;
import com.zenlebex.rederbook.activitys.MainActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class RecyclerViewAdapterMain extends RecyclerView.Adapter<RecyclerViewHolderMain> {

    private Context context;
    /**
     * The initial empty list is replaced by the constructor argument, which may be null;
     * getItemCount returns 0 in that case.
     */
    private ArrayList<Book> arrayList = new ArrayList<>();
    int sizeX, sizeY;
    Drawable befor;
    public RecyclerViewAdapterMain(Context context, ArrayList<Book> arrayList, int sizeX, int sizeY) {
        this.context = context;
        this.arrayList = arrayList;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        // Scaled once to the card size and reused as both placeholder and error image for every
        // row.
        befor=resize(context.getResources().getDrawable(R.drawable.befor), sizeX, sizeY);

    }

    @Override
    public int getItemCount() {
        return (null != arrayList ? arrayList.size() : 0);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolderMain mainHolder, final int position) {
        final Book book = arrayList.get(position);

        // An image id of 0 means the book has no bundled resource, so the cover is read from
        // hb/image/<name>.jpg on external storage.
        if (arrayList.get(position).getImage() == 0) {
            String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            Log.i("aaaaaaaaa", baseDir + File.separator + "hb/image/" + arrayList.get(position).getName() + ".jpg");

            // NO_CACHE skips Picasso's memory cache, so each bind rereads the file and a replaced
            // cover file shows at once.
            Picasso.with(context)
                    .load(new File(baseDir + File.separator + "hb/image/" + arrayList.get(position).getName() + ".jpg"))
                    .resize(sizeX, sizeY).centerCrop().error(befor).placeholder(befor)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(mainHolder.bookImage);


        } else {
            Picasso.with(context)
                    .load(arrayList.get(position).getImage())
                    .resize(sizeX, sizeY).centerCrop().error(befor).placeholder(befor).memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(mainHolder.bookImage);
        }

        String n = arrayList.get(position).getName();
        // Names longer than 17 characters are cut to 15 plus "...". A 20-character name shows 18
        // characters, while names of 16 or 17 characters stay whole.
        if (n.length() > 17)
            n = arrayList.get(position).getName().substring(0, 15) + "...";

        mainHolder.name.setText(n);
        mainHolder.title.setText(arrayList.get(position).getTitle());

        // Each flag hides its tag when 0 and shows it otherwise. Both branches set visibility
        // because recycled rows keep the previous row's state.
        if (arrayList.get(position).getMusic() == 0) {
            mainHolder.musicTag.setVisibility(View.GONE);
        } else {
            mainHolder.musicTag.setVisibility(View.VISIBLE);
        }

        if (arrayList.get(position).getDes() == 0) {
            mainHolder.desTag.setVisibility(View.GONE);
        } else {
            mainHolder.desTag.setVisibility(View.VISIBLE);
        }

        if (arrayList.get(position).getFree() == 0) {
            mainHolder.freeTag.setVisibility(View.GONE);
        } else {
            mainHolder.freeTag.setVisibility(View.VISIBLE);
        }

        mainHolder.threeDots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(context, view);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.popupmenu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Choices are matched by the exact title text of the inflated menu items,
                        // so a retitled menu item would match neither branch.
                        if (item.getTitle().equals("مطالعه کتاب")) {
                            // The reader opens only when the book folder exists. Otherwise
                            // getDitalsbook has just shown the download dialog and nothing is
                            // opened now.
                            if (getDitalsbook(arrayList.get(position))) {
                                Intent i = new Intent(context, MainActivity.class);
                                i.putExtra("id", arrayList.get(position).getBookId());
                                i.putExtra("par", -1);
                                context.startActivity(i);
                                ((Activity)context).finish();
                            }

                        } else if (item.getTitle().equals("جزئیات")) {
                            Intent i = new Intent(context, DetailsBookActivity.class);
                            i.putExtra("id", arrayList.get(position).getBookId());
                            context.startActivity(i);
                            ((Activity)context).finish();
                        }

                        return true;
                    }
                });
                popup.show();


            }
        });

        // Same effect as the popup's details choice: opens DetailsBookActivity for this book's id
        // and finishes the host activity.
        mainHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, DetailsBookActivity.class);
                i.putExtra("id", arrayList.get(position).getBookId());
                context.startActivity(i);
                ((Activity)context).finish();
            }
        });

    }

    @Override
    public RecyclerViewHolderMain onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View mainGroup = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_main_row, viewGroup, false);
        RecyclerViewHolderMain listHolder = new RecyclerViewHolderMain(mainGroup);
        return listHolder;
    }

    /**
     * Assumes the drawable is a BitmapDrawable, or the cast throws. Scaling is done without
     * filtering.
     */
    private Drawable resize(Drawable image, int x, int y) {
        Bitmap bitmapResized = Bitmap.createScaledBitmap(((BitmapDrawable) image).getBitmap(), x, y, false);

        return new BitmapDrawable(context.getResources(), bitmapResized);
    }

    /**
     * Returns true when external-storage/hb/docs/<name> already exists. Otherwise it calls mkdir
     * for that path and shows a non-cancelable DialogDownload for the book, then returns false.
     * mkdir creates only the last path level, so it succeeds only when hb/docs already exists.
     */
    boolean getDitalsbook(Book obj) {
        Log.i("soal", "2");
        boolean r;
        String root = Environment.getExternalStorageDirectory().toString();

        File f = new File(root + "/hb/docs/" + obj.getName());
        if (f.exists())
            r = true;
        else {
            r = false;
            f.mkdir();
            DialogDownload dd = new DialogDownload((Activity) context, obj, "", -1);
            dd.setCancelable(false);
            dd.show();
        }

        Log.i("soal", "1" + r);


        return r;
    }

}
