package com.selrifen.v5;

/**
 * The callback WebAppInterface holds for its WebView bridge; the bridge declares no JavaScript
 * methods, so nothing is called on it.
 */
public interface GMOWebAppCallback {
}
