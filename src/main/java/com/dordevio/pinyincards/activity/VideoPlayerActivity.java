/*
 * Plays one recorded video on a loop and lets the user either export or discard it. onCreate reads
 * the path extra and loads that file into the player through init. It also builds the result popup
 * up front, so the export step only has to show it. Export posts a loading message and, a second
 * later, a message that swaps the loading dialog for the popup. The exported flag it sets is what
 * the back key checks before deleting the file, while the header's left button deletes the file
 * without checking it.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.utils.FileUtils;
import com.dordevio.pinyincards.utils.ScreenUtil;
import com.dordevio.pinyincards.utils.ToastUtils;
import com.dordevio.pinyincards.view.CommomDialog;

import java.io.File;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * Full-screen preview of the video at the "path" extra, played in a loop. Leaving by the back
 * button before exporting, or by the header's left button, deletes that file. Export makes it
 * visible to the media scanner and then shows the layout_daochu popup.
 */
public class VideoPlayerActivity extends Activity implements View.OnClickListener {

    /**
     * VideoView that shows the file at path; init wires it up and onResume starts it again.
     */
    private VideoView mPreview;
    private String path;
    private TextView title;
    private LinearLayout back,tv_finish_video;
    private PopupWindow popupWindow;
    private TextView tv_ok;
    private ImageView image_close;
    private View contentView;
    private boolean loginState;
    private PromptDialog promptDialog;
    private int vip_Type = 0;
    private int vip_days = 0;
    private CommomDialog commomDialog;
    /**
     * Selects the branch taken in daochu; with value 1 the file is only announced to the media
     * scanner.
     */
    private int flag = 0;
    /**
     * Set once the file has been handed to the media scanner; while it stays false, the back key
     * deletes the file on leaving.
     */
    private boolean exported;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_player);
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        flag = intent.getIntExtra("flag",0);
        flag=1;
        System.out.println("path===========" + path+"   flag======"+flag);
        promptDialog = new PromptDialog(this);
        commomDialog = new CommomDialog(this);
        // init must run after path is read, since it loads that file into the VideoView; the popup
        // is built here but shown only after an export.
        init(path);
        showPopwindow();
    }

    private void init(String videoPath) {
        TextView tv = (TextView) findViewById(R.id.head_right);
        tv.setText("导 出");
        mPreview = (VideoView) findViewById(R.id.preview);
        back = (LinearLayout) findViewById(R.id.activity_head_left);
        tv_finish_video = (LinearLayout) findViewById(R.id.activity_head_right);
        back.setOnClickListener(this);
        tv_finish_video.setOnClickListener(this);
        title = (TextView) findViewById(R.id.activity_head_title);
        title.setText("视频预览");

        mPreview.setVideoPath(videoPath);
        // Restarting on completion makes the preview loop for as long as the screen is shown.
        mPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play();
            }
        });
        play();
    }

    private void play() {
        if (mPreview!=null){
            mPreview.start();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_head_left:
                // Discarding deletes the file at path before finishing, as the hardware back key
                // does before an export.
                FileUtils.deleteFile(path);
                ToastUtils.show(this, "已放弃保存");
                finish();
                break;
            case R.id.activity_head_right:
                daochu();
                break;
        }
    }

    /**
     * Created on the main thread, so both messages are handled on the UI thread and may touch the
     * dialog and the popup. Message 1 shows the loading dialog and message 2 replaces it with the
     * export popup.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    promptDialog.showLoading("导出中...");
                    break;
                case 2:
                    // 1秒后隐藏dialog; no popup once the screen has been left
                    promptDialog.dismiss();
                    if (!isFinishing()) {
                        openPopWindow();
                    }
                    break;
            }
        }
    };

    private void daochu() {
        // Both messages are queued before the branch below, so the loading dialog shows at once
        // and is replaced by the popup about one second later, unless the screen is finishing by
        // then.
        mHandler.sendEmptyMessage(1);
        mHandler.sendEmptyMessageDelayed(2, 1000);

        if (flag==1){
            // Asks the media scanner to index the file so that gallery apps can list it; the file
            // itself stays where it is.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            // Marks the export, so a later back press keeps the file instead of deleting it.
            exported = true;
        }else {
            if (loginState) {
                if (vip_days != 0) {
                    ToastUtils.show(VideoPlayerActivity.this, "保存在相册");
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                    finish();
                } else {
                    startActivity(new Intent(VideoPlayerActivity.this, PayActivity.class));
                }

            } else {
                startActivity(new Intent(VideoPlayerActivity.this, LoginActivity.class));
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume========1");
        // If the video is not playing when the screen returns, start it again so the loop carries
        // on after another screen has covered this one.
        if (!mPreview.isPlaying()) {
            System.out.println("onResume========2");
            mPreview.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 means a held key deletes and finishes only once. Returning true
        // stops the default back handling from running as well. An exported file is kept.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!exported) {
                FileUtils.deleteFile(path);
                ToastUtils.show(this, "已放弃保存");
            }
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showPopwindow() {

        //初始化自定义布局
        contentView = LayoutInflater.from(this).inflate(R.layout.layout_daochu, null);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        //设置获取焦点
        popupWindow.setFocusable(true);
        // A background is set so the popup can react to touches outside its content, which the
        // outside-touch setting below relies on.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置点击其他位置可以让PopupWindow消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);


        tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);
        // Confirming closes the popup and finishes without deleting the file; the close icon below
        // only hides the popup and leaves the preview running.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissPopWindow();
                finish();
            }
        });

        image_close = (ImageView) contentView.findViewById(R.id.image_close);
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissPopWindow();
            }
        });

    }

    /**
     * Shows the full-screen popup from the bottom; does nothing if showPopwindow has not built it
     * yet.
     */
    public void openPopWindow() {
        if (popupWindow != null) {
            popupWindow.showAtLocation(contentView,
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Hides the popup; the null check covers calls made before showPopwindow has run.
     */
    public void dissPopWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

    }
}
