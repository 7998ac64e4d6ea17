/*
 * Holds the card and text views of one item_row_source row, looked up once here so the adapter can
 * bind without repeated findViewById calls.
 */
package com.zenlebex.buybook;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenlebex.hozebook.R;

public class RecyclerViewHolderSource extends RecyclerView.ViewHolder{
    CardView item;
    TextView text;

    public RecyclerViewHolderSource(View itemView) {
        super(itemView);
        item=(CardView)itemView.findViewById(R.id.card_view_item_source);
        text=(TextView)itemView.findViewById(R.id.te);
    }
}
