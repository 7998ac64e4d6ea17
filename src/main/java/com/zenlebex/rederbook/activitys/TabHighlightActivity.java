/*
 * Reads the book id and page from the extras, builds one OneFragment per colour with that book id,
 * and shows them in a ViewPager whose tabs come from the TabLayout. Leaving always goes through
 * onBackPressed, which hands the same id and page to a new MainActivity.
 */
package com.zenlebex.rederbook.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenlebex.hozebook.R;
import com.zenlebex.rederbook.fragments.OneFragment;

/**
 * The book's highlights in one tab per colour (1 yellow, 2 blue, 3 green); back and the toolbar
 * reopen MainActivity with the book id and page it was started with, as HighlightsActivity does.
 */
public class TabHighlightActivity extends AppCompatActivity {
    int idbook;
    int p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_highlight);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        Bundle extras = getIntent().getExtras();
        // Without extras both stay -1; with extras but a missing key, getInt gives 0.
        idbook = extras == null ? -1 : extras.getInt("id");
        p = extras == null ? -1 : extras.getInt("page");

        // The array index is the tab position and titles runs parallel to it, so a fourth colour
        // needs an entry in both arrays.
        final Fragment[] fragments = {new OneFragment(1, idbook), new OneFragment(2, idbook), new OneFragment(3, idbook)};
        final String[] titles = {"زرد", "آبی", "سبز"};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the up arrow, leaves the screen this way.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("id", idbook);
        i.putExtra("page", p);
        startActivity(i);
        finish();
    }
}
