/*
 * Shows one of two static texts, the user agreement or the privacy policy, chosen by the int
 * "flag" intent extra. The back view is the only view with a click listener here, and clicking it
 * closes the screen.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.utils.ScreenUtil;

/**
 * 协议页面: flag 1 shows the user agreement, flag 2 the privacy policy.
 */
public class PayKownActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_paykown);
        // Only flag 2 selects the privacy text. A missing extra defaults to 1, and any other value
        // such as 3 also shows the agreement.
        boolean yinsi = getIntent().getIntExtra("flag", 1) == 2;
        ((TextView) findViewById(R.id.top_title)).setText(yinsi ? R.string.screens_yinsi_title : R.string.screens_xieyi_title);
        ((TextView) findViewById(R.id.tv_content)).setText(yinsi ? R.string.screens_yinsi_text : R.string.screens_xieyi_text);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
