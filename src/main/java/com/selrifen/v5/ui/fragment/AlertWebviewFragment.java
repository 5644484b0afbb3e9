/*
 * Shows an alert whose body is a web page loaded from a URL in the JSON's "webview" object,
 * together with a title and an optional don't-show-today checkbox. onCreate reads the JSON and the
 * action type from the arguments. onCreateView parses the JSON, requires alertID, and loads the
 * page only when "webview" is present and non-empty. The checkbox and the layout that wraps it are
 * always shown or hidden together.
 */
package com.selrifen.v5.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseWebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertWebviewFragment extends BaseWebViewFragment implements View.OnClickListener {

    private String jsonStringData;
    private ScrollView scrollView;
    private String alertID;
    private String actionType;
    private CheckBox checkBoxShowToday;
    /**
     * Wraps the checkbox and is toggled with it, so that no empty row remains when the checkbox is
     * hidden.
     */
    private RelativeLayout checkBoxShowTodayLayout;
    private TextView alertTitle;
    private String TAG = AlertWebviewFragment.class.getSimpleName();

    public static AlertWebviewFragment NewInstance(String jsonStringData, String actionType) {
        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonStringData);
        args.putString("actionType", actionType);
        AlertWebviewFragment fragment = new AlertWebviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        jsonStringData = args.getString("jsonStringData");
        actionType = args.getString("actionType");
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert_webview, container, false);
        ButterKnife.bind(this, mParent);
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);
        alertTitle = ButterKnife.findById(mParent, R.id.alertTitle);
        scrollView = ButterKnife.findById(mParent, R.id.scrollView);
        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);
        checkBoxShowTodayLayout = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today_layout);


        if (!TextUtils.isEmpty(jsonStringData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStringData);
                // alertID is required. A missing key throws before the visibility toggles, so the
                // checkbox keeps its layout default.
                alertID = jsonObject.getString("alertID");
                if (jsonObject.has("isNotShowToday")) {
                    boolean isNotShowToday = jsonObject.getBoolean("isNotShowToday");
                    if (isNotShowToday) {
                        checkBoxShowToday.setVisibility(View.VISIBLE);
                        checkBoxShowTodayLayout.setVisibility(View.VISIBLE);
                    } else {
                        checkBoxShowToday.setVisibility(View.GONE);
                        checkBoxShowTodayLayout.setVisibility(View.GONE);
                    }
                } else {
                    // A missing isNotShowToday hides both the checkbox and its layout.
                    checkBoxShowToday.setVisibility(View.GONE);
                    checkBoxShowTodayLayout.setVisibility(View.GONE);
                }
                if (jsonObject.has("webview")) {
                    String getWebview = jsonObject.getString("webview");
                    if (!TextUtils.isEmpty(getWebview)) {
                        JSONObject jsObjWebview = new JSONObject(getWebview);
                        // "url" is required inside "webview". The title uses optString, which
                        // yields an empty title when the key is absent.
                        String alertUrl = jsObjWebview.getString("url");
                        alertTitle.setText(jsObjWebview.optString("title"));
                        // The page is loaded in the same "normal" mode that BrowserFragment uses.
                        initWebView(false, alertUrl, "normal");
                        setCheckBoxShowToday();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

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

    private void setCheckBoxShowToday() {
        checkBoxShowToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // This class declares no preferenceHelper, so this is the field inherited from
                    // the base class.
                    preferenceHelper.setIsNotShowToday(alertID, true);
                    getActivity().finish();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the close id is handled, and it finishes the host activity.
        if (id == R.id.com_gamota_btnClose) {
            getActivity().finish();
        }
    }
}
