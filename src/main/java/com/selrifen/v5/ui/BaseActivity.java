package com.selrifen.v5.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.selrifen.v5.ui.fragment.AlertFragment;
import com.selrifen.v5.ui.fragment.AlertFullScreenFragment;
import com.selrifen.v5.ui.fragment.AlertWebviewFragment;
import com.selrifen.v5.ui.fragment.AboutGooglePaymentFragment;
import com.selrifen.v5.ui.fragment.EntryFragment;

/**
 * Hosts one SDK screen, named by the "fragment" extra: "Login" is the login view; "Alert",
 * "AlertWebview" and "AlertFullScreen" show the alert in the "jsonStringData" extra.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && "Login".equals(getIntent().getStringExtra("fragment"))) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, EntryFragment.NewInstance(0))
                    .commit();
        }
        // the hub "UserAbout" and "SupportPayment" (issues 8, 9) go here
        String kind = getIntent().getStringExtra("fragment");
        String json = getIntent().getStringExtra("jsonStringData");
        String actionType = getIntent().getStringExtra("actionType");
        Fragment alert = "Alert".equals(kind) ? AlertFragment.NewInstance(json, actionType)
                : "AlertWebview".equals(kind) ? AlertWebviewFragment.NewInstance(json, actionType)
                : "AlertFullScreen".equals(kind) ? AlertFullScreenFragment.NewInstance(json, actionType,
                getIntent().getStringExtra("htmlData")) : null;
        if (savedInstanceState == null && alert != null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, alert).commit();
        }
    }

    /** The payment screen (the hub's "topup" tab) asks Play billing from this activity: its answer goes there. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment payment = getSupportFragmentManager().findFragmentByTag("topup");
        if (requestCode == AboutGooglePaymentFragment.REQUEST_GOOGLE_PAYMENT && payment != null) {
            payment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
