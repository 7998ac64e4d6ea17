/*
 * Binds a list of Highlight records to RecyclerView rows. Each row shows the highlight text,
 * shortened past 250 characters. Its delete button removes the record from the database and the
 * list, its back button opens MainActivity at the highlighted paragraph, and its eye button shows
 * the full text in a DialogNotification. The context is cast to Activity for the dialog and for
 * finishing after navigation, so it must be one.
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
import com.zenlebex.rederbook.models.Highlight;

import java.util.ArrayList;

public class RecyclerView_Adapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    private ArrayList<Highlight> arrayList = new ArrayList<>();
    private Context context;
    public RecyclerView_Adapter(Context context , ArrayList<Highlight> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return arrayList!=null ? arrayList.size():0;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder mainHolder, final int position) {

        // set the data in items, long texts are shortened
        String t=arrayList.get(position).highlight_text;
        // Keeps the first 250 characters and adds " ..."; a 300-character text shows 250
        // characters plus the suffix, while the full text stays in the list for the eye dialog.
        if(t.length()>250){

            t=t.substring(0,250)+" ...";
        }
        mainHolder.text.setText(t);


        // delete the highlight: synced ones and local ones are removed differently
    mainHolder.delete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DatabaseManager db=new DatabaseManager(context);
            if(arrayList.get(position).seenk_server==1) {
                // A seenk_server of 1 goes to deleteHighlight and any other value to
                // deleteHighlightTag, both keyed by highlight_id.
                db.deleteHighlight(arrayList.get(position).highlight_id);
            }else {
                db.deleteHighlightTag(arrayList.get(position).highlight_id);
            }

            // The item leaves the backing list before notifying, and the rows from position onward
            // are then told to rebind so the positions their listeners captured shift down.
            arrayList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position,arrayList.size());

        }
    });
    mainHolder.back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i=new Intent(context, MainActivity.class);
            i.putExtra("id",arrayList.get(position).bookid);
            i.putExtra("par",arrayList.get(position).text_id);
            context.startActivity(i);
            ((Activity)context).finish();
        }
    });
    // Rows with sharh equal to 1 hide and disable back, so they offer no jump to the text; other
    // rows set it visible and enabled again, which a recycled holder needs.
    if(arrayList.get(position).sharh==1){
                mainHolder.back.setVisibility(View.INVISIBLE);
        mainHolder.back.setEnabled(false);

    }else{
        mainHolder.back.setVisibility(View.VISIBLE);
        mainHolder.back.setEnabled(true);

    }

        // The seenk icon is visible only when seenk_server is 1.
        if(arrayList.get(position).seenk_server==1) {
            mainHolder.seenk.setVisibility(View.VISIBLE);
        }else{
            mainHolder.seenk.setVisibility(View.INVISIBLE);
        }
        mainHolder.eye.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogNotification dd2 = new DialogNotification(
                    (Activity) context, arrayList.get(position).highlight_text,"");
            dd2.show();
        }
    });


        // The typeface is loaded from the yekan.ttf asset on every bind and applied to the text
        // view alone.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
        mainHolder.text.setTypeface(tf);
    }


    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
       ViewGroup mainGroup = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item, viewGroup, false);

        RecyclerViewHolder listHolder = new RecyclerViewHolder(mainGroup);
        return listHolder;
    }
}
