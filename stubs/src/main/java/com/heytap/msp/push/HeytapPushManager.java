// Stand-in for the Heytap (OPPO) push manager: no Heytap push service here, so a status query gets no answer.
package com.heytap.msp.push;

public class HeytapPushManager {
    public static void getPushStatus() {
    }
}
