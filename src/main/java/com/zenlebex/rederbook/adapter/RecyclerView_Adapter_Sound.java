/*
 * Binds a list of FavoritSound entries into rows of the list_item_sound layout. Each row shows
 * text built from the entry's text_id and has a delete button and a play button. Delete removes
 * the entry from the database and, only when that succeeds, from the backing list, then tells the
 * RecyclerView. Play builds an Attach for the row and hands it to the PlayerFragment hosted in the
 * FavoritSoundActivity, so the context passed in must be that activity.
 */
package com.zenlebex.rederbook.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlebex.hozebook.R;
import com.zenlebex.rederbook.activitys.FavoritSoundActivity;
import com.zenlebex.rederbook.database.DatabaseManager;
import com.zenlebex.rederbook.fragments.PlayerFragment;
import com.zenlebex.rederbook.models.Attach;
import com.zenlebex.rederbook.models.FavoritSound;

import java.util.ArrayList;


public class RecyclerView_Adapter_Sound extends RecyclerView.Adapter<RecyclerViewHolderNot> {
    private ArrayList<FavoritSound> arrayList = new ArrayList<>();
    private Context context;


    public RecyclerView_Adapter_Sound(Context context, ArrayList<FavoritSound> arrayList) {
        this.context = context;
        // The list passed in is stored by reference, so the delete handlers below remove items
        // from the caller's list as well.
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return (arrayList != null ? arrayList.size() : 0);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolderNot mainHolder, final int listPosition) {

        String text = arrayList.get(listPosition).text_id +"";



        // Text longer than 250 characters is cut to its first 250 followed by " ...", so a
        // 300-character string shows 250 characters plus the marker.
        if (text.length() > 250) {
            text = text.substring(0, 250) +" ...";
        }
        mainHolder.text.setText(text);

        mainHolder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatabaseManager db = new DatabaseManager(context);
                // Entries with seenkServer equal to 1 are removed through deleteFavorit and all
                // others through deleteFavoritTag; in both branches the row stays if the database
                // call returns false.
                if (arrayList.get(listPosition).seenkServer == 1) {
                    if (db.deleteFavorit(arrayList.get(listPosition).text_id, arrayList.get(listPosition).bookId)) {
                        arrayList.remove(listPosition);
                        notifyItemRemoved(listPosition);
                        // Rebinding the rows after the removed one recreates their click handlers
                        // with their new positions.
                        notifyItemRangeChanged(listPosition, arrayList.size());
                    }
                } else {
                    if (db.deleteFavoritTag(arrayList.get(listPosition).text_id, arrayList.get(listPosition).bookId)) {
                        arrayList.remove(listPosition);
                        notifyItemRemoved(listPosition);
                        notifyItemRangeChanged(listPosition, arrayList.size());
                    }
                }

            }
        });

        mainHolder.eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mediaUrl = "http://media.example/book/uploads/admin/2016/12/shajarian-rabana.mp3";


                Log.i("gogo", mediaUrl);
                // mediaUrl is a fixed string, so the Attach differs between rows only in the name,
                // id and bookId taken from the entry.
                Attach attach = new Attach(0, 0, arrayList.get(listPosition).text_id +"", mediaUrl, +arrayList.get(listPosition).text_id, arrayList.get(listPosition).bookId);
                // The cast throws ClassCastException unless the adapter was built with a
                // FavoritSoundActivity, and the fragment found in fragment_place must be a
                // PlayerFragment.
                FavoritSoundActivity activity = (FavoritSoundActivity) context;
                PlayerFragment fragment = (PlayerFragment) (activity)
                        .getSupportFragmentManager().findFragmentById(R.id.fragment_place);

                fragment.playSound(attach);
                // The player container is shown only after playSound has been handed the
                // attachment.
                activity.sacalPlayer.setVisibility(View.VISIBLE);

            }
        });

        // The font is loaded from assets again on every bind.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
        mainHolder.text.setTypeface(tf);

    }

    @Override
    public RecyclerViewHolderNot onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        ViewGroup mainGroup = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_sound, viewGroup, false);
        RecyclerViewHolderNot listHolder = new RecyclerViewHolderNot(mainGroup);
        return listHolder;
    }
}
