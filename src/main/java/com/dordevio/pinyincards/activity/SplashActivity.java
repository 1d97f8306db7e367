/*
 * Launch screen. It loads shared data through Share.getData and then, after one second, opens
 * MainActivity and finishes itself. When its window focus changes and the stored first-in flag is
 * false, it sets the flag and shows a full-screen notice. In the notice, the user-agreement and
 * privacy-policy titles open PayKownActivity with flag 1 or 2, and either button dismisses the
 * notice and opens MainActivity. Pause and resume are reported to MobclickAgent.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.share.Share;
import com.dordevio.pinyincards.utils.ScreenUtil;
import com.dordevio.pinyincards.utils.UserInfoUtil;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {
	private View contentView;
	private PopupWindow popupWindow;
	private TextView tv_right,tv_left,tv_xieyi,tv_yinsi;
	/**
	 * The last value read from UserInfoUtil.getFirstin; false means the notice should be shown
	 * now.
	 */
	private boolean flag=false;
	private LinearLayout layout_close;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtil.setFullscreen(SplashActivity.this);
		setContentView(R.layout.activity_splash);
		Share.getData(this);
		startapp();
	}
	//延迟1秒进入主界面
	private void startapp() {
		// The Handler binds to the main looper, so the start-and-finish runs on the UI thread 1000
		// ms after onCreate.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(SplashActivity.this,
						MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
				finish();
			}
		}, 1000);
	}

	/**
	 * Paired with onResume so MobclickAgent sees each visit start and end.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Only builds the popup and its spans; nothing appears until openPopWindow is called.
	 */
	private void showPopwindow(){
		contentView = LayoutInflater.from(this).inflate(
				R.layout.layout_yinsi, null);
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		popupWindow.setFocusable(true);
		// A background is set because older platform versions only let a PopupWindow close on an
		// outside touch when it has one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		tv_left = (TextView) contentView.findViewById(R.id.tv_left);
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dissPopWindow();
				Intent intent = new Intent(SplashActivity.this,
						MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
				finish();
			}
		});
		tv_right = (TextView) contentView.findViewById(R.id.tv_right);
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dissPopWindow();
				Intent intent = new Intent(SplashActivity.this,
						MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
				finish();
			}
		});
		TextView textView = (TextView) contentView.findViewById(R.id.content2);
		SpannableStringBuilder spannable = new SpannableStringBuilder("请您先阅读并了解《用户协议》和《隐私政策》我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。");

		//添加指定位置文字的点击事件
		ClickableSpan clickLeft = new ClickableSpan() {// 响应点击事件的

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(SplashActivity.this, PayKownActivity.class);
				intent.putExtra("flag",1);
				startActivity(intent);

			}
		};

		ClickableSpan clickRight = new ClickableSpan() {// 响应点击事件的
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(SplashActivity.this, PayKownActivity.class);
				intent.putExtra("flag",2);
				startActivity(intent);
			}
		};
		// Index 8 is the opening bracket of the user-agreement title and the end at 14 is
		// exclusive, so 8 to 14 covers that bracketed title. Likewise 15 to 21 covers the
		// bracketed privacy-policy title. Changing the sentence shifts these ranges.
		spannable.setSpan(clickLeft, 8, 14,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置点击事件
		spannable.setSpan(clickRight, 15, 21,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置点击事件
		textView.setText(spannable);

		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#4169E1"));//关键字改为蓝色

		spannable.setSpan(colorSpan, 8, 14,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A new span object is needed because setting the same object again would move it rather
		// than colour a second range.
		spannable.setSpan(new ForegroundColorSpan(colorSpan.getForegroundColor()), 15, 21,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod, ClickableSpan ranges draw as text but do not receive taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());  //这句很重要，要添加 ，不然点击没反应
		// setText copies the spannable, so the colour spans added after the first call are shown
		// only through this second call.
		textView.setText(spannable);
	}
	/**
	 * Does nothing until showPopwindow has created the popup.
	 */
	public void openPopWindow() {
		if (popupWindow != null) {
			popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
		}
	}


	public void dissPopWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * This runs on every focus gain and loss. Because the flag is stored as true before the popup
	 * is shown, later focus changes skip the notice.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		System.out.println("has========"+hasFocus);
		flag = UserInfoUtil.getFirstin(this);
		if (!flag) {
			UserInfoUtil.setFirstin(SplashActivity.this, true);
			showPopwindow();
			openPopWindow();
		}
	}
}
