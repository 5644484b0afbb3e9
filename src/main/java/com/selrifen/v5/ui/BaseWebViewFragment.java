package com.selrifen.v5.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

/**
 * Base of the screens that show a page: the subclass finds mWebView, mProgressBar and (if it has
 * one) btnBack, then calls initWebView. The progress bar shows while a page loads; btnBack goes
 * back in the page history.
 */
public abstract class BaseWebViewFragment extends BaseFragment {

    protected WebView mWebView;

    protected ProgressBar mProgressBar;

    protected ImageButton btnBack;

    public abstract String initTag();

    /**
     * isHtml: content is the page's HTML, else its URL (null loads nothing). mode "fullscreen"
     * shows the page on a transparent background, "normal" as it is.
     */
    protected void initWebView(boolean isHtml, String content, String mode) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        if ("fullscreen".equals(mode)) {
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                }
            });
        }
        if (isHtml) {
            mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        } else if (content != null) {
            mWebView.loadUrl(content);
        }
    }
}
