package com.ixmevia.sdk.platform;

/**
 * Told when the plugin's exit flow is done and the game's own exit may follow.
 */
public interface SodaExitListener {
    /**
     * This is called as soon as the plugin's exit call returns, not when any UI the plugin shows
     * closes.
     */
    void onGameExit();
}
