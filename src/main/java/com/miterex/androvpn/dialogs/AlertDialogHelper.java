/*
 * Shows a dialog with the given title and message and one OK button that only dismisses it.
 */
package com.miterex.androvpn.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

public class AlertDialogHelper {

    public static void showDialog(String title, String message, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
