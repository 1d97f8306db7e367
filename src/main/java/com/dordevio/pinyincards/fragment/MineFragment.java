/*
 * Drives the profile or settings screen, whose four rows open feedback, clear the cache, open the
 * store page or show the about screen. initView shows the current cache size. clean() works with
 * the Handler: it posts a loading message at once and a finished message 2 seconds later, which
 * hides the dialog and resets the label. The remaining methods send the user to login, payment or
 * profile screens based on the stored login and VIP state.
 */
package com.dordevio.pinyincards.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.activity.AboutActivity;
import com.dordevio.pinyincards.activity.FankuiActivity;
import com.dordevio.pinyincards.activity.LoginActivity;
import com.dordevio.pinyincards.activity.PayActivity;
import com.dordevio.pinyincards.activity.PayKownActivity;
import com.dordevio.pinyincards.activity.UserInfoActivity;
import com.dordevio.pinyincards.share.Share;
import com.dordevio.pinyincards.utils.DataCleanManager;
import com.dordevio.pinyincards.utils.MarketUtils;
import com.dordevio.pinyincards.utils.PropertiesUtils;
import com.dordevio.pinyincards.utils.UserInfoUtil;
import com.dordevio.pinyincards.view.CommomDialog;

import me.leefeng.promptlibrary.PromptDialog;

public class MineFragment extends Fragment implements View.OnClickListener {

	private static final String ARG_SHOW_TEXT = "text";

	private String mContentText;
	private PromptDialog promptDialog;
	private TextView tv_cache;
	/**
	 * Message codes that clean() posts and mHandler switches on.
	 */
	private static final int LOADING = 10010;
	private static final int LOADED = 10011;

	public static MineFragment newInstance(String text) {
		MineFragment fragment = new MineFragment();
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
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		initView(view);

		return view;
	}

	private LinearLayout layout1,layout2,layout3,layout4;

	private void initView(View view) {
		layout1 = (LinearLayout)view.findViewById(R.id.mine_1);
		layout2 = (LinearLayout)view.findViewById(R.id.mine_2);
		layout3 = (LinearLayout)view.findViewById(R.id.mine_3);
		layout4 = (LinearLayout)view.findViewById(R.id.mine_4);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		promptDialog = new PromptDialog(getActivity());
		tv_cache = (TextView)view.findViewById(R.id.tv_cache);
		// If the size lookup throws, the label is set to null and so appears empty.
		String totalCacheSize = null;
		try {
			totalCacheSize = DataCleanManager.getTotalCacheSize(getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_cache.setText(totalCacheSize);
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.mine_1:
				enTerActivity(FankuiActivity.class);
				break;
			case R.id.mine_2:
				clean();
				break;
			case R.id.mine_3:
				pushApp(getActivity());
				break;
			case R.id.mine_4:
				enTerActivity(AboutActivity.class);
				break;
		}
	}


	/**
	 * A logged-in user with viptype 1 and status 1 gets an alert and stays here. Any other
	 * logged-in user goes to PayActivity, and a logged-out user goes to LoginActivity.
	 */
	public void goPayActivity() {
		boolean loginState = UserInfoUtil.getLoginState(getActivity());
		int viptype = UserInfoUtil.getViptype(getActivity());
		int status = UserInfoUtil.getStatus(getActivity());
		if (loginState) {// 跳转到购买会员界面
			if (viptype == 1 && status == 1) {
				String msg = "您已经是永久VIP了";
				CommomDialog.showAlertDialog(getActivity(), msg);
				return;
			}
			Intent in = new Intent(getActivity(), PayActivity.class);
			startActivity(in);
		} else {
			Intent in = new Intent(getActivity(), LoginActivity.class);
			startActivity(in);
		}


	}

	private void userInfo() {
		boolean loginState = UserInfoUtil.getLoginState(getActivity());
		if (!loginState) {
			Intent in = new Intent(getActivity(), LoginActivity.class);
			startActivity(in);
		} else {
			Intent intent = new Intent(getActivity(), UserInfoActivity.class);
			startActivity(intent);
		}

	}

	private void goYinsiActivity() {
		Intent intent = new Intent(getActivity(), PayKownActivity.class);
		intent.putExtra("flag",2);
		startActivity(intent);
	}

	private boolean loginState = false;

	/**
	 * The cache is cleared synchronously between the two messages, and the recomputed size is
	 * discarded. The label always shows "0B" once LOADED arrives 2000 ms later, whatever remains.
	 */
	private void clean() {
		mHandler.sendEmptyMessage(LOADING);
		DataCleanManager.cleanInternalCache(getActivity());
		try {
			DataCleanManager.getTotalCacheSize(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.sendEmptyMessageDelayed(LOADED, 2000);
	}

	/**
	 * Created when the fragment is constructed and bound to that thread's Looper; the messages
	 * touch views and the dialog.
	 */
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
					tv_cache.setText("0B");
					break;
			}
		}
	};

	public void enTerActivity(Class activity) {
		Intent intent = new Intent(getActivity(),activity);
		startActivity(intent);
	}

	/**
	 * Opens the store page as HomeFragment.pushApp does, but without setting the lock.
	 */
	public void pushApp(Activity mContext) {
		String shortChannelname = PropertiesUtils.getMarkeyName(mContext,
				Share.MARKET);
		MarketUtils.launchAppDetail(mContext, Share.PACKAGENAME,
				shortChannelname);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume, so the field follows logins made in other screens.
		loginState = UserInfoUtil.getLoginState(getActivity());
	}

}
