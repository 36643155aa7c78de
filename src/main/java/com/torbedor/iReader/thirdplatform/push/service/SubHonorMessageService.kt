/*
 * Receives Honor push callbacks. When the channel issues a new token, it logs the token and
 * replaces the app's push agent with one built from that token.
 */
package com.torbedor.iReader.thirdplatform.push.service

import com.hihonor.push.sdk.HonorMessageService
import com.hihonor.push.sdk.HonorPushDataMsg
import com.torbedor.iReader.thirdplatform.push.HonorPushAgent
import com.torbedor.iReader.thirdplatform.push.PushConfigManager
import com.torbedor.iReader.tools.LOG

class SubHonorMessageService : HonorMessageService() {
    companion object {
        const val TAG = "subHonorMessageService"
    }

    override fun onNewToken(pushToken: String?) {
        super.onNewToken(pushToken)
        LOG.I(TAG, "应用使用过程中，push通道切换为荣耀【$pushToken")

        // A null token is only logged, and no agent switch happens.
        pushToken?.let {
            PushConfigManager.getInstance().updatePushAgent(HonorPushAgent(it))
        }
    }

    override fun onMessageReceived(msg: HonorPushDataMsg?) {

    }

}
