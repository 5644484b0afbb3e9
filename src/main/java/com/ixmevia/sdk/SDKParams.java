package com.ixmevia.sdk;

/**
 * Parameters SodaSDK hands to the user plugin at init; the GMO plugin reads none.
 */
public class SDKParams {
}
