/*
 * Builds the home screen as a vertical stack of six rows, one per grade. Each row has a label, a
 * discount button and a horizontal list of that grade's books read from the local database. The x
 * and y passed to the second constructor are saved in the fragment arguments, restored in
 * onCreate, and handed to every row's adapter. Each row's button opens PayePay for its grade, but
 * only when the device is online and the user is logged in.
 */
package com.zenlebex.hozebook.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.activitys.PayePay;
import com.zenlebex.hozebook.adapter.RecyclerViewAdapterMain;
import com.zenlebex.hozebook.models.Book;
import com.zenlebex.hozebook.tools.Tools;
import com.zenlebex.rederbook.database.DatabaseManager;

import java.util.ArrayList;

/**
 * The lint suppression is needed because the class declares a constructor with parameters; the
 * arguments bundle is what carries x and y across re-creation.
 */
@SuppressLint("ValidFragment")
public class MainFragment extends Fragment {

    public MainFragment() {
    }

    public MainFragment(int x,int y) {
        this.x=x;
        this.y=y;
        Bundle args=new Bundle();
        args.putInt("x",x);
        args.putInt("y",y);
        setArguments(args);
    }
    /**
     * Level passed together with the grade number to getBooksFromPS for every row.
     */
    int sath=1;
    int paye=6;
    /**
     * Maps a row index to the level code sent to PayePay, so row 0 sends 46 and row 3 sends 55. It
     * needs at least paye entries, because the click handler indexes it with the row index.
     */
    int[] payeha={46,47,48,55,56,57};
    int x;
    int y;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system restores comes through the empty constructor; x and y come
        // back from its arguments.
        x=getArguments().getInt("x");
        y=getArguments().getInt("y");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        LinearLayout mainLl=(LinearLayout)view.findViewById(R.id.main_ll);

        for(int j=0;j<paye;j++) {
            DatabaseManager db=new DatabaseManager(getActivity());

            // The database query uses 1-based grades, so loop index j asks for grade j+1.
            ArrayList<Book> books=db.getBooksFromPS(j+1,sath);

            View v=getActivity().getLayoutInflater().inflate(R.layout.row,null);
            RecyclerView rv =(RecyclerView) v.findViewById(R.id.recycler_view22);
            TextView txtPaye=(TextView) v.findViewById(R.id.txt_paye);
            Button btnTakhfif=(Button) v.findViewById(R.id.btn_takhfif);
            // Copied to a final local because the anonymous listener cannot capture the changing
            // loop variable; each button keeps its own row index.
            final int finalJ = j;
            btnTakhfif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Tools.isOnline(getActivity())) {
                        if (Tools.login(getActivity())) {
                            Intent intent = new Intent(getActivity(), PayePay.class);
                            Log.i("level","" + finalJ);
                            // The screen title is built from the same 1-based grade number that
                            // the row label shows.
                            intent.putExtra("name", "پایه " + (finalJ + 1));
                            intent.putExtra("level", payeha[finalJ]);
                            startActivity(intent);
                        } else
                            Snackbar.make(v, "ابتدا وارد حساب کاربری خود شوید", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                    else
                        Snackbar.make(v, "اینترنت متصل نیست", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            });

            txtPaye.setText("پایه "+(j+1)+"");


            // On API 19 and below, the button gets a flat accent background color.
            if (Build.VERSION.SDK_INT <= 19) {
                btnTakhfif.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }

            rv.setHasFixedSize(true);

            rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));


            RecyclerViewAdapterMain adapter = new RecyclerViewAdapterMain(getActivity(), books,x,y);
            rv.setAdapter(adapter);

            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(getActivity());

            // Set LinearLayoutManager
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // With a horizontal orientation, a reversed layout places the first book at the right
            // edge and lets the row scroll toward the left.
            layoutManager.setReverseLayout(true);
            rv.setLayoutManager(layoutManager);
            // Notify the adapter for data change.
            adapter.notifyDataSetChanged();
            // Rows are appended in loop order, so grade 1 sits at the top.
            mainLl.addView(v);
        }

        return view;
    }

}
