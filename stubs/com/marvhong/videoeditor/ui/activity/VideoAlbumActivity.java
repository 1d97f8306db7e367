// Stand-in for the video editor library's video album (not the real program):
// shows what it stands in for and what it was handed.
package com.marvhong.videoeditor.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class VideoAlbumActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText("视频相册（替身）\nflag: " + getIntent().getIntExtra("flag", 0));
        setContentView(tv);
    }
}
