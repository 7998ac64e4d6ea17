package com.zenlebex.rederbook;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlebex.AppTestCase;
import com.zenlebex.hozebook.R;
import com.zenlebex.rederbook.activitys.MainActivity;
import com.zenlebex.rederbook.activitys.TabHighlightActivity;
import com.zenlebex.rederbook.database.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Helpers for the reader's tests on the stand-in's sample book 1 "امثله": paragraphs 101..115, 3 a page. */
public abstract class ReaderTestCase extends AppTestCase {
    DatabaseManager db;

    /** Book 1's files in place; bought means signed in with the book in tbl_my_book. */
    void setUpBook(boolean bought) throws Exception {
        installBookFiles("sample", "امثله");
        db = new DatabaseManager(app);
        prefs().edit().putBoolean("firstRead", true).apply();
        if (bought) {
            prefs().edit().putBoolean("login", true).apply();
            db.addMyBooks(db.getBook(1));
        }
    }

    MainActivity reader(Intent extras) {
        return readerScreen(extras).get();
    }

    /** The same reader, with its controller for turning or closing it. */
    ActivityController<MainActivity> readerScreen(Intent extras) {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("id", 1).putExtras(extras)).setup();
        waitFor(() -> pager(screen.get()).getAdapter() != null);
        return screen;
    }

    /** The reader the given intent (started by another screen) opens. */
    MainActivity reopened(Intent next) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return reader(next);
    }

    MainActivity reader() {
        return reader(new Intent());
    }

    static ViewPager pager(MainActivity reader) {
        return (ViewPager) reader.findViewById(R.id.pager);
    }

    TextView paragraph(Activity a, int id) {
        waitFor(() -> a.findViewById(id) != null && ((TextView) a.findViewById(id)).getLayout() != null);
        return (TextView) a.findViewById(id);
    }

    /** The page number label the fragment shows under its paragraphs. */
    String pageLabel(TextView paragraph) {
        ViewGroup page = (ViewGroup) paragraph.getParent();
        return ((TextView) page.getChildAt(page.getChildCount() - 1)).getText().toString();
    }

    /** Selects [start, end) and taps an item of the selection bar the paragraph holds. */
    static void selectionBar(TextView tv, int start, int end, int item) {
        Selection.setSelection((Spannable) tv.getText(), start, end);
        ActionMode.Callback bar = tv.getCustomSelectionActionModeCallback();
        assertTrue(bar.onActionItemClicked(null, new RoboMenuItem(item)));
    }

    /** A finger tap on the character at offset (where the layout puts it), through the paragraph's movement method. */
    void tap(TextView tv, int offset) {
        Layout l = tv.getLayout();
        int line = l.getLineForOffset(offset);
        int x = (int) Math.min(l.getPrimaryHorizontal(offset), l.getPrimaryHorizontal(offset + 1)) - 10;
        while (l.getOffsetForHorizontal(line, x) != offset && l.getOffsetForHorizontal(line, x) != offset + 1)
            assertTrue("no place on the line for " + offset, (x += 2) < tv.getWidth());
        float y = tv.getTotalPaddingTop() + (l.getLineTop(line) + l.getLineBottom(line)) / 2f;
        long t = SystemClock.uptimeMillis();
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + tv.getTotalPaddingLeft(), y, 0));
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + tv.getTotalPaddingLeft(), y, 0));
        idle();
    }

    RecyclerView list(View root, int id, int rows) {
        RecyclerView rv = (RecyclerView) root.findViewById(id);
        waitFor(() -> rv.getChildCount() == rows && (rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount()) == rows);
        return rv;
    }

    /** The list of one colour's tab (0 yellow, 1 blue, 2 green). */
    static View tab(TabHighlightActivity tabs, int colour) {
        return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + colour).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    static <T> T[] spans(TextView tv, Class<T> type) {
        return ((Spanned) tv.getText()).getSpans(0, tv.length(), type);
    }

    /** The player in the screen's R.id.fragment_place, once it plays a 5 s sound. */
    View playing(Activity a) {
        View player = a.findViewById(R.id.fragment_place);
        waitFor(() -> text(player, R.id.name_sound).equals("00:00:05"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.scalPlayer).getVisibility());
        return player;
    }

    static void soundAt(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }
}
