package com.ixmevia.sdk;

/**
 * The order of a single payment (SodaInitListener.onSinglePayResult); nothing produces one yet.
 */
public class SodaOrder {
}
