/*
 * Feedback screen in full screen: a back bar closes the activity, and submit checks that the text
 * box is not empty. For non-empty text, message 1 shows a progress dialog at once, and message 2,
 * posted 2000 ms later, dismisses it, finishes the activity and shows a success toast.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.utils.ScreenUtil;

/**
 * 反馈界面
 *
 */

public class FankuiActivity extends Activity implements View.OnClickListener{
    private LinearLayout back;
    private TextView tv_submit,title;
    private EditText editText;
    private ProgressDialog dialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_fankui);
        editText= (EditText) findViewById(R.id.content);
        back= (LinearLayout) findViewById(R.id.left);
        tv_submit= (TextView) findViewById(R.id.tv_submit);
        title= (TextView) findViewById(R.id.title);
        title.setText("意见反馈");
        back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        dialog=new ProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left:
                finish();
                break;
            case R.id.tv_submit:
                String content = editText.getText().toString();
                // Only a zero-length entry is rejected; text made only of spaces passes, because
                // isEmpty checks length alone.
                if (content==null||content.isEmpty()){
                    Toast.makeText(FankuiActivity.this, "请输入您的反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                mHandler.sendEmptyMessage(1);
                // Both messages go to the same handler in order, so the dialog is always shown
                // before the delayed close runs.
                mHandler.sendEmptyMessageDelayed(2,2000);
                break;
        }
    }
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    dialog.setTitle("提交中...");
                    dialog.show();
                    break;
                case 2:
                    dialog.dismiss();
                    finish();
                    // The toast is shown after finish() and still uses this activity as its
                    // context.
                    Toast.makeText(FankuiActivity.this, "反馈成功！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

}
