/*
 * Plain holder for a song name and an int select flag; nothing here limits select to particular
 * values.
 */
package com.dordevio.pinyincards.bean;

/**
 * 歌曲：名称和选中状态（0未选中，1选中）
 */
public class Song {
    private String name;
    private int select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }
}
