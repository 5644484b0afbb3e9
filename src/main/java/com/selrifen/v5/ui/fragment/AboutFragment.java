/*
 * Shows a six-tab account panel: top-up, profile, news, event, giftcode and support. Each tab's
 * content is a child fragment swapped into the realtabcontent frame, and a row of image buttons
 * drives the selection while the TabHost's own tab widget stays hidden. NewInstance puts the
 * starting tab index and package id in the arguments, and onCreate reads them back. onCreateView
 * builds the views, registers the tabs, opens the starting tab and registers a receiver that fills
 * in the user's name and avatar. Each OpenX method calls setCurrentTab, which makes onTabChanged
 * detach every known child and attach or add the selected one, then restyles all buttons and posts
 * the index on the EventBus.
 */
package com.selrifen.v5.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.DummyTabContent;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.ui.BaseFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AboutFragment extends BaseFragment implements TabHost.OnTabChangeListener {

	/**
	 * Handed to the top-up child fragment when onTabChanged first creates it.
	 */
	private String packageID;
	
	/**
	 * Tab index 0 to 5, in the same order the tabs are added in onCreateView: topup, info, news,
	 * event, gc, support.
	 */
	private int tabHostCurentItem;
	private ImageButton btnLogout;
	private ImageButton btnSupport;
	private ImageView avatar;
	private TextView tvGameName;
	private TextView tvUsername;
	private TextView tvTitle;
	private LinearLayout lnVip;
	private LinearLayout lnTabVertical;
	private LinearLayout lnTabWrap;
	private LinearLayout layoutToolbar;
	private FrameLayout frTabVertical;
	private FrameLayout realtabcontent;
	private ImageView logoVip;
	private TextView tvUsernameVIP;
	private TabHost tabHost;
	ImageButton btnTabTopUp;
	ImageButton btnTabInfo;
	ImageButton btnTabNews;
	ImageButton btnTabEvent;
	ImageButton btnTabGC;
	ImageButton btnTabSupport;
	
	/**
	 * Registered at the end of onCreateView and unregistered in onDestroyView, so it only runs
	 * while the views it writes to exist.
	 */
	GetInfoUserReciver getInfoUserReciver;
	private NetworkOperator networkOperator;
	private FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * The index and id go into the arguments bundle rather than fields, so the framework hands
	 * them back when it re-creates the fragment; the keys must match those read in onCreate.
	 */
	public static AboutFragment NewInstance(int tabHostCurentItem, String packageID){
		Bundle args = new Bundle();
		args.putInt("tabHostCurentItem", tabHostCurentItem);
		args.putString("packageID", packageID);
		
		AboutFragment fragment = new AboutFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// A missing key gives tab 0. The fragment must come from NewInstance, because getArguments
		// returns null for a fragment given no arguments, and this line would then throw.
		tabHostCurentItem = args.getInt("tabHostCurentItem",0);
		packageID = args.getString("packageID");
		// Kept for getUserVIPInfo, which issues the VIP request during onCreateView.
		networkOperator = NetworkOperator.getInstance().init(mContext);
		mFirebaseAnalytics =  FirebaseAnalytics.getInstance(mContext);
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mParent = inflater.inflate(R.layout.com_gamota_fragment_user_about, container, false);
		// Views are still looked up one by one with findById below, so each field is set
		// explicitly whatever the binding does.
		ButterKnife.bind(this, mParent);
		
		btnLogout = ButterKnife.findById(mParent, R.id.com_gamota_button_logout);
		avatar = ButterKnife.findById(mParent, R.id.com_gamota_logo);
		lnTabVertical = ButterKnife.findById(mParent, R.id.lnTabVertical);
		layoutToolbar = ButterKnife.findById(mParent, R.id.layoutToolbar);
		frTabVertical= ButterKnife.findById(mParent, R.id.frTabVertical);
		realtabcontent = ButterKnife.findById(mParent, R.id.realtabcontent);
		
		lnTabWrap = ButterKnife.findById(mParent, R.id.lnTabWrap);
		btnTabTopUp = ButterKnife.findById(mParent, R.id.btnTabTopUp);
		btnTabInfo = ButterKnife.findById(mParent, R.id.btnTabInfo);
		btnTabNews = ButterKnife.findById(mParent, R.id.btnTabNews);
		btnTabEvent = ButterKnife.findById(mParent, R.id.btnTabEvent);
		btnTabGC = ButterKnife.findById(mParent, R.id.btnTabGC);
		btnTabSupport = ButterKnife.findById(mParent, R.id.btnTabSupport);
		
		tvGameName = ButterKnife.findById(mParent, R.id.tvGameName);
		tvUsername = ButterKnife.findById(mParent, R.id.tvUsername);
		tvTitle = ButterKnife.findById(mParent, R.id.tvTitle);

		logoVip = ButterKnife.findById(mParent, R.id.com_gamota_logo_vip);
		tvUsernameVIP = ButterKnife.findById(mParent, R.id.com_gamota_tv_username_vip);
		lnVip = ButterKnife.findById(mParent, R.id.com_gamota_layout_vip);

		tabHost = ButterKnife.findById(mParent, R.id.tabhost);
		btnSupport = ButterKnife.findById(mParent, R.id.com_gamota_btn_support);

		lnVip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getLaunchIntentForPackage returns null when the VIP package is not installed, so
				// the click falls back to a market details page for that package.
				PackageManager pm = getActivity().getPackageManager();
				Intent i = pm.getLaunchIntentForPackage("com.gamota.vip");
				if (i == null) {
					i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=" + "com.gamota.vip"));
				}
					// NEW_TASK is added in both cases, both to the launch intent and to the store
					// fallback.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(i);
			}

		});
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}

		});

		// vip info
		getUserVIPInfo();

		// Runs before the tabs are added; it only hides or shows buttons, and all six tabs are
		// registered whatever the preference flags say.
		checkShowTab();

		// A TabHost found in a layout must have setup() called before addTab, or adding tabs
		// fails.
		tabHost.setup();
		TabWidget tw = tabHost.getTabWidget();
		avatar.setVisibility(View.VISIBLE);
		lnTabVertical.setVisibility(View.VISIBLE);
		// The widget stays in the layout but is invisible; the image buttons replace it as the way
		// to pick a tab.
		tw.setVisibility(View.INVISIBLE);
		lnTabWrap.setOrientation(LinearLayout.HORIZONTAL);

		tabHost.setOnTabChangedListener(this);

		// The tag strings must equal those looked up in onTabChanged, and the add order fixes the
		// indices passed to setCurrentTab. The tab bodies are placeholders; real content goes into
		// realtabcontent.
		tabHost.addTab(tabHost
				.newTabSpec("topup")
				.setIndicator(mContext.getString(R.string.com_gamota_tab_user_top_up))
				.setContent(new DummyTabContent(mContext)));
		tabHost.addTab(tabHost
				.newTabSpec("info")
				.setIndicator(mContext.getString(R.string.com_gamota_tab_user_info))
				.setContent(new DummyTabContent(mContext)));
		tabHost.addTab(tabHost
				.newTabSpec("news")
				.setIndicator(mContext.getString(R.string.com_gamota_tab_user_news))
				.setContent(new DummyTabContent(mContext)));
		tabHost.addTab(tabHost
				.newTabSpec("event")
				.setIndicator(mContext.getString(R.string.com_gamota_tab_user_event))
				.setContent(new DummyTabContent(mContext)));
		tabHost.addTab(tabHost
				.newTabSpec("gc")
				.setIndicator("Giftcode")
				.setContent(new DummyTabContent(mContext)));
		tabHost.addTab(tabHost
				.newTabSpec("support")
				.setIndicator(mContext.getString(R.string.com_gamota_tab_user_support))
				.setContent(new DummyTabContent(mContext)));

		// Any index outside 0 to 5 calls none of these, so tab 0 stays current without the
		// selected button styling.
		if (tabHostCurentItem == 0) {
			OpenTopUp();
		} else if (tabHostCurentItem == 1) {
			OpenUserInfo();
		} else if (tabHostCurentItem == 2) {
			OpenNews();
		} else if (tabHostCurentItem == 3) {
			OpenEvent();
		} else if (tabHostCurentItem == 4) {
			OpenGC();
		} else if (tabHostCurentItem == 5) {
			OpenSupport();
		}

		// Click button Tab
		btnTabTopUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button first records its index, then opens the tab, so the field matches
				// the visible tab.
				tabHostCurentItem = 0;
				OpenTopUp();
			}
		});
		btnTabInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabHostCurentItem = 1;
				OpenUserInfo();
			}
		});
		btnTabNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabHostCurentItem = 2;
				OpenNews();
			}
		});
		btnTabEvent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabHostCurentItem = 3;
				OpenEvent();
			}
		});
		btnTabGC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabHostCurentItem = 4;
				OpenGC();
			}
		});
		btnTabSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabHostCurentItem = 5;
				OpenSupport();
			}
		});
		
		// Starts BaseActivity with the string "SupportPayment" under the "fragment" extra.
		btnSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BaseActivity.class);
				intent.putExtra("fragment", "SupportPayment");
				mContext.startActivity(intent);
			}
		});

		// register receiver for user info updates
		getInfoUserReciver = new GetInfoUserReciver();
		// The action must match the one GetInfoUserReciver checks, or its updates are ignored.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gamota.sdk.get.userinfo");
		// From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts sent from within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(getInfoUserReciver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(getInfoUserReciver, filter);
		}
		return mParent;
	}
	/**
	 * The news, event and giftcode buttons follow their preference flags. The support button is
	 * always hidden here, though its tab still exists and OpenSupport can still select it.
	 */
	private void checkShowTab() {
		if (preferenceHelper.getFloatButtonNewsStatus()) {
			btnTabNews.setVisibility(View.VISIBLE);
		} else {
			btnTabNews.setVisibility(View.GONE);
		}

		if (preferenceHelper.getFloatButtonEventStatus()) {
			btnTabEvent.setVisibility(View.VISIBLE);
		} else {
			btnTabEvent.setVisibility(View.GONE);
		}

		if (preferenceHelper.getFloatButtonGCStatus()) {
			btnTabGC.setVisibility(View.VISIBLE);
		} else {
			btnTabGC.setVisibility(View.GONE);
		}

		btnTabSupport.setVisibility(View.GONE);
	}

	/**
	 * Asks for confirmation first. The dialog cannot be cancelled, so the user must press a
	 * button; both buttons share one listener, and only the positive one posts true under
	 * "EventLogout" and finishes the host activity.
	 */
	private void logout(){
		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
					if (which == DialogInterface.BUTTON_POSITIVE){
						EventBus.getDefault().post(true, "EventLogout");
						getActivity().finish();
					}
			}
		};
		
		 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		 builder.setCancelable(false);
		 builder.setMessage(Util.getStringFromResource(mContext, R.string.com_gamota_logout_confirm))
		       .setPositiveButton(Util.getStringFromResource(mContext, R.string.ok), dialogListener)
		       .setNegativeButton(Util.getStringFromResource(mContext, R.string.cancel), dialogListener).show();
	}
	
	/**
	 * Posts the index under the "AboutTabPosition" tag so that subscribers to that tag can follow
	 * the selected tab.
	 */
	private void sendTabPosition(int tabPosition){
		EventBus.getDefault().post(tabPosition, "AboutTabPosition");
	}
	
	/**
	 * Every OpenX method resets all six buttons to unselected and then marks its own. Button
	 * highlighting therefore depends only on these calls, not on the TabHost.
	 */
	private void OpenTopUp(){
		layoutToolbar.setVisibility(View.VISIBLE);

		trackInfoView(0);

		// setCurrentTab runs onTabChanged synchronously only when the index changes, so reopening
		// the current tab restyles the buttons without swapping fragments.
		tabHost.setCurrentTab(0);
		sendTabPosition(0);
		btnTabTopUp.setPressed(true);
		btnTabTopUp.setImageResource(R.drawable.ic_payment_selected);
		btnTabTopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));

		btnTabInfo.setImageResource(R.drawable.ic_personal);
		btnTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabNews.setImageResource(R.drawable.com_gamota_icon_about_news);
		btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabEvent.setImageResource(R.drawable.com_gamota_icon_about_event);
		btnTabEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabGC.setImageResource(R.drawable.com_gamota_icon_about_gc);
		btnTabGC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabSupport.setImageResource(R.drawable.ic_support);
		btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_top_up));

		tvGameName.setVisibility(View.GONE);
		tvUsername.setVisibility(View.GONE);

		// Replaces the avatar with the tab icon; a later user-info broadcast loads the user's
		// picture back into the same view.
		avatar.setImageResource(R.drawable.ic_payment_selected);
	}

	/**
	 * Unlike the other tabs, this one shows the game name and username instead of a title, and
	 * leaves the avatar image as it was.
	 */
	private void OpenUserInfo() {
		layoutToolbar.setVisibility(View.VISIBLE);

		trackInfoView(1);

		// Here the position is posted before setCurrentTab, while OpenTopUp does it afterwards;
		// listeners receive the index either way.
		sendTabPosition(1);
		tabHost.setCurrentTab(1);
		btnTabInfo.setPressed(true);

		btnTabTopUp.setImageResource(R.drawable.ic_payment);
		btnTabTopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabInfo.setImageResource(R.drawable.ic_personal_selected);
		btnTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));

		btnTabNews.setImageResource(R.drawable.com_gamota_icon_about_news);
		btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabEvent.setImageResource(R.drawable.com_gamota_icon_about_event);
		btnTabEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabGC.setImageResource(R.drawable.com_gamota_icon_about_gc);
		btnTabGC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabSupport.setImageResource(R.drawable.ic_support);
		btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		tvTitle.setVisibility(View.GONE);
		tvGameName.setVisibility(View.VISIBLE);
		tvUsername.setVisibility(View.VISIBLE);

	}

	private void OpenNews(){
		// The toolbar is hidden for news, event and giftcode, shown for top-up and profile.
		// OpenSupport does not touch it, so it keeps whatever state the previous tab left.
		layoutToolbar.setVisibility(View.GONE);

		sendTabPosition(2);
		trackInfoView(2);
		tabHost.setCurrentTab(2);
		btnTabNews.setPressed(true);

		btnTabTopUp.setImageResource(R.drawable.ic_payment);
		btnTabTopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabInfo.setImageResource(R.drawable.ic_personal);
		btnTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabNews.setImageResource(R.drawable.com_gamota_icon_about_news_active);
		btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));

		btnTabEvent.setImageResource(R.drawable.com_gamota_icon_about_event);
		btnTabEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabGC.setImageResource(R.drawable.com_gamota_icon_about_gc);
		btnTabGC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabSupport.setImageResource(R.drawable.ic_support);
		btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_news));

		tvGameName.setVisibility(View.GONE);
		tvUsername.setVisibility(View.GONE);

		avatar.setImageResource(R.drawable.com_gamota_icon_about_news_active);
	}

	private void OpenEvent(){
		layoutToolbar.setVisibility(View.GONE);

		sendTabPosition(3);
		trackInfoView(3);
		tabHost.setCurrentTab(3);
		btnTabEvent.setPressed(true);

		btnTabTopUp.setImageResource(R.drawable.ic_payment);
		btnTabTopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabInfo.setImageResource(R.drawable.ic_personal);
		btnTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabNews.setImageResource(R.drawable.com_gamota_icon_about_news);
		btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabEvent.setImageResource(R.drawable.com_gamota_icon_about_event_active);
		btnTabEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));

		btnTabGC.setImageResource(R.drawable.com_gamota_icon_about_gc);
		btnTabGC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabSupport.setImageResource(R.drawable.ic_support);
		btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_event));

		tvGameName.setVisibility(View.GONE);
		tvUsername.setVisibility(View.GONE);

		avatar.setImageResource(R.drawable.com_gamota_icon_about_event_active);
	}

	private void OpenGC(){
		layoutToolbar.setVisibility(View.GONE);
		sendTabPosition(4);
		trackInfoView(4);
		tabHost.setCurrentTab(4);
		btnTabGC.setPressed(true);

		btnTabTopUp.setImageResource(R.drawable.ic_payment);
		btnTabTopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabInfo.setImageResource(R.drawable.ic_personal);
		btnTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabNews.setImageResource(R.drawable.com_gamota_icon_about_news);
		btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabEvent.setImageResource(R.drawable.com_gamota_icon_about_event);
		btnTabEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabGC.setImageResource(R.drawable.com_gamota_icon_about_gc_active);
		btnTabGC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));

		btnTabSupport.setImageResource(R.drawable.ic_support);
		btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		tvTitle.setVisibility(View.VISIBLE);
		// The literal matches the indicator text given to the "gc" tab.
		tvTitle.setText("Giftcode");

		tvGameName.setVisibility(View.GONE);
		tvUsername.setVisibility(View.GONE);

		avatar.setImageResource(R.drawable.com_gamota_icon_about_gc_active);
	}
	
	/**
	 * Does not set layoutToolbar, unlike the other five open methods.
	 */
	private void OpenSupport() {
		sendTabPosition(5);
		trackInfoView(5);
		tabHost.setCurrentTab(5);
		btnTabSupport.setPressed(true);

		btnTabTopUp.setImageResource(R.drawable.ic_payment);
		btnTabTopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabInfo.setImageResource(R.drawable.ic_personal);
		btnTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabNews.setImageResource(R.drawable.com_gamota_icon_about_news);
		btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabEvent.setImageResource(R.drawable.com_gamota_icon_about_event);
		btnTabEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabGC.setImageResource(R.drawable.com_gamota_icon_about_gc);
		btnTabGC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

		btnTabSupport.setImageResource(R.drawable.ic_support_selected);
		btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));

		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_support));

		tvGameName.setVisibility(View.GONE);
		tvUsername.setVisibility(View.GONE);

		avatar.setImageResource(R.drawable.ic_support_selected);
	}

	/**
	 * Uses the fragment manager from getFragmentManager, with realtabcontent as the container.
	 * Every known child is detached first, then the selected one is attached, or added if it does
	 * not exist. Example: going from topup to news for the first time detaches topup and adds a
	 * new BrowserFragment tagged "news"; returning to topup reattaches the kept instance.
	 */
	@Override
	public void onTabChanged(String tabId) {
		FragmentManager mFragmentManager = getFragmentManager();
		AboutGooglePaymentFragment topupFragment = (AboutGooglePaymentFragment) mFragmentManager
				.findFragmentByTag("topup");
		AboutProfileFragment infoFragment = (AboutProfileFragment) mFragmentManager
				.findFragmentByTag("info");
		BrowserFragment newsFragment = (BrowserFragment) mFragmentManager
		.findFragmentByTag("news");
		BrowserFragment eventFragment = (BrowserFragment) mFragmentManager
				 .findFragmentByTag("event");
		BrowserFragment gcFragment = (BrowserFragment) mFragmentManager
				 .findFragmentByTag("gc");
		AboutSupportFragment supportFragment = (AboutSupportFragment) mFragmentManager
				.findFragmentByTag("support");
		// Detaching removes a child's view but keeps the instance under its tag, so the next visit
		// can reattach it instead of building it again.
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		if (topupFragment != null)
			mFragmentTransaction.detach(topupFragment);
		if (infoFragment != null)
			mFragmentTransaction.detach(infoFragment);
		if (newsFragment != null)
			mFragmentTransaction.detach(newsFragment);
		if (eventFragment != null)
			mFragmentTransaction.detach(eventFragment);
		if (gcFragment != null)
			mFragmentTransaction.detach(gcFragment);
		if (supportFragment != null)
			mFragmentTransaction.detach(supportFragment);

		// The title and name views are set again here because the listener also fires when TabHost
		// selects a tab by itself, such as during the first addTab.
		if (tabId.equalsIgnoreCase("topup")) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_top_up));

			tvGameName.setVisibility(View.GONE);
			tvUsername.setVisibility(View.GONE);

			avatar.setImageResource(R.drawable.ic_payment_selected);
			if (topupFragment == null) {
				// The top-up child gets the packageID given to NewInstance.
				mFragmentTransaction.add(R.id.realtabcontent, AboutGooglePaymentFragment.NewInstance(packageID), "topup");
			} else {
				mFragmentTransaction.attach(topupFragment);
			}
		} else if (tabId.equalsIgnoreCase("info")) {
			tvTitle.setVisibility(View.GONE);
			tvGameName.setVisibility(View.VISIBLE);
			tvUsername.setVisibility(View.VISIBLE);
			if (infoFragment == null) {
				mFragmentTransaction.add(R.id.realtabcontent,
						new AboutProfileFragment(), "info");
			} else {
				mFragmentTransaction.attach(infoFragment);
			}
		}else if (tabId.equalsIgnoreCase("news")) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_news));

			tvGameName.setVisibility(View.GONE);
			tvUsername.setVisibility(View.GONE);
			if (newsFragment == null) {
				// The link is read from preferences only when the fragment is created; while a
				// "news" instance exists it is reattached with the link it was built with.
				mFragmentTransaction.add(R.id.realtabcontent,
						BrowserFragment.NewInstance(preferenceHelper.getFloatButtonNewsLink()),
						"news");
			} else {
				mFragmentTransaction.attach(newsFragment);
			}
		}else if (tabId.equalsIgnoreCase("event")) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_event));

			tvGameName.setVisibility(View.GONE);
			tvUsername.setVisibility(View.GONE);
			if (eventFragment == null) {
				mFragmentTransaction.add(R.id.realtabcontent,
						BrowserFragment.NewInstance(preferenceHelper.getFloatButtonEventLink()),
						"event");
			} else {
				mFragmentTransaction.attach(eventFragment);
			}
		}else if (tabId.equalsIgnoreCase("gc")) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText("Giftcode");

			tvGameName.setVisibility(View.GONE);
			tvUsername.setVisibility(View.GONE);
			if (gcFragment == null) {
				mFragmentTransaction.add(R.id.realtabcontent,
						BrowserFragment.NewInstance(preferenceHelper.getFloatButtonGCLink()),
						"gc");
			} else {
				mFragmentTransaction.attach(gcFragment);
			}
		}else if (tabId.equalsIgnoreCase("support")) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_support));

			tvGameName.setVisibility(View.GONE);
			tvUsername.setVisibility(View.GONE);
			// The support branch sets the avatar icon, as does the topup branch, but the news,
			// event and giftcode branches leave that to their OpenX methods.
			avatar.setImageResource(R.drawable.ic_support_selected);
			if (supportFragment == null) {
				mFragmentTransaction.add(R.id.realtabcontent,
						new AboutSupportFragment(), "support");
			} else {
				mFragmentTransaction.attach(supportFragment);
			}
		}
		// commit schedules the transaction to run later on the main thread rather than applying it
		// immediately.
		mFragmentTransaction.commit();
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver registered in onCreateView is unregistered with its view, using the same
		// context.
		if(getInfoUserReciver != null) {
			mContext.unregisterReceiver(getInfoUserReciver);
		}
	}

	/**
	 * The banner is hidden before the request and shown only when the reply parses, has errorCode
	 * 0 and carries non-empty data. A failure, a non-zero code or a JSON error leaves it hidden.
	 */
	private void getUserVIPInfo() {
		lnVip.setVisibility(View.GONE);
		networkOperator.userVIPInfo(
				new CancelableCallback<ResponseBody>() {

					@Override
					public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
						JSONObject jsonObject  = JsonUtil.getResponseData(response);
						if(jsonObject != null){
							try {
								// getInt throws JSONException when the key is absent; that lands
								// in the catch below, and the banner stays hidden.
								if(jsonObject.getInt("errorCode") ==  0){
									String data = jsonObject.getString("data");
									if(!TextUtils.isEmpty(data)){
										// Decrypt response
										data = Util.getDecryptData("OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=", data);
										// The decrypted text must be a JSON object with "icon" and
										// "title" strings; if either is missing, getString throws
										// before the banner is made visible.
										JSONObject obj = new JSONObject(data);
										String resultAvatarURL = obj.getString("icon");
										Picasso.with(mContext).load(resultAvatarURL).into(logoVip);
										tvUsernameVIP.setText(obj.getString("title"));
										lnVip.setVisibility(View.VISIBLE);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable t) {

					}
				});
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and can write to the
	 * views directly.
	 */
	private class GetInfoUserReciver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Only the user-info action is handled; any other action returns without touching the
			// views.
			final String action = intent.getAction();

			if (!TextUtils.equals(action, "com.gamota.sdk.get.userinfo")) {
				return;
			} else {
				// Expects the broadcast to carry extras with "fullname", "username" and "avatar";
				// getExtras returns null for an intent without extras.
				tvGameName.setText(intent.getExtras().getString("fullname"));
				tvUsername.setText(intent.getExtras().getString("username"));

				// An empty or absent avatar URL loads the bundled default image; a URL that fails
				// to load also falls back to it through error().
				if (!TextUtils.isEmpty(intent.getExtras().getString("avatar"))) {
					Picasso.with(mContext).load(intent.getExtras().getString("avatar"))
							.placeholder(R.drawable.avatar)
							.error(R.drawable.avatar)
							.into(avatar);
				} else {
					Picasso.with(mContext).load(R.drawable.avatar)
							.placeholder(R.drawable.avatar)
							.into(avatar);
				}
			}
		}
	}

	/**
	 * Left empty: this screen gets its data from getUserVIPInfo and the user-info broadcast
	 * instead.
	 */
	@Override
	public void loadData() {

	}

	@Override
	public void initVariables() {

	}
	/**
	 * Logs the tab index only when the encrypted preferences mark the user as logged in; otherwise
	 * nothing is tracked.
	 */
	private void trackInfoView(int pos){
		if(encryptedPreferences.getBoolean("isLogin", false)) {
			GMOUserLoginResult gmoUserLoginResult = createLoginResult();
			GMOFBEventTracking.trackInfoView(mFirebaseAnalytics, gmoUserLoginResult, pos);
		}
	}

}
