/*
 * Tests for MainMenu itself: its four tabs and starting page, the right-hand drawer, the header
 * that toggles a sign-in panel, the first-run slides and guide, the pager's handling of swipes,
 * double back to leave, and drawer row 7, which needs both a signed-in user and a network. The
 * first-run flags in shared preferences decide whether opening MainMenu starts the slides, so each
 * test sets them or leaves them out on purpose. NavigationHeader collects the drawer header's
 * views, and clickButtonLabelled finds and clicks a button by its label.
 */
package com.zenlebex.hozebook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlebex.AppTestCase;
import com.zenlebex.hozebook.activitys.CodeTakhfifActivity;
import com.zenlebex.hozebook.activitys.SettingActivity;
import com.zenlebex.hozebook.tools.MyIntro;
import com.zenlebex.hozebook.tools.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MainMenuTest extends AppTestCase {

    @Test
    public void opensWithItsFourTabsAndTheDrawerRows() {
        MainMenu menu = open(MainMenu.class);

        TabLayout tabs = menu.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("دروس خارج", tabs.getTabAt(0).getText());
        assertEquals("کتاب های من", tabs.getTabAt(3).getText());
        ViewPager pager = menu.findViewById(R.id.viewpager);
        // The starting page depends on sign-in state: index 2 when signed out, 3 (the user's
        // books) when signed in.
        assertEquals("a signed-out user starts on the first level", 2, pager.getCurrentItem());

        ListView rows = menu.findViewById(R.id.list_menu);
        assertEquals(8, rows.getAdapter().getCount());
        View drawer = menu.findViewById(R.id.nav_view);
        // The drawer is anchored to the right edge.
        assertEquals(Gravity.RIGHT, ((android.support.v4.widget.DrawerLayout.LayoutParams) drawer.getLayoutParams()).gravity);

        clickRow(rows, 0);
        assertEquals(SettingActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
    }

    @Test
    public void headerTextTogglesTheSignInPanelOrSignsOut() {
        MainMenu menu = open(MainMenu.class);
        NavigationHeader header = new NavigationHeader(menu);
        View panel = menu.findViewById(R.id.registviewmenu);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // The header text switches the sign-in panel between INVISIBLE and VISIBLE and relabels
        // itself while the panel is open.
        header.text.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("بازگشت", header.text.getText().toString());
        header.text.performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // MainMenu reads these preferences when it is created, so a new instance is opened to see
        // the signed-in header.
        prefs().edit().putBoolean("login", true).putString("username", "ali").apply();
        MainMenu signedIn = open(MainMenu.class);
        NavigationHeader signedInHeader = new NavigationHeader(signedIn);
        assertEquals("خروج", signedInHeader.text.getText().toString());
        assertEquals("ali", signedInHeader.username.getText().toString());
        assertEquals("a signed-in user starts on their books", 3,
                ((ViewPager) signedIn.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void firstRunShowsTheSlidesThenTheMainScreenWithItsGuideOnce() {
        // With no first-run flags set, setup starts the slides straight away.
        ActivityController<MainMenu> first = Robolectric.buildActivity(MainMenu.class).setup();
        Intent slides = nextStarted(first.get());
        assertEquals(MyIntro.class.getName(), slides.getComponent().getClassName());
        // Pausing the menu that started the slides makes it finish; its guide dialog is kept so
        // the later one can be shown to be a different dialog.
        first.pause();
        assertTrue("the slides cover the main screen, which closes itself", first.get().isFinishing());
        Dialog coveredGuide = ShadowDialog.getLatestDialog();

        MyIntro intro = (MyIntro) follow(slides);
        // The title view's id is looked up by name at run time.
        TextView title = intro.findViewById(intro.getResources().getIdentifier("mi_title", "id", intro.getPackageName()));
        assertEquals(intro.getString(R.string.slide_1), title.getText().toString());
        // Clicks the button with this label wherever it sits in the slide's window.
        clickButtonLabelled(intro.getWindow().getDecorView(), "شروع");
        assertTrue(intro.isFinishing());
        MainMenu menu = (MainMenu) follow(nextStarted(intro));
        assertNull("the slides are shown once", nextStarted(menu));
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(coveredGuide, guide);
        assertTrue(guide.isShowing());
        // Confirming the guide records it as read; idle lets any queued work run before the next
        // menu opens.
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        MainMenu later = open(MainMenu.class);
        assertNull(nextStarted(later));
        // The later menu shows neither slides nor a new guide, so the latest dialog is still the
        // one confirmed above.
        assertSame("the guide is shown until it is read", guide, ShadowDialog.getLatestDialog());
    }

    @Test
    public void mainPagerIgnoresSwipesButFollowsTheTabs() {
        MainMenu menu = open(MainMenu.class);
        ViewPager pager = menu.findViewById(R.id.viewpager);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Both calls return false, so the pager neither handles nor steals a touch, yet selecting
        // a tab still moves it to page 1.
        assertFalse(pager.onTouchEvent(down));
        assertFalse(pager.onInterceptTouchEvent(down));
        ((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void backTwiceLeaves() {
        MainMenu menu = open(MainMenu.class);
        // The first back only shows a toast; a second back finishes the activity.
        menu.onBackPressed();
        assertEquals("برای خروج دوباره کلیک کنید.", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void drawerRowsNeedTheNetworkAndASignedInUser() {
        // Only "first" is set here, unlike the other tests, which also set "firstLearn".
        prefs().edit().putBoolean("first", true).apply();
        MainMenu menu = open(MainMenu.class);
        ListView rows = menu.findViewById(R.id.list_menu);
        // Signed out, row 7 shows a snackbar instead of opening anything; idle lets the snackbar
        // appear before it is read.
        clickRow(rows, 7);
        idle();
        assertEquals("برای دسترسی به این بخش باید وارد حساب کاربری خود شوید.", snackbarText(menu));

        prefs().edit().putBoolean("login", true).apply();
        // Tools.login reads the login preference just set, so the same menu now counts as signed
        // in without being reopened.
        assertTrue(Tools.login(menu));
        clickRow(rows, 7);
        assertEquals(CodeTakhfifActivity.class.getName(), nextStarted(menu).getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(ConnectivityManager.class);
        // A null active network makes Tools.isOnline false, so row 7 now shows the network message
        // and starts no activity even for a signed-in user.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Tools.isOnline(menu));
        clickRow(rows, 7);
        idle();
        assertEquals("اتصال به اینترنت برقرار نیست.", snackbarText(menu));
        assertNull(nextStarted(menu));
    }

    /**
     * Holds two views from the first header of the drawer's NavigationView, found again for each
     * MainMenu instance.
     */
    static class NavigationHeader {
        final TextView text, username;

        NavigationHeader(MainMenu menu) {
            View header = ((android.support.design.widget.NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0);
            text = header.findViewById(R.id.menu_headder_text);
            username = header.findViewById(R.id.usernamet);
        }
    }

    /**
     * Depth-first search from view: a Button whose text equals label returns its performClick
     * result, and a ViewGroup tries its children in order, stopping at the first that returns
     * true. If a matching button's performClick returns false, the search goes on to later
     * siblings, so false means no click succeeded.
     */
    static boolean clickButtonLabelled(View view, String label) {
        if (view instanceof android.widget.Button && label.equals(((android.widget.Button) view).getText().toString()))
            return view.performClick();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (clickButtonLabelled(((android.view.ViewGroup) view).getChildAt(i), label))
                    return true;
        return false;
    }
}
