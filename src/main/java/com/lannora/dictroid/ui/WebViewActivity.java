/*
 * Opens the URI in the intent's data in an in-app WebView, with an optional title from the "title"
 * extra. The "flashEnabled" extra turns JavaScript on; it defaults to off. With no data URI, the
 * page stays empty.
 */
package com.lannora.dictroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannora.hanping.cantodict.app.pro.R;

/**
 * Shows the page at the intent's data URI, titled with the "title" extra. The "flashEnabled"
 * extra lets the page run scripts, which animated pages need.
 */
public class WebViewActivity extends Activity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.web_view);
        Intent intent = getIntent();
        CharSequence title = intent.getCharSequenceExtra("title");
        if (title != null) {
            setTitle(title);
        }
        webView.getSettings().setJavaScriptEnabled(intent.getBooleanExtra("flashEnabled", false));
        // links on the page open here, not in a browser
        webView.setWebViewClient(new WebViewClient());
        if (intent.getData() != null) {
            webView.loadUrl(intent.getData().toString());
        }
    }
}
