/*
 * Typed getters and setters over the single "userinfo" SharedPreferences file, one key per value,
 * with every setter writing through apply. Booleans default to false, ints to 0 and strings to "",
 * except the token, which defaults to null, so a missing token reads as logged out.
 * LockUitl.setPingLock writes the same "lock" key, and the "firstin" key here is independent of
 * SharedPreferencesUtil's flag because the two live in different files.
 */
package com.dordevio.pinyincards.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息（登录状态、会员信息、token等），保存在SharedPreferences中
 */
public class UserInfoUtil {
    private static final String NAME = "userinfo";

    /**
     * The file is looked up on every call; Android returns the same cached instance for a name
     * within a process, so repeated lookups stay cheap.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getLoginState(Context context) {
        return sp(context).getBoolean("loginstate", false);
    }

    public static void setLoginState(Context context, boolean loginState) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a set already sees the new value.
        sp(context).edit().putBoolean("loginstate", loginState).apply();
    }

    public static int getViptype(Context context) {
        // Default 0 is the type VipNameUtil labels as a trial user, so an unset type shows as
        // trial.
        return sp(context).getInt("viptype", 0);
    }

    public static void setViptype(Context context, int viptype) {
        sp(context).edit().putInt("viptype", viptype).apply();
    }

    public static int getVipdays(Context context) {
        return sp(context).getInt("vipdays", 0);
    }

    public static void setVipdays(Context context, int vipdays) {
        sp(context).edit().putInt("vipdays", vipdays).apply();
    }

    public static String getVipdate(Context context) {
        // Kept as the given text; "" until something is stored.
        return sp(context).getString("vipdate", "");
    }

    public static void setVipdate(Context context, String vipdate) {
        sp(context).edit().putString("vipdate", vipdate).apply();
    }

    public static int getStatus(Context context) {
        // Read together with viptype by VipNameUtil: status 1 with type 1 is the permanent label.
        return sp(context).getInt("status", 0);
    }

    public static void setStatus(Context context, int status) {
        sp(context).edit().putInt("status", status).apply();
    }

    /** 未登录时为null */
    public static String getToken(Context context) {
        // Unlike the other string keys the default is null, not "", so callers can test for a
        // missing token directly.
        return sp(context).getString("token", null);
    }

    public static void setToken(Context context, String token) {
        // Passing null removes the key, which then reads back as null, the same as never logged
        // in.
        sp(context).edit().putString("token", token).apply();
    }

    public static String getUsername(Context context) {
        return sp(context).getString("username", "");
    }

    public static void setUsername(Context context, String username) {
        sp(context).edit().putString("username", username).apply();
    }

    /** 欢迎页是否已看过 */
    public static boolean getFirstin(Context context) {
        // Separate from SharedPreferencesUtil.getFirstIN even though the key matches, since each
        // reads its own file.
        return sp(context).getBoolean("firstin", false);
    }

    public static void setFirstin(Context context, boolean firstin) {
        sp(context).edit().putBoolean("firstin", firstin).apply();
    }

    /** 是否已打开过应用市场页面 */
    public static boolean getLock(Context context) {
        // Written by LockUitl.setPingLock as well as by setLock.
        return sp(context).getBoolean("lock", false);
    }

    public static void setLock(Context context, boolean lock) {
        sp(context).edit().putBoolean("lock", lock).apply();
    }
}
