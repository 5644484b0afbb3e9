/*
 * Implements the SodaSDK user interface by logging each call and delegating it to the GMOSDK
 * singleton. Constructing it initializes that SDK with the host's SDK params, so an instance must
 * exist before login or account switching is used.
 */
package com.gp.kiemde;

import android.app.Activity;

import com.ixmevia.sdk.SodaSDK;
import com.ixmevia.sdk.SodaUserAdapter;
import com.ixmevia.sdk.UserExtraData;
import com.ixmevia.sdk.utils.AppUtils;
import com.ixmevia.sdk.utils.Arrays;

public class GMOUser extends SodaUserAdapter {
	/**
	 * isSupportMethod answers only for names in this list.
	 */
	private String[] supportedMethods = { "login", "logout", "submitExtraData", "exit" };
	private Activity context;

	public GMOUser(Activity context) {
		this.context = context;
		GMOSDK.getInstance().initSDK(SodaSDK.getInstance().getSDKParams());
	}

	@Override
	public void login() {
		AppUtils.logD("gmo sdk call login");
		GMOSDK.getInstance().login(context);
	}

	@Override
	public void logout() {
		AppUtils.logD("gmo sdk call logout");
		GMOSDK.getInstance().logout();
	}

	@Override
	public void exit() {
		AppUtils.logD("gmo sdk call exit");
		GMOSDK.getInstance().exit();

	}

	@Override
	public void switchLogin() {
		AppUtils.logD("gmo sdk call switch Login");
		GMOSDK.getInstance().switchAccount();
	}

	@Override
	public void submitExtraData(UserExtraData data) {
		AppUtils.logD("gmo sdk call submit extra data");
		GMOSDK.getInstance().submitExtraData(data);
	}

	@Override
	public String[] getPermissionArray() {
		// Returns READ_PHONE_STATE as the only permission this adapter asks the host for.
		String[] permission = { "android.permission.READ_PHONE_STATE" };
		return  permission;
	}

	@Override
	public boolean isSupportMethod(String method) {
		return Arrays.contain(supportedMethods, method);
	}
}
