/*
 * Pairs a Context with a GMOWebAppCallback, both given to the constructor and kept in fields; it
 * declares no other behaviour.
 */
package com.selrifen.v5.network;

import android.content.Context;

import com.selrifen.v5.GMOWebAppCallback;

public class WebAppInterface {
    Context mContext;
    private GMOWebAppCallback webAppCallback;

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context c, GMOWebAppCallback webAppCallback) {
        this.mContext = c;
        this.webAppCallback = webAppCallback;
    }
}
