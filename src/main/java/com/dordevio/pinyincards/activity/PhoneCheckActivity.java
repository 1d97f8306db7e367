/*
 * Verifies a phone number with an SMS code. "Send code" checks the typed number, starts a
 * 60-second countdown on the send button and POSTs the number to the send-code endpoint. "Finish"
 * PATCHes the number and the typed code, with the stored token, to the activate-phone endpoint.
 * Both requests go through requst. Its OkHttp callbacks run off the main thread, so they store
 * text in the shared messages field and then post a what-code to mHandler, which does all dialog,
 * toast and button work on the main thread. A successful activation closes the screen.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.utils.ScreenUtil;
import com.dordevio.pinyincards.utils.ToastUtil;
import com.dordevio.pinyincards.utils.UserInfoUtil;
import com.dordevio.pinyincards.view.CommomDialog;

import java.io.IOException;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCheckActivity extends Activity implements View.OnClickListener{

	private LinearLayout back;
	private TextView tv_register,tv_getcode;
	private EditText phoneEditText;
	private EditText codeEditText;
	/**
	 * Overwritten in checkPhone with the typed code before it is put into the request, so this
	 * initial value never reaches the server.
	 */
	private String yanzheng="123456";
	private PromptDialog promptDialog;
	/**
	 * What-codes for mHandler: REGISTER_* drive the activation request and GET_CODE_* drive the
	 * code request and countdown; they only need to be distinct within this handler.
	 */
	private static final int REGISTER_START = 10010;
	private static final int REGISTER_SUCESS = 10011;
	private static final int REGISTER_FAILED = 10012;
	private static final int GET_CODE_FAILED = 10013;
	private static final int GET_CODE_SUCESS = 10014;
	private static final int GET_CODE_START = 10015;
	//倒计时开始
	private static final int GET_CODE_ON = 10016;

	//倒计时结束
	private static final int GET_CODE_OFF = 10017;

	/**
	 * Seconds left on the send button. getCode resets it to 60, the fasong thread decrements it
	 * once a second, and off() reads it on the main thread.
	 */
	private int recLen = 60;
	/**
	 * Either the server's "msg" text or a local error text. The network callback writes it before
	 * posting the what-code that displays it.
	 */
	private String messages;
	private TextView tv_check;
	private String phone;
	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity (the
	 * main thread); this is how network and countdown threads reach the UI.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case REGISTER_START:
				promptDialog.showLoading("验证中...");
				break;
			// Shows the server's message, then finish returns to the previous screen.
			case REGISTER_SUCESS:
				promptDialog.dismiss();
				ToastUtil.showToast(PhoneCheckActivity.this, messages);
				finish();
				break;
			// Shows a fixed alert text; messages is not used on this path.
			case REGISTER_FAILED:
				promptDialog.dismiss();
				CommomDialog.showAlertDialog(PhoneCheckActivity.this, "手机验证失败，请重试！");
				break;
			case GET_CODE_START:

				break;
			// Arrives once per countdown tick; off() both disables the button and shows the
			// current recLen.
			case GET_CODE_ON:
				off();
				break;
			case GET_CODE_OFF:
				on();
				break;
			case GET_CODE_SUCESS:

				ToastUtil.showToast(PhoneCheckActivity.this, " 验证码发送成功！");
				break;
			case GET_CODE_FAILED:
				ToastUtil.showToast(PhoneCheckActivity.this, messages);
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
		setContentView(R.layout.activity_phone_check);
		initView();
	}

	private void initView() {

		back = (LinearLayout) findViewById(R.id.pass_back);
		back.setOnClickListener(this);
		tv_register = (TextView) findViewById(R.id.register);
		tv_register.setOnClickListener(this);
		phoneEditText = (EditText) findViewById(R.id.phone_et);
		codeEditText = (EditText) findViewById(R.id.code_et);
		tv_getcode = (TextView) findViewById(R.id.send_code);
		tv_getcode.setOnClickListener(this);
		promptDialog = new PromptDialog(this);
		tv_check = (TextView) findViewById(R.id.over_check);
		tv_check.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pass_back:
			finish();
			break;

		case R.id.register:// 立即注册
			enterActivity(NewRegisterActivity.class);
			
			break;
		case R.id.login:// 立即登陆
			enterActivity(LoginActivity.class);
			break;
		case R.id.send_code:// 发送验证码
			getCode();
			break;
		case R.id.over_check:// 完成验证
			checkPhone();
			break;
		default:
			break;
		}
	}

	/**
	 * The target screen replaces this one: because this activity finishes, Back does not return
	 * here.
	 */
	public void enterActivity(Class clas) {

		startActivity(new Intent(this, clas));
		finish();
	}
	private void goXieyiActivity() {
		startActivity(new Intent(PhoneCheckActivity.this, PayKownActivity.class));
		overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);

	}

	/**
	 * Checks run in this order: empty input shows a toast, anything containing '@' is rejected as
	 * not a phone number, and more than 11 characters is rejected (e.g. a 12-digit entry). Only
	 * input that passes all three starts the countdown and the request.
	 */
	private void getCode() {
		System.out.println("getCode==========1");
		recLen = 60;
		phone = phoneEditText.getText().toString();
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(this, getResources().getString(R.string.phoneandemailweikong), Toast.LENGTH_SHORT).show();
		}else {
			phone = phoneEditText.getText().toString();
			if (phone.contains("@")) {
				ToastUtil.showToast(PhoneCheckActivity.this,getString(R.string.shoujihao));
				return;
			}
			if (phone.length() < 1 || phone.length() > 11) {// 手机号位数不正确
				ToastUtil.showToast(PhoneCheckActivity.this, getString(R.string.phone_length_err));
				return;
			}
			// The countdown starts before the request is sent and runs its full length whether or
			// not sending succeeds.
			fasong();
			mHandler.sendEmptyMessage(GET_CODE_START);
			JSONObject object = new JSONObject();

			try {
				object.put("phone", phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Position 1 selects the POST branch in requst, and paseCode handles the reply.
			requst("https://api.example/api/v1//sendCode", object.toString(),1);
		}
	}
	/**
	 * For i from 60 down to 1, it posts GET_CODE_ON, sleeps one second and decrements recLen, so
	 * the button shows 60s, 59s … 1s. GET_CODE_OFF follows about 60 seconds after the start.
	 */
	private void fasong(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 60; i >0; i--)
				{
					mHandler.sendEmptyMessage(GET_CODE_ON);
					if(i<=0){
						break;
					}
					try {
						Thread.sleep(1000);
						recLen--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(GET_CODE_OFF);
			}
		}).start();
	}

	/**
	 * "msg" is read before "code", so messages holds the server text for both outcomes; a code of
	 * 200 means sent. Non-JSON input or a missing key falls to the catch block with a local text.
	 */
	private void paseCode(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);

			messages = jsonObject.getString("msg");
			int code = jsonObject.getInt("code");
			if (code == 200) {

				mHandler.sendEmptyMessage(GET_CODE_SUCESS);

			} else {

				mHandler.sendEmptyMessage(GET_CODE_FAILED);
			}

		} catch (JSONException e) {
			messages = getString(R.string.analysis_exception);
			mHandler.sendEmptyMessage(GET_CODE_FAILED);
			e.printStackTrace();
		}
	}


	private void checkPhone() {
		phone = phoneEditText.getText().toString();
		yanzheng = codeEditText.getText().toString();
		System.out.println("yanzheng==============");
		if(phone.isEmpty()){
			Toast.makeText(this, getResources().getString(R.string.shuruphoneoremail), Toast.LENGTH_SHORT).show();
			return;
		}
		if(yanzheng.isEmpty()){
			Toast.makeText(this, getResources().getString(R.string.shuruyanzhengma), Toast.LENGTH_SHORT).show();
			return;
		}

		// Both fields are already known to be non-empty here.
		if(phone.isEmpty()&&phone.length()<11&&yanzheng.isEmpty()){
			Toast.makeText(this, getResources().getString(R.string.shuruphoneoremail), Toast.LENGTH_SHORT).show();
			return;
		}
		if (phone.contains("@")) {
			ToastUtil.showToast(PhoneCheckActivity.this,getString(R.string.shoujihao));
			return;
		}

		if (phone.length() < 1 || phone.length() > 11) {// 手机号位数不正确
			ToastUtil.showToast(PhoneCheckActivity.this, getString(R.string.phone_length_err));
			return;
		}

		// Every later outcome (REGISTER_SUCESS or REGISTER_FAILED) dismisses this loading dialog.
		mHandler.sendEmptyMessage(REGISTER_START);
		JSONObject object = new JSONObject();

		try {
			object.put("phone", phone);
			object.put("code", yanzheng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Position 2 selects the PATCH-with-token branch in requst, and pasrseRegister handles the
		// reply.
		requst("https://api.example/api/v1//users/activePhone", object.toString(),2);
	}

	/**
	 * "code" is read first, so a reply without it skips updating messages and goes straight to the
	 * catch block.
	 */
	private void pasrseRegister(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			int code = jsonObject.getInt("code");
			messages = jsonObject.getString("msg");
			if (code == 200) {

				mHandler.sendEmptyMessage(REGISTER_SUCESS);

			} else {
				mHandler.sendEmptyMessage(REGISTER_FAILED);
			}

		} catch (JSONException e) {
			// Goes through REGISTER_FAILED, which closes the loading dialog and shows the failure;
			// message.obj is not read by the handler.
			messages = getString(R.string.regist_exception);
			Message message = mHandler.obtainMessage();
			message.what = REGISTER_FAILED;
			message.obj = getString(R.string.regist_exception);
			mHandler.sendMessage(message);
			e.printStackTrace();
		}
	}
	/**
	 * Position 1 builds a POST with no auth header; position 2 builds a PATCH carrying the "token"
	 * header from UserInfoUtil. The callers in this class pass only 1 or 2, and the same position
	 * later picks the failure text and the parser.
	 */
	public void requst(String url, String json, int position) {

		System.out.println("uurl========"+url);
		MediaType JSON = MediaType.parse("text/x-markdown; charset=utf-8");
		Request request = null;
		if (position==1) {

			request = new Request.Builder()

					.url(url)

					.post(RequestBody.create(JSON, json)).build();

		}else if(position==2){
			request = new Request.Builder()

					.url(url).addHeader("token", UserInfoUtil.getToken(this))
					.patch(RequestBody.create(JSON, json))
					.build();

		}

		OkHttpClient okHttpClient = new OkHttpClient();

		Call call = okHttpClient.newCall(request);
		// enqueue returns at once and the callbacks run on an OkHttp worker thread, which is why
		// they only set fields and post to mHandler.
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println("onResponse========"+e.getMessage());
				if (position==1) {
					messages="获取验证码失败";
					mHandler.sendEmptyMessage(GET_CODE_FAILED);
				}else if(position==2){
					messages="验证失败";
					mHandler.sendEmptyMessage(REGISTER_FAILED);
				}


			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// A non-2xx HTTP status still arrives here; success is judged only by the JSON
				// "code" field.
				final String response2 = response.body().string();
				System.out.println("onResponse========" + response2);

				if (position==1) {
					paseCode(response2);
				}else if(position==2){
					pasrseRegister(response2);
				}


			}
		});

	}
	//倒计时开始
	private void off() {
		// Disabled so the user cannot tap again during the countdown; the label reads like "42s".
		tv_getcode.setEnabled(false);
		tv_getcode.setText(recLen + "s");
	}

	//倒计时结束
	private void on() {
		// Re-enables the button and restores the normal send label once the countdown thread
		// finishes.
		tv_getcode.setEnabled(true);
		tv_getcode.setText(R.string.fasongyanzheng);
	}

}
