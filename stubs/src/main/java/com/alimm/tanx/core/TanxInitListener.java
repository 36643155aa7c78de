// Stand-in for the Alimama Tanx ad SDK's init listener.
package com.alimm.tanx.core;

public interface TanxInitListener {
    void error(int code, String msg);

    void succ();
}
