/*
 * Holds the views of one highlight row from list_item: the text plus the eye, back, delete and
 * seenk icons, looked up once when the holder is created so RecyclerView_Adapter can bind them
 * without further findViewById calls.
 */
package com.zenlebex.rederbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlebex.hozebook.R;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public ImageView eye,back,delete,seenk;

    public RecyclerViewHolder(View view) {
        super(view);
        text= (TextView) view.findViewById(R.id.text);
        eye= (ImageView) view.findViewById(R.id.eye);
        back= (ImageView) view.findViewById(R.id.back_to_text);
        delete= (ImageView) view.findViewById(R.id.delete);
        seenk= (ImageView) view.findViewById(R.id.seenk);


    }
}
