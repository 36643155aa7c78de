package org.eclipse.paho.mqttv5.client;

import org.eclipse.paho.mqttv5.client.topic.TopicManager;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

import java.nio.charset.StandardCharsets;

/**
 * The app's own MqttCallback (not part of Paho) that does nothing by default, so a caller overrides
 * only what it needs. A disconnect is reported as connectionLost with its cause (the v3-style
 * name the app uses); an arriving message goes to the listeners that TopicManager holds for its
 * topic, as UTF-8 text.
 */
public class MqttCallbackAdapter implements MqttCallback {

    @Override
    public void disconnected(MqttDisconnectResponse disconnectResponse) {
        connectionLost(disconnectResponse == null ? null : disconnectResponse.getException());
    }

    /** The connection to the broker was lost; cause may be null. */
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void mqttErrorOccurred(MqttException exception) {
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        TopicManager.getInstance().dispatch(topic,
            new String(message.getPayload(), StandardCharsets.UTF_8));
    }

    @Override
    public void deliveryComplete(IMqttToken token) {
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
    }

    @Override
    public void authPacketArrived(int reasonCode, MqttProperties properties) {
    }
}
