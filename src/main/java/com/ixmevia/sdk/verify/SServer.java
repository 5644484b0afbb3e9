package com.ixmevia.sdk.verify;

import org.json.JSONObject;

/**
 * The Soda server's answer to a game-server auth, kept as it came: toString is what Unity gets.
 */
public class SServer {
    private final JSONObject json;

    public SServer(JSONObject json) {
        // The whole accepted answer is kept, its code 0 included, as the same object.
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
