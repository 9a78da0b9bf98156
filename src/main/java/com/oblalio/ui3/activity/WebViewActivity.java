package com.oblalio.ui3.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalio.core.res.UIManager;
import com.oblalio.ui.base.BaseActivity;

/**
 * The SDK's H5 pages: the container's title bar over a WebView loading the "url" extra.
 */
public class WebViewActivity extends BaseActivity {
    private TextView title;
    private ImageView btnBack;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        initVariable();
        initListener();
    }

    @Override
    protected void initView() {
        setContentView(UIManager.getLayout(this, "zw_res3_activity_fragment_common_container"));
        View decorView = getWindow().getDecorView();
        title = (TextView) decorView.findViewWithTag("zw_res2_title");
        btnBack = (ImageView) decorView.findViewWithTag("zw_res2_back");
        webView = new WebView(this);
        ((FrameLayout) decorView.findViewWithTag("zw_container_layout_main_frame")).addView(webView);
    }

    @Override
    protected void initVariable() {
        title.setText(getIntent().getStringExtra("title"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void initListener() {
        btnBack.setOnClickListener(v -> finish());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
