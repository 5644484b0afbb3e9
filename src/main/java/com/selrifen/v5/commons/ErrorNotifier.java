/*
 * Two ways to tell the user of an error: a short toast, or a dialog titled com_gamota_error whose
 * single OK button only closes it.
 */
package com.selrifen.v5.commons;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.selrifen.v5.R;

public class ErrorNotifier {

    public static void showErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorDialog(Context context, String message) {
        // Needs a context that can host a dialog, such as an activity.
        new AlertDialog.Builder(context)
                .setTitle(R.string.com_gamota_error)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
