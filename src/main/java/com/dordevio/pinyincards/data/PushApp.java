/*
 * Holds one recommended app's name, package name, market flag and url. Only setters are defined,
 * so values cannot be read back through this class.
 */
package com.dordevio.pinyincards.data;

/**
 * 推荐应用
 */
public class PushApp {
    private String name;
    private String pakegename;
    private int market;
    private String url;

    public void setName(String name) {
        this.name = name;
    }

    public void setPakegename(String pakegename) {
        this.pakegename = pakegename;
    }

    public void setMarket(int market) {
        this.market = market;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
