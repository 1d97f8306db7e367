/*
 * Builds and shows a themed two-button AlertDialog whose buttons forward to a CancelListener.
 */
package com.dordevio.pinyincards.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Util {
    /**
     * 双按钮对话框
     *
     * @param theme 对话框主题（AlertDialog.Builder的themeResId）
     * @param left  左边按钮，点击回调onNegtiveEvent
     * @param right 右边按钮，点击回调onPositiveEvent
     */
    public static void showPDialog(Activity activity, int theme, String title, String content,
                                   String left, String right, final CancelListener listener) {
        // The theme id goes straight to the Builder; 0 gives the activity's default alert dialog
        // theme.
        new AlertDialog.Builder(activity, theme)
                .setTitle(title)
                .setMessage(content)
                .setNegativeButton(left, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegtiveEvent();
                    }
                })
                .setPositiveButton(right, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveEvent();
                    }
                })
                .show();
    }
}
