/*
 * Shows a native alert dialog built from a JSON string passed in the arguments, with an optional
 * link and a "don't show today" checkbox. NewInstance stores the JSON and action type in the
 * arguments, and onCreate reads them back. onCreateView parses the JSON, fills the title and
 * content, and shows or hides the OK, Cancel and checkbox views from its flags. onClick relies on
 * btnOKData and urlAlertNativeData, which are set only by that parse, so a click depends on
 * onCreateView having run first. Every path that dismisses the alert finishes the host activity
 * instead of removing the fragment.
 */
package com.selrifen.v5.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvAlertNativeContent;
    private String jsonStringData;
    private GamotaPreferencesHelper preferenceHelper;
    private ScrollView scrollView;
    /**
     * Compared in onClick: the value "check-update" keeps the activity open after OK is pressed.
     */
    private String actionType;
    private String alertID;
    /**
     * The "ok" flag from the button object. A value of 1 shows OK and lets it open the link; it
     * stays 0 when the key is absent.
     */
    private int btnOKData;
    private long mLastClickTime = 0;
    private LinearLayout dialogButton;
    private Button dialogButtonOK;
    private Button dialogButtonCancel;
    private TextView alertTitle;
    /**
     * Set to an empty string when the native object has no "url", which onClick treats as having
     * no link.
     */
    private String urlAlertNativeData;
    private CheckBox checkBoxShowToday;

    /**
     * The values go into the arguments Bundle so that onCreate can read them back when the
     * fragment is recreated.
     */
    public static AlertFragment NewInstance(String jsonStringData, String actionType) {
        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonStringData);
        args.putString("actionType", actionType);
        AlertFragment fragment = new AlertFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        jsonStringData = args.getString("jsonStringData");
        actionType = args.getString("actionType");
        // The helper stores the don't-show-today choice under alertID when the checkbox is ticked.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert, container, false);
        ButterKnife.bind(this, mParent);
        tvAlertNativeContent = ButterKnife.findById(mParent, R.id.tvAlertNativeContent);
        alertTitle = ButterKnife.findById(mParent, R.id.alertTitle);
        dialogButtonOK = ButterKnife.findById(mParent, R.id.dialogButtonOK);
        dialogButtonCancel = ButterKnife.findById(mParent, R.id.dialogButtonCancel);
        dialogButton = ButterKnife.findById(mParent, R.id.dialogButton);
        scrollView = ButterKnife.findById(mParent, R.id.scrollView);
        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);

        // With null or empty JSON, the layout keeps its default visibilities and no listeners are
        // attached.
        if (!TextUtils.isEmpty(jsonStringData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStringData);
                if (jsonObject.has("alertID")) {
                    alertID = jsonObject.getString("alertID");
                }
                // The checkbox is shown only when isNotShowToday is present and true. A missing
                // key hides it.
                if (jsonObject.has("isNotShowToday")) {
                    boolean isNotShowToday = jsonObject.getBoolean("isNotShowToday");
                    if (isNotShowToday)
                        checkBoxShowToday.setVisibility(View.VISIBLE);
                    else
                        checkBoxShowToday.setVisibility(View.GONE);
                } else {
                    checkBoxShowToday.setVisibility(View.GONE);
                }

                if (jsonObject.has("native")) {
                    // getString converts a nested object to its JSON text, so "native" may be
                    // given either as an embedded object or as a JSON string. Both are parsed
                    // again below.
                    String nativeData = jsonObject.getString("native");

                    if (nativeData != null && !TextUtils.isEmpty(nativeData)) {
                        tvAlertNativeContent.setVisibility(View.VISIBLE);
                        dialogButton.setVisibility(View.VISIBLE);
                        JSONObject jsObj = new JSONObject(nativeData);
                        // title, content and button are all required inside "native". If one is
                        // missing, a JSONException jumps to the catch, which skips the rest of the
                        // setup, including the listeners.
                        String myTitle = jsObj.getString("title");
                        String myContent = jsObj.getString("content");
                        alertTitle.setText(myTitle);
                        tvAlertNativeContent.setText(myContent);
                        String getButton = jsObj.getString("button");
                        // Example: {"ok":1,"cancel":0} shows OK only. Any value other than 1, or a
                        // missing key, hides that button.
                        if (!TextUtils.isEmpty(getButton)) {
                            JSONObject jsObjButton = new JSONObject(getButton);
                            if (jsObjButton.has("ok")) {
                                btnOKData = jsObjButton.getInt("ok");
                                if (btnOKData == 1) {
                                    dialogButtonOK.setVisibility(View.VISIBLE);
                                } else {
                                    dialogButtonOK.setVisibility(View.GONE);
                                }
                            } else {
                                dialogButtonOK.setVisibility(View.GONE);
                            }
                            if (jsObjButton.has("cancel")) {
                                int btnCancelData = jsObjButton.getInt("cancel");
                                if (btnCancelData == 1) {
                                    dialogButtonCancel.setVisibility(View.VISIBLE);
                                } else {
                                    dialogButtonCancel.setVisibility(View.GONE);
                                }
                            } else {
                                dialogButtonCancel.setVisibility(View.GONE);
                            }

                            // The link is read from the native object itself, not from the button
                            // object.
                            if (jsObj.has("url")) {
                                urlAlertNativeData = jsObj.getString("url");
                            } else {
                                urlAlertNativeData = "";
                            }

                            // Click listeners are attached only when a non-empty button object was
                            // given. Without one, the buttons keep their layout visibility and do
                            // nothing on click.
                            dialogButtonOK.setOnClickListener(this);
                            dialogButtonCancel.setOnClickListener(this);
                        }

                        // Ticking the box saves the flag and closes the activity at once.
                        // Unticking does nothing. This listener exists only when native content
                        // was present.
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

                }
            } catch (JSONException e) {
                // Parse errors are only printed, and the partly filled view is still returned.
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
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialogButtonOK) {
            // With the OK flag set to 1 and a non-empty link, OK opens the link through
            // ACTION_VIEW. Example: with actionType "check-update", the link opens and the alert
            // stays in place. With any other action type, the activity also finishes.
            if (btnOKData == 1) {
                if (!TextUtils.isEmpty(urlAlertNativeData)) {
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAlertNativeData));
                    startActivity(browser);
                }
                if(!actionType.equals("check-update"))
                {
                    getActivity().finish();
                }
            } else {
                // When the OK flag is not 1, OK only finishes the activity, under the same
                // "check-update" exception.
                if(!actionType.equals("check-update"))
                {
                    getActivity().finish();
                }
            }
        } else if (id == R.id.dialogButtonCancel) {
            // Cancel finishes the activity whatever the action type.
            getActivity().finish();
        }
    }
}
