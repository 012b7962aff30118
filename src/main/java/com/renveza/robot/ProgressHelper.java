/*
 * Shows and hides one app-wide indeterminate progress dialog, kept in a static field that all
 * three methods share. showDialog builds and shows it only when the field is empty, and
 * dismissDialog closes it and empties the field so the next showDialog builds a fresh one.
 */
package com.renveza.robot;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class ProgressHelper {
    private static AlertDialog dialog;

    public static void showDialog(Context context, String mensagem) {
        // While a dialog is held, later calls do nothing, so a new message appears only after
        // dismissDialog has run.
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(30,30,30,30);
            layout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llParam.gravity = Gravity.CENTER;
            layout.setLayoutParams(llParam);

            ProgressBar progress = new ProgressBar(context);
            progress.setIndeterminate(true);
            progress.setPadding(0, 0, 30, 0);
            progress.setLayoutParams(llParam);
            llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llParam.gravity = Gravity.CENTER;
            TextView tvText = new TextView(context);
            tvText.setText(mensagem);
            tvText.setTextColor(Color.BLACK);
            tvText.setTextSize(20);
            tvText.setLayoutParams(llParam);
            layout.addView(progress);
            layout.addView(tvText);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The user can cancel the dialog while the field still holds it; isDialogVisible then
            // returns false, yet showDialog stays a no-op until dismissDialog is called.
            builder.setCancelable(true);
            builder.setView(layout);

            dialog = builder.create();
            dialog.show();

            // The size is changed after show() on a copy of the current window attributes, so only
            // width and height change and the window wraps the progress row.
            if (dialog.getWindow() != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(layoutParams);
            }
        }
    }

    public static boolean isDialogVisible() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
