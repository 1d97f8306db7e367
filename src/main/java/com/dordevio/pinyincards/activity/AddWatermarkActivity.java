/*
 * Plays the video named by the "path" intent extra on a looping TextureView, lets the user place
 * draggable stickers on an overlay layer, and burns that overlay into the video. Playback starts
 * only once the texture's surface exists; when the player is prepared, the video size is recorded
 * and the view is resized to match. Tapping the finish button runs addWaterMark on a worker
 * thread. It renders the overlay into a PNG scaled to the video size, measures the overlay's
 * offset from the video view, and passes both to DemoFunctions.demoAddPicture. Progress and
 * results return to the main thread as messages to mHandler, which drives the progress dialog and,
 * on success, opens VideoPlayerActivity with the new file.
 */
package com.dordevio.pinyincards.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.app.MyApplication;
import com.dordevio.pinyincards.data.Constants;
import com.dordevio.pinyincards.utils.DemoFunctions;
import com.dordevio.pinyincards.utils.ToastUtils;
import com.dordevio.pinyincards.view.CommonUtils;
import com.dordevio.pinyincards.view.FragmentFactory;
import com.dordevio.pinyincards.view.TouchView;
import com.dordevio.pinyincards.view.TuyaView;
import com.xinlan.imageeditlibrary.editimage.utils.ScreenUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import shanyao.tabpagerindictor.TabPageIndicator;

public class AddWatermarkActivity extends FragmentActivity implements View.OnClickListener {
   private RelativeLayout rl_tuya;
    private TuyaView tv_video;
    private TextView title;
    private LinearLayout back,tv_finish_video;
    private LinearLayout imageLayout;
    private ImageView imageView;
    /**
     * Tracks the bottom panel: 0 while it is visible, 1 while it is gone; the texture click,
     * showResource and changeMode all keep it in step with the panel.
     */
    private int flag = 0;
    private RelativeLayout rl_video;
    private RelativeLayout rl_touch_view;
    private TextureView textureView;
    /**
     * Side length in pixels of each new sticker, read from a dimension resource and truncated to
     * an int.
     */
    private int dp100;
    private TextView tv_msg;
    private TextView textView;
    private LinearLayout layout_bottom;
    private Dialog progressDialog;
    private TabPageIndicator indicator;
    /**
     * Source video path from the intent; it is fed to both the player and the watermark step.
     */
    private String path;
    private ViewPager viewPager;
    private int windowWidth;
    private int windowHeight;
    private MediaPlayer mMediaPlayer;
    private int videoDuration,stopTime;
    private int videoWidth,videoHeight;
    /**
     * Static handle on the live instance, set after views are built and cleared in onDestroy only
     * while it still points here.
     */
    public static Context context;
    private VideoEditor videoEditor;
    /**
     * Starts as Constants.getOutputVideopath() but is overwritten by the demoAddPicture result,
     * and that value is what the player activity receives.
     */
    private String videoPath; //最终的地址
    /**
     * Message codes for mHandler; code 0 is separately used for the "no sticker" case.
     */
    public static final int VIDEO_CUT_SUCESS=10010,VIDEO_CUT_FAILED=10011,VIDEO_CUT_ING=10012,VIDEO_CUT_START=10013;
    /**
     * Written by the editor's progress callback and read later by mHandler when it handles
     * VIDEO_CUT_ING.
     */
    private int mypercnet;
    private int video_x,video_y;
    /**
     * Guards addWaterMark against a second run; it is set on the main thread and cleared on the
     * worker thread, hence volatile.
     */
    private volatile boolean editing;

    /**
     * 音量大小
     */
    private float volume1 = 0, volume2 = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.fullScreen(this);
        setContentView(R.layout.activity_addwatermaek);
        initData();
        initView();
        context = AddWatermarkActivity.this;
    }

    private void initData() {
        // A null or unreadable path is not checked here; setDataSource in initMediaPlay would then
        // throw, and the exception is only printed.
        path = getIntent().getStringExtra("path");
        System.out.println("path=========="+path);
        videoPath = Constants.getOutputVideopath();
        // The dialog and tv_msg must exist before any progress message can reach mHandler, so they
        // are built here ahead of the views.
        initDialog();
        dp100 = (int) getResources().getDimension(R.dimen.dp100);
        windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        windowHeight = getWindowManager().getDefaultDisplay().getHeight();
        videoEditor = new VideoEditor();
        // The callback only stores the percent and posts a message, so tv_msg is changed solely
        // from mHandler.
        videoEditor.setOnProgessListener(new onVideoEditorProgressListener() {
			@Override
			public void onProgress(VideoEditor v, int percent) {
				System.out.println("percent=========="+percent);
				mypercnet=percent;
                mHandler.sendEmptyMessage(VIDEO_CUT_ING);
			}
		});
    }

    private void initView() {
        rl_tuya= (RelativeLayout) findViewById(R.id.rl_tuya);
        rl_touch_view= (RelativeLayout) findViewById(R.id.rl_touch_view);
        textureView= (TextureView) findViewById(R.id.textureView);
        rl_video= (RelativeLayout) findViewById(R.id.rl_video);
        textView= (TextView) findViewById(R.id.text);
        layout_bottom= (LinearLayout) findViewById(R.id.layout_bottom);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        BasePagerAdapter adapter = new BasePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        setTabPagerIndicator();
       
        back= (LinearLayout) findViewById(R.id.back);
        tv_finish_video= (LinearLayout) findViewById(R.id.right);
        back.setOnClickListener(this);
        tv_finish_video.setOnClickListener(this);
        title= (TextView) findViewById(R.id.title);
        title.setText("视频水印");

        // The player is created only when the surface becomes available, because it needs a
        // Surface built from this SurfaceTexture.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                initMediaPlay(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself when
                // it is destroyed.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // Tapping the video toggles the bottom panel, using the same logic as showResource.
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag==0){
                    flag=1;
                    layout_bottom.setVisibility(View.GONE);
                }else {
                    flag=0;
                    layout_bottom.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initMediaPlay(SurfaceTexture surface) {
        try {
            mMediaPlayer= new MediaPlayer();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setSurface(new Surface(surface));
            mMediaPlayer.setLooping(true);
            // Setup continues in onPrepared: the video's duration and size exist only after
            // prepareAsync completes.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                    videoDuration = mMediaPlayer.getDuration();  //ms
                    System.out.println("videoDuration========="+videoDuration);
                    // Integer division gives whole seconds, so for example 12500 ms becomes 12.
                    stopTime = videoDuration/1000;
                    System.out.println("stopTime========="+stopTime);
                    videoWidth = mMediaPlayer.getVideoWidth();
                    videoHeight = mMediaPlayer.getVideoHeight();
                    // Resizing waits until this point because the video's width and height are
                    // unknown before preparation.
                    initVideoSize();
                }
            });
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取视频宽高，按比例缩放
    private void initVideoSize() {
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        if (videoWidth > videoHeight) {
            params.width = windowWidth;
            // Landscape case: width fills the window and height keeps the video's aspect ratio in
            // integer math; for example, 1080*608/1920 gives 342.
            params.height = windowWidth*videoHeight / videoWidth;
        } else {
            // Portrait or square video fills the whole window in both directions, without keeping
            // the aspect ratio.
            params.width = windowWidth;
            params.height = windowHeight;
        }
        textureView.setLayoutParams(params);
    }

    private void setTabPagerIndicator() {
        indicator.setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_WEIGHT_NOEXPAND_SAME);
        indicator.setDividerPadding(CommonUtils.dip2px(MyApplication.getContext(), 10));
        indicator.setIndicatorColor(Color.parseColor("#FF8C00"));
        indicator.setTextColorSelected(Color.parseColor("#FF8C00"));
        indicator.setTextColor(Color.parseColor("#FFFFFF"));
        indicator.setTextSize(CommonUtils.sp2px(MyApplication.getContext(), 16));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            // The back and right views get this listener in initView; the other view ids only act
            // if something else registers this listener on them.
            case R.id.preview:
                showResource();
                break;
            case R.id.right:
                addWaterMark();
                break;
        }
    }

    private void showResource() {
        if (flag==0){
            flag=1;
            layout_bottom.setVisibility(View.GONE);
        }else {
            flag=0;
            layout_bottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mMediaPlayer stays null until the surface is ready, so the null check covers a resume
        // that comes before the first playback.
        if (mMediaPlayer!=null&&!mMediaPlayer.isPlaying()){
            mMediaPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping and releasing here frees the decoder; nulling the field keeps onResume from
        // touching a released player.
        if (mMediaPlayer!=null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer=null;
        }
        // The identity check stops a newer instance's reference from being wiped when an older one
        // is destroyed.
        if (context == this) {
            context = null;
        }
    }
    private void enterPlayerActivity() {
        Intent intent = new Intent(this,VideoPlayerActivity.class);
        intent.putExtra("path",videoPath);
        startActivity(intent);
        // Finishing here drops the editor from the back stack once the result is being played.
        finish();
    }

    /**
     * Adds one sticker to rl_touch_view, drawn from the given resource, as a dp100 square centred
     * in the layer and draggable within the window's bounds.
     */
    public void addExpressionToWindow(int id){
        // 创建TouchView对象，设置属性，添加到控件上
        final TouchView touchView = new TouchView(AddWatermarkActivity.this);
        // 设置图片
        touchView.setBackgroundResource(id);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dp100, dp100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        touchView.setLayoutParams(layoutParams);
        touchView.setLimitsX(0,windowWidth);
        touchView.setLimitsY(0,windowHeight);
        // The hint text turns red while the sticker is outside the limits and white again once it
        // comes back inside.
        touchView.setOnLimitsListener(new TouchView.OnLimitsListener() {
            @Override
            public void OnOutLimits(float x, float y) {
                textView.setTextColor(0xffff0000);
            }

            @Override
            public void OnInnerLimits(float x, float y) {
                textView.setTextColor(0xffffffff);
            }
        });
        touchView.setOnTouchListener(new TouchView.OnTouchListener() {

            @Override
            public void onDown(TouchView v, MotionEvent event) {
                // During a drag the bottom panel is hidden and the hint text is shown.
                changeMode(true);
            }

            @Override
            public void onUp(TouchView v, MotionEvent event) {
                changeMode(false);
                // A sticker released outside the limits is removed, which is how the user deletes
                // it.
                if (v.isOutLimits()) {
                    rl_touch_view.removeView(v);
                }
            }

            @Override
            public void onMove(TouchView v, MotionEvent event) {

            }
        });
        rl_touch_view.addView(touchView);
    }

    /**
     * Swaps the bottom panel and the hint text, and updates flag so later toggles stay consistent.
     */
    private void changeMode(boolean hide) {
        if (hide) {
            layout_bottom.setVisibility(View.GONE);
            flag=1;
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
            layout_bottom.setVisibility(View.VISIBLE);
            flag=0;
        }
    }

    class BasePagerAdapter extends FragmentPagerAdapter {

        String[] titles;

        public BasePagerAdapter(FragmentManager fm) {
            super(fm);
            // The title array decides the page count, and each page's fragment comes from
            // FragmentFactory by position.
            titles = CommonUtils.getStringArray(R.array.no_expand_titles);
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentFactory.createForNoExpand(AddWatermarkActivity.this, position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
     //获取当前Activity的Context
    public static Context getContext() {
        // Returns null before onCreate has finished and after the instance has been destroyed.
        return context;
    }
    /**
     * Renders rl_tuya into a PNG scaled to the video size and returns its file path, or null when
     * there are no stickers or the write fails.
     */
    private String mergeImage() {
    	// With no sticker, message 0 closes the dialog and shows the "add a sticker first" toast,
    	// and no file is written.
    	if (rl_touch_view.getChildCount()==0) {
    		mHandler.sendEmptyMessage(0);
    		return null;
		}
        // 生成全屏bitmap
        Bitmap bmpOverlay = Bitmap.createBitmap(rl_tuya.getWidth(),
                rl_tuya.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bmpOverlay);
     
        rl_tuya.draw(canvasTemp);
        // 设置所提供图片的大小
        Matrix matrix = new Matrix();
        // The scale maps view pixels to video pixels; for example, a 1080x608 bitmap and a
        // 1920x1080 video give factors of about 1.778 and 1.776.
        matrix.postScale(videoWidth*1.0f / bmpOverlay.getWidth(), videoHeight*1.0f / bmpOverlay.getHeight());
        bmpOverlay = Bitmap.createBitmap(bmpOverlay, 0, 0, bmpOverlay.getWidth(), bmpOverlay.getHeight(), matrix, true);

        // 输出图片
        String strPath = Constants.getImagepath();
        File file = new File(strPath);

        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            // PNG keeps the alpha channel, so the overlay stays transparent everywhere except the
            // stickers.
            bmpOverlay.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The caller receives the same path that Constants.getImagepath() gave, now holding the
        // new image.
        return strPath;
    }
    public void addWaterMark() {
		// A second tap while a job is running is ignored.
		if (editing) {
			return;
		}
		editing = true;
		// The dialog is shown before the worker starts, so the START message is queued ahead of
		// any progress message.
		mHandler.sendEmptyMessage(VIDEO_CUT_START);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				  mergeImage();
	                //获取屏幕相对位置
	                int[] location1 = new int[2];
	                textureView.getLocationInWindow(location1);
	                int[] location2 = new int[2];
	                rl_touch_view.getLocationInWindow(location2);
	                int location1X=location1[0],location2X=location2[0];
	                int location1Y=location1[1],location2Y=location2[1];
	                // Window-pixel offset of rl_touch_view from textureView; for example,
	                // textureView at (0,300) and rl_touch_view at (40,300) gives (40,0).
	                video_x= location2X-location1X;// 输出视频坐标
	                video_y=location2Y-location1Y;

	                // The overlay image is produced again here, and its path is combined with the
	                // source video and the offset; a null result counts as failure.
	                videoPath = DemoFunctions.demoAddPicture(AddWatermarkActivity.this, videoEditor,path,mergeImage(), video_x,video_y);//叠加图片
	                // The flag is cleared before the result is reported, so a new run may begin as
	                // soon as the worker finishes.
	                editing = false;
	                // With no sticker, mergeImage has already closed the dialog with message 0.
	                if (videoPath != null) {
	                    mHandler.sendEmptyMessage(VIDEO_CUT_SUCESS);
	                } else if (rl_touch_view.getChildCount() > 0) {
	                    mHandler.sendEmptyMessage(VIDEO_CUT_FAILED);
	                }
				
			}
		}).start();
    }
    
    /**
     * Created in a field initializer on the main thread, so it handles messages on the main
     * looper, where the dialog and views can be updated.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VIDEO_CUT_SUCESS:
                    progressDialog.dismiss();
                    ToastUtils.show(AddWatermarkActivity.this, "添加水印完成！");
                    enterPlayerActivity();
                    break;
                case VIDEO_CUT_FAILED:
                    progressDialog.dismiss();
                    ToastUtils.show(AddWatermarkActivity.this, "添加水印失败！");
                    break;
                case VIDEO_CUT_ING:
                    // The text shows the latest stored percent when the message is handled, so
                    // quick updates can skip values.
                    tv_msg.setText("处理中...  "+mypercnet+"%");
                    break;
                case VIDEO_CUT_START:
                    progressDialog.show();
                    break;
                case 0:
                    progressDialog.dismiss();
                    ToastUtils.show(AddWatermarkActivity.this, "请先添加水印贴图！");
                    break;
            }
        };
    };
    /**
     * Builds the progress dialog: the back key can dismiss it but a touch outside cannot, and its
     * window background is made transparent.
     */
    public void initDialog(){
        progressDialog = new Dialog(AddWatermarkActivity.this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // tv_msg lives inside the dialog's layout, so it has to be looked up on the dialog rather
        // than the activity.
        tv_msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        tv_msg.setText("处理中...");
    }
}
