/*
 * Turns Play billing outcomes into long toasts for the payment screen.
 */
package com.selrifen.v5.commons;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the payment screen's messages about Play billing.
 */
public class BillingHelper {

    /** Play billing's response codes 0-8, as text. */
    private static final String[] RESPONSES = {"OK", "Payment canceled", "Network connection is down",
            "Play billing is unavailable", "This item is unavailable", "Play billing was called wrongly",
            "Play billing failed", "This item is already owned", "This item is not owned"};

    public static void displayMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showResponseCode(Context context, int responseCode) {
        // Codes within the table show its text, so 1 shows "Payment canceled". A negative code or
        // one above 8 shows the raw number instead.
        displayMessage(context, responseCode >= 0 && responseCode < RESPONSES.length
                ? RESPONSES[responseCode] : "Play billing answered " + responseCode);
    }
}
