// Stand-in for the photo movie renderer's demo screen (not the real program):
// shows what it stands in for and what it was handed.
package com.hw.photomovie.sample;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class DemoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText("照片电影（替身）\npath: " + getIntent().getStringArrayListExtra("path"));
        setContentView(tv);
    }
}
