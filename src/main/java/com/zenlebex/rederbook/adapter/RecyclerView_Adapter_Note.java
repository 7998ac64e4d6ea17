/*
 * Binds a list of Note records to RecyclerView rows in the same way RecyclerView_Adapter binds
 * highlights, adding a title and the user's own text. Each row shows the note text cut at 250
 * characters and offers a delete, a back button to the noted paragraph in MainActivity, and an eye
 * dialog that shows both the note text and the user's text. The context must be an Activity
 * because the back and eye handlers cast it.
 */
package com.zenlebex.rederbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlebex.hozebook.R;
import com.zenlebex.rederbook.activitys.MainActivity;
import com.zenlebex.rederbook.database.DatabaseManager;
import com.zenlebex.hozebook.dialog.DialogNotification;
import com.zenlebex.rederbook.models.Note;

import java.util.ArrayList;

public class RecyclerView_Adapter_Note extends RecyclerView.Adapter<RecyclerViewHolderNot> {

    private ArrayList<Note> arrayList = new ArrayList<>();
    private Context context;

    public RecyclerView_Adapter_Note(Context context, ArrayList<Note> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolderNot mainHolder, final int position) {

        String t = arrayList.get(position).not_text;
        // A note longer than 250 characters shows its first 250 plus " ..."; one of exactly 250 is
        // shown whole.
        if (t.length() > 250) {

            t = t.substring(0, 250) + " ...";
        }
        mainHolder.text.setText(t);
        // The user's text and the title are shown in full, not shortened.
        mainHolder.textUser.setText(arrayList.get(position).not_text_user);
        mainHolder.title.setText(arrayList.get(position).title);


        // delete the note: synced ones and local ones are removed differently
        mainHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseManager db = new DatabaseManager(context);
                // A seenk_server of 1 goes to deletNot and any other value to deleteNotTag, both
                // keyed by not_id.
                if (arrayList.get(position).seenk_server == 1) {
                    db.deletNot(arrayList.get(position).not_id);
                } else {
                    db.deleteNotTag(arrayList.get(position).not_id);
                }

                // The note is removed from the backing list first, then the rows from position
                // onward are rebound so their captured positions move down.
                arrayList.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, arrayList.size());

            }
        });
        mainHolder.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, MainActivity.class);
                i.putExtra("id", arrayList.get(position).bookid);
                i.putExtra("par", arrayList.get(position).text_id);
                context.startActivity(i);
                ((Activity) context).finish();
            }
        });
        // Rows with sharh equal to 1 hide and disable back; every other row restores it, which
        // recycled holders need.
        if (arrayList.get(position).sharh == 1) {
            mainHolder.back.setVisibility(View.INVISIBLE);
            mainHolder.back.setEnabled(false);

        } else {
            mainHolder.back.setVisibility(View.VISIBLE);
            mainHolder.back.setEnabled(true);

        }
        // The seenk icon is visible only when seenk_server is 1.
        if (arrayList.get(position).seenk_server == 1) {
            mainHolder.seenk.setVisibility(View.VISIBLE);
        } else {
            mainHolder.seenk.setVisibility(View.INVISIBLE);
        }
        mainHolder.eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the untruncated note text and the user's text as its two
                // strings.
                DialogNotification dd2 = new DialogNotification(
                        (Activity) context, arrayList.get(position).not_text,
                        arrayList.get(position).not_text_user);
                dd2.show();
            }
        });


        // The yekan.ttf typeface is applied to the note text only; textUser and title keep their
        // layout font.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
        mainHolder.text.setTypeface(tf);

    }


    @Override
    public RecyclerViewHolderNot onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewGroup mainGroup = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_not, viewGroup, false);

        RecyclerViewHolderNot listHolder = new RecyclerViewHolderNot(mainGroup);
        return listHolder;
    }
}
