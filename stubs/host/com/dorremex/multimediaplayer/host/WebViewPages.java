// Stand-in for a phone's web engine (see README): a WebView's page load starts and finishes.
package com.dorremex.multimediaplayer.host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView records the URL it is asked to load and never loads it. As an engine
 * does, this tells the WebViewClient that the page started, and 300 ms later that it finished. Nothing
 * is fetched or drawn. Registered in robolectric.properties.
 */
@Implements(WebView.class)
public class WebViewPages extends ShadowWebView {
    /** How long a page takes to load. */
    private static final long PAGE_LOAD_MS = 300;
    @RealObject
    private WebView view;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onPageStarted(view, url, null);
                main.postDelayed(() -> client.onPageFinished(view, url), PAGE_LOAD_MS);
            }
        });
    }
}
