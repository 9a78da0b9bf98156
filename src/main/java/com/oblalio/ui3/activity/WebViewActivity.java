package com.oblalio.ui3.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The SDK's H5 pages: the container's title bar, with the "title" extra, over a WebView loading
 * the "url" extra. With no type, the container's back rules just close it.
 */
public class WebViewActivity extends FragmentCommonContainerActivity {
    @Override
    protected void initVariable() {
        // Views are found by tag on the decor view.
        View decorView = getWindow().getDecorView();
        ((TextView) decorView.findViewWithTag("zw_res2_title")).setText(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        ((FrameLayout) decorView.findViewWithTag("zw_container_layout_main_frame")).addView(webView);
        // JavaScript is on for the H5 pages.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links load inside this WebView and do not open a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
