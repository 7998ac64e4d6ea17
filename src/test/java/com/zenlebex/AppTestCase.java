package com.zenlebex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zenlebex.hozebook.MainMenu;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;

/**
 * Runs each test under Robolectric with the backend stand-in on 127.0.0.1, so the app's own
 * Ion and HttpURLConnection calls reach it through Tools.getMainAddress().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startServer() throws IOException {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Lets the app's background tasks (pages being built, covers being fetched) finish first, so
     * that none posts its results to the next test's main looper.
     */
    @After
    public void stopServer() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        server.stop();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    }

    /**
     * Runs the main looper, and lets background threads (Ion, AsyncTask, downloads) work, until the
     * condition holds; fails after 20 s.
     */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("condition not reached in 20 s");
            Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Taps a row of a list as the user would, once the list has laid it out.
     */
    protected void clickRow(ListView rows, int position) {
        rows.setSelection(position);
        waitFor(() -> rows.getChildAt(position - rows.getFirstVisiblePosition()) != null);
        rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position, position);
    }

    protected void idle() {
        Shadows.shadowOf(getMainLooper()).idle();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The next activity the given one started, skipping system screens such as the permission
     * dialog; null when none.
     */
    protected Intent nextStarted(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null)
            next = Shadows.shadowOf(from).getNextStartedActivity();
        return next;
    }

    /**
     * Waits until the given activity starts another one (after a server answer) and returns it.
     */
    protected Intent waitForStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null);
        return next[0];
    }

    /**
     * Opens the activity that the given intent names, as Android would after startActivity.
     */
    @SuppressWarnings("unchecked")
    protected Activity follow(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text of the Snackbar shown last in the activity's window, or null.
     */
    protected String snackbarText(Activity activity) {
        return findSnackbarText(activity.getWindow().getDecorView());
    }

    private String findSnackbarText(View view) {
        if (view.getId() == android.support.design.R.id.snackbar_text && view instanceof TextView)
            return ((TextView) view).getText().toString();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                String text = findSnackbarText(group.getChildAt(i));
                if (text != null)
                    return text;
            }
        }
        return null;
    }

    /**
     * External storage root the app writes hb/ under.
     */
    protected File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Copies a book folder of the stand-in's data where a finished download leaves it
     * (hb/docs/name/themp), for tests of the reader that do not test the download itself.
     */
    protected File installBookFiles(String folder, String bookName) throws IOException {
        File themp = new File(storage(), "hb/docs/" + bookName + "/themp");
        themp.mkdirs();
        try (Stream<Path> files = Files.list(new File("stubs/server/data/books/" + folder).toPath())) {
            for (Path f : (Iterable<Path>) files::iterator)
                Files.copy(f, new File(themp, f.getFileName().toString()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return themp;
    }

    /**
     * Signs "ali" in at the stand-in and keeps what the sign-in screen keeps (login flag, user
     * name, token), without the screen itself.
     */
    protected void signIn() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/v2/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("username=ali&password=1234".getBytes(StandardCharsets.UTF_8));
        }
        String token = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonObject("access").get("token").getAsString();
        prefs().edit().putBoolean("login", true).putString("username", "ali").putString("token", token).commit();
    }

    /**
     * Opens the main menu with its first-run intro and guide already seen.
     */
    protected MainMenu openMainMenu() {
        return mainMenuScreen().get();
    }

    /**
     * The same main menu, with its controller for recreating or closing it.
     */
    protected ActivityController<MainMenu> mainMenuScreen() {
        prefs().edit().putBoolean("first", true).putBoolean("firstLearn", true).commit();
        return Robolectric.buildActivity(MainMenu.class).setup();
    }

    /**
     * The main menu's tab of the given type.
     */
    protected <T extends Fragment> T page(MainMenu menu, Class<T> type) {
        for (Fragment f : menu.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * The names on the book cards a list shows.
     */
    protected List<String> bookNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(com.zenlebex.hozebook.R.id.name)).getText().toString());
        return names;
    }
}
