package com.selrifen.v5.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.ui.fragment.AboutFragment;
import com.selrifen.v5.ui.fragment.AboutGooglePaymentFragment;
import com.selrifen.v5.ui.fragment.AboutSupportFragment;
import com.selrifen.v5.ui.fragment.AlertFragment;
import com.selrifen.v5.ui.fragment.AlertFullScreenFragment;
import com.selrifen.v5.ui.fragment.AlertWebviewFragment;
import com.selrifen.v5.ui.fragment.BrowserFragment;
import com.selrifen.v5.ui.fragment.EntryFragment;
import com.selrifen.v5.ui.fragment.UserInfoFragment;

/**
 * Hosts one SDK screen, named by the "fragment" extra: "Login" is the login view; "UserAbout" the
 * hub, "UserInfo" the user info, "Browser" a page and "SupportPayment" the support screen (see
 * hubFragment); "Alert", "AlertWebview" and "AlertFullScreen" show the alert in the
 * "jsonStringData" extra.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null only on first creation. On a recreation the FragmentManager
        // restores the fragments itself, so adding them again would stack duplicates.
        if (savedInstanceState == null && "Login".equals(getIntent().getStringExtra("fragment"))) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, EntryFragment.NewInstance(0))
                    .commit();
        }
        // Same first-creation rule for the hub screens.
        Fragment hub = savedInstanceState == null ? hubFragment(getIntent()) : null;
        if (hub != null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, hub).commit();
        }
        String kind = getIntent().getStringExtra("fragment");
        String json = getIntent().getStringExtra("jsonStringData");
        String actionType = getIntent().getStringExtra("actionType");
        // Any other or missing "fragment" value gives no alert. If no screen matches, the activity
        // stays empty.
        Fragment alert = "Alert".equals(kind) ? AlertFragment.NewInstance(json, actionType)
                : "AlertWebview".equals(kind) ? AlertWebviewFragment.NewInstance(json, actionType)
                : "AlertFullScreen".equals(kind) ? AlertFullScreenFragment.NewInstance(json, actionType,
                getIntent().getStringExtra("htmlData")) : null;
        if (savedInstanceState == null && alert != null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, alert).commit();
        }
    }

    /**
     * "UserAbout": the hub on the tab of the extra "tabHostCurentItem" (by default the one the
     * startup-menu setting names) with the extra "packageID"; "UserInfo" with the extra
     * "isForceUpdate"; "Browser" on the extra "url"; "SupportPayment" the hub's support screen.
     */
    private Fragment hubFragment(Intent intent) {
        // String.valueOf turns a missing extra into "null", so the equals checks below never see
        // null.
        String fragment = String.valueOf(intent.getStringExtra("fragment"));
        if (fragment.equals("UserAbout")) {
            int menu = GamotaPreferencesHelper.getInstance().init(this).getFloatButtonStartupMenu();
            // Maps the startup-menu setting 1..5 to a tab: 1→1, 2→0, 3→2, 4→3, 5→4. Any other
            // value, 0 included, opens tab 1. The tabHostCurentItem extra overrides this.
            int tab = menu >= 1 && menu <= 5 ? new int[] {1, 0, 2, 3, 4}[menu - 1] : 1;
            return AboutFragment.NewInstance(intent.getIntExtra("tabHostCurentItem", tab), intent.getStringExtra("packageID"));
        } else if (fragment.equals("UserInfo")) {
            return UserInfoFragment.NewInstance(intent.getBooleanExtra("isForceUpdate", false));
        } else if (fragment.equals("Browser")) {
            return BrowserFragment.NewInstance(intent.getStringExtra("url"));
        } else if (fragment.equals("SupportPayment")) {
            return new AboutSupportFragment();
        }
        return null;
    }

    /** The payment screen (the hub's "topup" tab) asks Play billing from this activity: its answer goes there. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment tagged "topup" gets the billing result. If that fragment is not
        // attached, the result is dropped.
        Fragment payment = getSupportFragmentManager().findFragmentByTag("topup");
        if (requestCode == AboutGooglePaymentFragment.REQUEST_GOOGLE_PAYMENT && payment != null) {
            payment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
