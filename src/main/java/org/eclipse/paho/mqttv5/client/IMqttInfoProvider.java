package org.eclipse.paho.mqttv5.client;

/**
 * The app's own source of the long connection's credentials (not part of Paho): the client id,
 * the user name and the password that MqttHelper connects with.
 */
public interface IMqttInfoProvider {
    String clientId();

    String username();

    String password();
}
