/*
 * Main home screen of the app: it lays out a book pager with four tabs, a right-side drawer with
 * an action list and a login/register pager, and a header that reflects the login state kept in
 * the "Prefs" SharedPreferences. onCreate first reads preferences and screen width, then finds
 * views, builds both pagers and wires the listeners. Local highlights, notes and favourite sounds
 * that have not yet been synced are counted into the badge, and the support button builds them
 * into one JSON string for DialogUpdateCloud. Logout and update checks use Ion calls that show a
 * blocking ProgressDialog and close it inside their callbacks.
 */
package com.zenlebex.hozebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenlebex.hozebook.activitys.AboutUsActivity;
import com.zenlebex.hozebook.activitys.CodeTakhfifActivity;
import com.zenlebex.hozebook.activitys.NotificationActivity;
import com.zenlebex.hozebook.activitys.SettingActivity;
import com.zenlebex.hozebook.activitys.ShareActivity;
import com.zenlebex.hozebook.activitys.SoalatMotedavel;
import com.zenlebex.hozebook.activitys.Splash;
import com.zenlebex.hozebook.adapter.AdapterMenu;
import com.zenlebex.hozebook.dialog.DialogRate;
import com.zenlebex.hozebook.fragments.MainFragment;
import com.zenlebex.hozebook.fragments.MenuRegist;
import com.zenlebex.hozebook.fragments.MyBooks;
import com.zenlebex.hozebook.fragments.Sath2;
import com.zenlebex.hozebook.fragments.Sath3;
import com.zenlebex.hozebook.tools.MyIntro;
import com.zenlebex.hozebook.tools.NonSwipeableViewPager;
import com.zenlebex.hozebook.tools.Notification;
import com.zenlebex.hozebook.tools.Tools;
import com.zenlebex.rederbook.activitys.MainActivity;
import com.zenlebex.rederbook.database.DatabaseManager;
import com.zenlebex.rederbook.models.FavoritSound;
import com.zenlebex.rederbook.models.Highlight;
import com.zenlebex.rederbook.models.Note;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is its own click listener for the bell, support, message and header-text views, and
 * its own NavigationView item listener; onClick dispatches on the view id.
 */
public class MainMenu extends FragmentActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    private TabLayout tabLayout, tabLayoutmenu;
    private NonSwipeableViewPager viewPager;
    private ViewPager viewPagermenu;
    /**
     * Tile size in pixels, passed to three of the book fragments; it stays 0 until onCreate
     * computes it, so it must be set before setupViewPager runs.
     */
    int imagesizex = 0, imagesizey = 0;
    SharedPreferences shared;
    private static final int REQUEST_CODE = 1234;
    TextView menuHedearText, menuHeaderUsername;
    ImageView menuHedearImage, btnMenu;
    ListView menuList;
    LinearLayout registview;
    RelativeLayout bell, cloadUpdate;
    ImageView message;
    /**
     * Set by the first back press and reset by a delayed runnable, so exit needs two presses
     * within that window.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Set in onPause together with resumeIntent; onResume only acts on resumeIntent when this is
     * true.
     */
    boolean reset = false;
    ProgressDialog dialog;
    Intent resumeIntent;
    TextView seekCount, notificationCount;
    DatabaseManager database;
    /**
     * Filled as a side effect by the three get...Tooseenk builders; updateCload reads them only
     * after calling all three.
     */
    int addedHighlightCount, addedNoteCount, addedSoundCount, deletedHighlightCount, deletedNoteCount, deletedSoundCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main_menu);
        // shared must be assigned here, before lern() and showIntry(), because both read flags
        // from it at once.
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        database = new DatabaseManager(this);
        lern();
        showIntry();
        //size image
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Width divided by 3.85 gives the tile width and 1.4 times that the height; for a 720 px
        // screen, 720 / 3.85 = 187.01, cast to 187, and 187 * 1.4 = 261.8, cast to 261.
        imagesizex = (int) (width / 3.85);
        imagesizey = (int) (imagesizex * 1.4);
        Log.i("size", "size is:" + imagesizex);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        btnMenu = (ImageView) findViewById(R.id.btn_menu);
        registview = (LinearLayout) findViewById(R.id.registviewmenu);
        bell = (RelativeLayout) findViewById(R.id.bell);
        cloadUpdate = (RelativeLayout) findViewById(R.id.suport);
        message = (ImageView) findViewById(R.id.message);
        seekCount = (TextView) findViewById(R.id.seenk_count);
        notificationCount = (TextView) findViewById(R.id.textView2);
        bell.setOnClickListener(this);
        cloadUpdate.setOnClickListener(this);
        message.setOnClickListener(this);
        // Runs after seekCount is looked up, since it writes the pending-sync total into that
        // view.
        setSeenkServer();

//menu navega
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        menuHedearText = (TextView) header.findViewById(R.id.menu_headder_text);
        menuHeaderUsername = (TextView) header.findViewById(R.id.usernamet);
        menuHedearImage = (ImageView) header.findViewById(R.id.userimage);
        menuHedearText.setOnClickListener(this);

        // The avatar is decoded only when logged in and the stored value is neither empty nor the
        // literal text "null". Since a value was already found, the default resource string passed
        // below is not used.
        if (Tools.login(this) && !shared.getString("avatar", "").equals("") && !shared.getString("avatar", "").equals("null")) {

            Bitmap bp = Tools.decodeBase64(shared.getString("avatar", getResources().getString(R.string.image)));
            menuHedearImage.setImageBitmap(bp);
        }
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens from the right; the back handler and the navigation handler
                // also close it with Gravity.RIGHT.
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else
                    drawer.openDrawer(Gravity.RIGHT);
            }
        });

        menuHedearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the profile also finishes this screen, so it is not left on the back
                // stack.
                Intent i = new Intent(MainMenu.this, ProfileTwoActivity.class);
                startActivity(i);
                finish();

            }
        });
        // Kept disabled here; login() turns it on only for a logged-in user.
        menuHedearImage.setEnabled(false);
        navigationView.setNavigationItemSelectedListener(this);


        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager);
        // A limit of 4 is larger than the page count minus one, so all four book fragments stay
        // alive while switching tabs.
        viewPager.setOffscreenPageLimit(4);
        // The order in setupViewPager fixes the indexes: 3 is MyBooks and 2 is MainFragment. A
        // logged-in user opens on index 3, anyone else on index 2.
        setupViewPager(viewPager, true);
        if (Tools.login(this))
            viewPager.setCurrentItem(3);
        else
            viewPager.setCurrentItem(2);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

//viewagree menu
        viewPagermenu = (ViewPager) findViewById(R.id.viewpagermenu);
        // The drawer pager gets only the MenuRegist and Vorood pages; passing false skips the book
        // fragments and their size values.
        setupViewPager(viewPagermenu, false);

        tabLayoutmenu = (TabLayout) findViewById(R.id.tabsmenu);
        tabLayoutmenu.setupWithViewPager(viewPagermenu);
        // Must follow both setupWithViewPager calls, because changeTabsFont walks the tab views
        // those calls create.
        changeTabsFont();
        menuList = (ListView) findViewById(R.id.list_menu);
        menuList.setAdapter(new AdapterMenu(this));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the row order of AdapterMenu. Positions outside 0 to 8 fall
                // through and do nothing.
                switch (position) {
                    case 0:
                        Intent i = new Intent(MainMenu.this, SettingActivity.class);
                        startActivity(i);
                        break;

                    case 1:
                        // Update check and logout both need a network connection. Without one, a
                        // Snackbar is shown and no request is made.
                        if (Tools.isOnline(MainMenu.this)) {
                            checkForUpdate(view);
                        } else
                            Snackbar.make(view, "اتصال به اینترنت برقرار نیست.", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        break;
                    case 2:
                        Intent in = new Intent(MainMenu.this, ShareActivity.class);
                        startActivity(in);
                        break;

                    case 3:
                        Intent ii = new Intent(MainMenu.this, AboutUsActivity.class);
                        startActivity(ii);
                        break;
                    case 4:
                        DialogRate dd2 = new DialogRate(MainMenu.this);
                        dd2.setCancelable(true);
                        dd2.show();
                        break;
                    case 5:
                        Intent i5 = new Intent(MainMenu.this, SoalatMotedavel.class);
                        i5.putExtra("page", 1);
                        startActivity(i5);
                        break;
                    case 6:
                        // Tools.learn runs here without a condition. lern() then checks the
                        // firstLearn flag again and calls Tools.learn a second time only if that
                        // flag is still false.
                        Tools.learn(MainMenu.this, MainMenu.this);
                        drawer.closeDrawer(Gravity.RIGHT);
                        lern();
                        break;
                    case 7:
                        if (Tools.isOnline(MainMenu.this)) {
                            // The discount-code screen needs both a connection and a logged-in
                            // user, and each missing condition gets its own Snackbar message.
                            if (Tools.login(MainMenu.this)) {
                                Intent i6 = new Intent(MainMenu.this, CodeTakhfifActivity.class);
                                startActivity(i6);
                            } else
                                Snackbar.make(view, "برای دسترسی به این بخش باید وارد حساب کاربری خود شوید.", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                        } else {
                            Snackbar.make(view, "اتصال به اینترنت برقرار نیست.", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                        break;
                    case 8:
                        if (Tools.isOnline(MainMenu.this)) {
                            logOut(view);
                        } else {
                            Snackbar.make(view, "اتصال به اینترنت برقرار نیست.", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                        break;
                }
            }
        });
        // Runs last so the header views exist. For a logged-in user it replaces the header-text
        // listener set above with one that logs out.
        login();
        // Shows the size of the list that getAllNotification(true) returns as the bell badge.
        setnoticount();
    }

    /**
     * Builds a fresh adapter each time. The order of the addFrag calls is the tab order and sets
     * the indexes that onCreate uses in setCurrentItem.
     */
    private void setupViewPager(ViewPager viewPager, boolean ismainpager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        if (ismainpager) {
            adapter.addFrag(new Sath3(imagesizex, imagesizey), "دروس خارج");
            adapter.addFrag(new Sath2(imagesizex, imagesizey), "سطح دوم");
            adapter.addFrag(new MainFragment(imagesizex, imagesizey), "سطح اول");
            adapter.addFrag(new MyBooks(), "کتاب های من");
        } else {
            adapter.addFrag(new MenuRegist(), "ثبت نام");
            adapter.addFrag(new Vorood(), "ورود");
        }
        viewPager.setAdapter(adapter);
    }


    /**
     * Keeps two parallel lists, where index i in each belongs to the same page; addFrag adds to
     * both together so they always have the same length. getItem returns the instance created in
     * advance instead of building a new one.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bell:
                Intent i = new Intent(this, NotificationActivity.class);
                startActivity(i);
                // Opening notifications finishes this activity, unlike the message button below,
                // which keeps it.
                finish();
                break;
            case R.id.message:
                Intent i2 = new Intent(this, SoalatMotedavel.class);
                startActivity(i2);
                break;
            // Sync to the cloud needs both a connection and a login before updateCload builds the
            // payload.
            case R.id.suport:
                if (Tools.isOnline(this)) {
                    if (Tools.login(this)) {
                        updateCload(v);
                    } else
                        Snackbar.make(v, "ابتدا وارد حساب کاربری خود شوید", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                } else {
                    Snackbar.make(v, "اتصال به اینترنت برقرار نیست.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                break;
            case R.id.menu_headder_text:
                // Toggles the register panel. When showing it, the panel is made visible before
                // the slide-in starts; when hiding it, the slide-out starts first and then the
                // panel is made invisible. The header label switches between the two texts to
                // match.
                if (registview.getVisibility() == View.INVISIBLE) {
                    menuHedearText.setText("بازگشت");
                    registview.setVisibility(View.VISIBLE);
                    Animation animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slid_in);
                    registview.startAnimation(animFadein);
                } else {
                    menuHedearText.setText("ورود/ثبت نام");
                    Animation animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.payin_kharej);
                    registview.startAnimation(animFadein);
                    registview.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. With the drawer closed, the first press only shows a
        // toast, and a second press within the window exits.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "برای خروج دوباره کلیک کنید.", Toast.LENGTH_SHORT).show();
            // Clears the flag after 2000 ms, so a second press after that counts as a first press
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything, and super is not called for
            // it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Only the nav_camera item starts an activity, the reader's MainActivity. The drawer is
        // closed for every item.
        if (id == R.id.nav_camera) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.RIGHT);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that Calligraphy font settings apply to views inflated in this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Runs the same walk for both tab layouts: child 0 of a TabLayout is the tab strip, each of
     * its children is one tab, and any TextView inside a tab gets the yekan.ttf typeface loaded
     * from assets.
     */
    private void changeTabsFont() {

        Typeface tf = Typeface.createFromAsset(this.getAssets(), "yekan.ttf");
        ViewGroup vg;
        for (int z = 0; z < 2; z++) {
            if (z == 0)
                vg = (ViewGroup) tabLayout.getChildAt(0);
            else
                vg = (ViewGroup) tabLayoutmenu.getChildAt(0);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(tf);
                    }
                }
            }
        }
    }

    /**
     * On first launch it opens MyIntro and writes first=true right away, so the intro appears once
     * even if it is left early.
     */
    void showIntry() {
        boolean first = shared.getBoolean("first", false);
        if (first == false) {
            Intent mainIntent = new Intent(this, MyIntro.class);
            this.startActivity(mainIntent);
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("first", true);
            editor.apply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onPause has run, the screen is replaced by the Splash intent that onPause stored,
        // instead of being resumed.
        if (reset) {

            finish();
            startActivity(resumeIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause marks the screen for reset, stores a Splash intent and finishes, so coming
        // back goes through onResume's restart path.
        reset = true;
        resumeIntent = new Intent(this, Splash.class);

        finish();
    }

    /**
     * Starts the Tools.learn walkthrough while the firstLearn flag is missing or false; this
     * method does not set the flag itself.
     */
    void lern() {
        boolean first = shared.getBoolean("firstLearn", false);
        if (first == false) {
            Tools.learn(this, this);
        }
    }

    /**
     * For a logged-in user it shows the stored username, changes the header text into a logout
     * action and enables the avatar so it opens the profile.
     */
    void login() {
        if (Tools.login(this)) {
            menuHeaderUsername.setText(shared.getString("username", ""));
            menuHedearText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logOut(v);
                }
            });
            menuHedearText.setText("خروج");
            menuHedearImage.setEnabled(true);
        }
    }

    /**
     * Badge value is the sum of the three counts; for example 3 highlights, 2 notes and 0 sounds
     * give "5". updateCload parses this text back into an int.
     */
    void setSeenkServer() {
        int h = database.getHighlightCount();
        int n = database.getNotCount();
        int s = database.getFavoritCount();
        seekCount.setText("" + (h + n + s));
    }

    void updateCload(View v) {

        // Reads the count from the badge text instead of the database, so the badge must be
        // current. At zero a Snackbar is shown and no dialog opens.
        if (Integer.parseInt(seekCount.getText().toString()) > 0) {
            String h = getHighlightsTooseenk();
            String n = getNotsTooseenk();
            String s = getSoundTooseenk();
            // Wraps the three fragments into one object, giving the shape
            // {"highlights":{...},"notes":{...},"sounds":{...}}.
            String p = "{" + h + "," + n + "," + s + "}";
            // The six counts come from fields set by the three builder calls above, so those calls
            // must run before this constructor.
            DialogUpdateCloud dd2 = new DialogUpdateCloud(this, addedHighlightCount, deletedHighlightCount, addedNoteCount, deletedNoteCount, addedSoundCount, deletedSoundCount, p);
            dd2.setCancelable(true);
            dd2.show();
        } else
            Snackbar.make(v, "موردی برای آپدیت وجود ندارد", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
    }

    /**
     * getAllHighlightNotseenk(0) returns the rows to add, and each row is fully serialized with
     * Gson. getAllHighlightNotseenk(1) returns deleted rows, and only their highlight_id is sent.
     * "edited" is always an empty array.
     */
    String getHighlightsTooseenk() {
        String json;
        Gson gson = new Gson();
        List objects = new ArrayList<>();
        ArrayList<Highlight> highlightsAdded = database.getAllHighlightNotseenk(0);
        addedHighlightCount = highlightsAdded.size();
        String hadd = "\"added\":[";
        for (int i = 0; i < highlightsAdded.size(); i++) {
            json = gson.toJson(highlightsAdded.get(i));
            hadd += json + ",";
        }
        // Each element is written with a trailing comma, so the last comma is cut off before
        // closing the bracket. An empty list just appends "]" to give [].
        if (highlightsAdded.size() > 0)
            hadd = hadd.substring(0, hadd.length() - 1) + "]";
        else
            hadd += "]";

        objects = new ArrayList<>();
        ArrayList<Highlight> highlightsDeleted = database.getAllHighlightNotseenk(1);
        deletedHighlightCount = highlightsDeleted.size();
        String hdelete = "\"deleted\":[";
        for (int i = 0; i < highlightsDeleted.size(); i++) {
            // Deleted entries are bare ids; for ids 5 and 9 the result is "deleted":[5,9].
            json = "" + highlightsDeleted.get(i).highlight_id;
            hdelete += json + ",";
        }
        if (highlightsDeleted.size() > 0)
            hdelete = hdelete.substring(0, hdelete.length() - 1) + "]";
        else
            hdelete += "]";
        return "\"highlights\":{" + hadd + "," + "\"edited\":[]," + hdelete + "}";
    }

    /**
     * Same scheme as the highlight builder. Added notes from getNotsNotSeenk(0) are serialized in
     * full, and deleted ones from getNotsNotSeenk(1) are sent as not_id values.
     */
    String getNotsTooseenk() {
        String json;
        Gson gson = new Gson();
        List objects = new ArrayList<>();
        ArrayList<Note> nots = database.getNotsNotSeenk(0);
        addedNoteCount = nots.size();
        String nadd = "\"added\":[";
        for (int i = 0; i < nots.size(); i++) {
            json = gson.toJson(nots.get(i));
            nadd += json + ",";
        }
        if (nots.size() > 0)
            nadd = nadd.substring(0, nadd.length() - 1) + "]";
        else
            nadd += "]";

        objects = new ArrayList<>();
        ArrayList<Note> notsDeleted = database.getNotsNotSeenk(1);
        deletedNoteCount = notsDeleted.size();
        String ndelete = "\"deleted\":[";
        for (int i = 0; i < notsDeleted.size(); i++) {
            json = "" + notsDeleted.get(i).not_id;
            ndelete += json + ",";
        }
        if (notsDeleted.size() > 0)
            ndelete = ndelete.substring(0, ndelete.length() - 1) + "]";
        else
            ndelete += "]";
        return "\"notes\":{" + nadd + "," + "\"edited\":[]," + ndelete + "}";
    }

    /**
     * Same scheme for favourite sounds, with deleted entries sent as text_id. This builder writes
     * no "edited" key, so the sounds object holds only "added" and "deleted".
     */
    String getSoundTooseenk() {
        String json;
        Gson gson = new Gson();
        List objects = new ArrayList<>();
        ArrayList<FavoritSound> sounds = database.getFavoritSoundsNotSeenk(0);
        addedSoundCount = sounds.size();
        String sadd = "\"added\":[";
        for (int i = 0; i < sounds.size(); i++) {
            json = gson.toJson(sounds.get(i));
            sadd += json + ",";
        }
        if (sounds.size() > 0)
            sadd = sadd.substring(0, sadd.length() - 1) + "]";
        else
            sadd += "]";

        objects = new ArrayList<>();
        ArrayList<FavoritSound> soundsDeleted = database.getFavoritSoundsNotSeenk(1);
        deletedSoundCount = soundsDeleted.size();
        String sdelete = "\"deleted\":[";
        for (int i = 0; i < soundsDeleted.size(); i++) {
            json = "" + soundsDeleted.get(i).text_id;
            sdelete += json + ",";
        }
        if (soundsDeleted.size() > 0)
            sdelete = sdelete.substring(0, sdelete.length() - 1) + "]";
        else
            sdelete += "]";
        return "\"sounds\":{" + sadd + "," + sdelete + "}";
    }

    /**
     * The dialog cannot be cancelled, so the screen stays blocked until the callback dismisses it.
     * The request posts the device MAC address and the stored token.
     */
    void logOut(final View v) {
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("لطفا چند لحظه صبر کنید...");
        dialog.show();
        String macAddress = Tools.getMacAddr(this);
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/logout")
                .setBodyParameter("mac", macAddress)
                .setBodyParameter("token", shared.getString("token", ""))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.i("logout", "" + result);
                        if (result != null) {
                            // toString of a JSON boolean true is "true", while a string "true"
                            // would print with its quotes, so only a boolean true takes the
                            // success path.
                            if (result.get("done").toString().equals("true")) {
                                // On success it clears the login flag, calls Tools.deleteData and
                                // empties the local book, sound, note and highlight tables. It
                                // then restarts this activity with its own intent so the header
                                // and tabs are rebuilt as logged out.
                                SharedPreferences.Editor editor = shared.edit();
                                editor.putBoolean("login", false);
                                editor.apply();
                                Tools.deleteData(MainMenu.this);
                                database.deletAllMyBook();
                                database.deletAllFavoritSound();
                                database.deletAlllNot();
                                database.deletAlllHighlight();
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                            } else
                                Snackbar.make(v, result.get("msg").getAsString(), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                        } else
                            Snackbar.make(v, "عدم دسترسی به سرور", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        // Runs after every branch, including a null result, so the blocking dialog
                        // is always dismissed.
                        dialog.dismiss();
                    }
                });
    }

    void setnoticount() {
        ArrayList<Notification> notifications = database.getAllNotification(true);
        notificationCount.setText("" + notifications.size());
    }

    /**
     * Fetches the server settings and compares data.app_last_version, parsed as a double, with the
     * fixed device value 1.1. A server value of "1.2" gives the new-version message, and "1.1"
     * gives the up-to-date message.
     */
    void checkForUpdate(final View v) {
        dialog = new ProgressDialog(this);
        dialog.setMessage("در حال دریافت اطلاعات");
        dialog.setCancelable(false);
        dialog.show();
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/getSetting")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            if (result.get("done").toString().equals("true")) {
                                double version_fromServer = Double.parseDouble(result.getAsJsonObject("data").get("app_last_version").getAsString());
                                double version_fromDevice = 1.1;
                                if (version_fromDevice < version_fromServer) {
                                    // The duration is passed as 5000 ms instead of a LENGTH
                                    // constant, which gives the longer message more time on
                                    // screen.
                                    Snackbar.make(v, "یک نسخه جدید برای به روز رسانی وجود دارد." +
                                            "برای دریافت از کانال تلگرام به درباره ما مراجعه کنید.", 5000)
                                            .setAction("Action", null).show();
                                } else
                                    Snackbar.make(v, "در حال استفاده از آخرین نسخه هستید.", Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                            } else
                                Snackbar.make(v, result.get("msg").getAsString(), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                        } else
                            Snackbar.make(v, "عدم دسترسی به سرور", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        // Dismissed after every outcome, including a server refusal, where the
                        // server's msg text is shown instead.
                        dialog.dismiss();
                    }
                });
    }
}
