/*
 * Joins several videos whose paths arrive in the launching Intent's "paths" extra. The preview
 * plays the clips one after another, and a horizontal RecyclerView shows their thumbnails from a
 * drawables list kept index-aligned with videoPaths. The gallery can append more clips, and
 * OnItemClick removes one. On confirm, a background thread checks that all clips share a size and
 * then concatenates them. The outcome reaches the UI only as message codes sent to mHandler, and
 * the joined path videoPath is what the export button forwards to VideoPlayerActivity.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.adapter.VideoAdapter;
import com.dordevio.pinyincards.utils.ScreenUtil;
import com.dordevio.pinyincards.utils.ToastUtil;
import com.dordevio.pinyincards.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoPinjieActivity extends Activity implements View.OnClickListener {
    /**
     * Request code for the video picker, matched in onActivityResult.
     */
    public static final int SELECT_EDIT_VIDEOS = 115;
    private VideoView mPreview;
    private LinearLayout back;
    private LinearLayout right;
    private TextView tv_title;
    private ImageView image_add;
    private TextView tv_ok;
    private TextView tv_cancle;

    /**
     * Joined output. It stays null until a join returns a path, and is written on the worker
     * thread and read on the UI thread.
     */
    private String videoPath=null;
    private volatile boolean editing;
    /**
     * Clip currently loaded in the preview. It starts at index 0, is advanced by playNext, and is
     * reloaded by onResume.
     */
    private String path;

    private VideoEditor videoEditor;
    private Dialog progressDialog;
    private TextView tv_msg;

    private RecyclerView recyclerView;

    public static final int VIDEO_EDIT_SUCESS = 10010;
    public static final int VIDEO_EDIT_FAILED = 10011;
    public static final int VIDEO_EDIT_ING = 10012;
    public static final int VIDEO_EDIT_START = 10013;
    /**
     * Sent when the size check fails. It closes the dialog without producing a result.
     */
    public static final int VIDEO_CHOOSE = 10014;

    private int mypercnet;
    private List<LocalMedia> editImageTemp;

    /**
     * videoPaths and drawables are parallel lists: drawables at index i is the thumbnail of
     * videoPaths at index i. initData, onActivityResult and OnItemClick change both together to
     * keep that alignment.
     */
    private ArrayList<String> videoPaths=new ArrayList<>();
    private ArrayList<Drawable> drawables=new ArrayList<>();
    /**
     * Cached clip count, refreshed after every change to videoPaths and used by playNext to wrap
     * around.
     */
    private int videoSize = 0;
    private VideoAdapter adapter;
    /**
     * Index in videoPaths of the clip in the preview.
     */
    private int videoSelect = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_video_pinjie);
        // initData runs first so that path and drawables are ready when initView sets the preview
        // and builds the adapter.
        initData();
        initVideoEditor();
        initView();
        initDialog();
    }

    private void initView() {
        mPreview = (VideoView) findViewById(R.id.preview);

        back = (LinearLayout) findViewById(R.id.back);
        right = (LinearLayout) findViewById(R.id.right);
        back.setOnClickListener(this);
        right.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText("视频拼接");

        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_ok.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);

        image_add = findViewById(R.id.image_add);
        image_add.setOnClickListener(this);

        mPreview.setVideoPath(path);
        mPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Completion advances to the next clip instead of looping the current one.
                playNext();
            }
        });
        play();
        recyclerView = (RecyclerView) findViewById(R.id.videoList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives this same drawables instance, so later additions and removals
        // appear after notifyDataSetChanged.
        adapter = new VideoAdapter(this,drawables);
        recyclerView.setAdapter(adapter);
    }

    private void play() {
        if (mPreview != null) {
            mPreview.start();
        }
    }

    /**
     * Wraps around: with 3 clips and videoSelect at 2, the increment gives 3, which is at least 3,
     * so playback returns to clip 0. An index left past the end by a removal also wraps to 0.
     */
    private void playNext() {
        if (mPreview!=null){
            videoSelect++;
            if (videoSelect>=videoSize)
                videoSelect=0;
            //---set the path---
            path=videoPaths.get(videoSelect);
            mPreview.stopPlayback();
            mPreview.setVideoPath(path);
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
     * Built on the main thread during construction, so the dialog and preview are only touched
     * there.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case VIDEO_EDIT_SUCESS:

                    progressDialog.dismiss();
                    ToastUtils.show(VideoPinjieActivity.this, "拼接完成！");
                    // After a join succeeds, the preview switches to the joined video and loops it
                    // alone.
                    replay();
                    break;
                case VIDEO_EDIT_FAILED:
                    progressDialog.dismiss();
                    ToastUtils.show(VideoPinjieActivity.this, "拼接失败！");
                    break;
                case VIDEO_EDIT_ING:
                    tv_msg.setText("处理中...  "+mypercnet+"%");
                    break;
                case VIDEO_EDIT_START:
                    progressDialog.show();
                    break;
                case VIDEO_CHOOSE:
                    progressDialog.dismiss();
                    ToastUtil.showToast(VideoPinjieActivity.this,"请选择分辨率一样的视频！");
                    break;
                default:
                    break;
            }
        }
    };

    private void initData() {
        drawables.clear();
        // Replaces the field's initial list with the Intent's list. It needs at least one path,
        // because path is read at index 0.
        videoPaths=getIntent().getStringArrayListExtra("paths");
        path = videoPaths.get(videoSelect);
        videoSize = videoPaths.size();
        for (int i = 0;i<videoSize;i++){
            // One thumbnail per clip, added in the same order as videoPaths.
            Bitmap bitmap = VideoEditor.createVideoThumbnail(videoPaths.get(i),75,54);
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            drawables.add(bd);
        }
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
                pinjie();
                break;
            case R.id.right:
                enterPlayerActivity();
                break;
            case R.id.image_add:
                selectVideos();
                break;
        }
    }

    /**
     * Returns at once if a joined result exists or a join is running, so each screen joins at most
     * once. Clips added later are not joined.
     */
    private void pinjie() {
        if (videoPath!=null || editing)
            return;
        editing = true;
        mHandler.sendEmptyMessage(VIDEO_EDIT_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // All clips are checked before concatenating. If the sizes differ, VIDEO_CHOOSE is
                // sent, videoPath stays null, and pinjie can run again after the list changes.
                boolean samesize=videoEditor.checkVideoSizeSame(videoPaths);
                if (samesize){
                    videoPath = videoEditor.executeConcatDiffentMp4(videoPaths,false);
                    mHandler.sendEmptyMessage(videoPath != null ? VIDEO_EDIT_SUCESS : VIDEO_EDIT_FAILED);
                }
                else {
                    mHandler.sendEmptyMessage(VIDEO_CHOOSE);
                }
                // Cleared only after the outcome message is posted, so taps made before then are
                // still ignored.
                editing = false;
            }
        }).start();
    }

    private void enterPlayerActivity() {
        if(videoPath == null){
            ToastUtil.showToast(this,"请先合成视频！");
            return;
        }
        Intent intent = new Intent(this,VideoPlayerActivity.class);
        intent.putExtra("path",videoPath);
        startActivity(intent);
        finish();
    }
    /**
     * Releases the current player, loads the joined output, and reattaches a listener that replays
     * it instead of advancing through clips.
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
        // On every resume, including the first one after onCreate and the return from the picker,
        // the current clip is reloaded and played from the start.
        if (mPreview!=null){
            System.out.println("onResume========2");
            mPreview.stopPlayback();
            mPreview.setVideoPath(path);
            mPreview.start();
        }
    }
    /**
     * Removes the clip at position from both lists in the same order, which keeps them aligned. It
     * does not change videoSelect or the clip already playing.
     */
    public void OnItemClick(int position){
        drawables.remove(position);
        videoPaths.remove(position);
        videoSize = videoPaths.size();
        adapter.notifyDataSetChanged();
    }
    public void selectVideos(){
        // Opens the gallery for up to 9 videos at a time, without the camera option.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .maxSelectNum(9)
                .isGif(false)
                .isCamera(false)
                .openClickSound(true)
                .forResult(SELECT_EDIT_VIDEOS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_EDIT_VIDEOS:
                    editImageTemp=PictureSelector.obtainMultipleResult(data);
                    if (editImageTemp != null&&editImageTemp.size()>0) {
                        // Each picked clip is appended to the end of both lists with its
                        // thumbnail. Existing clips are kept, and a path picked again is added
                        // again.
                        for (int i=0;i<editImageTemp.size();i++){
                            String filepath=editImageTemp.get(i).getPath();
                            videoPaths.add(filepath);
                            Bitmap bitmap = VideoEditor.createVideoThumbnail(filepath,75,54);
                            BitmapDrawable bd = new BitmapDrawable(bitmap);
                            drawables.add(bd);
                        }
                        videoSize = videoPaths.size();
                        // Guards against a result arriving before initView has created the
                        // adapter.
                        if (adapter!=null)
                            adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
