/*
 * Plays a video full screen from the "url" intent extra and shows the "title" extra in the header.
 * The back view is the only view with a click listener here, and clicking it closes the screen.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.utils.ScreenUtil;

/**
 * 全屏播放教程视频: plays the "url" extra and shows the "title" extra.
 */
public class FullScreenActivity extends Activity implements View.OnClickListener {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_fullscreen);
        String url = getIntent().getStringExtra("url");
        System.out.println("url========" + url);
        ((TextView) findViewById(R.id.top_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.back).setOnClickListener(this);
        videoView = findViewById(R.id.vv_play);
        // Playback is requested right after the URI is set; VideoView begins once the source is
        // prepared.
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases playback before the activity is destroyed.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
