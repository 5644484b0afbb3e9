package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrifen.v5.ui.BaseFragment;

/** The hub's support tab: the support text of the server config, its links, phones and emails live. */
public class AboutSupportFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The text is read once, when the view is created. A later config change shows only when
        // the tab is opened again.
        TextView text = new TextView(mContext);
        // Linkify.ALL makes web links, emails and phone numbers in the text tappable.
        text.setAutoLinkMask(Linkify.ALL);
        text.setText(preferenceHelper.getSupportInfo());
        mParent = text;
        return mParent;
    }

    @Override
    public void initVariables() {
    }

    @Override
    public void loadData() {
    }
}
