/*
 * Hosts the main two-page screen: a ViewPager holds a HomeFragment and a TeachFragment, which the
 * user switches by swiping or by the two bottom navigation icons. A record icon opens
 * VideoCameraActivity. On Android 6.0 and later, onCreate first asks for whichever camera, audio,
 * phone-state and storage permissions are not yet held, and then builds the views. A
 * member-refresh path fetches the profile with the stored token through OkHttp, saves the VIP
 * fields through UserInfoUtil, and may send the user to phone binding or to login. Back must be
 * pressed twice within three seconds to close the screen.
 */
package com.dordevio.pinyincards.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.marvhong.videoeditor.ui.activity.VideoCameraActivity;
import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.fragment.HomeFragment;
import com.dordevio.pinyincards.fragment.TeachFragment;
import com.dordevio.pinyincards.utils.ScreenUtil;
import com.dordevio.pinyincards.utils.ToastUtil;
import com.dordevio.pinyincards.utils.UserInfoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * MainActivity
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    //储存所有的fragment
    private List<Fragment> mFragments;
    //viewpager
    private ViewPager mViewPager;

    private ImageView image_video_edit, image_video_tuijian;
    /**
     * Set by the first back press and cleared by a delayed task 3000 ms later; a second press
     * while it is true finishes the activity.
     */
    private boolean hasPressedBack;
    private ImageView image_record;
    private String name;
    private FragmentPagerAdapter mAdapter;
    /**
     * Phone-binding flag from the last successful profile response; a member whose status is 1 and
     * whose flag is false is sent to PhoneCheckActivity.
     */
    private boolean phone_active;

 
    /**
     * 申请权限的请求码
     */
    private final int PERMISSION_CODES = 1001;
    /**
     * requestPermission checks each of these in turn; only the ones not yet granted are requested,
     * all under the single request code PERMISSION_CODES.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Set in onRequestPermissionsResult when the first returned result is not a denial.
     */
    private boolean permissionGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_main);

        // Runtime permission requests exist only from API 23; on older versions the permissions
        // are granted at install, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //根据sdk版本判断，如果大于sdk 23 就检测一下权限
            requestPermission();
        }

        initView();
    }

    /**
     * 已登录的会员用户刷新会员信息
     */
    private void initVipstatus() {
        //判断是否已经登录
        boolean loginState = UserInfoUtil.getLoginState(MainActivity.this);
        System.out.println("loginstate===========" + loginState);
        // Only a logged-in user whose stored vip type is non-zero triggers a network refresh;
        // logged-out users and type 0 keep their stored values as they are.
        if (loginState) {
            //如果不是试用客户
            int viptype = UserInfoUtil.getViptype(MainActivity.this);
            if (viptype != 0) {
                getUserInfo();
            }

        }
    }

    /**
     * Sends an asynchronous GET for the profile, with the stored token as a "token" header; a null
     * token skips the request and opens LoginActivity instead. The OkHttp callbacks run on
     * OkHttp's worker thread, not the UI thread; a failure is only logged, and a response body is
     * passed as a string to parseUsrinfo.
     */
    public void getUserInfo() {
        //查询用户信息接口
        String token = UserInfoUtil.getToken(this);
        if (token == null) {
            ToastUtil.showToast(this, "用户登录过期，请重新登录!");
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        String url = "https://service.example/api/v1//users/getUserInfo";

        Request.Builder builder = new Request.Builder();
        builder.url(url).addHeader("token", token);
        Request request = builder.build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("res============failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so it is read into a string here before
                // parsing.
                String res = response.body().string();
                System.out.println("ressss============" + res);
                parseUsrinfo(res);
            }
        });

    }

    /**
     * 解析用户信息接口返回值
     *
     * @param res
     */
    private void parseUsrinfo(String res) {
        try {
            // Every field is read before any is stored, so a missing key throws JSONException and
            // nothing is saved. Code 200 stores vip type, days, expiry date, status and login
            // state; 602 means the session expired and opens LoginActivity; any other code is
            // ignored.
            JSONObject jsonObject = new JSONObject(res);
            int code = jsonObject.getInt("code");
            System.out.println("code========" + code);
            if (code == 200) {
                JSONObject datajson = jsonObject.getJSONObject("data");
                //vipinfo
                int viptype = datajson.getJSONObject("vip_info").getInt("vip_type");
                int vip_days = datajson.getJSONObject("vip_info").getInt("days");
                System.out.println("vipdays==========" + vip_days);
                String date = datajson.getJSONObject("vip_info").getString("expire_date");
                int status = datajson.getJSONObject("vip_info").getInt("status");
                phone_active = datajson.getBoolean("phone_active");
                //保存vip类型
                UserInfoUtil.setViptype(MainActivity.this,viptype);
                UserInfoUtil.setVipdays(MainActivity.this,vip_days);
                UserInfoUtil.setVipdate(MainActivity.this,date);
                UserInfoUtil.setStatus(MainActivity.this,status);
                UserInfoUtil.setLoginState(MainActivity.this,true);

                //检测手机绑定
                if (viptype > 0) {
                    //当是会员用户时才检测绑定
                    if (status == 1) {
                        //检测手机绑定
                        if (phone_active) {

                        } else {
                            //跳转
                            startActivity(new Intent(MainActivity.this, PhoneCheckActivity.class));
                        }
                    }
                }
            } else if (code == 602) {
                ToastUtil.showToast(this, "用户登录过期，请重新登录!");
                startActivity(new Intent(this, LoginActivity.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化View并找到控件
     */
    private void initView() {
        // The order of the fragment list fixes the page indexes: 0 is HomeFragment and 1 is
        // TeachFragment. onClick, onPageSelected and onActivityResult all depend on these
        // positions.
        mViewPager = findViewById(R.id.fragment_vp);
        image_video_edit = findViewById(R.id.image_video_edit);
        image_video_tuijian = findViewById(R.id.image_video_tuijian);

        //底部导航点击切换页面
        image_video_tuijian.setOnClickListener(this);
        image_video_edit.setOnClickListener(this);

        //实例化一个集合装载fragment
        mFragments = new ArrayList<>(2);
        mFragments.add(HomeFragment.newInstance("查询"));     //查询
        mFragments.add(TeachFragment.newInstance("分类"));    //分类
        //初始化适配器
        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        //放入适配器
        mViewPager.setAdapter(mAdapter);
        // 监听页面切换
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        image_record = findViewById(R.id.image_video_record);
        image_record.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here. The first press shows a hint and sets hasPressedBack for 3000 ms,
        // and only a second press inside that window finishes the activity. For example, presses
        // at 0 s and 2 s exit, while presses at 0 s and 4 s show the hint again because the flag
        // was cleared at 3 s.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasPressedBack) {
                finish();
                return true;
            }

            hasPressedBack = true;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_LONG).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hasPressedBack = false;
                }
            }, 3000);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    //滑动切换
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        // Position 0 uses the plain icon pair and any other position uses the alternate pair, so
        // tapping and swiping both keep the bottom icons matched to the page.
        public void onPageSelected(int position) {
            // 改变选项卡标签的图片
            if (position == 0) {
                image_video_edit.setImageResource(R.mipmap.nav_shipingjianji);
                image_video_tuijian.setImageResource(R.mipmap.nav_tuijianshiping);
            } else {
                image_video_edit.setImageResource(R.mipmap.nav_shipingjianji_pre);
                image_video_tuijian.setImageResource(R.mipmap.nav_tuijianshiping_sel);
            }

        }
    };

    //适配器
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mList;

        /**
         * Holds the activity's fragment list by reference; a null list gives zero pages, and
         * getItem then returns null.
         */
        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            mList = list;
        }

        @Override
        public Fragment getItem(int position) {
            return (mList == null) ? null : mList.get(position);
        }

        @Override
        public int getCount() {
            return (mList == null) ? 0 : mList.size();
        }
    }

    @Override
    public void onClick(View v) {
        // The edit and recommend icons select pages 0 and 1; the page change then goes through
        // mPageChangeListener, which updates the icons.
        switch (v.getId()) {
            case R.id.image_video_edit:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.image_video_tuijian:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.image_video_record://录制视频

                System.out.println("record------------1");
                startActivity(new Intent(this, VideoCameraActivity.class));

                System.out.println("record------------2");
                break;
        }

    }

    /**
     * 检查权限操作
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean requestPermission() {
        // Builds a list of the permissions not yet granted and requests only those. It returns
        // true when a request was sent and false when every permission was already held.
        boolean need = false;
        List<String> needRequestList = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needRequestList.add(permission);
            }
        }

        if (needRequestList.size() > 0) {
            String[] permissions = needRequestList.toArray(new String[needRequestList.size()]);
            requestPermissions(permissions, PERMISSION_CODES);
            need = true;
        }
        return need;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first entry of grantResults is inspected. permissionGranted becomes true unless
        // that entry is a denial, and this includes an empty array.
        if (requestCode == PERMISSION_CODES) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                System.out.println("lv----------1");
            } else {
                permissionGranted = true;
                System.out.println("lv----------2");
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the fragment at index 0, HomeFragment, so it can handle results for
        // activities started through this activity.
        mFragments.get(0).onActivityResult(requestCode, resultCode, data);
    }
}
