/*
 * Shows a full-screen HTML alert in a web view, with an optional close button and a
 * don't-show-today checkbox, configured from a JSON string. The HTML arrives as its own argument.
 * The JSON supplies only alertID and the visibility flags. onCreateView needs both alertID and
 * isNotShowToday: if either is missing, the parse throws before the web view is loaded. The page
 * is loaded and the checkbox listener attached only when a non-empty "fullscreen" entry exists.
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
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseWebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertFullScreenFragment extends BaseWebViewFragment implements View.OnClickListener {

    private String htmlData;
    private ImageButton btnClose;
    private GamotaPreferencesHelper preferenceHelper;
    private ScrollView scrollView;
    private String alertID;
    private String jsonStringData;
    private String actionType;
    private CheckBox checkBoxShowToday;
    /**
     * Returned by initTag for use by the base class.
     */
    private String TAG = AlertFullScreenFragment.class.getSimpleName();

    public static AlertFullScreenFragment NewInstance(String jsonStringData, String actionType, String htmlData) {
        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonStringData);
        args.putString("actionType", actionType);
        // The HTML travels beside the JSON rather than inside it, and it is loaded into the web
        // view unchanged.
        args.putString("htmlData", htmlData);
        AlertFullScreenFragment fragment = new AlertFullScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        jsonStringData = args.getString("jsonStringData");
        actionType = args.getString("actionType");
        htmlData = args.getString("htmlData");
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert_fullscreen, container, false);
        ButterKnife.bind(this, mParent);
        // mWebView and mProgressBar are fields inherited from BaseWebViewFragment, and they are
        // assigned here before initWebView is called.
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        scrollView = ButterKnife.findById(mParent, R.id.scrollView);
        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);

        // The close listener is attached before parsing, so the button works even when the JSON
        // fails to parse. Its visibility stays at the layout default unless "cancel" sets it.
        btnClose.setOnClickListener(this);

        if (!TextUtils.isEmpty(jsonStringData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStringData);
                // Unlike the native alert, both keys are read without has() checks. A missing key
                // throws, and the rest of the setup is skipped.
                alertID = jsonObject.getString("alertID");
                boolean isNotShowToday = jsonObject.getBoolean("isNotShowToday");
                if (isNotShowToday)
                    checkBoxShowToday.setVisibility(View.VISIBLE);
                else
                    checkBoxShowToday.setVisibility(View.GONE);
                if (jsonObject.has("fullscreen")) {
                    String getFullscreen = jsonObject.getString("fullscreen");
                    if (!TextUtils.isEmpty(getFullscreen)) {
                        JSONObject jsObjFullscreen = new JSONObject(getFullscreen);
                        // The close button keeps its layout visibility when "button" is missing or
                        // empty. It is shown only when "cancel" is 1.
                        if (jsObjFullscreen.has("button")) {
                            String getButton = jsObjFullscreen.getString("button");
                            if (!TextUtils.isEmpty(getButton)) {
                                JSONObject jsObjButton = new JSONObject(getButton);
                                if (jsObjButton.has("cancel")) {
                                    int btnCancelData = jsObjButton.getInt("cancel");
                                    if (btnCancelData == 1) {
                                        btnClose.setVisibility(View.VISIBLE);
                                    } else {
                                        btnClose.setVisibility(View.GONE);
                                    }
                                } else {
                                    btnClose.setVisibility(View.GONE);
                                }
                            }
                        }
                        // The page loads as soon as "fullscreen" is non-empty, whether or not a
                        // button configuration was present. The content comes from htmlData, not
                        // from the JSON.
                        initWebView(true,htmlData,"fullscreen");
                        setCheckBoxShowToday();
                    }
                }
            } catch (JSONException e) {
                // Parse errors are only printed, and the view is returned without a loaded page.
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

    /**
     * Ticking the box records the choice for alertID and finishes the activity. Unticking does
     * nothing.
     */
    private void setCheckBoxShowToday() {
        checkBoxShowToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferenceHelper.setIsNotShowToday(alertID, true);
                    getActivity().finish();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button finishes the host activity.
        if (id == R.id.com_gamota_btnClose) {
            getActivity().finish();
        }
    }
}
