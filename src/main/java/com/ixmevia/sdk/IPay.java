package com.ixmevia.sdk;

/**
 * The pay plugin named by "pay" in the SODA section of plugin.json.
 */
public interface IPay {
    void pay(PayParams data);

    /**
     * Callers can ask before paying whether a method name is handled.
     */
    boolean isSupportMethod(String method);
}
