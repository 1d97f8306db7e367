/*
 * Holds the texts and target for a push popup: name, title, the ok and cancle labels, package
 * name, market flag and url. Only setters are defined, so values cannot be read back through this
 * class.
 */
package com.dordevio.pinyincards.data;

/**
 * 推送弹窗信息
 */
public class PushInfo {
    private String name;
    private String title;
    private String ok;
    private String cancle;
    private String pakegename;
    private int market;
    private String url;

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOk(String ok) {
        this.ok = ok;
    }

    public void setCancle(String cancle) {
        this.cancle = cancle;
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
