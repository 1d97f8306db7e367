/*
 * Dialog subclass with no behavior of its own; its static helper builds and shows a separate
 * AlertDialog rather than an instance of this class.
 */
package com.dordevio.pinyincards.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * 通用提示框
 */
public class CommomDialog extends Dialog {

    public CommomDialog(Context context) {
        super(context);
    }

    /** 只有一个“确定”按钮的提示框 */
    public static void showAlertDialog(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }
}
