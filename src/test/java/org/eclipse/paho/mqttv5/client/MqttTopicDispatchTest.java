/*
 * Checks topic dispatch without a broker. Two listeners are registered on the TopicManager
 * singleton, then messageArrived is called directly on an anonymous MqttCallbackAdapter, once with
 * a registered topic and once with an unregistered one. The UTF-8 payload reaches the matching
 * listener as text, and nothing else is delivered.
 */
package org.eclipse.paho.mqttv5.client;

import static org.junit.Assert.assertEquals;

import org.eclipse.paho.mqttv5.client.topic.TopicManager;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * How a message that the broker delivers reaches MqttHelper's topic listeners: the client's
 * callback (MqttCallbackAdapter) hands it to the listeners TopicManager holds for its topic.
 */
public class MqttTopicDispatchTest {

    @Test
    public void aMessageReachesOnlyTheListenersOfItsTopic() throws Exception {
        final List<String> dialog = new ArrayList<>();
        final List<String> common = new ArrayList<>();
        // Listeners are method references that collect each delivered payload string; nothing here
        // unsubscribes them.
        TopicManager.getInstance().subscribe("test.pkg/global/dialog", dialog::add);
        TopicManager.getInstance().subscribe("test.pkg/common/common", common::add);

        MqttCallbackAdapter callback = new MqttCallbackAdapter() {
        };
        callback.messageArrived("test.pkg/global/dialog",
            new MqttMessage("{\"title\":\"活动\"}".getBytes(StandardCharsets.UTF_8)));
        // A topic with no listener is dropped without an exception.
        callback.messageArrived("test.pkg/other", new MqttMessage("x".getBytes(StandardCharsets.UTF_8)));

        assertEquals(1, dialog.size());
        assertEquals("{\"title\":\"活动\"}", dialog.get(0));
        assertEquals(0, common.size());
    }
}
