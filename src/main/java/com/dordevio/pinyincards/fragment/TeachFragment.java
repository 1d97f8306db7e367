/*
 * Shows a two-column grid of fifteen video tutorials built from local image and title arrays, and
 * plays a tapped entry by fetching its stream address in two chained network requests. A tap goes
 * to OnItemClick, which picks one of two album tags and an index inside that album. getPid then
 * loads the album list on a worker thread, and parseVideo fills the shared lists. getvideoUrl asks
 * for the play address at the chosen index, and parseUrl stores it in tempurl. mHandler carries
 * each stage back to the looper of the thread that built the fragment, where it shows or dismisses
 * the loading dialog and opens the full-screen player.
 */
package com.dordevio.pinyincards.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.activity.FullScreenActivity;
import com.dordevio.pinyincards.activity.SetupActivity;
import com.dordevio.pinyincards.adapter.AishowAdapter;
import com.dordevio.pinyincards.bean.VideoBean;
import com.dordevio.pinyincards.share.Share;
import com.dordevio.pinyincards.utils.LockUitl;
import com.dordevio.pinyincards.utils.MarketUtils;
import com.dordevio.pinyincards.utils.PropertiesUtils;
import com.dordevio.pinyincards.utils.RandomUtil;
import com.dordevio.pinyincards.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachFragment extends Fragment {
    private static final String ARG_SHOW_TEXT = "text";
    private RecyclerView recyclerView;
    private AishowAdapter aishowAdapter;
    private ArrayList<VideoBean> data = new ArrayList<>();
    private String mContentText;
    private LinearLayout layout_banner;
    private ImageView image_setup;
    /**
     * pics and names are parallel arrays indexed together by initData, so names must hold at least
     * as many entries as pics; both hold fifteen now.
     */
    private int[] pics = {R.mipmap.aa_tp1, R.mipmap.aa_tp2, R.mipmap.aa_tp3, R.mipmap.aa_tp4, R.mipmap.aa_tp5, R.mipmap.aa_tp6, R.mipmap.aa_tp7, R.mipmap.aa_tp8, R.mipmap.aa_tp9, R.mipmap.aa_tp10, R.mipmap.aa_tp11, R.mipmap.aa_tp12, R.mipmap.aa_tp13, R.mipmap.aa_tp14, R.mipmap.aa_tp15};
    private String[] names = {"拍出酷炫摆动转场", "提升逼格的小技巧", "拍出质感旅行短片", "变速的进阶技巧", "转场玩出一镜到底", "利用好慢动作升格", "质感节奏和双曝光", "与众不同vlog转场", "拍摄制作5个原理", "b-roll在vlog中技巧", "快速学会拍摄剪辑", "提升逼格8个技巧", "3分钟教你做片头", "制作由昼变夜背景", "简单帮你提升效率"};
    String cad_url;
    /**
     * Album id sent as the pid query value; starts at the first album and is overwritten by every
     * OnItemClick before getPid reads it.
     */
    private String tag = "iqy_a_19rrhu0w3t";
    private String url;

    /**
     * The text travels in the arguments bundle so it survives fragment recreation; onCreate copies
     * it into mContentText.
     */
    public static TeachFragment newInstance(String param1) {
        TeachFragment fragment = new TeachFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mContentText = getArguments().getString(ARG_SHOW_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teach, container, false);
        // initData runs before initView so the adapter is built around an already filled list.
        initData();
        initView(view);
        return view;
    }


    public void read(int position) {
    }


    private void initData() {
        // Clearing first keeps a recreated view from appending a second set of fifteen entries to
        // the same list.
        data.clear();
        for (int i = 0; i < pics.length; i++) {
            VideoBean bean = new VideoBean();
            bean.setPic(pics[i]);
            bean.setView(RandomUtil.getPeople(10, 1000));
            bean.setName(names[i]);
            // Even indexes get like 0 and odd ones like 1, so index 0 gives 0 and index 3 gives 1,
            // alternating through the grid.
            if (i % 2 == 0) {
                bean.setLike(0);
            } else {
                bean.setLike(1);
            }
            data.add(bean);
        }
    }

    private void initView(View view) {
        image_setup = (ImageView) view.findViewById(R.id.image_setup);
        image_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SetupActivity.class);
                startActivity(intent);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.video_list);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);
        // The adapter receives this same data list instance, so it shows whatever initData put in
        // it.
        aishowAdapter = new AishowAdapter(TeachFragment.this, data);
        recyclerView.setAdapter(aishowAdapter);

        // Created here because the LOADING case uses promptDialog without an isAdded check, so it
        // must exist before any tap reaches OnItemClick.
        promptDialog = new PromptDialog(getActivity());
    }

    private void showPingDialog() {
    }


    public void enterActivity(Class activityClass) {
        Intent intent = new Intent(getContext(), activityClass);
        // Every activity opened this way receives the extra "flag" set to 0.
        intent.putExtra("flag", 0);
        startActivity(intent);

    }

    public void pushApp(Activity activity) {
        // The market name is looked up for Share.MARKET, and the store page opened is for
        // Share.PACKAGENAME, which parsePing may have replaced with a server value.
        String markeyName = PropertiesUtils.getMarkeyName(activity, Share.MARKET);
        MarketUtils.launchAppDetail(activity, Share.PACKAGENAME, markeyName);
        LockUitl.setPingLock(activity, true);

    }

    private PromptDialog promptDialog;
    /**
     * What codes posted to mHandler from the worker threads: loading started, address ready, or
     * any failure.
     */
    private static final int LOADING = 10010;
    private static final int LOADED = 10011;
    private static final int LOAD_FAILED = 10012;
    /**
     * Index inside the album chosen by tag, not inside the grid; set by OnItemClick and read by
     * parseVideo and enterFullPlayer.
     */
    private int myposition = 0;
    /**
     * Worker threads only post message codes here, so dialog changes and starting the player run
     * on this handler's looper instead of a network thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOADED:
                    // Nothing to open once the fragment has left its activity.
                    if (isAdded()) {
                        promptDialog.dismiss();
                        enterFullPlayer(tempurl);
                    }
                    break;
                case LOADING:
                    // Shown without an isAdded check, since it is posted synchronously from getPid
                    // while the fragment is still in use.
                    promptDialog.showLoading("加载中...");
                    break;
                case LOAD_FAILED:
                    if (isAdded()) {
                        promptDialog.dismiss();
                        ToastUtil.showToast(getActivity(), "加载失败");
                    }
                    break;
            }
        }
    };


    /**
     * 点击条目播放视频
     */
    public void OnItemClick(int position) {
        // Grid positions 0 to 9 map to the first album and 10 to 14 to the second; position 12
        // gives the second tag and index 2, position 4 the first tag and index 4.
        if (position < 10) {
            tag = "iqy_a_19rrhu0w3t";
            myposition = position;
        } else {
            tag = "iqy_a_19rrhv4rot";
            myposition = position - 10;

        }
        getPid();


    }

    /**
     * 根据专辑ID获取专辑数据及播放地址
     */
    public void getPid() {
        // Posted before the request is built, so the dialog appears before any network work
        // starts.
        mHandler.sendEmptyMessage(LOADING);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://video.videosite.example/api/v1/getVideos?pid=" + tag)
                .method("GET", null)
                .build();
        final Call call = client.newCall(request);
        // call.execute blocks, so it runs on its own thread, and the response is parsed on that
        // same thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = call.execute();
                    String s = response.body().string();
                    System.out.println("s==========" + s);
                    parseVideo(s);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Network errors end the chain here; the handler dismisses the dialog and
                    // shows a failure toast.
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                }
            }
        }).start();
    }

    private String videoUrl = "https://www.videosite.example/youtubeVideo/getPlayUrl?vpurl=";
    private void parseVideo(String s) {
        // All three lists are cleared together so their indexes always describe the album just
        // fetched.
        videoList.clear();
        nameList.clear();
        titleList.clear();
        if (s == null) return;
        try {
            JSONObject jsonObject = new JSONObject(s);
            int code = jsonObject.getInt("code");
            // Any code other than 200 ends the chain with LOAD_FAILED and leaves the lists empty.
            if (code == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("search_lists");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    System.out.println("jsonObject2========" + jsonObject2.toString());
                    String vid = jsonObject2.getString("vid");
                    String title = jsonObject2.getString("title");
                    String desc = jsonObject2.getString("desc");
                    System.out.println("url========" + videoUrl + vid);
                    // Each vid becomes the address of a second request that returns the play
                    // address; titleList and nameList get the matching entries at the same index.
                    videoList.add("http://video.videosite.example/api/v1/getVideoUrl?vid=" + vid);
                    titleList.add(title);
                    nameList.add(desc);
                }

                // Starts the second request for myposition right after the list is built, still on
                // the worker thread.
                getvideoUrl(myposition);
            } else {
                mHandler.sendEmptyMessage(LOAD_FAILED);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(LOAD_FAILED);
        }
    }

    public void getvideoUrl(int position) {
        // With an empty list no request is made and no message is posted.
        if (videoList != null && videoList.size() > 0) {
            // position must be below the album size, or get throws IndexOutOfBoundsException on
            // this worker thread.
            String qiyiurl = videoList.get(position);
            System.out.println("qiyiurl=========" + qiyiurl);
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(qiyiurl)
                    .method("GET", null)
                    .build();
            final Call call = client.newCall(request);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response response = call.execute();
                        String s = response.body().string();
                        // Parsed on this worker thread, like the album response.
                        parseUrl(s);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(LOAD_FAILED);
                    }
                }
            }).start();
        }
    }

    private void parseUrl(String s) {
        if (s == null) return;
        try {
            JSONObject jsonObject = new JSONObject(s);
            int code = jsonObject.getInt("code");
            if (code == 200) {
                // tempurl is written before LOADED is posted, so the handler reads the new address
                // when it opens the player.
                tempurl = jsonObject.getString("data");
                mHandler.sendEmptyMessage(LOADED);
            } else {
                mHandler.sendEmptyMessage(LOAD_FAILED);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(LOAD_FAILED);
        }
    }

    private String tempurl = "";
    private String titles = "";

    public void enterFullPlayer(String url) {
        // The title comes from titleList at myposition, which parseVideo filled in the same order
        // as the addresses.
        titles = titleList.get(myposition);
        Intent intent = new Intent(getActivity(), FullScreenActivity.class);
        // The address sent to the player is read from tempurl, whatever is passed as url.
        intent.putExtra("url", tempurl);
        intent.putExtra("title", titles);
        startActivity(intent);
    }

    /**
     * nameList holds each entry's desc, parallel to videoList and titleList.
     */
    private ArrayList<String> nameList = new ArrayList<String>();
    private ArrayList<String> urlList = new ArrayList<String>();

    private ArrayList<String> videoList = new ArrayList<String>();

    private ArrayList<String> titleList = new ArrayList<String>();
}
