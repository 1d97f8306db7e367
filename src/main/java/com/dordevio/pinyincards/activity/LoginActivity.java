/*
 * Signs a user in with phone number and password. login() checks the fields, shows a loading
 * dialog and enqueues a POST. The callback thread passes the body to parseLogin, which on success
 * stores login state, token and username through UserInfoUtil before signalling mHandler. The
 * handler then toasts and closes the screen, or shows the failure text held in messages. Register
 * and forgot-password open those screens and close this one.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.utils.ScreenUtil;
import com.dordevio.pinyincards.utils.ToastUtil;
import com.dordevio.pinyincards.utils.UserInfoUtil;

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
 * 登录页面: on success stores login state, token and username and closes.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText phoneEditText, pwdEditText;
    /**
     * Written on the callback thread and read by the handler; it must be set before LOGIN_FAILED
     * is sent.
     */
    private String messages;
    /**
     * Message ids for this activity's own handler, so reusing values from other screens does not
     * clash.
     */
    private static final int LOGIN_START = 10010;
    private static final int LOGIN_SUCESS = 10011;
    private static final int LOGIN_FAILED = 10012;
    private PromptDialog promptDialog;

    /**
     * Runs on the main thread, where the dialog and toasts must be touched.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_START:
                    promptDialog.showLoading("登录中...");
                    break;
                case LOGIN_SUCESS:
                    promptDialog.dismiss();
                    ToastUtil.showToast(LoginActivity.this, "登录成功");
                    // Closes only after parseLogin has already stored the user data.
                    finish();
                    break;
                case LOGIN_FAILED:
                    promptDialog.dismiss();
                    ToastUtil.showToast(LoginActivity.this, messages);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_login);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.screens_login_title);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.forgetpasswd).setOnClickListener(this);
        phoneEditText = findViewById(R.id.phone_et);
        pwdEditText = findViewById(R.id.password_et);
        promptDialog = new PromptDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login:
                login();
                break;
            case R.id.register:
                enterActivity(NewRegisterActivity.class);
                break;
            case R.id.forgetpasswd:
                enterActivity(ForgetPasswordActivity.class);
                break;
        }
    }

    /**
     * Finishes this screen after starting the next, so pressing back there does not return to
     * login.
     */
    public void enterActivity(Class clazz) {
        startActivity(new Intent(this, clazz));
        finish();
    }

    /**
     * 登录
     */
    private void login() {
        // Order of checks: empty phone, empty password, phone length not 11, password outside 6 to
        // 12 characters, then '@'. An 11-character string containing '@' passes the length check
        // and is caught only by the last test.
        String phone = phoneEditText.getText().toString();
        String password = pwdEditText.getText().toString();
        if (phone.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.shuruphoneoremail), Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.shurumima), Toast.LENGTH_SHORT).show();
        } else if (phone.length() != 11) {
            Toast.makeText(this, getResources().getString(R.string.phone_length_err), Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6 || password.length() > 12) {
            Toast.makeText(this, getResources().getString(R.string.mimaguoduan), Toast.LENGTH_SHORT).show();
        } else if (phone.contains("@")) {
            ToastUtil.showToast(this, getString(R.string.shoujihao));
        } else {
            // Loading dialog shown before sending; LOGIN_SUCESS or LOGIN_FAILED dismisses it.
            mHandler.sendEmptyMessage(LOGIN_START);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);
                jsonObject.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requst("https://service.example/api/v1//users/signIn", jsonObject.toString(), 1);
        }
    }

    /**
     * 登录解析
     */
    private void parseLogin(String res) {
        // Code 200 requires a data object with token and user_name. Stored values are written
        // before LOGIN_SUCESS is posted, so the handler never closes before storage is done. Any
        // non-JSON body or missing field goes to the catch and reports the parse-error text.
        try {
            JSONObject jsonObject = new JSONObject(res);
            int code = jsonObject.getInt("code");
            messages = jsonObject.getString("msg");
            if (code == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                UserInfoUtil.setLoginState(this, true);
                UserInfoUtil.setToken(this, data.getString("token"));
                UserInfoUtil.setUsername(this, data.getString("user_name"));
                mHandler.sendEmptyMessage(LOGIN_SUCESS);
            } else {
                mHandler.sendEmptyMessage(LOGIN_FAILED);
            }
        } catch (JSONException e) {
            messages = getString(R.string.analysis_exception);
            mHandler.sendEmptyMessage(LOGIN_FAILED);
            e.printStackTrace();
        }
    }

    /**
     * Sends the JSON string as a POST with a new OkHttpClient. The position argument does not
     * change the request or how the answer is handled.
     */
    public void requst(String url, String json, int position) {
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
                // A transport failure always reports the same fixed login-failure text.
                messages = "登录失败";
                mHandler.sendEmptyMessage(LOGIN_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // parseLogin runs here on the callback thread and uses the activity as the context
                // for UserInfoUtil.
                String res = response.body().string();
                System.out.println("onResponse========" + res);
                parseLogin(res);
            }
        });
    }
}
