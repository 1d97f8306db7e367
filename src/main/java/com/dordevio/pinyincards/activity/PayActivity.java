/*
 * Lists VIP plans and orders the selected one. onCreate fetches the plans with a GET; parseGoods
 * turns the answer into GoodsBean objects on the callback thread and hands the list to mHandler
 * inside the message. The handler appends the plans to the list the adapter displays, selects the
 * first one and refreshes the view. Tapping a row changes the selection, and the pay button POSTs
 * its goods_id with the stored token. Whatever msg comes back, success or not, is shown in a
 * dialog.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.adapter.GalleryAdapter;
import com.dordevio.pinyincards.bean.GoodsBean;
import com.dordevio.pinyincards.utils.ScreenUtil;
import com.dordevio.pinyincards.utils.ToastUtil;
import com.dordevio.pinyincards.utils.UserInfoUtil;
import com.dordevio.pinyincards.view.CommomDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通会员: lists the VIP plans and buys the selected one. Nothing is stored here; the VIP state
 * comes from the user info.
 */
public class PayActivity extends Activity implements View.OnClickListener {

    /**
     * The same list instance is given to GalleryAdapter, so it is changed only on the main thread
     * and followed by notifyDataSetChanged.
     */
    private List<GoodsBean> goodsList = new ArrayList<GoodsBean>();
    private GalleryAdapter adapter;
    /**
     * Stays null until plans arrive and stays null if the list is empty; while null, pay() does
     * nothing.
     */
    private GoodsBean selected;
    private String messages;
    private PromptDialog promptDialog;
    /**
     * Message ids for this activity's handler only.
     */
    private static final int GOODS_SUCESS = 10011;
    private static final int GOODS_FAILED = 10012;
    private static final int PAY_START = 10013;
    private static final int PAY_RESULT = 10014;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GOODS_SUCESS:
                    // Appends the parsed plans to the adapter's list. The first plan becomes the
                    // default selection, replacing any earlier tap.
                    goodsList.addAll((List<GoodsBean>) msg.obj);
                    if (!goodsList.isEmpty()) {
                        selected = goodsList.get(0);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case GOODS_FAILED:
                    ToastUtil.showToast(PayActivity.this, messages);
                    break;
                case PAY_START:
                    promptDialog.showLoading("支付中...");
                    break;
                case PAY_RESULT:
                    promptDialog.dismiss();
                    // Both successful and failed payments end here, showing the server msg or a
                    // fallback text in a dialog.
                    CommomDialog.showAlertDialog(PayActivity.this, messages);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_pay);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.screens_vip_title);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.pay).setOnClickListener(this);
        promptDialog = new PromptDialog(this);
        RecyclerView recyclerView = findViewById(R.id.vip_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GalleryAdapter(this, goodsList);
        // A tap records the plan to pay for; long presses are ignored.
        adapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, GoodsBean goodsBean, int position) {
                selected = goodsBean;
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        recyclerView.setAdapter(adapter);
        // A null body with position 1 makes requst build a plain GET.
        requst("https://service.example/api/v1//goods/list", null, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pay:
                pay();
                break;
        }
    }

    /**
     * A missing token shows a toast and opens login, leaving this screen on the stack. With no
     * plan selected it returns without any message. Otherwise it shows the loading dialog and
     * posts the order.
     */
    private void pay() {
        if (UserInfoUtil.getToken(this) == null) {
            ToastUtil.showToast(this, "用户登录过期，请重新登录!");
            startActivity(new Intent(PayActivity.this, LoginActivity.class));
            return;
        }
        if (selected == null) {
            return;
        }
        mHandler.sendEmptyMessage(PAY_START);
        JSONObject object = new JSONObject();
        try {
            object.put("goods_id", selected.getGoods_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requst("https://service.example/api/v1//orders/pay", object.toString(), 2);
    }

    /**
     * 套餐解析
     */
    private void parseGoods(String res) {
        // A code other than 200 reports the server msg through GOODS_FAILED. Each element of data
        // must carry all five fields, with goods_id as an int and the prices kept as strings. One
        // bad element drops the whole list into the catch, so a 3-plan answer yields either 3
        // beans or none.
        try {
            JSONObject jsonObject = new JSONObject(res);
            messages = jsonObject.getString("msg");
            if (jsonObject.getInt("code") != 200) {
                mHandler.sendEmptyMessage(GOODS_FAILED);
                return;
            }
            JSONArray data = jsonObject.getJSONArray("data");
            List<GoodsBean> list = new ArrayList<GoodsBean>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject jo = data.getJSONObject(i);
                GoodsBean bean = new GoodsBean();
                bean.setGoods_id(jo.getInt("goods_id"));
                bean.setGoods_name(jo.getString("goods_name"));
                bean.setGoods_badge(jo.getString("goods_badge"));
                bean.setGoods_price(jo.getString("goods_price"));
                bean.setOriginal_price(jo.getString("original_price"));
                list.add(bean);
            }
            // The list travels as the message object, and the handler casts it back.
            mHandler.obtainMessage(GOODS_SUCESS, list).sendToTarget();
        } catch (JSONException e) {
            messages = getString(R.string.analysis_exception);
            mHandler.sendEmptyMessage(GOODS_FAILED);
            e.printStackTrace();
        }
    }

    /**
     * position 1 GETs the plans; position 2 POSTs the order with the stored token header.
     */
    public void requst(String url, String json, final int position) {
        // Position 1 ignores json and sends a GET with no token. Any other position POSTs json
        // with the stored token, which pay() has already checked is present.
        System.out.println("uurl========" + url);
        Request request;
        if (position == 1) {
            request = new Request.Builder().url(url).build();
        } else {
            MediaType mediaType = MediaType.parse("text/x-markdown; charset=utf-8");
            request = new Request.Builder()
                    .url(url).addHeader("token", UserInfoUtil.getToken(this))
                    .post(RequestBody.create(mediaType, json))
                    .build();
        }
        Call call = new OkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("onResponse========" + e.getMessage());
                if (position == 1) {
                    messages = "获取套餐失败";
                    mHandler.sendEmptyMessage(GOODS_FAILED);
                } else {
                    // A transport failure during payment uses PAY_RESULT with a fixed text, so it
                    // reaches the same dialog as a server answer.
                    messages = "支付失败";
                    mHandler.sendEmptyMessage(PAY_RESULT);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                System.out.println("onResponse========" + res);
                if (position == 1) {
                    parseGoods(res);
                } else {
                    // For orders only msg is read; code is not checked, so the dialog shows
                    // whatever the server returned.
                    try {
                        messages = new JSONObject(res).getString("msg");
                    } catch (JSONException e) {
                        messages = getString(R.string.analysis_exception);
                    }
                    mHandler.sendEmptyMessage(PAY_RESULT);
                }
            }
        });
    }
}
