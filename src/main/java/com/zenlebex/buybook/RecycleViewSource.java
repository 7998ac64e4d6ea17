/*
 * Adapter that shows one coloured text tile per entry for a RecyclerView. arrayList holds urls
 * that are opened in PdfView when a tile is tapped, and name holds the labels at the same
 * positions. onCreateViewHolder inflates item_row_source into a RecyclerViewHolderSource, and
 * onBindViewHolder sets the label, the click handler and a random background. getDitalsbook checks
 * for a local folder for a Book and opens DialogDownload when it is missing.
 */
package com.zenlebex.buybook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.models.Book;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public  class RecycleViewSource extends RecyclerView.Adapter <RecyclerViewHolderSource>{
    /**
     * Parallel to name: the row count comes from arrayList, and binding reads name at the same
     * index, so name needs at least as many entries.
     */
    private ArrayList <String> arrayList = new ArrayList <>();
    private ArrayList <String> name =new ArrayList <>();

    private Context context;
    int sizeX;
    int sizeY;

    public RecycleViewSource(Context context, ArrayList <String> arrayList,ArrayList <String> name,int sizeX,int sizeY) {
        this.context = context;
        this.arrayList = arrayList;
        this.name = name;
        this.sizeX=sizeX;
        this.sizeY=sizeY;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return (null != arrayList ? arrayList.size() : 0);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolderSource mainHolder, final int position) {

        mainHolder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context,PdfView.class);
                i.putExtra("url",arrayList.get(position));
                // Sent along with the url; PdfView reads it under the key "pass".
                i.putExtra("pass",0);
                context.startActivity(i);

            }
        });

        mainHolder.text.setText(name.get(position));
        // A fresh random opaque colour is picked on every bind, so a tile can change colour when
        // it is rebound during scrolling.
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        mainHolder.text.setBackgroundColor(color);
    }

    @Override
    public RecyclerViewHolderSource onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewGroup mainGroup = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_source, viewGroup, false);
        RecyclerViewHolderSource listHolder = new RecyclerViewHolderSource(mainGroup);
        return listHolder;
    }


    boolean getDitalsbook(Book obj){
        Log.i("soal","2");
        boolean r;
        // The folder path is the external storage root followed by /hb/docs/ and the book name.
        String root = Environment.getExternalStorageDirectory().toString();
        File f = new File(root + "/hb/docs/"+obj.getName());


        if (f.exists()){
            r=true;
        }else{
            r=false;
            // mkdir creates only the last directory, so it succeeds only if /hb/docs already
            // exists.
            f.mkdir();
            // The cast requires the adapter's context to be an Activity.
            DialogDownload dd=new DialogDownload((Activity) context,obj,"",-1);
            dd.setCancelable(false);
            dd.show();
        }
        Log.i("soal","1"+r);

        // True only when the folder already existed; false means a download dialog was just shown.
        return r;
    }





}
