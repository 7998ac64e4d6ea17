/*
 * Robolectric tests of the sign-in, skip, sign-up and forgotten-password screens. Small helpers
 * type into the fields, click the screen's submit button, and poll until either a next activity is
 * started or a snackbar holds the expected text. Successful cases read back the preferences and
 * the DatabaseManager rows that the screens fill in. Refusal cases cover input checks, no network,
 * a rejection from `server`, and a stopped `server`, and each one must leave the user signed out.
 */
package com.zenlebex.hozebook.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.zenlebex.AppTestCase;
import com.zenlebex.hozebook.MainMenu;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.models.Book;
import com.zenlebex.rederbook.database.DatabaseManager;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import backend.Payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The account screens: sign in, skip, sign up and forgotten password, against the backend stand-in.
 */
public class AccountScreensTest extends AppTestCase {

    private void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private Intent startedBy(Activity a) {
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // Intent out of it.
        Intent[] next = new Intent[1];
        // The assignment inside the condition both records and tests each poll's result. Polling
        // stops at the first non-null Intent.
        waitFor(() -> (next[0] = nextStarted(a)) != null);
        return next[0];
    }

    private void shows(Activity a, String text) {
        // The null check comes first so contains is never called before a snackbar exists. Polling
        // is needed because the message may only appear after a request's answer.
        waitFor(() -> snackbarText(a) != null && snackbarText(a).contains(text));
    }

    private LoginRegisterActivity signInScreen(String user, String pass) {
        LoginRegisterActivity a = open(LoginRegisterActivity.class);
        type(a, R.id.username, user);
        type(a, R.id.paaassss, pass);
        a.findViewById(R.id.btnVorud).performClick();
        return a;
    }

    private RegisterActivity signUpScreen(String user, String pass, String repass, String email) {
        RegisterActivity a = open(RegisterActivity.class);
        type(a, R.id.usename2, user);
        type(a, R.id.pass2, pass);
        type(a, R.id.repass2, repass);
        // Every sign-up uses this fixed number. signUpCreatesTheAccountAndSignsIn expects it back
        // as the "tel" preference.
        type(a, R.id.phonenumber2, "09121111111");
        type(a, R.id.email2, email);
        a.findViewById(R.id.menubtnregist2).performClick();
        return a;
    }

    private ForgetPassWordActivity forgetScreen(String email) {
        ForgetPassWordActivity a = open(ForgetPassWordActivity.class);
        type(a, R.id.forget_email2, email);
        a.findViewById(R.id.btn_forget2).performClick();
        return a;
    }

    @Test
    public void signInStoresTheUserTheirDataAndBooksThenOpensMainMenuSignedIn() {
        // Eight purchases are recorded for the account. The size check below expects all eight to
        // come back as stored books.
        Payments.give(server, 1, 2, 5, 6, 8, 10, 12, 13);
        LoginRegisterActivity a = signInScreen("ali", "1234");
        Intent next = startedBy(a);
        assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());

        assertTrue(prefs().getBoolean("login", false));
        assertEquals("1234", prefs().getString("pass", null));
        assertEquals("ali", prefs().getString("username", null));
        assertEquals("ali@example.com", prefs().getString("email", null));
        // Only non-emptiness is checked, since the token's value comes from `server`.
        assertFalse(prefs().getString("token", "").isEmpty());
        // Each query below reads back one item of the user's data that sign-in copied into the
        // local database: a note, a highlight and a favourite sound.
        DatabaseManager db = new DatabaseManager(app);
        assertEquals("گذشته ساده", db.getnots(103, 1, 0).get(0).not_text_user);
        assertEquals("مَصدَر", db.getAll(102, 0, 1).get(0).highlight_text);
        assertEquals(101, db.getFavoritSounds(1).get(0).text_id);
        List<Book> books = db.getMyBooks();
        assertEquals("the eighth book is kept too", 8, books.size());
        // Covers are saved under hb/image, named after the book's title. The first book's image
        // path must point at that file, and the file must not be empty.
        File cover = new File(storage(), "hb/image/امثله.jpg");
        assertEquals(cover.getPath(), books.get(0).getImagepath());
        assertTrue(cover.length() > 0);

        MainMenu menu = (MainMenu) follow(next);
        // The drawer header text depends on the signed-in state; skipOpensMainMenuSignedOut checks
        // the signed-out wording.
        assertEquals("خروج", ((TextView) menu.findViewById(R.id.menu_headder_text)).getText().toString());
        assertEquals("ali", ((TextView) menu.findViewById(R.id.usernamet)).getText().toString());
    }

    @Test
    public void skipOpensMainMenuSignedOut() {
        LoginRegisterActivity a = open(LoginRegisterActivity.class);
        // Skipping sends no request. It finishes the screen at once and leaves the login
        // preference false.
        a.findViewById(R.id.radKardan).performClick();
        assertTrue(a.isFinishing());
        MainMenu menu = (MainMenu) follow(nextStarted(a));
        assertEquals("ورود/ثبت نام", ((TextView) menu.findViewById(R.id.menu_headder_text)).getText().toString());
        assertFalse(prefs().getBoolean("login", false));
    }

    @Test
    public void signUpCreatesTheAccountAndSignsIn() {
        RegisterActivity a = signUpScreen("reza", "abcd", "abcd", "reza@example.com");
        assertEquals(MainMenu.class.getName(), startedBy(a).getComponent().getClassName());
        assertTrue(prefs().getBoolean("login", false));
        assertEquals("reza", prefs().getString("username", null));
        assertEquals("09121111111", prefs().getString("tel", null));
        assertEquals("abcd", prefs().getString("pass", null));
        assertFalse(prefs().getString("token", "").isEmpty());
    }

    @Test
    public void forgottenPasswordSendsTheEmailAndShowsTheAnswer() {
        ForgetPassWordActivity a = forgetScreen("ali@example.com");
        waitFor(a::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("رمز عبور جدید به ایمیل شما ارسال شد"));
    }

    @Test
    public void emptyFieldsAndDifferentPasswordsAreRefusedBeforeAnyRequest() {
        // With `server` stopped, any request slipping past an input check would end in the
        // no-answer message instead. So each expected text proves the check ran before any
        // request.
        server.stop();
        // A password of a single space is refused as empty.
        shows(signInScreen("ali", " "), "پر کردن تمامی فیلد ها الزامیست");
        shows(signUpScreen("reza", "abcd", "abcd", ""), "تمام فیلد ها را پر کنید");
        shows(signUpScreen("reza", "abcd", "abce", "reza@example.com"), "پسودهای وارد شده یکسان نمی باشند");
        shows(forgetScreen(""), "پر کردن فیلد ایمیل الزامیست");
        assertFalse(prefs().getBoolean("login", false));
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info is how the screens detect that there is no connection. The
        // forgotten-password screen uses its own wording for it.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        shows(signInScreen("ali", "1234"), "اینترنت متصل نیست");
        shows(signUpScreen("reza", "abcd", "abcd", "reza@example.com"), "اینترنت متصل نیست");
        shows(forgetScreen("ali@example.com"), "اینترنت قطع است");
        assertFalse(prefs().getBoolean("login", false));
    }

    @Test
    public void aRefusalShowsTheServersMessageAndSignsNobodyIn() {
        // A wrong password, an existing user name, and an unknown email are each answered with
        // `server`'s own message.
        LoginRegisterActivity in = signInScreen("ali", "4321");
        shows(in, "نام کاربری یا رمز عبور اشتباه است");
        shows(signUpScreen("ali", "abcd", "abcd", "new@example.com"), "این نام کاربری قبلا ثبت شده است");
        ForgetPassWordActivity forget = forgetScreen("nobody@example.com");
        shows(forget, "کاربری با این ایمیل یافت نشد");
        // A refused reset leaves the screen open, unlike
        // forgottenPasswordSendsTheEmailAndShowsTheAnswer, which waits for it to finish.
        assertFalse(forget.isFinishing());
        assertNull(nextStarted(in));
        assertFalse(prefs().getBoolean("login", false));
        assertNull(prefs().getString("token", null));
    }

    @Test
    public void noAnswerFromTheServerIsReported() {
        // The network is up but nothing answers, so every screen reports that `server` cannot be
        // reached.
        server.stop();
        shows(signInScreen("ali", "1234"), "عدم دسترسی به سرور");
        shows(signUpScreen("reza", "abcd", "abcd", "reza@example.com"), "عدم دسترسی به سرور");
        shows(forgetScreen("ali@example.com"), "عدم دسترسی به سرور");
        assertFalse(prefs().getBoolean("login", false));
    }
}
