/*
 * Settings screen with a back row and four rows: privacy page, feedback, cache cleaning and about.
 * Cleaning clears the internal cache on the main thread and then brings up a loading dialog that a
 * delayed LOADED message closes with a "done" toast. Other rows open their screen on top of this
 * one.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.utils.DataCleanManager;
import com.dordevio.pinyincards.utils.ScreenUtil;
import com.dordevio.pinyincards.utils.ToastUtil;

import me.leefeng.promptlibrary.PromptDialog;

public class SetupActivity extends Activity implements View.OnClickListener{

	private LinearLayout back,layout_yinsi,layout_fankui,layout_clean,layout_about;
	private PromptDialog promptDialog;
	/**
	 * What-codes for mHandler that show and hide the cleaning dialog.
	 */
	private static final int LOADING = 10010;
	private static final int LOADED = 10011;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case LOADING:
					promptDialog.showLoading("清理中...");
					break;
				case LOADED:
					promptDialog.dismiss();
					ToastUtil.showToast(SetupActivity.this,"清理完成！");
					break;

				default:
					break;
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtil.setFullscreen(this);
		setContentView(R.layout.activity_setup);
		initView();
	}

	private void initView() {
		back =(LinearLayout) findViewById(R.id.back);
		layout_yinsi =(LinearLayout) findViewById(R.id.setup_0);
		layout_fankui =(LinearLayout) findViewById(R.id.setup_1);
		layout_clean =(LinearLayout) findViewById(R.id.setup_2);
		layout_about =(LinearLayout) findViewById(R.id.setup_3);
		back.setOnClickListener(this);
		layout_yinsi.setOnClickListener(this);
		layout_fankui.setOnClickListener(this);
		layout_clean.setOnClickListener(this);
		layout_about.setOnClickListener(this);
		promptDialog=new PromptDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.setup_0:
			goYinsiActivity();
			break;
		case R.id.setup_1:
			enTerActivity(FankuiActivity.class);
			break;
		case R.id.setup_2:
			clean();
			break;
		case R.id.setup_3:
			enTerActivity(AboutActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * This does not finish, unlike PhoneCheckActivity.enterActivity, so Back returns to settings.
	 */
	public void enTerActivity(Class clas) {

		startActivity(new Intent(this, clas));

	}
	private void goYinsiActivity() {
		Intent intent =new Intent(SetupActivity.this, PayKownActivity.class);
		// flag 2 is the same value SplashActivity sends from its privacy-policy link, and 1 is its
		// user-agreement link.
		intent.putExtra("flag",2);
		startActivity(intent);

	}

	private void clean(){
		// mHandler runs on this same main thread, so LOADING is handled only after clean()
		// returns. The dialog therefore appears after the cache is cleared and covers only the
		// 2-second delay.
		mHandler.sendEmptyMessage(LOADING);
		DataCleanManager.cleanInternalCache(SetupActivity.this);
		try {
			// The returned size is discarded; a failure is only printed and does not stop the
			// LOADED message.
			DataCleanManager.getTotalCacheSize(SetupActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.sendEmptyMessageDelayed(LOADED,2000);
	}
	

}
