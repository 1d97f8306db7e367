/*
 * Crops a video whose path arrives in the "path" intent extra. The video plays in a loop in
 * MyVideoView, sized to the screen width at its own aspect ratio, while CutView draws a movable
 * rectangle kept inside the video area through margins set on each layout change. Tapping finish
 * starts a worker thread running caijian, which turns the rectangle into fractions of the view,
 * scales them to video pixels and passes them to DemoFunctions.demoFrameCrop. Progress and the
 * result come back through mHandler, which updates the dialog and, on success, opens
 * VideoPlayerActivity with the cropped file. The editing flag keeps a second crop from starting
 * while one runs.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.utils.DemoFunctions;
import com.dordevio.pinyincards.utils.ToastUtil;
import com.dordevio.pinyincards.utils.ToastUtils;
import com.dordevio.pinyincards.view.CommomDialog;
import com.dordevio.pinyincards.view.CutView;
import com.dordevio.pinyincards.view.MyVideoView;

import java.io.File;

public class VideoCaijianActivity extends Activity implements View.OnClickListener {

    private MyVideoView vv_play;

    private VideoEditor videoEditor;

    private CutView cv_video;

    private String path;

    /**
     * Defaults only; caijian overwrites width and height before they are used.
     */
    private int width = 1080;
    private int height = 1920;
    /**
     * Top-left corner of the crop, in video pixels.
     */
    private int x, y;
    /**
     * Set in onPrepared; until then both are zero, which makes caijian compute a zero size and
     * send message 0.
     */
    private int videoWidth, videoHeight;

    private Dialog progressDialog;
    private TextView tv_msg;
    /**
     * Written by the editor's progress listener and read by mHandler when VIDEO_EDIT_ING arrives.
     */
    private int mypercnet;


    private static final int VIDEO_EDIT_SUCESS = 10010;
    private static final int VIDEO_EDIT_FAID = 10011;
    private static final int VIDEO_EDIT_ING = 10012;
    public static final int VIDEO_EDIT_START = 10013;

    private String videoPath;
    /**
     * Volatile because the worker thread resets it while onClick reads it on the UI thread.
     */
    private volatile boolean editing;
    /**
     * Screen size and the 50dp bottom strip in pixels, used to size the video and bound CutView.
     */
    private int windowWidth, windowHeight ,dp50;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VIDEO_EDIT_SUCESS:
                    progressDialog.dismiss();
                    ToastUtils.show(VideoCaijianActivity.this, "裁剪完成！");
                    enterPlayerActivity();
                    break;
                case VIDEO_EDIT_FAID:
                    progressDialog.dismiss();
                    ToastUtils.show(VideoCaijianActivity.this, "裁剪失败！");
                    break;
                case VIDEO_EDIT_ING:
                    tv_msg.setText("处理中... " + " " + mypercnet + "%");
                    break;
                case VIDEO_EDIT_START:
                    progressDialog.show();
                    break;
                // Sent by caijian when the computed crop width or height is zero.
                case 0:
                    ToastUtils.show(VideoCaijianActivity.this, "请选择正确的尺寸");
                    break;
            }
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_caijian);
        windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        windowHeight = getWindowManager().getDefaultDisplay().getHeight();
        // getDimension returns pixels as a float; the cast drops the fraction.
        dp50 = (int)getResources().getDimension(R.dimen.dp50);
        initUI();
        initDialog();

        // May be null or empty; caijian checks this before cropping.
        path = getIntent().getStringExtra("path");

        vv_play.setVideoPath(path);
        vv_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                vv_play.setLooping(true);
                vv_play.start();

                videoWidth = vv_play.getVideoWidth();
                videoHeight = vv_play.getVideoHeight();
                // Example: a 1280x720 video gives scale 1.778; with a 1080-pixel-wide screen the
                // view becomes 1080x607.
                float videoScale = videoWidth * 1.0f / videoHeight;
                ViewGroup.LayoutParams layoutParams = vv_play.getLayoutParams();
                layoutParams.width = windowWidth;
                layoutParams.height = (int)(layoutParams.width / videoScale);
                vv_play.setLayoutParams(layoutParams);

            }
        });
        // Also runs after onPrepared resizes the view, so CutView's limits follow the final video
        // size.
        vv_play.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //定位整个区域大小，使切块移动不能超过界限
                int margin_left = vv_play.getLeft();
                int margin_top = vv_play.getTop();
                int margin_right = windowWidth - vv_play.getRight();
                // Margins are distances from each screen edge; e.g. windowHeight 1920, view bottom
                // 1200 and dp50 150 give a bottom margin of 570.
                int margin_bottom = windowHeight - vv_play.getBottom() - dp50; //底部按钮留出50dp
                cv_video.setMargin(margin_left,margin_top,margin_right,margin_bottom);
            }
        });

        // The drag-and-resize hint is shown every time the activity is created.
        CommomDialog.showAlertDialog(this, "白色边框可以自由拖动缩放，这样可以确定裁剪范围！");

    }

    private void initUI() {
        videoEditor = new VideoEditor();
        // Each progress value is stored and handed to mHandler, so the dialog text changes on the
        // UI thread.
        videoEditor.setOnProgessListener(new onVideoEditorProgressListener() {

            @Override
            public void onProgress(VideoEditor v, int percent) {
                System.out.println("percent==========" + percent);
                mypercnet = percent;
                mHandler.sendEmptyMessage(VIDEO_EDIT_ING);
            }
        });
        vv_play = (MyVideoView) findViewById(R.id.vv_play);

        cv_video = (CutView) findViewById(R.id.cv_video);

        RelativeLayout rl_close = (RelativeLayout) findViewById(R.id.rl_close);
        TextView rl_finish = (TextView) findViewById(R.id.rl_finish);
        rl_close.setOnClickListener(this);
        rl_finish.setOnClickListener(this);

    }

    /**
     * Deletes an existing destination first; returns false when the source is missing or the
     * rename fails.
     */
    public static boolean renameFile(String oPath, String nPath) {
        File oFile = new File(oPath);
        if (oFile.exists()) {
            File toFile = new File(nPath);
            if (toFile.exists())
                toFile.delete();
            return oFile.renameTo(toFile);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_close:
                finish();
                break;
            case R.id.rl_finish:
                // Taps are ignored while a crop is running.
                if (editing) {
                    break;
                }
                editing = true;
                // demoFrameCrop returns only when it has produced a result, so it runs off the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        caijian();
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void caijian() {
        //根据准确比例值求出裁剪尺寸 给ffmpeg 使用
        float[] cutArr = cv_video.getCutArr();
        float cut_start_x = cutArr[0];
        float cut_start_y = cutArr[1];
        float cut_end_x = cutArr[2];
        float cut_end_y = cutArr[3];
        int view_width = cv_video.getRectWidth();
        int view_height = cv_video.getRectHeight();
        // Example: in a 1000x500 view a cut from (100,50) to (600,300) gives fractions 0.1 to 0.6;
        // on a 1920x1080 video that is width 960, height 540, x 192, y 108.
        float start_x = cut_start_x / view_width;
        float start_y = cut_start_y / view_height;
        float end_x = cut_end_x / view_width;
        float end_y = cut_end_y / view_height;
        float cut_width = (end_x - start_x);
        float cut_height = (end_y - start_y);
        width = (int) (videoWidth * cut_width);
        height = (int) (videoHeight * cut_height);
        x = (int) (videoWidth * start_x);
        y = (int) (videoHeight * start_y);
        if (width != 0 && height != 0) {
            mHandler.sendEmptyMessage(VIDEO_EDIT_START);
            System.out.println("w=====" + width + "  h ======" + height + "  x======" + x + "  y=====" + y);
            // With no path no crop is run, though the progress dialog has already been requested.
            if (path != null && !"".equals(path)) {
                videoPath = DemoFunctions.demoFrameCrop(videoEditor, path, width, height, x, y);
                mHandler.sendEmptyMessage(videoPath != null ? VIDEO_EDIT_SUCESS : VIDEO_EDIT_FAID);
            } else {
                ToastUtils.show(this, "请选择一个视频");
            }
        } else {
            mHandler.sendEmptyMessage(0);
        }
        // Reset after every outcome so the finish button works again.
        editing = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume========1");
        // Restarts the preview when the screen comes back to the front.
        if (!vv_play.isPlaying()) {
            System.out.println("onResume========2");
            vv_play.start();
        }
    }

    /**
     * On success the crop screen is finished, so going back from the player skips it.
     */
    private void enterPlayerActivity() {
        if (videoPath == null) {
            ToastUtil.showToast(this, "视频还没进行编辑，无需导出");
            return;
        }
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("path", videoPath);
        startActivity(intent);
        finish();
    }

    public void initDialog() {
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        // Back can close the dialog, but a touch outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // This text view is reused by VIDEO_EDIT_ING to show the percentage.
        tv_msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        tv_msg.setText("处理中...");
    }
}
