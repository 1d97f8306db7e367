/*
 * Hosts the home screen's tool buttons and routes each one through a media picker into the editing
 * screen that matches it. A tap in onClick records the chosen tool in the shared field flag, and
 * then opens a picker whose request code comes back to onActivityResult. That method reads flag,
 * or the request code alone, to pick the target activity and passes it the selected file path or
 * paths. On the first run, initView also builds and shows a full-screen popup, and play,
 * showPingDialog, pushApp and buy form a separate prompt path that gates on VIP days and a stored
 * lock.
 */
package com.dordevio.pinyincards.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.hw.photomovie.sample.DemoActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.marvhong.videoeditor.ui.activity.TrimVideoActivity;
import com.marvhong.videoeditor.ui.activity.VideoAlbumActivity;
import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.activity.AboutActivity;
import com.dordevio.pinyincards.activity.AddWatermarkActivity;
import com.dordevio.pinyincards.activity.LoginActivity;
import com.dordevio.pinyincards.activity.PayActivity;
import com.dordevio.pinyincards.activity.VideoBiansuActivity;
import com.dordevio.pinyincards.activity.VideoCaijianActivity;
import com.dordevio.pinyincards.activity.VideoDaofangActivity;
import com.dordevio.pinyincards.activity.VideoFaceActivity;
import com.dordevio.pinyincards.activity.VideoPinjieActivity;
import com.dordevio.pinyincards.activity.VideoSuofangActivity;
import com.dordevio.pinyincards.activity.VideoZimuActivity;
import com.dordevio.pinyincards.data.Constants;
import com.dordevio.pinyincards.share.Share;
import com.dordevio.pinyincards.utils.MarketUtils;
import com.dordevio.pinyincards.utils.PropertiesUtils;
import com.dordevio.pinyincards.utils.SharedPreferencesUtil;
import com.dordevio.pinyincards.utils.UserInfoUtil;
import com.dordevio.pinyincards.view.CancelListener;
import com.dordevio.pinyincards.view.CommomDialog;
import com.dordevio.pinyincards.view.Util;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Single-video tools depend on call order: flag must be set before selectVideo, because the
 * SELECT_EDIT_VIDEO result carries no tool identity of its own.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

	private static final String ARG_SHOW_TEXT = "text";

	private String mContentText;
	private ImageView tv_shuiyin,tv_biansu,tv_daofang,tv_suofang,tv_caijian;
	/**
	 * Tool selector that onClick writes and onActivityResult reads. Values 0–5 come from the tv_
	 * buttons, 6 and 8 from image_jianqie and image_zimu, and 7 from image_lvjing; image_edit and
	 * image_pinjie leave it unchanged.
	 */
	private int flag = 0;

	public static HomeFragment newInstance(String text) {
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SHOW_TEXT, text);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mContentText = getArguments().getString(ARG_SHOW_TEXT);
		}
	}

	// 如果需要初始化其他View和设置监听器等，可以在此方法中处理
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		initView(view);

		return view;
	}


	private ImageView image_edit,image_jianqie,image_zimu,image_pinjie,image_lvjing,tv_face;

	private void initView(View view) {
		image_edit = (ImageView)view.findViewById(R.id.image_edit);
		image_jianqie = (ImageView)view.findViewById(R.id.image_jianqie);
		image_pinjie = (ImageView)view.findViewById(R.id.image_pinjie);
		image_zimu = (ImageView)view.findViewById(R.id.image_zimu);
		image_lvjing = (ImageView)view.findViewById(R.id.image_lvjing);
		image_edit.setOnClickListener(this);
		image_jianqie.setOnClickListener(this);
		image_pinjie.setOnClickListener(this);
		image_zimu.setOnClickListener(this);
		image_lvjing.setOnClickListener(this);
		tv_shuiyin = (ImageView)view.findViewById(R.id.tv_shuiyin);
		tv_biansu = (ImageView)view.findViewById(R.id.tv_biansu);
		tv_daofang = (ImageView)view.findViewById(R.id.tv_daofang);
		tv_suofang = (ImageView)view.findViewById(R.id.tv_suofang);
		tv_caijian = (ImageView)view.findViewById(R.id.tv_caijian);
		tv_face = (ImageView)view.findViewById(R.id.tv_face);
		tv_shuiyin.setOnClickListener(this);
		tv_biansu.setOnClickListener(this);
		tv_daofang.setOnClickListener(this);
		tv_suofang.setOnClickListener(this);
		tv_caijian.setOnClickListener(this);
		tv_face.setOnClickListener(this);

		// SharedPreferencesUtil.getFirstIN is false only until setFirstIN(true) runs, so the popup
		// appears on the first view creation only. showPopwindow must run before openPopWindow,
		// which does nothing while popupWindow is null.
		boolean firstIn = SharedPreferencesUtil.getFirstIN(getActivity());
		if (!firstIn){
			SharedPreferencesUtil.setFirstIN(getActivity(),true);
			showPopwindow();
			openPopWindow();
		}
	}

	@Override
	public void onClick(View view) {
		// Example: tapping tv_caijian sets flag = 4 and opens the one-video picker; the result
		// later starts VideoCaijianActivity. image_edit opens the multi-image picker, and
		// image_pinjie opens the multi-video picker, which has its own request code.
		switch (view.getId()) {
			case R.id.tv_shuiyin:
				flag = 0;
				selectVideo();
				break;
			case R.id.tv_biansu:
				flag = 1;
				selectVideo();
				break;
			case R.id.tv_daofang:
				flag = 2;
				selectVideo();
				break;
			case R.id.tv_suofang:
				flag = 3;
				selectVideo();
				break;
			case R.id.tv_caijian:
				flag = 4;
				selectVideo();
				break;
			case R.id.tv_face:
				flag = 5;
				selectVideo();
				break;
			case R.id.image_edit://图片编辑
				selectPictures();
				break;
			case R.id.image_jianqie://视频剪切
				flag = 6;
				selectVideo();
				break;
			case R.id.image_pinjie://视频拼接
				selectVideos();
				break;
			case R.id.image_zimu://视频字幕
				flag = 8;
				selectVideo();
				break;
			case R.id.image_lvjing://视频滤镜
				flag = 7;
				selectVideo();
				break;
		}
	}

	/**
	 * Starts VideoAlbumActivity with the int extra "flag" set to 1.
	 */
	private void jianqie() {
		Intent intent = new Intent(getActivity(),VideoAlbumActivity.class);
		intent.putExtra("flag",1);
		startActivity(intent);
	}

	public void singleDialog(Context mContext, String msg){
		CommomDialog.showAlertDialog(mContext, msg);
	}

	/**
	 * mContext is not used; the dialog is built on getActivity(), and both buttons only print to
	 * standard output.
	 */
	public void doubleDialog(Context mContext, String msg, String content, String leftBtn, String rightBtn){
		Util.showPDialog(getActivity(), 2, msg, content, leftBtn, rightBtn, new CancelListener() {

			@Override
			public void onPositiveEvent() {
				System.out.println("btn=============right");
			}

			@Override
			public void onNegtiveEvent() {
				System.out.println("btn=============left");
			}
		});
	}


	/**
	 * Shows the prompt dialog only when every condition holds: flag > 0, zero VIP days, Share.PING
	 * non-null, Share.OPEN == 1 and the stored lock false. Example: flag 3 with vipdays 5 returns
	 * without a dialog.
	 */
	public void play(int flag) {
		if (flag > 0) {
			int vipdays = UserInfoUtil.getVipdays(getActivity());
			System.out.println("vip_days=======" + vipdays);
			if (vipdays == 0 && Share.PING != null && Share.OPEN == 1) {
				boolean lock = UserInfoUtil.getLock(getActivity());
				if (!lock) {
					showPingDialog(flag);
				}
			}
		}
	}

	/**
	 * The right button calls pushApp, which sets the lock, so play shows this dialog no more. The
	 * left button calls buy. number is not read.
	 */
	private void showPingDialog(final int number) {
		Util.showPDialog(getActivity(), 2, Share.MSG1,
				Share.MSG2, Share.MSG3, Share.MSG4, new CancelListener() {

					@Override
					public void onPositiveEvent() {
						System.out.println("btn=============right");
						pushApp(getActivity());
					}

					@Override
					public void onNegtiveEvent() {
						System.out.println("btn=============left");
						buy();
					}
				});
	}

	/**
	 * Opens the store page for Share.PACKAGENAME under the channel name that PropertiesUtils
	 * resolves for Share.MARKET, then stores lock = true, which play checks.
	 */
	public void pushApp(Activity mContext) {
		String shortChannelname = PropertiesUtils.getMarkeyName(mContext,
				Share.MARKET);
		MarketUtils.launchAppDetail(mContext, Share.PACKAGENAME,
				shortChannelname);
		UserInfoUtil.setLock(mContext, true);
	}

	/**
	 * number is ignored; this always starts AboutActivity.
	 */
	public void go(int number) {
		Intent in = new Intent(getActivity(), AboutActivity.class);
		startActivity(in);
	}

	/**
	 * Acts only for users with zero VIP days: a logged-in user goes to PayActivity and any other
	 * user to LoginActivity. With vipdays > 0 nothing happens.
	 */
	public void buy() {
		boolean loginState = UserInfoUtil.getLoginState(getActivity());
		int vipdays = UserInfoUtil.getVipdays(getActivity());
		if (vipdays == 0) {
			if (loginState) {// 跳转到购买会员界面
				Intent in = new Intent(getActivity(), PayActivity.class);
				startActivity(in);
			} else {
				Intent in = new Intent(getActivity(), LoginActivity.class);
				startActivity(in);
			}
		}
	}



	/**
	 * One image with the camera allowed; the result under SELECT_PICTURE_EDIT opens
	 * EditImageActivity.
	 */
	public void selectPicture() {
		PictureSelector.create(getActivity())
				.openGallery(PictureMimeType.ofImage())
				.selectionMode(PictureConfig.MULTIPLE)
				.previewImage(true)
				.maxSelectNum(1)
				.isGif(false)
				.isCamera(true)
				.openClickSound(true)
				.forResult(SELECT_PICTURE_EDIT);

	}

	/**
	 * Exactly one video with no camera; the screen it leads to is chosen later from flag.
	 */
	public void selectVideo() {
		PictureSelector.create(getActivity())
				.openGallery(PictureMimeType.ofVideo())
				.selectionMode(PictureConfig.MULTIPLE)
				.previewImage(true)
				.maxSelectNum(1)
				.isGif(false)
				.isCamera(false)
				.openClickSound(true)
				.forResult(SELECT_EDIT_VIDEO);

	}

	/**
	 * Up to 9 videos; the result under SELECT_EDIT_VIDEOS goes to VideoPinjieActivity as the list
	 * "paths".
	 */
	public void selectVideos() {
		PictureSelector.create(getActivity())
				.openGallery(PictureMimeType.ofVideo())
				.selectionMode(PictureConfig.MULTIPLE)
				.previewImage(true)
				.maxSelectNum(9)
				.isGif(false)
				.isCamera(false)
				.openClickSound(true)
				.forResult(SELECT_EDIT_VIDEOS);

	}

	/**
	 * Up to 9 images; the result under SELECT_PICTURE_XIANGCE goes to DemoActivity as the list
	 * "path".
	 */
	public void selectPictures() {
		PictureSelector.create(getActivity())
				.openGallery(PictureMimeType.ofImage())
				.selectionMode(PictureConfig.MULTIPLE)
				.previewImage(true)
				.maxSelectNum(9)
				.isGif(false)
				.isCamera(false)
				.openClickSound(true)
				.forResult(SELECT_PICTURE_XIANGCE);

	}

	/**
	 * Last picker result, overwritten by each branch of onActivityResult.
	 */
	private List<LocalMedia> editImageTemp;
	/**
	 * Request codes 109–116 are all distinct, which lets onActivityResult tell the pickers apart.
	 */
	public static final int SELECT_PICTURE_EDIT = 109;
	public static final int SELECT_PICTURE_XIANGCE = 110;
	public static final int SELECT_PICTURE_GIF = 111;
	public static final int PICTURE_RESULT_FOR_PUZZLE = 112;
	public static final int PUZZLE_RESULT = 113;
	public static final int SELECT_EDIT_VIDEO = 114;
	public static final int SELECT_EDIT_VIDEOS = 115;
	public static final int SELECT_EDIT_PCTURES = 116;
	public static final String PUZZLE_SAVE_DIR = "keyOfPuzzleSaveDir";
	public static final String PUZZLE_SAVE_NAME_PREFIX = "keyOfPuzzleSaveNamePrefix";
	public static final String PUZZLE_FILES = "keyOfPuzzleFiles";
	public static final String PUZZLE_FILE_IS_PHOTO = "keyOfPuzzleFilesTypeIsPhoto";
	public static final String RESULT_PATHS = "keyOfPuzzleImage";
	/**
	 * Path list handed to the next activity. The SELECT_EDIT_VIDEOS branch clears and refills this
	 * same list, and the image branches replace it with a new one.
	 */
	private ArrayList<String> paths = new ArrayList<>();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity mContext = getActivity();
		// Any result other than RESULT_OK, such as a cancelled picker, starts nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case SELECT_PICTURE_EDIT:
					editImageTemp = PictureSelector.obtainMultipleResult(data);
					if (editImageTemp != null && editImageTemp.size() > 0) {
						// The output path comes from Constants.getOutputMediaFile() and is sent as
						// "extra_output" beside the source "file_path".
						File outputFile = new File(Constants.getOutputMediaFile());
						Intent it = new Intent(mContext, EditImageActivity.class);
						it.putExtra("file_path", editImageTemp.get(0).getPath());
						it.putExtra("extra_output", outputFile.getAbsolutePath());
						startActivity(it);
					}
					break;
				case SELECT_EDIT_VIDEO:
					editImageTemp = PictureSelector.obtainMultipleResult(data);
					String videoPath = null;
					if (editImageTemp != null && editImageTemp.size() > 0) {
						videoPath = editImageTemp.get(0).getPath();
						// Cases 6 and 7 both go to TrimVideoActivity and differ only in the flag
						// passed, 1 or 2. Other tools get their own activity through
						// enterActivity. A flag outside 0–8 starts nothing.
						switch (flag) {
							case 0:
								enterActivity(videoPath, AddWatermarkActivity.class);
								break;
							case 1:
								enterActivity(videoPath, VideoBiansuActivity.class);
								break;
							case 2:
								enterActivity(videoPath, VideoDaofangActivity.class);
								break;
							case 3:
								enterActivity(videoPath, VideoSuofangActivity.class);
								break;
							case 4:
								enterActivity(videoPath, VideoCaijianActivity.class);
								break;
							case 5:
								enterActivity(videoPath, VideoFaceActivity.class);
								break;
							case 6:
								goTrimActivity(videoPath,1);
								break;
							case 7:
								goTrimActivity(videoPath,2);
								break;
							case 8:
								enterActivity(videoPath, VideoZimuActivity.class);
								break;
						}
					}
					break;
				case SELECT_EDIT_VIDEOS:
					editImageTemp = PictureSelector.obtainMultipleResult(data);
					paths.clear();
					// An empty or null selection starts nothing in this branch.
					if (editImageTemp != null && editImageTemp.size() > 0) {
						for (int i = 0; i < editImageTemp.size(); i++) {
							paths.add(editImageTemp.get(i).getPath());
						}
						Intent intent = new Intent(getActivity(), VideoPinjieActivity.class);
						intent.putStringArrayListExtra("paths", paths);
						startActivity(intent);
					}
					break;
				case SELECT_PICTURE_XIANGCE:
					editImageTemp = PictureSelector.obtainMultipleResult(data);
					paths = new ArrayList<>();
					System.out.println("AA--------1");
					if (editImageTemp != null && editImageTemp.size() > 0) {
						for (LocalMedia local : editImageTemp) {
							System.out.println("local======="+local.getPath());
							paths.add(local.getPath());
						}
					}
					System.out.println("AA--------2");
					// This intent is sent even when the selection is null or empty, in which case
					// "path" is an empty list.
					Intent intent = new Intent(getActivity(), DemoActivity.class);
					intent.putStringArrayListExtra("path", paths);
					startActivity(intent);
					break;
				case SELECT_PICTURE_GIF:
					editImageTemp = PictureSelector.obtainMultipleResult(data);
					paths = new ArrayList<>();
					if (editImageTemp != null && editImageTemp.size() > 0) {
						for (LocalMedia local : editImageTemp) {
							System.out.println("local======="+local.getPath());
							paths.add(local.getPath());
						}
					}

					break;
			}
		}
	}

	/**
	 * Passes the single video path under the extra key "path"; goTrimActivity below uses
	 * "videoPath" instead.
	 */
	public void enterActivity(String videoPath, Class activity_c) {

		Intent intent = new Intent(getActivity(), activity_c);
		intent.putExtra("path", videoPath);
		startActivity(intent);
	}

	public void goTrimActivity(String videoPath,int flag) {
		Intent intent = new Intent(getActivity(), TrimVideoActivity.class);
		intent.putExtra("videoPath",videoPath);
		intent.putExtra("flag",flag);
		startActivity(intent);
	}

	private PopupWindow popupWindow;
	private LinearLayout layout_close;
	private View contentView;
	private void showPopwindow() {
		// 加载弹出窗体的布局
		contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home, null);

		// A full-screen popup built from layout_home.
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// 设置popWindow弹出窗体可点击
		popupWindow.setFocusable(true);
		// The background drawable is set so that outside-touch dismissal works on the focusable
		// popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);

		// 设置popWindow的显示和消失动画
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

		layout_close = (LinearLayout)contentView.findViewById(R.id.layout_close);
		// The layout_close row is the in-layout way to close the popup.
		layout_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dissPopWindow();
			}
		});
	}

	public void openPopWindow() {

		if (popupWindow != null) {
			// Anchored to the activity's decor view at the bottom with no offset, so the fragment
			// must be attached to an activity when this runs.
			popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	// 关闭弹出窗口
	public void dissPopWindow() {

		// 关闭popwindow
		if (popupWindow != null) {
			// Safe to call before the popup exists, because of the null check.
			popupWindow.dismiss();
		}

	}



}
