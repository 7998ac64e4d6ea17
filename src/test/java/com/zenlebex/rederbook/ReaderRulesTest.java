/*
 * Robolectric tests of the book reader, built on ReaderTestCase helpers. These helpers install a
 * sample book (setUpBook(false) leaves it unbought, as the sound test shows), open MainActivity,
 * find paragraphs by id, and drive the text-selection bar. The tests cover how pager positions map
 * to page labels and where the reader opens, and the offsets of highlights and notes. They also
 * cover deletion depending on a row's server flag, access to sounds, descriptions shown in a
 * dialog, and search with its mark buttons. The rest check display preferences, many marks on a
 * long paragraph, a database upgrade, and a book whose files are missing.
 */
package com.zenlebex.rederbook;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.tools.Tools;
import com.zenlebex.rederbook.activitys.FavoritSoundActivity;
import com.zenlebex.rederbook.activitys.HighlightsActivity;
import com.zenlebex.rederbook.activitys.MainActivity;
import com.zenlebex.rederbook.activitys.SerchInText;
import com.zenlebex.rederbook.activitys.TabHighlightActivity;
import com.zenlebex.rederbook.dialog.DialogDes2;
import com.zenlebex.rederbook.models.Highlight;
import com.zenlebex.rederbook.models.Note;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the reader's jobs rest on. */
public class ReaderRulesTest extends ReaderTestCase {

    @Test
    public void pagesRunInReversePagerOrderAndAParagraphWinsOverAPage() throws Exception {
        setUpBook(true);
        // Labels run opposite to pager indexes in the sample book: label = 5 − index. So index 3
        // shows page 2, index 1 shows page 4, and index 0 shows the last page, 5.
        MainActivity reader = reader(new Intent().putExtra("page", 3));
        assertEquals("the page extra is a pager index", "2", pageLabel(paragraph(reader, 104)));
        pager(reader).setCurrentItem(1);
        idle();
        // The last seen page is stored as the pager index.
        assertEquals(1, db.getBook(1).getLastseenPage());
        // An empty quick-page field leaves the pager where it is.
        reader.etQuickPage.setText("");
        reader.btnQuickPage.performClick();
        assertEquals(1, pager(reader).getCurrentItem());

        assertEquals("the last page seen", "4", pageLabel(paragraph(reader(), 110)));
        // With both extras, the page extra alone would give index 3. The reader lands on index 2
        // instead, where paragraph 107 is.
        MainActivity both = reader(new Intent().putExtra("page", 3).putExtra("par", 107));
        assertEquals("3", pageLabel(paragraph(both, 107)));
        assertEquals(2, pager(both).getCurrentItem());
        assertEquals("a paragraph no page holds gives the last page", 0, pager(reader(new Intent().putExtra("par", 999))).getCurrentItem());
    }

    @Test
    public void highlightAndNoteKeepTheirTextColourAndPlace() throws Exception {
        setUpBook(true);
        MainActivity reader = reader();
        TextView p = paragraph(reader, 103); // "فعل ماضی بر کاری ..."
        // Selecting characters 4 to 8 and tapping green stores the selected text, colour code 3,
        // and end offset 8.
        selectionBar(p, 4, 8, R.id.green);
        Highlight h = db.getAll(103, 0, 1).get(0);
        assertEquals("ماضی", h.highlight_text);
        assertEquals(3, h.highlight_color);
        assertEquals(8, h.highlight_end);
        assertEquals(1, h.seenk_server);

        // A note on a one-letter selection keeps that letter as its text. Its icon goes at 11, and
        // a bold span covers 9 to 11.
        selectionBar(p, 9, 10, R.id.not);
        reader.notsave.performClick();
        Note n = db.getnots(103, 1, 0).get(0);
        assertEquals("the note goes at the space after the selected word", 11, n.notstart);
        assertEquals(9, n.end);
        assertEquals("ب", n.not_text);
        Spanned text = (Spanned) p.getText();
        assertEquals(11, text.getSpanStart(text.getSpans(0, p.length(), ImageSpan.class)[0]));
        StyleSpan bold = text.getSpans(0, p.length(), StyleSpan.class)[0];
        assertEquals(9, text.getSpanStart(bold));
        assertEquals(11, text.getSpanEnd(bold));

        selectionBar(p, p.length() - 3, p.length(), R.id.not);
        reader.notsave.performClick();
        // When the selection reaches the end of the text, there is no following space, so the note
        // takes position length − 1.
        assertEquals("at the end of the text the note takes the last character", p.length() - 1, db.getnots(103, 1, 0).get(1).notstart);

        selectionBar(p, 0, 3, R.id.copy);
        assertEquals("فعل", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void deleteRemovesRowsNotYetSentAndTagsSentOnesForTheServer() throws Exception {
        setUpBook(true);
        // Each pair holds one row labelled sent and one labelled new, differing only in one flag.
        // After everything is deleted, only the sent rows remain, and they are listed for the
        // server.
        db.addHighlightId(new Highlight(1, 103, "sent", 1, 0, 3, 0, 1, 0, 0));
        db.addHighlightId(new Highlight(2, 104, "new", 1, 0, 3, 0, 1, 1, 0));
        db.addNote(new Note(3, 103, "sent", "", 3, 1, 0, "", 0, 0, 0));
        db.addNote(new Note(4, 104, "new", "", 3, 1, 0, "", 1, 0, 0));
        db.addFavoritSound(101, 1, 0);
        db.addFavoritSound(104, 1, 1);
        Intent book = new Intent().putExtra("id", 1);

        TabHighlightActivity tabs = (TabHighlightActivity) follow(new Intent(book).setClass(app, TabHighlightActivity.class));
        View yellow = tab(tabs, 0);
        // The seenk marker differs between the two yellow rows, following their flag.
        assertEquals(View.INVISIBLE, list(yellow, R.id.recycler_view22, 2).getChildAt(0).findViewById(R.id.seenk).getVisibility());
        assertEquals(View.VISIBLE, list(yellow, R.id.recycler_view22, 2).getChildAt(1).findViewById(R.id.seenk).getVisibility());
        deleteAll(yellow, R.id.recycler_view22);
        deleteAll(follow(new Intent(book).setClass(app, HighlightsActivity.class)).getWindow().getDecorView(), R.id.recycler_view22);
        deleteAll(follow(new Intent(book).setClass(app, FavoritSoundActivity.class)).getWindow().getDecorView(), R.id.recycler_view_favorit_sound);

        assertEquals(1, db.getHighlightCount());
        assertEquals(1, db.getAllHighlightNotseenk(1).get(0).highlight_id);
        // Besides the counts, no highlight, note or favourite is still returned for the book, and
        // paragraph 101 is no longer a favourite.
        assertEquals(0, db.getAll(1, 1).size());
        assertEquals(1, db.getNotCount());
        assertEquals(3, db.getNotsNotSeenk(1).get(0).not_id);
        assertEquals(0, db.getnots(-1, 1, -1).size());
        assertEquals(1, db.getFavoritCount());
        assertEquals(101, db.getFavoritSoundsNotSeenk(1).get(0).text_id);
        assertFalse(db.isFavorit(101, 1));
    }

    /**
     * list is given the count expected at each step: two rows before the first delete, one before
     * the second, and none after.
     */
    void deleteAll(View root, int list) {
        list(root, list, 2).getChildAt(0).findViewById(R.id.delete).performClick();
        list(root, list, 1).getChildAt(0).findViewById(R.id.delete).performClick();
        list(root, list, 0);
    }

    @Test
    public void theSoundIconAsksForSignInThenForThePurchase() throws Exception {
        setUpBook(false);
        MainActivity reader = reader();
        // Offset 0 of paragraph 101 holds the sound icon. Signed out, the reader asks the user to
        // sign in; signed in but unbought, it reports no purchase and keeps the player hidden.
        tap(paragraph(reader, 101), 0);
        assertEquals("برای پخش صوت ابتدا باید وارد حساب کاربری خود شوید.", snackbarText(reader));
        prefs().edit().putBoolean("login", true).apply();
        reader = reader();
        tap(paragraph(reader, 101), 0);
        assertEquals("کتاب را خریداری نکرده اید.", snackbarText(reader));
        assertEquals(View.GONE, reader.sacalPlayer.getVisibility());
    }

    @Test
    public void aDownloadedSoundPlaysFromItsFileWithoutTheServer() throws Exception {
        setUpBook(true);
        signIn();
        soundAt(server.baseUrl() + "files/sounds/101.wav");
        MainActivity reader = reader();
        tap(paragraph(reader, 101), 0);
        playing(reader).findViewById(R.id.download_btn).performClick();
        // The download is saved as a dot-prefixed file named after the paragraph id. The wait also
        // covers the progress dialog closing.
        File file = new File(storage(), "hb/music/.101");
        waitFor(() -> file.isFile() && !ShadowDialog.getLatestDialog().isShowing());

        // With the token removed and the source pointing at the saved file, playing cannot depend
        // on `server`, and the download button stays hidden.
        prefs().edit().remove("token").apply();
        soundAt(file.getPath());
        reader = reader();
        tap(paragraph(reader, 101), 0);
        assertEquals(View.INVISIBLE, playing(reader).findViewById(R.id.download_btn).getVisibility());
    }

    @Test
    public void aDescriptionKeepsItsOwnNotesAndHighlights() throws Exception {
        setUpBook(true);
        MainActivity reader = reader();
        TextView p = paragraph(reader, 102);
        // '#' in the paragraph marks where its description opens.
        tap(p, p.getText().toString().indexOf('#'));
        DialogDes2 d = (DialogDes2) ShadowDialog.getLatestDialog();
        TextView des = (TextView) d.findViewById(102); // "مصدر کلمه‌ای است ..."
        selectionBar(des, 0, 4, R.id.yellow);
        selectionBar(des, 5, 8, R.id.not);
        // The note dialog shows the three selected letters.
        assertEquals("کلم", dialogText(R.id.nottext2));
        ((EditText) d.findViewById(R.id.notusertext2)).setText("اسم");
        d.findViewById(R.id.notsave2).performClick();
        d.findViewById(R.id.close).performClick();
        assertFalse(d.isShowing());

        // Marks made in the description are found by queries whose last argument is 1. The
        // paragraph's own queries, with 0, stay empty.
        assertEquals(1, db.getAll(102, 1, 1).size());
        assertEquals("اسم", db.getnots(102, 1, 1).get(0).not_text_user);
        assertEquals(0, db.getAll(102, 0, 1).size());
        assertEquals(0, db.getnots(102, 1, 0).size());
        tap(p, p.getText().toString().indexOf('#'));
        TextView again = (TextView) ShadowDialog.getLatestDialog().findViewById(102);
        // Reopening the description redraws its highlight and note icon, while the paragraph
        // itself gains no background span.
        assertEquals(1, spans(again, BackgroundColorSpan.class).length);
        assertEquals(1, spans(again, ImageSpan.class).length);
        assertEquals(0, spans(p, BackgroundColorSpan.class).length);
    }

    @Test
    public void searchNeedsThreeLettersAndTakesMarksFromItsButtons() throws Exception {
        setUpBook(true);
        SerchInText search = (SerchInText) follow(new Intent(app, SerchInText.class).putExtra("id", 1).putExtra("page", 4));
        EditText field = (EditText) search.findViewById(R.id.text_search);
        ListView hits = (ListView) search.findViewById(R.id.resultSerch);
        // One letter plus one mark is two characters, so the search is refused and no result list
        // is set.
        field.setText("ض");
        search.findViewById(R.id.a).performClick();
        search.findViewById(R.id.btn_serch).performClick();
        idle();
        assertEquals("تعداد حروف باید بیشتر از سه حرف باشد", snackbarText(search));
        assertNull(hits.getAdapter());

        field.append("ر");
        search.findViewById(R.id.a).performClick();
        field.append("ب");
        search.findViewById(R.id.a).performClick();
        search.findViewById(R.id.btn_serch).performClick();
        // Two more letters, each followed by a fatha, make six characters, which is enough to
        // search.
        assertEquals(3, hits.getAdapter().getCount()); // 102, 103 and 104 hold "ضَرَبَ"

        // Each mark button inserts its mark at the cursor in the order clicked, leaving the cursor
        // at the end.
        for (int mark : new int[]{R.id.e, R.id.o, R.id.an, R.id.en, R.id.on, R.id.tashdid})
            search.findViewById(mark).performClick();
        assertEquals("ضَرَبَ\u0650\u064f\u064b\u064d\u064c\u0651", field.getText().toString());
        assertEquals(field.length(), field.getSelectionStart());
        search.onBackPressed();
        // Going back reopens the reader at the page the search was started from.
        Intent back = nextStarted(search);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(4, back.getIntExtra("page", -1));
    }

    @Test
    public void nightModeTextSizeAndTheGuideComeFromThePreferences() throws Exception {
        setUpBook(true);
        // Removing firstRead makes the next opening the first reading, so its guide dialog is
        // shown. The count is taken after that.
        prefs().edit().remove("firstRead").apply();
        TextView day = paragraph(reader(), 102); // "مَصدَر ..."
        // The span at character 1 is 0xFFFF2F2F by day and 0xFFF06292 at night, while plain text
        // turns white at night.
        assertEquals(0xFFFF2F2F, colourAt(day, 1));
        int dialogs = ShadowDialog.getShownDialogs().size();

        prefs().edit().putBoolean("nightmod", true).putInt("size", 22).apply();
        MainActivity reader = reader();
        assertEquals("the guide shows on the first reading only", dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(Color.BLACK, ((ColorDrawable) pager(reader).getBackground()).getColor());
        TextView night = paragraph(reader, 102);
        // 22 sp is converted to pixels with the display metrics and compared within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, app.getResources().getDisplayMetrics()), night.getTextSize(), 0.01);
        assertEquals(Color.WHITE, colourAt(night, 0));
        assertEquals(0xFFF06292, colourAt(night, 1));
    }

    static int colourAt(TextView tv, int i) {
        // When spans overlap, the last one getSpans returns is taken as the colour.
        ForegroundColorSpan[] s = ((Spanned) tv.getText()).getSpans(i, i + 1, ForegroundColorSpan.class);
        return s[s.length - 1].getForegroundColor();
    }

    /** Paragraph 102 as a book with longer ids and paragraphs holds it: id 30002, text and description 1250 characters longer. */
    @Test
    public void repeatedNotesAndHighlightsFarIntoAParagraphWithALongIdEachKeepTheirOwnId() throws Exception {
        setUpBook(true);
        // The installed book is rewritten in place. At index 1, paragraph 102 gets id 30002, and "
        // کلام" × 250 adds 1250 characters to its text and to its description. The description is
        // decoded from base64 as UTF-8, extended, and encoded again. info.json gets "102,"
        // replaced by "30002,".
        File themp = new File(storage(), "hb/docs/امثله/themp"), content = new File(themp, "content.json"), info = new File(themp, "info.json");
        JsonArray book = JsonParser.parseString(Files.readString(content.toPath())).getAsJsonArray();
        JsonObject p102 = book.get(1).getAsJsonObject();
        String more = " کلام".repeat(250);
        p102.addProperty("id", 30002);
        p102.addProperty("text", p102.get("text").getAsString() + more);
        p102.addProperty("description", Base64.getEncoder().encodeToString((new String(Base64.getDecoder().decode(p102.get("description").getAsString()), "UTF-8") + more).getBytes("UTF-8")));
        Files.writeString(content.toPath(), book.toString());
        Files.writeString(info.toPath(), Files.readString(info.toPath()).replace("102,", "30002,"));

        MainActivity reader = reader();
        TextView p = paragraph(reader, 30002);
        tap(p, p.getText().toString().indexOf('#'));
        Dialog d = ShadowDialog.getLatestDialog();
        // Ten highlight-and-note pairs go into the paragraph and ten into its description. 20
        // distinct ids of each kind means no two rows shared an id.
        markLastWordTenTimes(p, reader.notsave);
        markLastWordTenTimes((TextView) d.findViewById(30002), d.findViewById(R.id.notsave2));
        assertEquals(20, db.getAll(-1, 0, 0).stream().mapToInt(h -> h.highlight_id).distinct().count());
        assertEquals(20, db.getnots(-1, 1, 0).stream().mapToInt(n -> n.not_id).distinct().count());
    }

    static void markLastWordTenTimes(TextView tv, View save) {
        for (int i = 0; i < 10; i++) {
            // Counting back from the end, length − 5 is the space before the last repeated word.
            // So this selects the four letters of the word before it, which always has a space
            // after it.
            selectionBar(tv, tv.length() - 9, tv.length() - 5, R.id.blue);
            selectionBar(tv, tv.length() - 9, tv.length() - 5, R.id.not);
            save.performClick();
        }
    }

    @Test
    public void anUpgradeMakesTheTablesAgain() throws Exception {
        setUpBook(true);
        // Upgrading rebuilds the tables. The book list is filled again from Tools.addData, and
        // book 1 is no longer sold.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(Tools.addData().size(), db.getBookCount());
        assertFalse(db.isSell(1));
    }

    @Test
    public void aBookWithoutItsTextSaysSoAndItsSearchStillOpens() throws Exception {
        setUpBook(true);
        File themp = new File(storage(), "hb/docs/امثله/themp");
        // Without content.json the reader shows one toast. Once info.json is deleted too, a second
        // toast gives the coming-soon message, and the pager gets no adapter.
        assertTrue(new File(themp, "content.json").delete());
        follow(new Intent(app, MainActivity.class).putExtra("id", 1));
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(new File(themp, "info.json").delete());
        MainActivity reader = (MainActivity) follow(new Intent(app, MainActivity.class).putExtra("id", 1));
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("متن این کتاب به زودی بار گذاری میگردد.", ShadowToast.getTextOfLatestToast());
        assertNull(pager(reader).getAdapter());

        // The quick-page and search buttons still work without a loaded book. A search there
        // leaves the result list empty.
        reader.btnQuickPage.performClick();
        reader.search.performClick();
        SerchInText search = (SerchInText) follow(nextStarted(reader));
        ((TextView) search.findViewById(R.id.text_search)).setText("نهی");
        search.findViewById(R.id.btn_serch).performClick();
        assertNull(((ListView) search.findViewById(R.id.resultSerch)).getAdapter());
    }
}
