/*
 * Shows the user's purchased books from the local database as a three-column grid, or a message
 * panel in their place. onCreateView loads the books first and then picks one of three states.
 * When the user is not logged in, it shows the login message and hides the list. When the user is
 * logged in with no books, it shows the panel with an empty-shelf text and image. When the user is
 * logged in with books, makeView builds the grid and sizes each cover from the screen width.
 */
package com.zenlebex.hozebook.fragments;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.adapter.RecyclerViewAdapterMain;
import com.zenlebex.hozebook.models.Book;
import com.zenlebex.hozebook.tools.Tools;
import com.zenlebex.rederbook.database.DatabaseManager;

import java.util.ArrayList;

public class MyBooks extends Fragment {

    RecyclerView rv;
    SharedPreferences shared;
    DatabaseManager db;
    String getOnline="";
    boolean update;
    ArrayList<Book> bthemp;
    ArrayList<Integer> payeha = new ArrayList<Integer>();
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_my_books, container, false);
        rv=(RecyclerView)view.findViewById(R.id.recycler_view22);
        LinearLayout loginmessage=(LinearLayout)view.findViewById(R.id.loginmessage);

        db=new DatabaseManager(getActivity());

        // Purchased books are read before the login check, so the query runs even when the user is
        // logged out.
        bthemp=db.getMyBooks();

        if (Tools.login(getActivity())) {
            loginmessage.setVisibility(View.INVISIBLE);
            rv.setVisibility(View.VISIBLE);
            if(bthemp.size()>0)
                makeView();
            else
            {
                // With no purchases, the message panel is reused to show the empty-shelf text and
                // image; the list stays visible but has no adapter.
                loginmessage.setVisibility(View.VISIBLE);
                rv.setVisibility(View.VISIBLE);
                TextView tv=(TextView)view.findViewById(R.id.messagetext);
                ImageView img=(ImageView)view.findViewById(R.id.messageimage);
                tv.setText("کتابی خریداری نشده!");
                img.setImageResource(R.drawable.empty);
            }

        } else
        {
            loginmessage.setVisibility(View.VISIBLE);
            rv.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    void makeView(){
        // getSize returns the usable display size in pixels, and only its width drives the cover
        // size.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int y = size.y;

        // Each cover gets the screen width divided by 3.6, leaving room for three per row, and its
        // height is 1.4 times that width. On a screen 1080 pixels wide this gives 300 by 420.
        int imagesizex=(int)(width/3.6);
        int imagesizey=(int)(imagesizex*1.4);

        rv.setHasFixedSize(true);

        rv.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        RecyclerViewAdapterMain adapter = new RecyclerViewAdapterMain(getActivity(), bthemp,imagesizex,imagesizey);
        rv.setAdapter(adapter);
        // Notify the adapter for data change.
        adapter.notifyDataSetChanged();
    }

}
