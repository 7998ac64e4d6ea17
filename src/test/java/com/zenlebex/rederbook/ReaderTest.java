/*
 * Drives the reader end to end under Robolectric. Each test first calls setUpBook, which installs
 * book 1 and must run first because it assigns the shared db field and the login and firstRead
 * preferences. The test then builds MainActivity, acts on its views, and follows started intents
 * into the next screen and often back into a fresh reader. Assertions read views, text spans and
 * the database, so a change that reaches only the screens or only stored data is caught. The sound
 * tests add ShadowMediaPlayer setup, and one of them runs its own HTTP server to control when a
 * reply arrives.
 */
package com.zenlebex.rederbook;

import android.app.Dialog;
import android.content.Intent;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlebex.hozebook.R;
import com.zenlebex.rederbook.activitys.FavoritSoundActivity;
import com.zenlebex.rederbook.activitys.HighlightsActivity;
import com.zenlebex.rederbook.activitys.MainActivity;
import com.zenlebex.rederbook.activitys.SerchInText;
import com.zenlebex.rederbook.activitys.TabHighlightActivity;
import com.zenlebex.rederbook.dialog.DialogDes2;
import com.zenlebex.rederbook.models.Highlight;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The reader's jobs, each through its screens. */
public class ReaderTest extends ReaderTestCase {

    @Test
    public void boughtBookOpensOnItsFirstPageAndJumpsByContentsAndPageNumber() throws Exception {
        setUpBook(true);
        // Removing firstRead, which setUpBook sets to true, makes the reader show the dialog
        // checked next; the assertion only checks that its message contains the given word.
        prefs().edit().remove("firstRead").apply();
        MainActivity reader = reader();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogText(android.R.id.message).contains("یادداشت"));
        // A bought book leaves alert null, so no purchase notice was built at all.
        assertNull("no purchase notice", reader.alert);
        // The book has fifteen paragraphs at three a page, so the pages run 101–103, 104–106,
        // 107–109, 110–112 and 113–115; that gives five pager items and the page labels asserted
        // in these tests.
        assertEquals(5, pager(reader).getAdapter().getCount());
        assertEquals("1", pageLabel(paragraph(reader, 101)));

        // The row at position 2 is built straight from the adapter and clicked, so it must carry
        // the expected title and lead to page 3, pager index 2.
        ListView contents = (ListView) reader.findViewById(R.id.fehrest);
        View row = contents.getAdapter().getView(2, null, contents);
        assertEquals("مضارع", text(row, android.R.id.text1));
        contents.performItemClick(row, 2, 2);
        assertEquals("3", pageLabel(paragraph(reader, 107)));
        assertEquals(2, pager(reader).getCurrentItem());

        // The quick jump to page 5 shows paragraph 113 labelled 5, yet the pager reports index 0,
        // and the test pins that value.
        reader.etQuickPage.setText("5");
        reader.btnQuickPage.performClick();
        assertEquals("5", pageLabel(paragraph(reader, 113)));
        assertEquals(0, pager(reader).getCurrentItem());
    }

    @Test
    public void withoutSignInOrPurchaseOnlyThreePagesOpenWithThePurchaseNotice() throws Exception {
        // setUpBook(false) leaves login unset and the book unowned. Adding the book here means the
        // signed-out pass owns it, and the signed-in pass deletes it first, so neither ownership
        // alone nor sign-in alone opens the full text.
        setUpBook(false);
        db.addMyBooks(db.getBook(1));
        for (boolean signedIn : new boolean[]{false, true}) {
            prefs().edit().putBoolean("login", signedIn).apply();
            if (signedIn)
                db.deleteMyBook(1);
            MainActivity reader = reader();
            assertTrue(reader.alert.isShowing());
            assertEquals("برای مشاهده متن کامل کتاب باید کتاب را خریداری کنید و یا وارد حساب کاربری خود شده باشید.",
                    text(reader.alert.getWindow().getDecorView(), android.R.id.message));
            // Three pages means nine paragraphs, 101 to 109. Asking for page 5 lands on page 3,
            // the last one open, and paragraph 113 has no view.
            assertEquals(3, pager(reader).getAdapter().getCount());
            assertEquals("1", pageLabel(paragraph(reader, 101)));
            reader.etQuickPage.setText("5");
            reader.btnQuickPage.performClick();
            assertEquals("3", pageLabel(paragraph(reader, 109)));
            assertNull(reader.findViewById(113));
            // The positive button dismisses the notice, and idle() lets the dismissal run before
            // the check; the next pass then builds a fresh reader.
            reader.alert.getButton(Dialog.BUTTON_POSITIVE).performClick();
            idle();
            assertFalse(reader.alert.isShowing());
        }
    }

    @Test
    public void highlightFromTheSelectionBarIsListedUnderItsColour() throws Exception {
        setUpBook(true);
        MainActivity reader = reader();
        // Offsets 0 to 8 select the eight characters that the blue tab's row shows later, and the
        // span carries the colour the blue item applies.
        TextView p = paragraph(reader, 103);
        selectionBar(p, 0, 8, R.id.blue);
        assertEquals(0xAF006DF0, spans(p, BackgroundColorSpan.class)[0].getBackgroundColor());

        reader.btnHighlightList.performClick();
        // The list button carries page 4 out, and the reader reopened on back returns to pager
        // index 4 with the highlight still drawn, so the page travels through both screens.
        Intent next = nextStarted(reader);
        assertEquals(4, next.getIntExtra("page", -1));
        TabHighlightActivity tabs = (TabHighlightActivity) follow(next);
        // Tab 0 holds no highlight and shows its R.id.comment view, while the blue highlight is
        // the single row of tab 1.
        assertEquals(View.VISIBLE, tab(tabs, 0).findViewById(R.id.comment).getVisibility());
        View row = list(tab(tabs, 1), R.id.recycler_view22, 1).getChildAt(0);
        assertEquals("فعل ماضی", text(row, R.id.text));

        // The eye button opens a dialog whose R.id.text repeats the highlighted text.
        row.findViewById(R.id.eye).performClick();
        assertEquals("فعل ماضی", dialogText(R.id.text));

        tabs.onBackPressed();
        MainActivity back = reopened(nextStarted(tabs));
        assertEquals(1, spans(paragraph(back, 103), BackgroundColorSpan.class).length);
        assertEquals(4, pager(back).getCurrentItem());
    }

    @Test
    public void noteFromTheSelectionBarIsListedWithItsTitleAndText() throws Exception {
        setUpBook(true);
        MainActivity reader = reader();
        TextView p = paragraph(reader, 103);
        // Offsets 0 to 3 select three characters, which the note form copies into notText before
        // the title and user text are typed. Saving adds one ImageSpan marker to the paragraph.
        selectionBar(p, 0, 3, R.id.not);
        assertEquals("فعل", reader.notText.getText().toString());
        reader.nottitle.setText("ماضی");
        reader.notuser.setText("کار گذشته");
        reader.notsave.performClick();
        assertEquals(1, spans(p, ImageSpan.class).length);

        reader.notsBtn.performClick();
        HighlightsActivity notes = (HighlightsActivity) follow(nextStarted(reader));
        // The notes screen shows the title, the selected text and the user text in separate
        // fields. Its dialog puts the selected text in R.id.text and the user text in R.id.title.
        View row = list(notes.getWindow().getDecorView(), R.id.recycler_view22, 1).getChildAt(0);
        assertEquals("ماضی", text(row, R.id.titlecard));
        assertEquals("فعل", text(row, R.id.text));
        assertEquals("کار گذشته", text(row, R.id.textuser));
        row.findViewById(R.id.eye).performClick();
        assertEquals("فعل", dialogText(R.id.text));
        assertEquals("کار گذشته", dialogText(R.id.title));

        // back_to_text starts the reader with the paragraph id as the par extra. The fresh reader
        // still draws the note marker, so the note is read back from storage.
        row.findViewById(R.id.back_to_text).performClick();
        Intent next = nextStarted(notes);
        assertEquals(103, next.getIntExtra("par", -1));
        assertEquals(1, spans(paragraph(reopened(next), 103), ImageSpan.class).length);
    }

    @Test
    public void deletingAHighlightTakesItOffTheListAndThePage() throws Exception {
        setUpBook(true);
        MainActivity reader = reader();
        // A yellow highlight on offsets 2 to 6 of paragraph 101 lands in tab 0.
        selectionBar(paragraph(reader, 101), 2, 6, R.id.yellow);
        reader.btnHighlightList.performClick();
        TabHighlightActivity tabs = (TabHighlightActivity) follow(nextStarted(reader));
        View yellow = tab(tabs, 0);
        // After delete, list() with zero rows waits until both the views and the adapter are
        // empty. The database lookup and a fresh reader then confirm the highlight left storage,
        // not just the list.
        list(yellow, R.id.recycler_view22, 1).getChildAt(0).findViewById(R.id.delete).performClick();
        list(yellow, R.id.recycler_view22, 0);
        assertEquals(0, db.getAll(1, 1).size());
        MainActivity again = reader();
        assertEquals(0, spans(paragraph(again, 101), BackgroundColorSpan.class).length);
    }

    @Test
    public void soundPlaysFromTheServerAndAFavouriteIsListedAndPlayedAgain() throws Exception {
        setUpBook(true);
        signIn();
        // soundAt gives the shadow player a 5000 ms length for this URL, which is what lets
        // playing() see the 00:00:05 label after the tap at offset 0 of paragraph 101.
        soundAt(server.baseUrl() + "files/sounds/101.wav");
        MainActivity reader = reader();
        tap(paragraph(reader, 101), 0);
        View player = playing(reader);
        // The heart button marks the sound as a favourite both on screen, through R.id.stared, and
        // in the database.
        player.findViewById(R.id.loveSound).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.stared).getVisibility());
        assertTrue(db.isFavorit(101, 1));

        reader.favoritSound.performClick();
        FavoritSoundActivity favourites = (FavoritSoundActivity) follow(nextStarted(reader));
        // The favourites screen shows the paragraph id as the row text, and its eye button plays
        // the same sound in that screen's own player area.
        View row = list(favourites.getWindow().getDecorView(), R.id.recycler_view_favorit_sound, 1).getChildAt(0);
        assertEquals("101", text(row, R.id.text));
        row.findViewById(R.id.eye).performClick();
        playing(favourites);
    }

    @Test
    public void aSearchHitOpensTheReaderAtItsParagraph() throws Exception {
        setUpBook(true);
        MainActivity reader = reader();
        reader.search.performClick();
        SerchInText search = (SerchInText) follow(nextStarted(reader));
        ((TextView) search.findViewById(R.id.text_search)).setText("نهی");
        search.findViewById(R.id.btn_serch).performClick();
        ListView hits = (ListView) search.findViewById(R.id.resultSerch);
        assertEquals(1, hits.getAdapter().getCount());
        View row = hits.getAdapter().getView(0, null, hits);
        row.findViewById(R.id.boxsearchitem).performClick();
        assertEquals("4", pageLabel(paragraph(reopened(nextStarted(search)), 110)));
    }

    @Test
    public void theDescriptionIconOpensTheDescription() throws Exception {
        setUpBook(true);
        MainActivity reader = reader();
        TextView p = paragraph(reader, 102);
        // The tap lands on the '#' character, found by its offset in the text, and opens the
        // description dialog; that dialog holds a view with the paragraph's id, 102, whose text is
        // checked.
        tap(p, p.getText().toString().indexOf('#'));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogDes2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("شرح مطلب", dialogText(R.id.name));
        assertTrue(dialogText(102).startsWith("مصدر کلمه"));
    }

    @Test
    public void turningTheReaderOrItsHighlightListKeepsWhatTheyShow() throws Exception {
        setUpBook(true);
        // The highlight is stored directly, without the selection bar, and is expected as the
        // single row of tab 1 once the tab screen is rebuilt.
        db.addHighlightId(new Highlight(1, 103, "فعل ماضی", 2, 0, 8, 0, 1, 1, 0));
        ActivityController<MainActivity> reader = readerScreen(new Intent());
        // Moving to index 2 and idling before recreate() gives the rebuilt reader a page to keep.
        // waitFor is needed because the new instance may not have its adapter when recreate()
        // returns.
        pager(reader.get()).setCurrentItem(2);
        idle();
        reader.recreate();
        waitFor(() -> pager(reader.get()).getAdapter() != null);
        assertEquals("3", pageLabel(paragraph(reader.get(), 107)));

        // TabHighlightActivity is built straight from an intent with id 1 rather than through the
        // reader, and is then rebuilt with recreate().
        ActivityController<TabHighlightActivity> tabs = Robolectric.buildActivity(TabHighlightActivity.class, new Intent(app, TabHighlightActivity.class).putExtra("id", 1)).setup();
        tabs.recreate();
        assertEquals("فعل ماضی", text(list(tab(tabs.get(), 1), R.id.recycler_view22, 1).getChildAt(0), R.id.text));
    }

    @Test
    public void aSoundThatCannotBeOpenedSaysSoAndThePlayerIsFreedWithTheReader() throws Exception {
        setUpBook(true);
        signIn();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is set before the reader exists, so every MediaPlayer the reader creates is
        // collected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Setting the data source to paragraph 104's URL throws this IOException, so that tap must
        // end in the toast with the progress bar hidden again.
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.baseUrl() + "files/sounds/104.wav"), new IOException("unreadable"));
        soundAt(server.baseUrl() + "files/sounds/101.wav");
        ActivityController<MainActivity> reader = readerScreen(new Intent());
        tap(paragraph(reader.get(), 104), 0);
        waitFor(() -> "صوت قابل پخش نیست".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, reader.get().findViewById(R.id.progressBar2).getVisibility());

        tap(paragraph(reader.get(), 101), 0);
        playing(reader.get());
        reader.pause().stop().destroy();
        idle();
        // Across the failed tap and the working one only one player is created, and destroying the
        // reader leaves it in END, the state after release().
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void leavingTheReaderBeforeTheSoundLinkArrivesIsSafe() throws Exception {
        setUpBook(true);
        signIn();
        ActivityController<MainActivity> reader = readerScreen(new Intent());
        // The latch holds the server's answer until the reader has been destroyed, so the sound
        // link arrives for a screen that is gone.
        CountDownLatch left = new CountDownLatch(1);
        AtomicLong answered = new AtomicLong();
        // Port 0 lets the system pick a free port, which is read back for the property below.
        HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.createContext("/", ex -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The reply is built only after the wait and points at the shared server's 101 sound,
            // with body.length as the content length.
            byte[] body = ("{\"done\":true,\"data\":\"" + server.baseUrl() + "files/sounds/101.wav\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // answered records when the reply went out, so waitFor can give the app 500 ms more to
            // handle it after the reader is gone; the test passes if nothing fails in that time.
            answered.set(System.currentTimeMillis());
        });
        held.start();
        // The test expects the reader's sound-link request to follow this property to the held
        // server.
        System.setProperty("hozebook.server", "http://127.0.0.1:" + held.getAddress().getPort() + "/");
        tap(paragraph(reader.get(), 101), 0);
        reader.pause().stop().destroy();
        left.countDown();
        waitFor(() -> answered.get() > 0 && System.currentTimeMillis() > answered.get() + 500);
        // stop(0) closes the held server at once, freeing its port.
        held.stop(0);
    }
}
