/*
 * Maps a tab position to a new D, E or F fragment, each given the activity and its own position.
 */
package com.dordevio.pinyincards.view;

import android.support.v4.app.Fragment;

import com.dordevio.pinyincards.activity.AddWatermarkActivity;
import com.dordevio.pinyincards.fragment.DFragment;
import com.dordevio.pinyincards.fragment.EFragment;
import com.dordevio.pinyincards.fragment.FFragment;

/**
 * 水印贴图的页面，与no_expand_titles的标题一一对应
 */
public class FragmentFactory {
    public static Fragment createForNoExpand(AddWatermarkActivity activity, int position) {
        switch (position) {
            case 0:
                return new DFragment(activity, position);
            case 1:
                return new EFragment(activity, position);
            case 2:
                return new FFragment(activity, position);
        }
        // Any position outside 0 to 2, negatives included, yields null, so the caller's page count
        // must not exceed three.
        return null;
    }
}
