/*
 * Turns a VIP type and status pair into a display label.
 */
package com.dordevio.pinyincards.utils;

public class VipNameUtil {
    /**
     * 会员名称：类型0为试用用户，类型1且状态1为永久VIP，其余为VIP会员
     */
    public static String getVipName(int vipType, int status) {
        if (vipType == 0) {
            return "试用用户";
        }
        // Type 1 with status 0 and type 2 with status 1 both fall through to "VIP会员".
        if (vipType == 1 && status == 1) {
            return "永久VIP";
        }
        return "VIP会员";
    }
}
