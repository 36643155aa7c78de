package org.eclipse.paho.mqttv5.client.topic;

/**
 * The app's own listener of one MQTT topic (not part of Paho): hears each message that arrives on
 * it, as text.
 */
public interface ITopicListener {
    void messageArrived(String message);
}
