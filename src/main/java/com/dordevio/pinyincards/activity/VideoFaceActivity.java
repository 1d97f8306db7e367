/*
 * Plays a looping preview of the video passed in the launching Intent's "path" extra, lets the
 * user pick one image from the gallery, and on confirm runs VideoEditor.executeAddPitureAtTime
 * with the video and that image on a background thread. Progress callbacks and the outcome reach
 * the UI only as message codes sent to mHandler, which updates the progress dialog and swaps the
 * preview to the result. The result path videoPath is shared by the worker and the UI, and the
 * export button forwards it to VideoPlayerActivity only once it is non-null.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.utils.ScreenUtil;
import com.dordevio.pinyincards.utils.ToastUtil;
import com.dordevio.pinyincards.utils.ToastUtils;

import java.io.File;
import java.util.List;

public class VideoFaceActivity extends Activity implements View.OnClickListener {
    /**
     * Request code passed to the gallery picker and matched again in onActivityResult.
     */
    public static final int SELECT_PICTURE_EDIT = 109;
    private VideoView mPreview;
    private LinearLayout back;
    private LinearLayout right;
    private TextView tv_title;
    private ImageView im_face;
    private TextView tv_ok;
    private TextView tv_choose;
    private TextView tv_cancle;

    /**
     * Output of the edit. It stays null until an edit returns a path, is written by the worker
     * thread, and is read on the UI thread for replay and export.
     */
    private String videoPath=null;
    /**
     * Source video from the "path" extra, set in initData before initView hands it to the preview.
     */
    private String path;

    private VideoEditor videoEditor;
    private Dialog progressDialog;
    private TextView tv_msg;

    /**
     * Message codes sent to mHandler. VIDEO_EDIT_ING carries no payload, so the handler reads the
     * percent from mypercnet.
     */
    public static final int VIDEO_EDIT_SUCESS = 10010;
    public static final int VIDEO_EDIT_FAILED = 10011;
    public static final int VIDEO_EDIT_ING = 10012;
    public static final int VIDEO_EDIT_START = 10013;

    /**
     * Last percent reported by the editor listener, stored here so the handler can show it.
     */
    private int mypercnet;
    private List<LocalMedia> editImageTemp;

    /**
     * Path of the chosen image. While it is null, doFengmian refuses to start.
     */
    private String picfilepath;
    /**
     * Set on the UI thread before the worker starts and cleared by the worker, so a second tap
     * while an edit runs is ignored.
     */
    private volatile boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_video_face);
        // initData must run before initView, because initView passes path to the preview.
        initData();
        initView();
        initDialog();
        initVideoEditor();
    }

    private void initView() {
        mPreview = findViewById(R.id.preview);

        back = findViewById(R.id.back);
        right = findViewById(R.id.right);
        back.setOnClickListener(this);
        right.setOnClickListener(this);

        tv_title = findViewById(R.id.title);
        tv_title.setText("视频变速");

        tv_ok = findViewById(R.id.tv_ok);
        tv_cancle = findViewById(R.id.tv_cancle);
        tv_ok.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);

        tv_choose = findViewById(R.id.tv_choose);
        tv_choose.setOnClickListener(this);

        im_face = findViewById(R.id.im_face);

        mPreview.setVideoPath(path);
        // Restarting on completion makes the source preview loop.
        mPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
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
        videoEditor=new VideoEditor();
        // The listener only records the percent and posts a message, and mHandler changes the
        // dialog text.
        videoEditor.setOnProgessListener(new onVideoEditorProgressListener() {
            @Override
            public void onProgress(VideoEditor v,int percent) {
                System.out.println("percent==========" + percent);
                mypercnet=percent;
                mHandler.sendEmptyMessage(VIDEO_EDIT_ING);
            }
        });

    }

    private void initDialog() {
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        tv_msg = (TextView) progressDialog
                .findViewById(R.id.id_tv_loadingmsg);
        tv_msg.setText("处理中...");
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs it, here the main
     * thread during activity construction, so every view change in handleMessage runs on the UI
     * thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case VIDEO_EDIT_SUCESS:

                    progressDialog.dismiss();
                    ToastUtils.show(VideoFaceActivity.this, "倒放完成！");
                    // Switches the preview from the source to the edited video in videoPath.
                    replay();
                    break;
                case VIDEO_EDIT_FAILED:
                    progressDialog.dismiss();
                    ToastUtils.show(VideoFaceActivity.this, "倒放失败！");
                    break;
                case VIDEO_EDIT_ING:
                    tv_msg.setText("处理中...  "+mypercnet+"%");
                    break;
                case VIDEO_EDIT_START:
                    progressDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    private void initData() {
        path=getIntent().getStringExtra("path");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.tv_ok:
                doFengmian();
                break;
            case R.id.right:
                enterPlayerActivity();
                break;
            case R.id.tv_choose:
                selectPicture();
                break;
        }
    }

    private void doFengmian() {
        if (picfilepath==null){
            ToastUtil.showToast(this,"请先去选择一张封面图");
            return;
        }
        if (editing) {
            return;
        }
        editing = true;
        // The dialog is shown through the handler, in the same way that the later progress and
        // result updates reach it.
        mHandler.sendEmptyMessage(VIDEO_EDIT_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The image and the two numbers are passed as they stand. The result is assigned
                // from the worker thread and posted once assigned.
                videoPath = videoEditor.executeAddPitureAtTime(path,picfilepath,0,1);
                editing = false;
                // A null result from the editor is reported as failure, and videoPath stays null
                // so export is still refused.
                mHandler.sendEmptyMessage(videoPath != null ? VIDEO_EDIT_SUCESS : VIDEO_EDIT_FAILED);
            }
        }).start();
    }
    private void enterPlayerActivity() {
        if(videoPath == null){
            ToastUtil.showToast(this,"视频还没进行编辑，无需导出");
            return;
        }
        Intent intent = new Intent(this,VideoPlayerActivity.class);
        intent.putExtra("path",videoPath);
        startActivity(intent);
        // Finishing here means Back from the player does not return to this screen.
        finish();
    }
    /**
     * Releases the current player before loading videoPath, and reattaches the loop listener so
     * the edited video repeats.
     */
    private void replay() {
        if (mPreview != null) {
            mPreview.stopPlayback();
            mPreview.setVideoPath(videoPath);
            mPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    play();
                }
            });
            play();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the preview only when it is not already playing.
        if(!mPreview.isPlaying()){
            System.out.println("onResume========2");
            mPreview.resume();
        }
    }

    public void selectPicture(){
        // Multiple-selection mode with maxSelectNum(1) returns a list of at most one image, and
        // onActivityResult takes its first entry.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .maxSelectNum(1)
                .isGif(false)
                .isCamera(true)
                .openClickSound(true)
                .forResult(SELECT_PICTURE_EDIT);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PICTURE_EDIT:
                    editImageTemp=PictureSelector.obtainMultipleResult(data);
                    // A null or empty result leaves picfilepath as it was, while the preview is
                    // restarted in either case.
                    if (editImageTemp != null&&editImageTemp.size()>0) {
                        picfilepath=editImageTemp.get(0).getPath();
                        Glide.with(this).load(new File(picfilepath)).into(im_face);
                    }
                    if (mPreview!=null){
                        mPreview.start();
                    }
                    break;
            }
        }
    }
}
