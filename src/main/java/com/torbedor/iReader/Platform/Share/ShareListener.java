package com.torbedor.iReader.Platform.Share;

/**
 * Told how a share ended; a share's owner overrides what it needs.
 */
public class ShareListener {

    /**
     * WeChat took the share.
     */
    public void onShareSuccess() {
    }

    /**
     * WeChat's answer to the share (BaseResp.ErrCode: 0 done, -2 cancelled, else failed).
     */
    public void onShareStatus(int errCode) {
    }
}
