package com.ixmevia.sdk;

/**
 * One product of a product query (SodaInitListener.onProductQueryResult); nothing produces one yet.
 */
public class ProductQueryResult {
}
