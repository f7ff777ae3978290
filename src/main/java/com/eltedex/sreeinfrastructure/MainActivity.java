/*
 * Hosts the site in a full-screen WebView with JavaScript on, a progress bar fed by the chrome
 * client, and pull-to-refresh. Start, swipe and back all first go through refreshActivity, which
 * either shows the blocking no-connection dialog or reloads the page. Links containing urlIndex
 * load normally, and other links are loaded into the same view, so browsing stays in the app. Page
 * start shows both progress bars; page finish hides them and stops the swipe spinner.
 */
package com.eltedex.sreeinfrastructure;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class MainActivity extends AppCompatActivity {
    private WebView myWebView;
    public ProgressBar progress,defProgress;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public Context ctx;
    /**
     * activeUrl starts as the home page and is overwritten by each off-site link; urlIndex is the
     * substring that marks a link as in-site.
     */
    public String activeUrl, urlIndex;
    public boolean con;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeUrl="http://www.company-site.example";
        urlIndex="www.company-site.example";
        setContentView(R.layout.activity_main);     //View
        progress = findViewById(R.id.progressBar);
        progress.setMax(100);
        progress.setProgress(0);
        defProgress = findViewById(R.id.progressBar1);
        myWebView = findViewById(R.id.website);   //WebView Obj
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        myWebView.getSettings().setJavaScriptEnabled(true);         //Enable JavaScript
        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//Overlay ScrollBar Inside Content
        myWebView.setWebChromeClient(new OverrideChromeClient());   //Track Load Progress
        myWebView.setWebViewClient(new UrlOverride());              //Load Web Pages In App Only
        // The connectivity check runs before the first load so an offline start raises the dialog;
        // loadUrl still runs either way.
        refreshActivity(this);                                      //Reload
        myWebView.loadUrl(activeUrl);                               //Show
        mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setNestedScrollingEnabled(true);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshActivity(MainActivity.this);
                // The swipe spinner keeps turning until onPageFinished calls setRefreshing(false).
                myWebView.loadUrl(myWebView.getUrl());
            }
        });
        myWebView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is enabled only at the very top, so swiping down inside a
                // scrolled page scrolls the WebView instead of reloading.
                if(myWebView.getScrollY()==0){
                    mSwipeRefreshLayout.setEnabled(true);
                }else
                    mSwipeRefreshLayout.setEnabled(false);
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history while any exists; otherwise default handling closes
        // the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            refreshActivity(this);
            myWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void setProgressValue(final int progress) {
        this.progress.setProgress(progress);
    }
    public void refreshActivity(Context ctx){
        int statusCode=NetworkUtil.getConnectivityStatus(getApplicationContext());
        // A status of 0 counts as offline; any other value reloads the current page.
        if (statusCode == 0) {                                      //Alert Dialog
            AlertDialogFrag adf = new AlertDialogFrag();
            AlertDialog ad = (AlertDialog) adf.onCreateDialog(this, "No Internet Connection",ctx);
            // Non-cancelable, so the user must pick Quit or Reload, and Reload repeats this check
            // until connected.
            ad.setCancelable(false);
            ad.show();
        }else
            myWebView.reload();
    }
    private class OverrideChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs 0 to 100, matching setMax(100).
            setProgressValue(newProgress);
        }
    }
    private class UrlOverride extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.indexOf(urlIndex)>-1) return false;
            activeUrl=url;
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progress.setVisibility(View.VISIBLE);
            defProgress.setVisibility(View.VISIBLE);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progress.setVisibility(View.GONE);
            defProgress.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
