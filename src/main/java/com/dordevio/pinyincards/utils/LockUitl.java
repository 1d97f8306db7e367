/*
 * Stores the "lock" flag by delegating to UserInfoUtil, so it lands in the "userinfo" preferences
 * file.
 */
package com.dordevio.pinyincards.utils;

import android.content.Context;

public class LockUitl {
    /**
     * 打开应用市场后加锁，与UserInfoUtil.getLock读的是同一个值
     */
    public static void setPingLock(Context context, boolean lock) {
        UserInfoUtil.setLock(context, lock);
    }
}
