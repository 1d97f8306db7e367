// Stand-in for the image edit library's ScreenUtil (not the real library).
package com.xinlan.imageeditlibrary.editimage.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtil {
    /** No title and a full-screen window; call before setContentView. */
    public static void fullScreen(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
