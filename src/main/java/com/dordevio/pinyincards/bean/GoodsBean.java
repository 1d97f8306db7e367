/*
 * Holds one VIP plan as PayActivity parses it from the goods list. The integer id is sent back
 * when ordering, while name, badge, price and original price are kept exactly as the server's
 * strings and never parsed as numbers here.
 */
package com.dordevio.pinyincards.bean;

/**
 * 会员套餐
 */
public class GoodsBean {
    /**
     * PayActivity sends this value as goods_id in the order request body.
     */
    private int goods_id;
    private String goods_name;
    private String goods_badge;
    private String goods_price;
    private String original_price;

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_badge() {
        return goods_badge;
    }

    public void setGoods_badge(String goods_badge) {
        this.goods_badge = goods_badge;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }
}
