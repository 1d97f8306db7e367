/*
 * Registration screen that checks a phone number entered twice and a password entered twice, then
 * posts a sign-up request. It can also post a verification-code request and run a 60-second
 * countdown. Both requests go through requst, whose position argument (1 for code, 2 for sign-up)
 * chooses the parser for the response. The network callbacks and parsers run off the UI thread, so
 * they store the text to show in the shared messages field and post a message code to mHandler.
 * mHandler then shows or dismisses the loading dialog and the toasts on the main thread. A
 * successful sign-up closes the screen.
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

import java.io.IOException;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class NewRegisterActivity extends Activity implements View.OnClickListener {

    private TextView tv_register, tv_xieyi, tv_forgetpwd,
            tv_login, tv_title;
    private LinearLayout back;

    private EditText pwdEditText, phoneEditText, pwd2EditText,  phone2EditText;
    private String phone, phone2;
    private String message, password, password2, messages;
    /**
     * Message codes handled by mHandler; each one marks a step in the sign-up or verification-code
     * flow.
     */
    private static final int REGISTER_START = 10010;
    private static final int REGISTER_SUCESS = 10011;
    private static final int REGISTER_FAILED = 10012;
    private static final int GET_CODE_FAILED = 10013;
    private static final int GET_CODE_SUCESS = 10014;
    /**
     * Seconds left in the code countdown; getCode resets it to 60, and the countdown thread lowers
     * it once per second down to 0.
     */
    private int recLen = 60;
    private static final int GET_CODE_START = 10015;
    private static final int GET_CODE_ON = 10016;
    private static final int GET_CODE_OFF = 10017;
    private PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_newregister);
        initView();
    }

    private void initView() {

        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        tv_forgetpwd = findViewById(R.id.forgetpasswd);
        tv_login = findViewById(R.id.login);
        tv_xieyi = findViewById(R.id.login_xieyi);

        back.setOnClickListener(this);
        tv_xieyi.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_forgetpwd.setOnClickListener(this);

        tv_title = findViewById(R.id.top_title);
        tv_title.setText("用户注册");

        tv_register = findViewById(R.id.register);
        tv_register.setOnClickListener(this);

        phoneEditText = findViewById(R.id.phone_et);
        phone2EditText = findViewById(R.id.phone_et_double);
        pwdEditText = findViewById(R.id.password_et);
        pwd2EditText = findViewById(R.id.password_et_double);

        // Shared loading dialog: shown on REGISTER_START and dismissed when sign-up succeeds or
        // fails.
        promptDialog = new PromptDialog(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.register:
                //注册
                register();
                break;
            case R.id.forgetpasswd:
                enterActivity(ForgetPasswordActivity.class);
                break;
            case R.id.login_xieyi:
                goXieyiActivity();
                break;
            case R.id.login:
                enterActivity(LoginActivity.class);
                break;
            case R.id.send_code:
                //获取验证码,并启动倒计时
                getCode();
                break;
        }
    }

    /**
     * Opens the target screen and finishes this one, so leaving login or password reset does not
     * return to registration.
     */
    public void enterActivity(Class clazz) {
        startActivity(new Intent(this, clazz));
        finish();
    }

    /**
     * 跳转协议页面
     */
    private void goXieyiActivity() {
        // flag 1 is passed to PayKownActivity as an int extra, and the screen fades in instead of
        // using the default transition.
        Intent intent = new Intent(this, PayKownActivity.class);
        intent.putExtra("flag", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    /**
     * 获取验证码,并启动倒计时
     */
    private void getCode() {
        System.out.println("getCode==========1");
        // Rejects an empty field, any value containing '@' and anything longer than 11 characters.
        // Only then does it start the countdown and post {"phone": ...} with position 1.
        recLen = 60;
        phone = phoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getResources().getString(R.string.phoneandemailweikong), Toast.LENGTH_SHORT).show();
        } else {

            phone = phoneEditText.getText().toString();
            if (phone.contains("@")) {

                ToastUtil.showToast(this, getString(R.string.shoujihao));
                return;
            }
            if (phone.length() < 1 || phone.length() > 11) {

                ToastUtil.showToast(this, getString(R.string.phone_length_err));
                return;
            }

            //启动倒计时
            fasong();
            mHandler.sendEmptyMessage(GET_CODE_START);
            /**
             * 请求接口，获取验证码
             */
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "https://service.example/api/v1//sendCode";
            requst(url, jsonObject.toString(), 1);

        }
    }

    /**
     * Background countdown of 60 iterations. Each iteration posts GET_CODE_ON, sleeps one second
     * and lowers recLen, so recLen goes from 60 to 0 over about 60 s before GET_CODE_OFF is
     * posted. An interrupted sleep skips that decrement, but the loop still continues.
     */
    private void fasong() {
        //启动倒计时
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (int i = 60; i > 0; i--) {
                    mHandler.sendEmptyMessage(GET_CODE_ON);
                    if (i <= 0) {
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
     * Created during construction on the main thread, so it uses the main looper and every case
     * here runs on the UI thread. The toast text comes from the messages field, which is written
     * just before each send. GET_CODE_ON, GET_CODE_OFF and GET_CODE_START take no action here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case REGISTER_START:
                    promptDialog.showLoading("注册中...");
                    break;

                case REGISTER_SUCESS:
                    promptDialog.dismiss();
                    ToastUtil.showToast(NewRegisterActivity.this, "注册成功，请登录！");
                    // Finishing returns to whichever screen opened registration.
                    finish();
                    break;

                case REGISTER_FAILED:
                    promptDialog.dismiss();
                    ToastUtil.showToast(NewRegisterActivity.this, messages);
                    break;
                case GET_CODE_FAILED:
                    ToastUtil.showToast(NewRegisterActivity.this, messages);
                    break;

                case GET_CODE_ON:
                    break;

                case GET_CODE_OFF:
                    break;

                case GET_CODE_START:

                    break;

                case GET_CODE_SUCESS:
                    ToastUtil.showToast(NewRegisterActivity.this, " 验证码发送成功！");

                    break;
            }
        }
    };

    /**
     * 获取验证码解析
     *
     * @param msg
     */
    private void paseCode(String msg) {
        // msg is read before code, so a response without msg fails as a parse error and shows
        // analysis_exception. Code 200 reports success, and any other code shows the server's msg.
        try {
            JSONObject jsonObject2 = new JSONObject(msg);
            messages = jsonObject2.getString("msg");
            int code = jsonObject2.getInt("code");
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


    /**
     * 注册
     */
    private void register() {
        // The checks run in a fixed order and stop at the first failure: empty fields, phone
        // length of exactly 11, matching phones, password length of 6 to 12, matching passwords,
        // and finally no '@'. For example, matching 11-digit phones with the password "abc12" fail
        // the length check and show mimaguoduan.
        phone = phoneEditText.getText().toString();
        phone2 = phone2EditText.getText().toString();
        password = pwdEditText.getText().toString();
        password2 = pwd2EditText.getText().toString();
        if (phone.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.shuruphoneoremail), Toast.LENGTH_SHORT).show();
        } else if (phone2.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.shuruphoneoremail), Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.shurumima), Toast.LENGTH_SHORT).show();
        } else if (password2.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.shurumima), Toast.LENGTH_SHORT).show();
        } else if (phone.length() != 11) {
            Toast.makeText(this, getResources().getString(R.string.phone_length_err), Toast.LENGTH_SHORT).show();
        } else if (phone2.length() != 11) {
            Toast.makeText(this, getResources().getString(R.string.phone_length_err), Toast.LENGTH_SHORT).show();
        } else if (!phone.equals(phone2)) {
            Toast.makeText(this, getResources().getString(R.string.phone_double), Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6 || password.length() > 12) {
            Toast.makeText(this, getResources().getString(R.string.mimaguoduan), Toast.LENGTH_SHORT).show();
        } else if (password2.length() < 6 || password2.length() > 12) {
            Toast.makeText(this, getResources().getString(R.string.mimaguoduan), Toast.LENGTH_SHORT).show();
        } else if (!password.equals(password2)) {
            Toast.makeText(this, getResources().getString(R.string.pwd_double), Toast.LENGTH_SHORT).show();
        } else {

            if (phone.contains("@") || phone2.contains("@")) {
                ToastUtil.showToast(this, getString(R.string.shoujihao));
                return;
            }
            // The loading dialog appears before the request, and REGISTER_SUCESS or
            // REGISTER_FAILED dismisses it.
            mHandler.sendEmptyMessage(REGISTER_START);

            //请求
            JSONObject jsonObject = new JSONObject();
            try {
                // type is sent as 2, and the phone number is also used as user_name.
                jsonObject.put("type", 2);
                jsonObject.put("user_name", phone);
                jsonObject.put("phone", phone);
                jsonObject.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "https://service.example/api/v1//users/signUp";
            requst(url, jsonObject.toString(), 2);

        }
    }


    /**
     * 注册解析
     */
    private void pasrseRegister(String res) {
        // Here code is read before msg, unlike in paseCode; any JSONException sets messages to
        // regist_exception. The handler shows the messages field, not message.obj.
        try {
            JSONObject jsonObject1 = new JSONObject(res);
            int code = jsonObject1.getInt("code");
            messages = jsonObject1.getString("msg");
            if (code == 200) {
                mHandler.sendEmptyMessage(REGISTER_SUCESS);

            } else {
                mHandler.sendEmptyMessage(REGISTER_FAILED);
            }
        } catch (JSONException e) {
            messages = getString(R.string.regist_exception);
            Message message = mHandler.obtainMessage();
            message.what = REGISTER_FAILED;
            message.obj = getString(R.string.regist_exception);
            mHandler.sendMessage(message);
            e.printStackTrace();
        }
    }

    /**
     * Posts json with a text/x-markdown media type, using a new client for each call. position
     * chooses the handling: 1 goes to paseCode and 2 to pasrseRegister. On a network failure it
     * sets a fixed message and posts GET_CODE_FAILED or REGISTER_FAILED. Any other position value
     * is ignored in both callbacks.
     */
    public void requst(String url, String json, int position) {
        System.out.println("uurl========" + url);
        MediaType mediaType = MediaType.parse("text/x-markdown; charset=utf-8");
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(mediaType, json))
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("onResponse========" + e.getMessage());
                if (position == 1) {
                    //获取验证码错误
                    messages = "获取验证码失败";
                    mHandler.sendEmptyMessage(GET_CODE_FAILED);
                } else if (position == 2) {
                    //注册错误
                    messages = "登录失败";
                    mHandler.sendEmptyMessage(REGISTER_FAILED);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                System.out.println("onResponse========" + res);
                if (position == 1) {
                    //解析验证码结果
                    paseCode(res);
                } else if (position == 2) {
                    //解析注册返回值
                    pasrseRegister(res);
                }
            }
        });
    }
}
