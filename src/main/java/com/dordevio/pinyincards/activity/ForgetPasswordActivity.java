/*
 * Resets a forgotten password in two steps: a send-code request with the phone number, then a
 * reset request with phone, code and new password. Clicks check the input on the main thread, and
 * requst enqueues an OkHttp POST. Its callbacks run on a background thread, set the shared
 * messages field, then post a message id to mHandler, which shows toasts and the loading dialog or
 * closes the screen on the main thread. A separate thread drives the 60-second countdown on the
 * send-code button through the same handler, using recLen as the shared counter.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
 * 忘记密码: sends a code to the phone, then resets the password with it.
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

    private TextView tv_getcode;
    private EditText phoneEditText, codeEditText, pwdEditText, pwd2EditText;
    /**
     * phone is re-read from the input on every click. messages carries the server or fallback text
     * from a network callback to the handler, so it must be assigned before the matching message
     * id is sent.
     */
    private String phone, messages;
    /**
     * Message ids understood by mHandler; they only need to differ from each other within this
     * class.
     */
    private static final int RESET_START = 10010;
    private static final int RESET_SUCESS = 10011;
    private static final int RESET_FAILED = 10012;
    private static final int GET_CODE_FAILED = 10013;
    private static final int GET_CODE_SUCESS = 10014;
    private static final int GET_CODE_ON = 10016;
    private static final int GET_CODE_OFF = 10017;
    /**
     * Seconds shown on the send-code button. getCode resets it to 60 before each countdown, and
     * the countdown thread lowers it once per second.
     */
    private int recLen = 60;
    private PromptDialog promptDialog;

    /**
     * Bound to the thread that creates the activity, so view and dialog changes from the network
     * and timer threads all pass through here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESET_START:
                    promptDialog.showLoading("提交中...");
                    break;
                // Success hides the loading dialog, shows the server's msg and closes the screen.
                // Failure below does the same but stays open so the user can retry.
                case RESET_SUCESS:
                    promptDialog.dismiss();
                    ToastUtil.showToast(ForgetPasswordActivity.this, messages);
                    finish();
                    break;
                case RESET_FAILED:
                    promptDialog.dismiss();
                    ToastUtil.showToast(ForgetPasswordActivity.this, messages);
                    break;
                // GET_CODE_ON disables the button and shows the remaining seconds via off().
                // GET_CODE_OFF restores the button via on().
                case GET_CODE_ON:
                    off();
                    break;
                case GET_CODE_OFF:
                    on();
                    break;
                case GET_CODE_SUCESS:
                    ToastUtil.showToast(ForgetPasswordActivity.this, " 验证码发送成功！");
                    break;
                case GET_CODE_FAILED:
                    ToastUtil.showToast(ForgetPasswordActivity.this, messages);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_forget_password);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.screens_reset);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        tv_getcode = findViewById(R.id.send_code);
        tv_getcode.setOnClickListener(this);
        phoneEditText = findViewById(R.id.phone_et);
        codeEditText = findViewById(R.id.code_et);
        pwdEditText = findViewById(R.id.password_et);
        pwd2EditText = findViewById(R.id.password_et_double);
        // Created here, so every handler case that uses promptDialog assumes onCreate has already
        // run.
        promptDialog = new PromptDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.send_code:
                getCode();
                break;
            case R.id.tv_submit:
                resetPassword();
                break;
        }
    }

    /**
     * 获取验证码,并启动倒计时
     */
    private void getCode() {
        System.out.println("getCode==========1");
        // Reset before validation, so each accepted click starts its countdown from 60.
        recLen = 60;
        phone = phoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getResources().getString(R.string.phoneandemailweikong), Toast.LENGTH_SHORT).show();
        } else if (phone.contains("@")) {
            ToastUtil.showToast(this, getString(R.string.shoujihao));
        } else if (phone.length() > 11) {
            ToastUtil.showToast(this, getString(R.string.phone_length_err));
        } else {
            // The countdown starts before the request is sent and runs its full 60 seconds whether
            // sending succeeds or fails.
            fasong();
            JSONObject object = new JSONObject();
            try {
                object.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // position 1 makes requst and parse report through the GET_CODE_ ids.
            requst("https://service.example/api/v1//sendCode", object.toString(), 1);
        }
    }

    private void fasong() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sixty rounds: each posts GET_CODE_ON, then sleeps a second and decrements
                // recLen, so the button reads 60s, 59s, ... 1s and is then restored by
                // GET_CODE_OFF. An interrupted sleep skips that round's decrement, but the loop
                // still advances.
                for (int i = 60; i > 0; i--) {
                    mHandler.sendEmptyMessage(GET_CODE_ON);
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
     * 重置密码
     */
    private void resetPassword() {
        // Checks run in order and the first failure shows its toast and sends nothing: each field
        // non-empty, phone exactly 11 characters, password 6 to 12 characters inclusive, then both
        // password entries equal. For example, a 5-character password stops at the length check
        // even if both entries match.
        phone = phoneEditText.getText().toString();
        String code = codeEditText.getText().toString();
        String password = pwdEditText.getText().toString();
        String password2 = pwd2EditText.getText().toString();
        if (phone.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.shuruphoneoremail), Toast.LENGTH_SHORT).show();
        } else if (code.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.shuruyanzhengma), Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty() || password2.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.shurumima), Toast.LENGTH_SHORT).show();
        } else if (phone.length() != 11) {
            Toast.makeText(this, getResources().getString(R.string.phone_length_err), Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6 || password.length() > 12) {
            Toast.makeText(this, getResources().getString(R.string.mimaguoduan), Toast.LENGTH_SHORT).show();
        } else if (!password.equals(password2)) {
            Toast.makeText(this, getResources().getString(R.string.pwd_double), Toast.LENGTH_SHORT).show();
        } else {
            // The loading dialog is shown before the request and stays until RESET_SUCESS or
            // RESET_FAILED dismisses it.
            mHandler.sendEmptyMessage(RESET_START);
            JSONObject object = new JSONObject();
            try {
                object.put("phone", phone);
                object.put("code", code);
                object.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requst("https://service.example/api/v1//users/resetPassword", object.toString(), 2);
        }
    }

    /**
     * position 1 parses the send-code answer, position 2 the reset answer.
     */
    private void parse(String res, int position) {
        // Runs on OkHttp's callback thread. msg is read before code so either outcome can display
        // it, and only code 200 counts as success. A non-JSON body or a missing msg or code field
        // lands in the catch, which reports the parse-error text through the failure id for that
        // step.
        try {
            JSONObject jsonObject = new JSONObject(res);
            messages = jsonObject.getString("msg");
            boolean ok = jsonObject.getInt("code") == 200;
            if (position == 1) {
                mHandler.sendEmptyMessage(ok ? GET_CODE_SUCESS : GET_CODE_FAILED);
            } else {
                mHandler.sendEmptyMessage(ok ? RESET_SUCESS : RESET_FAILED);
            }
        } catch (JSONException e) {
            messages = getString(R.string.analysis_exception);
            mHandler.sendEmptyMessage(position == 1 ? GET_CODE_FAILED : RESET_FAILED);
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new OkHttpClient and POSTs the JSON string with a text/x-markdown utf-8
     * content type. enqueue returns at once, and both callbacks run off the main thread.
     */
    public void requst(String url, String json, final int position) {
        System.out.println("uurl========" + url);
        MediaType mediaType = MediaType.parse("text/x-markdown; charset=utf-8");
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(mediaType, json))
                .build();
        Call call = new OkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("onResponse========" + e.getMessage());
                if (position == 1) {
                    messages = "获取验证码失败";
                    mHandler.sendEmptyMessage(GET_CODE_FAILED);
                } else {
                    messages = "重置密码失败";
                    mHandler.sendEmptyMessage(RESET_FAILED);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status reaches this point, so success is decided only by the code field
                // inside the JSON body.
                String res = response.body().string();
                System.out.println("onResponse========" + res);
                parse(res, position);
            }
        });
    }

    //倒计时开始
    private void off() {
        // The button is disabled while counting, so it cannot start a second countdown thread, and
        // it shows the value as text such as "42s".
        tv_getcode.setEnabled(false);
        tv_getcode.setText(recLen + "s");
    }

    //倒计时结束
    private void on() {
        // Re-enabled with its default label once the countdown thread finishes.
        tv_getcode.setEnabled(true);
        tv_getcode.setText(R.string.fasongyanzheng);
    }
}
