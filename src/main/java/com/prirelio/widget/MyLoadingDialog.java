/*
 * Builds a modal loading dialog through a static factory; the private constructor leaves
 * createDialog as the only way to get one.
 */
package com.prirelio.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/** A plain loading dialog: a spinning progress bar with no title. */
public class MyLoadingDialog extends Dialog {

    private MyLoadingDialog(Context context) {
        super(context);
    }

    public static MyLoadingDialog createDialog(Context context) {
        MyLoadingDialog dialog = new MyLoadingDialog(context);
        // The title feature has to be requested before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        // Back presses cannot dismiss it, so the owner has to close it.
        dialog.setCancelable(false);
        return dialog;
    }
}
