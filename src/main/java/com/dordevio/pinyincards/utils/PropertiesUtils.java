package com.dordevio.pinyincards.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Maps a channel key to an app-store package name using assets/market.properties, giving "" when
 * the key or the file is absent.
 */
public class PropertiesUtils {
    /**
     * 渠道号对应的应用市场包名，读自assets/market.properties
     */
    public static String getMarkeyName(Context context, String market) {
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open("market.properties");
            properties.load(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties.getProperty(market, "");
    }
}
