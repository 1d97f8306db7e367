/*
 * Plays a video on a loop and rescales its frames to a size chosen with a seek bar, then hands the
 * result to VideoPlayerActivity for export. onCreate reads the source path, builds the views and
 * the progress dialog, and creates the editor. Scaling runs on a worker thread. The worker and the
 * editor's progress callback report back by posting messages. The handler on the main thread then
 * shows the dialog, updates the percent and switches the preview to the output. The output path in
 * videoPath and the editing flag together allow one scale per visit.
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
import com.xw.repo.BubbleSeekBar;

/**
 * The ok and daofang ids both start the scale, and the right header button opens the scaled file
 * for export.
 */
public class VideoSuofangActivity extends Activity implements View.OnClickListener {

    private VideoView mPreview;
    private String path;
    private LinearLayout back;
    private LinearLayout right;
    private TextView tv_title;
    private VideoEditor videoEditor;
    private Dialog progressDialog;
    /**
     * Handler message codes for success, failure, a progress update and the start of a scale.
     */
    public static final int VIDEO_EDIT_SUCESS = 10010;
    public static final int VIDEO_EDIT_FAILED = 10011;
    public static final int VIDEO_EDIT_ING = 10012;
    public static final int VIDEO_EDIT_START = 10013;
    /**
     * Latest percent from the editor, written on its callback thread and read when VIDEO_EDIT_ING
     * is handled.
     */
    private int mypercnet;
    private TextView tv_msg;
    /**
     * Output of the last scale, or null while none has succeeded; it gates both a new scale and
     * the export.
     */
    private String videoPath = null;
    /**
     * True while the worker thread runs; volatile so the main thread sees the worker's reset.
     */
    private volatile boolean editing;
    private TextView tv_cancle;
    private TextView tv_ok;
    private BubbleSeekBar bubbleSeekBar;
    /**
     * Target frame size passed to the editor; these defaults are used unless the seek bar reports
     * a change first.
     */
    private int scaleWidth=1000;
    private int scaleHeight=1200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_video_suofang);

        // initData must come first because initView loads path into the preview.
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
        tv_ok=(TextView)findViewById(R.id.tv_ok);
        tv_cancle=(TextView)findViewById(R.id.tv_cancle);
        tv_ok.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        bubbleSeekBar = (BubbleSeekBar) findViewById(R.id.seekbar);
        bubbleSeekBar.setProgress(50);
        bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUserTouch) {
                System.out.println("progress========="+progress);
                // The target size is the preview's on-screen size times progress/50, so 50 keeps
                // that size and 100 doubles it. A 540x960 preview at progress 75 gives 810x1440.
                // The result follows the view, not the video's own resolution.
                int preWidth=mPreview.getWidth();
                int preHeight=mPreview.getHeight();
                scaleWidth=preWidth*progress/50;
                scaleHeight=preHeight*progress/50;
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUserTouch) {

            }
        });
        // Restarting on completion keeps the source preview looping.
        mPreview.setVideoPath(path);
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

    private void pause(){
        if (mPreview!=null){
            mPreview.pause();
        }
    }

    private void initVideoEditor() {
        videoEditor = new VideoEditor();
        // The editor reports progress off the main thread. The percent is stored in a field and
        // the handler redraws it on the main thread.
        videoEditor.setOnProgessListener(new onVideoEditorProgressListener() {
            @Override
            public void onProgress(VideoEditor v, int percent) {
                System.out.println("percent=========="+percent);
                mypercnet = percent;
                mHandler.sendEmptyMessage(VIDEO_EDIT_ING);
            }
        });
    }

    private void initDialog() {
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        // Back can cancel the dialog but outside touches cannot; cancelling only hides it, and the
        // worker still posts its result.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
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
            case R.id.tv_ok:
                suofang();
                break;
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.tv_zanting:
                pause();
                break;
            case R.id.tv_bofang:
                play();
                break;
            case R.id.tv_daofang:
                suofang();
                break;
        }
    }

    private void suofang() {
        // Once a scaled result exists or a scale is running, later requests do nothing, so the
        // source is scaled only once per visit.
        if (videoPath!=null || editing){
            return;
        }
        // The flag is set before the thread starts, so a second tap in between is turned away by
        // the check above.
        editing = true;
        mHandler.sendEmptyMessage(VIDEO_EDIT_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result is treated as failure and leaves videoPath null, so the user may
                // try again.
                videoPath = videoEditor.executeScaleVideoFrame(path,scaleWidth,scaleHeight );
                // editing is cleared before the message is posted, so by the time the handler runs
                // the worker is already done.
                editing = false;
                mHandler.sendEmptyMessage(videoPath != null ? VIDEO_EDIT_SUCESS : VIDEO_EDIT_FAILED);
            }
        }).start();
    }

    private void enterPlayerActivity() {
        // There is nothing to export until a scale has produced videoPath.
        if (videoPath == null) {
            ToastUtil.showToast(this, "视频还没进行编辑，无需导出");
            return;
        }
        Intent intent = new Intent(VideoSuofangActivity.this, VideoPlayerActivity.class);
        // Only the scaled output is passed on, so a discard in the player deletes that copy, not
        // the source at path.
        intent.putExtra("path", videoPath);
        startActivity(intent);
        // Finishing here means that leaving the player does not return to this screen.
        finish();
    }


    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VIDEO_EDIT_SUCESS:
                    // Success hides the dialog and switches the preview to the scaled file.
                    progressDialog.dismiss();
                    ToastUtils.show(VideoSuofangActivity.this, "缩放完成！");
                    replay();
                    break;
                case VIDEO_EDIT_FAILED:
                    progressDialog.dismiss();
                    ToastUtils.show(VideoSuofangActivity.this, "缩放失败！");
                    break;
                case VIDEO_EDIT_ING:
                    // Redraws the message with the percent the editor last stored.
                    tv_msg.setText("处理中...  " + mypercnet + "%");
                    break;
                case VIDEO_EDIT_START:
                    progressDialog.show();
                    break;
            }
        }
    };

    private void replay(){
        if (mPreview!=null){
            // Playback of the source is stopped before the new path is set. The completion
            // listener is then set again so the scaled file loops too.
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
        // If the preview is not playing on return, VideoView.resume is asked to bring it back
        // rather than calling start.
        if (!mPreview.isPlaying()) {
            System.out.println("onResume========2");
            mPreview.resume();
        }
    }
}
