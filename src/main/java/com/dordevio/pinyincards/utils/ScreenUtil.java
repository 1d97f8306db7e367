/*
 * Puts an activity into a fullscreen window without a title bar.
 */
package com.dordevio.pinyincards.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtil {
    /**
     * 全屏且无标题栏，须在setContentView之前调用
     */
    public static void setFullscreen(Activity activity) {
        // requestWindowFeature throws once the content view exists, which is where the
        // calling-order rule comes from.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
