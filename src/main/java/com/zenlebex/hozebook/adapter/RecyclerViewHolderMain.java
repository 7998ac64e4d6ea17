/*
 * Holds the views of one book row, found once by id when the row is created.
 * RecyclerViewAdapterMain then fills them on each bind.
 */
package com.zenlebex.hozebook.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlebex.hozebook.R;

public class RecyclerViewHolderMain extends RecyclerView.ViewHolder{

    /**
     * Package-private so RecyclerViewAdapterMain, in the same package, reads them directly.
     */
    TextView name,title;
    ImageView bookImage,threeDots,freeTag,musicTag,desTag;
    CardView card;

    public RecyclerViewHolderMain(View view) {
        super(view);
        this.name = (TextView) view.findViewById(R.id.name);
        this.title = (TextView) view.findViewById(R.id.title);
        this.bookImage = (ImageView) view.findViewById(R.id.image_book);
        this.threeDots = (ImageView) view.findViewById(R.id.three_dots);
        this.freeTag = (ImageView) view.findViewById(R.id.free_tag);
        this.musicTag = (ImageView) view.findViewById(R.id.music_tag);
        this.desTag = (ImageView) view.findViewById(R.id.des_tag);
        this.card = (CardView) view.findViewById(R.id.card_view);

    }
}
