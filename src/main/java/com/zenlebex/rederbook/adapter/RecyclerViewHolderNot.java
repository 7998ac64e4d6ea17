/*
 * Holds the views of one note row from list_item_not, looked up once per holder: the note text,
 * the user's own text, the title, and the eye, back, delete and seenk icons that
 * RecyclerView_Adapter_Note binds.
 */
package com.zenlebex.rederbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlebex.hozebook.R;

public class RecyclerViewHolderNot extends RecyclerView.ViewHolder {
        public TextView text,textUser,title;
        public ImageView eye,back,delete,seenk;

    public RecyclerViewHolderNot(View view) {
        super(view);
        text= (TextView) view.findViewById(R.id.text);
        textUser= (TextView) view.findViewById(R.id.textuser);
        title= (TextView) view.findViewById(R.id.titlecard);
        eye= (ImageView) view.findViewById(R.id.eye);
        back= (ImageView) view.findViewById(R.id.back_to_text);
        delete= (ImageView) view.findViewById(R.id.delete);
        seenk= (ImageView) view.findViewById(R.id.seenk);


    }
}
