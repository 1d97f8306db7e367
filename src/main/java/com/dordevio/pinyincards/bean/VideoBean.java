/*
 * Plain holder for a tutorial list item: pic is an int, the view count is kept as text rather than
 * a number, and like is an int with no range enforced here.
 */
package com.dordevio.pinyincards.bean;

/**
 * 教程列表的一项：封面图、观看人数（文字）、标题、是否喜欢（1为喜欢）
 */
public class VideoBean {
    private int pic;
    private String view;
    private String name;
    private int like;

    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }
}
