/*
 * Supplies MQTT credentials, reading each value fresh on every call: client ID from the push
 * dispatcher, username and password from the shared account.
 */
package org.eclipse.paho.mqttv5.client.provider

import com.torbedor.iReader.account.Account
import com.torbedor.iReader.thirdplatform.push.CustomMessageDispatcher
import org.eclipse.paho.mqttv5.client.IMqttInfoProvider

class CommonInfoProvider : IMqttInfoProvider {

    override fun clientId(): String {
        return CustomMessageDispatcher.getYunbaCid()
    }

    override fun username(): String {
        return Account.getInstance().userName
    }

    override fun password(): String {
        // The password is the account's zyeid field, so it changes whenever that account value
        // changes.
        return Account.getInstance().zyeid
    }
}
