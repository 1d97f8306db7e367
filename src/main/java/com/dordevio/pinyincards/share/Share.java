/*
 * Holds app-wide settings in static fields and fills them from a remote configuration service.
 * getData starts a background thread that GETs a function list for the app id SCOREIP, and
 * parseInfos turns its data array into ServiceInfo entries. Each entry whose key is SCOREIP, or
 * SCOREIP plus a suffix, sets the matching field. The PUSH, PUSHAPP and PING values are JSON
 * themselves, and parsePush, parsePushApp and parsePing turn them into PLIST, APPLIST and the
 * message fields. Until that thread finishes, readers see the defaults declared here.
 * streamToString, cutstring and getPay are standalone text helpers.
 */
package com.dordevio.pinyincards.share;

import android.content.Context;

import com.dordevio.pinyincards.data.PushApp;
import com.dordevio.pinyincards.data.PushInfo;
import com.dordevio.pinyincards.data.ServiceInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Share {
    /**
     * MSG1 to MSG5, MURL and OPEN are set only by parsePing, from the ping entry whose id matches
     * MARKET.
     */
    public static String MSG1;
    public static String MSG2;
    public static String MSG3;
    public static String MSG4;
    public static String MSG5;
    public static String MURL;
    public static int OPEN;
    /**
     * parsePush appends here and nothing shown clears it, so each parse adds its entries again.
     */
    public static ArrayList<PushInfo> PLIST = new ArrayList<PushInfo>();
    public static ArrayList<PushApp> APPLIST = new ArrayList<PushApp>();
    /**
     * Compared as text with each ping entry's numeric id, so "7" selects the entry with id 7.
     */
    public static String MARKET = "7";
    /**
     * Used both as the app_id query value and as the prefix of every configuration key that
     * getData matches.
     */
    public static String SCOREIP = "com.sanmao.newstudypstwo";
    /**
     * Starts equal to SCOREIP; parsePing may replace it with the pakegename of the matching ping
     * entry.
     */
    public static String PACKAGENAME = SCOREIP;
    /**
     * Placeholder default that getData puts back whenever the SPAREQQ value ends up null.
     */
    public static String SPAREQQ = "123456789";
    public static int NUMBER;
    public static String MARKETNUM = "1";


    /**
     * Integer read from the SCOREIP + "PAY" entry; stays 0 if no such entry arrives.
     */
    public static int PAY = 0;
    public static int COUNT = 0;
    public static String gotoAppScore;
    public static String UPDATE;
    public static String AD;
    public static String TUI;
    public static String TIPS;
    public static String TAOBAOURL;
    public static String DOWNLOADURL;

    public static ArrayList<ServiceInfo> serviceInfos = new ArrayList<ServiceInfo>();
    public static String ADWEB;
    public static String PING;
    public static String PUSH;
    public static String PUSHAPP;

    /**
     * Returns at once; all fields are filled later on the new thread, and the context argument is
     * not read.
     */
    public static void getData(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String urls = null;
                    urls = "https://www.appconfig.example:18889/api/app/func/list?app_id="+SCOREIP;
                    URL url = new URL(urls);
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    // Connect and read each time out after 5000 ms, and the outer catch then
                    // swallows the timeout exception.
                    urlConn.setConnectTimeout(5000);//设置超时的时间
                    urlConn.setReadTimeout(5000);//设置读取超时的时间
                    urlConn.setUseCaches(true);//使用缓存
                    urlConn.setRequestMethod("GET");
                    urlConn.setRequestProperty("Content-Type", "application/json");
                    urlConn.addRequestProperty("Connection", "Keep-Alive");
                    urlConn.connect();//连接
                    if (urlConn.getResponseCode() == 200) {//链接成功
                        InputStream inputStream = urlConn.getInputStream();
                        String jsonStr = streamToString(inputStream);
                        System.out.println("请求成功：" + jsonStr);
                        // On an empty body parseInfos returns null, so the loop below throws and
                        // the outer catch ends the run with serviceInfos set to null.
                        serviceInfos = parseInfos(jsonStr);
                        // Each key is checked on its own for every entry, so a later entry with
                        // the same key overwrites an earlier one; a key of SCOREIP + "UP" sets
                        // UPDATE.
                        for (int i = 0; i < serviceInfos.size(); i++) {
                            if (serviceInfos.get(i).getApp_func_key().equals(SCOREIP)) {
                                gotoAppScore = serviceInfos.get(i).getApp_func_val();
                            }
                            if (serviceInfos.get(i).getApp_func_key().equals(SCOREIP + "UP")) {
                                UPDATE = serviceInfos.get(i).getApp_func_val();
                            }
                            if (serviceInfos.get(i).getApp_func_key().equals(SCOREIP + "ADWEB")) {
                                ADWEB = serviceInfos.get(i).getApp_func_val();
                            }
                            if (serviceInfos.get(i).getApp_func_key().equals(SCOREIP + "TUI")) {
                                TUI = serviceInfos.get(i).getApp_func_val();
                            }
                            if (serviceInfos.get(i).getApp_func_key().equals(SCOREIP + "TIPS")) {
                                TIPS = serviceInfos.get(i).getApp_func_val();
                            }
                            if (serviceInfos.get(i).getApp_func_key().equals(SCOREIP + "TB")) {
                                TAOBAOURL = serviceInfos.get(i).getApp_func_val();
                            }
                            if (serviceInfos.get(i).getApp_func_key().equals(SCOREIP + "DL")) {
                                DOWNLOADURL = serviceInfos.get(i).getApp_func_val();
                            }
                            if (serviceInfos.get(i).getApp_func_key().equals(SCOREIP + "AD")) {
                                AD = serviceInfos.get(i).getApp_func_val();
                            }
                            if (serviceInfos.get(i).getApp_func_key().equals(SCOREIP + "SPAREQQ")) {
                                SPAREQQ = serviceInfos.get(i).getApp_func_val();
                            }
                            if (serviceInfos.get(i).getApp_func_key().equals(SCOREIP + "PAY")) {
                                // A value that is not an integer throws NumberFormatException,
                                // which stops the loop, so later entries are not applied.
                                PAY = Integer.parseInt(serviceInfos.get(i).getApp_func_val());
                            }
                            if (serviceInfos.get(i).getApp_func_key().equals(SCOREIP + "PUSH")) {
                                PUSH = serviceInfos.get(i).getApp_func_val();
                                if (PUSH != null)
                                    parsePush(PUSH);
                            }
                            if (serviceInfos.get(i).getApp_func_key().equals(SCOREIP + "PUSHAPP")) {
                                PUSHAPP = serviceInfos.get(i).getApp_func_val();
                                if (PUSHAPP != null)
                                    parsePushApp(PUSHAPP);
                            }
                            if (serviceInfos.get(i).getApp_func_key().equals(SCOREIP + "PING")) {
                                PING = serviceInfos.get(i).getApp_func_val();
                                if (PING != null)
                                    parsePing(PING);
                            }

                        }
                        System.out.println("share gotoAppScore==" + gotoAppScore);
                        System.out.println("share UPDATE==" + UPDATE);
                        System.out.println("share ADWEB==" + ADWEB);
                        System.out.println("share TUI==" + TUI);
                        System.out.println("share AD==" + AD);
                        System.out.println("share TIPS==" + TIPS);
                        System.out.println("share TAOBAOURL==" + TAOBAOURL);
                        System.out.println("share DOWNLOADURL==" + DOWNLOADURL);
                        System.out.println("share PAY==" + PAY);
                        System.out.println("share PUSH==" + PUSH);
                        System.out.println("share PUSHAPP==" + PUSHAPP);
                        System.out.println("share PING==" + PING);
                        System.out.println("share SPAREQQ==" + SPAREQQ);
                        // Puts the default back if the SPAREQQ value is null.
                        if (SPAREQQ == null) {
                            SPAREQQ = "123456789";
                        }
                    } else {
                        System.out.println("请求失败");
                    }
                    // Reached only when nothing above throws; after an exception the connection is
                    // left for the catch to skip.
                    urlConn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Copies the stream in 1024-byte chunks and decodes it with the platform default charset; any
     * read error gives null instead of an exception.
     */
    public static String streamToString(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            byte[] data = out.toByteArray();
            return new String(data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits on '&', so "a&b" gives ["a", "b"]; String.split drops trailing empty strings, so "a&"
     * gives ["a"].
     */
    public static String[] cutstring(String str) {
        String[] arrPeLevel = str.split("&");
        for (int i = 0; i < arrPeLevel.length; i++) {
            System.out.println(arrPeLevel[i]);
        }
        return arrPeLevel;
    }

    public static ArrayList<ServiceInfo> parseInfos(String jsonText) {
        ArrayList<ServiceInfo> serviceInfos = new ArrayList<ServiceInfo>();
        // Null or empty text gives null, not an empty list, and callers must check for it.
        if (jsonText == null || jsonText.isEmpty()) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            JSONArray array = jsonObject.getJSONArray("data");
            // getJSONArray throws rather than return null when "data" is missing, so that case
            // ends in the catch and returns the empty list.
            if (array == null) return serviceInfos;
            for (int i = 0; i < array.length(); i++) {
                ServiceInfo info = new ServiceInfo();
                // Each element is cast to JSONObject, and an entry missing any of its four keys
                // throws and ends the loop.
                JSONObject jo_1 = (JSONObject) array.opt(i);
                String app_func_key = jo_1.getString("app_func_key");
                System.out.println("app_func_key===========" + app_func_key);
                int id = jo_1.getInt("id");
                String app_func_val = jo_1.getString("app_func_val");
                int app_id = jo_1.getInt("app_id");
                info.setApp_func_key(app_func_key);
                info.setId(id);
                info.setApp_func_val(app_func_val);
                info.setApp_id(app_id);
                serviceInfos.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a parse error this holds the entries read before the failing one.
        return serviceInfos;
    }

    /**
     * Treats the input as a count of hundredths: "1990" becomes 19.9f and is returned as "19.9";
     * text that is not a number throws NumberFormatException.
     */
    public static String getPay(String pay) {
        float a = Float.parseFloat(pay);
        float b = a / 100;
        System.out.println("price==========" + b);
        String mypay = String.valueOf(b);
        System.out.println("mypay==========" + mypay);
        return mypay;
    }

    //解析Push
    public static void parsePush(String json) {
        try {
            JSONObject jo_1 = new JSONObject(json);
            // The "number" value is stored before the list is read, so it is kept even if a later
            // entry fails.
            NUMBER = jo_1.getInt("number");
            JSONArray array = jo_1.getJSONArray("push");
            for (int i = 0; i < array.length(); i++) {
                JSONObject info = (JSONObject) array.opt(i);
                PushInfo pushInfo = new PushInfo();
                // Values are cast straight to String; a field with a non-string value throws
                // ClassCastException, which this catch does not handle.
                pushInfo.setName((String) info.get("name"));
                pushInfo.setTitle((String) info.get("title"));
                pushInfo.setOk((String) info.get("ok"));
                pushInfo.setCancle((String) info.get("cancle"));
                pushInfo.setPakegename((String) info.get("pakegename"));
                pushInfo.setMarket(info.getInt("market"));
                pushInfo.setUrl((String) info.get("url"));
                // Entries parsed before a failure stay in PLIST.
                PLIST.add(pushInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //解析PushApp
    public static void parsePushApp(String json) {
        // Same layout as parsePush without the number field and the dialog texts; results are
        // appended to APPLIST.
        try {
            JSONObject jo_1 = new JSONObject(json);
            JSONArray array = jo_1.getJSONArray("push");
            for (int i = 0; i < array.length(); i++) {
                JSONObject info = (JSONObject) array.opt(i);
                PushApp pushApp = new PushApp();
                pushApp.setName((String) info.get("name"));
                pushApp.setPakegename((String) info.get("pakegename"));
                pushApp.setMarket(info.getInt("market"));
                pushApp.setUrl((String) info.get("url"));
                APPLIST.add(pushApp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void parsePing(String json) {
        if (json == null) return;
        try {
            JSONObject jo_1 = new JSONObject(json);
            JSONArray array = jo_1.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject data = array.getJSONObject(i);
                int id = data.getInt("id");
                // id + "" turns 7 into "7", so only the entry whose id equals MARKET updates the
                // fields below.
                if (MARKET.equals(id + "")) {
                    OPEN = data.getInt("open");
                    MSG1 = data.getString("msg1");
                    MSG2 = data.getString("msg2");
                    MSG3 = data.getString("msg3");
                    MSG4 = data.getString("msg4");
                    MSG5 = data.getString("msg5");
                    MURL = data.getString("url");
                    // Replaces the package that pushApp opens in the store, overriding the SCOREIP
                    // default.
                    PACKAGENAME = data.getString("pakegename");
                    if (PACKAGENAME == null) {
                        PACKAGENAME = SCOREIP;
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
