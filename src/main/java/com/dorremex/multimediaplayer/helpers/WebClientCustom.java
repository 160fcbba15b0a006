package com.dorremex.multimediaplayer.helpers;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows the given progress bar while a web screen's page loads and hides it when the page has
 * finished.
 */
public class WebClientCustom extends WebViewClient {
    private ProgressBar progressBar = null;

    public WebClientCustom(ProgressBar _progressBar) {
        progressBar = _progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
    }
}
