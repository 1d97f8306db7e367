/*
 * Converts dp and sp to pixels with the display's density and reads string arrays through the
 * application context.
 */
package com.dordevio.pinyincards.view;

import android.content.Context;

import com.dordevio.pinyincards.app.MyApplication;

public class CommonUtils {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static String[] getStringArray(int id) {
        // Resources come from MyApplication.getContext(), so no caller context is needed.
        return MyApplication.getContext().getResources().getStringArray(id);
    }
}
