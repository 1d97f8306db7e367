/*
 * Two-callback interface that Util.showPDialog fires from its buttons.
 */
package com.dordevio.pinyincards.view;

/**
 * 双按钮对话框的回调：右边按钮为positive，左边按钮为negtive
 */
public interface CancelListener {
    void onPositiveEvent();

    void onNegtiveEvent();
}
