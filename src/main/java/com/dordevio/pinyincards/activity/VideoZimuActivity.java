/*
 * Lets the user type a subtitle over a looping preview of the video passed in the "path" extra,
 * then burns it into the video and plays the result. Pressing OK renders the on-screen subtitle
 * view to a PNG and turns its position over the preview into video pixels. Both go to VideoEditor
 * on a worker thread. Progress and the outcome come back through mHandler, which drives the
 * progress dialog and the replay. The output path in videoPath and the editing flag are shared by
 * both threads; they block further edits and allow the move to VideoPlayerActivity.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.data.Constants;
import com.dordevio.pinyincards.utils.ScreenUtil;
import com.dordevio.pinyincards.utils.ToastUtil;
import com.dordevio.pinyincards.utils.ToastUtils;
import com.silladus.subtitles.SubtitlesEditViewContainer;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

//视频添加字幕
public class VideoZimuActivity extends Activity implements View.OnClickListener {
    private LinearLayout back;
    private LinearLayout right;
    private TextView tv_title;
    private TextView tv_clean;
    private EditText editText;
    private TextView tv_cancle;
    private TextView tv_ok;
    private VideoView mPreview;

    /**
     * Source video path read by initData and loaded into the preview by initView, so initData must
     * run first.
     */
    private String path;
    private VideoEditor videoEditor;
    private int mypercnet;
    private Dialog progressDialog;

    private SubtitlesEditViewContainer subtitlesEditViewContainer;
    /**
     * The text view inside the subtitle container; the Enter handlers write to it, and addText
     * renders and measures it.
     */
    private TextView mTextview;
    /**
     * Overlay offset in video pixels, written on the UI thread in addText and read by the worker
     * thread.
     */
    private int video_x;
    private int video_y;
    /**
     * PNG file for the rendered subtitle, taken fresh from Constants on each edit.
     */
    private String zimuPath;
    /**
     * Stays null until an overlay returns a result; once set it blocks more edits and enables
     * export.
     */
    private String videoPath=null;
    /**
     * Volatile because it is set on the UI thread and cleared on the worker thread.
     */
    private volatile boolean editing;
    /**
     * Stay 0 until the preview's player is prepared.
     */
    private int videoWidth, videoHeight;


    /**
     * Codes for mHandler, sent by addText, the progress listener and the worker thread.
     */
    public static final int VIDEO_EDIT_SUCESS = 10010;
    public static final int VIDEO_EDIT_FAILED = 10011;
    public static final int VIDEO_EDIT_ING = 10012;
    public static final int VIDEO_EDIT_START = 10013;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_video_zimu);

        // initData must come before initView because the preview is given the path there;
        // initDialog sets tv_msg, which the handler later writes to.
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

        tv_title = (TextView) findViewById(R.id.title);//标题设置
        tv_title.setText("视频字幕");

        tv_ok=(TextView)findViewById(R.id.tv_ok);
        tv_cancle=(TextView)findViewById(R.id.tv_cancle);
        tv_ok.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);

        subtitlesEditViewContainer =(SubtitlesEditViewContainer)findViewById(R.id.subtitlesEditViewContainer);
        // The container starts with one sample item; -1 and "FFFFFF" are passed as they stand.
        subtitlesEditViewContainer.addItemView("测试文本", -1, "FFFFFF", (view, textView) -> {
            textView.setText("测试文本");
        });

        // getRootView searches the whole window, so this finds the first tv_content view, the one
        // in the item just added.
        mTextview = (TextView) subtitlesEditViewContainer.getRootView().findViewById(R.id.tv_content);

        editText = (EditText) findViewById(R.id.et_content);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the press copies the text, so the release does not repeat it; returning
                // true keeps the key from reaching the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    mTextview.setText(editText.getText().toString());
                    return true;
                }
                return false;
            }
        });

        //清除
        tv_clean = (TextView) findViewById(R.id.tv_clean);
        tv_clean.setOnClickListener(this);

        mPreview.setVideoPath(path);
        // The video's own size turns the subtitle's place over the preview into video pixels.
        mPreview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
            }
        });
        // Restarting on completion keeps the preview looping.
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
        // The callback stores only the latest percent and posts a message; the handler reads the
        // field when it runs, so it shows whatever value is current then.
        videoEditor.setOnProgessListener(new onVideoEditorProgressListener() {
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
        // The back key can close the dialog but outside touches cannot; closing it does not stop
        // the worker thread.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        tv_msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        tv_msg.setText("处理中...");
    }
    private TextView tv_msg;


    private void initData() {
        path = getIntent().getStringExtra("path");
    }


    @Override
    public void onClick(View v) {
        // Back and cancel both leave without exporting; only the right button leads on to the
        // player.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right:
                enterPlayerActivity();
                break;
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.tv_clean:
                // Clears only the input field; the subtitle view keeps its text until Enter copies
                // the field again.
                editText.setText("");
                break;
            case R.id.tv_ok://开始编辑视频
                addText();
                break;
            default:
                break;

        }
    }

    private void addText() {
        // Once an output path exists or an overlay is running, pressing OK again does nothing.
        if (videoPath!=null || editing){
            return;
        }
        editing = true;

        // The message is queued, so the dialog appears once addText has returned to the UI
        // thread's loop.
        mHandler.sendEmptyMessage(VIDEO_EDIT_START);//显示进度条
        zimuPath= Constants.getOutputPicpath();
        // The bitmap is taken from the view's current size and text, so the overlay matches what
        // is on screen.
        saveImage(zimuPath,createViewBitmap(mTextview));
        int[] locations_mPreview=new int[2];
        // Both positions come from getLocationInWindow, so their difference does not depend on
        // where the window sits on screen.
        mPreview.getLocationInWindow(locations_mPreview);
        int[] locations_zimuview=new int[2];
        mTextview.getLocationInWindow(locations_zimuview);

        int video_x=locations_mPreview[0];
        int zimu_x=locations_zimuview[0];

        int video_y=locations_mPreview[1];
        int zimu_y=locations_zimuview[1];

        // This is the subtitle's offset from the preview's top-left corner, scaled from on-screen
        // view pixels to video pixels. For example, a 540x960 preview at (0,200) of a 1080x1920
        // video and text at (40,620) give (80,840).
        int padding_x=(zimu_x-video_x)*videoWidth/mPreview.getWidth();
        // Integer division truncates; if the preview was not yet prepared, both video sizes are 0
        // and the offset comes out as (0,0).
        int padding_y=(zimu_y-video_y)*videoHeight/mPreview.getHeight();

        System.out.println("mPreview_x===========" + video_x + "  mPreview_y===" + video_y);
        this.video_x=padding_x;
        this.video_y=padding_y;

        /** 在工作线程中,执行生成任务*/
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The output path is assigned only after this call returns on the worker thread,
                // and addText and enterPlayerActivity both check it. The result is posted once it
                // is assigned. The offsets are read from the fields, because the locals in addText
                // shadow them.
                videoPath = videoEditor.executeOverLayVideoFrame(path,zimuPath,VideoZimuActivity.this.video_x,VideoZimuActivity.this.video_y);
                editing = false;
                mHandler.sendEmptyMessage(videoPath != null ? VIDEO_EDIT_SUCESS : VIDEO_EDIT_FAILED);
            }
        }).start();
    }

    //跳转到play activity
    private void enterPlayerActivity(){
        // videoPath is set only once the worker thread has returned from the editor.
        if (videoPath!=null){
            Intent intent = new Intent(VideoZimuActivity.this, VideoPlayerActivity.class);
            // Uses the same "path" key that initData reads, so the player receives the edited
            // file.
            intent.putExtra("path", videoPath);
            startActivity(intent);
            finish();
        }else{
            ToastUtil.showToast(VideoZimuActivity.this,"视频还没进行编辑，无需导出");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return to the screen, playback resumes if it is not already running.
        if (!mPreview.isPlaying()) {
            System.out.println("onResume========2");
            mPreview.resume();
        }
    }
    /**
     * Writes the bitmap as PNG, which is lossless, so the quality value 90 is ignored. Errors are
     * only printed, so addText carries on even if no file was written.
     */
    public static void saveImage(String strFileName, Bitmap bmp) {
        try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(strFileName))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 90, os);
            os.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //将textview转化为一张bitmap
    public Bitmap createViewBitmap(View v) {
        // The view must already be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(
                v.getWidth(),
                v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // ARGB_8888 keeps transparency, so only the text and whatever background the view draws
        // end up in the overlay.
        v.draw(canvas);
        return bitmap;
    }
    private Bitmap createBitmap(View view)
    {
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    /**
     * Built during field initialisation on the main thread, so the no-argument Handler runs its
     * messages there; every view change from the worker thread goes through it.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VIDEO_EDIT_ING:
                    tv_msg.setText("处理中...  "+ mypercnet+"%");
                    break;
                case VIDEO_EDIT_FAILED:
                    progressDialog.dismiss();
                    ToastUtils.show(VideoZimuActivity.this,"字幕添加失败！");
                    break;
                case VIDEO_EDIT_SUCESS:
                    progressDialog.dismiss();
                    // The subtitle is now part of the video frames, so the editable layer is
                    // hidden to avoid showing it twice.
                    subtitlesEditViewContainer.setVisibility(View.GONE);
                    ToastUtils.show(VideoZimuActivity.this,"字幕添加完成！");
                    replay();//重新播放
                    break;
                case VIDEO_EDIT_START:
                    progressDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    private void replay(){
        if (mPreview != null) {
            // Stops the current player before switching to the output file; the completion
            // listener is set again so the new clip also loops.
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
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any Enter event, press or release, is handled here; returning true stops it from going
        // on to super.dispatchKeyEvent and the views.
        if (event.getKeyCode() == event.KEYCODE_ENTER) {
            //关闭键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            if (mTextview != null) {//编辑text
                mTextview.setText(editText.getText().toString());
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
