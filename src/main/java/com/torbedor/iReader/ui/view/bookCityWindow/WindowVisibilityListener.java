/*
 * AbsCommonWindow calls onShow from show(), and calls onDismiss once the window has been
 * dismissed.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * 对话框可见性监听接口
 */
public interface WindowVisibilityListener {
    void onShow();

    void onDismiss();
}
