package org.eclipse.paho.mqttv5.client

/*
 * What MqttHelper reads of a client beyond Paho 1.2.5's public members, reached as Paho 1.2.5
 * has them: the connect state of its ClientComms, and its private ping sender and reconnect cycle.
 */

/** Whether a connect is under way (Paho's ClientComms state). */
internal val MqttAsyncClient.isConnecting: Boolean
    get() = comms.isConnecting

/** The ping sender the client was made with (a private field in Paho 1.2.5). */
internal val MqttAsyncClient.pingSender: HandlerPingSender
    get() = MqttAsyncClient::class.java.getDeclaredField("pingSender")
        .apply { isAccessible = true }
        .get(this) as HandlerPingSender

/** Stops Paho's automatic reconnect timer (a private method in Paho 1.2.5). */
internal fun MqttAsyncClient.stopReconnectCycle() {
    MqttAsyncClient::class.java.getDeclaredMethod("stopReconnectCycle")
        .apply { isAccessible = true }
        .invoke(this)
}
