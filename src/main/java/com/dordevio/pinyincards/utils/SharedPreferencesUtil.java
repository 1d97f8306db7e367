/*
 * Keeps one flag, "firstin", in the "home" preferences file; it defaults to false, so a fresh
 * install reads as not yet shown.
 */
package com.dordevio.pinyincards.utils;

import android.content.Context;

/**
 * 首页引导是否已显示过（与欢迎页的firstin分开保存）
 */
public class SharedPreferencesUtil {
    /**
     * This file name is what keeps the flag apart from the same "firstin" key in UserInfoUtil's
     * "userinfo" file.
     */
    private static final String NAME = "home";

    public static boolean getFirstIN(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean("firstin", false);
    }

    public static void setFirstIN(Context context, boolean firstIn) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean("firstin", firstIn).apply();
    }
}
