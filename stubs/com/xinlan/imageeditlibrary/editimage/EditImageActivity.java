// Stand-in for the image edit library's editor screen (not the real program):
// shows what it stands in for and what it was handed.
package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class EditImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText("图片编辑（替身）\nfile_path: " + getIntent().getStringExtra("file_path")
                + "\nextra_output: " + getIntent().getStringExtra("extra_output"));
        setContentView(tv);
    }
}
