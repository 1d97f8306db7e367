// Stand-in for the video editor library's camera recorder (not the real program):
// shows what it stands in for and what it was handed.
package com.marvhong.videoeditor.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class VideoCameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText("视频录制（替身）");
        setContentView(tv);
    }
}
