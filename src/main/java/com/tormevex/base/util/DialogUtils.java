package com.tormevex.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {

    /**
     * A two-button confirm dialog. The ok button runs okListener (with a null view) and closes the
     * dialog; the cancel button only closes it.
     */
    public static AlertDialog showConfirmNormalDia(String title, String message, String okText, String cancelText,
                                                   Context context, final View.OnClickListener okListener) {
        // The dialog is already shown when returned, so the context must be able to show windows,
        // such as an Activity.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closed before okListener runs; okListener gets a null view, so it must
                        // not use its argument.
                        dialog.dismiss();
                        if (okListener != null) {
                            okListener.onClick(null);
                        }
                    }
                })
                .setNegativeButton(cancelText, null)
                .show();
    }
}
