/*
 * Shows search hits in a ListView, each row holding the paragraph text with every occurrence of
 * the query drawn in red. Tapping a row opens MainActivity at that paragraph of the book and
 * finishes the current activity. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.zenlebex.rederbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlebex.buybook.Paragraf;
import com.zenlebex.hozebook.R;
import com.zenlebex.rederbook.activitys.MainActivity;

import java.util.ArrayList;

public class AdapterSerch extends BaseAdapter {

    ArrayList<Paragraf> list = new ArrayList<>();
    public LayoutInflater myinflater;
    Context context;
    String wordSerch;
    int bookid;

    /**
     * wordSerch is the trimmed query that produced the list; it drives the highlighting, so it
     * must match the text the search used.
     */
    public AdapterSerch(Context c, ArrayList<Paragraf> l,int bookid,String wordSerch) {
        myinflater = LayoutInflater.from(c);
        this.context = c;
        this.list = l;
        this.wordSerch=wordSerch;
        this.bookid=bookid;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = myinflater.inflate(R.layout.item_search,
                    null);

            holder = new ViewHolder();
            holder.text = (TextView) convertView
                    .findViewById(R.id.serchtextitem);

            holder.box= (LinearLayout) convertView.findViewById(R.id.boxsearchitem);


            // keep the holder with the row so it can be reused
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }


        // The listener is set on every bind, not only on inflate, so a recycled row always opens
        // the paragraph at its current position.
        holder.box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context, MainActivity.class);
                i.putExtra("id",bookid);
                // MainActivity is given the book id and the paragraph id under par, not a page.
                i.putExtra("par",list.get(position).id);
                context.startActivity(i);
                ((Activity)context).finish();

            }
        });
        // String.replace wraps every exact occurrence of the query in a red font tag, and
        // Html.fromHtml renders it; for example "x abc y" with the query abc becomes x <font
        // color=#ff2f2f >abc</font> y. The paragraph text itself is also parsed as HTML.
        holder.text.setText(Html.fromHtml(list.get(position).text.replace(wordSerch,"<font color=#ff2f2f >"+wordSerch+"</font>")));

        return convertView;
    }


    /**
     * Caches the two child views of one row so they are looked up once per inflated view.
     */
    static class ViewHolder{

        TextView text;
        LinearLayout box;


    }
}
