/*
 * Holds one configuration row, a string key and value plus numeric id and app_id. Only the key and
 * value have getters, so id and app_id can be set but not read back.
 */
package com.dordevio.pinyincards.data;

/**
 * 配置接口返回的一行配置
 */
public class ServiceInfo {
    private int id;
    private int app_id;
    private String app_func_key;
    private String app_func_val;

    public void setId(int id) {
        this.id = id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public String getApp_func_key() {
        return app_func_key;
    }

    public void setApp_func_key(String app_func_key) {
        this.app_func_key = app_func_key;
    }

    public String getApp_func_val() {
        return app_func_val;
    }

    public void setApp_func_val(String app_func_val) {
        this.app_func_val = app_func_val;
    }
}
