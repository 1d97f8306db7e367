/*
 * Shows a short toast from any thread by posting it to the main looper.
 */
package com.dordevio.pinyincards.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    /**
     * 显示短提示；也可在子线程调用，提示总在主线程显示
     */
    public static void showToast(final Context context, final String msg) {
        // Even on the main thread the toast is posted rather than shown at once, so it appears
        // after the current message finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
