/*
 * Base for the SDK screens, wiring the Fragment lifecycle to two abstract hooks. onAttach stores
 * the host context, then onCreate sets up the preference helpers and runs initVariables, and
 * onViewCreated runs loadData. Helpers let subclasses get the stored user, open a page in an
 * outside browser, or pop up a help menu whose items lead to the terms or forgot-password page.
 */
package com.selrifen.v5.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.R;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.model.GMOUserLoginResult;

/**
 * Base of the SDK screens. mContext is the host activity from onAttach; the preferences exist and
 * initVariables has run before onCreateView; loadData runs once the view exists.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    protected View mParent;

    protected GamotaPreferencesHelper preferenceHelper;

    protected EncryptedPreferences encryptedPreferences;

    public abstract void initVariables();

    public abstract void loadData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Android calls onAttach before onCreate, so mContext is already set when onCreate builds
        // the preference helpers below.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        encryptedPreferences = new EncryptedPreferences.Builder(mContext).withEncryptionPassword("YOUR_ENCRYPTION_PASSWORD").build();
        // initVariables runs only after both preference objects exist, so subclasses can read them
        // there.
        initVariables();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadData runs only after onCreateView has returned the view, so subclasses can look up
        // views in it.
        loadData();
    }

    /** The stored session's user. */
    protected GMOUserLoginResult createLoginResult() {
        return SelriFen.getInstance().getUserInfo();
    }

    /**
     * Pops up the help menu menuRes over the screen; its items open the configured
     * forgot-password or terms page.
     */
    protected void showHelp(boolean isLogin, int menuRes) {
        // The popup is anchored to mParent, so a subclass must have set mParent before it calls
        // showHelp.
        PopupMenu popupMenu = new PopupMenu(mContext, mParent);
        popupMenu.inflate(menuRes);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The terms item opens the terms page, and every other item opens the
                // forgot-password page.
                doShowBrowser(item.getItemId() == R.id.com_gamota_menu_terms
                        ? preferenceHelper.getTerms() : preferenceHelper.getSupportForgotPassword());
                return true;
            }
        });
        popupMenu.show();
    }

    protected void doShowBrowser(String url) {
        // If no installed app handles ACTION_VIEW for this URL, startActivity throws
        // ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
