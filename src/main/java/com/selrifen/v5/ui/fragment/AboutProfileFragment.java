/*
 * Shows a bare FrameLayout as the profile tab. Once the view exists, it puts a UserInfoFragment
 * inside as a child and broadcasts the stored user name and email to the app's own package.
 */
package com.selrifen.v5.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selrifen.v5.R;
import com.selrifen.v5.ui.BaseFragment;

/**
 * The hub's profile tab: the user info screen, and the hub header's name and email, sent as the
 * "com.gamota.sdk.get.userinfo" broadcast.
 */
public class AboutProfileFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = new FrameLayout(mContext);
        // The frame needs this id because the child fragment is added to it and later found by it.
        mParent.setId(R.id.com_gamota_profile_content);
        return mParent;
    }

    @Override
    public void initVariables() {
    }

    @Override
    public void loadData() {
        // The child manager restores its fragments when the view is recreated, so this check keeps
        // a second UserInfoFragment from being added.
        if (getChildFragmentManager().findFragmentById(R.id.com_gamota_profile_content) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.com_gamota_profile_content, UserInfoFragment.NewInstance(false)).commit();
        }
        // setPackage limits delivery to this app. The "username" extra carries the stored email,
        // and "avatar" is always empty.
        mContext.sendBroadcast(new Intent("com.gamota.sdk.get.userinfo").setPackage(mContext.getPackageName())
                .putExtra("fullname", encryptedPreferences.getString("userName", ""))
                .putExtra("username", encryptedPreferences.getString("userEmail", ""))
                .putExtra("avatar", ""));
    }
}
