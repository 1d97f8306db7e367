/*
 * Keeps the MediaPlayer that the prepared callback receives so looping and the video size can be
 * reached later.
 */
package com.dordevio.pinyincards.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView，另外提供循环播放和视频宽高（准备好之后才有值）
 */
public class MyVideoView extends VideoView {
    private MediaPlayer mediaPlayer;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
        // The wrapper is installed even for a null listener, so calling this once, with any
        // argument, is enough for the player to be captured; if it is never called, mediaPlayer
        // stays null.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (l != null) {
                    l.onPrepared(mp);
                }
            }
        });
    }

    public void setLooping(boolean looping) {
        // Before preparation the call is silently dropped, so looping has to be set from inside
        // the prepared listener or later.
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public int getVideoWidth() {
        // 0 until the player is prepared, and likewise for the height below.
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
    }
}
