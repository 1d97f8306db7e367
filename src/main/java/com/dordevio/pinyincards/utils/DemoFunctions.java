/*
 * Thin wrappers that hand a video path to VideoEditor for a picture overlay or a frame crop and
 * pass back whatever path the editor returns.
 */
package com.dordevio.pinyincards.utils;

import android.content.Context;

import com.lansosdk.videoeditor.VideoEditor;

/**
 * 调用VideoEditor的编辑功能，返回生成的视频路径（失败为null）
 */
public class DemoFunctions {
    /** 在视频的(x,y)处叠加图片；没有图片时返回null */
    public static String demoAddPicture(Context context, VideoEditor editor, String video, String picture, int x, int y) {
        // A null picture returns null before the editor is called at all.
        if (picture == null) {
            return null;
        }
        return editor.executeOverLayVideoFrame(video, picture, x, y);
    }

    /** 从(x,y)起裁剪出width x height的画面 */
    public static String demoFrameCrop(VideoEditor editor, String video, int width, int height, int x, int y) {
        // Size comes before origin in both this method and the editor call, so the arguments pass
        // through in the same order.
        return editor.executeCropVideoFrame(video, width, height, x, y);
    }
}
