/*
 * Alias that forwards straight to ToastUtil.showToast.
 */
package com.dordevio.pinyincards.utils;

import android.content.Context;

public class ToastUtils {
    /**
     * 同ToastUtil.showToast，可在子线程调用
     */
    public static void show(Context context, String msg) {
        ToastUtil.showToast(context, msg);
    }
}
