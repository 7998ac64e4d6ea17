package com.zenlebex.hozebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlebex.AppTestCase;
import com.zenlebex.hozebook.activitys.LoginRegisterActivity;
import com.zenlebex.hozebook.fragments.MenuRegist;
import com.zenlebex.hozebook.tools.Tools;
import com.zenlebex.rederbook.database.DatabaseManager;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.Payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The sign-in panel in MainMenu's drawer (MenuRegist, Vorood), signing out from the drawer header,
 * and the profile screen, against the backend stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountPanelTest extends AppTestCase {

    /**
     * Sets text directly, without key events, on the TextView with that id under the given view.
     */
    private static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    private static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * open(MainMenu.class) does not set the first-run flags that openMainMenu sets, so MainMenu
     * may start MyIntro first. Polling skips that intro and waits for the next real screen.
     */
    private Intent startedBy(Activity a) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(a)) != null && !next[0].getComponent().getClassName().endsWith("MyIntro"));
        return next[0];
    }

    private void shows(Activity a, String text) {
        // Matches a substring of the latest snackbar and polls until it appears, since most
        // messages follow a server answer.
        waitFor(() -> snackbarText(a) != null && snackbarText(a).contains(text));
    }

    /**
     * Returns the view of the first attached fragment of that type, and fails the test if MainMenu
     * does not hold one.
     */
    private View panel(MainMenu menu, Class<? extends Fragment> type) {
        for (Fragment f : menu.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        throw new AssertionError(type + " not in MainMenu");
    }

    /**
     * Each call opens its own MainMenu, so one test can run several forms one after another on
     * fresh screens.
     */
    private MainMenu panelSignIn(String user, String pass) {
        MainMenu menu = open(MainMenu.class);
        View vorood = panel(menu, Vorood.class);
        type(vorood, R.id.username, user);
        type(vorood, R.id.password, pass);
        vorood.findViewById(R.id.menubtnvorood).performClick();
        return menu;
    }

    private MainMenu panelSignUp(String user, String pass, String repass) {
        MainMenu menu = open(MainMenu.class);
        View regist = panel(menu, MenuRegist.class);
        type(regist, R.id.usename, user);
        type(regist, R.id.pass, pass);
        type(regist, R.id.repass, repass);
        // The phone number is fixed and the email is built from the user name, so each new user
        // gets a distinct email.
        type(regist, R.id.phonenumber, "09122222222");
        type(regist, R.id.email, user + "@example.com");
        regist.findViewById(R.id.menubtnregist).performClick();
        return menu;
    }

    private MainMenu panelForget(String email) {
        MainMenu menu = open(MainMenu.class);
        View vorood = panel(menu, Vorood.class);
        // The forget button first reveals the email form, and only then is the address typed.
        vorood.findViewById(R.id.forgetbtn).performClick();
        type(vorood, R.id.forget_email, email);
        vorood.findViewById(R.id.btn_forget).performClick();
        return menu;
    }

    /**
     * A form POST to the stand-in, for what the test itself asks the server.
     */
    private JsonObject post(String endpoint, String... fields) throws IOException {
        // fields holds name and value pairs, and only the values are URL-encoded. post("login",
        // "username", "ali", "password", "1234") sends "username=ali&password=1234". An odd number
        // of fields throws at fields[i + 1].
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/v2/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2)
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private boolean serverAccepts(String pass) throws IOException {
        // The "done" flag of a login answer shows which password the server holds at the moment.
        return post("login", "username", "ali", "password", pass).get("done").getAsBoolean();
    }

    /**
     * "ali" signed in on the server, kept as the sign-in screens keep a user.
     */
    private void signedIn() throws IOException {
        // Keeps the user and token the way the app's sign-in does. "pass" is stored too, because
        // the profile screen compares the old password typed there against it.
        JsonObject data = post("login", "username", "ali", "password", "1234").getAsJsonObject("data");
        Tools.setData(data.getAsJsonObject("user"), app);
        Tools.settocken(data.getAsJsonObject("access"), app);
        prefs().edit().putBoolean("login", true).putString("pass", "1234").apply();
    }

    private ProfileTwoActivity send(ProfileTwoActivity profile) {
        profile.findViewById(R.id.send).performClick();
        // The request is finished once the profile's progress dialog closes. Returning the profile
        // lets a call be wrapped in shows.
        waitFor(() -> !profile.dialog.isShowing());
        return profile;
    }

    @Test
    public void signInOnThePanelStoresTheUserAndReopensMainMenuSignedIn() {
        Payments.give(server, 1, 2, 5, 6, 8, 10, 12, 13);
        MainMenu menu = open(MainMenu.class);
        // The first tap on the header opens the sign-in panel and changes the header's label.
        menu.findViewById(R.id.menu_headder_text).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.registviewmenu).getVisibility());
        assertEquals("بازگشت", text(menu, R.id.menu_headder_text));
        View vorood = panel(menu, Vorood.class);
        type(vorood, R.id.username, "ali");
        type(vorood, R.id.password, "1234");
        vorood.findViewById(R.id.menubtnvorood).performClick();

        // A successful sign-in finishes this MainMenu and starts a new one, which shows the
        // signed-in label.
        Intent next = startedBy(menu);
        assertTrue(menu.isFinishing());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.registviewmenu).getVisibility());
        assertTrue(prefs().getBoolean("login", false));
        assertEquals("1234", prefs().getString("pass", null));
        assertEquals("علی رضایی", prefs().getString("fullname", null));
        assertFalse(prefs().getString("token", "").isEmpty());
        DatabaseManager db = new DatabaseManager(app);
        assertEquals(1, db.getnots(103, 1, 0).size());
        assertEquals(1, db.getAll(102, 0, 1).size());
        assertEquals(1, db.getFavoritSounds(1).size());
        assertEquals("امثله", db.getMyBooks().get(0).getName());
        assertEquals("the eighth book is kept too", 8, db.getMyBooks().size());

        MainMenu again = (MainMenu) follow(next);
        assertEquals("خروج", text(again, R.id.menu_headder_text));
    }

    @Test
    public void signInOnThePanelFetchesTheAvatarTheProfileSent() throws IOException {
        JsonObject access = post("login", "username", "ali", "password", "1234").getAsJsonObject("data").getAsJsonObject("access");
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Sets the avatar on the server before the panel sign-in. The 8×8 PNG is sent
        // base64-encoded with the leading space and data: prefix written here.
        post("updateProfile", "token", access.get("token").getAsString(), "username", "ali", "email", "ali@example.com",
                "avatar", " data:image/png;base64," + Tools.encodeToBase64(picture, Bitmap.CompressFormat.PNG, 100));
        MainMenu again = (MainMenu) follow(startedBy(panelSignIn("ali", "1234")));
        // The avatar stored in prefs and the one shown in the drawer header must both decode to
        // the 8-pixel-wide picture.
        assertEquals(8, Tools.decodeBase64(prefs().getString("avatar", "")).getWidth());
        ImageView header = again.findViewById(R.id.userimage);
        assertEquals(8, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void signUpOnThePanelCreatesTheAccountAndReopensMainMenuSignedIn() {
        // Both passwords match, so the account is created and the user is kept as signed in.
        MainMenu menu = panelSignUp("reza", "abcd", "abcd");
        Intent next = startedBy(menu);
        assertTrue(menu.isFinishing());
        assertTrue(prefs().getBoolean("login", false));
        assertEquals("reza", prefs().getString("username", null));
        assertEquals("abcd", prefs().getString("pass", null));
        assertEquals("خروج", text(follow(next), R.id.menu_headder_text));
    }

    @Test
    public void forgottenPasswordOnThePanelSendsTheEmailAndClosesTheForm() {
        MainMenu menu = panelForget("ali@example.com");
        // The forget button's label changes while the form is open, and it is restored once the
        // email has been sent.
        assertEquals("بستن", text(menu, R.id.forgetbtn));
        shows(menu, "رمز عبور جدید به ایمیل شما ارسال شد");
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.ll_forget).getVisibility());
        assertEquals("فراموشی رمز عبور", text(menu, R.id.forgetbtn));
        assertEquals("", text(menu, R.id.forget_email));
    }

    @Test
    public void signOutClearsTheUserAndTheLocalBooksNotesHighlightsAndSounds() {
        // Signs in through LoginRegisterActivity rather than the panel. Its password field is
        // R.id.paaassss.
        LoginRegisterActivity login = open(LoginRegisterActivity.class);
        type(login, R.id.username, "ali");
        type(login, R.id.paaassss, "1234");
        login.findViewById(R.id.btnVorud).performClick();
        MainMenu menu = (MainMenu) follow(startedBy(login));
        DatabaseManager db = new DatabaseManager(app);
        assertEquals(1, db.getMyBooks().size());

        // When signed in, the header tap signs out. That finishes this menu and clears every user
        // key in prefs, plus the local books, notes, highlights and favourite sounds.
        menu.findViewById(R.id.menu_headder_text).performClick();
        Intent next = startedBy(menu);
        assertTrue(menu.isFinishing());
        assertFalse(prefs().getBoolean("login", true));
        for (String key : new String[]{"id", "username", "fullname", "email", "tel", "date", "token", "pass", "avatar", "ax2"})
            assertNull(key, prefs().getString(key, null));
        assertEquals(0, db.getMyBooks().size());
        assertEquals(0, db.getnots(103, 1, 0).size());
        assertEquals(0, db.getAll(-1, 0, 0).size());
        assertEquals(0, db.getFavoritSounds(1).size());
        assertEquals("ورود/ثبت نام", text(follow(next), R.id.menu_headder_text));
    }

    @Test
    public void profileShowsTheStoredFieldsSendsChangesAndStoresTheAnswer() throws IOException {
        signedIn();
        MainMenu menu = open(MainMenu.class);
        View image = menu.findViewById(R.id.userimage);
        assertTrue(image.isEnabled());
        image.performClick();
        // Tapping the avatar opens the profile and finishes the menu.
        assertTrue(menu.isFinishing());
        ProfileTwoActivity profile = (ProfileTwoActivity) follow(startedBy(menu));
        assertEquals("ali", text(profile, R.id.ptusername));
        assertEquals("09120000000", text(profile, R.id.pttel));
        assertEquals("علی رضایی", text(profile, R.id.ptfullname));
        // A city that was never set shows as an empty field.
        assertEquals("", text(profile, R.id.ptcity));
        assertTrue(((RadioButton) profile.findViewById(R.id.man)).isChecked());

        type(profile, R.id.ptcity, "قم");
        profile.findViewById(R.id.woman).performClick();
        type(profile, R.id.ptlastpass, "1234");
        type(profile, R.id.ptnewpass, "5678");
        type(profile, R.id.ptrenewpass, "5678");
        shows(send(profile), "اطلاعات با موفقیت ذخیره شد");
        assertEquals("قم", prefs().getString("city", null));
        // Choosing the woman option is stored as gender "0".
        assertEquals("0", prefs().getString("gender", null));
        assertTrue(prefs().getString("ax2", "").length() > 0);
        // After the save, ax2 and avatar hold the same non-empty picture.
        assertEquals(prefs().getString("ax2", null), prefs().getString("avatar", null));
        assertTrue(serverAccepts("5678"));
    }

    @Test
    public void profilePasswordChangeNeedsTheOldPasswordAndTwoEqualNewOnes() throws IOException {
        signedIn();
        ProfileTwoActivity profile = open(ProfileTwoActivity.class);
        type(profile, R.id.ptcity, "قم");
        // Each row holds the old password, the new one, the repeat, and the expected message. The
        // first row has a wrong old password and the second has two different new ones.
        String[][] tries = {{"0000", "5678", "5678", "پسورد قبلی با پسورد وارد شده یکسان نیست"},
                {"1234", "5678", "8765", "پسورد های وارد شده یکسان نیست"}};
        for (String[] t : tries) {
            type(profile, R.id.ptlastpass, t[0]);
            type(profile, R.id.ptnewpass, t[1]);
            type(profile, R.id.ptrenewpass, t[2]);
            send(profile);
            assertTrue(serverAccepts("1234"));
            // After a refused try the stored city is still the string "null" left by the earlier
            // sign-in, which shows that no request was sent.
            assertEquals("nothing is sent", "null", prefs().getString("city", null));
            shows(profile, t[3]);
        }
        type(profile, R.id.ptlastpass, "1234");
        // The new-password field still holds 5678 from the second try, so only the repeat needs
        // retyping.
        type(profile, R.id.ptrenewpass, "5678");
        send(profile);
        assertTrue(serverAccepts("5678"));

        type(profile, R.id.ptlastpass, "");
        type(profile, R.id.ptnewpass, "");
        type(profile, R.id.ptrenewpass, "");
        send(profile);
        // Empty password fields leave the password unchanged on a later save.
        assertTrue("a later save keeps the new password", serverAccepts("5678"));
    }

    @Test
    public void emptyFieldsAndDifferentPasswordsAreRefusedBeforeAnyRequest() throws IOException {
        signedIn();
        // The server is stopped, so any request would fail with a different message. Each message
        // checked must therefore come from a local check.
        server.stop();
        MainMenu menu = panelSignIn("", "1234");
        shows(menu, "پر کردن تمامی فیلد ها الزامیست");
        shows(panelSignUp("reza", "abcd", "abce"), "پسودهای وارد شده یکسان نمی باشند");
        shows(panelSignUp("reza", "", ""), "تمام فیلد ها را پر کنید");
        shows(panelForget(""), "پر کردن فیلد ایمیل الزامیست");
        ProfileTwoActivity profile = open(ProfileTwoActivity.class);
        // A blank email on the profile is refused along with the other required fields.
        type(profile, R.id.ptemail, " ");
        profile.findViewById(R.id.send).performClick();
        shows(profile, "3 فیلد نام کاربری ، تلفن وایمیل نباید خالی باشد");
    }

    @Test
    public void withoutNetworkNothingIsSent() throws IOException {
        signedIn();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, every form stops before it sends anything, and the profile never
        // shows its progress dialog.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        shows(panelSignIn("ali", "1234"), "اینترنت متصل نیست");
        shows(panelSignUp("reza", "abcd", "abcd"), "اینترنت متصل نیست");
        shows(panelForget("ali@example.com"), "اینترنت قطع است");
        ProfileTwoActivity profile = open(ProfileTwoActivity.class);
        profile.findViewById(R.id.send).performClick();
        shows(profile, "اینترنت متصل نیست.");
        assertFalse(profile.dialog.isShowing());
    }

    @Test
    public void aRefusalShowsTheServersMessageAndChangesNothing() throws IOException {
        shows(panelSignIn("ali", "4321"), "نام کاربری یا رمز عبور اشتباه است");
        shows(panelSignUp("ali", "abcd", "abcd"), "این نام کاربری قبلا ثبت شده است");
        shows(panelForget("nobody@example.com"), "کاربری با این ایمیل یافت نشد");
        assertFalse(prefs().getBoolean("login", false));

        signedIn();
        // With a token the server rejects, signing out and saving the profile are both refused.
        // The user stays signed in and the city is not stored.
        prefs().edit().putString("token", "expired").apply();
        MainMenu menu = open(MainMenu.class);
        menu.findViewById(R.id.menu_headder_text).performClick();
        shows(menu, "ابتدا وارد حساب کاربری خود شوید");
        assertFalse(menu.isFinishing());
        assertTrue(prefs().getBoolean("login", false));
        ProfileTwoActivity profile = open(ProfileTwoActivity.class);
        type(profile, R.id.ptcity, "قم");
        shows(send(profile), "ابتدا وارد حساب کاربری خود شوید");
        assertEquals("null", prefs().getString("city", null));
    }

    @Test
    public void noAnswerFromTheServerIsReported() throws IOException {
        signedIn();
        // With the server stopped, each form reports that the server cannot be reached. Signing
        // out keeps the login flag.
        server.stop();
        shows(panelSignIn("ali", "1234"), "عدم دسترسی به سرور");
        shows(panelSignUp("reza", "abcd", "abcd"), "عدم دسترسی به سرور");
        shows(panelForget("ali@example.com"), "عدم دسترسی به سرور");
        MainMenu menu = open(MainMenu.class);
        menu.findViewById(R.id.menu_headder_text).performClick();
        shows(menu, "عدم دسترسی به سرور");
        assertTrue(prefs().getBoolean("login", false));
        ProfileTwoActivity profile = open(ProfileTwoActivity.class);
        type(profile, R.id.ptcity, "قم");
        // The profile save shows an error containing "Exception" and stores nothing.
        shows(send(profile), "Exception");
        assertEquals("null", prefs().getString("city", null));
    }
}
