/*
 * Shows the highlights stored in the local database for one color and one book in a single-column
 * vertical list, or a comment text view when there are none. The color and book id travel in the
 * arguments Bundle, so onCreate restores them before onCreateView queries the database with them.
 */
package com.zenlebex.rederbook.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlebex.hozebook.R;
import com.zenlebex.rederbook.adapter.RecyclerView_Adapter;
import com.zenlebex.rederbook.database.DatabaseManager;
import com.zenlebex.rederbook.models.Highlight;

import java.util.ArrayList;

/**
 * Lint's non-default-constructor warning is silenced because color and book id are passed to the
 * constructor, which also keeps them in the arguments Bundle; the system recreates the fragment
 * through the no-argument constructor and onCreate reads them back from that Bundle.
 */
@SuppressLint("ValidFragment")
public class OneFragment extends Fragment {

    RecyclerView rv;
    DatabaseManager db;
    ArrayList<Highlight> highlightList;
    /**
     * Filter keys for the highlight query. The two-argument constructor sets them, and onCreate
     * overwrites them from the arguments Bundle.
     */
    int color, bookid;
    TextView comment;

    public OneFragment() {
    }

    public OneFragment(int _color, int _bookid) {
        color = _color;
        bookid = _bookid;
        Bundle args = new Bundle();
        args.putInt("color", _color);
        args.putInt("bookid", _bookid);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to have been set, as the two-argument constructor does; with no
        // arguments getArguments() returns null.
        color = getArguments().getInt("color");
        bookid = getArguments().getInt("bookid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_one, container, false);
        db = new DatabaseManager(getActivity());
        // The list is read again each time the view is created, so returning to the fragment shows
        // the current database contents.
        highlightList = db.getAll(color, bookid);
        rv = (RecyclerView) view.findViewById(R.id.recycler_view22);
        comment = (TextView) view.findViewById(R.id.comment);

        // With an empty result no adapter is attached and the comment view is shown. Otherwise the
        // comment is hidden with INVISIBLE, which still keeps its layout space.
        if (highlightList.size() != 0) {
            rv.setHasFixedSize(true);
            // One span in VERTICAL orientation makes the staggered grid act as a plain vertical
            // list.
            rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
            RecyclerView_Adapter adapter = new RecyclerView_Adapter(getActivity(), highlightList);
            rv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            comment.setVisibility(View.INVISIBLE);
        } else comment.setVisibility(View.VISIBLE);


        return view;
    }
}
