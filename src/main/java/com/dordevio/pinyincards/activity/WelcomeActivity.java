/*
 * Shows a four-page welcome pager and, the first time the window gains focus, a full-screen popup
 * asking the user to read the user agreement and privacy policy. The linked titles in that popup
 * open PayKownActivity. On start it loads Share data and, if UserInfoUtil's first-in flag is
 * already set, opens SplashActivity and finishes. startapp and startmainapp both set that flag
 * before replacing this screen, so a later launch skips ahead.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.adapter.XuanjiViewAdapter;
import com.dordevio.pinyincards.share.Share;
import com.dordevio.pinyincards.utils.ScreenUtil;
import com.dordevio.pinyincards.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {

    private ViewPager viewPager;
    /**
     * Page views in display order, handed to the adapter.
     */
    private List<View> viewList=new ArrayList<>();
    private XuanjiViewAdapter adapter;

    private TextView tv_xieyi;
    private TextView tv_yinsi;

    /**
     * Goes from 0 to 1 on the first focus change, so the popup opens only once for each instance.
     */
    private int flag=0;//标志是否已弹出pop

    //pop
    private PopupWindow popupWindow;
    private TextView tv_left;
    private TextView tv_right;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_welcome);

        // Share data is loaded before the first-in check.
        Share.getData(WelcomeActivity.this);
        // When the flag is already set, startapp opens SplashActivity and finishes; onCreate still
        // goes on to build the pager and the popup.
        if(UserInfoUtil.getFirstin(WelcomeActivity.this)){
            startapp();
        }

        initView();
        showPopwindow();
    }

    private void initView() {
        viewPager=(ViewPager)findViewById(R.id.wel_pager);
        LayoutInflater inflater = getLayoutInflater();//引入inflater
        viewList.add(inflater.inflate(R.layout.layout_wel_01,null));
        viewList.add(inflater.inflate(R.layout.layout_wel_02,null));
        viewList.add(inflater.inflate(R.layout.layout_wel_03,null));
        viewList.add(inflater.inflate(R.layout.layout_wel_04,null));
        adapter=new XuanjiViewAdapter(this,viewList);
        viewPager.setAdapter(adapter);

        System.out.println("ad==========="+adapter.getCount());

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    //进入第一个页面
    public void startapp(){
        // Setting the flag here means the next launch takes the early branch in onCreate.
        UserInfoUtil.setFirstin(this,true);
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }
    //进入主页面
    public void startmainapp(){
        UserInfoUtil.setFirstin(this,true);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    //设置item
    public void setItem(int position){
        // Moves to the page after the given position; ViewPager clamps an index past the last
        // page.
        viewPager.setCurrentItem(position+1);//改变选项卡
    }

    /*设置隐私协议弹框*/
    private void showPopwindow(){
        //加载弹出框的布局
        contentView= LayoutInflater.from(this).inflate(R.layout.layout_yinsi, null);

        //新建弹出框
        popupWindow=new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                .MATCH_PARENT);
        // Focusable so the popup takes key events, such as back, and touches while it is shown.
        popupWindow.setFocusable(true);
        //点击其他地方消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        tv_left=(TextView)contentView.findViewById(R.id.tv_left);//获得该文本
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons only close the popup; nothing records the user's choice here.
                dissPopWindow();
            }
        });
        tv_right=(TextView)contentView.findViewById(R.id.tv_right);//获得该文本
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissPopWindow();
            }
        });

        TextView tv_content = (TextView) contentView.findViewById(R.id.content2);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String s_content = "请您先阅读并了解《用户协议》和《隐私政策》" +
                "我们将严格按照上述协议为您提供服务，保护您的信息安全，" +
                "点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。" ;
        builder.append(s_content);

        ClickableSpan userProtocalSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //用户协议
                Intent intent=new Intent(WelcomeActivity.this,PayKownActivity.class);
                // PayKownActivity receives flag 1 for the user agreement and 2 for the privacy
                // policy.
                intent.putExtra("flag",1);
                startActivity(intent);
            }
        };

        ClickableSpan privacyProtocolSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //隐私政策
                Intent intent=new Intent(WelcomeActivity.this,PayKownActivity.class);
                intent.putExtra("flag",2);
                startActivity(intent);
            }
        };

        // 给需要点击的 span 添加点击事件
        builder.setSpan(userProtocalSpan, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyProtocolSpan, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_content.setText(builder);

        // 设置span的文字颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#4169E1"));
        builder.setSpan(colorSpan, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(colorSpan.getForegroundColor()), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set again after the colour spans are added, so the view shows them.
        tv_content.setText(builder);
    }
    public void openPopWindow(){
        if (popupWindow!=null)
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM,0,0);
    }
    public void dissPopWindow(){
        if (popupWindow!=null)
            popupWindow.dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        System.out.println("has========"+hasFocus);
        // showAtLocation needs the activity window to be attached; a focus change comes after
        // that, which onCreate does not.
        if (flag==0){
            flag=1;
            openPopWindow();
        }

    }
}
