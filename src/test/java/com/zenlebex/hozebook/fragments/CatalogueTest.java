/*
 * Robolectric tests of MainMenu's level-two tab, Sath2, and its MyBooks tab. levelTwoRows opens
 * the menu and polls until two category rows exist and the first row's list holds books, since the
 * tab fills them from `server` after it is created. The tests check the row labels, the books in
 * each row and the saved covers. They also check that changes on `server` replace cached rows on
 * the next open, that a cover name climbing out of the image folder writes nothing, and that
 * destroying the screen mid-fetch lets the AsyncTask pool drain. Finally, a recreated screen must
 * give all three level tabs the same cover size x.
 */
package com.zenlebex.hozebook.fragments;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlebex.AppTestCase;
import com.zenlebex.hozebook.MainMenu;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.models.Book;
import com.zenlebex.rederbook.database.DatabaseManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CatalogueTest extends AppTestCase {

    private ViewGroup levelTwoRows() {
        MainMenu menu = openMainMenu();
        ViewGroup rows = page(menu, Sath2.class).getView().findViewById(R.id.main_ll);
        // The row count alone is not enough, because a row can exist before its list is filled.
        waitFor(() -> rows.getChildCount() == 2 && row(rows, 0).getChildCount() > 0);
        return rows;
    }

    private static RecyclerView row(ViewGroup rows, int i) {
        return rows.getChildAt(i).findViewById(R.id.recycler_view22);
    }

    /**
     * This builds a minimal level-two book. category picks its row, and the title becomes its
     * cover's file name.
     */
    private static JsonObject book(int id, String title, int category) {
        return JsonParser.parseString("{\"id\":" + id + ",\"title\":\"" + title + "\",\"author\":\"مؤلف\",\"cover\":\"covers/17.png\","
                + "\"has_sound\":\"false\",\"has_description\":\"false\",\"price\":\"0\",\"excerpt\":\"\",\"category\":" + category + ",\"sath\":2}").getAsJsonObject();
    }

    @Test
    public void levelTwoCategoriesAreListedWithTheirCoversSaved() {
        ViewGroup rows = levelTwoRows();
        assertEquals("پایه هفتم", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_paye)).getText().toString());
        assertEquals("پایه هشتم", ((TextView) rows.getChildAt(1).findViewById(R.id.txt_paye)).getText().toString());
        assertEquals(Arrays.asList("مکاسب", "رسائل"), bookNames(row(rows, 0)));
        assertEquals(Collections.singletonList("کفایه"), bookNames(row(rows, 1)));
        // For each book this query returns, the cover must be saved as hb/image/<name>.jpg, with
        // the image path pointing there.
        for (Book b : new DatabaseManager(app).getBooksFromPS(-1, 2)) {
            File cover = new File(storage(), "hb/image/" + b.getName() + ".jpg");
            assertEquals(cover.getPath(), b.getImagepath());
            assertTrue(cover.length() > 0);
        }
    }

    @Test
    public void cachedLevelTwoBooksFollowTheServerOnTheNextOpen() {
        levelTwoRows();
        // Book 16 is removed and book 99 is added to category 50 on `server`. The cache is then
        // seeded with category 50 alone, so a screen built only from the cache would label its
        // first row with that category. commit writes the cache before the next open reads it.
        server.removeBook(16);
        server.addBook(book(99, "کفایه جلد دوم", 50));
        prefs().edit().putString("sath2Paye", "50").putString("sath2PayeName", "پایه هشتم").commit();

        ViewGroup rows = levelTwoRows();
        // The first poll only waits for two rows with content, so this keeps polling until the new
        // book has arrived in the second row.
        waitFor(() -> bookNames(row(rows, 1)).size() == 2);
        assertEquals("the server's categories replace the cached ones", "پایه هفتم",
                ((TextView) rows.getChildAt(0).findViewById(R.id.txt_paye)).getText().toString());
        assertEquals(Collections.singletonList("مکاسب"), bookNames(row(rows, 0)));
        assertEquals(Arrays.asList("کفایه", "کفایه جلد دوم"), bookNames(row(rows, 1)));
        DatabaseManager db = new DatabaseManager(app);
        // Book 16 is also gone from the database, and the added book's cover has been saved.
        assertNull(db.getBook(16));
        assertTrue(new File(db.getBook(99).getImagepath()).length() > 0);
    }

    @Test
    public void leavingTheMainScreenWhileCoversAreFetchedIsSafe() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The task count is recorded first, so the next poll can tell that opening the screen
        // submitted new background work.
        long tasks = pool.getTaskCount();
        ActivityController<MainMenu> screen = mainMenuScreen();
        waitFor(() -> pool.getTaskCount() > tasks);
        // Destroying the screen while that work runs, then waiting for the pool to drain and
        // running pending main-thread work, must not throw.
        screen.pause().stop().destroy();
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        idle();
    }

    @Test
    public void aRecreatedMainScreenGetsItsLevelTabsBackWithTheirCoverSize() {
        ActivityController<MainMenu> screen = mainMenuScreen();
        // The cover size is measured on the first creation, and each tab must have the same value
        // after the activity is recreated.
        int x = page(screen.get(), Sath2.class).x;
        assertTrue(x > 0);
        screen.recreate();
        assertEquals(x, page(screen.get(), MainFragment.class).x);
        assertEquals(x, page(screen.get(), Sath2.class).x);
        assertEquals(x, page(screen.get(), Sath3.class).x);
    }

    @Test
    public void aCoverNamedOutsideTheImageFolderIsNotWritten() {
        // hb/image/../../escape.jpg would resolve to storage/escape.jpg. The book is kept with the
        // fallback drawable and an empty image path, and no file appears there.
        server.addBook(book(98, "../../escape", 49));
        levelTwoRows();
        Book escaping = new DatabaseManager(app).getBook(98);
        assertEquals(R.drawable.exam, (int) escaping.getImage());
        assertEquals("", escaping.getImagepath());
        assertFalse(new File(storage(), "escape.jpg").exists());
    }

    @Test
    public void myBooksAsksToSignInAndSaysWhenNothingIsBought() {
        // Signed out, the message is shown in place of the list.
        View signedOut = page(openMainMenu(), MyBooks.class).getView();
        assertEquals(View.VISIBLE, signedOut.findViewById(R.id.loginmessage).getVisibility());
        assertEquals(View.INVISIBLE, signedOut.findViewById(R.id.recycler_view22).getVisibility());

        // Signed in with nothing bought, the message is still shown, now with the nothing-bought
        // text.
        prefs().edit().putBoolean("login", true).commit();
        View empty = page(openMainMenu(), MyBooks.class).getView();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.loginmessage).getVisibility());
        assertEquals("کتابی خریداری نشده!", ((TextView) empty.findViewById(R.id.messagetext)).getText().toString());
    }
}
