package com.selrifen.v5;

import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;

/**
 * This interface listen to the progress of the SDK activity
 * (e.g. getting login result, getting payment result).
 *
 */
public interface GMOSDKCallback {

    /**
     * this method captures success login response
     * @param gmoUserLoginResult
     */
    void onUserLoginSuccess(GMOUserLoginResult gmoUserLoginResult);

    /**
     * this method captures logout response
     * @param msg
     */
    void onUserLogout(String msg);

    /**
     * this method get the payment result user has made
     * @param gmoPaymentResult
     * @param msg
     */
    void onPaymentSuccess(GMOPaymentResult gmoPaymentResult, String msg);

    /**
     * this method provides a callback when the login view closes
     */
    void onCloseLoginView();

    /**
     * this method provides the phone number of the user
     * @param phoneNumber
     */
    void onGetPhonenumber(String phoneNumber);

    /**
     * this method provides the updated phone number of the user
     * @param phoneNumber
     */
    void onUpdatePhonenumber(String phoneNumber);

    /**
     * this method capture the callback when you have successfully share on facebook
     * @param gmoUserLoginResult
     */
    void onShareFacebookSuccess(GMOUserLoginResult gmoUserLoginResult);

    /**
     * this method capture the fail facebook share callback
     * @param gmoUserLoginResult
     */
    void onShareFacebookFail(GMOUserLoginResult gmoUserLoginResult);

    /**
     * this method is used to get the payment state
     * @param paymentState
     * @return paymentState
     */
    String getPaymentState(String paymentState);

    /**
     *  this method provides the callback when you close the payment view
     */
    void onClosePaymentView();

}
