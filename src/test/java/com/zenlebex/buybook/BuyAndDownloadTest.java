package com.zenlebex.buybook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlebex.AppTestCase;
import com.zenlebex.hozebook.MainMenu;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.fragments.MainFragment;
import com.zenlebex.hozebook.fragments.MyBooks;
import com.zenlebex.hozebook.models.Book;
import com.zenlebex.rederbook.activitys.MainActivity;
import com.zenlebex.rederbook.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class BuyAndDownloadTest extends AppTestCase {
    /**
     * docs is hb/docs. sample is the folder of book 1, which the tests look up by its card name
     * امثله.
     */
    private File docs, sample;

    @Before
    public void makeFolders() {
        docs = new File(storage(), "hb/docs");
        sample = new File(docs, "امثله");
        docs.mkdirs();
        // hb/image is created so the test of escaping names can check that it survives a refused
        // re-download.
        new File(storage(), "hb/image").mkdirs();
    }

    private DetailsBookActivity details(int id) {
        // The details screen reads the book to show from the "id" extra.
        return open(DetailsBookActivity.class, new Intent(app, DetailsBookActivity.class).putExtra("id", id));
    }

    /** Signs in and records book 1 as bought, as signing in through the app does. */
    private DetailsBookActivity ownedSampleBook() throws IOException {
        signIn();
        DatabaseManager db = new DatabaseManager(app);
        db.addMyBooks(db.getBook(1));
        return details(1);
    }

    private void waitForToast(String text) {
        // Polls the latest toast. A toast with the same text shown earlier in the same test would
        // already satisfy it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks an item of the popup menu on screen. */
    private void choose(String title) {
        // Idles first so the popup is attached. Popup windows sit outside the activity's view
        // tree, so their roots are read from WindowManagerGlobal's private mViews field. The loop
        // iterates over a copy, so windows added or removed by the click cannot disturb it. The
        // first MenuItem whose title matches is clicked, and the test fails if none matches.
        idle();
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View window : new ArrayList<>(windows)) {
            ListView list = find(window, ListView.class);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
                if (list.getAdapter().getItem(i) instanceof MenuItem
                        && title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                    list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                    return;
                }
        }
        fail("no menu item " + title);
    }

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match
     * among its descendants, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Book 6 is free, so its details button takes it rather than buying it. Taking it swaps that
     * button for re-download and adds it to MyBooks. The first read tap only downloads; the second
     * one opens the reader.
     */
    @Test
    public void freeBookIsTakenListedAndRead() throws IOException {
        signIn();
        DetailsBookActivity details = details(6);
        TextView take = details.findViewById(R.id.d_kharid_ketab_btn);
        assertEquals("دریافت کتاب", take.getText().toString());
        take.performClick();
        waitFor(() -> "کتاب مورد نظر دریافت شد.".equals(snackbarText(details)));
        assertEquals(View.GONE, take.getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnReDownload).getVisibility());

        RecyclerView mine = page(openMainMenu(), MyBooks.class).getView().findViewById(R.id.recycler_view22);
        waitFor(() -> mine.getChildCount() > 0);
        assertEquals(Collections.singletonList("هدایه"), bookNames(mine));

        details.findViewById(R.id.d_moshahedeketab).performClick();
        waitForToast("فایل با موفقیت دریافت شد.");
        details.findViewById(R.id.d_moshahedeketab).performClick();
        // Only the second tap starts MainActivity, because the first tap was used for the
        // download.
        MainActivity reader = (MainActivity) follow(nextStarted(details));
        // The view with id 601 is not there right after setup, so the test polls until the reader
        // has built it.
        waitFor(() -> reader.findViewById(601) != null);
        assertTrue(((TextView) reader.findViewById(601)).getText().toString().startsWith("نحو دانش"));
    }

    @Test
    public void paidBookIsLeftUnboughtWhenThePaymentIsLeft() throws IOException {
        signIn();
        DetailsBookActivity details = details(2);
        details.findViewById(R.id.d_kharid_ketab_btn).performClick();
        Intent payment = waitForStarted(details);
        PaymentActivity pay = (PaymentActivity) follow(payment);
        String link = Shadows.shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(payment.getStringExtra("link"), link);
        assertTrue(link.startsWith(server.baseUrl() + "payment/"));

        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(pay).getResultCode());
        // Activities built separately get no results from one another here, so the cancelled
        // payment result is handed to the details screen by hand, as onActivityResult would
        // receive it.
        Shadows.shadowOf(details).receiveResult(payment, Activity.RESULT_CANCELED, null);
        assertEquals("کتاب خریداری نشد", ShadowToast.getTextOfLatestToast());
        assertFalse(new DatabaseManager(app).isSell(2));
    }

    /**
     * Uses the first shelf row of the main page. The shelf is filled from the server, so the test
     * waits until both cards are bound before it finds the card for book 1 by its name.
     */
    @Test
    public void bookCardDownloadsAndUnzipsAMissingBookBeforeReading() throws IOException {
        MainMenu menu = openMainMenu();
        ViewGroup rows = page(menu, MainFragment.class).getView().findViewById(R.id.main_ll);
        RecyclerView firstPaye = rows.getChildAt(0).findViewById(R.id.recycler_view22);
        waitFor(() -> firstPaye.getChildCount() == 2);
        View card = firstPaye.getChildAt(bookNames(firstPaye).indexOf("امثله"));

        card.findViewById(R.id.three_dots).performClick();
        choose("مطالعه کتاب");
        waitForToast("فایل با موفقیت دریافت شد.");
        // No reader is started while the book is still missing, even though the download
        // succeeded.
        assertNull("the reader waits for the download", nextStarted(menu));
        File themp = new File(sample, "themp");
        for (String name : new String[]{"content.json", "info.json", "index.json", "tests.json"})
            assertTrue(name, new File(themp, name).length() > 0);
        assertTrue(new String(Files.readAllBytes(new File(themp, "info.json").toPath()), StandardCharsets.UTF_8)
                .contains(server.baseUrl() + "files/books/sample/a1.pdf"));

        card.findViewById(R.id.three_dots).performClick();
        choose("مطالعه کتاب");
        Intent reader = nextStarted(menu);
        assertEquals(MainActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("id", 0));

        // Tapping the card itself, rather than its menu, opens the details screen for the same id.
        card.performClick();
        Intent details = nextStarted(menu);
        assertEquals(DetailsBookActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("id", 0));
    }

    @Test
    public void sampleQuestionsAreFetchedThenOpened() throws IOException {
        // The book's files are installed first, so the taps fetch only the sample questions.
        installBookFiles("sample", "امثله");
        DetailsBookActivity details = ownedSampleBook();
        File pdf = new File(sample, "sq/t1/امثله.pdf");

        details.findViewById(R.id.d_nemoonesoalat).performClick();
        waitForToast("با موفقیت دانلود شد");
        // The download is checked by its first bytes. ISO_8859_1 maps each byte to one char, so
        // "%PDF" compares byte for byte.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        // Once the file exists, the same button opens PdfView on its local path instead of
        // fetching again.
        details.findViewById(R.id.d_nemoonesoalat).performClick();
        Intent view = nextStarted(details);
        assertEquals(PdfView.class.getName(), view.getComponent().getClassName());
        assertEquals(pdf.getPath(), view.getStringExtra("url"));
    }

    @Test
    public void referenceFilesNeedTheBookThenAreFetchedListedAndOpened() throws IOException {
        // The book's files are not installed, so the first tap on the references button fetches
        // the book itself.
        DetailsBookActivity details = ownedSampleBook();
        details.findViewById(R.id.downloadmaraje).performClick();
        waitForToast("فایل با موفقیت دریافت شد.");

        details.findViewById(R.id.downloadmaraje).performClick();
        RecyclerView sources = details.findViewById(R.id.recylcleSource);
        // The second tap lists the two reference files, shows their box and hides the button.
        waitFor(() -> sources.getChildCount() == 2);
        assertEquals(View.VISIBLE, details.findViewById(R.id.boxmarja).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.downloadmaraje).getVisibility());
        TextView first = sources.getChildAt(0).findViewById(R.id.te);
        assertEquals("جدول صیغه‌های فعل", first.getText().toString());

        first.performClick();
        Intent view = nextStarted(details);
        // The first reference is saved as source/<book name><index>.pdf, here index 0.
        assertEquals(new File(sample, "source/امثله0.pdf").getPath(), view.getStringExtra("url"));
        Activity pdf = follow(view);
        TextView pageNumber = pdf.findViewById(R.id.pdf_page_number);
        // The page counter reads "current / total". On the last of 2 pages the next button is
        // disabled.
        assertEquals("1 / 2", pageNumber.getText().toString());
        pdf.findViewById(R.id.pdf_next).performClick();
        assertEquals("2 / 2", pageNumber.getText().toString());
        assertFalse(pdf.findViewById(R.id.pdf_next).isEnabled());
    }

    @Test
    public void reDownloadReplacesTheBooksFolder() throws IOException {
        // A stray file placed in themp shows whether the re-download clears the folder.
        File stale = new File(installBookFiles("sample", "امثله"), "old.json");
        Files.write(stale.toPath(), new byte[]{1});
        DetailsBookActivity details = ownedSampleBook();

        confirmReDownload(details);
        // The stray file is gone right after the confirmation and before the download ends, so the
        // folder is removed before the fetch starts.
        assertFalse(stale.exists());
        waitForToast("فایل با موفقیت دریافت شد.");
        assertTrue(new File(sample, "themp/content.json").length() > 0);
    }

    @Test
    public void namesThatLeaveTheDocsFolderAreRefused() throws IOException {
        signIn();
        // Book 6 is copied as book 70 and renamed "..", so its folder would be hb/docs/.., which
        // is hb itself.
        Book escaping = new DatabaseManager(app).getBook(6);
        escaping.setBookId(70);
        escaping.setName("..");
        DatabaseManager db = new DatabaseManager(app);
        db.addbooks(new ArrayList<>(Collections.singletonList(escaping)));
        db.addMyBooks(escaping);
        DetailsBookActivity details = details(70);

        confirmReDownload(details);
        // Nothing under hb is deleted, and no toast at all appears, so no download was attempted.
        assertTrue("hb is left alone", docs.isDirectory() && new File(storage(), "hb/image").isDirectory());
        assertNull("nothing is fetched", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheBookDownloadStopsItAndLeavesNoFolder() throws IOException {
        DetailsBookActivity details = ownedSampleBook();
        details.findViewById(R.id.d_moshahedeketab).performClick();
        // Closes the progress dialog mid-download. The test then waits for the partial book folder
        // to be removed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnclose).performClick();
        waitFor(() -> !sample.exists());

        details.findViewById(R.id.d_moshahedeketab).performClick();
        // A book whose download was stopped is fetched again on the next tap, not opened with
        // missing files.
        assertNull("the book is fetched again, not opened empty", nextStarted(details));
        waitForToast("فایل با موفقیت دریافت شد.");
    }

    @Test
    public void aBookTheServerCannotSendIsReportedAsNotReceived() throws IOException {
        DetailsBookActivity details = ownedSampleBook();
        server.removeBook(1);
        details.findViewById(R.id.d_moshahedeketab).performClick();
        waitForToast("خطا در دریافت فایل");
        // No folder is left behind, so the next tap does not treat the book as present.
        assertFalse("the next tap fetches it again", sample.exists());
    }

    @Test
    public void aBookFolderWithoutItsInfoOffersNothingInsteadOfClosing() throws IOException {
        // An empty book folder has no info.json.
        sample.mkdirs();
        DetailsBookActivity details = ownedSampleBook();
        details.findViewById(R.id.downloadmaraje).performClick();
        // Both toasts are checked with no waiting, so each one is shown at once from the local
        // check, without a request.
        assertEquals("مرجعی موجود نیست", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.d_nemoonesoalat).performClick();
        assertEquals("نمونه سوالات به زودی اضافه میگردد.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheSampleQuestionsLetsTheDeviceSleep() throws IOException {
        installBookFiles("sample", "امثله");
        DetailsBookActivity details = ownedSampleBook();
        details.findViewById(R.id.d_nemoonesoalat).performClick();
        // Cancelling the questions dialog must release the wake lock the download holds. The test
        // polls because the release happens after the cancel is handled.
        ShadowDialog.getLatestDialog().cancel();
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private void confirmReDownload(DetailsBookActivity details) {
        details.findViewById(R.id.btnReDownload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work posted by the positive button runs before the caller checks the files.
        idle();
    }
}
