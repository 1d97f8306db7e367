/*
 * Shows the app's version code under a fixed title on a full-screen page; tapping the back view
 * finishes the activity.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.utils.PackageUtils;
import com.dordevio.pinyincards.utils.ScreenUtil;

public class VersionActivity extends Activity {
    private LinearLayout back;
    private TextView tv_title, tv_version;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_version);

        // The back area uses the R.id.left view of this layout.
        back = findViewById(R.id.left);
        tv_title = findViewById(R.id.title);
        tv_title.setText("版本号");
        tv_version = findViewById(R.id.tv_version);
        // The text is the number returned by PackageUtils.getVersionCode, placed after a fixed
        // label.
        tv_version.setText("版本:"+ PackageUtils.getVersionCode(this));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
