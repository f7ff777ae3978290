/*
 * Robolectric tests drive the splash screen and MainActivity through site loading, progress
 * indicators, link handling, pull-to-refresh, back navigation and the offline dialog. The start
 * helpers build an activity, and the no-argument version caches the main views for checks.
 * setOnline fakes connectivity through the shadow ConnectivityManager, so a test that needs the
 * offline dialog at launch must call it before start(). The click helper presses a dialog button
 * and then drains the main looper.
 */
package com.eltedex.sreeinfrastructure;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * URL that MainActivity is expected to load at startup, and the host whose links count as
     * in-site.
     */
    static final String SITE = "http://www.company-site.example";
    MainActivity main;
    WebView web;
    ShadowWebView shadowWeb;
    SwipeRefreshLayout swipe;

    /**
     * Builds whatever activity class the intent names, passes it that intent, and runs it through
     * the full setup lifecycle.
     */
    static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.findViewById(R.id.website);
        shadowWeb = shadowOf(web);
        swipe = main.findViewById(R.id.swiperefresh);
    }

    /**
     * A null active network makes NetworkUtil report 0, which is how the offline cases are
     * produced.
     */
    void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    AlertDialog click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work the click posted, so any dialog it shows is created before the
        // latest dialog is read back.
        shadowOf(Looper.getMainLooper()).idle();
        // May differ from the clicked dialog when the handler opened a new one.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    void scrollTo(int y) {
        web.scrollTo(0, y);
        // Scrolling alone does not notify listeners here, so scroll-changed listeners on the view
        // tree are fired by reflection.
        ReflectionHelpers.callInstanceMethod(web.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    void pressBack() {
        // Sends a down and up pair, as a real key press does.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void launcherCountsToHundredThenOpensMain() throws Exception {
        Activity splash = start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.eltedex.sreeinfrastructure"));
        TextView percentage = splash.findViewById(R.id.progressPercentage);
        int last = -1, rises = 0;
        // Polls up to 1000 times at 10 ms each, about 10 s, stopping once the splash finishes.
        for (int i = 0; i < 1000 && !splash.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            String text = percentage.getText().toString().replace(" %", "");
            // Text with " %" stripped, for example "42 %" becomes 42; empty text counts as -1.
            int now = text.isEmpty() ? -1 : Integer.parseInt(text);
            assertTrue(now >= last);
            if (now > last) rises++;
            last = now;
        }
        // The counter must never go down, must rise more than 10 times and must end at 100.
        assertTrue(splash.isFinishing() && rises > 10 && last == 100);
        main = (MainActivity) start(shadowOf(splash).getNextStartedActivity());
        assertEquals(SITE, shadowOf((WebView) main.findViewById(R.id.website)).getLastLoadedUrl());
    }

    @Test
    public void loadsSiteWithProgress() {
        start();
        assertEquals(SITE, shadowWeb.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getLoadsImagesAutomatically());
        View bar = main.findViewById(R.id.progressBar), spinner = main.findViewById(R.id.progressBar1);
        // onPageStarted shows both indicators, and onPageFinished hides them and ends the swipe
        // refresh that was set just before.
        shadowWeb.getWebViewClient().onPageStarted(web, SITE, null);
        assertTrue(bar.getVisibility() == View.VISIBLE && spinner.getVisibility() == View.VISIBLE);
        shadowWeb.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, main.progress.getProgress());
        swipe.setRefreshing(true);
        shadowWeb.getWebViewClient().onPageFinished(web, SITE);
        assertTrue(bar.getVisibility() == View.GONE && spinner.getVisibility() == View.GONE);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void linksStayInApp() {
        start();
        for (String url : new String[] {SITE + "/projects", "https://www.company-site.example/contact"}) {
            // Links on the site return false and leave activeUrl unchanged, whether the scheme is
            // http or https.
            assertFalse(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, url));
            assertEquals(SITE, main.activeUrl);
        }
        for (String url : new String[] {"https://maps.example.org/place", "http://other.example.net/"}) {
            // Other hosts return true, become activeUrl and load in the same WebView.
            assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, url));
            assertEquals(url, main.activeUrl);
            assertEquals(url, shadowWeb.getLastLoadedUrl());
        }
        // No other activity is started, so no link leaves the app.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pullToRefreshOnlyAtTop() {
        start();
        // Moving away from the top disables the swipe, and returning to the top enables it again.
        scrollTo(300);
        assertFalse(swipe.isEnabled());
        scrollTo(0);
        assertTrue(swipe.isEnabled());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The refresh listener is read by reflection and its reloads keep the URL at SITE.
        assertEquals(2, shadowWeb.getReloadInvocations());
        assertEquals(SITE, shadowWeb.getLastLoadedUrl());
    }

    @Test
    public void backGoesThroughHistoryThenCloses() {
        start();
        shadowWeb.pushEntryToHistory(SITE);
        shadowWeb.pushEntryToHistory(SITE + "/projects");
        // With two history entries, the first back press returns to SITE without closing.
        pressBack();
        assertEquals(SITE, web.getUrl());
        assertFalse(main.isFinishing());
        // With no history left, back finishes the activity, and only one goBack is recorded.
        pressBack();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineDialogReloadsAndQuits() {
        setOnline(false);
        start();
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The offline dialog appears at launch and cannot be dismissed by cancelling.
        assertEquals("No Internet Connection", shadowOf(first).getMessage().toString());
        assertFalse(shadowOf(first).isCancelable());
        // Retry while still offline shows a new dialog and does not reload.
        AlertDialog second = click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(second != first && second.isShowing());
        assertEquals(0, shadowWeb.getReloadInvocations());
        setOnline(true);
        // Retry once online reloads a single time and shows no new dialog.
        assertSame(second, click(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, shadowWeb.getReloadInvocations());
        setOnline(false);
        // refreshActivity shows the dialog again while offline, and the negative button finishes
        // the activity.
        main.refreshActivity(main);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }
}
