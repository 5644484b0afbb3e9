package com.selrifen.v5.ui;

import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

/**
 * Base of the SDK's web screens: the subclass sets mWebView and mProgressBar (and btnBack, if it
 * has one) from its layout, then calls initWebView.
 */
public abstract class BaseWebViewFragment extends BaseFragment {

    protected WebView mWebView;

    protected ProgressBar mProgressBar;

    protected ImageButton btnBack;

    public abstract String initTag();

    /**
     * isHtml: content is an HTML page, else a URL (null loads nothing). The progress bar hides once
     * the page has loaded; mode "fullscreen" also hides the status bar.
     */
    protected void initWebView(boolean isHtml, String content, String mode) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every finished load, later navigations included. Nothing here shows the
                // bar again.
                mProgressBar.setVisibility(View.GONE);
            }
        });
        if ("fullscreen".equals(mode)) {
            // The flag stays on the activity's window after this fragment is gone.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back steps through the page history first and closes the activity only at
                    // its start.
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }
        if (isHtml) {
            // With a null base URL the HTML loads as about:blank, so relative links in it do not
            // resolve.
            mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        } else if (content != null) {
            mWebView.loadUrl(content);
        }
    }
}
