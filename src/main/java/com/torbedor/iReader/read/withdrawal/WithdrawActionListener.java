package com.torbedor.iReader.read.withdrawal;

public interface WithdrawActionListener {
    /**
     * Receives the clicked button's tag. Two different buttons can send the same code.
     */
    void onOptionSelected(int type); // 1: wechat, 2: alipay or custom option, 3: confirm
}
