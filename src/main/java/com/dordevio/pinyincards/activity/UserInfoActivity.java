/*
 * Shows the signed-in user's name and VIP details, first from values kept by UserInfoUtil and then
 * refreshed from the server. onCreate fills the views from stored values, then getUserInfo sends a
 * request carrying the stored token. parseUsrinfo writes the returned VIP fields back through
 * UserInfoUtil and posts LOGOUT_REFRESH, so mHandler re-reads them onto the text views. Logout
 * clears the login state at once, then uses two handler messages to show a loading prompt and
 * close the screen two seconds later.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.utils.ScreenUtil;
import com.dordevio.pinyincards.utils.ToastUtil;
import com.dordevio.pinyincards.utils.UserInfoUtil;
import com.dordevio.pinyincards.utils.VipNameUtil;

import java.io.IOException;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity implements View.OnClickListener{
    private LinearLayout back;
    private TextView tv_title,tv_name,tv_vip,tv_vipdate,tv_logout;
    /**
     * Filled from the server response; together with VIP type and status it decides whether
     * PhoneCheckActivity is opened.
     */
    private boolean phone_active;
    private PromptDialog promptDialog;
    /**
     * Message codes for mHandler; LOGOUT_REFRESH is also sent after a successful user-info fetch,
     * not only around logout.
     */
    private static final int LOGOUT_START = 10010;
    private static final int LOGOUT_SUCESS = 10011;
    private static final int LOGOUT_REFRESH = 10012;
    /**
     * Created while the activity is constructed, so it handles messages on the main thread even
     * when they are sent from the network callback.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGOUT_START:
                    promptDialog.showLoading("退出登录中...");
                    break;
                case LOGOUT_SUCESS:
                    promptDialog.dismiss();
                    ToastUtil.showToast(UserInfoActivity.this,"已退出");
                    finish();
                    break;
                case LOGOUT_REFRESH:
                    // Re-reads the values parseUsrinfo has just stored instead of taking them from
                    // the message.
                    int vipType = UserInfoUtil.getViptype(UserInfoActivity.this);
                    int vipStatus = UserInfoUtil.getStatus(UserInfoActivity.this);
                    tv_vip.setText(VipNameUtil.getVipName(vipType,vipStatus));
                    tv_vipdate.setText(UserInfoUtil.getVipdays(UserInfoActivity.this)+"天");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_userinfo);
        initView();
        getUserInfo();
    }

    private void initView() {
        back = (LinearLayout) findViewById(R.id.back);
        tv_title = (TextView)findViewById(R.id.top_title);
        tv_title.setText("用户信息");
        tv_name = (TextView)findViewById(R.id.userinfo_name);
        tv_vip =  (TextView)findViewById(R.id.userinfo_vip);
        tv_logout = (TextView)findViewById(R.id.logout);
        tv_vipdate = (TextView)findViewById(R.id.userinfo_vipdate);
        promptDialog = new PromptDialog(this);
        back.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        // Stored values are shown at once and may be stale until the server response arrives.
        tv_name.setText(UserInfoUtil.getUsername(this));
        int vipType = UserInfoUtil.getViptype(UserInfoActivity.this);
        int vipStatus = UserInfoUtil.getStatus(UserInfoActivity.this);
        tv_vip.setText(VipNameUtil.getVipName(vipType,vipStatus));
        tv_vipdate.setText(UserInfoUtil.getVipdays(this)+"天");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.logout:
                logout();
                break;
        }
    }

    private void logout() {
        // Login state is cleared before the delay, so leaving the screen early still leaves the
        // user logged out.
        UserInfoUtil.setLoginState(this,false);
        mHandler.sendEmptyMessage(LOGOUT_START);
        // The loading prompt from LOGOUT_START stays up for 2000 ms before this message dismisses
        // it and finishes the activity.
        mHandler.sendEmptyMessageDelayed(LOGOUT_SUCESS,2000);
    }

    public void getUserInfo() {
        String token = UserInfoUtil.getToken(this);
        // With no token, the login screen is opened and no request is made; this activity itself
        // is not finished.
        if(token == null) {
            ToastUtil.showToast(this,"用户登录过期，请重新登录!");
            Intent it = new Intent(UserInfoActivity.this,LoginActivity.class);
            startActivity(it);
            return;
        }
        final Request.Builder builder = new Request.Builder();
        Request request = builder
                .url("https://api.example/api/v1//users/getUserInfo")
                .addHeader("token",token)
                .build();
        // A new client is built for every call.
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        // enqueue returns at once; OkHttp runs the callbacks on its own worker thread, not the UI
        // thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only printed; the screen keeps the stored values.
                System.out.println("res"+"============failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                System.out.println("ressss"+"============"+res);
                parseUsrinfo(res);
            }
        });
    }

    private void parseUsrinfo(String res) {
        try {
            JSONObject jo = new JSONObject(res);
            // Only 200 (success) and 602 (login expired) are handled; any other code leaves
            // everything unchanged.
            int code = jo.getInt("code");
            System.out.println("code========"+code);
            if(code == 200 ) {
                JSONObject datajson = jo.getJSONObject("data");
                // All fields are read before any is stored, so a missing key throws JSONException
                // before anything is saved.
                int vipType = datajson.getJSONObject("vip_info").getInt("vip_type");
                int vipdays = datajson.getJSONObject("vip_info").getInt("days");
                System.out.println("vipdays=========="+vipdays);
                String vipdate = datajson.getJSONObject("vip_info").getString("expire_date");
                int status = datajson.getJSONObject("vip_info").getInt("status");
                phone_active =  datajson.getBoolean("phone_active");
                UserInfoUtil.setViptype(this,vipType);
                UserInfoUtil.setVipdays(this,vipdays);
                UserInfoUtil.setVipdate(this,vipdate);
                UserInfoUtil.setStatus(this,status);
                UserInfoUtil.setLoginState(this, true);
                // Example: vip_type 2, status 1 and phone_active false opens PhoneCheckActivity;
                // vip_type 0 or status 0 does not.
                if (vipType > 0 && status == 1 && !phone_active) {
                    Intent it = new Intent(UserInfoActivity.this,PhoneCheckActivity.class);
                    startActivity(it);
                }
                // Sent whether or not the phone check screen was opened.
                mHandler.sendEmptyMessage(LOGOUT_REFRESH);
            } else if (code == 602) {
                ToastUtil.showToast(this,"用户登录过期，请重新登录!");
                Intent it = new Intent(UserInfoActivity.this,LoginActivity.class);
                startActivity(it);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
