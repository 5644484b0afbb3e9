/*
 * Static helpers that log and hand a URI to SelriFen: shareScreen uses its Facebook screen share,
 * and shareScreenWithFB uses its Messenger share.
 */
package com.gp.kiemde;

import com.selrifen.v5.SelriFen;
import com.ixmevia.sdk.utils.AppUtils;

public class GMOShare {

	public static void shareScreen(String uri) {
		AppUtils.logD("gmo sdk call share screen");
		SelriFen.getInstance().shareScreenFacebook(uri);
	}

	public static void shareScreenWithFB(String uri) {
		AppUtils.logD("gmo sdk call share screen with fb");
		SelriFen.getInstance().shareScreenMessenger(uri);

	}
}
