package org.eclipse.paho.mqttv5.client;

/**
 * The app's own name (not part of Paho 1.2.5) for the listener of an asynchronous MQTT action: it
 * is Paho's MqttActionListener.
 */
public interface IMqttActionListener extends MqttActionListener {
}
