/*
 * Lets the user pick a playback speed for a video and passes the video and that speed to
 * VideoEditor.executeAdjustVideoSpeed on a worker thread. onCreate reads the source path from the
 * "path" extra, loops that video in the VideoView, builds the progress dialog and the editor, and
 * wires sixteen speed buttons to the changeUI methods, which set the speed from 0.5 to 2.0 in
 * steps of 0.1. Tapping OK runs kuaifang, whose thread sends codes to mHandler on the main thread
 * to show the dialog, update the percentage, and then loop the output or show a failure toast. The
 * main thread and the worker share speed, videoPath, mypercnet and editing. The right-hand button
 * hands the output path to VideoPlayerActivity.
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

import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.utils.ScreenUtil;
import com.dordevio.pinyincards.utils.ToastUtil;
import com.dordevio.pinyincards.utils.ToastUtils;

/**
 * 视频变速
 */
public class VideoBiansuActivity extends Activity implements View.OnClickListener {
	/**
	 * Created once in initVideoEditor and reused for every edit; its progress listener feeds
	 * mypercnet and mHandler.
	 */
	private VideoEditor videoEditor;
	/**
	 * Output path of the last edit, written by the worker thread in kuaifang and read by replay
	 * and enterPlayerActivity; null means no usable result yet.
	 */
	private String videoPath;
	/**
	 * Built in initDialog before any edit can start; mHandler shows it on VIDEO_EDIT_START and
	 * dismisses it on success or failure.
	 */
	private Dialog progressDialog;
	/**
	 * The four codes are consecutive, each one above the last, so they stay distinct; mHandler
	 * switches on them, and any other code is ignored.
	 */
	public static final int VIDEO_EDIT_SUCESS = 10010;
	public static final int VIDEO_EDIT_FAILED = VIDEO_EDIT_SUCESS +1;
	public static final int VIDEO_EDIT_ING = VIDEO_EDIT_FAILED +1;
	public static final int VIDEO_EDIT_START = VIDEO_EDIT_ING +1;
	private VideoView mPreview;
	/**
	 * Source video from the launching intent. Every edit reads from this path, so repeated edits
	 * never build on an earlier output.
	 */
	private String path;
	private TextView tv_ok,tv_cancle;
	/**
	 * Speed factor passed to the editor; it starts at 1.0 and is changed only by the changeUI
	 * methods, to values from 0.5 to 2.0.
	 */
	private float speed =1.0f;
	/**
	 * Last percentage from the progress listener. It is written on the editor's callback thread
	 * and read when mHandler handles VIDEO_EDIT_ING, so the label shows whatever value is current
	 * at that moment.
	 */
	private int mypercnet;
	/**
	 * True while an edit thread runs, so a second tap on OK starts no second edit.
	 */
	private volatile boolean editing;
	private LinearLayout layout1,layout2,layout3,layout4,layout5,layout6,layout7,
	layout8,layout9,layout10,layout11,layout12,layout13,layout14,layout15,layout16;
	private ImageView image_speed_1,image_speed_2,image_speed_3,image_speed_4,image_speed_5,image_speed_6,image_speed_7,
	image_speed_8,image_speed_9,image_speed_10,image_speed_11,image_speed_12,image_speed_13,image_speed_14,
	image_speed_15,image_speed_16;
	private TextView tv_msg;
	/**
	 * Created with the no-argument constructor while the activity is being built, so it uses the
	 * main thread's looper; this lets the worker thread and the progress callback touch the dialog
	 * and views only through messages.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Dismisses the dialog and switches the preview to the new output in videoPath, which
			// the worker set before sending this code.
			case VIDEO_EDIT_SUCESS:
				progressDialog.dismiss();
				replay();
				break;
			case VIDEO_EDIT_FAILED:
				progressDialog.dismiss();
				ToastUtils.show(VideoBiansuActivity.this, "编辑失败!");
				break;
			// Refreshes the label inside the dialog; tv_msg belongs to the dialog, so initDialog
			// must run before any progress arrives.
			case VIDEO_EDIT_ING:
				tv_msg.setText("处理中...  "+mypercnet+"%");
				break;
			case VIDEO_EDIT_START:
				progressDialog.show();
				break;
			}
		}

		;
	};
	private LinearLayout back;
	private LinearLayout right;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initData must set path before initView hands it to the VideoView, and
		// the dialog and editor must exist before the user can tap OK.
		super.onCreate(savedInstanceState);
		// Switches to full screen before setContentView inflates the layout.
		ScreenUtil.setFullscreen(this);
		setContentView(R.layout.activity_video_biansu);
		initData();
		initView();
		initDialog();
		initVideoEditor();
	}
	/**
	 * Registers one listener for the life of the activity; every call of executeAdjustVideoSpeed
	 * reports through it.
	 */
	private void initVideoEditor() {
		videoEditor = new VideoEditor();
		videoEditor.setOnProgessListener(new onVideoEditorProgressListener() {
			public void onProgress(VideoEditor v, int percent) {
				System.out.println("percent==========" +percent);
				// Stores the percentage in a field and sends only an empty message, so the handler
				// reads the latest value rather than one carried in the message.
				VideoBiansuActivity.this.mypercnet = percent;
				mHandler.sendEmptyMessage(VIDEO_EDIT_ING);
			}
		});
	}
	/**
	 * The dialog can be dismissed with the back key but not by a touch outside it. Dismissing it
	 * does not stop the worker thread, and editing stays true until that thread returns.
	 */
	private void initDialog() {
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Keeps a reference to the dialog's message label so mHandler can update the percentage
		// without searching the dialog again.
		tv_msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		tv_msg.setText("处理中...");
	}
	/**
	 * If the launching intent carries no "path" extra, path is null; that null then goes to the
	 * VideoView and to the editor unchanged.
	 */
	private void initData() {
		path = getIntent().getStringExtra("path");
	}
	/**
	 * Binds the title bar, OK and cancel buttons, and sixteen speed buttons, all to this
	 * activity's onClick. It then starts looping the source video.
	 */
	private void initView() {
		mPreview = (VideoView) findViewById(R.id.preview);
		back = (LinearLayout)findViewById(R.id.back);
		right = (LinearLayout)findViewById(R.id.right);
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("视频变速");
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_ok.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		image_speed_1 = (ImageView) findViewById(R.id.image_speed_1);
		image_speed_2 = (ImageView) findViewById(R.id.image_speed_2);
		image_speed_3 = (ImageView) findViewById(R.id.image_speed_3);
		image_speed_4 = (ImageView) findViewById(R.id.image_speed_4);
		image_speed_5 = (ImageView) findViewById(R.id.image_speed_5);
		image_speed_6 = (ImageView) findViewById(R.id.image_speed_6);
		image_speed_7 = (ImageView) findViewById(R.id.image_speed_7);
		image_speed_8 = (ImageView) findViewById(R.id.image_speed_8);
		image_speed_9 = (ImageView) findViewById(R.id.image_speed_9);
		image_speed_10 = (ImageView) findViewById(R.id.image_speed_10);
		image_speed_11 = (ImageView) findViewById(R.id.image_speed_11);
		image_speed_12 = (ImageView) findViewById(R.id.image_speed_12);
		image_speed_13 = (ImageView) findViewById(R.id.image_speed_13);
		image_speed_14 = (ImageView) findViewById(R.id.image_speed_14);
		image_speed_15 = (ImageView) findViewById(R.id.image_speed_15);
		image_speed_16 = (ImageView) findViewById(R.id.image_speed_16);

		// The clickable layouts carry the ids that onClick switches on; each layout_speed_N id
		// leads to changeUIN.
		layout1 = (LinearLayout) findViewById(R.id.layout_speed_1);
		layout2 = (LinearLayout) findViewById(R.id.layout_speed_2);
		layout3 = (LinearLayout) findViewById(R.id.layout_speed_3);
		layout4 = (LinearLayout) findViewById(R.id.layout_speed_4);
		layout5 = (LinearLayout) findViewById(R.id.layout_speed_5);
		layout6 = (LinearLayout) findViewById(R.id.layout_speed_6);
		layout7 = (LinearLayout) findViewById(R.id.layout_speed_7);
		layout8 = (LinearLayout) findViewById(R.id.layout_speed_8);
		layout9 = (LinearLayout) findViewById(R.id.layout_speed_9);
		layout10 = (LinearLayout) findViewById(R.id.layout_speed_10);
		layout11 = (LinearLayout) findViewById(R.id.layout_speed_11);
		layout12 = (LinearLayout) findViewById(R.id.layout_speed_12);
		layout13 = (LinearLayout) findViewById(R.id.layout_speed_13);
		layout14 = (LinearLayout) findViewById(R.id.layout_speed_14);
		layout15 = (LinearLayout) findViewById(R.id.layout_speed_15);
		layout16 = (LinearLayout) findViewById(R.id.layout_speed_16);

		// Every layout shares this activity as its listener, so onClick has to tell the sixteen
		// layouts apart by view id.
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		layout7.setOnClickListener(this);
		layout8.setOnClickListener(this);
		layout9.setOnClickListener(this);
		layout10.setOnClickListener(this);
		layout11.setOnClickListener(this);
		layout12.setOnClickListener(this);
		layout13.setOnClickListener(this);
		layout14.setOnClickListener(this);
		layout15.setOnClickListener(this);
		layout16.setOnClickListener(this);

		// Shows the source first; replay later swaps in the edited output.
		mPreview.setVideoPath(path);
		// Restarting on completion makes the preview loop until another path is loaded.
		mPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				play();
			}});
		// Starts playback at once; onResume calls play again after the activity returns to the
		// foreground.
		play();
	}
	/**
	 * The null check guards only against the view being missing; start itself is left to the
	 * VideoView.
	 */
	private void play() {
		if(mPreview!=null){
			mPreview.start();
		}
	}

	/**
	 * Routes each tap by view id: OK starts an edit, cancel and back close the screen, right
	 * exports, and each speed layout selects its speed.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// Starts an edit with the speed that is selected at the moment the worker thread reads it.
		case R.id.tv_ok:
			kuaifang();
			break;
		case R.id.tv_cancle:
			finish();
			break;
		// For layout N the speed becomes 0.4 + 0.1 × N; for example, layout 1 gives 0.5, layout 6
		// gives 1.0 and layout 16 gives 2.0.
		case R.id.layout_speed_1:
			changeUI1();
			break;
		case R.id.layout_speed_2:
			changeUI2();
			break;
		case R.id.layout_speed_3:
			changeUI3();
			break;
		case R.id.layout_speed_4:
			changeUI4();
			break;
		case R.id.layout_speed_5:
			changeUI5();
			break;
		case R.id.layout_speed_6:
			changeUI6();
			break;
		case R.id.layout_speed_7:
			changeUI7();
			break;
		case R.id.layout_speed_8:
			changeUI8();
			break;
		case R.id.layout_speed_9:
			changeUI9();
			break;
		case R.id.layout_speed_10:
			changeUI10();
			break;
		case R.id.layout_speed_11:
			changeUI11();
			break;
		case R.id.layout_speed_12:
			changeUI12();
			break;
		case R.id.layout_speed_13:
			changeUI13();
			break;
		case R.id.layout_speed_14:
			changeUI14();
			break;
		case R.id.layout_speed_15:
			changeUI15();
			break;
		case R.id.layout_speed_16:
			changeUI16();
			break;
		case R.id.back:
			finish();
			break;
		// Goes to the player only when an edit has produced videoPath; otherwise
		// enterPlayerActivity shows a toast and stays here.
		case R.id.right:
			enterPlayerActivity();
			break;
		}

	}
	/**
	 * Every changeUI method sets the speed and then redraws all sixteen images, so the one that
	 * was highlighted before is always cleared.
	 */
	private void changeUI1() {
		speed = 0.5f;
		// The selected button shows icon_btn_biansu; every other button falls back to its own
		// unselected image.
		image_speed_1.setImageResource(R.mipmap.icon_btn_biansu);
		image_speed_2.setImageResource(R.mipmap.aa_bs1);
		image_speed_3.setImageResource(R.mipmap.aa_bs1);
		image_speed_4.setImageResource(R.mipmap.aa_bs1);
		image_speed_5.setImageResource(R.mipmap.aa_bs1);
		// Positions 1, 6, 11 and 16, which stand for 0.5, 1.0, 1.5 and 2.0, use aa_bs2 when not
		// selected; every other position uses aa_bs1.
		image_speed_6.setImageResource(R.mipmap.aa_bs2);
		image_speed_7.setImageResource(R.mipmap.aa_bs1);
		image_speed_8.setImageResource(R.mipmap.aa_bs1);
		image_speed_9.setImageResource(R.mipmap.aa_bs1);
		image_speed_10.setImageResource(R.mipmap.aa_bs1);
		image_speed_11.setImageResource(R.mipmap.aa_bs2);
		image_speed_12.setImageResource(R.mipmap.aa_bs1);
		image_speed_13.setImageResource(R.mipmap.aa_bs1);
		image_speed_14.setImageResource(R.mipmap.aa_bs1);
		image_speed_15.setImageResource(R.mipmap.aa_bs1);
		image_speed_16.setImageResource(R.mipmap.aa_bs2);
	}

	/**
	 * Same pattern as changeUI1 with position 2 highlighted and a speed of 0.6; position 1 goes
	 * back to aa_bs2.
	 */
	private void changeUI2() {
		speed = 0.6f;
		image_speed_1.setImageResource(R.mipmap.aa_bs2);
		image_speed_2.setImageResource(R.mipmap.icon_btn_biansu);
		image_speed_3.setImageResource(R.mipmap.aa_bs1);
		image_speed_4.setImageResource(R.mipmap.aa_bs1);
		image_speed_5.setImageResource(R.mipmap.aa_bs1);
		image_speed_6.setImageResource(R.mipmap.aa_bs2);
		image_speed_7.setImageResource(R.mipmap.aa_bs1);
		image_speed_8.setImageResource(R.mipmap.aa_bs1);
		image_speed_9.setImageResource(R.mipmap.aa_bs1);
		image_speed_10.setImageResource(R.mipmap.aa_bs1);
		image_speed_11.setImageResource(R.mipmap.aa_bs2);
		image_speed_12.setImageResource(R.mipmap.aa_bs1);
		image_speed_13.setImageResource(R.mipmap.aa_bs1);
		image_speed_14.setImageResource(R.mipmap.aa_bs1);
		image_speed_15.setImageResource(R.mipmap.aa_bs1);
		image_speed_16.setImageResource(R.mipmap.aa_bs2);
	}

	private void changeUI3() {
		speed = 0.7f;
		image_speed_1.setImageResource(R.mipmap.aa_bs2);
		image_speed_2.setImageResource(R.mipmap.aa_bs1);
		image_speed_3.setImageResource(R.mipmap.icon_btn_biansu);
		image_speed_4.setImageResource(R.mipmap.aa_bs1);
		image_speed_5.setImageResource(R.mipmap.aa_bs1);
		image_speed_6.setImageResource(R.mipmap.aa_bs2);
		image_speed_7.setImageResource(R.mipmap.aa_bs1);
		image_speed_8.setImageResource(R.mipmap.aa_bs1);
		image_speed_9.setImageResource(R.mipmap.aa_bs1);
		image_speed_10.setImageResource(R.mipmap.aa_bs1);
		image_speed_11.setImageResource(R.mipmap.aa_bs2);
		image_speed_12.setImageResource(R.mipmap.aa_bs1);
		image_speed_13.setImageResource(R.mipmap.aa_bs1);
		image_speed_14.setImageResource(R.mipmap.aa_bs1);
		image_speed_15.setImageResource(R.mipmap.aa_bs1);
		image_speed_16.setImageResource(R.mipmap.aa_bs2);
	}
	/**
	 * Speed 0.8 with position 4 highlighted; the other positions follow the same aa_bs1/aa_bs2
	 * rule.
	 */
	private void changeUI4() {
		speed = 0.8f;
		image_speed_1.setImageResource(R.mipmap.aa_bs2);
		image_speed_2.setImageResource(R.mipmap.aa_bs1);
		image_speed_3.setImageResource(R.mipmap.aa_bs1);
		image_speed_4.setImageResource(R.mipmap.icon_btn_biansu);
		image_speed_5.setImageResource(R.mipmap.aa_bs1);
		image_speed_6.setImageResource(R.mipmap.aa_bs2);
		image_speed_7.setImageResource(R.mipmap.aa_bs1);
		image_speed_8.setImageResource(R.mipmap.aa_bs1);
		image_speed_9.setImageResource(R.mipmap.aa_bs1);
		image_speed_10.setImageResource(R.mipmap.aa_bs1);
		image_speed_11.setImageResource(R.mipmap.aa_bs2);
		image_speed_12.setImageResource(R.mipmap.aa_bs1);
		image_speed_13.setImageResource(R.mipmap.aa_bs1);
		image_speed_14.setImageResource(R.mipmap.aa_bs1);
		image_speed_15.setImageResource(R.mipmap.aa_bs1);
		image_speed_16.setImageResource(R.mipmap.aa_bs2);
	}
	private void changeUI5() {
		speed = 0.9f;
		image_speed_1.setImageResource(R.mipmap.aa_bs2);
		image_speed_2.setImageResource(R.mipmap.aa_bs1);
		image_speed_3.setImageResource(R.mipmap.aa_bs1);
		image_speed_4.setImageResource(R.mipmap.aa_bs1);
		image_speed_5.setImageResource(R.mipmap.icon_btn_biansu);
		image_speed_6.setImageResource(R.mipmap.aa_bs2);
		image_speed_7.setImageResource(R.mipmap.aa_bs1);
		image_speed_8.setImageResource(R.mipmap.aa_bs1);
		image_speed_9.setImageResource(R.mipmap.aa_bs1);
		image_speed_10.setImageResource(R.mipmap.aa_bs1);
		image_speed_11.setImageResource(R.mipmap.aa_bs2);
		image_speed_12.setImageResource(R.mipmap.aa_bs1);
		image_speed_13.setImageResource(R.mipmap.aa_bs1);
		image_speed_14.setImageResource(R.mipmap.aa_bs1);
		image_speed_15.setImageResource(R.mipmap.aa_bs1);
		image_speed_16.setImageResource(R.mipmap.aa_bs2);
	}
	/**
	 * Speed 1.0 sets the factor back to its starting value; position 6 shows the highlight instead
	 * of its aa_bs2 image.
	 */
	private void changeUI6() {
		speed = 1.0f;
		image_speed_1.setImageResource(R.mipmap.aa_bs2);
		image_speed_2.setImageResource(R.mipmap.aa_bs1);
		image_speed_3.setImageResource(R.mipmap.aa_bs1);
		image_speed_4.setImageResource(R.mipmap.aa_bs1);
		image_speed_5.setImageResource(R.mipmap.aa_bs1);
		image_speed_6.setImageResource(R.mipmap.icon_btn_biansu);
		image_speed_7.setImageResource(R.mipmap.aa_bs1);
		image_speed_8.setImageResource(R.mipmap.aa_bs1);
		image_speed_9.setImageResource(R.mipmap.aa_bs1);
		image_speed_10.setImageResource(R.mipmap.aa_bs1);
		image_speed_11.setImageResource(R.mipmap.aa_bs2);
		image_speed_12.setImageResource(R.mipmap.aa_bs1);
		image_speed_13.setImageResource(R.mipmap.aa_bs1);
		image_speed_14.setImageResource(R.mipmap.aa_bs1);
		image_speed_15.setImageResource(R.mipmap.aa_bs1);
		image_speed_16.setImageResource(R.mipmap.aa_bs2);
	}
	private void changeUI7() {
		speed = 1.1f;
		image_speed_1.setImageResource(R.mipmap.aa_bs2);
		image_speed_2.setImageResource(R.mipmap.aa_bs1);
		image_speed_3.setImageResource(R.mipmap.aa_bs1);
		image_speed_4.setImageResource(R.mipmap.aa_bs1);
		image_speed_5.setImageResource(R.mipmap.aa_bs1);
		image_speed_6.setImageResource(R.mipmap.aa_bs2);
		image_speed_7.setImageResource(R.mipmap.icon_btn_biansu);
		image_speed_8.setImageResource(R.mipmap.aa_bs1);
		image_speed_9.setImageResource(R.mipmap.aa_bs1);
		image_speed_10.setImageResource(R.mipmap.aa_bs1);
		image_speed_11.setImageResource(R.mipmap.aa_bs2);
		image_speed_12.setImageResource(R.mipmap.aa_bs1);
		image_speed_13.setImageResource(R.mipmap.aa_bs1);
		image_speed_14.setImageResource(R.mipmap.aa_bs1);
		image_speed_15.setImageResource(R.mipmap.aa_bs1);
		image_speed_16.setImageResource(R.mipmap.aa_bs2);
	}
	private void changeUI8() {
		speed = 1.2f;
		image_speed_1.setImageResource(R.mipmap.aa_bs2);
		image_speed_2.setImageResource(R.mipmap.aa_bs1);
		image_speed_3.setImageResource(R.mipmap.aa_bs1);
		image_speed_4.setImageResource(R.mipmap.aa_bs1);
		image_speed_5.setImageResource(R.mipmap.aa_bs1);
		image_speed_6.setImageResource(R.mipmap.aa_bs2);
		image_speed_7.setImageResource(R.mipmap.aa_bs1);
		image_speed_8.setImageResource(R.mipmap.icon_btn_biansu);
		image_speed_9.setImageResource(R.mipmap.aa_bs1);
		image_speed_10.setImageResource(R.mipmap.aa_bs1);
		image_speed_11.setImageResource(R.mipmap.aa_bs2);
		image_speed_12.setImageResource(R.mipmap.aa_bs1);
		image_speed_13.setImageResource(R.mipmap.aa_bs1);
		image_speed_14.setImageResource(R.mipmap.aa_bs1);
		image_speed_15.setImageResource(R.mipmap.aa_bs1);
		image_speed_16.setImageResource(R.mipmap.aa_bs2);
	}
	private void changeUI9() {
		speed = 1.3f;
		image_speed_1.setImageResource(R.mipmap.aa_bs2);
		image_speed_2.setImageResource(R.mipmap.aa_bs1);
		image_speed_3.setImageResource(R.mipmap.aa_bs1);
		image_speed_4.setImageResource(R.mipmap.aa_bs1);
		image_speed_5.setImageResource(R.mipmap.aa_bs1);
		image_speed_6.setImageResource(R.mipmap.aa_bs2);
		image_speed_7.setImageResource(R.mipmap.aa_bs1);
		image_speed_8.setImageResource(R.mipmap.aa_bs1);
		image_speed_9.setImageResource(R.mipmap.icon_btn_biansu);
		image_speed_10.setImageResource(R.mipmap.aa_bs1);
		image_speed_11.setImageResource(R.mipmap.aa_bs2);
		image_speed_12.setImageResource(R.mipmap.aa_bs1);
		image_speed_13.setImageResource(R.mipmap.aa_bs1);
		image_speed_14.setImageResource(R.mipmap.aa_bs1);
		image_speed_15.setImageResource(R.mipmap.aa_bs1);
		image_speed_16.setImageResource(R.mipmap.aa_bs2);
	}
	private void changeUI10() {
		speed = 1.4f;
		image_speed_1.setImageResource(R.mipmap.aa_bs2);
		image_speed_2.setImageResource(R.mipmap.aa_bs1);
		image_speed_3.setImageResource(R.mipmap.aa_bs1);
		image_speed_4.setImageResource(R.mipmap.aa_bs1);
		image_speed_5.setImageResource(R.mipmap.aa_bs1);
		image_speed_6.setImageResource(R.mipmap.aa_bs2);
		image_speed_7.setImageResource(R.mipmap.aa_bs1);
		image_speed_8.setImageResource(R.mipmap.aa_bs1);
		image_speed_9.setImageResource(R.mipmap.aa_bs1);
		image_speed_10.setImageResource(R.mipmap.icon_btn_biansu);
		image_speed_11.setImageResource(R.mipmap.aa_bs2);
		image_speed_12.setImageResource(R.mipmap.aa_bs1);
		image_speed_13.setImageResource(R.mipmap.aa_bs1);
		image_speed_14.setImageResource(R.mipmap.aa_bs1);
		image_speed_15.setImageResource(R.mipmap.aa_bs1);
		image_speed_16.setImageResource(R.mipmap.aa_bs2);
	}
	private void changeUI11() {
		speed = 1.5f;
		image_speed_1.setImageResource(R.mipmap.aa_bs2);
		image_speed_2.setImageResource(R.mipmap.aa_bs1);
		image_speed_3.setImageResource(R.mipmap.aa_bs1);
		image_speed_4.setImageResource(R.mipmap.aa_bs1);
		image_speed_5.setImageResource(R.mipmap.aa_bs1);
		image_speed_6.setImageResource(R.mipmap.aa_bs2);
		image_speed_7.setImageResource(R.mipmap.aa_bs1);
		image_speed_8.setImageResource(R.mipmap.aa_bs1);
		image_speed_9.setImageResource(R.mipmap.aa_bs1);
		image_speed_10.setImageResource(R.mipmap.aa_bs1);
		image_speed_11.setImageResource(R.mipmap.icon_btn_biansu);
		image_speed_12.setImageResource(R.mipmap.aa_bs1);
		image_speed_13.setImageResource(R.mipmap.aa_bs1);
		image_speed_14.setImageResource(R.mipmap.aa_bs1);
		image_speed_15.setImageResource(R.mipmap.aa_bs1);
		image_speed_16.setImageResource(R.mipmap.aa_bs2);
	}
	private void changeUI12() {
		speed = 1.6f;
		image_speed_1.setImageResource(R.mipmap.aa_bs2);
		image_speed_2.setImageResource(R.mipmap.aa_bs1);
		image_speed_3.setImageResource(R.mipmap.aa_bs1);
		image_speed_4.setImageResource(R.mipmap.aa_bs1);
		image_speed_5.setImageResource(R.mipmap.aa_bs1);
		image_speed_6.setImageResource(R.mipmap.aa_bs2);
		image_speed_7.setImageResource(R.mipmap.aa_bs1);
		image_speed_8.setImageResource(R.mipmap.aa_bs1);
		image_speed_9.setImageResource(R.mipmap.aa_bs1);
		image_speed_10.setImageResource(R.mipmap.aa_bs1);
		image_speed_11.setImageResource(R.mipmap.aa_bs2);
		image_speed_12.setImageResource(R.mipmap.icon_btn_biansu);
		image_speed_13.setImageResource(R.mipmap.aa_bs1);
		image_speed_14.setImageResource(R.mipmap.aa_bs1);
		image_speed_15.setImageResource(R.mipmap.aa_bs1);
		image_speed_16.setImageResource(R.mipmap.aa_bs2);
	}
	private void changeUI13() {
		speed = 1.7f;
		image_speed_1.setImageResource(R.mipmap.aa_bs2);
		image_speed_2.setImageResource(R.mipmap.aa_bs1);
		image_speed_3.setImageResource(R.mipmap.aa_bs1);
		image_speed_4.setImageResource(R.mipmap.aa_bs1);
		image_speed_5.setImageResource(R.mipmap.aa_bs1);
		image_speed_6.setImageResource(R.mipmap.aa_bs2);
		image_speed_7.setImageResource(R.mipmap.aa_bs1);
		image_speed_8.setImageResource(R.mipmap.aa_bs1);
		image_speed_9.setImageResource(R.mipmap.aa_bs1);
		image_speed_10.setImageResource(R.mipmap.aa_bs1);
		image_speed_11.setImageResource(R.mipmap.aa_bs2);
		image_speed_12.setImageResource(R.mipmap.aa_bs1);
		image_speed_13.setImageResource(R.mipmap.icon_btn_biansu);
		image_speed_14.setImageResource(R.mipmap.aa_bs1);
		image_speed_15.setImageResource(R.mipmap.aa_bs1);
		image_speed_16.setImageResource(R.mipmap.aa_bs2);
	}
	private void changeUI14() {
		speed = 1.8f;
		image_speed_1.setImageResource(R.mipmap.aa_bs2);
		image_speed_2.setImageResource(R.mipmap.aa_bs1);
		image_speed_3.setImageResource(R.mipmap.aa_bs1);
		image_speed_4.setImageResource(R.mipmap.aa_bs1);
		image_speed_5.setImageResource(R.mipmap.aa_bs1);
		image_speed_6.setImageResource(R.mipmap.aa_bs2);
		image_speed_7.setImageResource(R.mipmap.aa_bs1);
		image_speed_8.setImageResource(R.mipmap.aa_bs1);
		image_speed_9.setImageResource(R.mipmap.aa_bs1);
		image_speed_10.setImageResource(R.mipmap.aa_bs1);
		image_speed_11.setImageResource(R.mipmap.aa_bs2);
		image_speed_12.setImageResource(R.mipmap.aa_bs1);
		image_speed_13.setImageResource(R.mipmap.aa_bs1);
		image_speed_14.setImageResource(R.mipmap.icon_btn_biansu);
		image_speed_15.setImageResource(R.mipmap.aa_bs1);
		image_speed_16.setImageResource(R.mipmap.aa_bs2);
	}
	private void changeUI15() {
		speed = 1.9f;
		image_speed_1.setImageResource(R.mipmap.aa_bs2);
		image_speed_2.setImageResource(R.mipmap.aa_bs1);
		image_speed_3.setImageResource(R.mipmap.aa_bs1);
		image_speed_4.setImageResource(R.mipmap.aa_bs1);
		image_speed_5.setImageResource(R.mipmap.aa_bs1);
		image_speed_6.setImageResource(R.mipmap.aa_bs2);
		image_speed_7.setImageResource(R.mipmap.aa_bs1);
		image_speed_8.setImageResource(R.mipmap.aa_bs1);
		image_speed_9.setImageResource(R.mipmap.aa_bs1);
		image_speed_10.setImageResource(R.mipmap.aa_bs1);
		image_speed_11.setImageResource(R.mipmap.aa_bs2);
		image_speed_12.setImageResource(R.mipmap.aa_bs1);
		image_speed_13.setImageResource(R.mipmap.aa_bs1);
		image_speed_14.setImageResource(R.mipmap.aa_bs1);
		image_speed_15.setImageResource(R.mipmap.icon_btn_biansu);
		image_speed_16.setImageResource(R.mipmap.aa_bs2);
	}
	/**
	 * The top step, 2.0; position 16 takes the highlight instead of its usual aa_bs2.
	 */
	private void changeUI16() {
		speed = 2.0f;
		image_speed_1.setImageResource(R.mipmap.aa_bs2);
		image_speed_2.setImageResource(R.mipmap.aa_bs1);
		image_speed_3.setImageResource(R.mipmap.aa_bs1);
		image_speed_4.setImageResource(R.mipmap.aa_bs1);
		image_speed_5.setImageResource(R.mipmap.aa_bs1);
		image_speed_6.setImageResource(R.mipmap.aa_bs2);
		image_speed_7.setImageResource(R.mipmap.aa_bs1);
		image_speed_8.setImageResource(R.mipmap.aa_bs1);
		image_speed_9.setImageResource(R.mipmap.aa_bs1);
		image_speed_10.setImageResource(R.mipmap.aa_bs1);
		image_speed_11.setImageResource(R.mipmap.aa_bs2);
		image_speed_12.setImageResource(R.mipmap.aa_bs1);
		image_speed_13.setImageResource(R.mipmap.aa_bs1);
		image_speed_14.setImageResource(R.mipmap.aa_bs1);
		image_speed_15.setImageResource(R.mipmap.aa_bs1);
		image_speed_16.setImageResource(R.mipmap.icon_btn_biansu);
	}

	/**
	 * Resumes the preview each time the activity comes back to the foreground, using whichever
	 * path the VideoView last loaded.
	 */
	protected void onResume() {
		super.onResume();
		play();
	}
	/**
	 * Called only from mHandler on success. It stops the current video, loads the edited file,
	 * attaches the looping listener again and starts playback.
	 */
	private void replay() {
		if(mPreview!=null){
			// Stops the running source first so the new path replaces it.
			mPreview.stopPlayback();
			mPreview.setVideoPath(videoPath);
			mPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer mp) {
					play();
				}});
			play();
		}
	}
	/**
	 * Opens the player with the edited file and closes this screen, so going back from the player
	 * does not return here.
	 */
	private void enterPlayerActivity() {
		// A null videoPath means no edit has returned a path, or the last one failed, so the user
		// gets a toast that there is nothing to export.
		if (videoPath ==null) {
			ToastUtil.showToast(this, "视频还没进行编辑，无需导出");
			return;
		}
		Intent intent = new Intent(this,VideoPlayerActivity.class);
		// The player receives the output under the same "path" extra key this activity reads on
		// creation.
		intent.putExtra("path", videoPath);
		startActivity(intent);
		finish();
	}
	/**
	 * Runs one speed edit off the main thread. Only the flag check, the flag set and the start
	 * message happen on the caller's thread; the editor call blocks the worker thread until it
	 * returns.
	 */
	private void kuaifang() {
		// Further taps on OK while a thread is still running return here without starting another
		// edit.
		if (editing) {
			return;
		}
		editing = true;
		// Posted rather than shown directly, so it is handled in order with the progress and
		// result messages from the worker.
		mHandler.sendEmptyMessage(VIDEO_EDIT_START);
		new Thread(new Runnable() {
			public void run() {
				// The returned output path replaces videoPath. Until some edit has returned,
				// videoPath stays null, and enterPlayerActivity treats that null as "nothing to
				// export". Pressing OK again starts another edit from the original path, not from
				// the previous result. The result is posted only once videoPath holds it.
				videoPath = videoEditor.executeAdjustVideoSpeed(path, speed);
				// Cleared before the result is posted, so OK is accepted again as soon as the
				// editor call returns.
				editing = false;
				// A null return counts as failure. Because videoPath is assigned either way, a
				// failed edit also clears the path of an earlier successful one.
				mHandler.sendEmptyMessage(videoPath != null ? VIDEO_EDIT_SUCESS : VIDEO_EDIT_FAILED);
			}
		}).start();
	}
}
