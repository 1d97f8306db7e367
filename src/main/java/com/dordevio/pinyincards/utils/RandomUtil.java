/*
 * Returns a random integer between min and max, both included, as text.
 */
package com.dordevio.pinyincards.utils;

import java.util.Random;

public class RandomUtil {
    /**
     * min到max之间的随机观看人数（文字）
     */
    public static String getPeople(int min, int max) {
        // For 10 to 12, nextInt(3) adds 0 to 2; max below min makes nextInt throw.
        return String.valueOf(min + new Random().nextInt(max - min + 1));
    }
}
