/*
 * Robolectric tests of buying a whole level. The purchase starts either from a MainMenu row's
 * discount button or from the drawer's discount-code screen. Both ask `server` for a quote, show
 * the full price and the amount to pay, and start PaymentActivity on the link `server` returns.
 * The first test walks the whole round trip: it marks the payment as paid on `server`, finishes
 * the web page, and passes RESULT_OK back. It then checks that the level's books are stored as
 * sold and that their covers are saved.
 */
package com.zenlebex.hozebook.activitys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenlebex.AppTestCase;
import com.zenlebex.buybook.PaymentActivity;
import com.zenlebex.hozebook.MainMenu;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.fragments.MainFragment;
import com.zenlebex.rederbook.database.DatabaseManager;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;

import backend.Payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LevelPurchaseTest extends AppTestCase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void levelQuoteWithoutACodeIsPaidAndRefreshesMyBooks() throws IOException {
        signIn();
        MainMenu menu = openMainMenu();
        ViewGroup rows = page(menu, MainFragment.class).getView().findViewById(R.id.main_ll);
        // The main page shows six level rows, and the first is labelled level 1.
        assertEquals(6, rows.getChildCount());
        View firstPaye = rows.getChildAt(0);
        assertEquals("پایه 1", ((TextView) firstPaye.findViewById(R.id.txt_paye)).getText().toString());

        firstPaye.findViewById(R.id.btn_takhfif).performClick();
        Intent quote = nextStarted(menu);
        // The intent carries the level's id, 46, not the row's position.
        assertEquals(46, quote.getIntExtra("level", 0));
        PayePay paye = (PayePay) follow(quote);
        // The quote text is filled only after `server` answers, so the test polls for its closing
        // words before comparing the whole text. The amounts agree with the 15 percent cut: 15000
        // × 0.85 = 12750.
        waitFor(() -> text(paye, R.id.paye_text_takhfif).contains("تومان میباشد"));
        assertEquals("قیمت کامل پایه 1: \n15000 تومان \nمیزان پرداخت شما با احتساب کتبی که از قبل خریداری کرده اید و تخفیف 15 درصدی 12750 تومان میباشد.",
                text(paye, R.id.paye_text_takhfif));

        paye.findViewById(R.id.paye_btn_takhfif).performClick();
        Intent payment = waitForStarted(paye);
        PaymentActivity pay = (PaymentActivity) follow(payment);
        WebView web = pay.findViewById(R.id.webView);
        // The payment named in the loaded URL is marked paid on `server` before the page reports
        // its return.
        Payments.markPaid(server, Shadows.shadowOf(web).getLastLoadedUrl());
        // Finishing the page at the go_to_app URL makes PaymentActivity finish with RESULT_OK.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "http://shop.example/payment/go_to_app");
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pay).getResultCode());

        // Robolectric does not pass results between activities by itself, so the result is
        // delivered to PayePay by hand. This is what starts the refresh of the user's books.
        Shadows.shadowOf(paye).receiveResult(payment, Activity.RESULT_OK, new Intent());
        DatabaseManager db = new DatabaseManager(app);
        // Book 2 is polled for first. Book 1 and the new cover are then checked once the refresh
        // has reached that point.
        waitFor(() -> db.isSell(2));
        assertTrue(db.isSell(1));
        assertTrue(new File(storage(), "hb/image/صرف میر.jpg").length() > 0);
    }

    @Test
    public void levelQuoteWithACodeFromTheDrawer() throws IOException {
        signIn();
        MainMenu menu = openMainMenu();
        // Drawer item 7 opens the discount-code screen.
        Shadows.shadowOf((ListView) menu.findViewById(R.id.list_menu)).performItemClick(7);
        CodeTakhfifActivity screen = (CodeTakhfifActivity) follow(nextStarted(menu));
        ((RadioButton) screen.findViewById(R.id.sath2)).setChecked(true);
        View check = screen.findViewById(R.id.check);
        check.performClick();
        // Checking with an empty code field is refused with a snackbar and no quote.
        waitFor(() -> "وارد کردن کد الزامیست".equals(snackbarText(screen)));

        ((EditText) screen.findViewById(R.id.code)).setText("TAKHFIF20");
        check.performClick();
        waitFor(() -> text(screen, R.id.paye_text_takhfif).contains("تومان میباشد"));
        // The same arithmetic holds with the code: 85000 × 0.65 = 55250.
        assertEquals("قیمت کامل سطح دوم: \n85000 تومان \nمیزان پرداختی شما با احتساب کتبی که از قبل خریداری کرده اید و تخفیف 35 درصدی 55250 تومان میباشد.",
                text(screen, R.id.paye_text_takhfif));
        // Once a quote is shown, the check button is hidden and the pay button is shown in its
        // place.
        assertEquals(View.GONE, check.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.paye_btn_takhfif).getVisibility());

        screen.findViewById(R.id.paye_btn_takhfif).performClick();
        Intent payment = waitForStarted(screen);
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertTrue(payment.getStringExtra("link").startsWith(server.baseUrl() + "payment/"));
    }
}
