/*
 * Reverses a video whose path arrives in the "path" intent extra and previews the result. onCreate
 * reads the path, then sets up a VideoView that restarts when playback completes, a progress
 * dialog and a VideoEditor whose progress listener feeds mHandler. daofang runs
 * executeVideoReverse on a new thread and stores the output in videoPath; mHandler then reports
 * success or failure and, on success, replay switches the preview to the reversed file. Once
 * videoPath is set, further reversals are refused and the right header button opens
 * VideoPlayerActivity with that file.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.utils.ScreenUtil;
import com.dordevio.pinyincards.utils.ToastUtil;
import com.dordevio.pinyincards.utils.ToastUtils;

public class VideoDaofangActivity extends Activity implements View.OnClickListener {

    /**
     * Message codes known only to this activity's handler.
     */
    public static final int VIDEO_EDIT_START = 10013;
    public static final int VIDEO_EDIT_SUCESS = 10010;
    public static final int VIDEO_EDIT_FAILED = 10011;
    public static final int VIDEO_EDIT_ING = 10012;

    private LinearLayout back;
    private LinearLayout right;

    private VideoEditor videoEditor;
    private String path;
    private int mypercnet;


    private TextView tv_title, tv_ok, tv_cancle, tv_bofang, tv_zanting, tv_daofang;
    private VideoView mPreview;

    private Dialog progressDialog;
    private TextView tv_msg;

    /**
     * Null until a reversal succeeds; it doubles as the guard against reversing twice and as the
     * check before export.
     */
    private String videoPath = null;
    /**
     * Volatile because the worker thread clears it while click handling reads it on the UI thread.
     */
    private volatile boolean editing;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VIDEO_EDIT_SUCESS:
                    progressDialog.dismiss();
                    ToastUtils.show(VideoDaofangActivity.this, "倒放完成！");
                    replay();
                    break;
                case VIDEO_EDIT_FAILED:
                    progressDialog.dismiss();
                    ToastUtils.show(VideoDaofangActivity.this, "倒放失败！");
                    break;
                case VIDEO_EDIT_ING:
                    tv_msg.setText("处理中... " + " " + mypercnet + "%");
                    break;
                case VIDEO_EDIT_START:
                    progressDialog.show();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_video_daofang);

        // initData must come first because initView hands path to the preview.
        initData();
        initView();
        initDialog();
        initVideoEditor();
    }

    private void initView() {
        mPreview = (VideoView) findViewById(R.id.preview);
        back = (LinearLayout) findViewById(R.id.back);
        right = (LinearLayout) findViewById(R.id.right);
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.title);

        tv_title.setText("视频变速");
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_ok.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        tv_bofang = (TextView) findViewById(R.id.tv_bofang);
        tv_zanting = (TextView) findViewById(R.id.tv_zanting);
        tv_daofang = (TextView) findViewById(R.id.tv_daofang);
        tv_bofang.setOnClickListener(this);
        tv_zanting.setOnClickListener(this);
        tv_daofang.setOnClickListener(this);

        mPreview.setVideoPath(path);
        // Playback restarts on completion, so the preview loops.
        mPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play();
            }
        });
        play();
    }

    private void play() {
        if (mPreview != null) {
            mPreview.start();
        }
    }

    private void pause() {
        if (mPreview != null) {
            mPreview.pause();
        }
    }


    private void initVideoEditor() {
        videoEditor = new VideoEditor();
        videoEditor.setOnProgessListener(new onVideoEditorProgressListener() {

            // Each percentage is stored and sent to mHandler, so the dialog text changes on the UI
            // thread.
            @Override
            public void onProgress(VideoEditor v, int percent) {
                System.out.println("percent==========" + percent);
                mypercnet = percent;
                mHandler.sendEmptyMessage(VIDEO_EDIT_ING);
            }
        });
    }

    private void initDialog() {
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        // Back can close the dialog, but a touch outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        tv_msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        tv_msg.setText("处理中...");
    }

    private void initData() {
        path = getIntent().getStringExtra("path");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right:
                enterPlayerActivity();
                break;
            // tv_ok and tv_daofang both start the same reversal.
            case R.id.tv_ok:
                daofang();
                break;
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.tv_bofang:
                play();
                break;
            case R.id.tv_zanting:
                pause();
                break;
            case R.id.tv_daofang:
                daofang();
                break;
        }
    }

    private void daofang() {
        // Only one reversal per activity: taps are ignored while one runs or after one has
        // succeeded.
        if (videoPath != null || editing) return;
        editing = true;
        mHandler.sendEmptyMessage(VIDEO_EDIT_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks until the reversal finishes; a null result is treated as failure.
                videoPath = videoEditor.executeVideoReverse(path);
                // Cleared before the result is posted; after a failure videoPath stays null, so
                // the user can try again.
                editing = false;
                mHandler.sendEmptyMessage(videoPath != null ? VIDEO_EDIT_SUCESS : VIDEO_EDIT_FAILED);
            }
        }).start();

    }

    private void enterPlayerActivity() {
        if (videoPath == null) {
            ToastUtil.showToast(this, "视频还没进行编辑，无需导出");
            return;
        }
        // The reversed file goes to the player, and this screen is finished so back skips it.
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("path", videoPath);
        startActivity(intent);
        finish();
    }


    private void replay() {
        if (mPreview != null) {
            // The current playback stops before the reversed file is loaded, and the completion
            // listener is set again so the new preview also loops.
            mPreview.stopPlayback();
            mPreview.setVideoPath(videoPath);
            mPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    play();
                }
            });
            play();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the preview when the screen returns and playback has stopped.
        if (!mPreview.isPlaying()) {
            System.out.println("onResume========2");
            mPreview.resume();
        }
    }

}
