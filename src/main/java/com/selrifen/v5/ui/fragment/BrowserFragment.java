/*
 * Shows the web page for a single URL passed as an argument. NewInstance stores the URL, and
 * onCreate reads it back. onCreateView binds the web view, back button and progress bar into
 * inherited fields, then hands the URL to initWebView.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseWebViewFragment;

public class BrowserFragment extends BaseWebViewFragment {

    private String url;
    private String TAG = BrowserFragment.class.getSimpleName();

    public static BrowserFragment NewInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url",url);
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        url = args.getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_webview, container, false);
        ButterKnife.bind(this, mParent);

        mWebView = ButterKnife.findById(mParent, R.id.com_gamota_webview);
        // btnBack is a base-class field, assigned here before initWebView runs.
        btnBack = ButterKnife.findById(mParent, R.id.com_gamota_btn_back);
        mProgressBar = ButterKnife.findById(mParent, R.id.com_gamota_progressbar);

        // The URL is passed as given. It is not checked for null or empty.
        initWebView(false,url,"normal");

        return mParent;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public String initTag() {
        return TAG;
    }
}
