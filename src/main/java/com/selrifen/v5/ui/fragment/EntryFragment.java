/*
 * Hosts login and register pages as tabs in a ViewPager, which opens on the page index passed in.
 * The inner adapter builds LoginFragment for page 0 and RegisterFragment for any other page, and
 * takes the tab titles from two string resources. The close button notifies the SDK callback and
 * finishes the activity. onDestroy posts a close event for screens that were opened on page 0. A
 * build label is shown only after the register tab is selected.
 */
package com.selrifen.v5.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.ui.BaseFragment;

public final class EntryFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageButton btnClose, btnSupport;
    private ImageView ivLogo;
    /**
     * The starting page, fixed when the fragment is created. onDestroy checks this value rather
     * than the page currently shown, so swiping from login to register does not change which event
     * is posted.
     */
    private int viewPagerCurentItem;
    private TextView tvBuild;

    public static EntryFragment NewInstance(int viewPagerCurentItem) {
        Bundle args = new Bundle();
        args.putInt("viewPagerCurentItem", viewPagerCurentItem);
        EntryFragment fragment = new EntryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Defaults to 0, the login page, when the argument is absent.
        viewPagerCurentItem = args.getInt("viewPagerCurentItem", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_entry, container, false);
        ButterKnife.bind(this, mParent);

        viewPager = ButterKnife.findById(mParent, R.id.com_gamota_pager);
        tabLayout = ButterKnife.findById(mParent, R.id.com_gamota_tabs);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btn_close);
        btnSupport = ButterKnife.findById(mParent, R.id.com_gamota_btn_help);
        ivLogo = ButterKnife.findById(mParent, R.id.com_gamota_logo);
        tvBuild = ButterKnife.findById(mParent, R.id.com_gamota_tv_build);
        // The logo is shown only in landscape. Rotation recreates the view, so the check runs
        // again for each orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivLogo.setVisibility(View.VISIBLE);
        } else {
            ivLogo.setVisibility(View.GONE);
        }
        // The label keeps its layout visibility on the first page. The page listener is added
        // after setCurrentItem, so the starting page does not fire onPageSelected.
        tvBuild.setText("SelriFen-G 5.1.30p8");
        // The child fragment manager ties the login and register pages to this fragment's
        // lifecycle.
        EntryPagerAdapter adapter = new EntryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(viewPagerCurentItem);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 is the register tab.
                if (position == 1) {
                    tvBuild.setVisibility(View.VISIBLE);
                } else {
                    tvBuild.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The tabs take their labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional, and the activity closes even when none is set.
                if (SelriFen.getInstance().sdkCallback != null) {
                    SelriFen.getInstance().sdkCallback.onCloseLoginView();
                }
                // Opening on page 0 marks a login flow; onDestroy posts its close event.
                getActivity().finish();
            }
        });

        // The help button is hidden but still has a listener, so making it visible would enable
        // the help menu.
        btnSupport.setVisibility(View.GONE);
        btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp(false, R.menu.menu_support);
            }
        });

        return mParent;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts the close event when a login-started screen closes, by the close button or
        // back-press; not when it is only recreated, as on rotation.
        if (viewPagerCurentItem == 0 && getActivity().isFinishing()) {
            EventBus.getDefault().post("close_login_view", "CloseLoginViewSuccess");
        }
    }

    @Override
    public void loadData() {

    }

    private class EntryPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The titles are resolved when the adapter is built. Their count of 2 drives getCount,
         * giving pages 0 and 1.
         */
        private final String[] TITLES = {getString(R.string.com_gamota_login), getString(R.string.com_gamota_register)};

        public EntryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 returns the register page.
            if (position == 0) {
                Log.i("test", "0");
                return LoginFragment.newInstance();
            } else {
                Log.i("test", "1");
                return RegisterFragment.newInstance();
            }

        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
