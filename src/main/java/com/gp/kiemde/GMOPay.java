/*
 * Adapts the payment interface to the GMO wrapper: pay logs the parameters and forwards them, with
 * the stored activity, to the GMOSDK singleton, and every method name is reported as supported.
 */
package com.gp.kiemde;

import android.app.Activity;

import com.ixmevia.sdk.IPay;
import com.ixmevia.sdk.PayParams;
import com.ixmevia.sdk.utils.AppUtils;

public class GMOPay implements IPay {
    private Activity context;

    public GMOPay(Activity context) {
        this.context = context;
    }

    @Override
    public void pay(PayParams data) {
        AppUtils.logD("gmo sdk call pay data = " + data.toString());
        GMOSDK.getInstance().pay(context, data);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }
}
